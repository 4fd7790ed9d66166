/*
 * Lazily created singleton that exposes the statistics library; apart from getInstanc, every
 * public method is a native entry point, so each result or error code comes from the native side.
 * Load takes an auth code and Unload releases the module, while the remaining calls pass page,
 * navigation, sharing, search, flow and app-state events across.
 */
package com.belbetra.kclan.statistics;

/**
 * 统计模块(单例),负责把统计数据交给C层统计库
 */
public class CldStatistics {
	private static CldStatistics mInstance;

	private CldStatistics() {
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CldStatistics();
		}
	}

	public static CldStatistics getInstanc() {
		// The unlocked check avoids locking once created; syncInit repeats the check under the
		// class lock so two racing callers still create only one instance.
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/** 加载统计模块 */
	public native int Load(String authCode);

	/** 卸载统计模块 */
	public native int Unload();

	public native int GetParams(CldStatisticsParams param);

	public native int SetParams(CldStatisticsParams param);

	/** 立即上传 */
	public native int UploadNow();

	/** 获取指定模块范围的网络流量 */
	public native long GetNet50Flow(int startModule, int endModule);

	public native int LaunchInfo(int tStartup, int tInit, int tSearchInit, int tRouteInit,
			int tReportInit, int mem, long availMem);

	public native int OneKeyCallMsg(long callTimes, byte callMy);

	public native int ShareTo(long callTimes, int shareType, int skShareType, int result, long utc);

	public native int ShareFrom(long callTimes, int shareType, int result, byte isNavi, long utc,
			byte isChange);

	public native int BeginNavigateEx(String pszID, int routeCalcType, int startCityID);

	public native int EndNavigateEx(int isPassive, int endDistance, int flow, int endCityID);

	public native int EnterPage(int pageCode);

	public native int NetworkInfo(int provider, int network);

	public native int RoutePlan(CldStatisticsRoutePlanItem item);

	public native int UpdateNaviData(int speed, byte overSpeed, int distance, int seconds);

	public native int ApkDown(int speed, long begin, long end);

	public native int Action(int type, long utc, int start, int pageId);

	public native int SearchPOIDetail(String searchId, String poiId, int behavior);

	public native int SearchPOIClass(int type, String poiClass, int result, long utc);

	/**
	 * ForeGround and BackGround take no arguments, so they report only the transition itself.
	 */
	public native int ForeGround();

	public native int BackGround();

	/**
	 * valueCount travels beside valueIds instead of coming from the array's length, so keep the
	 * two consistent when calling.
	 */
	public native int Event(int id, int type, int value, int[] valueIds, int valueCount);

	public native int Operate(int value);

	public native int UpdateAppState(int mem, int pageCode);

	public native int UpdateFlow(int type, int flow);
}
