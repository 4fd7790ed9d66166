package com.belbetra.ols.module.pub;

import com.belbetra.ols.module.pub.bean.CldVersionInfo;

/** What the client keeps from the public services: map and RTI versions, RTI city ids. */
public class CldDalKCommon {
	private static CldDalKCommon instance;
	private final CldVersionInfo cldVersionInfo = new CldVersionInfo();
	private final CldSapKCommonParm.CldKrtiVersion cldKrtiVersion = new CldSapKCommonParm.CldKrtiVersion();
	private String[] cityIds;

	private CldDalKCommon() {
	}

	public static synchronized CldDalKCommon getInstance() {
		if (instance == null) {
			instance = new CldDalKCommon();
		}
		return instance;
	}

	/** 在线地图版本 */
	public CldVersionInfo getCldVersionInfo() {
		return cldVersionInfo;
	}

	/** 路况版本 */
	public CldSapKCommonParm.CldKrtiVersion getCldKrtiVersion() {
		return cldKrtiVersion;
	}

	/** 支持路况的城市 */
	public void setCityIds(String[] cityIds) {
		this.cityIds = cityIds;
	}
}
