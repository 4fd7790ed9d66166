/*
 * Shows a three-row feedback menu in the "ListNewReport" list, with rows from the layout. onInit
 * reads the feedback key and id from the launching Intent before initControls binds the back
 * button and attaches the adapter and the row-click listener. Row 0 calls CldAuditUtil.jumpToAudit
 * with an empty address, coordinates 0,0 and the source tag "E8". Rows 1 and 2 pass the feedback
 * id and key to CldFeedbackUtils.createIntentMode for CldModeE12 and CldModeE14. Unlike its
 * sibling menus, it does not override onReEnter.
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
import com.belbetra.cm.util.feedback.CldFeedbackUtils;

/**
 * 我要纠错选择菜单
 * 
 */
public class CldModeE8_1 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_RETURN = 1; // 左侧标题栏返回按钮
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	private String modeName = "";
	/**
	 * Three rows, matching switch cases 0 to 2; a larger value would give rows that do nothing
	 * when tapped.
	 */
	private final int LISTNUM = 3;
	private String mFeedbackKey;
	private String mFeedbackId;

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
		// A null result leaves the list without an adapter or listener.
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListNewReport");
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
		}
	}

	@Override
	protected String getModeName() {
		return "E8.lay";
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
				// No POI is read here, so the address is always "" and the coordinates are 0,0.
				CldAuditUtil.jumpToAudit(HFModesManager.getContext(), false, mFeedbackId, mFeedbackKey, "", 0, 0, "E8");
				break;
			case 1:// PoiName
				// Unlike the other menus, rows here pass the feedback key as the third argument.
				CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, "",
						12);
				break;
			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey, "",
						14);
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
