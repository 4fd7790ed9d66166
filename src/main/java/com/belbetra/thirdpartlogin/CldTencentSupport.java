/*
 * QQ login entry point, held as a lazily created singleton. login only reports through the
 * listener whether the QQ client is installed, and loginOut has nothing to clear.
 */
package com.belbetra.thirdpartlogin;

import android.app.Activity;
import android.content.Context;

/**
 * QQ登录
 */
public class CldTencentSupport extends CldThirdSupportBase {
	private static final String CLIENT_PACKAGE = "com.tencent.mobileqq";
	private static CldTencentSupport instance;

	private CldTencentSupport() {
	}

	public static synchronized CldTencentSupport getInstance() {
		if (instance == null) {
			instance = new CldTencentSupport();
		}
		return instance;
	}

	public void login(Activity activity, ICldThirdSupportListener listener) {
		reportNotSignedIn(activity, CLIENT_PACKAGE, listener);
	}

	/**
	 * 没有保存QQ授权,无需清除
	 */
	public void loginOut(Context context) {
	}
}
