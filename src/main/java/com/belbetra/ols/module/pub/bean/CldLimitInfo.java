package com.belbetra.ols.module.pub.bean;

import com.belbetra.ols.module.pub.CldSapKCommonParm;

/** 限行信息 under the name the modules import. */
public class CldLimitInfo extends CldSapKCommonParm.CldLimitInfo {
}
