/*
 * Runs a settings screen with three voice-announcement switches that auto-closes after 8 seconds
 * without interaction. The adapter fills three list rows, seeds each flag from the current
 * navigation voice switches and lets the check boxes change only the local flags. Tapping the
 * complete button or the image copies the flags into the electronic-dog preferences, pushes them
 * into the navigation settings and returns to the previous mode. Every click and toggle restarts
 * the countdown through resetSendMessage. Closing by timeout returns without saving the flags.
 */
package com.belbetra.cm.ui.edog.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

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
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeF18 extends BaseHFModeFragment {
	/**
	 * Both bound controls lead to the same commit path, and the countdown restarts first so the
	 * screen cannot close while the commit runs.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			resetSendMessage();
			int id = widget.getId();
			switch (id) {
				case WIDGET_ID_BTN_COMPLETE:
				case WIDGET_ID_IMG_ASHES:
					doComplete();
					break;
			}
		}
	}
	private static final int WIDGET_ID_BTN_COMPLETE = 1;
	private static final int WIDGET_ID_IMG_ASHES = 2;
	private static final int FINISH_MODE = 1;
	private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
	/**
	 * The three flags hold unsaved choices between the list binding and doComplete; nothing is
	 * stored until the complete button is pressed.
	 */
	private boolean isElecChecked = false; //电子狗 
	private boolean isSafeChecked = false; //安全提示
	private boolean isTmcChecked = false; //路况播报

	private HFExpandableListWidget mListWidget;
	private SetListAdapter mListAdapter; //列表适配器

	@Override
	protected String getModeName() {
		return "F18.lay";
	}

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		// Starts the 8-second auto-close countdown as soon as the screen is initialised, before
		// any user input.
		resetSendMessage();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		// The list is optional: if the layout has no widget named ListSetUp, no adapter is
		// attached and the three flags keep their false defaults.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		if (mListWidget != null) {
			mListAdapter = new SetListAdapter();
			mListWidget.setAdapter(mListAdapter);
			((ListView) mListWidget.getObject()).setVerticalScrollBarEnabled(false);
		}
		return false;
	}

	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
		return true;
	}

	/**
	 * Writes to the electronic-dog preferences before setEdogSetting, because setEdogSetting reads
	 * those preferences back to set the navigation voice switches; reversing the order would apply
	 * the previous values.
	 */
	private void doComplete() {
		CldEDogSetting.setPlayCamera(isElecChecked);
		CldEDogSetting.setPlaySafe(isSafeChecked);
		CldEDogSetting.setPlayTmc(isTmcChecked);
		CldEDogSetting.setEdogSetting();
		HFModesManager.returnMode();
	}

	/**
	 * Every message id falls to the default branch, so handling a message has no effect.
	 */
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
			// Fixed at three rows, matching the three cases in getGroupData: 0 for the camera
			// voice, 1 for the safety prompt and 2 for the traffic report.
			return 3;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {

			// The row is filled in place and the method returns null. Any row is expected to
			// contain a label named lblElectronic and a check box named CheckBox1.
			HFLayerWidget layer = (HFLayerWidget) view;
			if (layer != null) {
				HFLabelWidget lblElectronic = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblElectronic");
				HFCheckBoxWidget chkBox = (HFCheckBoxWidget) CldModeUtils.findWidgetByName(layer, "CheckBox1");
				switch (groupPosition) {
					case 0:
						lblElectronic.setText("电子狗播报");
						// Each time row 0 is bound, the flag is reloaded from the stored
						// navigation switch, so rebinding a row replaces an unsaved toggle with
						// the stored value.
						isElecChecked = CldNvSetting.isCameraVoiceSwitch();
						chkBox.setChecked(isElecChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								resetSendMessage();
								isElecChecked = isChecked;
							}
						});
						break;
					case 1:
						lblElectronic.setText("安全提示播报");
						isSafeChecked = CldNvSetting.isSafeVoiceSwitch();
						chkBox.setChecked(isSafeChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								resetSendMessage();
								isSafeChecked = isChecked;
							}
						});
						break;
					case 2:
						lblElectronic.setText("路况播报");
						isTmcChecked = CldNvSetting.isTmcVoiceSwitch();
						chkBox.setChecked(isTmcChecked);
						chkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
							@Override
							public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
								resetSendMessage();
								isTmcChecked = isChecked;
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

	/**
	 * msg 8s 关闭界面
	 */
	Handler mF18Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISH_MODE) {
				closeMode();
			}
			super.handleMessage(msg);
		}
	};

	/**重置消息发送保持8s自动关闭界面*/
	protected void resetSendMessage() {
		// Removing the pending message first keeps at most one close message queued. For example,
		// toggling at 3 s moves the close time from 8 s to 11 s.
		mF18Handler.removeMessages(FINISH_MODE);
		mF18Handler.sendEmptyMessageDelayed(FINISH_MODE, 8 * 1000l);
	};

	/**关闭界面清除回调消息*/
	@Override
	protected boolean onClose() {
		// Drops the pending close message so the handler cannot call returnMode after this screen
		// has already closed.
		mF18Handler.removeMessages(FINISH_MODE);
		return super.onClose();
	}

	private void closeMode() {
		mF18Handler.removeMessages(FINISH_MODE);
		HFModesManager.returnMode();
	};

}
