/*
 * Settings screen with four list rows for cloud syncing of favorites and cloud destinations.
 * onInit binds the back button and list, then registers a sync listener that hands every sync
 * result to CldFavoritesUtil.syncFavoritesFinish with this mode's context. The adapter wires each
 * row as it is bound: row 0 toggles favorites auto-sync and may start a sync, row 2 toggles cloud
 * destination auto-sync, and row 3 shows the stored duration and opens CldModeM281. The lblTime
 * field captured in row 3 is shared with RefeshCloudTips, which onReEnter runs again so the label
 * shows a duration picked in CldModeM281.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.setting.CldSysSetting;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeM28 extends BaseHFModeFragment {

	private HFLabelWidget lblTime;
	private final int WIDGET_ID_BTN_BACK = 1;

	// 设置列表
	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;

	@Override
	protected boolean onInit() {
		initControls();
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		return super.onInit();
	}

	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft",  new HMIOnCtrlClickListener() );//设置返回按钮

		//设置列表
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,"ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
		// On first use with auto-sync already enabled, this keeps auto-sync on and clears the
		// first-use flag.
		if(CldSysSetting.isFirstUseKCloud() && CldFavorSetting.isAutoSyncKCloud()) {
			CldFavorSetting.setAutoSyncKCloud(true);
			CldSysSetting.setFirstUseKCloud(false);
		}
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
			// Four fixed rows with no children, since getChildCount is 0 and getChildData returns
			// null.
			return 4;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget mHFLayerWidget = (HFLayerWidget) groupView;
			switch (groupPosition) {
			case 0:
				final HFCheckBoxWidget checkBox1 = (HFCheckBoxWidget) mHFLayerWidget.findWidgetByName("CheckBox1");
				// The checkbox is initialised from the stored setting each time the row is bound,
				// so it follows changes made elsewhere.
				checkBox1.setChecked(CldFavorSetting.isAutoSyncKCloud());
				checkBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean checked) {
						CldFavorSetting.setAutoSyncKCloud(checked);
						// Both flags always get the same value here, so a sync started from this
						// checkbox takes the Wi-Fi branch of synch() and runs only while Wi-Fi is
						// connected.
						CldFavorSetting.setAutoSyncForWifi(checked);
						if(checked && CldKAccountUtil.getInstance().isLogined())
							synch();
					}
				});
				break;
			case 1:
				
				break;
			case 2:
				final HFCheckBoxWidget checkBox3 = (HFCheckBoxWidget) mHFLayerWidget.findWidgetByName("CheckBox3");
				checkBox3.setChecked(CldCloudDestination.getInstance().isAutoSync());
				checkBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean checked) {
						
						CldCloudDestination.getInstance().setAutoSync(checked);
					}
				});
				
				break;
			case 3:
				HFImageWidget imgAn = (HFImageWidget) mHFLayerWidget.findWidgetByName("imgAn");
				// lblTime stays null until this row is bound, and RefeshCloudTips skips the label
				// until then.
				lblTime = (HFLabelWidget) mHFLayerWidget.findWidgetByName("lblTime");
				// Fills the label as soon as the row exists, instead of waiting for the next
				// onReEnter.
				RefeshCloudTips();
				imgAn.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						HFModesManager.createMode(CldModeM281.class);
					}
				});
				break;
			}
			return groupView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View childView) {
			return null;
		}
	}

	// listview 点击事件 group
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget view, HFLayerWidget childView, int groupPosition) {
			// Only row 3 reacts to a tap, opening the same duration picker as the imgAn image.
			switch (groupPosition) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				HFModesManager.createMode(CldModeM281.class);
				break;
			}
		}
	}
	protected void RefeshCloudTips(){
		//默认直接为1天内
		String strTime = "1天内";
		// A stored duration of 0 keeps the default "1天内". Otherwise seconds are turned into hours,
		// e.g. 43200 / 3600 = 12 gives "12小时内". Any hour count other than 12, 24 or 72 also keeps
		// the default.
		if(CldFavorSetting.getCloudDestDuration() != 0){
			int timelong = (int)CldFavorSetting.getCloudDestDuration()/3600;
			switch(timelong){
			case 12:
				strTime = "12小时内";
				break;
			case 24:
				strTime = "1天内";
				break;
			case 72:
				strTime = "3天内";
				break;
			}
		}
		if(lblTime != null)
			lblTime.setText(strTime);
	}
	
	@Override
	protected boolean onReEnter() {
		// Runs on return from CldModeM281 so the label reflects the duration just chosen.
		RefeshCloudTips();
		return super.onReEnter();
	}
	
	
	private void synch() {

		// Nothing is synced unless auto-sync is on and a network is connected. With the Wi-Fi flag
		// set, the sync also needs Wi-Fi.
		if (CldFavorSetting.isAutoSyncKCloud() && CldNaviUtil.isNetConnected()) {
			if (!CldFavorSetting.isAutoSyncForWifi()) {
				CldFavoritesUtil.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
						getModeName(), getContext());
			} else {
				if (CldPhoneNet.isWifiConnected()) {
					CldFavoritesUtil.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
							getModeName(), getContext());
				}

			}
		}
	}
	
	OnSyncListener mOnSyncListener = new OnSyncListener() {
		
		@Override
		public void onSync(SyncError error) {
			// Called for syncs on the shared CldFavoritesSync instance, with the error passed
			// through unchanged.
			CldFavoritesUtil.syncFavoritesFinish(error,
					getContext());
		}
	};

	@Override
	protected String getModeName() {
		// Layout resource loaded for this mode.
		return "M28.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
