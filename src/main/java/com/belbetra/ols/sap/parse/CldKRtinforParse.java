package com.belbetra.ols.sap.parse;

import com.belbetra.ols.module.pub.CldSapKCommonParse;

/** The older layer's RTI replies (ProtRtiVersion, ProtRtiCity). */
public class CldKRtinforParse extends CldSapKCommonParse {
}
