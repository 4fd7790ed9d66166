/*
 * Hosts the main map screen: on init it takes the shared system environment, binds the map widget
 * and view, installs map-event and module-message listeners, and queues an online map-version
 * check when a network is present. A main-thread Handler runs two jobs: the version check (10154)
 * and shutdown (10051). onClose stops map downloads on a worker thread first, then posts 10051, so
 * GL, kernel and environment teardown runs on the handler's thread before the process is killed.
 * onStop stops location; onResume restarts it and acts on pending intent data or an offline-map
 * entry position.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.cm.share.CldIntentShare;
import com.belbetra.cm.share.CldShareCallbackListener;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.location.CldLocationManager;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.ActivityStackManager;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.umeng.analytics.MobclickAgent;

import hmi.facades.HWOpenGLFactory;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

/**
 * 应用主界面
 */
public class CM_Mode_Map extends HFMapActivity {
	
	public static HPRoutePlanAPI.HPRPPosition destinationPosition = null;
	public static HPRoutePlanAPI.HPRPPosition passPosition = null;
	public static HPRoutePlanAPI.HPRPPosition startPosition = null;
	public static int intentCallcondition = 0;

	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	/**
	 * Static, so one value is shared by every instance of this activity rather than reset with
	 * each new one.
	 */
	private static boolean isMapBackGround = false;

	@Override
	protected boolean onInit() {
		Log.d("CM_Mode_Map", "onInit");
		initMapView();
		// Map setup runs before the check is queued. With no network nothing is queued, so the
		// check is not started from here.
		if (NaviAppUtil.isNetConnected()) {
			// A delay of 0 still goes through the message queue, so checkOnlineMapVerion runs
			// after onInit returns rather than inside it.
			handler.sendEmptyMessageDelayed(10154, 0);
		}
		return true;
	}

	@Override
	protected boolean onClose() {
		Log.d("CM_Mode_Map", "onClose");
		// With a download service, stopping its tasks runs on a worker thread that posts 10051
		// when done; without one, 10051 is posted at once. Either way teardown happens on the
		// handler's thread.
		if (null != CldModeD1.downLoadService) {
			// 退出程序后，在停止地图的下载
			new Thread(new Runnable() {
				@Override
				public void run() {
					CldModeD1.downLoadService.stopAllMapDLTask(true);
					CldModeD1.downLoadService.canelNotification();
					// 停止下载数据
					CldDownloader.getInstance().stop();

					handler.sendEmptyMessage(10051);
				}
			}).start();

		} else {
			handler.sendEmptyMessage(10051);
		}

		return true;
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10051:
				// Teardown order matters: the widget thread stops first, then HMI globals, the
				// environment, OpenGL and the kernel are released, and the process is killed only
				// after all of them.
				mMapWidget.destroyThread();
				HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
				hmiGvp.release();
				mSysEnv.uninit();
				HWOpenGLFactory.UninitOpenGL();
				HPKintrAPI.uninit();
				// 应用程序退出
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 10154:
				// 检查在线地图版本
				checkOnlineMapVerion();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected boolean onReEnter() {
		// The activity is re-registered on the stack first. If the intent carries a non-zero "x"
		// long extra, that same intent is redirected to CldModeB1 and opened as a mode; a missing
		// extra reads as 0 and opens nothing.
		ActivityStackManager.getInstance().pushActivity(this);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			long posX = mIntent.getLongExtra("x", 0);
			if (posX != 0) {
				mIntent.setClass(getContext(), CldModeB1.class);
				HFModesManager.createMode(mIntent);
			}
		}
		super.onResume();
		Log.d("CM_Mode_Map", "onResume");
		return true;
	}

