/*
 * WeChat login entry point, held as a lazily created singleton. login only reports through the
 * listener whether the WeChat client is installed. APP_ID is filled in by
 * CldThirdSupportBase.init.
 */
package com.belbetra.thirdpartlogin;

import android.content.Context;

/**
 * 微信登录
 */
public class CldWeixinSupport extends CldThirdSupportBase {
	private static final String CLIENT_PACKAGE = "com.tencent.mm";
	private static CldWeixinSupport instance;

	/** 微信应用参数 */
	public static class WeiXinContants {
		public static String APP_ID = "";
	}

	private CldWeixinSupport() {
	}

	public static synchronized CldWeixinSupport getInstance() {
		if (instance == null) {
			instance = new CldWeixinSupport();
		}
		return instance;
	}

	public void login(Context context, ICldThirdSupportListener listener) {
		reportNotSignedIn(context, CLIENT_PACKAGE, listener);
	}
}
