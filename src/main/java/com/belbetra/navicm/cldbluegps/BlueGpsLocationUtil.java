/*
 * Switches location input between the built-in location manager and an external Bluetooth GPS, all
 * through static state. A two-second timer, started along with the Bluetooth source, compares the
 * external device's link state with the current source. When the two disagree, it posts message
 * 10113 so another part of the app can switch.
 */
package com.belbetra.navicm.cldbluegps;

import android.content.Context;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.location.CldLocationManager;
import com.belbetra.navicm.appframe.NaviAppCtx;

import java.util.Timer;
import java.util.TimerTask;

public class BlueGpsLocationUtil {
	 static final int USE_CLD_LOCATION = 1;
	 static final int USE_BLUE_GPS_LOCATION = 2;
	 
	 static GpsListener gpsListener =  new GpsListener();
	 /**
	  * Static initializers run in textual order, so ctx is set before the static block hands it to
	  * the Bluetooth GPS.
	  */
	 static Context ctx = NaviAppCtx.getAppContext();
	 static CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
	 static Timer GetBlueGpsLinkTimer = null;
	 static CldLocationManager locMgr = CldLocationManager.getInstance();
	 static  long beginCheckTime = 0;
	 
	//定位工具
	 static int locationway =USE_CLD_LOCATION;
	 
	 static {
		 
		 cldBlueGps.setmContext(ctx); 
	 }
	 
	 public static void EnableLocationBycld() {
		 // 开启定位
			locMgr.startLocation();
			 locationway =USE_CLD_LOCATION;
	 }
	 
	 public static void DisableLocationBycld() {
		 // 关闭定位
			locMgr.stopLocation();
			locationway =USE_BLUE_GPS_LOCATION;
	 }
	  
	 public static  int  GetLocationWay() {
		 return locationway;
	 }
	 
	 /**
	  * The timer is started before the external source, so link checks run as soon as it begins.
	  */
	 public static void EnableLocationByBlueGPS() {
		 
		 StartCheckLinkTimer();
			 // 开启定位
			cldBlueGps.startLocation();
			// 监听gps定位
			cldBlueGps.registerLocationListener(gpsListener);
		 
	 }
	 /**
	  * Cancels the timer first, so no switch message is posted after the external source stops.
	  */
	 public static void DisableLocationByBlueGPS() {
		 // 关闭定位监听
		 CanleTask();
		 cldBlueGps.stopLocation();
		 // 关闭gps定位监听
		 cldBlueGps.unregisterLocationListener(gpsListener);
	 }
	 
	 /**
	  * Safe to call repeatedly: the timer is nulled after cancel, so a second call does nothing.
	  */
	 public static void CanleTask() {
		 if(GetBlueGpsLinkTimer != null) {
			 GetBlueGpsLinkTimer.cancel();
			 GetBlueGpsLinkTimer = null;
		 }
	 }
	 
	 public static void StartCheckLinkTimer() {
		 // Cancelling first keeps at most one check timer alive, even if this is called twice.
		 CanleTask();
		 beginCheckTime = System.currentTimeMillis();
		 if(GetBlueGpsLinkTimer == null) {
			 GetBlueGpsLinkTimer = new Timer();
		 }
		 // First check after 2 s, then every 2 s.
		 GetBlueGpsLinkTimer.schedule(new GetBlueGpsLinkTask(), 2*1000, 2*1000);
	 }
	 
	 public  static class  GetBlueGpsLinkTask extends TimerTask {

		@Override
		public void run() {
			// Nothing happens unless the saved status is 1. A device that is not connected counts as
			// link status 0, so the built-in service comes back.
			if(cldBlueGps.GetioneerBlueGPSStauts()!=1  )
					return ;
			
			 // A null connected device counts as link status 0 without asking the kit for its
			 // status.
			 int LinkStatusnow = cldBlueGps.getConnectedDevice()==null ? 0 : cldBlueGps.getExtDeviceConnectionStatus();
			 // Posts only when the link and the source disagree: built-in while the link is 3, or
			 // Bluetooth while it is anything else. Example: Bluetooth in use with link 0 posts
			 // 10113 with argument 0.
			 if(locationway == USE_CLD_LOCATION   && LinkStatusnow == 3 ) {
				 
					HFModesManager.sendMessage(null, 10113,LinkStatusnow, null);
				}
			 if(locationway == USE_BLUE_GPS_LOCATION   && LinkStatusnow !=  3 ) {
				 
				HFModesManager.sendMessage(null, 10113,LinkStatusnow, null);
			}
		}
		 
	 }

}
