package com.belbetra.base;

import android.content.Context;
import android.os.Environment;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.wifi.CldWifiUtil;

import java.io.File;

/**
 * Holds the context and the resource path that the base libraries (settings, files, network,
 * device) share. Initialised once by the application, a service or an SDK entry point.
 */
public class CldBase {

	/** The older name of {@link com.belbetra.base.CldBaseParam}. */
	public static class CldBaseParam extends com.belbetra.base.CldBaseParam {
	}

	private static Context mAppCtx = null;
	private static String mAppPath = null;

	public static void init(com.belbetra.base.CldBaseParam param) {
		if (null == param || null == param.ctx) {
			return;
		}
		mAppCtx = param.ctx;
		CldPhoneManager.init();
		CldPhoneNet.init();
		CldWifiUtil.init(mAppCtx);
	}

	public static boolean isInit() {
		return null != mAppCtx;
	}

	public static Context getAppContext() {
		return mAppCtx;
	}

	public static void setAppPath(String appPath) {
		mAppPath = appPath;
	}

	/** The resource path set by {@link #setAppPath}, by default NaviOne.CM on the external storage. */
	public static String getAppPath() {
		if (null == mAppPath) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "NaviOne.CM";
		}
		return mAppPath;
	}
}
