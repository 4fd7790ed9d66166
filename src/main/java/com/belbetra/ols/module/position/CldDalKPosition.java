/*
 * Keeps the position key in memory and in CldSetting under "CldKPKey", so a fetched key survives
 * restarts and initKey can skip the network.
 */
package com.belbetra.ols.module.position;

import android.text.TextUtils;

import com.belbetra.setting.CldSetting;

public class CldDalKPosition {
	private static CldDalKPosition instance;

	public static CldDalKPosition getInstance() {
		if (instance == null) {
			synchronized (CldDalKPosition.class) {
				if (instance == null) {
					instance = new CldDalKPosition();
				}
			}
		}
		return instance;
	}

	private String cldKPKey = "";

	private CldDalKPosition() {
	}

	public String getCldKPKey() {
	    // 优先返回内存缓存，否则读取设置
	    if(!TextUtils.isEmpty(cldKPKey)) {
	        return cldKPKey;
	    }
	    
		return CldSetting.getString("CldKPKey");
	}

	public void setCldKPKey(String keyCode) {
	    cldKPKey = keyCode;
	    CldSetting.put("CldKPKey", keyCode);
	}

}
