/*
 * Base class that shares static state across all truck-module subclasses: one HyRtEnv, the engine
 * API handles and four lock objects. The handles stay null until HyModule.init assigns them from
 * the system environment. hyassert only logs when that has not happened; it neither throws nor
 * stops the caller.
 */
package com.belbetra.nv.hy.base;

import com.belbetra.log.CldLog;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

/**
 * 货车模块公共基类：运行环境、引擎接口和共享锁，由 HyModule.init 设置
 */
public class HyObject {
	protected static HyRtEnv mHyEnv = new HyRtEnv();
	protected static HPSysEnv sysEnv;
	protected static HPRestrictAPI rstApi;
	protected static HPRoutePlanAPI rpApi;
	protected static HPGuidanceAPI gdApi;
	protected static HPPOISearchAPI searchApi;

	/**
	 * These monitors are static, so each lock is shared by every instance of every subclass.
	 */
	protected static final Object mUidBufferLock = new Object();
	protected static final Object mTkPLock = new Object();
	protected static final Object mAttArrayLock = new Object();
	protected static final Object mParseLmtLock = new Object();

	/** 引擎接口尚未设置时记录一条错误 */
	protected static void hyassert() {
		if (sysEnv == null) {
			CldLog.e("hy268_log", "HyModule is not initialized");
		}
	}
}
