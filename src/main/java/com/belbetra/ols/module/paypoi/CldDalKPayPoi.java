/*
 * Keeps the paid-marker module's key in CldSetting under "CldKPayPoiKey", through a lazily created
 * singleton. A read before any write gives an empty string, not null.
 */
package com.belbetra.ols.module.paypoi;

import com.belbetra.setting.CldSetting;

/** 付费标注模块的密钥 */
public class CldDalKPayPoi {
	private static CldDalKPayPoi instance;

	private CldDalKPayPoi() {
	}

	public static synchronized CldDalKPayPoi getInstance() {
		if (instance == null) {
			instance = new CldDalKPayPoi();
		}
		return instance;
	}

	public String getCldKPayPoiKey() {
		return CldSetting.getString("CldKPayPoiKey", "");
	}

	public void setCldKPayPoiKey(String key) {
		CldSetting.put("CldKPayPoiKey", key);
	}
}
