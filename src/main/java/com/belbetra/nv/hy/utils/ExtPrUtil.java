/*
 * Gives the truck module one set of static entry points to the navigation environment: the app
 * context, the engine system environment, build and network state, and whether the district data
 * file exists. Each method only forwards to its counterpart.
 */
package com.belbetra.nv.hy.utils;

import android.content.Context;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPSysEnv;

/**
 * 货车模块取导航外部环境的入口
 */
public class ExtPrUtil {

	public static Context getAppContext() {
		return CldNvBaseEnv.getAppContext();
	}

	public static HPSysEnv getNaviEnv() {
		return CldNvBaseEnv.getHpSysEnv();
	}

	public static boolean isTestVerson() {
		return CldNaviUtil.isTestVerson();
	}

	public static boolean isNetConnected() {
		return CldNaviUtil.isNetConnected();
	}

	/** 区域地理数据文件是否存在 */
	public static boolean isDistrictFileExist() {
		return CldMapMgrUtil.isDistrictFileExist();
	}
}
