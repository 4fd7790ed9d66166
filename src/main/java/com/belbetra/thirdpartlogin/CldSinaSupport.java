/*
 * Weibo login entry point, held as a lazily created singleton. login only checks whether the Weibo
 * client is installed and answers through the listener via the base class; it never obtains a
 * token. The token keeper holds a token in a static field for the life of the process, and
 * loginOut clears it.
 */
package com.belbetra.thirdpartlogin;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博登录
 */
public class CldSinaSupport extends CldThirdSupportBase {
	private static final String CLIENT_PACKAGE = "com.sina.weibo";
	private static CldSinaSupport instance;

	/** 微博应用参数 */
	public static class SinaConstants {
		/**
		 * Set by CldThirdSupportBase.init from sinaAppKey, and empty until then.
		 */
		public static String APP_KEY = "";
		public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	}

	/** 微博授权令牌,只在本进程内保存 */
	public static class SinaTokenKeeper {
		private static Oauth2AccessToken mToken;

		public static synchronized void writeAccessToken(Context context, Oauth2AccessToken token) {
			mToken = token;
		}

		/**
		 * @return 未授权时为null
		 */
		public static synchronized Oauth2AccessToken readAccessToken(Context context) {
			return mToken;
		}

		static synchronized void clear() {
			mToken = null;
		}
	}

	private CldSinaSupport() {
	}

	public static synchronized CldSinaSupport getInstance() {
		if (instance == null) {
			instance = new CldSinaSupport();
		}
		return instance;
	}

	public void login(Context context, ICldThirdSupportListener listener) {
		reportNotSignedIn(context, CLIENT_PACKAGE, listener);
	}

	public void loginOut(Context context) {
		SinaTokenKeeper.clear();
	}

	/**
	 * 授权页面的结果;没有进行中的授权,不处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
