package com.belbetra.ols.module.scat.bean;

import com.belbetra.ols.module.scat.CldSapKScatParm;

/** 路况事件上报信息 under the name the modules import. */
public class CldEventReportInfor extends CldSapKScatParm.CldEventReportInfor {
}