	/**
	 * 初始化地图View
	 */
	protected boolean initMapView() {
		// success stays false and is returned only on the early-exit path; the normal path returns
		// true.
		boolean success = false;
		Log.d("CM_Mode_Map", "initMapView begin");
		mSysEnv = NaviAppCtx.getHPSysEnv(); // 获取系统环境
		// A1 is the name the cursor listener later compares against before it opens B1.
		HFModesManager.setMainMode("A1");
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();

			// A null view or a disabled map API hands off to NaviOneActivity with CLEAR_TOP and
			// NEW_TASK, finishes, and exits the JVM, so the setup below is skipped.
			if (mMapView == null || !mMapView.getMapApiEnable()) {
				// 地图不可用时转到NaviOneActivity并结束自己的进程
				Intent intent = new Intent(this, NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				System.exit(0);
				return success;
			}
			mMapView.setCursorMode(0);
			mMapWidget.setOnGLCompletedListener(new HMIOnGLCompletedListener());
		}

		// 设置地图事件监听
		HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
		HPMapEvent mapEvent = new HPMapEvent();
		mapEvent.setOnCursorChangedListener(new OnCursorChangedListener(this));
		mapEvent.setOnScaleChangedListener(new OnScaleChangedListener(this));
		mapEvent.setOnViewModeChangedListener(new OnViewModeChangedListener(this));
		hp_gvp.setMapEvent(mapEvent);

		// 设置模块间消息响应
		setOnMessageListener(new HMIOnMessageListener());

		Log.d("CM_Mode_Map", "initMapView finish");
		return true;
	}

	/**
	 * OnGLCompleted响应
	 */
	protected class HMIOnGLCompletedListener implements HPGLRenderer.HPOnGLCompletedInterface {
		/**
		 * OnGLCompleted
		 */
		public void onGLCreated() {
			// Uses the environment's drawing mode. A result of 0 counts as success; any other
			// value is only logged, with no retry.
			int result = HWOpenGLFactory.initOpenGL(null, mSysEnv.getDrawingMode());
			if (result == 0) {
				Log.i("initOpenGL", "initOpenGL succeed!");
			} else {
				Log.e("initOpenGL", "initOpenGL failed! result: " + result);
			}
		}

		/**
		 * OnGLChanged
		 */
		public void onGLChanged(int width, int height) {
		}

		/** Nothing of this mode outlives the GL surface. */
		public void onGLDestroyed() {
		}
	}

