package com.belbetra.ols.module.pub.parse;

import com.belbetra.ols.module.pub.CldSapKCommonParse;

/** 城市编码 reply under the name the modules import. */
public class ProtGetRtiCity extends CldSapKCommonParse.ProtRtiCity {
}
