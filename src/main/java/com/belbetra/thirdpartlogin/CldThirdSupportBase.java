/*
 * Shared part of the third-party logins. init copies the app parameters into the static constants
 * of the Sina and Weixin classes. reportNotSignedIn turns a client-package check into a listener
 * call.
 */
package com.belbetra.thirdpartlogin;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方登录的公共部分:应用参数与客户端检查。
 * 第三方登录SDK在本工程中不可用,登录只报告客户端未安装或登录失败。
 */
public class CldThirdSupportBase {

	/** 第三方应用参数 */
	public static class CldThirdSupportParam {
		public String sinaAppKey;
		public String weixinAppID;
		public String weixinAppSecret;
	}

	public static void init(CldThirdSupportParam param) {
		if (param == null) {
			return;
		}
		CldSinaSupport.SinaConstants.APP_KEY = param.sinaAppKey;
		CldWeixinSupport.WeiXinContants.APP_ID = param.weixinAppID;
	}

	/**
	 * 客户端未安装时回调onInstallApp(false);已安装时SDK仍不可用,回调onCancel
	 */
	protected void reportNotSignedIn(Context context, String clientPackage,
			ICldThirdSupportListener listener) {
		if (listener == null) {
			return;
		}
		// A null context counts as not installed, so the listener gets onInstallApp(false).
		if (!isAppInstalled(context, clientPackage)) {
			listener.onInstallApp(false);
		} else {
			listener.onCancel();
		}
	}

	private static boolean isAppInstalled(Context context, String packageName) {
		if (context == null) {
			return false;
		}
		try {
			// Flags 0 asks for no extra package details; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
