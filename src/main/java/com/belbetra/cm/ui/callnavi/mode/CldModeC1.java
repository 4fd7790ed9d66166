/*
 * Runs the one-key call navigation screen. On init it binds the buttons and layers, then checks
 * login and hands off to the login mode if the user is not logged in. A logged-in user has the
 * login name recorded, and the stored mobile number is either shown masked or fetched behind a
 * progress spinner. Result codes arrive through HMIOnMessageListener, which cancels the spinner
 * and refreshes which of the bind or number layers is visible. onReEnter refreshes the view again
 * after returning from the bind screen, or leaves the screen if the user has logged out.
 */
package com.belbetra.cm.ui.callnavi.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeC1 extends BaseHFModeFragment {
	private final String TAG = "CldModeC1";
	private CldModeC1 mMode;
	
	private HFButtonWidget btnPhoneNo;
	
	private HFLayerWidget layBindPhone;
	private HFLayerWidget laySetNumber;
	private HFLayerWidget layBottom;
	
	private HFLabelWidget lblPhoneNo1;
	private HFLabelWidget lblWarning;
	
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_SET = 2;
	private final int WIDGET_ID_BTN_BIND = 3;
	private final int WIDGET_ID_BTN_CALL = 4;
	
	private boolean isVertival = false;
	
	@Override
	protected boolean onInit() {
		// initControls has to run before initDatas, because initDatas uses the layer and label
		// fields that it assigns.
		CldLog.i("更多", "一键通界面--onInit");
		initParams();
		initControls();
		initDatas();
		return super.onInit();
	}
	
	public void initParams(){
		mMode = this;
		isVertival = CldModeUtils.isPortraitScreen();
	}

	@Override
	protected boolean initControls() {
		// A single listener handles all four buttons, switching on the widget IDs passed to
		// bindControl.
		HMIOnCtrlClickListener CtrlClickListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", CtrlClickListener);
		bindControl(WIDGET_ID_BTN_SET, "btnPhoneNo", CtrlClickListener);
		bindControl(WIDGET_ID_BTN_BIND, "btnBindPhone", CtrlClickListener);
		bindControl(WIDGET_ID_BTN_CALL, "btnCall", CtrlClickListener);
		
		layBindPhone = getLayer("layBindPhone");
		laySetNumber = getLayer("laySetNumber");
		layBottom = getLayer("layBottom");
	
		lblPhoneNo1 = getLabel("lblPhoneNo1");
		lblWarning = getLabel("lblWarning");
		btnPhoneNo = getButton(WIDGET_ID_BTN_SET);
		
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	public void initDatas(){
		// When not logged in, the method returns before touching the layers and relies on
		// mLoginListener to leave or change mode.
		if (!CldCallNaviUtil.isLogin()) {
			CldKAccountUtil.getInstance().turnLoginMode(mLoginListener);
			return;
		}
		// The unbound layout is the starting view until a valid number is known.
		layBindPhone.setVisible(true);
		laySetNumber.setVisible(false);
		layBottom.setVisible(false);
		
		String loginName = CldCallNaviUtil.getLoginName();
		String lastLoginName = CldCallNaviUtil.getLastLoginName();
		CldLog.p("loginName:"+loginName+"--lastLoginName:"+lastLoginName);
		// The current login name is saved whenever it differs from the last one stored.
		if (!loginName.equals(lastLoginName)) {
			// 切换账号，记录当前登录名
			CldCallNaviUtil.setLastLoginName(loginName);
		} 
		
		String mobileNum = CldCallNaviUtil.getPPtMobile();
		CldLog.p("getPPtMobile---" + mobileNum);
		if (TextUtils.isEmpty(mobileNum)) {
			// 查询手机绑定状态
			CldProgress.showProgress(R.string.callnavi_phone_loading, mProgressListener);
			CldCallNaviUtil.sendCallNaviMsgDelayed(2209, 10000L);
		} else {
			refreshDatas(mobileNum);
		}
	}
	
	private void refreshDatas(String mobileNum) {
		// When checkMobileNum accepts the number, the bound-number layers are shown; otherwise the
		// bind layer is shown.
		boolean isMob = CldCallNaviUtil.checkMobileNum(mobileNum);
		if (isMob) {
			// Keeps the first three and the 8th to 11th characters, so "12345678901" shows as
			// "123****8901"; the number needs at least 11 characters.
			String phoneNo = mobileNum.substring(0, 3);
			phoneNo += "****";
			phoneNo += mobileNum.substring(7, 11);
			lblPhoneNo1.setText(phoneNo);
			lblWarning.setText(getString(R.string.callnavi_lblwarning));
			btnPhoneNo.setText(getString(R.string.callnavi_btnphoneno));
			layBindPhone.setVisible(false);
			laySetNumber.setVisible(true);
			layBottom.setVisible(true);
		} else {
			layBindPhone.setVisible(true);
			laySetNumber.setVisible(false);
			layBottom.setVisible(false);
		}
	}
	
	/**
	 * Cancelling the spinner takes no further action; any delayed message still arrives later.
	 */
	private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

		@Override
		public void onCancel() {
			
		}
		
	};
	
	class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				// The spinner is cancelled before leaving, so it does not stay on the previous
				// mode.
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SET:
				CldCallNaviUtil.setCallNaviBindPhoneDialog(getContext());
				break;	
			case WIDGET_ID_BTN_BIND:
				// Opens the portrait bind screen directly, or the landscape variant looked up by
				// name through CldNaviCtx.
				if(CldModeUtils.isPortraitScreen())
					HFModesManager.createMode(CldModeC2.class);
				else
					HFModesManager.createMode(CldNaviCtx.getClass("C2_H"));
				break;	
			case WIDGET_ID_BTN_CALL:
				CldCallNaviUtil.openCallNavi();
				break;	
			default:
				break;
			}
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context arg0, Message arg1) {
			String mobHint = "";
			switch (arg1.what) {
			// Codes 2209 and 2210 both cancel the spinner and rebuild the layers from the stored
			// number.
			case 2209:
				CldProgress.cancelProgress();
				mobHint = CldCallNaviUtil.getPPtMobile();
				refreshDatas(mobHint);
				break;
				
			case 2210:
				CldProgress.cancelProgress();
				mobHint = CldCallNaviUtil.getPPtMobile();
				refreshDatas(mobHint);
				break;
				
			case 2214:
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
				
			// An empty number is passed on purpose, so the layers fall back to the unbound view.
			case 2211:
				CldProgress.cancelProgress();
				refreshDatas("");
				break;
				
			// Leaves the more-fragment flag cleared, jumps back to mode "A", then pushes the
			// call-navigation message.
			case 2213:
				CldProgress.cancelProgress();
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				CldCallNaviUtil.PushCallNaviMsg();
				break;
				
			default:
				break;
			}
		}
	}

	CldKAccountUtil.ICldLoginModeListener mLoginListener = new CldKAccountUtil.ICldLoginModeListener() {
		
		@Override
		public void onReturnResult() {
			// Returning from login without a result leaves this screen as well.
			HFModesManager.returnMode();
		}
		
		@Override
		public void onLoginResult(int type) {
			// Only a result type of 0 moves on to mode "M"; other types do nothing.
			if (type == 0) 
			   HFModesManager.returnToMode("M");
		}
	};
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpwidgeteventargument) {
		/** 返回键处理 */
		if (hpwidgeteventargument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& hpwidgeteventargument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& hpwidgeteventargument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			CldProgress.cancelProgress();
			HFModesManager.returnMode();
			return true;
		}
		return false;
	}

	
	@Override
	protected boolean onReEnter() {
		// After returning from another mode (such as the bind screen), the number is re-read so a
		// new binding shows up at once.
		if (CldCallNaviUtil.isLogin()){
			refreshDatas(CldCallNaviUtil.getPPtMobile());
		}
		else{
			HFModesManager.returnMode();
		}
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeC1---onResume");
		// Pending call-navigation messages are checked before the base resume runs.
		CldCallNaviUtil.checkoutCallNaviMsg();
		super.onResume();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}
	
	@Override
	protected String getModeName() {
		return "C1.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
