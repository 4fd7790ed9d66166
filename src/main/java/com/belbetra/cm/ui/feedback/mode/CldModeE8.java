/*
 * Shows a four-row feedback menu built like the other menus, but it also takes an address and a
 * source mode name from the launching Intent. onInit reads these extras before initControls binds
 * the back button and the "ListLocation" list. Row 0 sends the address passed in, not the POI's
 * own address, together with the held POI's coordinates and the source name. Rows 1 to 3 call
 * CldFeedbackUtils.createIntentMode with a mode class, the feedback id, and for rows 1 and 3 the
 * address, plus the fixed numbers 12, 13 and 14. Back calls HFModesManager.returnMode.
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
public class CldModeE8 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_RETURN = 1; // 左侧标题栏返回按钮
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	private String modeName = "";
	private final int LISTNUM = 4;
	/**
	 * Comes from the "tag_feedback_addr" extra and is reused by rows 0, 1 and 3.
	 */
	private String mFeedbackAddr;
	private String mFeedbackId;
	private String mFeedbackKey;
	/**
	 * The "" default holds only when there is no Intent; getStringExtra returns null for a missing
	 * extra, so fromMode can end up null.
	 */
	private String fromMode = "";
	@Override
	protected boolean onInit() {
		getIntentData();
		initControls();
		return super.onInit();
	}



	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener onClick = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", onClick);
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListLocation");
		if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		return true;
	}

	private void getIntentData() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			mFeedbackKey = mIntent.getStringExtra("tag_feedback_key");
			mFeedbackId = mIntent.getStringExtra("tag_feedback_id");
			mFeedbackAddr = mIntent.getStringExtra("tag_feedback_addr");
			// Passed as the last argument of jumpToAudit in row 0.
			fromMode = mIntent.getStringExtra("tag_feedback_modename");
		}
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
				CldSearchSpec.CldPoiInfo feedBack_PoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
				// When CldFeedbackMgr holds no POI, the coordinates fall back to 0,0, but the
				// address is still mFeedbackAddr.
				CldAuditUtil.jumpToAudit(HFModesManager.getContext(), false, mFeedbackId, mFeedbackKey,
						mFeedbackAddr, feedBack_PoiSpec !=null ? feedBack_PoiSpec.getX() : 0 , feedBack_PoiSpec !=null ? feedBack_PoiSpec.getY() : 0, fromMode);
				break;
			case 1:// PoiName
				CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, "", mFeedbackAddr,
						12);
				break;
			case 2:
				// Row 2 passes "" where rows 1 and 3 pass the address.
				CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, "", "",
						13);
				break;
			case 3:
				// Project type 2 picks CldModeY33, and any other type picks CldModeE14; both get
				// the address and the number 14.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, "", mFeedbackAddr,
							14);
				} else {
					CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, "", mFeedbackAddr,
							14);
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
