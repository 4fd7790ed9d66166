/*
 * Shows a four-row feedback menu whose rows come from the layout. onInit first reads the feedback
 * id and key from the launching Intent, then binds the back button and attaches the adapter and a
 * row-click listener to the "ListLocation" list. A tapped row is routed by its position: row 0
 * goes to CldAuditUtil.jumpToAudit with the held POI's data, and rows 1 to 3 call
 * CldFeedbackUtils.createIntentMode with a target mode class, the feedback id and a fixed number.
 * The back button calls HFModesManager.returnMode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * 我要纠错选择菜单
 * 
 */
public class CldModeE7 extends BaseHFModeFragment {

	/**
	 * Used as a case label in HMIOnCtrlClickListener, so it must stay a compile-time constant.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1; // 左侧标题栏返回按钮

	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	private String modeName = "";
	/**
	 * Row count reported by getGroupCount; the click switch handles positions 0 to 3, so both must
	 * change together.
	 */
	private final int LISTNUM = 4;
	/**
	 * Null when the Intent lacks the extra, and passed on to jumpToAudit unchanged.
	 */
	private String mFeedbackKey;

	private String mFeedbackId;
	@Override
	protected boolean onInit() {
		
		// Reads the extras before the listeners exist; the listeners read the fields only when a
		// row is tapped.
		getIntentData();
		initControls();
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener onClick = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", onClick);
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListLocation");
		// If the lookup yields null, the list gets no adapter or listener, so taps on its rows do
		// nothing.
		if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		return true;
	}
	private void getIntentData() {
		Intent mIntent = getIntent();
		if(mIntent != null){
			mFeedbackKey = mIntent.getStringExtra("tag_feedback_key");
			mFeedbackId = mIntent.getStringExtra("tag_feedback_id");
		}
	}
	@Override
	protected boolean onReEnter() {
		if (mList != null) {
			// Redraws the rows when this mode is shown again after a child mode closes.
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}
	@Override
	protected String getModeName() {
		return "E1.lay";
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
			// No group has children, so rows never expand and getChildData is not needed for
			// content.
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
				// Row 0 sends the address and coordinates of the POI held by CldFeedbackMgr,
				// tagged with source "E7". When no POI is held, "" and 0,0 are sent.
				CldSearchSpec.CldPoiInfo feedBack_PoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
				CldAuditUtil.jumpToAudit(HFModesManager.getContext(), false, mFeedbackId, mFeedbackKey,
						feedBack_PoiSpec != null ? feedBack_PoiSpec.address : "", feedBack_PoiSpec != null ? feedBack_PoiSpec.getX() : 0, feedBack_PoiSpec != null ? feedBack_PoiSpec.getY() : 0, "E7");
				break;
			case 1:// PoiName
				CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, "", "",
						16);
				break;
			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, "", "",
						17);
				break;
			case 3:
				// Project type 2 opens CldModeY33 instead of CldModeE14; both get the same number,
				// 18.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, "", "",
							18);
				} else {
					CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, "", "",
							18);
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 左侧标题栏返回按钮
	 * 
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget view) {
			// Only the return id is handled; any other id is ignored.
			switch (view.getId()) {
			case WIDGET_ID_BTN_RETURN:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

}
