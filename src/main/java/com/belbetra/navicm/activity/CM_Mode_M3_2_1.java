/*
 * Lets the user pick the cloud destination duration from three fixed choices shown as radio rows.
 * The label array and the seconds array run in parallel: row i shows timeOutArrays[i] and stores
 * timeOutValues[i]. A row's radio is checked when the stored duration equals that row's value. A
 * tap saves the value and redraws this list, and CM_Mode_M3_2 redraws its own rows when it is
 * re-entered.
 */
package com.belbetra.navicm.activity;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;

public class CM_Mode_M3_2_1 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mLstCircum = null;
	private String systemDataFilePath = "";
	/**
	 * Must stay the same length as timeOutValues, because the group count comes from this array
	 * while clicks and radio checks index the other one.
	 */
	private String[] timeOutArrays = {"12小时内","一天内","三天内"};
	/**
	 * Seconds for 12, 24 and 72 hours (for example, 12 × 3600 = 43200); these are the hour values
	 * CM_Mode_M3_2 turns back into labels.
	 */
	private long[] timeOutValues = {43200, 86400, 259200};
	
	@Override
	protected String getModeName() {
		return "M3_2_1.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return true;
	}

	private boolean initControls() {
		HMIOnCtrlClickListener kcloudClickListner = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", kcloudClickListner, true, true);

		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstTypes_Dialect");
		if (mLstCircum != null) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}

		return true;
	}

	@Override
	protected boolean onClose() {
		if (systemDataFilePath != null && systemDataFilePath.length() > 0) {
			SystemDataDeal.writerObject(systemDataFilePath);
			InitializationBeansKey initializationBeansKey = SystemDataDeal.getLocalObject(systemDataFilePath);
			if (initializationBeansKey != null) {
				HMIModeUtils.initializationBeansKey = initializationBeansKey;
				System.out.println("");
			}
		}

		return super.onClose();
	}

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return timeOutArrays.length;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0 ;
		}

		@Override
		public View getGroupData(int position, View v) {

			HFLayerWidget layerWidget = (HFLayerWidget) v;
			HFLabelWidget label = (HFLabelWidget) layerWidget.findWidgetByName("lblSystem_Recommended");
			HFRadioButtonWidget radioButton = (HFRadioButtonWidget) layerWidget.findWidgetByName("rdChoose");
			System.out.println("M3_2_1 rdChoose ="+radioButton);
			if(label != null){
				label.setText(timeOutArrays[position]);
			}
			// The match is exact on seconds. A stored 0, which CM_Mode_M3_2 shows as one day,
			// matches no entry and leaves every radio unchecked.
			if (CldSysSetting.getCloudDestDuration()==timeOutValues[position]) {
				if(radioButton != null){
					radioButton.setChecked(true);
				}
			}else{
				if(radioButton != null){
					radioButton.setChecked(false);
				}
			}

			return v;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View v) {
			return null;
		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfWidget) {
			switch (hfWidget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget hmiBaseWidget, HFLayerWidget widgetLayer, int groupPosition) {
			// groupPosition is used directly as the index into timeOutValues; the redraw then
			// moves the checked radio to the tapped row.
			CldSysSetting.setCloudDestDuration(timeOutValues[groupPosition]);
			mLstCircum.notifyDataChanged();	
		}

	}

}
