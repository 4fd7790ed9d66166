/*
 * Holds the start parameters and product version for the older layer and notices when the
 * application changed since the last run. initBaseEnv compares the package version code with the
 * one saved in settings, and updateBaseEnv compares the product version string with the saved
 * "prover". Either difference sets isAppUpdate. Only the second difference calls the listener, so
 * initBaseEnv must run first for that listener to be set.
 */
package com.belbetra.ols.base;

import android.os.Build;

import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

/**
 * The older layer's environment: the application's ids and versions as given at start.
 */
public class CldOlsEnv {
	private static CldOlsEnv instance;
	/**
	 * Starts as a default object so the getters can be used before initBaseEnv without a null
	 * check.
	 */
	private CldOlsBase.CldOlsBaseParam param = new CldOlsBase.CldOlsBaseParam();
	private String appver = "";
	private boolean isAppUpdate = false;
	private ICldOlsVerUpdateListener verUpdateListener;

	private CldOlsEnv() {
	}

	public static synchronized CldOlsEnv getInstance() {
		if (instance == null) {
			instance = new CldOlsEnv();
		}
		return instance;
	}

	/**
	 * Keeps the parameters. The listener is told in updateBaseEnv when the application version
	 * differs from the one of the last run.
	 */
	public void initBaseEnv(CldOlsBase.CldOlsBaseParam param, ICldOlsVerUpdateListener listener) {
		this.param = param;
		this.verUpdateListener = listener;
		CldSetting.put("ols_appPath", param.appPath);
		int verCode = CldPackage.getAppVersionCode();
		// The default is the current code, so on a first run with nothing saved this counts as no
		// update; a saved code of 5 against a current code of 6 sets the flag.
		if (CldSetting.getInt("ols_vercode", verCode) != verCode) {
			isAppUpdate = true;
		}
		// Saved on every start so that the next run compares against this run.
		CldSetting.put("ols_vercode", verCode);
	}

	public void updateBaseEnv(CldOlsBase.CldOlsUpdateParam update) {
		appver = update.appver;
		// appver must not be null, since equals is called on it. On a first run the saved value is
		// "", so any non-empty version counts as an update and fires the listener.
		if (!appver.equals(CldSetting.getString("prover", ""))) {
			isAppUpdate = true;
			CldSetting.put("prover", appver);
			if (verUpdateListener != null) {
				verUpdateListener.onUpdateVer();
			}
		}
	}

	public boolean isTestVersion() {
		return param.isTestVersion;
	}

	/** 产品版本 */
	public String getProver() {
		return appver;
	}

	public int getApptype() {
		return param.apptype;
	}

	public String getAppName() {
		return param.appname;
	}

	public int getBussinessid() {
		return param.bussinessid;
	}

	public int getOsType() {
		return param.osType;
	}

	public int getCid() {
		return param.cid;
	}

	public String getAppPath() {
		return param.appPath;
	}

	/** 应用是否刚升级 */
	public boolean isAppUpdate() {
		return isAppUpdate;
	}

	/** 设备型号 */
	public String getModel() {
		return Build.MODEL;
	}

	public interface ICldOlsVerUpdateListener {
		void onUpdateVer();
	}
}
