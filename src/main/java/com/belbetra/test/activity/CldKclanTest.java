/*
 * Test helpers for a navigation build. They draw fellow users' positions as map markers, log the
 * route's traffic event count and memory use on timers, and format byte counts for those logs.
 * updateKuser posts a message so that drawKuser runs on the handler's thread rather than the
 * caller's.
 */
package com.belbetra.test.activity;

import android.os.Handler;
import android.os.Message;

import com.belbetra.device.CldRuntime;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldKclanTest {

	/**
	 * Created with no explicit Looper, so the handler uses the looper of the thread that
	 * initializes this class, and message 100 runs drawKuser there.
	 */
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				drawKuser();
				break;
			}
		}
	};
	
	public static void updateKuser() {
		mHandler.sendEmptyMessage(100);
	}

	/**
	 * Uses a Timer thread that first runs after 1 s and then every 6 s, logging how many route
	 * events there are, or "Null".
	 */
	public static void testKTMC() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				CldEventInfo[] events = CldKNvTmc.getInstance().getRouteRcEvent();
				if (events != null) {
					CldLog.d("tmc", new StringBuilder().append(events.length)
							.toString());
				} else {
					CldLog.d("tmc", "Null");
				}
			}
		}, 1000, 6000);
	}

	/**
	 * Builds one marker per fellow at its x/y position and installs the list as hotspot group
	 * "CldKTmc", adding the group the first time and replacing it after that. A null fellow list
	 * still installs an empty list, which removes the previous markers. The map is then refreshed.
	 */
	public static void drawKuser() {
		ArrayList<Overlay> hotList = new ArrayList<Overlay>();
		List<CldKFellow> listFellow = CldKNvUser.getInstance().getViewKFellow();
		if(listFellow != null){
			CldLog.d("kclan", new StringBuilder().append(listFellow.size()).toString());
			for (int i = 0; i < listFellow.size(); i++) {
				MapMarker mark = new MapMarker();
				HPDefine.HPWPoint po0 = new HPDefine.HPWPoint();
				po0.setX(listFellow.get(i).getX());
				po0.setY(listFellow.get(i).getY());
				MarkImageDesc markDesc = new MarkImageDesc();
				markDesc.setImageData(new Integer(1852000));
				mark.setImageDesc(markDesc).setPosition(po0);
				hotList.add(mark);
			}
		}else{
			CldLog.d("kclan", "null");
		}
		if (!CldHotSpotManager.getInstatnce().isContainsHotspots("CldKTmc")) {
			CldHotSpotManager.getInstatnce().addHotSpotGroup("CldKTmc",
					10, hotList);
		} else {
			CldHotSpotManager.getInstatnce()
					.replaceHotSpotGroup("CldKTmc", hotList);
		}
		CldMapController.getInstatnce().updateMap(true);
	}


	/**
	 * Logs process and available memory every second, starting after 1 s, on a Timer thread.
	 */
	public static void startMemoryLog() { 
		new Timer().schedule(new TimerTask() { 
			@Override
			public void run() {				
				CldLog.e("memory", "navi:"+CldKclanTest.getNaviUsingMemory()+";least:"+CldKclanTest.getUnusedMemory());
			}
		}, 1000, 1000); 
	}

	/**
	 * Negative input is clamped to 0. KB values are truncated, and MB and GB add a digit equal to
	 * the remainder divided by 100 KB or 100 MB. For example, 2047 gives "1KB", 1572864 gives
	 * "1.5MB" because 524288/102400 = 5, and 1610612736 gives "1.5GB".
	 */
	public static String bytesToString(long in_bytes) { 
		String strBytes;
		if(in_bytes<0) in_bytes=0;
		if (in_bytes < 1024) { 
			strBytes = in_bytes + "B";
		} else if (in_bytes < 1024*1024) {
			long lInt = in_bytes / 1024; 
			strBytes = lInt + "KB"; 
		} else if (in_bytes < 1024L*1024L*1024L) { 
			long lInt = in_bytes / (1024*1024);
			long lDec = (in_bytes%(1024*1024))/(1024*100);
			strBytes = lInt + "." + lDec + "MB"; 
		} else {
			long lInt = in_bytes / (1024L*1024L*1024L);
			long lDec = (in_bytes%(1024L*1024L*1024L))/(1024*1024*100L);
			strBytes = lInt + "."+lDec+"GB"; 
		}

		return strBytes; 
	} 

	public static String getNaviUsingMemory() {
		long kb=CldRuntime.getCurrentProcessUsedMemory();
		// The runtime value is multiplied by 1024 before formatting, so it is treated as
		// kilobytes.
		long kb1=kb*1024;
		return bytesToString(kb1);
	} 
	public static String getUnusedMemory() {
		long kb=CldRuntime.getAvailableMemory();
		long kb2=kb*1024;
		return bytesToString(kb2);
	}
}
