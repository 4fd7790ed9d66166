/*
 * Holds static timers and flags for usage statistics. Each startX method stores the current time,
 * and the matching getter returns the milliseconds since then, so a getter called before its start
 * returns the full epoch time. The search and navigation init timers each report one event per
 * start through a flag. The search-result start also arms route-way and first-POI tracking, and
 * the source set with setKUShareSource decides which share event is sent.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.log.CldLog;

public class CldStatisticUtils {
	private static boolean firstSearchInit = false;
	private static boolean firstNaviInit = false;
	private static long searchInitTime = 0;
	private static long naviInitTime = 0;
	private static long searchExitTime = 0;
	private static long searchResultTime = 0;
	private static long reportInitTime = 0;
	private static long GPSInitTime = 0;
	private static long reportTime = 0;
	private static long GPSTime = 0;
	private static boolean shouldRecordMyLoc = false;
	private static boolean mSearchRouteWay = false;
	private static boolean firstClickPOI = false;
	private static int KUShareSource = 0;// 0 none;1 POI长按；2 POI 详情；3
											// 搜索结果；4点击分享；5 我的位置

	/**
	 * 统计 上报时间
	 */
	public static void startReport() {
		reportTime = System.currentTimeMillis();

	}

	public static long getReportTime() {

		// Can be read repeatedly; each call measures from the same startReport time.
		return System.currentTimeMillis() - reportTime;
	}

	/**
	 * 统计 GPS开启->定位到
	 */
	public static void startGPS() {
		GPSTime = System.currentTimeMillis();

	}

	public static long getGPSTime() {

		return System.currentTimeMillis() - GPSTime;
	}

	/**
	 * 统计 搜索页初始化时间
	 */
	public static void startSearchInit() {
		firstSearchInit = true;
		searchInitTime = System.currentTimeMillis();
	}

	public static void statisticSearchInit() {
		// The flag makes a second call without a new startSearchInit send nothing.
		if (firstSearchInit) {
			firstSearchInit = false;
			CldNvStatistics.onEvent("eSearchInit_Time_Event",
					Long.valueOf((System.currentTimeMillis() - searchInitTime))
							.toString());
		}
	}

	/**
	 * 统计 地图页/导航界面初始化时间
	 */
	public static void startNaviInit() {
		firstNaviInit = true;
		naviInitTime = System.currentTimeMillis();
	}

	public static void statisticNaviInit() {
		// Same one-shot rule as statisticSearchInit.
		if (firstNaviInit) {
			firstNaviInit = false;
			CldNvStatistics.onEvent("eNaviInit_Time_Event", Long.valueOf(
					(System.currentTimeMillis() - naviInitTime)).toString());
		}
	}

	/**
	 * 统计 上报Loc时间
	 */
	public static void startReportInit() {
		reportInitTime = System.currentTimeMillis();

	}

	public static long getReportInitTime() {
		return System.currentTimeMillis() - reportInitTime;
	}

	/**
	 * 统计 GPS开启->定位到 初次
	 */
	public static void startGPSInit() {
		GPSInitTime = System.currentTimeMillis();

	}

	public static long getGPSInitTime() {

		return System.currentTimeMillis() - GPSInitTime;
	}

	/**
	 * 统计 搜索页退出到关键字输入时间
	 */
	public static void startSearchInput() {
		searchExitTime = System.currentTimeMillis();
		CldLog.d("CldStatistic", "onevent start search input");
	}

	public static long getSearchExitTime() {
		return System.currentTimeMillis() - searchExitTime;
	}

	/**
	 * 统计 关键字输入到搜索结果时间
	 */
	public static void startSearchResult() {
		// Arms onRouteResult until onExitRouteResult runs, and marks POI clicks as first until
		// getSearchResultTime is read.
		mSearchRouteWay = true;
		firstClickPOI = true;
		searchResultTime = System.currentTimeMillis();
	}

	public static long getSearchResultTime() {
		// Reading the time also ends the first-click window, so isFirstClickPOI is false after
		// this call.
		firstClickPOI = false;
		return System.currentTimeMillis() - searchResultTime;
	}

	public static boolean isFirstClickPOI() {
		return firstClickPOI;
	}

	/**
	 * 统计 搜索结果进入导航方式
	 */
	public static void onRouteResult(int mode) {
		String eventName = null;
		switch (mode) {
		case 1:
			eventName = "eSearchResult_NaviWay_Car";
			break;
		case 2:
			eventName = "eSearchResult_NaviWay_Bus";

			break;
		case 3:
			eventName = "eSearchResult_NaviWay_Walk";
			break;
		default:
			break;
		}

		// Modes other than 1, 2 and 3 send nothing. Valid modes also send nothing unless
		// startSearchResult ran after the last onExitRouteResult.
		if (mSearchRouteWay && eventName != null) {
			CldNvStatistics.onEvent("eSearchResult_NaviWay_Event", eventName);
		}
	}

	public static void onExitRouteResult() {
		if (mSearchRouteWay) {
			CldLog.i("CldStatistic", "onEvent mSearchRouteWay --- end");
			mSearchRouteWay = false;
		}
	}
	
	public static void setKUShareSource(int source) {
		KUShareSource = source;
	}
	
	/**
	 * 统计 KU分享入口
	 */
	public static void statisticKUShare() {
		String eventName = null;
		// Source 0, or any value outside 1 to 5, sends no event. The source stays set until
		// resetKUShare, so repeated calls send the same event again.
		switch (KUShareSource) {
		case 1:
			eventName = "eKUShare_LongPress";
			break;
		case 2:
			eventName = "eKUShare_POIDetail";
			break;
		case 3:
			eventName = "eKUShare_SearchResult";
			break;
		case 4:
			eventName = "eKUShare_Click";
			break;
		case 5:
			eventName = "eKUShare_MyLocation";
		default:
			break;
		}
		if (eventName != null) {
			CldNvStatistics.onEvent("eKU_Share_Route_Event", eventName);
		}
	}

	public static void resetKUShare() {
		if (KUShareSource > 0) {
			KUShareSource = 0;
		}
	}
	
	
	public static boolean isShouldRecordMyLoc() {
		return shouldRecordMyLoc;
	}

	public static void setShouldRecordMyLoc(boolean shouldRecordMyLoc) {
		CldStatisticUtils.shouldRecordMyLoc = shouldRecordMyLoc;
	}
}
