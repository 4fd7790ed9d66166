/*
 * Builds the 14-row settings list. Each row either opens a sub-mode when clicked, or binds a
 * checkbox to a CldSetting key: keep screen on, remember home and company, and show zoom buttons.
 * Row 6 is always hidden, and row 7 is hidden in truck mode. onInit finds the list widget in
 * initControls, then fills it in initDatas. onResume posts MSG_ID_HANDLER_REFRESH_LISTVIEW to
 * mM2Handler, which rebinds the rows so the checkboxes show the stored values. The static
 * accreditQueryCar opens CldModeM231 only when the network is up and the user is logged in.
 * Otherwise it routes through the login mode and back to "M2".
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.mode.CldModeM29;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

public class CldModeM2  extends BaseHFModeFragment {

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
		// initControls has to run before initDatas, because initDatas needs mListSetUp. If the
		// "ListSetUp" widget is not found, initDatas skips everything and no adapter is set.
		initParams();
		initControls();
		initDatas(); 
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// Id 1 is bound to the "btnLeft" widget, and HMIOnCtrlClickListener switches on that same
		// id.
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		if(mListSetUp != null){
			mSetAdapter = new HMISetAdapter();
			// 从第5项起，列表项映射到下一个布局分组
			int[] groupsMapping = new int[14];
			// Worked values: i = 0..4 stay 0..4, and i = 5..13 become 6..14. The 14 list rows
			// therefore address layout groups 0–4 and 6–14, and layout group 5 is never used.
			for (int i = 0; i < groupsMapping.length; i++) {
				groupsMapping[i] = i;
				if(i >=5){
					groupsMapping[i] = i+1;
				}
			}
			// The mapping is installed before the adapter, so the first notifyDataChanged already
			// uses it.
			mListSetUp.setGroupIndexsMapping(groupsMapping);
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
			// When there is no view, null is returned and nothing is bound.
			if(view == null){
				return null; 
			}

			// Each group row is cast to HFLayerWidget so its checkboxes can be found by name.
			HFLayerWidget layer = (HFLayerWidget)view; 
			switch (groupPosition) {
			case 5: 	//屏幕常亮
				final HFCheckBoxWidget CheckBox3 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox3");
				if(CheckBox3 == null){
					return view ;
				}

				// The window flag is set or cleared only here, when the row is bound. Toggling the
				// checkbox only stores "m2_is_checked" (default false), so the screen-on state
				// changes on the next rebind, for example after onResume posts the refresh.
				if(CldSetting.getBoolean("m2_is_checked",false)){
					CheckBox3.setChecked(true);  

					if(CldSetting.getBoolean("m2_is_checked")){
						getActivity().getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
					}
				} else {
					CheckBox3.setChecked(false);

					if(!CldSetting.getBoolean("m2_is_checked")){
						getActivity().getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
					}
				}
				// A new listener is installed on every bind. It mirrors the new state onto the
				// checkbox and persists it.
				CheckBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){

					@Override
					public void onCheckedChanged(HFBaseWidget main,
							boolean ischecked) {
						CheckBox3.setChecked(ischecked);
						CldSetting.put("m2_is_checked", ischecked);
					}


				});
				break;
			case 6: 	//意见反馈 
				CldFeedbackUtils.setListLayerUnVisible(layer);
				break;
			case 7: 	//记忆家和公司
				// 货车模式时隐藏该项
				if(CldModeUtils.isTruckCarMode()){
					CldFeedbackUtils.setListLayerUnVisible(layer);
				}else{ 
					// The widget looked up for this row is named "CheckBox2". Its stored default
					// is true, so it shows checked until the user turns it off.
					final HFCheckBoxWidget checkBox5 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox2");
					if(checkBox5 == null){
						return view ;
					}

					if(CldSetting.getBoolean("m2_is_go_home_company",true)){
						checkBox5.setChecked(true);  
					} else {
						checkBox5.setChecked(false); 
					}

					checkBox5.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){
						@Override
						public void onCheckedChanged(HFBaseWidget arg0,
								boolean ischecked) {
							checkBox5.setChecked(ischecked);
							CldSetting.put("m2_is_go_home_company", ischecked);
						}
					});
				}
				break;
			case 8: //是否在地图上显示缩放按钮 
				final HFCheckBoxWidget checkbox = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox5");
				if(checkbox == null){
					return view ;
				}

				// "showzoombuttion" defaults to false. The key is spelled this way and must match
				// wherever it is read.
				if(CldSetting.getBoolean("showzoombuttion",false)){
					checkbox.setChecked(true);  
				} else {
					checkbox.setChecked(false); 
				}

				checkbox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){
					@Override
					public void onCheckedChanged(HFBaseWidget arg0,
							boolean ischecked) {
						checkbox.setChecked(ischecked);
						CldSetting.put("showzoombuttion", ischecked);
					}
				});
				break;
			}
			return view ;
		}

		@Override
		public int getGroupCount() {
			// Must stay equal to groupsMapping's length of 14.
			return 14;
		}
	}


	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget main, HFLayerWidget infoLayer,int index) {
			// Indexes 0–3, 10, 11 and 13 open sub-modes. Every other index, including the checkbox
			// rows, does nothing here.
			switch (index) {
			case 0:
				HFModesManager.createMode(CldModeM24.class);
				break;
			case 1: //电子狗
				HFModesManager.createMode(CldModeM29.class);
				break;
			case 2:
				HFModesManager.createMode(CldModeM230.class); 
				break;
			case 3:
				HFModesManager.createMode(CldModeM240.class); 
				break;  
			case 10:
				HFModesManager.createMode(CldModeM28.class);
				break;
			case 11:
				HFModesManager.createMode(CldModeM26.class); 
				break;
			case 13:
				HFModesManager.createMode(CldModeM3.class);
				break;
			}
		}
	}

	//已登录则进入M231，未登录先进入登录界面
	public static void accreditQueryCar(Context context){
		// Checks the network first: with no connection it shows a toast and returns without
		// checking login. When logged in it opens CldModeM231 directly. Otherwise it shows the
		// login prompt, opens the login mode CldModeL2, and registers a listener through
		// CldMoreUtil.clickUserCenter.
		cldKAccountUtil =CldKAccountUtil.getInstance();
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}

		if(cldKAccountUtil.isLogined()){
			HFModesManager.createMode(CldModeM231.class);
		}else{
			CldModeUtils.showToast(context.getResources().getString(R.string.accredit_login_prompt_name));
			HFModesManager.createMode(CldModeL2.class);
			CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onReturnResult() {
					// Leaving the login flow without a result returns to the "M2" mode.
					HFModesManager.returnToMode("M2");
				}
				
				@Override
				public void onLoginResult(int loginResult) {
					// Only a result of 0 returns to "M2" and then opens CldModeM231 on top of it.
					// Any other result does nothing here.
					if(loginResult==0){
						HFModesManager.returnToMode("M2");
						HFModesManager.createMode(CldModeM231.class);
					}
				}
			});
		}
	}

	@Override
	protected boolean onReEnter() {
		// Rebinds the rows when this mode is shown again, so the checkboxes reflect settings
		// changed in sub-modes.
		mListSetUp.notifyDataChanged();
		return super.onReEnter();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	private void initParams() {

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
			// The refresh is queued rather than run inline, so notifyDataChanged runs after
			// onResume has returned.
			mM2Handler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
	}

	@Override
	protected String getModeName() {
		return "M2.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
