/*
 * Keeps the position key in the settings, so it outlives the process, and the fellows last in view
 * only in memory.
 */
package com.belbetra.ols.dal;

import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

/** The older layer's position store: its key and the last fellows in view. */
public class CldDalKPosition {
	private static CldDalKPosition instance;
	/**
	 * Starts as an empty list, not null. setViewKFellows stores the caller's list as given, null
	 * included, and the getter returns that same object.
	 */
	private List<CldSapKPParm.CldViewKFellow> viewKFellows = new ArrayList<CldSapKPParm.CldViewKFellow>();

	private CldDalKPosition() {
	}

	public static synchronized CldDalKPosition getInstance() {
		if (instance == null) {
			instance = new CldDalKPosition();
		}
		return instance;
	}

	public String getCldKPKey() {
		return CldSetting.getString("CldKPKey", "");
	}

	public void setCldKPKey(String key) {
		CldSetting.put("CldKPKey", key);
	}

	public List<CldSapKPParm.CldViewKFellow> getViewKFellows() {
		return viewKFellows;
	}

	public void setViewKFellows(List<CldSapKPParm.CldViewKFellow> fellows) {
		viewKFellows = fellows;
	}
}
