/*
 * Shows a one-row list whose row starts the account-cancellation flow. A click on row 0 calls
 * accreditQueryCar, which needs a network connection and a logged-in account before it opens
 * CldModeM231. Without a login it opens the login mode and brings the user back to "M230"
 * afterwards. The list is set up the same way as the settings screen: initControls finds
 * "ListSetUp", and then initDatas sets the adapter and the click listener. onResume and onReEnter
 * trigger a refresh of the list.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeM230 extends BaseHFModeFragment {

	private final int WIDGET_BTN_RETURN 	 	      = 1;

	/**
	 * Both onResume, which sends this id, and mM2Handler, which checks for it, use this id.
	 */
	private final int MSG_ID_HANDLER_REFRESH_LISTVIEW = 221; 

	private final int WIDGET_ID_BTN_BACK 	 	      = 1;
	private 	HFExpandableListWidget mListSetUp;
	private     HMISetAdapter       mSetAdapter;

	/**
	 * Static and reassigned to the singleton on every accreditQueryCar call.
	 */
	private static CldKAccountUtil cldKAccountUtil;

	@Override
	protected boolean onInit() {
		// initControls must run before initDatas, which skips the whole setup when mListSetUp was
		// not found.
		initControls();
		initDatas(); 
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		if(mListSetUp != null){
			mSetAdapter = new HMISetAdapter();
			mListSetUp.setAdapter(mSetAdapter);
			mListSetUp.notifyDataChanged();
			mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	}

	protected class HMIOnMessageListener implements  HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case MSG_ID_HANDLER_REFRESH_LISTVIEW:

				break;

			default:
				break;
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{

		@Override
		public void onClick(HFBaseWidget control) {
			switch (control.getId()) {
			case WIDGET_ID_BTN_BACK: 
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{


		@Override
		public View getChildData(int groupPosition, int childPosition,
				View view) {
			return null;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			return view;
		}

		@Override
		public int getGroupCount() {
			// The single row is returned unchanged from getGroupData, so all its content comes
			// from the layout.
			return 1;
		}
	}


	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget main, HFLayerWidget infoLayer,int index) {
			switch (index) {
			case 0:
				// Row 0 is the only row, and it is the only entry point into the cancellation flow
				// here.
				accreditQueryCar(getContext());
				break;
			}
		}
	}

	//已登录则进入M231，未登录先进入登录界面
	public static void accreditQueryCar(Context context){
		// Order of checks: the network check comes first, then the login check. With no network a
		// toast is shown and nothing else happens.
		cldKAccountUtil =CldKAccountUtil.getInstance();
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		// Logged-in users go straight to CldModeM231.
		if(cldKAccountUtil.isLogined()){
			HFModesManager.createMode(CldModeM231.class);
		}else{
			// The prompt toast is shown before the login mode opens. The listener is registered
			// after createMode, so the login result comes back through it.
			CldModeUtils.showToast(context.getResources().getString(R.string.accredit_login_prompt_name));
			HFModesManager.createMode(CldModeL2.class);
			CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

				@Override
				public void onReturnResult() {
					// Leaving login without a result returns the user to "M230".
					HFModesManager.returnToMode("M230");
				}

				@Override
				public void onLoginResult(int loginResult) {
					// Only a result of 0 counts as a successful login. The user is taken back to
					// "M230" and CldModeM231 is then opened on top of it, so back from M231 lands
					// on this list.
					if(loginResult==0){
						HFModesManager.returnToMode("M230");
						HFModesManager.createMode(CldModeM231.class);
					}
				}
			});
		}
	}

	@Override
	protected boolean onReEnter() {
		// Rebinds the row when this mode is shown again.
		mListSetUp.notifyDataChanged();
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this fragment.
	 */
	Handler mM2Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ID_HANDLER_REFRESH_LISTVIEW && mListSetUp != null){
				mListSetUp.notifyDataChanged();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		if(mM2Handler != null){
			// The refresh is queued, so it runs after onResume returns.
			mM2Handler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
	}

	@Override
	protected String getModeName() {
		return "M230.lay";
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
}
