package com.belbetra.navicm.kclan.api;

import android.app.Application;

import com.belbetra.navicm.bll.CldKAccount;

/**
 * Singleton facade over CldKAccount, as CldKMessageAPI is over CldKMessage.
 */
public class CldKAccountAPI {

	private static CldKAccountAPI cldKAccountAPI;

	public static CldKAccountAPI getInstance() {
		if (cldKAccountAPI == null) {
			cldKAccountAPI = new CldKAccountAPI();
		}
		return cldKAccountAPI;
	}

	private CldKAccountAPI() {
	}

	/**
	 * 初始化数据
	 * 
	 * @param application
	 */
	public void initData(Application application) {
		CldKAccount.getInstance().initData(application);
	}
}
