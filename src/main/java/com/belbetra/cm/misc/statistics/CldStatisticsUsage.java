/*
 * Samples this app's CPU share and network traffic on a private background looper thread and
 * writes the results to the log. getInstance() creates one shared instance and starts its thread.
 * start() records whether Wi-Fi is on and posts MSG_STATISTICS; each time that message is handled
 * it takes a sample and posts itself again after mCountTime. countFlowUsage(boolean) is meant to
 * be called when the network changes: it books the bytes since the last sample under the network
 * being left and restarts the timer. mIsStarted, mIsWifiEnable, the mLast* baselines and
 * mTrafficstatsBean are shared by these paths.
 */
package com.belbetra.cm.misc.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.bean.TrafficstatsBean;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldNumber;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CldStatisticsUsage {

	private static CldStatisticsUsage mStatisticsUsage;
	/**
	 * Gives the handler a looper of its own, so the 360 ms sleep in each CPU sample blocks this
	 * thread and not the caller's.
	 */
	private HandlerThread handlerThread = new HandlerThread("handler_thread");
	private MyHandler mHandler;
	/**
	 * Used both for the regular tick and as the key that removeMessages clears, so only one tick
	 * is pending at a time.
	 */
	public static final int MSG_STATISTICS = 100;

	// 默认30s记录一次统计信息
	private long mCountTime = 30 * 1000;

	/**
	 * In milliseconds; it only takes effect when the next tick is scheduled, so a tick already
	 * pending keeps its old delay.
	 */
	public void setCountTime(long countTime) {
		mCountTime = countTime;
	}
	
	/**
	 * Creating the instance also starts its HandlerThread, so the first call has that side effect.
	 */
	public static CldStatisticsUsage getInstance(){
		if(mStatisticsUsage == null){
			mStatisticsUsage = new CldStatisticsUsage();
		}
		return mStatisticsUsage;
	}

	private CldStatisticsUsage() {
		// The thread must be started before getLooper(), which waits for the thread's looper to be
		// ready.
		handlerThread.start();
		mHandler = new MyHandler(handlerThread.getLooper());
	}

	/** 
     * Handler 
     * @ClassName: MyHandler 
     */
    private class MyHandler extends Handler{
    	
        public MyHandler(Looper looper) {
            super(looper);
        }
        
    	public void handleMessage(Message msg){
    		if(msg.what == MSG_STATISTICS){
    			// Clearing any queued duplicate before running and re-posting keeps one periodic
    			// chain: without it, a start() during a tick would leave two chains running.
    			mHandler.removeMessages(MSG_STATISTICS);
    			countUsage();
    			mHandler.sendEmptyMessageDelayed(MSG_STATISTICS,mCountTime);
    		}
    	}
	}
    
    /**
     * True books traffic under the Wi-Fi counters, false under the mobile ones; it also decides
     * where countFlowUsage puts each delta.
     */
    private boolean mIsWifiEnable = true;

	/**
	 * <p>Description: 开始周期统计</p> void
	 */
	public void start() {
		mIsStarted = true;
		WifiManager wifiManager = (WifiManager) CldNaviCtx.getAppContext()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// If no WifiManager is returned, the previous value (initially true) is kept.
		if (wifiManager != null) {
			int wifiState = wifiManager.getWifiState();
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				mIsWifiEnable = true;
			} else {
				mIsWifiEnable = false;
			}
		}

		CldLog.v("CLDLOG", "isWifi:" + mIsWifiEnable);
		// Remove-then-send makes the first sample run at once and stops a repeated start() from
		// doubling the loop.
		mHandler.removeMessages(MSG_STATISTICS);
		mHandler.sendEmptyMessage(MSG_STATISTICS);
	}
	
	
	public void stop(){
		mIsStarted = false;
		mHandler.removeMessages(MSG_STATISTICS);
	}
    
    
	/**
	 * Runs on the handler thread once per tick; countPowerUsage has no body, so a tick amounts to
	 * one CPU sample.
	 */
	private void countUsage() {
		countCpuUsage();
		countPowerUsage();
		
	}

	private void countPowerUsage() {
		
	}

	private void countMemoryUsage() {
		ActivityManager activityManager = (ActivityManager) CldNaviCtx
				.getAppContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		Debug.MemoryInfo[] memoryInfos = activityManager
				.getProcessMemoryInfo(new int[] { Process.myPid() });
		Debug.MemoryInfo myMemInfo = memoryInfos[0];
		CldLog.v("CLDLOG", "availMem:" + memoryInfo.availMem
				+ ";dalvikPrivateDirty:" + myMemInfo.dalvikPrivateDirty
				+ ";dalvikPss:" + myMemInfo.dalvikPss + ";dalvikSharedDirty:"
				+ myMemInfo.dalvikSharedDirty + ";nativePrivateDirty:"
				+ myMemInfo.nativePrivateDirty + ";nativeSharedDirty:"
				+ myMemInfo.nativeSharedDirty + ";nativePss:"
				+ myMemInfo.nativePss + ";otherPrivateDirty:"
				+ myMemInfo.otherPrivateDirty + ";otherSharedDirty:"
				+ myMemInfo.otherSharedDirty + ";otherPss:"
				+ myMemInfo.otherPss);

		CldLog.v("CLDLOG", 
				"availMem:" + memoryInfo.availMem 
				+ ";app used:" + (myMemInfo.dalvikPrivateDirty
				+ myMemInfo.dalvikPss
				+ myMemInfo.dalvikSharedDirty + myMemInfo.nativePrivateDirty
				+ myMemInfo.nativeSharedDirty + myMemInfo.nativePss
				+ myMemInfo.otherPrivateDirty + myMemInfo.otherSharedDirty
				+ myMemInfo.otherPss)
				);
	}

	
	/**
	 * The two snapshots are 360 ms apart. App ticks used in that window, divided by total ticks,
	 * gives a percentage: if the app used 18 ticks while the system counted 360, 18 * 100 / 360 =
	 * 5.0.
	 */
	private void countCpuUsage() {
		float cpuTime = getTotalCpuTime();
		float appCpuTime = getAppCpuTime();
		try {
			Thread.sleep(360);
		} catch (Exception e) {
		}
		float cpuTimeAfter = getTotalCpuTime();
		float appCpuTimeAfter = getAppCpuTime();
		float cpuRate = (appCpuTimeAfter - appCpuTime) * 100f
				/ (cpuTimeAfter - cpuTime);
		CldLog.v("CLDLOG", 
				"cpuRate:" + 
		cpuRate);
	}

	private long getTotalCpuTime() { // 获取系统总CPU使用时间
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException e) {
			CldLog.e("CLDLOG", "IOException" + e.toString());
		}
		// The aggregate /proc/stat line starts "cpu" and two spaces, so split(" ") leaves an empty
		// token at index 1. A failed read, or fewer than 9 tokens, yields 0.
		if (cpuInfos == null || cpuInfos.length <= 8) {
			return 0;
		}
		// Indices 2 to 8 are the first seven counters of the aggregate line: user, nice, system,
		// idle, iowait, irq, softirq. Idle time is included, so the sum is all elapsed CPU time.
		return CldNumber.parseLong(cpuInfos[2])
				+ CldNumber.parseLong(cpuInfos[3]) + CldNumber
				.parseLong(cpuInfos[4])
				+ CldNumber.parseLong(cpuInfos[6])
				+ CldNumber.parseLong(cpuInfos[5])
				+ CldNumber.parseLong(cpuInfos[7])
				+ CldNumber.parseLong(cpuInfos[8]);
	}

	private long getAppCpuTime() {// 获取应用占用的CPU时间
		String[] cpuInfos = null;
		try {
			int pid = Process.myPid();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + pid + "/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException e) {
			CldLog.e("CLDLOG", "IOException" + e.toString());
		}
		// Fields 14 to 17 of /proc/<pid>/stat are utime, stime, cutime and cstime, i.e. indices 13
		// to 16, so at least 17 tokens are needed.
		if (cpuInfos == null || cpuInfos.length <= 16) {
			return 0;
		}
		return CldNumber.parseLong(cpuInfos[13])
				+ CldNumber.parseLong(cpuInfos[14])
				+ CldNumber.parseLong(cpuInfos[15])
				+ CldNumber.parseLong(cpuInfos[16]);
	}

	
	/**
	 * Running totals since the first flow sample; it is created lazily and lives only in memory
	 * here.
	 */
	private TrafficstatsBean mTrafficstatsBean;

	private void countFlowUsage() {
		PackageManager packageManager = CldNaviCtx.getAppContext()
				.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(CldNaviCtx.getAppContext().getPackageName(),
							PackageManager.GET_ACTIVITIES);
			int uid = applicationInfo.uid;
			long tx = 0;
			long rx = 0;
			tx = TrafficStats.getUidTxBytes(uid);
			rx = TrafficStats.getUidRxBytes(uid);
			// A zero baseline is seeded with the current count, so the first sample adds 0 and not
			// all bytes since boot.
			if (mLastTx == 0) {
				mLastTx = tx;
			}
			if (mLastRx == 0) {
				mLastRx = rx;
			}
			CldLog.v("CLDLOG", 
					"packageName"
					+ applicationInfo.packageName + ";uid:" + uid + ";tx:" + tx
					+ ";rx:" + rx);
			if(mTrafficstatsBean == null){
				mTrafficstatsBean = new TrafficstatsBean();
			}
			
			// The delta is added to one network bucket and to the totals, so each total stays
			// equal to its Wi-Fi plus mobile sum. Example: last rx 1000, now 1500, Wi-Fi on:
			// wifiRx and totalRx each grow by 500.
			if(mIsWifiEnable){
				mTrafficstatsBean.setWifiRxBytes(mTrafficstatsBean.getWifiRxBytes() + rx -mLastRx);
				mTrafficstatsBean.setWifiTxBytes(mTrafficstatsBean.getWifiTxBytes() + tx -mLastTx);
			}else{
				mTrafficstatsBean.setMobileRxBytes(mTrafficstatsBean.getMobileRxBytes() + rx -mLastRx);
				mTrafficstatsBean.setMobileTxBytes(mTrafficstatsBean.getMobileTxBytes() + tx -mLastTx);
			}
			mTrafficstatsBean.setTotalRxBytes(mTrafficstatsBean.getTotalRxBytes() + rx -mLastRx);
			mTrafficstatsBean.setTotalTxBytes(mTrafficstatsBean.getTotalTxBytes() + tx -mLastTx);
			mTrafficstatsBean.setSaveTime(System.currentTimeMillis());
			
			// Advancing the baselines is what makes the next call add only newer bytes.
			mLastTx = tx;
			mLastRx = rx;
			CldLog.v("CLDLOG", 
					mTrafficstatsBean.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Integer division truncates, e.g. 1500 bytes gives 1.
	 */
	private long toLargerUnit(long bytes){
		return bytes /1024;
	}

	/**
	 * Set by start() and cleared by stop(); countFlowUsage(boolean) ignores calls while it is
	 * false.
	 */
	private boolean mIsStarted = false;

	public void countFlowUsage(boolean isWifi) {
		if(!mIsStarted){
			return;
		}
		mHandler.removeMessages(MSG_STATISTICS);
		// isWifi is the network now in use, so the bytes counted since the last sample belong to
		// the opposite one. The flag is inverted for the booking and then set to the new state.
		mIsWifiEnable = !isWifi;
		countFlowUsage();
		mIsWifiEnable = isWifi;
		// The next tick is rescheduled a full mCountTime after the switch.
		mHandler.sendEmptyMessageDelayed(MSG_STATISTICS,mCountTime);
	}
	
	/**
	 * Cumulative byte counts from TrafficStats at the previous flow sample; 0 means not yet
	 * seeded.
	 */
	private long mLastTx = 0;
	private long mLastRx = 0;
}
