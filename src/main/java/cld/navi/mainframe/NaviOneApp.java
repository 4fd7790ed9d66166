/*
 * Loads the native libraries when the class is first initialised and holds static fields that the
 * launching activities fill from incoming intents for later reads. On start it sets up the map
 * search manager and a crash handler, and on termination it releases them.
 */
package cld.navi.mainframe;

import android.app.Application;

import com.cynolor.daemon.CldNaviUncaughtExceptionHandler;
import com.cynolor.netsearch.CldSearchNetPoi;
import com.cynolor.utils.CleanCacheWebView;

public class NaviOneApp extends Application {
	public final static int CLD_SYSTEM_NOTICE = 1;// 系统公告
	public final static int CLD_ROAD_CONDITION = 37; // 路况类型（支持推送下来的路况类型）
	public final static int CLD_NATIVE_UPDATE = 39;// 升级提醒

	/**
	 * These fields are process-wide; ParentActivity writes smsType, msgContent and intentData.
	 */
	public static int smsType = 0;
	public static int smsAction = 0;
	public static int ulX = 0;
	public static int ulY = 0;
	public static String msgContent = null;
	public static String intentData = null;

	static {
		try {
			System.loadLibrary("navione");
			System.loadLibrary("vi_voslib");
			System.loadLibrary("app_BaiduMapApplib_v2_1_2");
			System.loadLibrary("cldnavi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CldSearchNetPoi.MapManager.initGlobalBDMapManager(this);
		// 监听捕获未捕获异常
		CldNaviUncaughtExceptionHandler.getInstance().init(); 
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		CldSearchNetPoi.MapManager.destroy();
		CleanCacheWebView.deleteCacheFile(this);   //del web view cache 
		// Ends the whole process after the web view cache has been removed.
		System.exit(0);  //kill the process 
	}
}
