/*
 * Shows a settings screen with a back button and one button that switches the Norvitia feature
 * flag on or off. onInit sets the button's label and background from CldNorvitiaApi's current
 * flag. A click flips the flag, saves it through CldNorvitiaApi, updates the button to match and
 * shows a short toast.
 */
package com.belbetra.cm.norvitia;

import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;

public class CldModeP1 extends BaseHFModeFragment {
	/**
	 * The ids passed to initControl; the click listener tells the two buttons apart by these
	 * values.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_START_NORVITIA = 2;
	/**
	 * The widget wrapper and the Android Button inside it are both kept, because the label is set
	 * through the wrapper and the colour and background through the Button.
	 */
	private HFButtonWidget start_Nj = null;
	private Button btn_start_Nj = null;

	@Override
	protected String getModeName() {
		return "P1.lay";
	}

	@Override
	protected boolean onInit() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_START_NORVITIA, this,
				"btnSendCar1", listener, true, true);
		start_Nj = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,
				"btnSendCar1");
		btn_start_Nj = (Button) start_Nj.getObject();
		if (start_Nj != null) {
			// With the feature on, the button shows the disable label on background two. With it
			// off, it shows the enable label on background three. The click handler uses the same
			// pairs.
			if (CldNorvitiaApi.isSupportNorvitia()) {
				btn_start_Nj.setTextColor(0xffffffff);
				btn_start_Nj.setBackgroundResource(R.drawable.dialog_item_background_two);
				start_Nj.setText("停用智行南京");
			} else {
				btn_start_Nj.setTextColor(0xffffffff);
				start_Nj.setText("启用智行南京");
				btn_start_Nj
						.setBackgroundResource(R.drawable.dialog_item_background_three);
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onClose() {
		super.onClose();
		return super.onClose();
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				// Leaves this screen without changing the flag.
				HFModesManager.returnMode();
				break;
			// Toggles the flag, then saves it. The save writes the current flag, so
			// setSupportNorvitia must run first.
			case WIDGET_ID_BTN_START_NORVITIA:
				if (CldNorvitiaApi.isSupportNorvitia()) {
					btn_start_Nj.setTextColor(0xffffffff);
					start_Nj.setText("启用智行南京");
					btn_start_Nj
							.setBackgroundResource(R.drawable.dialog_item_background_three);
					CldNorvitiaApi.setSupportNorvitia(false);
					// Persists the new value, so initNj_status restores it on the next start.
					CldNorvitiaApi.saveNj_status();
					Toast.makeText(getActivity(), "已停用智行南京", Toast.LENGTH_SHORT)
							.show();
				} else {
					btn_start_Nj.setTextColor(0xffffffff);
					start_Nj.setText("停用智行南京");
					btn_start_Nj
							.setBackgroundResource(R.drawable.dialog_item_background_two);
					CldNorvitiaApi.setSupportNorvitia(true);
					CldNorvitiaApi.saveNj_status();
					Toast.makeText(getActivity(), "已启用智行南京", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	}
}
