/*
 * Shares the point of interest held in CldShareUtil.cldSharePoi to a car and shows its code, name,
 * district and the logged-in account. On init it registers a message listener, reads the share
 * type from the intent, fills the labels and binds the back and send buttons. If the stored
 * "isFirstSend2Car" flag is set, sending starts right away. Otherwise the send button starts it.
 * Sending goes through the Wi-Fi AP link when logged out and connected, through login first when
 * logged out and not connected, or over the network when logged in. Message 2194 sets that flag
 * and closes the mode, so later entries send automatically.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 分享到车机模式
 *  */
public class CldModeM81_H extends BaseHFModeFragment {
	private HMIOnCtrlClickListener mListener;
	private HFLabelWidget lblKyards;
	private HFLabelWidget lblKyards1;
	private HFLabelWidget mLabel_poi_area;// 区域
	private HFLabelWidget mLabel_poi_name;// name
	private HFLabelWidget lblAccount;//帐号
	/**
	 * Settings key for the auto-send flag. OnHandleMessage sets it to true and initSendCar reads
	 * it.
	 */
	public final String KEY_SEND2CAR = "isFirstSend2Car";
	/**
	 * Copied from the stored flag in initSendCar. LoginListener uses it to pick the mode to return
	 * to after login.
	 */
	private boolean isQuickSend = false;
	/**
	 * Taken from the static CldShareUtil.cldSharePoi during initIntent. It stays null when the
	 * share type is not POI.
	 */
	private CldShareBean.CldPoiInfoShare cldSharePos;

	final private int WIDGET_ID_BTN_BACK = 1;
	final private int WIDGET_ID_BTN_SEND_TO_CAR = 2;

	class ProListener implements CldProgress.CldProgressListener {
		@Override
		public void onCancel() {
		}
	}

	@Override
	protected String getModeName() {
		return "M81.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onInit() {
		setOnMessageListener(new HMIOnMessageListener());
		// Must come before initDatas, because the labels read cldSharePos, which is set here.
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	private void initIntent() {
		// Starts a Wi-Fi AP connection early when the AP is enabled but not connected, so the send
		// path can use it.
		if(WifiApOp.isEnable() && !WifiApOp.isConnected()){
			WifiApOp.connect();
			CldLog.p("WifiApOp.connect()---true");
		}
		CldShareUtil.SHARETYPE sharetype = CldShareUtil.SHARETYPE.POI;
		Intent intent = getIntent();
		// With an intent that lacks "share_tag", the extra is null, the type no longer equals POI,
		// and the mode is closed. Without an intent, the POI default is kept.
		if (intent != null) {
			sharetype = (CldShareUtil.SHARETYPE) (intent.getSerializableExtra("share_tag"));
		}
		if (sharetype == CldShareUtil.SHARETYPE.POI) {
			this.cldSharePos = CldShareUtil.cldSharePoi;
			initSendCar();
		} else {
			HFModesManager.returnMode();
		}
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_SEND_TO_CAR, "btnSend", mListener);
		return true;
	}

	private void initDatas() {
		lblKyards = getLabel("lblKyards");
		lblKyards1 = getLabel("lblKyards1");
		mLabel_poi_name = getLabel("lblName1");
		mLabel_poi_area = getLabel("lblArea1");
		// The code label shows a substring of the point's code, computed from cldSharePos. It is
		// skipped when the label is absent from the layout or nothing is being shared.
		if (lblKyards1 != null && this.cldSharePos != null) {
			String code = CldShareUtil.getKCodeSubString(CldShareUtil.cld2Kcode(this.cldSharePos));
			lblKyards1.setText(code);
		}
		if (mLabel_poi_area != null && mLabel_poi_name != null && this.cldSharePos != null) {
			mLabel_poi_name.setText(this.cldSharePos.getPoiName());
			mLabel_poi_area.setText(this.cldSharePos.getDistrictName());
		}
		lblAccount = getLabel("lblAccount");
		if(lblAccount != null){
			// The account label is shown only while logged in. Otherwise it is hidden, so a stale
			// name is never displayed.
			if(CldShareUtil.isLogin()){
				String accountText = "当前登录帐号:"+CldShareUtil.getLoginName();
				CldLog.p("username---"+CldShareUtil.getLoginName());
				lblAccount.setText(accountText);
				lblAccount.setVisible(true);
			}else{
				lblAccount.setVisible(false);
			}
		}
	}

	private void initSendCar() {
		// Defaults to false, so the first entry waits for the send button.
		this.isQuickSend = CldSetting.getBoolean(KEY_SEND2CAR, false);
		if (this.isQuickSend)
			sendMsg_WifiApop2Car();
	}


	private void sendMsg_WifiApop2Car() {
		// Example: logged out with the AP connected sends over the AP. Logged out without it opens
		// login mode. Logged in with no network shows only a toast.
		if (!CldShareUtil.isLogin()) {
			if (WifiApOp.isConnected()) {
				CldShareUtil.send2WifiApOp(this.cldSharePos, true);
			} else {
				CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
			}
		} else if (CldNaviUtil.isNetConnected()) {
			CldShareUtil.sendMsg2Car(this.cldSharePos);
		} else {
			CldModeUtils.showToast(R.string.common_network_abnormal);
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument params) {
		// 返回键按下
		if (params.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& params.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& params.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			CldProgress.cancelProgress();
			HFModesManager.returnMode();
			return true;
		}
		return super.onMessageProc(params);
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("onReEnter");
		// On re-entry while an M81 mode exists, this one is popped.
		if (HFModesManager.existMode("M81"))
			HFModesManager.returnMode();

		return super.onReEnter();
	}

	//=================================监听================================
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK:// 返回按钮
					CldProgress.cancelProgress();
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_SEND_TO_CAR:
					sendMsg_WifiApop2Car();
					break;
			}	
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch(message.what) {
				// Storing the flag is what makes initSendCar send immediately on later entries.
				case 2194: {
					CldSetting.put(KEY_SEND2CAR, true);
					HFModesManager.returnMode();
				}
					break;
			}
		}
	}

	class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

		@Override
		public void onLoginResult(int result) {
			// Only result 0 continues, and only while the fragment is still attached, because the
			// callback may arrive after the activity is gone.
			if (result == 0 && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CldLog.p("CldModeM81---sendMsg2CarOnUiThread");
						// After an automatic send, the flow returns to mode B51 rather than back
						// to this screen. After a manual send it returns to M81. The send happens
						// after the mode switch.
						if (isQuickSend)
							HFModesManager.returnToMode("B51");
						else
							HFModesManager.returnToMode("M81");
						CldShareUtil.sendMsg2Car(cldSharePos);
					}
				});
			}
		}

		@Override
		public void onReturnResult() {
			HFModesManager.returnMode();
		}

	}

}
