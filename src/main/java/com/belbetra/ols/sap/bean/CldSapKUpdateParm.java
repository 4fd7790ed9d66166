package com.belbetra.ols.sap.bean;

import com.belbetra.ols.module.pub.CldSapKCommonParm;
import com.belbetra.ols.module.scat.CldSapKScatParm;

/** The older layer's update beans. */
public class CldSapKUpdateParm {

	/** 地图版本信息 */
	public static class CldVersionInfo extends CldSapKCommonParm.CldVersionInfo {
	}

	/** 升级信息 */
	public static class CldUpgradeInfo extends CldSapKScatParm.CldUpgradeInfo {
	}
}
