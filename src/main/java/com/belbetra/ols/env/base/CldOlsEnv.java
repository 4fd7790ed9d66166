/*
 * Keeps the online services' environment for the process. initBaseEnv sets the ids, key, test flag
 * and path. initServiceEnv sets only the test flag and path, and updateBaseEnv sets the
 * application version. Getters return the field defaults until the matching call runs. The
 * CC-mode, big-data, GPS and position-device fields have no setter here, so they keep their
 * defaults.
 */
package com.belbetra.ols.env.base;

import android.content.Context;

import com.belbetra.base.CldBase;
import com.belbetra.ols.env.base.bean.CldOlsInitParam;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.env.base.bean.CldOlsUpdateParam;

/**
 * The environment of the online services: the application's ids and versions as given at start.
 */
public class CldOlsEnv {
	private static CldOlsEnv instance;

	private boolean isTestVersion = false;
	private int appid = 9;
	private int apptype = 1;
	private int bussinessid = 1;
	private int cid = 1;
	private String key = "";
	private String appPath = "";
	/**
	 * Empty until updateBaseEnv runs; both getAppver and getProver return it.
	 */
	private String appver = "";
	private boolean isCCMode = false;
	private boolean isUseBigData = false;
	private boolean isGpsValid = false;
	private int posDeviceType = 0;

	private CldOlsEnv() {
	}

	public static synchronized CldOlsEnv getInstance() {
		if (instance == null) {
			instance = new CldOlsEnv();
		}
		return instance;
	}

	/**
	 * Copies every field of the param except appname.
	 */
	public void initBaseEnv(CldOlsInitParam param) {
		isTestVersion = param.isTestVersion;
		appid = param.appid;
		apptype = param.apptype;
		bussinessid = param.bussinessid;
		cid = param.cid;
		key = param.key;
		appPath = param.appPath;
	}

	/**
	 * Whichever of initBaseEnv and initServiceEnv runs last decides the test flag and path.
	 */
	public void initServiceEnv(CldOlsServiceParam param) {
		isTestVersion = param.isTestVer;
		appPath = param.appPath;
	}

	public void updateBaseEnv(CldOlsUpdateParam param) {
		appver = param.appver;
	}

	public Context getContext() {
		return CldBase.getAppContext();
	}

	public boolean isTestVersion() {
		return isTestVersion;
	}

	public int getAppid() {
		return appid;
	}

	public int getApptype() {
		return apptype;
	}

	public int getBussinessid() {
		return bussinessid;
	}

	public int getCid() {
		return cid;
	}

	/** 授权码 */
	public String getKey() {
		return key;
	}

	public String getAppPath() {
		return appPath;
	}

	public String getAppver() {
		return appver;
	}

	/** 产品版本，即应用版本 */
	public String getProver() {
		return appver;
	}

	public boolean isCCMode() {
		return isCCMode;
	}

	public boolean isUseBigData() {
		return isUseBigData;
	}

	public boolean isGpsValid() {
		return isGpsValid;
	}

	public int getPosDeviceType() {
		return posDeviceType;
	}

	/** Told when a module has its key and can serve requests. */
	public interface ICldOlsModuleInitListener {
		void onInitReslut();
	}

	/** Told as the online services come up. */
	public interface ICldOlsBaseInitListener {
		/** 配置已更新 */
		void onUpdateConfig();

		/** 设备已注册，duid可用 */
		void onInitDuid();

		/** 各模块已初始化 */
		void onModuleInit();
	}
}
