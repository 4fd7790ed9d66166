/*
 * Builds the cloud-sync settings screen as a four-row list whose rows read and write CldSysSetting
 * flags: auto sync, Wi-Fi-only sync, a destination-duration toggle, and a row that shows the
 * chosen duration and opens CM_Mode_M3_2_1 to change it. Tapping a row flips its flag, and some
 * taps start a full manual sync through synch(). Framework messages report sync progress and
 * results as toasts. On close the system data file is written, read back and installed in
 * HMIModeUtils.initializationBeansKey for other screens. On re-entry the list is redrawn, so a
 * duration picked in the sub-screen appears.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;

public class CM_Mode_M3_2 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Stays null if the layout has no "lstKCloud" widget, so onReEnter checks it before redrawing.
	 */
	private HFExpandableListWidget mLstCircum= null;
	/**
	 * Filled in onInit from NaviAppCtx; a null or empty path makes onClose skip the write and
	 * read-back.
	 */
	private String systemDataFilePath = "";

	@Override
	protected String getModeName() {
		return "M3_2.lay";
	}

	@Override
	protected boolean onInit() {
		systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
		initControls();
		return true;
	}

	private boolean initControls() {
		HMIOnCtrlClickListener kcloudClickListner = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", kcloudClickListner, true, true);

		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstKCloud");
		if (mLstCircum != null) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		setOnMessageListener(new HMIOnMessageListener());

		// The first-use dialog (id 13) appears only when auto sync is already on. The first-use
		// flag is cleared only in that branch, so with auto sync off the check runs again on every
		// init.
		if (CldSysSetting.isFirstUseKCloud()) {
			if (CldSysSetting.isAutoSyncKCloud()) {
				CldCustomDialogUtil.showDialog(getActivity(), 13, this);
				CldSysSetting.setFirstUseKCloud(false);
			}
		}
		return true;
	}

	@Override
	public void onDialogItemClick(int dialogID, int selectItem) {
	}

	@Override
	protected boolean onClose() {
		// The file is written and then read back, so HMIModeUtils.initializationBeansKey holds the
		// object as stored. A null read leaves the previous shared object in place.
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
	
	@Override
	protected boolean onReEnter() {
		// Redrawing on re-entry lets rows 2 and 3 show a duration chosen in CM_Mode_M3_2_1, which
		// is opened from this screen.
		if(mLstCircum != null){
			mLstCircum.notifyDataChanged();
		}
		return super.onReEnter();
	}
	
	/**
	 * Each of the four groups is a single row with no children, so getChildCount is 0 and
	 * getChildData returns null; getGroupData fills each row by its position.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return 4;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0 ;
		}

		@Override
		public View getGroupData(int position, View v) {

			HFLayerWidget layerWidget = (HFLayerWidget) v;
			if (position == 0) {
				HFCheckBoxWidget cbAuto = (HFCheckBoxWidget) layerWidget.findWidgetByName("cbBox1");
				cbAuto.setChecked(CldSysSetting.isAutoSyncKCloud());
			} else if (position == 1) {
				HFCheckBoxWidget cbAuto = (HFCheckBoxWidget) layerWidget.findWidgetByName("cbBox2");
				HFLabelWidget lblSync = (HFLabelWidget) layerWidget.findWidgetByName("lblKCloud3");
				HFLabelWidget lblSyncInfo = (HFLabelWidget) layerWidget.findWidgetByName("lblKCloud4");
				cbAuto.setChecked(CldSysSetting.isAutoSyncForWifi());
				lblSync.setText("仅在Wi-Fi下自动同步");

				// The Wi-Fi row uses the on colours only while auto sync is on. This matches the
				// group click handler, which ignores taps on this row when auto sync is off.
				if (CldSysSetting.isAutoSyncKCloud()) {
					((TextView)lblSync.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
					((TextView)lblSyncInfo.getObject()).setTextColor(getResources().getColor(R.color.complete_status_text_color));
				} else {
					((TextView)lblSync.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
					((TextView)lblSyncInfo.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
				}
			}else if (position == 2) {
				HFCheckBoxWidget cbAuto = (HFCheckBoxWidget) layerWidget.findWidgetByName("cbBox3");
				cbAuto.setChecked(CldSysSetting.isAutoSyncCloudDestDuration());
			}
			// group 2 also runs the duration row setup
			if (position == 2 || position == 3) {
				HFImageWidget imgFavor = (HFImageWidget) layerWidget.findWidgetByName("imgSystem_Recommended_");
				HFLabelWidget lblSync = (HFLabelWidget) layerWidget.findWidgetByName("lblHours");
				String str = "";
				
				System.out.println("M3 Kyun = "+CldSysSetting.getCloudDestDuration());
				// A stored duration of 0 shows the one-day label. Otherwise the cast applies
				// before the division, so seconds become whole hours: 43200 gives 12 and the
				// 12-hour label, and 259200 gives 72 and the three-day label. Any other value,
				// such as 7200 giving 2, falls back to the one-day label.
				if (CldSysSetting.getCloudDestDuration() == 0) {
					str = "一天内";
				} else {
					int hour = (int) CldSysSetting.getCloudDestDuration()/3600;
					switch (hour) {
					case 12:
						str = "12小时内";
						break;
					case 24:
						str = "一天内";
						break;
					case 72:
						str = "三天内";
						break;
					default:
						str = "一天内";
						break;
					}
				}
				if(lblSync != null){
					lblSync.setText(str);
				}
				if(imgFavor != null){
					// Tapping the row's image opens the duration picker, the same screen that a
					// tap on group 3 opens.
					imgFavor.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
						
						@Override
						public void onClick(HFBaseWidget hfBaseWidget) {
							HFModesManager.createMode(CM_Mode_M3_2_1.class);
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
		public void OnHandleMessage(Context hfModeContext, Message message) {
			// Messages 10054 and 10055 both close any open progress dialog before showing the
			// success or failure toast. Message 10057 starts a sync under the same conditions that
			// synch() applies to a row tap.
			switch (message.what) {
			case 10057:
				synch();
				break;
			case 10056:
				Toast.makeText(HFModesManager.getCurrentContext(), HFModesManager.getCurrentContext().getString(R.string.synchLogining), Toast.LENGTH_SHORT).show();
				break;
				
			case 10054:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),CM_Mode_M3_2.this.getString(R.string.synchSucced), Toast.LENGTH_SHORT).show();
				break;
			case 10055:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),CM_Mode_M3_2.this.getString(R.string.synchFail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget hmiBaseWidget, HFLayerWidget widgetLayer, int groupPosition) {
			if (groupPosition == 0) {
				// The no-network toast does not stop the toggle: the flag still flips, and synch()
				// then applies its own network check.
				if (!NaviAppUtil.isNetConnected()){
					CldDialog.showToast(getActivity(), "网络异常");
				}

				// synch() runs before the Wi-Fi flag is updated, so it reads the previous
				// Wi-Fi-only value. Afterwards Wi-Fi-only is forced to match auto sync, so turning
				// auto sync on also turns Wi-Fi-only on.
				CldSysSetting.setAutoSyncKCloud(!CldSysSetting.isAutoSyncKCloud());
				synch();
				CldSysSetting.setAutoSyncForWifi(CldSysSetting.isAutoSyncKCloud());
			}else if (groupPosition == 1){
				if(CldSysSetting.isAutoSyncKCloud()){  //仅在WIFI下自动同步
					CldSysSetting.setAutoSyncForWifi(!CldSysSetting.isAutoSyncForWifi());
				}
			}else if (groupPosition == 2){
				// Only the flag flips here; the duration value itself is chosen in CM_Mode_M3_2_1.
				CldSysSetting.setAutoSyncCloudDestDuration(!CldSysSetting.isAutoSyncCloudDestDuration());
			}else if (groupPosition == 3){
				HFModesManager.createMode(CM_Mode_M3_2_1.class);
			}

		}
	}
	
	/**
	 * A full manual sync starts only when auto sync is on and a network is connected. With
	 * Wi-Fi-only set, it also requires Wi-Fi; otherwise any connection is enough. Nothing is
	 * reported when a condition fails.
	 */
	private void synch() {
		if (CldSysSetting.isAutoSyncKCloud() && HMIModeUtils.isNetworkConnected()) {
			 if(CldSysSetting.isAutoSyncForWifi()){ //wifi下才同步
				 if(HMIModeUtils.isWifiConnected()){
					 CldSynchUtil.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ALL);
				 }
			}else{
				 CldSynchUtil.getInstance().manualSync(CldFavorites.SynchType.SYNCH_ALL);
			}
		}
	}
}
