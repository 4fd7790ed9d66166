/*
 * Persists the statistics key through CldSetting under the name CldKStatKey. Reading before any
 * write returns the default passed in getCldKStatKey.
 */
package com.belbetra.ols.module.stat;

import com.belbetra.setting.CldSetting;

/** 统计模块的密钥 */
public class CldDalKStat {
	private static CldDalKStat instance;

	private CldDalKStat() {
	}

	public static synchronized CldDalKStat getInstance() {
		if (instance == null) {
			instance = new CldDalKStat();
		}
		return instance;
	}

	public String getCldKStatKey() {
		return CldSetting.getString("CldKStatKey", "");
	}

	public void setCldKStatKey(String key) {
		CldSetting.put("CldKStatKey", key);
	}
}
