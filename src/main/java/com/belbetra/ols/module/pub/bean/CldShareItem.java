package com.belbetra.ols.module.pub.bean;

import com.belbetra.ols.module.pub.CldSapKCommonParm;

/** 分享详情 under the name the modules import. */
public class CldShareItem extends CldSapKCommonParm.CldShareItem {
}
