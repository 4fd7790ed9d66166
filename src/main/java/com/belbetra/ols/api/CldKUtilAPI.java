/*
 * Stores car mode versus phone mode as one boolean setting; the two setters write it, and
 * isCarMode reads it, returning false until a setter has run.
 */
package com.belbetra.ols.api;

import com.belbetra.setting.CldSetting;

/** 车机/手机模式, kept in the settings. */
public class CldKUtilAPI {
	private static final String KEY_CAR_MODE = "ols_car_mode";
	private static CldKUtilAPI instance;

	private CldKUtilAPI() {
	}

	public static synchronized CldKUtilAPI getInstance() {
		if (instance == null) {
			instance = new CldKUtilAPI();
		}
		return instance;
	}

	public void setCarMode() {
		CldSetting.put(KEY_CAR_MODE, true);
	}

	public void setIponeMode() {
		CldSetting.put(KEY_CAR_MODE, false);
	}

	public boolean isCarMode() {
		return CldSetting.getBoolean(KEY_CAR_MODE, false);
	}
}
