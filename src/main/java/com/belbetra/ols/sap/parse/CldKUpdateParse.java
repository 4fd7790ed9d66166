package com.belbetra.ols.sap.parse;

import com.belbetra.ols.module.pub.CldSapKCommonParse;

/** The older layer's map version reply (ProtMapVersion). */
public class CldKUpdateParse extends CldSapKCommonParse {
}
