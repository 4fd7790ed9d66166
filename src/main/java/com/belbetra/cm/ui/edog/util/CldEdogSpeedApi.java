/*
 * Accumulates the distance driven, from GPS speed, while edog mode runs and formats it for
 * display. start schedules addDis repeatedly. stop cancels that task and zeroes both the distance
 * and the report flag.
 */
package com.belbetra.cm.ui.edog.util;

import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldTask;

import java.util.concurrent.ScheduledFuture;

public class CldEdogSpeedApi {
	
	private static CldEdogSpeedApi mTmcApi = new CldEdogSpeedApi();
	private CldEdogSpeedApi(){}
	public static CldEdogSpeedApi getInstance() {
		return mTmcApi;
	}
	
	private ScheduledFuture<?> disTimer;
	
	public double mGoDis = 0;
	public void start(){
		disTimer = CldTask.schedule(new Runnable() {
			@Override
			public void run() {
				addDis();
			}
		}, 100, 1000);
	}
	public void stop(){
		if (disTimer != null) {
			if (!disTimer.isCancelled()) {
				disTimer.cancel(false);
			}
			disTimer = null;
		}
		mGoDis = 0;
		isReport = false;
	}
	private void addDis(){
		double dis = getAddDis();
		if (dis <= 0)
			return;
		mGoDis += dis;
	}
	
	private boolean isReport = false;
	public String getDis(){
		// Below 1000 the value shows as whole metres, so 850.7 shows as 850米. From 1000 up it is
		// formatted as kilometres through m2Km with argument 1.
		if (mGoDis <= 0){
			return "--";
		}else if (mGoDis < 1000){
			return (int)mGoDis+ "米";
		}else{
			// Reports the trip on the first display at 5000 m or more. isReport blocks repeats
			// until stop resets it.
			if (mGoDis >= 5000 && !isReport){
				CldKfriendsReportApi.getInstance().reportNaviTask((int)mGoDis);
				isReport = true;
			}
			return CldDataFromat.m2Km( (int)mGoDis, 1)+ "公里";
		}
	}
	
	
	private double  getAddDis() {
		CldLocator.GPSInfo mGpsInfo = CldLocator.getGpsInfo();
		if(mGpsInfo == null){
			return 0;
		}
		if(mGpsInfo.dSpeed > 0){
			// dSpeed in km/h divided by 3.6 gives metres per second; at 72 km/h each tick adds 20
			// m.
			return mGpsInfo.dSpeed/3.6;
		}
		return 0;
	}
}
