/*
 * Shows a screen that sends a shared point of interest to a car. On init it starts the Wi-Fi AP
 * link if it is enabled and reads the "share_tag" extra. If the tag is "share_poi" it takes the
 * POI from CldShareUtil; any other tag returns to the previous mode. The labels then show the
 * POI's code, name, district and the login account. Sending goes through sendMsg_WifiApop2Car, and
 * after a successful send the message handler stores a flag so that later openings send at once.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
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
 * 分享到车
 */
public class CldModeM81_H extends BaseHFModeFragment {
	private HFLabelWidget lblKyards;//code码lab布局
	private HFLabelWidget lblKyards1;//code码lab
	private HMIOnCtrlClickListener mListener;
	private CldShareBean.CldPoiInfoShare cldSharePos;
	/**
	 * Setting key; once stored as true, initSendCar sends as soon as the screen opens.
	 */
	public final String KEY_SEND2CAR = "isFirstSend2Car";
	private HFLabelWidget mLabel_poi_name;
	private HFLabelWidget mLabel_poi_area;
	private HFLabelWidget lblAccount;
	private HFLabelWidget lblSend;
	/**
	 * Loaded by initSendCar; LoginListener reads it to pick the mode to return to after login.
	 */
	private boolean isQuickSend = false;

	/**
	 * Ids given to bindControl and matched in the click listener's switch.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_SEND_TO_CAR = 2;
	
	protected String getModeName() {
		return "M81.lay";
	}

	/**
	 * initIntent must run before initDatas, because it sets cldSharePos, which the labels read.
	 */
	protected boolean onInit() {
		setOnMessageListener(new HMIOnMessageListener());
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	private void initIntent() {
		// Starts the AP connection before any send, so a later WifiApOp.isConnected() check can
		// succeed.
		if (WifiApOp.isEnable() && !WifiApOp.isConnected()) {
			WifiApOp.connect();
			CldLog.p("WifiApOp.connect()---true");
		}

		// Stays "" when there is no intent, so the screen falls through to returnMode.
		String tagKey = "";
		if (getIntent() != null) {
			tagKey = getIntent().getStringExtra("share_tag");
		}
		if ("share_poi".equals(tagKey)) {
			cldSharePos = CldShareUtil.cldSharePoi;
			initSendCar();
		} else {
			HFModesManager.returnMode();
		}
	}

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

		// The label gets the code from cld2Kcode, passed through getKCodeSubString; it stays unset
		// when no POI was shared.
		if (lblKyards1 != null && cldSharePos != null) {
			String kCode = CldShareUtil.cld2Kcode(cldSharePos);
			kCode = CldShareUtil.getKCodeSubString(kCode);
			lblKyards1.setText(kCode);
		}
		if (mLabel_poi_area != null && mLabel_poi_name != null && cldSharePos != null) {
			mLabel_poi_name.setText(cldSharePos.getPoiName());
			mLabel_poi_area.setText(cldSharePos.getDistrictName());
		}
		lblAccount = getLabel("lblAccount");
		if (lblAccount != null) {
			if (CldShareUtil.isLogin()) {
				String account = "当前登录帐号:" + CldShareUtil.getLoginName();
				CldLog.p("username---" + CldShareUtil.getLoginName());
				lblAccount.setText(account);
				lblAccount.setVisible(true);
			} else {
				lblAccount.setVisible(false);
			}
		}
	}

	private void initSendCar() {
		// Defaults to false, so on a first share the user must press the send button.
		isQuickSend = CldSetting.getBoolean(KEY_SEND2CAR, false);
		if (isQuickSend) {
			sendMsg_WifiApop2Car();
		}
	}

	/**
	 * When logged out, it sends over the AP link if that is connected, else it opens login. When
	 * logged in, it sends over the network, or shows a network error toast if there is none.
	 */
	private void sendMsg_WifiApop2Car() {
				if (!CldShareUtil.isLogin()) {
					if (WifiApOp.isConnected()) {
						CldShareUtil.send2WifiApOp(cldSharePos, true);
					} else {
						// LoginListener sends the POI once login succeeds.
						CldKAccountUtil.getInstance().turnLoginMode(
								new LoginListener());
					}
				} else {
					if (CldNaviUtil.isNetConnected()) {
						CldShareUtil.sendMsg2Car(cldSharePos);
					} else {
						CldModeUtils
								.showToast(R.string.common_network_abnormal);
					}
				}
	}

	class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

		@Override
		public void onLoginResult(int code) {
			// Only code 0 counts as success; any other code does nothing.
			if (code == 0
					&& getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CldLog.p("CldModeM81---sendMsg2CarOnUiThread");
						// In quick-send mode it returns to B51; otherwise it returns to this M81
						// screen, then sends.
						if (isQuickSend) {
							HFModesManager.returnToMode("B51");
						} else {
							HFModesManager.returnToMode("M81");
						}
						CldShareUtil.sendMsg2Car(cldSharePos);
					}
				});
			}
		}

		@Override
		public void onReturnResult() {
			// Leaving the login screen also leaves this screen.
			HFModesManager.returnMode();
		}

	}

	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean ret = true;

		// key event: back key released
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// On the back key, cancel any progress dialog before leaving.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				return ret;
			}
		}

		ret = super.onMessageProc(event);
		return ret;
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("onReEnter");
		// When re-entered while an M81 mode exists, it returns from it before the base handling
		// runs.
		if (HFModesManager.existMode("M81")) {
			HFModesManager.returnMode();
		}
		return super.onReEnter();
	}

	@Override
	protected boolean initLayers() {
		// Always returns false.
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget w) {

			int controlID = w.getId();
			switch (controlID) {
			case WIDGET_ID_BTN_BACK:
				// 返回的时候清空弹窗
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEND_TO_CAR:
				sendMsg_WifiApop2Car();
				break;
			}
		}
	}

	/**
	 * Its cancel callback does nothing.
	 */
	class ProListener implements CldProgress.CldProgressListener {

		@Override
		public void onCancel() {
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// sent to car successfully
			case 2147:
				// Storing true turns on quick send for the next time this screen opens.
				CldSetting.put(KEY_SEND2CAR, true);
				HFModesManager.returnMode();
				break;
			}
		}

	}
}
