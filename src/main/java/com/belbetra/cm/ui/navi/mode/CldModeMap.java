/*
 * Hosts the navigation map screen. onInit builds the map view, registers broadcast receivers and
 * schedules a permission check. The onStop/onResume pair stops and later restarts the location
 * source through the static mLastLocType and re-enables voice. mHandler receives delayed messages
 * from onResume, the permission timer and CldMapOnlineCheck, and dispatches intent handling,
 * map-download entry, notification clicks and a restart prompt. A GL listener mirrors surface size
 * and GL init state into the shared CldBaseGlobalvas singleton, and the map view's absence or
 * disabled API makes initMapView relaunch NaviOneActivity and end the process.
 */
package com.belbetra.cm.ui.navi.mode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldActivity2FragmentReceiver;
import com.belbetra.cm.broadcast.CldBluetoothReceiver;
import com.belbetra.cm.broadcast.CldBootRecevier;
import com.belbetra.cm.broadcast.CldLocaleReceiver;
import com.belbetra.cm.broadcast.CldNetChangeReceiver;
import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.broadcast.CldWifiApOpReceiver;
import com.belbetra.cm.broadcast.ScreenChangeReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.misc.hud.CldHudForyouReceiver;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.WifiStateReceiver;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldAntiHijackingUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.share.AppRegister;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushMessageReceiver;
import com.belbetra.cm.util.ucenter.CldSessionInvalidReceiver;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.facades.HWOpenGLFactory;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CldModeMap extends HFMapActivity {
	/**
	 * What value mHandler uses to run checkPerMissions(). onInit posts it after
	 * MSG_SHOW_PERMISSION_DELAY_TIME milliseconds.
	 */
	public static final int		MSG_SHOW_PERMISSION				= 3;
	public static final int		MSG_SHOW_PERMISSION_DELAY_TIME	= 2000;
	/**
	 * Setting key for a flag that is written only when a permission was denied with rationale.
	 * While set, checkPerMissions() skips requests within the time limit.
	 */
	public static final String	PERMISSIONS_REQUESTNOSHOW		= "permissions_requestnoshow";
	public static final String	PERMISSIONS_REQUESTDATE			= "permissions_requestdate";
	/**
	 * Compared with the difference of two yyyyMMddHHmmss stamps read as plain longs, not with a
	 * duration in seconds. The day field is worth 10^6, so two stamps at the same time of day two
	 * days apart in one month differ by exactly 2000000, which is not below this limit.
	 */
	public static final long	PERMISSIONS_REQUESTLIMITTIME	= 2000000L;
	/**
	 * Remembers which location source onStop stopped. 0 means NLP, 10 means CldLocator, and -1
	 * means nothing is pending. onResume restarts the matching source and resets it to -1.
	 */
	private static int			mLastLocType					= -1;
	private ScreenChangeReceiver	screenBroadcastReceiver;
	private CldActivity2FragmentReceiver	qrScanReceiver;
	private CldNetChangeReceiver	netChangeReceiver;
	private AppRegister   appRegister;
	private CldPhoneStateReceiver   phoneStateReceiver;
	private CldLocaleReceiver   localeReceiver;
	private CldSessionInvalidReceiver	sessionInvalidReceiver;
	private CldWifiApOpReceiver   wifiApOpReceiver;
	private WifiStateReceiver   wifiStateReceiver;
	private CldBootRecevier   bootRecevier;
	private CldBluetoothReceiver   bluetoothReceiver;
	private CldHudForyouReceiver   hudForyouReceiver;
	private CldMiPushMessageReceiver miPushMessageReceiver;
	/**
	 * Static, so the restart dialog for message 1085 appears at most once per process.
	 */
	public static boolean		isBufferErr						= false;
	public static boolean		isStartAsPortrait				= true;
	public static boolean		isSetFirst						= false;
	public static int intentCallcondition;
	public static HPRoutePlanAPI.HPRPPosition destinationPosition;
	public static HPRoutePlanAPI.HPRPPosition startPosition;
	public static HPRoutePlanAPI.HPRPPosition passPosition;
	private boolean isShowPermission;

	@Override
	protected boolean onInit() {
		CldLog.d("onInit");
		// 1.初始化图面
		CldAntiHijackingUtil.getInstance().init(this);
        initMapView();
        
		registerScreenBroadcastReceiver();

		CldMapOnlineCheck.setHandler(mHandler);
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_PERMISSION, MSG_SHOW_PERMISSION_DELAY_TIME);
		return true;
	}

	private void registerScreenBroadcastReceiver() {
		// Of the receivers registered here, only this one is bound to the map widget. Each
		// instance is kept in a field so unregisterReceiver() in onDestroy can hand the same
		// object back to the framework.
		screenBroadcastReceiver = new ScreenChangeReceiver(mMapWidget);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("map_update");
		registerReceiver(screenBroadcastReceiver, filter);

		qrScanReceiver = new CldActivity2FragmentReceiver();
		IntentFilter inteQr = new IntentFilter();
		inteQr.addAction("action_qrscan_result");
		registerReceiver(qrScanReceiver, inteQr);

		netChangeReceiver = new CldNetChangeReceiver();
		IntentFilter inteNet = new IntentFilter();
		inteNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, inteNet);

		appRegister = new AppRegister();
		IntentFilter appReg = new IntentFilter();
		appReg.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		registerReceiver(appRegister, appReg);

		phoneStateReceiver = new CldPhoneStateReceiver();
		IntentFilter inteTelephone = new IntentFilter();
		inteTelephone.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, inteTelephone);
		
		localeReceiver = new CldLocaleReceiver();
		IntentFilter inteLocale = new IntentFilter();
		inteLocale.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeReceiver, inteLocale);

		sessionInvalidReceiver = new CldSessionInvalidReceiver();
		IntentFilter sessionInvalidIntent = new IntentFilter();
		sessionInvalidIntent
				.addAction("cld.navi.mainframe.session.invalid");
		registerReceiver(sessionInvalidReceiver, sessionInvalidIntent);
		
		wifiApOpReceiver = new CldWifiApOpReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belbetra.cm.wifiap");
		registerReceiver(wifiApOpReceiver, intentFilter);
		
		wifiStateReceiver = new WifiStateReceiver();
		IntentFilter filterWifiState = new IntentFilter();
		filterWifiState.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiStateReceiver, filterWifiState);
		
		bootRecevier = new CldBootRecevier();
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(bootRecevier, stateFilter);
		
		bluetoothReceiver = new CldBluetoothReceiver();
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction("cld.bluetooth.connectAction");
		registerReceiver(bluetoothReceiver, bluetoothFilter);
		
		hudForyouReceiver = new CldHudForyouReceiver();
		IntentFilter hudForyouir = new IntentFilter();
		hudForyouir.addAction("cld.hud.navi.request");
		registerReceiver(hudForyouReceiver, hudForyouir);
 
	}

	@Override
	protected boolean onClose() {
		CldLog.d("onClose");
		CldMapmgrUtil.stopOffMapDownLoad(true);
		return true;
	}

	/**
	 * Environment obtained in initMapView and later passed to CldIntentShare.intentCall by message
	 * 1.
	 */
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;

	// 初始化图面
	protected boolean initMapView() {
		CldLog.d("initMapView begin");

		// 获得HPSysEnv
		mSysEnv = CldNvBaseEnv.getHpSysEnv();

		HFModesManager.setMainMode("A");
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			if (mMapView == null || !mMapView.getMapApiEnable()) {
				Intent intent = new Intent(this, NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
				finish();
				System.exit(0);
				return false;
			}
			mMapView.setCursorMode(0);
			
			mMapWidget.setOnGLCompletedListener(new HMIOnGLCompletedListener());
		}

		HPGlobalVars hpGlobalVars = mSysEnv.getGlobalVars();
		// The three listeners each return false from their callback.
		HPMapEvent mapEvent = new HPMapEvent();
		mapEvent.setOnCursorChangedListener(new OnCursorChangedListener(this));
		mapEvent.setOnScaleChangedListener(new OnScaleChangedListener(this));
		mapEvent.setOnViewModeChangedListener(new OnViewModeChangedListener(
				this));
		hpGlobalVars.setMapEvent(mapEvent);

		// 在CldModeMap中处理延迟消息
		setOnMessageListener(new HMIOnMessageListener());

		CldLog.d("initMapView finish");
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		CldModeUtils.sendHMIMessage(2370, hasFocus);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger lift, it redraws the scale only when the current mode is a map mode, and sends
		// message 2077 to the modes when CldGuide reports isPassBridgeJv.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (CldModeUtils.isMapMode(HFModesManager.getCurrentMode())) {
				//绘制比例尺
				CldMapSurround.drawScal();
			}
			if (CldGuide.isPassBridgeJv()) {
				HFModesManager.sendMessage(null, 2077, null, null);
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			// On press in a soft-input-hidden mode, a tap on the focused EditText that
			// CldModeUtils.isEditTextZero accepts sends 2299 to the mode and consumes the event
			// with true, so no view receives the press. Any other tap on the focused field hides
			// the keyboard and continues normal dispatch.
			if (CldModeUtils.isSoftInputHidenMode(mode)) {
				View view = getCurrentFocus();
				if (CldModeUtils.isClickEt(view, ev)) {
					if(CldModeUtils.isEditTextZero((EditText) view)){
						if (mode != null) {
							mode.sendEmptyMessage(2299);
						}
						return true;
					}
					CldInputMethodHelper.hideSoftInput();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	};
	
	protected class OnViewModeChangedListener implements
			HPMapEvent.HPOnViewModeChangedInterface {
		private Context mContext;

		public OnViewModeChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnViewModeChanged() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return false;
		}
	}

	protected class OnScaleChangedListener implements HPMapEvent.HPOnScaleChangedInterface {
		@SuppressWarnings("unused")
		private Context mContext;

		public OnScaleChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnScaleChanged() {
			return false;
		}
	}

	protected class OnCursorChangedListener implements
			HPMapEvent.HPOnCursorChangedInterface {
		@SuppressWarnings("unused")
		private Context mContext;

		public OnCursorChangedListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean OnCursorChanged() {
			return false;
		}

	}

	protected class HMIOnGLCompletedListener implements
			HPGLRenderer.HPOnGLCompletedInterface {
		@Override
		public void onGLChanged(int width, int height) {
			HPOSEXAPI hpOSEX = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
			if (baseGbvas.glScreenWidth != width
					|| baseGbvas.glScreenHeight != height) {

				synchronized (HPGLRenderer.SynMapViewUpdate) {
					baseGbvas.glScreenHeight = height;
					baseGbvas.glScreenWidth = width;
					hpOSEX.resetScreenSize(baseGbvas.glScreenWidth,
							baseGbvas.glScreenHeight); // 设置OSEX的屏幕相关参数
					hpOSEX.setScreenLayout(width > height);
					baseGbvas.isLandScreen = width > height;
					HFModesManager
							.sendMessage(
									null,
									2003,
									null, null);
				}
			}
		}

		@Override
		public void onGLCreated() {
			synchronized (HPGLRenderer.SynMapViewUpdate) {
				if (!baseGbvas.bInitGl) {
					HWOpenGLFactory.initOpenGL(null, 1); // 创建GLESenv对象
					baseGbvas.bInitGl = true;
				}
			}

			CldEngine cldEngine = CldEngine.getInstance();
			cldEngine.init3DControlParam(); // 初始化3D相关参数---设置视野角等
		}

		@Override
		public void onGLDestroyed() {
			HWOpenGLFactory.UninitOpenGL();
			baseGbvas.bInitGl = false;
			baseGbvas.glScreenHeight = 0;
			baseGbvas.glScreenWidth = 0;
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context ctx, Message msg) {
			if (msg.what == 1027) {
				mMapWidget.update(true);
				CldLog.i("NAVIBASE", "mMapWidget.update");
			}
		}
	}

    /**
     * Process-wide GL state shared with the renderer. The GL listener reads and writes its screen
     * size, landscape flag and init flag.
     */
    private CldBaseGlobalvas baseGbvas = CldBaseGlobalvas.getInstance();
	/**
	 * The Handler is created with the field initializer on the thread that constructs the
	 * activity. All cases run on that thread, including the one-second sleep in case 101. The
	 * default label sits in the middle, but the cases after it still match.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Removing pending copies means that several quick onResume calls lead to one
				// intentCall for the stored app intent data.
				mHandler.removeMessages(1);
				CldLog.d("shortCut", "intent data = " + CldNaviCtx.getAppIntentData());
				CldIntentShare.intentCall(mSysEnv, CldNaviCtx.getAppIntentData(), getCurrentFragment());
				CldPopularizeUtil.onMapResume();
				break;
			case 2:
				// In landscape, it locks orientation changes, forces portrait, and rebuilds the
				// mode stack with a fresh "A" mode before entering the download map. Clearing the
				// app intent data afterwards stops the next onResume from sending message 2 again.
				if (HFModesManager.isLandScapeMode()) {
					CldModeUtils.enableChangeOration(
							HFModesManager.getCurrentMode(), false);
					CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
					HFModesManager.clearModes();

					Intent intent2 = new Intent();
					intent2.setClass(getContext(), CldNaviCtx.getClass("A"));
					intent2.putExtra("isFromA0", false);
					HFModesManager.createMode(intent2);
					CldModeUtils.backIsOrientation = true;
				} 
				CldMapmgrUtil.enterDownMap(2, null);
				CldNaviCtx.setAppIntentData(null);
				break;
			default:
				break;
			case MSG_SHOW_PERMISSION:
				mHandler.removeMessages(MSG_SHOW_PERMISSION);
				checkPerMissions();
				break;
			case 101:
				// Same portrait reset as case 2, but marks the new mode as coming from A0. The
				// notification message is re-read here, because it was checked 500 ms earlier, and
				// it is reset after handling so later resumes do not repeat it.
				if (HFModesManager.isLandScapeMode()) {
					CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
					HFModesManager.clearModes();

					Intent intent3 = new Intent();
					intent3.setClass(getContext(), CldNaviCtx.getClass("A"));
					intent3.putExtra("isFromA0", true);
					HFModesManager.createMode(intent3);
					CldModeUtils.backIsOrientation = true;
				}
				CldKMessageEnity messageInfo = CldKMessageUtil.getInstance().getNotifiClickMessage();
            	if (messageInfo != null) {
            		CldTask.sleep(1000L);
            		CldKMessageUtil.getInstance().dealNotificationClicked(getContext(),messageInfo);
            		CldKMessageUtil.getInstance().resetNotifiClickMessage();
            	}
            	break;
			case 1085:
				// onSure finishes the current mode's context, starts NaviOneActivity from the
				// application context in a cleared task, and exits the process. onCancel does
				// nothing, and isBufferErr stays true.
				if (!isBufferErr) {
					isBufferErr = true;
					CldPromptDialog.PromptDialogListener promptDialogListener = new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
							HFModeWidget mode = HFModesManager.getCurrentMode();
							Context appctx = mode.getApplication();
							((HFModeWidget) mode.getContext()).finish();
							Intent intent = new Intent(appctx, NaviOneActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							appctx.startActivity(intent);
							System.exit(0);
						}

						@Override
						public void onCancel() {

						}
					};
					CldPromptDialog.createPromptDialog(
							HFModesManager.getCurrentContext(),
							getResources().getString(
									R.string.app_restart_title), getResources()
									.getString(R.string.app_restart_content),
							getResources().getString(R.string.sure), null,
							promptDialogListener);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 该方法被回调以后，同时接着调用该Activity对应的onResume()方法
		CldLog.d("onActivityResult!!!!!!");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent makes later getIntent() calls return it instead of the launch
		// intent.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CldLog.d("onSaveInstanceState, begin----");
		super.onSaveInstanceState(outState);
		CldLog.d("onSaveInstanceState, end------");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CldLog.d("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CldLog.d("onCreate");
	}
	
	@Override
	protected void onPause() {
		CldLog.d("onPause");
		super.onPause();
		CldNvStatistics.onPause(this);
		// isShowPermission is true from the moment permissions are requested until the
		// READ_EXTERNAL_STORAGE result arrives. While it is true, pausing (which the system dialog
		// can cause) forces a map update.
		if(isShowPermission) {
			mMapWidget.update(true);
		}
	}

	@Override
	protected void onStop() {
		CldLog.d("onStop");
		CldAntiHijackingUtil.getInstance().showAntiHijackingTip(this);
		// Modes A1 and A4 count as navigating and speak a prompt only when guidance is active. A7
		// counts as navigating and always speaks its prompt with a different voice argument.
		boolean isNaving = false;
		CldActivitySwiUtil.setMapActivityStoped(true);
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (mode != null) {
			String modeName = mode.getName();
			if (!TextUtils.isEmpty(modeName)
					&& ( modeName.equals("A1") || modeName.equals("A4") )) {
				isNaving = true;
				if(CldGuide.isInNaviStatus()){
					CldModeUtils.PlayVoice("星途导航继续为您导航", 10);
				}
			}

			if (!TextUtils.isEmpty(modeName) && modeName.equals("A7")) {
				isNaving = true;
				CldModeUtils.PlayVoice("星途导航继续为您探测前方路况以及电子眼", 11);
			}
		}
		
		boolean openNlp = isNaving;
		// Only for project type 2, server switch 1020 can force the first branch even when not
		// navigating. Value 1 always forces it. Value 2 forces it only when logged in. Value 3
		// forces it only when the user belongs to at least one delivery group. Any other value
		// leaves the navigation result.
		if (CldNvBaseEnv.getProjectType() == 2) {
			int useType = CldKConfigAPI.getInstance().getSvrSwitch(1020);
			if (1 == useType ) { // 始终使用
				openNlp = true;
			} else if (2 == useType 
					&& CldKAccountAPI.getInstance().isLogined()) { // 账号登录时使用 
				openNlp = true;
			}  else if (3 == useType ) { //组队时使用 
				List<CldSapKDeliveryParam.CldDeliGroup> cldDeliGroups = CldKDeliveryAPI.getInstance().getMyGroups();
				if(cldDeliGroups != null && cldDeliGroups.size() >0) {
					openNlp = true;
				}
			} 		
		} 
		
		// Whichever source is stopped is recorded in the static mLastLocType, so onResume restarts
		// the same one.
		if (openNlp) {
			CldLocationManager.getInstance().stopNlp();
            mLastLocType = 0;
		} else {
			CldLocator.stop();
            mLastLocType = 10;
		}
		
        // Voice stays on in the background only during guidance or while CldEDogUtil.isInEDog.
        // Otherwise it is muted until onResume re-enables it.
        if(!CldGuide.isInNaviStatus() && !CldEDogUtil.isInEDog) {
        	CldNvSetting.setPlayVoice(false);
        }
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		CldLog.d("onDestroy");
		CldAntiHijackingUtil.getInstance().unInit(this);
		unregisterReceiver();
		CldMapmgrUtil.exitOperation(CldModeD1.downLoadService);
		super.onDestroy();
		System.exit(0);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(screenBroadcastReceiver);
		unregisterReceiver(qrScanReceiver);
		unregisterReceiver(netChangeReceiver);
		unregisterReceiver(appRegister);
		unregisterReceiver(phoneStateReceiver);
		unregisterReceiver(localeReceiver);
		unregisterReceiver(sessionInvalidReceiver);
		unregisterReceiver(wifiApOpReceiver);
		unregisterReceiver(wifiStateReceiver);
		unregisterReceiver(bootRecevier);
	}
	
	@Override
	protected void onResume() {
		CldAntiHijackingUtil.getInstance().setManual2Background(false);
		super.onResume();
		CldActivitySwiUtil.setMapActivityStoped(false);
		CldNvStatistics.onResume(this);
		CldLog.i("clp", "cldmodemap onResume ");
		CldAUtil.checkSendMessage();
		if(10 == mLastLocType){
			CldLocator.start(CldNaviCtx.getAppContext());
		}else if(0 == mLastLocType){
			CldLocationManager.getInstance().startNlp();
		}
		mLastLocType = -1;
		
		if(CldPhoneStateReceiver.phoneState == 0){
			CldNvSetting.setPlayVoice(true);
		}
		// Only one follow-up is scheduled. A pending notification click gets message 101 after 500
		// ms. The "key_map_down_flag" intent data gets message 2 after 500 ms. Otherwise the saved
		// orientation is restored and message 1 runs after 300 ms.
		CldKMessageEnity messageInfo = CldKMessageUtil.getInstance().getNotifiClickMessage();
		if(messageInfo != null){
			Message msg = new Message();
			msg.what = 101;
			mHandler.sendMessageDelayed(msg, 500);
		}else{
			if("key_map_down_flag".equals(CldNaviCtx.getAppIntentData())){
				mHandler.sendEmptyMessageDelayed(2, 500);
			}else{
				CldModeUtils.setOration(CldModeUtils.orationTypeBack);
				mHandler.sendEmptyMessageDelayed(1, 300);
			}
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		// Appends the trim level to clp.txt only in test builds or E mode.
		super.onTrimMemory(level);
		if(CldNaviUtil.isTestVerson()||CldNvBaseEnv.isEMode()){
			CldModeUtils.logToFile("level="+level, "clp.txt");
		}
	}

	private void checkPerMissions() {
		// When the flag is set, today's stamp minus the stored stamp is computed as plain numbers.
		// Below the limit the request is skipped. A negative difference, where the stored stamp is
		// in the future, also replaces the stored stamp with the current one so later checks
		// measure from now.
		boolean isPermissionShow = CldSetting.getBoolean(PERMISSIONS_REQUESTNOSHOW, false);
		if (isPermissionShow) {
			String datePerMissionShow = CldSetting.getString(PERMISSIONS_REQUESTDATE, null);
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String currentDate = simpleDateFormat.format(date);
			long currentDateLong = Long.parseLong(currentDate);
			long perMissionDate = Long.parseLong(datePerMissionShow);
			long showDate = currentDateLong - perMissionDate;
			if (showDate < PERMISSIONS_REQUESTLIMITTIME
			) {
				if(showDate < 0L){
					CldSetting.put(PERMISSIONS_REQUESTDATE, currentDate);
				}
				return;
			}
		}
		RxPermissions rxPermissions = new RxPermissions(this);
		isShowPermission = true;
		// requestEach emits one Permission result per name. READ_EXTERNAL_STORAGE is the last name
		// requested, and only its result clears isShowPermission.
		rxPermissions.requestEach(
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(
							com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
						if (permission.granted) {
							CldLog.d(permission.name + " is granted.");
							// A coarse-location grant restarts CldLocator so it runs with the
							// newly granted access.
							if(permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
								CldLocator.stop();
								CldLocator.start(CldNaviCtx.getAppContext());
							}
						} else if (permission.shouldShowRequestPermissionRationale) {
							if(permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
								CldLocationUtil.shouldShowRequestPermissionRationale = true;
							}
							CldSetting.put(PERMISSIONS_REQUESTNOSHOW, permission.shouldShowRequestPermissionRationale);
							Date date = new Date(System.currentTimeMillis());
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String currentDate = simpleDateFormat.format(date);
							CldSetting.put(PERMISSIONS_REQUESTDATE, currentDate);//缓存授权时间
							CldLog.e(permission.name + " is denied. More info should be provided.");
						} else {
							CldLog.e(permission.name + " is denied.");
						}
						if(!permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
							return;
						}
						isShowPermission = false;
					}
				});

	}
	
}
