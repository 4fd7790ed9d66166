/*
 * Keeps process-wide runtime statistics in static fields: memory use of a named process,
 * background state, available system memory and the app's network traffic. init must run first
 * with a non-null Context. Until then the ActivityManager is null, so the memory and process
 * queries return 0, null or false, and traffic queries return 0 because no uid is set.
 * Current-process memory is throttled to one system query per second, with the cached value
 * returned in between.
 */
package com.belbetra.device;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.TrafficStats;
import android.os.Debug;

import com.belbetra.utils.CldPackage;

import java.util.List;

public class CldRuntime {
    private static ActivityManager mAm;
    private static MemoryInfo mem = null;
    private static int mMemUsed; //memory used
    private static long mLastMemMs; //query memory used time

	private static int mUid;
    /**
     * Total traffic bytes for the app uid taken during init; subtracted when getTotalFlowBytes is
     * called with true.
     */
    private static long mStartupFlow;
    
    public static void init(Context context) {
    	if (context != null) {
    		mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    		try {
    			mUid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
    			// mUid is assigned just before, so this call already sees the uid and records a
    			// real baseline.
    			mStartupFlow = getTotalFlowBytes(false);
    		} catch (NameNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    
	public static int getCurrentProcessUsedMemory(){
		long now = System.currentTimeMillis();
		// mLastMemMs starts at 0, so the first call always queries; for example calls at t and
		// t+800 ms share one result, while one at t+1200 ms queries again.
		if (now - mLastMemMs > 1000) { //only query system api by 1 second.
			mLastMemMs = now;
			mMemUsed = getProcessUsedMemory(CldPackage.getPackageName());
		}
		return mMemUsed;
	}
	
	/**
	 * processName 必须为进程的包名！
	 */
	public static int getProcessUsedMemory(String processName) {
		if (null == mAm) {
			return 0;
		}
		List<RunningAppProcessInfo> runningAppProcessList = mAm.getRunningAppProcesses();
		if (null == runningAppProcessList) {
			return 0;
		}
		int didsSize = runningAppProcessList.size();
		int pids[] = new int[1];
		for (int i = 0; i < didsSize; i++) {
			RunningAppProcessInfo runningAppProcessInfo = runningAppProcessList.get(i);
			if (processName.equals(runningAppProcessInfo.processName)) {
				pids[0] = runningAppProcessInfo.pid;
				break;
			}
		}
		Debug.MemoryInfo infos[] = mAm.getProcessMemoryInfo(pids);
		// The result is the total PSS in kB of the single pid passed in.
		return infos[0].getTotalPss();
	}
	
    public static RunningAppProcessInfo getProcessInfo(String processName) {
    	if (null == mAm) {
    		return null;
    	}
    	List<RunningAppProcessInfo> runningAppProcessList = mAm.getRunningAppProcesses();
    	if (null == runningAppProcessList) {
    		return null;
    	}
		int didsSize = runningAppProcessList.size();
		for (int i = 0; i < didsSize; i++) {
			RunningAppProcessInfo runningAppProcessInfo = runningAppProcessList.get(i);
			if (processName.equals(runningAppProcessInfo.processName)) {
				return runningAppProcessInfo;
			}
		}
		return null;
    }
    
    public static boolean isRunningBackGround(String processName) {
    	RunningAppProcessInfo info = getProcessInfo(processName);
    	if (info != null) {
    		// Only foreground and visible importance count as not in the background; an unknown
    		// process, or no init, gives false.
    		return !(RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance
    				|| RunningAppProcessInfo.IMPORTANCE_VISIBLE == info.importance);

    	}
    	return false;
    }
    
    public static boolean isRunningBackGround() {
    	return  isRunningBackGround(CldPackage.getPackageName());
    }
    
	public static int getAvailableMemory(){
		if (mAm != null) {
			if (null == mem) {
				mem = new MemoryInfo();
			}
			mAm.getMemoryInfo(mem);
			// availMem is in bytes, so dividing by 1024 returns KB, e.g. 2147483648 bytes gives
			// 2097152.
			return (int) (mem.availMem / 1024);
		}
		return 0;
	}
    
    public static long getTotalFlowBytes(boolean startup) {
    	if (mUid != 0) {
            long now = TrafficStats.getUidTxBytes(mUid) + TrafficStats.getUidRxBytes(mUid);
            if (startup) {
            	// With startup true the result is the bytes sent and received since init;
            	// otherwise it is the uid's total.
            	return now - mStartupFlow;
            }
            return now;
    	}
    	return 0;
    }
    
}
