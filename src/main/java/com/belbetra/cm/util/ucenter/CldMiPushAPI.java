/*
 * Static helpers for a push-message service: the receiver calls them to convert incoming messages
 * and to check app state, and the app calls the lifecycle hooks such as init, onLoginSuccess and
 * onAppExit. The only state that changes behaviour is mIsDiscard. It starts true, so isAppRunning
 * and isAppOnForeground report false until setDisCard(false) is called.
 */
package com.belbetra.cm.util.ucenter;

import android.app.ActivityManager;
import android.content.Context;

import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CldMiPushAPI {
    public static class MiPushConstants {		
        public static String APP_ID = "YOUR_MIPUSH_APP_ID";
        public static String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    }

	private static Context mContext;
	private static String prefix_apptype = "apptype=";
	private static String prefix_cid = "cid=";
	private static String prefix_cityid = "cityid=";
	private static String prefix_duid = "duid=";
	private static String prefix_kuid = "kuid=";
	private static String prefix_prover = "prover=";
	private static final String prefix_test = "test";
	
	public static AtomicBoolean isInit = new AtomicBoolean(false);
	
	/**
	 * Starts true, so both app-state queries return false until setDisCard(false) clears it.
	 */
	private static boolean mIsDiscard = true;
	private static boolean needAddSub = true;
	
	/**
	 * 设置为停用时，应用状态查询一律返回false
	 * @param bDisable
	 */
	public static void setDisCard(boolean bDisable){
		mIsDiscard = bDisable;
	}
	
	private static boolean isDiscard(){
		return mIsDiscard;
	}
	
	public static CldKMessageEnity parseMiMessage(Object message) {
		return null;
	}

	public static void init() {
		
	}

	public static void cleanNotification() {
		
	}

	public static boolean isAppRunning(Context context) {
	    // Returns true only when the list holds an entry with this process's pid whose name equals
	    // the package name, which makes the caller the main process. A null list or a secondary
	    // process gives false.
	    if(isDiscard()){return false;}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if(info!=null){
					if (info.pid == myPid && mainProcessName.equals(info.processName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isAppOnForeground(Context context) {
        if(isDiscard()){return false;}

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
	    // An empty task list counts as foreground. Otherwise the top activity of the single newest
	    // task must belong to this package.
	    return tasksInfo.isEmpty() || tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	public static void onInitDuid() {
		
	}
	
	public static void logInEmode(Context context) {
		
	}

	public static void onLocate() {
		
	}

	public static void onInvalidSession() {
		
	}

	public static void onLoginSuccess(long kuid) {
		
	}

	public static void onAppExit() {
		
	}

}
