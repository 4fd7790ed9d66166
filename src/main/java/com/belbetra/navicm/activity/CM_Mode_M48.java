/*
 * Builds the extended-services menu screen and routes each button press to another mode, a web
 * page or a "coming soon" prompt. Most buttons first check a numbered server switch from
 * CldKConfigAPI, where 0 blocks the feature. The Bluetooth, Wi-Fi and NORVITIA icons are set in
 * initControls and set again in onResume. The Pioneer button starts a worker thread that reads the
 * server switch, saves the result in CldSetting and posts the answer back through the shared
 * handler. onClose and the back button empty and null that handler so a late answer is dropped.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.norvitia.CldModeP1;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.browse.CM_Mode_WebBrowse;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.sap.CldSapToolBox;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.HashMap;

public class CM_Mode_M48 extends BaseHFModeFragment{
	/**
	 * Widget ids are not in button order, so each must match the id passed to
	 * HMIModeUtils.initControl and the case labels in HMIOnCtrlClickListener.
	 */
	private final static int WIDGET_ID_BTN_BACK = 1;// 返回按钮
	private final static int WIDGET_ID_BTN_KEYCALL = 2; // 一键呼叫
	private final static int WIDGET_ID_BTN_PIONEER = 3; // 先锋导航基座
	private final static int WIDGET_ID_BTN_NJ_CHIHENG = 8; // 南京驰恒
	private final static int WIDGET_ID_BTN_WIRELESS = 4;// wifi分享
	private final static int WIDGET_ID_BTN_DRIVINGSERVICES = 5;// 代驾服务
	private final static int WIDGET_ID_BTN_PRICEEVALUATION = 6;// 车价评估
	private final static int WIDGET_ID_BTN_AUTOINSURANCE= 7;// 汽车保险
	private final static int WIDGET_ID_BTN_QUERY_VIOLATION = 9; // 查询违章
	private HFImageWidget imgPioneer = null;
	private HFImageWidget imgWireless = null;
	private HFImageWidget img_Norvitia=null;
	private CldPioneerBlueGPS cldBlueGps = null;
	/**
	 * Receives GpsBlueCanUse and GpsBlueCannotUse from the Pioneer check thread. It is nulled on
	 * close or back so the thread's null check drops a late answer.
	 */
	private Handler handler=null;
	private static final int  GpsBlueCanUse = 3000;
	private static final int  GpsBlueCannotUse = 3001;
	@Override
	protected String getModeName() {
		return "M48.lay";
	}

	/**
	 * cldBlueGps must be set before initControls, because the Pioneer icon choice calls it. The
	 * no-argument Handler is bound to the Looper of the thread that runs onInit, so handleMessage
	 * opens modes on that thread.
	 */
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		cldBlueGps = CldPioneerBlueGPS.getInstance();
		initControls();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GpsBlueCanUse:
					Intent intent= new Intent();
					intent.setClass(getContext(), CM_Mode_M45.class);
					HFModesManager.createMode(intent);
					break;
				case GpsBlueCannotUse:
					// Reached when the online check finds switch 14 is not exactly 1.
					HMIModeUtils.promptComingSoon();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		return true;
	}

	/**
	 * All buttons share one listener that dispatches on the widget id. The three image widgets are
	 * optional: each is set only if the layout has it.
	 */
	private boolean initControls() {
		HMIOnCtrlClickListener btnListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_KEYCALL, this, "btnKeyCall", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_PIONEER, this, "btnPioneer", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_NJ_CHIHENG, this, "btnChiHeng", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_WIRELESS, this, "btnWireless", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DRIVINGSERVICES, this, "btnDrivingServices", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_PRICEEVALUATION, this, "btnPriceEvaluation", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_AUTOINSURANCE, this, "btnAutoInsurance", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_QUERY_VIOLATION, this, "btnViolation", btnListener, true, true);
		imgPioneer = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgPioneer");
		imgWireless = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgWireless");
		img_Norvitia = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgChiHeng");
		if(imgPioneer != null) {
			// A status value of exactly 1 shows the "on" icon. Any other value shows "off".
			HMIModeUtils.setWidgetDrawable(imgPioneer,
					cldBlueGps.GetioneerBlueGPSStauts() == 1 ? R.drawable.icon_cm_47_bluetooth_on
							: R.drawable.icon_cm_47_bluetooth_off);
		}
		if(imgWireless != null) {
			HMIModeUtils.setWidgetDrawable(imgWireless,
					WifiApOp.isConnected() ? R.drawable.icon_cm_48_wifi_on
							: R.drawable.icon_cm_48_wifi_off);
		}
		if (img_Norvitia != null) {
			if(CldNorvitiaApi.isSupportNorvitia()){
				HMIModeUtils.setWidgetDrawable(img_Norvitia, R.drawable.one_key_call_r1_c2);
			}else{
				HMIModeUtils.setWidgetDrawable(img_Norvitia, R.drawable.one_key_call_r1_c1);
			}
		}
		// Without this listener, message 10126 would not refresh the Wi-Fi icon while the screen
		// is open.
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	@Override
	public void onResume() {
		if(imgPioneer != null) {
			HMIModeUtils.setWidgetDrawable(imgPioneer,
					cldBlueGps.GetioneerBlueGPSStauts() == 1 ? R.drawable.icon_cm_47_bluetooth_on
							: R.drawable.icon_cm_47_bluetooth_off);
		}
		if(imgWireless != null) {
			HMIModeUtils.setWidgetDrawable(imgWireless,
					WifiApOp.isConnected() ? R.drawable.icon_cm_48_wifi_on
							: R.drawable.icon_cm_48_wifi_off);
		}
		if (img_Norvitia != null) {
			if(CldNorvitiaApi.isSupportNorvitia()){
				HMIModeUtils.setWidgetDrawable(img_Norvitia, R.drawable.one_key_call_r1_c2);
			}else{
				HMIModeUtils.setWidgetDrawable(img_Norvitia, R.drawable.one_key_call_r1_c1);
			}
		}
		super.onResume();
	};
	@Override
	protected boolean onClose() {

		if (handler != null) {
			handler.removeMessages(GpsBlueCanUse);
			handler.removeMessages(GpsBlueCannotUse);
			handler = null;
		}
		super.onClose();
		// Returns false after the base close, unlike onInit, which returns true.
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		/**
		 * One Intent is shared by all clicks. Some cases replace it with a new Intent and others
		 * only call setClass on whatever instance is there.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(HFBaseWidget baseWidget) {
			// Stays null for the back button, so no statistics event is sent for it. Cases that
			// return early also skip the event below.
			String exType = null;
			switch (baseWidget.getId()) {
			case WIDGET_ID_BTN_BACK:
				if (handler != null) {
					handler.removeMessages(GpsBlueCanUse);
					handler.removeMessages(GpsBlueCannotUse);
					handler = null;
				}
				// Closes any progress indicator before jumping back, so it does not stay over mode
				// A1.
				if( HFModesManager.isShowingProgress() ) {
					HFModesManager.closeProgress();
				}
				HFModesManager.returnToMode("A1");
				break;
			case WIDGET_ID_BTN_KEYCALL:
				exType = "ONEKEY";
				// A switch value of 0 means "coming soon" and stops here. Any other value goes on
				// to the login check.
				if(CldKConfigAPI.getInstance().getSvrSwitch(13) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				intent= new Intent();
				boolean isuserlogined = CldUserCenterUtil.getInstance(getApplication()).isLogined();
				if(isuserlogined){
					intent.setClass(getActivity(), CM_Mode_C1.class);
					HFModesManager.createMode(intent);
				}else{
					Toast.makeText(NaviAppCtx.getCurrentContext(), "您还未登录，请先登录!", Toast.LENGTH_SHORT).show();
					intent.setClass(getActivity(), CM_Mode_M23.class);
					intent.putExtra("aKeyCall", "M48");
					// Unlike the logged-in branch, this uses the two-argument createMode and
					// passes "M48" as the "aKeyCall" extra.
					HFModesManager.createMode(intent, 0);
				}

				break;
			case  WIDGET_ID_BTN_PIONEER:
				exType = "PIONEER";
				if(CldKConfigAPI.getInstance().getSvrSwitch(14) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				// Drops answers from an earlier check that have not been handled yet, so one tap
				// opens at most one result.
				if(handler!=null){
					handler.removeMessages(GpsBlueCanUse);
					handler.removeMessages(GpsBlueCannotUse);
				}


				// 联网状态下，检测先锋基座的服务状态，并保存
				if (!NaviAppUtil.isNetConnected()) {

					// Offline, the last saved result is used. If nothing was saved yet,
					// GetBlueGpsIsValid defaults to true.
					if(GetBlueGpsIsValid()){
						intent.setClass(getActivity(), CM_Mode_M45.class);
						HFModesManager.createMode(intent);
					}else{
						Toast.makeText(getActivity(), "先锋导航基座服务为停用状态，请联网重新检查", Toast.LENGTH_SHORT).show();
					}
					return;
				}

				Thread checkThread = new Thread(new Runnable() {
					@Override
					public synchronized void run() {
						// Reads switch 14 again, on this thread, and requires exactly 1. For
						// example, a value of 2 passes the gate above but saves 0 and shows
						// "coming soon".
						boolean bluegpsIsValid=CheckBlueGpsIsValid();

						SaveBlueGpsIsValid(bluegpsIsValid);

						// Copies the field first, so onClose can null it between the check and the
						// send without a null dereference here.
						Handler h = handler;
						if (h != null) {
							if(bluegpsIsValid){
								h.sendEmptyMessage(GpsBlueCanUse);
							}else{
								h.sendEmptyMessage(GpsBlueCannotUse);
							}
						}
					}
				});
				checkThread.start();

				break;
			case WIDGET_ID_BTN_WIRELESS:
				exType = "WIFIAP";
				intent.setClass(getActivity(), CM_Mode_M47.class);
				HFModesManager.createMode(intent);
				break;
			case  WIDGET_ID_BTN_NJ_CHIHENG:
				exType = "NORVITIA";
				if(CldKConfigAPI.getInstance().getSvrSwitch(22) ==0){
					HMIModeUtils.promptComingSoon();
					// Also clears the NORVITIA support flag, so the next onResume shows the r1_c1
					// icon.
					CldNorvitiaApi.setSupportNorvitia(false);
					return;
				}
				intent= new Intent();
				intent.setClass(getActivity(), CldModeP1.class);
				HFModesManager.createMode(intent);
				break;
			case  WIDGET_ID_BTN_DRIVINGSERVICES:

				exType = "DRIVING";
				if(CldKConfigAPI.getInstance().getSvrSwitch(23) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				// Builds the page URL from a tool-box key. The driving, car_evaluate and
				// insure_calculator cases differ only in key, switch number and title.
				String url = CldSapToolBox.getToolBoxURL("driving", 1, "1");
				HMIModeUtils.enterWebBrowse(getContext(), url, "代驾服务");

				break;
			case  WIDGET_ID_BTN_PRICEEVALUATION:

				exType = "EVALUATE";
				if(CldKConfigAPI.getInstance().getSvrSwitch(24) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				url = CldSapToolBox.getToolBoxURL("car_evaluate", 1, "1");
				HMIModeUtils.enterWebBrowse(getContext(), url, "车价评估");

				break;
			case  WIDGET_ID_BTN_AUTOINSURANCE:
				exType = "CARINS";
				if(CldKConfigAPI.getInstance().getSvrSwitch(25) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				url =  CldSapToolBox.getToolBoxURL("insure_calculator", 1, "1");
				HMIModeUtils.enterWebBrowse(getContext(), url, "车险计算器");

				break;
			case  WIDGET_ID_BTN_QUERY_VIOLATION:
				exType = "VIOLATION";
				if(CldKConfigAPI.getInstance().getSvrSwitch(26) ==0){
					HMIModeUtils.promptComingSoon();
					return;
				}
				url =  CldSapToolBox.getToolBoxURL("violation", 1, "1");
				// Unlike the three web cases above, this one checks the network itself and opens
				// WebActivity directly. It passes a loading text, a title, result code 203 and the
				// URL as extras.
				if (NaviAppUtil.isNetConnected()) {
					if (getContext() != null && !TextUtils.isEmpty(url)) {
						// This local Intent shadows the shared listener field, so that field is
						// not changed here.
						Intent intent = new Intent(getContext(), WebActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(CM_Mode_WebBrowse.PROGRESS_TEXT, "页面加载中，请稍候...");
						intent.putExtra(CM_Mode_WebBrowse.WEB_TITLE, "违章查询");
						intent.putExtra(CM_Mode_WebBrowse.WEB_RESULTCODE, 203);
						intent.putExtra(CM_Mode_WebBrowse.OPEN_URL, url);
						HFModesManager.createMode(intent);
					}
				} else {
					// Offline, only the no_network toast is shown, but the event below is still
					// sent.
					CldDialog.showToast(getContext(), R.string.no_network);
				}
				break;


			}
			if (exType != null) {
				HashMap<String, String> evtParam = new HashMap<String, String>();
				// Every non-back button that passes its switch sends the "CMEX_FUN" event with its
				// type name under "CMEX_TYPE".
				evtParam.put("CMEX_TYPE", "" + exType);
				NaviAppUtil.onUmengEvent("CMEX_FUN", evtParam);
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Recomputes the Wi-Fi icon from WifiApOp.isConnected, the same way as onResume.
			case 10126:
				HMIModeUtils.setWidgetDrawable(imgWireless,
						WifiApOp.isConnected() ? R.drawable.icon_cm_48_wifi_on
								: R.drawable.icon_cm_48_wifi_off);
				break;
			}
		}
	}
	/**
	 * Only a value of exactly 1 returns true. Both 0 and any other value return false.
	 */
	public static  boolean  CheckBlueGpsIsValid(){
		int result=CldKConfigAPI.getInstance().getSvrSwitch(14);// 勿更改
		if(1==result){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Stores 1 or 0 under the key that GetBlueGpsIsValid reads.
	 */
	public static void  SaveBlueGpsIsValid(boolean isValid){
		if(isValid){
			CldSetting.put("BlueGpsIsValid", 1);// 勿更改
		}else{
			CldSetting.put("BlueGpsIsValid", 0);// 勿更改
		}
	}
	public static boolean  GetBlueGpsIsValid(){
		// Defaults to 1 when nothing was saved, and only a stored 0 returns false.
		int temp=CldSetting.getInt("BlueGpsIsValid", 1);
		if(temp ==0){
			return false;
		}else {
			return true;
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEventArg) {

		// Acts on the key-up of Back only, so the key-down does not also trigger a return. It
		// returns true so the event is consumed.
		if (widgetEventArg.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument KeyArgs = widgetEventArg.getKeyEventArgs();
			//返回键
			if (KeyArgs.getKeyCode() == KeyEvent.KEYCODE_BACK && widgetEventArg.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if( HFModesManager.isShowingProgress() ) {
					HFModesManager.closeProgress();
				}
				HFModesManager.returnToMode("A1");
				return true;
			}
		}


		// Every event other than Back key-up is reported as not handled.
		return false;
	}


	// 系统对话框处理回调
	public void onDialogItemClick(int resultCode, int position) {
		// Codes 54 and 55 act the same way: choosing the first item (position 0) exits the app and
		// saves the current position. Other codes and positions do nothing.
		switch (resultCode) {
			case 54:
				if(position == 0){
					HMIModeUtils.exitApp();
					sysEnv.getLocAPI().saveCurrentPosition();
				}
				break;
			case 55:
				if(position == 0){
					HMIModeUtils.exitApp();
					sysEnv.getLocAPI().saveCurrentPosition();
				}
				break;
		}
	}
}
