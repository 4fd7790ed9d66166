/*
 * Shows a three-row settings sub-list. Row 0 binds "CheckBox1" to the CldSetting key "w_is_enter",
 * and the back button returns to the previous mode. initControls binds the back button, creates
 * the adapter, and attaches it to "ListSetUp" in one step. No group-click listener is set, so the
 * rows react only through their own widgets.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.setting.CldSetting;

public class CldModeM23  extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_BACK 	 	        = 1;
	private 	HFExpandableListWidget mListSetUp;
	private     HMISetAdapter       hmisetAdapter;
	@Override
	protected boolean onInit() {
		initParams();
		// initControls also creates and sets the adapter, so there is no separate initDatas step
		// here.
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		return true;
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
		public View getGroupData(int groupPosition, View view) {
			// Each group row is cast to HFLayerWidget so that row 0's checkbox can be found by
			// name.
			HFLayerWidget layer = (HFLayerWidget)view; 
			switch (groupPosition) {
			case 0:
				final HFCheckBoxWidget checkbox1 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox1");
				// The checkbox is set from the stored value each time row 0 is bound.
				if(CldSetting.getBoolean("w_is_enter")){
					checkbox1.setChecked(true);  
				} else {
					checkbox1.setChecked(false); 
				}

				// A new listener is attached on every bind. Toggling mirrors the state onto the
				// checkbox and stores it under "w_is_enter".
				checkbox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){
					@Override
					public void onCheckedChanged(HFBaseWidget arg0,
							boolean ischecked) {
							checkbox1.setChecked(ischecked);
							CldSetting.put("w_is_enter", ischecked);
					}
				});
				break;
			}
			// Rows 1 and 2 are returned as they are, with no data bound.
			return view;
		}
		
		@Override
		public int getGroupCount() {
			// Three rows are reported, but only row 0 has a case in getGroupData.
			return 3;
		}
		
		@Override
		public View getChildData(int arg0, int arg1, View arg2) {
			return null;
		}
		
		@Override
		public int getChildCount(int arg0) {
			return 0;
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
		return "M23.lay";
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
}
