package com.belbetra.ols.module.metro.bean;

import com.belbetra.ols.module.metro.CldSapKMetroParm;

/** The bean of CldSapKMetroParm under the name the module imports. */
public class CldMetroCityDataBase extends CldSapKMetroParm.CldMetroCityDataBase {
}
