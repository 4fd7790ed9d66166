/*
 * Keeps the last route's start, pass-through point and destination in static fields shared by
 * every caller, plus a destination-park flag. Any code in the process can overwrite them at any
 * time.
 */
package com.belbetra.cm.util.route;

import com.belbetra.log.CldLog;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class CldRouteCacheUtil {
	/**
	 * Settings key; CldBusRouteUtil stores 1 under it after a bus plan succeeds.
	 */
	public final static String LASTCALROUTTYPE = "lalcaltype";
	
	public static HPRoutePlanAPI.HPRPPosition mStarted;
	public static HPRoutePlanAPI.HPRPPosition mPassed;
	public static HPRoutePlanAPI.HPRPPosition mDestination;
	public static int[] mMissCityIds;
	public static boolean mIsDesPark;

	public static boolean ismIsDesPark() {
		return mIsDesPark;
	}

	public static void setmIsDesPark(boolean mIsDesPark) {
		CldRouteCacheUtil.mIsDesPark = mIsDesPark;
	}

	public static void saveStartAndDes(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition des) {
		CldLog.i("clp", "saveStartAndDes");
		// Only the start and destination are replaced, so any earlier pass-through point is kept.
		mStarted = start;
		mDestination = des;
	}

	public static void saveRouteData(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition passed, HPRoutePlanAPI.HPRPPosition des) {
		CldLog.i("clp", "saveRouteData");
		mStarted = start;
		mPassed = passed;
		mDestination = des;
	}

	public static ArrayList<HPRoutePlanAPI.HPRPPosition> getPassedList() {
		ArrayList<HPRoutePlanAPI.HPRPPosition> passedList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		// Returns null rather than an empty list when there is no pass-through point, and
		// otherwise a one-element list.
		if (mPassed != null) {
			passedList.add(mPassed);
		}else{
			return null;
		}
		return passedList;
	}

	public static void clearData() {
		CldLog.i("clp", "clearData");
		// mMissCityIds and mIsDesPark are not reset here.
		mStarted = null;
		mPassed = null;
		mDestination = null;
	}

}
