/*
 * Runs a settings screen with the same three voice switches as the list, but each toggle is
 * written straight into the electronic-dog preferences. The adapter seeds each check box from
 * CldEDogSetting and saves every change at once through its setter. No change is pushed into the
 * navigation voice settings here, and there is no auto-close timer. The left button only returns
 * to the previous mode, because nothing is left to commit.
 */
package com.belbetra.cm.ui.edog.mode;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEDogSetting;
import com.belbetra.cm.util.CldModeUtils;

public class CldModeM29 extends BaseHFModeFragment {
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					break;
			}
		}
	}

	private static final int WIDGET_ID_BTN_LEFT = 1;

	private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
	/**
	 * These flags only hold the value loaded when a row is bound; toggles go directly to
	 * CldEDogSetting and do not update them.
	 */
	private boolean isElecChecked = false; //电子狗 
	private boolean isSafeChecked = false; //安全提示
	private boolean isTmcChecked = false; //路况播报

	private HFExpandableListWidget mListWidget;
	private SetListAdapter mListAdapter; //列表适配器

	@Override
	protected String getModeName() {
		return "M29.lay";
	}

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		// Without a ListSetUp widget no adapter is attached, so none of the switches is shown or
		// saved.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		if (mListWidget != null) {
			mListAdapter = new SetListAdapter();
			mListWidget.setAdapter(mListAdapter);
		}
		return false;
	}

	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");

		return true;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			int msgId = message.what;
			switch (msgId) {
				default:
					break;
			}
		}
	}

	private class SetListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// Three rows: 0 is the camera voice, 1 the safety prompt and 2 the traffic report.
			// getGroupData has no case for any other position.
			return 3;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {

			HFLayerWidget layer = (HFLayerWidget) view;
			if (layer != null) {
				HFLabelWidget lblElectronic = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblElectronic");
				HFCheckBoxWidget chkBox = (HFCheckBoxWidget) CldModeUtils.findWidgetByName(layer, "CheckBox1");
				switch (groupPosition) {
					case 0:
						lblElectronic.setText("电子狗播报");
						// Reads the stored preference, which is true when the key has never been
						// written, so a fresh install shows the box checked.
						isElecChecked = CldEDogSetting.isPlayCamera();
						chkBox.setChecked(isElecChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								// Saves immediately on each toggle, so leaving through the left
								// button keeps every change already made.
								CldEDogSetting.setPlayCamera(isChecked);
							}
						});
						break;
					case 1:
						lblElectronic.setText("安全提示播报");
						isSafeChecked = CldEDogSetting.isPlaySafe();
						chkBox.setChecked(isSafeChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								CldEDogSetting.setPlaySafe(isChecked);
							}
						});
						break;
					case 2:
						lblElectronic.setText("路况播报");
						isTmcChecked = CldEDogSetting.isPlayTmc();
						chkBox.setChecked(isTmcChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								CldEDogSetting.setPlayTmc(isChecked);
							}
						});
						break;
				}
			}
			return null;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return null;
		}
	}

}
