package com.belbetra.ols.module.pub.parse;

import com.belbetra.ols.module.pub.CldSapKCommonParse;

/** RTI版本 reply under the name the modules import. */
public class ProtGetRtiVersion extends CldSapKCommonParse.ProtRtiVersion {
}
