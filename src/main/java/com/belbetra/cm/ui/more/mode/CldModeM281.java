/*
 * Picker screen for the cloud destination duration, offering three rows: 12 hours, 1 day and 3
 * days, stored in seconds. While binding rows, the adapter captures each row's image into
 * imgChoose1–3 and repaints them from the stored duration through updateChoose. A row tap stores
 * that row's value in CldFavorSetting and gives the chosen row drawable 42821 and the other two
 * 42820. CldModeM28 reads the same setting when it is re-entered to update its label.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.setting.CldFavorSetting;

public class CldModeM281 extends BaseHFModeFragment {

	private CldModeM281 mMode ;
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;
	/**
	 * Parallel to timeOutValues: entry i of each array describes list row i.
	 */
	private String[] timeOutArrays = new String[] {"12小时内", "1天内","3天内" };
	/**
	 * Durations in seconds, e.g. 43200 / 3600 = 12 hours and 259200 / 3600 = 72 hours, matching
	 * the hour cases CldModeM28 turns back into labels.
	 */
	private long[] timeOutValues = { 43200, 86400, 259200 };
	private HFImageWidget imgChoose1, imgChoose2, imgChoose3;

	@Override
	protected boolean onInit() {
		initControls();
		return true;
	}

	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft",  new HMIOnCtrlClickListener() );//设置返回按钮
		// The screen title is set in code rather than taken from the layout.
		getLabel("lblTitle").setText("云目的地提示");
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.initListView(1 ,
				this,  "ListSetUp", hmisetAdapter,null);
		mListSetUp.setOnGroupClickListener(new CldListGroupClickListener());
		return true;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface { 
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}
	};

	//adapter 列表
	public class  HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// One row per entry of timeOutValues, none expandable.
			return 3;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget mHFLayerWidget = (HFLayerWidget) groupView;

			if (groupPosition == 0) {
				imgChoose1 = (HFImageWidget) mHFLayerWidget.findWidgetByName("imgChoose1");
			}
			if (groupPosition == 1) {
				imgChoose2 = (HFImageWidget) mHFLayerWidget.findWidgetByName("imgChoose2");
			}
			if (groupPosition == 2) {
				imgChoose3 = (HFImageWidget) mHFLayerWidget.findWidgetByName("imgChoose3");
			}
			// Runs on every row bind, so the markers match the stored duration once all three
			// images have been captured.
			updateChoose(CldFavorSetting.getCloudDestDuration());

			return groupView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View childView) {
			return null;
		}
	}

	protected class CldListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget view, HFLayerWidget childView,
				int groupPosition) {

			// The three values are distinct, so for rows 0–2 exactly one branch runs. For example,
			// row 1 matches 86400, paints the second image as chosen and stores 86400, which
			// CldModeM28 shows as "1天内".
			if (timeOutValues[groupPosition] == timeOutValues[0]) {
				CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupPosition]);
			}
			if (timeOutValues[groupPosition] == timeOutValues[1]) {
				CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupPosition]);
			}
			if (timeOutValues[groupPosition] == timeOutValues[2]) {
				CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
				CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
				CldFavorSetting.setCloudDestDuration(timeOutValues[groupPosition]);
			}
		}
	}


	/**
	 * If the duration matches none of the three values, for example the unset value 0, no image is
	 * changed.
	 */
	private void updateChoose(long duration){
		
		if (duration == timeOutValues[0]) {
			CldModeUtils.setWidgetDrawable(imgChoose1, 42821);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
		}
		if (duration == timeOutValues[1]) {
			CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42821);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42820);
		}
		if (duration == timeOutValues[2]) {
			CldModeUtils.setWidgetDrawable(imgChoose1, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose2, 42820);
			CldModeUtils.setWidgetDrawable(imgChoose3, 42821);
		}
	
	}
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
	
	private void initParams() {
	}

	@Override
	protected String getModeName() {
		return "M281.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