	/**
	 * 内部消息响应
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		/**
		 * OnMessage响应
		 */
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Both codes force the same widget redraw; every other code is ignored.
			case 1027:
			case 10000:
				mMapWidget.update(true);
				break;
			default:
				break;
			}
		}
	}

	protected class OnCursorChangedListener implements HPMapEvent.HPOnCursorChangedInterface {
		private Context mContext = null;

		public OnCursorChangedListener(Context context) {
			mContext = context;
		}

		/**
		 * OnCursorChanged响应
		 */
		public boolean OnCursorChanged() {
			// The mode check and B1 creation are posted through runOnUiThread, so this method
			// returns false before they run.
			Activity act = (Activity) mContext;
			act.runOnUiThread(new Runnable() {
				public void run() {
					HFModeWidget mode = HFModesManager.getCurrentMode();
					if (mode != null) {
						String modeName = mode.getName();
						HFSlideMenu mSlideMenu = mode.getSlideMenu();
						// B1 opens only when the current mode is A1 and its main screen is
						// showing. Before that, the current position is zeroed and
						// ACTION_CURRENT_FROMMODE is set to 5.
						if (modeName.length() > 0 && mode.getName().compareTo("A1") == 0 && mSlideMenu.isMainScreenShowing()) {
							// 打开B1
							HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 5;
							HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
							hmiGvp.currentPosition.setX(0);
							hmiGvp.currentPosition.setY(0);
							HFModesManager.createMode(CldModeB1.class, 0);
						}
					}
				}
			});
			return false;
		}

	}

	protected class OnScaleChangedListener implements HPMapEvent.HPOnScaleChangedInterface {
		private Context mContext = null;

		public OnScaleChangedListener(Context context) {
			mContext = context;
		}

		/**
		 * OnScaleChanged响应
		 */
		public boolean OnScaleChanged() {
			return false;
		}

	}

	protected class OnViewModeChangedListener implements HPMapEvent.HPOnViewModeChangedInterface {
		private Context mContext = null;

		public OnViewModeChangedListener(Context context) {
			mContext = context;
		}

		/**
		 * OnViewModeChanged响应
		 */
		public boolean OnViewModeChanged() {
			Activity act = (Activity) mContext;
			act.runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			return false;
		}

	}

	/**
	 * 触屏事件响应
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if ((HFModesManager.getCurrentMode().getName() == null || !HFModesManager.getCurrentMode().getName().equals("A1"))
					&& HFModesManager.getCurrentMode().getName() != null) {
				HFModesManager.getCurrentMode().getName().equals("A2");
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets a later getIntent in onReEnter see the newest extras,
		// such as "x".
		setIntent(intent);
	}

	/**
	 * Static, and it runs on its own thread. It checks the network again because the queued
	 * message may run after connectivity has changed. The app version is turned into a hex string
	 * before it is compared with the current map version.
	 */
	public static void checkOnlineMapVerion() {
		new Thread(new Runnable() {
			public void run() {
				if (NaviAppUtil.isNetConnected()) {
					HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
					String intVer = Integer.toHexString(CldAppUtilJni.getIntVersion());

					int ret = CldKclanEnv.getInstanc().CheckClearCache(intVer, NaviAppCtx.getCurrentMapVer());
					// A return of 1 leads to setOnlineParams(1, null) and a warning log. Any other
					// value changes no settings, but the check is still marked done.
					if (1 == ret) {
						commonapi.setOnlineParams(1, null);
						Log.w("checkOnlineMapVerion", "clear cache!!! app ver: " + NaviAppCtx.getAppVersion() + "(" + intVer + "), map ver: "
								+ NaviAppCtx.getCurrentMapVer());
					}

					// This is set only inside the network branch; without a network the flag is
					// left as it was.
					NaviAppBL.setOnlineChecked(true);
				}
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CM_Mode_Map", "onActivityResult!!!!!!");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.d("CM_Mode_Map", "onSaveInstanceState, begin----");
		super.onSaveInstanceState(outState);
		Log.d("CM_Mode_Map", "onSaveInstanceState, end------");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("CM_Mode_Map", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CM_Mode_Map", "onCreate");
	}
	@Override
	protected void onPause() {
		Log.d("CM_Mode_Map", "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		Log.d("CM_Mode_Map", "onStop");
		// This static flag lets onResume restart location only after an onStop.
		isMapBackGround = true;
		// Location stops whenever the map leaves the foreground; onResume restarts it with
		// startLocation(0).
		CldLocationManager.getInstance().stopLocation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("CM_Mode_Map", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Only the first resume after an onStop restarts location, because the flag is cleared
		// here.
		if (isMapBackGround) {
			isMapBackGround = false;
			CldLocationManager.getInstance().startLocation(0);
		}
		// Pending app intent data is handled before the offline-map entry. Clearing it afterwards
		// means it is used once and not replayed on a later resume.
		if (null != NaviAppCtx.getAppIntentData()) {
			CldShareCallbackListener cldShareCallbackListener = new CldShareCallbackListener(getContext(), mSysEnv, getCurrentFragment());
			CldIntentShare.intentCall(mSysEnv, NaviAppCtx.getAppIntentData(), cldShareCallbackListener);
			NaviAppCtx.setAppIntentData(null);
		} else if (-1 != CldOffLineMapHelper.getEnterPosition()) { // 延迟100ms
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getContext(), CldModeD1.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			HFModesManager.createMode(intent, 5);
			CldOffLineMapHelper.showAppRestartDialog();
		}
	}

}
