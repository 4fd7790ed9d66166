/*
 * Application entry point: the static block loads the native libraries before any instance exists,
 * and onCreate then sets up shared state in a fixed order. The image loader, VM heap settings and
 * application context come first, because the log path and later steps read NaviAppCtx. Base
 * library init, log switches and the crash handler follow. The user database is then checked
 * against version 2. Finally the system settings file is loaded into
 * HMIModeUtils.initializationBeansKey, or rewritten when it is absent or was written by another
 * app version. onTerminate tears down NaviAppBL and ends the process.
 */
package com.belbetra.navicm.appframe;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.base.CldBase;
import com.belbetra.cm.crashreport.CldCrashReport;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.databases.CMDataBaseHelper;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.util.CldImageLoader;

import dalvik.system.VMRuntime;
import hmi.packages.HPSysEnv;

/**
 * Title: App入口 
 * 
 */
public class NaviApplication extends Application {

	// 垃圾回收
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	// 基础缓冲区
	private static final int CWJ_HEAP_SIZE = 12 * 1024 * 1024;

	static {
		// Libraries load in the listed order, each by its short name, which the runtime maps to a
		// lib<name>.so file.
		try {
			System.loadLibrary("expat_2.0.1");
			System.loadLibrary("log4c_1.2.4");
			System.loadLibrary("navione");
			System.loadLibrary("hmi_opengl_android");
			System.loadLibrary("hmi_package_android");
			System.loadLibrary("hmi_frame_android");
			System.loadLibrary("hmi_facade_android");
			System.loadLibrary("cldbase");
			System.loadLibrary("kclan_jni");
			System.loadLibrary("navicm_misc_v1.0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {
		super.onCreate();
		CldImageLoader.initImageLoader(getApplicationContext());
		// 底层出让资源
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		// 提升基础内存
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		// 设置上下文
		NaviAppCtx.setAppContext(getApplicationContext());
		CldBase.CldBaseParam cldBaseParam = new CldBase.CldBaseParam();
		// 构造上下文参数
		cldBaseParam.ctx = getApplicationContext();
		CldBase.init(cldBaseParam);

		// 外部日志配置
		CldLog.setLogFileName(NaviAppCtx.getAppLogFilePath() + "/cldlog.txt");
		// Test builds send logs both to logcat and to the log file; every other build turns both
		// outputs off.
		if (NaviAppUtil.isTestVerson()) {
			CldLog.setLogCat(true);
			CldLog.setLogFile(true);
		} else {
			CldLog.setLogCat(false);
			CldLog.setLogFile(false);
		}

		CldCrashHandler cldCrashHandler = CldCrashHandler.getInstance();
		cldCrashHandler.init(this, NaviAppCtx.getAppLogFilePath()
				+ "/logtrace.cr");
		// The crash handler becomes the default for every thread without its own handler; start()
		// comes after init, so the trace file path is already known.
		Thread.setDefaultUncaughtExceptionHandler(cldCrashHandler);
		cldCrashHandler.start();
		CldCrashReport crashReport = new CldCrashReport();
		crashReport.init(getApplicationContext());
		// 用户数据库版本不符时删除，否则建表
		SQLiteDatabase db = openOrCreateDatabase("sqlite_user", MODE_PRIVATE,
				null);
		// Any version other than 2 drops the whole database file; a freshly created database
		// reports version 0, so it is deleted here rather than built. At version 2 each SQL string
		// from CMDataBaseHelper.getTables() runs on every start.
		if (db != null) {
			int ver = db.getVersion();
			if (ver != 2) {
				NaviAppCtx.getAppContext().deleteDatabase(
						"sqlite_user");
			} else {
				String[] tables = CMDataBaseHelper.getTables();
				for (String sql : tables) {
					db.execSQL(sql);
				}
			}
			db.close();
		}

		HFModesManager.setFullScreen(false);
		// 初始化系统配置文件
		String settingPath = NaviAppCtx.getSystemDataFilePath();
		InitializationBeansKey oInitializationBeansKey = SystemDataDeal.getLocalObject(settingPath);
		// Null means no readable settings file, so a parameter file is created and defaults are
		// written. A stored version code that differs from the running app's also rewrites the
		// defaults; only a matching one is kept as the shared settings bean.
		if (oInitializationBeansKey == null) {
			SystemDataDeal.CreateParamFile("systemsetting.cld");
			SystemDataDeal.SystemInitData(settingPath);
		} else {
			if (oInitializationBeansKey.getVersionCode() != NaviAppCtx.getAppVersionCode()) {
				SystemDataDeal.SystemInitData(settingPath);
			} else {
				HMIModeUtils.initializationBeansKey = oInitializationBeansKey;
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		NaviAppBL.uninit();
		System.exit(0);
	}

	public HPSysEnv getSysEnv() {
		return NaviAppCtx.getHPSysEnv();
	}
}
