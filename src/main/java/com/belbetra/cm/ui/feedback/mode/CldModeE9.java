/*
 * Shows the top-level feedback menu: a five-row "ListAdvice" list plus title-bar buttons. onInit
 * reads an optional "action" flag from the Intent extras, then initControls binds the buttons and
 * the list. The flag decides where back goes, from both the title button and the hardware key:
 * true closes only this mode, and false or absent returns to mode "M". Row 0 calls
 * CldAuditUtil.jumpToAudit with the tag "E9". Rows 1 to 4 pass "E9" and a fixed number to
 * CldFeedbackUtils.createIntentMode with no feedback id or key. The advice button opens
 * CldModeE91.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 我要纠错选择菜单
 * 
 */
public class CldModeE9 extends BaseHFModeFragment {

	/**
	 * Ids 1 to 4 are the values bindControl assigns, and the ids the click switch matches against.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1; // 标题栏返回
	private final int WIDGET_ID_BTN_NEW = 2;
	private final int WIDGET_ID_BTN_ADVICE = 3;
	private final int WIDGET_ID_BTN_SUBMIT = 4; // 提交按钮
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	/**
	 * Both branches give 5, matching switch cases 0 to 4.
	 */
	private final int LISTNUM = CldNvBaseEnv.getProjectType() == 2 ? 5 : 5;
	/**
	 * Stays false unless the Intent carries "action", so by default back returns to mode "M".
	 */
	private boolean retunLastMode = false;
	@Override
	protected boolean onInit() {
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("action")){
			retunLastMode = extras.getBoolean("action");
		}
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener onClick = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", onClick);
		bindControl(WIDGET_ID_BTN_NEW, "btnNew", onClick, true, false);
		// Bound with a null listener, so its id never reaches HMIOnCtrlClickListener.
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", null, false, false);
		// Gives the new button a fixed text color and bold type.
		Button new_button = (Button) getButton(WIDGET_ID_BTN_NEW).getObject();
		new_button.setTextColor(Color.parseColor("#2962ff"));
		new_button.setTypeface(Typeface.DEFAULT_BOLD);
		bindControl(WIDGET_ID_BTN_ADVICE, "btnAdvice", onClick);
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListAdvice");
		if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		return true;
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// The hardware back key follows the same route as the title bar back button. Returning
		// true marks the event as handled.
		// 物理返回键
		if (event.eventType == HPWidgetEventType.eWidgetEventType_Key)
			if (event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)
				if(event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
					// Key-down events and other keys fall through and return false, so only the
					// key-up of back is consumed here.
					if(retunLastMode){
						HFModesManager.returnMode();//直接关闭当前页面
					}else{
						HFModesManager.returnToMode("M");
					}
					return true;
				}
		return false;
	}
	
	@Override
	protected boolean onReEnter() {
		if (mList != null) {
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}

	@Override
	protected String getModeName() {
		return "E9.lay";
	}

	protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget convertView2 = (HFLayerWidget) convertView;
			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return convertView;
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget childView, int groupPosition) {
			switch (groupPosition) {
			case 0:
				// Uses the two-argument jumpToAudit, so no id, key, address or coordinates are
				// sent from this menu.
				CldAuditUtil.jumpToAudit(HFModesManager.getContext(), "E9");
				
				break;
			case 1:// PoiName
				CldFeedbackUtils.createIntentMode(CldModeE12.class, "", "", "E9", 3);
				break;
			case 2: // Ppoi
				CldFeedbackUtils.createIntentMode(CldModeE13.class, "", "", "E9", 4);
				break;
			case 3:// Dz
				// Project type 2 opens CldModeY33 instead of CldModeE14, with the same number, 5.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY33.class, "", "", "E9", 5);
				} else {
					CldFeedbackUtils.createIntentMode(CldModeE14.class, "", "", "E9", 5);
				}
				break;
			case 4: // G13
				// The target class is looked up by the name "G13" through CldNaviCtx, and gets the
				// same number, 5, as row 3.
				CldFeedbackUtils.createIntentMode(CldNaviCtx.getClass("G13"), "", "",
						"E9", 5);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 标题栏返回及建议按钮
	 * 
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget view) {
			switch (view.getId()) {
			case WIDGET_ID_BTN_RETURN:
				// Same choice as the hardware back key in onMessageProc, so both routes leave the
				// same way.
				if(retunLastMode){
					HFModesManager.returnMode();//直接关闭当前页面
				}else{
					HFModesManager.returnToMode("M");
				}
				break;
			case WIDGET_ID_BTN_ADVICE:
				// Opens CldModeE91 without passing any data.
				HFModesManager.createMode(CldModeE91.class);
				break;
			default:
				break;
			}
		}
	}
}
