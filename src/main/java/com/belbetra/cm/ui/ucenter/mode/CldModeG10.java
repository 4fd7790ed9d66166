/*
 * Lets the user pick a licence-plate province from 31 buttons. It reads the current choice from
 * the "carPro" intent extra and marks the button whose text equals it as selected. Tapping a
 * province leaves this mode and posts that button's text as message 2055. onInit must read the
 * extra and bind the buttons before refreshDatas runs, because that method looks the buttons up by
 * id and compares their text with carPro.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 
 *         车牌省份选择
 */
public class CldModeG10 extends BaseHFModeFragment {

	private static final int WIDGET_ID_IMG_ASHES = 3;

	private static final int WIDGET_ID_IMG_PRO = 2;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	private static final int WIDGET_ID_BTN_BACK = 1;
	
	private String carPro = "";
	
	/**
	 * Set on a back-key press and cleared on its release, so a release closes the mode only when
	 * the matching press also arrived here.
	 */
	private boolean isClickBackDown = false;

	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
		bindControl(WIDGET_ID_IMG_PRO, "imgProvince");
		// Province buttons get ids 1 + 99 + i, from 101 for "btnProvince1" up to 131 for
		// "btnProvince31"; the click handler's range test between 100 and 200 depends on this
		// numbering.
		for (int i = 1; i < 32; i++) {
			bindControl(WIDGET_ID_BTN_BACK + 99 + i, "btnProvince" + i);
		}
		return true;
	}
	
	private void initDatas() {
		// Null when the extra is absent; refreshDatas treats null and empty alike and then selects
		// nothing.
		carPro = getIntent().getStringExtra("carPro");
	}
	
	private void refreshDatas() {
		for (int i = 1; i < 32; i++) {
			HFButtonWidget widget = getButton(WIDGET_ID_BTN_BACK + 99 + i);
			// Every button is visited, so a selection left over from earlier is cleared and only
			// buttons whose text matches exactly end up selected.
			if (!TextUtils.isEmpty(carPro) && carPro.equals(widget.getText().toString())) {
				widget.setSelected(true);
			} else {
				widget.setSelected(false);
			}
		}
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argment) {
		// eventType 1: keyboard; eventSubtype 1: key down, 2: key up
		if (argment.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& argment.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& argment.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (argment.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& argment.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& argment.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClickBackDown)
				HFModesManager.returnMode();
			isClickBackDown = false;
			return true;
		}
		return false;
	}

	@Override
	protected String getModeName() {
		return "G10.lay";
	}

	@Override
	protected boolean initLayers() {
		return true;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_IMG_PRO:
				break;
			case WIDGET_ID_BTN_BACK:
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
				default:
					if (widget.getId() > 100 && widget.getId() < 200) {
						// The value sent is read from the tapped widget's own text, looked up
						// again by its id.
						HFButtonWidget mButton = getButton(widget.getId());
						HFModesManager.returnMode();
						HFModesManager.sendMessage(null, 2055, mButton.getText().toString(), null);
					}
					break;
			}
		}
	}



}
