package com.belbetra.ols.sap.bean;

import com.belbetra.ols.module.pub.CldSapKCommonParm;

/** The older layer's RTI beans. */
public class CldSapKRtiParm {

	/** 路况版本 */
	public static class CldKrtiVersion extends CldSapKCommonParm.CldKrtiVersion {
	}
}
