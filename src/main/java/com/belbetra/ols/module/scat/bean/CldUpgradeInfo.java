package com.belbetra.ols.module.scat.bean;

import com.belbetra.ols.module.scat.CldSapKScatParm;

/** 升级信息 under the name the modules import. */
public class CldUpgradeInfo extends CldSapKScatParm.CldUpgradeInfo {
}
