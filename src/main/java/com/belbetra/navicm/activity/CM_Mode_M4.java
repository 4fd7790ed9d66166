/*
 * Display-settings screen with two toggle rows. One row controls special tips, stored in
 * CldSetting. The other controls dynamic road names, kept in the map view's user settings and
 * mirrored into the shared InitializationBeansKey. onInit takes the map view and the shared key
 * object before building controls, because the row-1 handler uses both. On close the system data
 * file is written, and message 10006 opens CM_Mode_N11.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

public class CM_Mode_M4 extends BaseHFModeFragment {
	private final static int WIDGET_ID_BTN_BACK = 1;
	private HPSysEnv sysEnv = null;
	private HPMapView mapView = null;
	private HFExpandableListWidget mLstCircum = null ;
	/**
	 * Refers to the same object as HMIModeUtils.initializationBeansKey at init time, so edits made
	 * here show through that shared field. When it is null, row 1 gets neither its state nor its
	 * click handler.
	 */
	private InitializationBeansKey initializationBeansKey = null ;
	private String systemDataFilePath = "";
	@Override
	protected String getModeName() {
		return "M4.lay";
	}

	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		mapView = sysEnv.getMapView();
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
		initControls();
		return true;
	}

	private boolean initControls() {
		HMIOnCtrlClickListener toolbarClickListner = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", toolbarClickListner, true, true);

		mLstCircum = (HFExpandableListWidget)HMIModeUtils.findWidgetByName(this, "lstDisplay_Settings");
		if(mLstCircum != null){
			mLstCircum.setAdapter(new HMIMenusAdapter());
		}
		
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	@Override
	protected boolean onClose() {
		// Only writes the data file and does not read it back into HMIModeUtils; the row-1 handler
		// has already edited that shared object in place.
		if(systemDataFilePath != null && systemDataFilePath.length() > 0){
			SystemDataDeal.writerObject(systemDataFilePath);
		}
		return false;
	}

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int position, View v) {
			HFLayerWidget layerWidget = (HFLayerWidget)v ;
			if (position == 0) {
				final HFCheckBoxWidget cbOn_Special_Tips = (HFCheckBoxWidget)HMIModeUtils.findWidgetByName(layerWidget, "cbOn_Special_Tips_");
				if(cbOn_Special_Tips != null){
					// The stored key holds the inverse of the checkbox. The default false shows
					// the box checked, and the listener saves !isChecked, so unchecking stores
					// true and the next draw shows the box unchecked.
					if(CldSetting.getBoolean("key_is_checked", false)){
						cbOn_Special_Tips.setChecked(false);
					}else{
						cbOn_Special_Tips.setChecked(true);
					}
					
					
					cbOn_Special_Tips.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
						
						@Override
						public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
							cbOn_Special_Tips.setChecked(isChecked);
							CldSetting.put("key_is_checked", !isChecked);
						}
					});
					
				}
			}
			if(position == 1){
			    final HFCheckBoxWidget cbDynamic_Display = (HFCheckBoxWidget)HMIModeUtils.findWidgetByName(layerWidget, "cbDynamic_Display");
				if(cbDynamic_Display != null && initializationBeansKey != null){
					final HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
					// The checkbox starts from the map view's own setting, not from the key
					// object.
					mapView.getUserSettings(userSetting);	
					boolean isDynamicRoadName = userSetting.isDynamicRoadName();
					cbDynamic_Display.setChecked(isDynamicRoadName);
					cbDynamic_Display.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The settings are read again at click time, so the toggle flips the
							// current map value even if it changed after the row was drawn. The
							// new value then goes to the checkbox, the key object and the map
							// view.
							mapView.getUserSettings(userSetting);
							boolean isDynamicRoadName = userSetting.isDynamicRoadName();
							cbDynamic_Display.setChecked(!isDynamicRoadName);
							initializationBeansKey.setDynamicRoadNameValue(!isDynamicRoadName);
							userSetting.setDynamicRoadName(!isDynamicRoadName);
							mapView.setUserSettings(userSetting);
						}
					}); 
					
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
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context contextModel, Message message) {
			switch (message.what) {
			case 10006:
				HFModesManager.createMode(CM_Mode_N11.class);
				break;
			}
		}

	}
}
