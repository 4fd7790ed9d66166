/*
 * Singleton that forwards city id updates to CldBllKRtinfor and reads the stored city ids and
 * traffic version from CldDalKRtinfor.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKRtinfor;
import com.belbetra.ols.dal.CldDalKRtinfor;

/** The older layer's RTI versions and cities. */
public class CldKRtinforAPI {
	private static CldKRtinforAPI instance;

	private CldKRtinforAPI() {
	}

	public static synchronized CldKRtinforAPI getInstance() {
		if (instance == null) {
			instance = new CldKRtinforAPI();
		}
		return instance;
	}

	public void updateCityIds() {
		CldBllKRtinfor.getInstance().updateCityIds();
	}

	public int[] getCityIds() {
		return CldDalKRtinfor.getInstance().getCityIds();
	}

	/** 路况版本 */
	public String getKrtiVersion() {
		return CldDalKRtinfor.getInstance().getCldKrtiVersion().getVer();
	}
}
