/*
 * Edits the route preference: two mutually exclusive toggle buttons plus an avoid-busy checkbox.
 * Button 1 maps to preference 16, button 2 to preference 2, and neither selected to preference 1.
 * onInit snapshots the saved values and syncs the widgets to them. Confirm writes the new values
 * and returns. If the checkbox or preference differs from the snapshot, it sends message 2020 to
 * the mode that is then current. Toggles and checking the box also log statistics events.
 */
package com.belbetra.cm.ui.route.mode;

import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;

public class CldModeF3 extends BaseHFModeFragment {

	/**
	 * Click ids used by bindControl and the listener switch.
	 */
	private final int WIDGET_ID_BTN_CANCEL = 1;
	private final int WIDGET_ID_BTN_CONFIRM = 2;
	private final int WIDGET_ID_CHECKBOX = 3;
	private final int WIDGET_ID_LAYER_TOOLBAR = 4;
	private final int WIDGET_ID_IMG_ASHES = 5;

	private final int WIDGET_ID_BTN_CHOOSE1 = 6;
	private final int WIDGET_ID_BTN_CHOOSE2 = 7;

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

	private HFLayerWidget mLayer;
	private HFCheckBoxWidget mCheckWidget;
	private HFButtonWidget mChoose1;
	private HFButtonWidget mChoose2;

	@Override
	protected boolean onInit() {
		// Snapshot compared on confirm to decide whether to send message 2020.
		isBusy = CldRoutePreUtil.getAvoidBusy();
		mRoutePlanMode = CldRoutePreUtil.getPreference();
		isPortrait = CldModeUtils.isPortraitScreen();
		initData();
		// initControls must come before initLayers, because initLayers uses mCheckWidget.
		initControls();
		initLayers();
		
		// Reuses the toggle logic. A saved 16 or 2 flips the matching button, and a saved 1
		// matches no case. It logs the same event a tap would.
		updateChoose(CldRoutePreUtil.getPreference());

		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);

		mCheckWidget = (HFCheckBoxWidget) CldModeUtils.initControl(
				WIDGET_ID_CHECKBOX, this, "CheckBox1", mClickListener, true,
				true);

		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);

		bindControl(WIDGET_ID_BTN_CHOOSE1, "btnChoose1", mClickListener);
		bindControl(WIDGET_ID_BTN_CHOOSE2, "btnChoose2", mClickListener);

		mChoose1 = getButton(WIDGET_ID_BTN_CHOOSE1);
		mChoose2 = getButton(WIDGET_ID_BTN_CHOOSE2);
		// Logs an event only when the box becomes checked, not when it is cleared.
		mCheckWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
			@Override
			public void onCheckedChanged(HFBaseWidget bw, boolean isChecked) {
				if (isChecked) {
					CldLog.d("Statistics", "onEvent");
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_AvoidTmcValue");
				}
			}
		});
		return true;
	}

	@Override
	protected boolean initLayers() {
		// The checkbox mirrors the saved avoid-busy value.
		if (CldRoutePreUtil.getAvoidBusy()) {
			mCheckWidget.setChecked(true);
		} else {
			mCheckWidget.setChecked(false);
		}
		return false;
	}


	private void updateChoose(int flag) {
		// Flag values match the preference codes stored on confirm. Each case clears the other
		// button, so at most one stays selected.
		switch (flag) {
		case 2:// 避开高速
			mChoose1.setSelected(false);
			// Tapping an already selected button clears it and logs the suggested-route event
			// instead of its own.
			if (mChoose2.getObject().isSelected()) {
				mChoose2.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_SuggesttedValue");
			} else {
				mChoose2.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_HighWayValue");
			}
			break;
		case 16:// 避开收费
			if (mChoose1.getObject().isSelected()) {
				mChoose1.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_SuggesttedValue");
			} else {
				mChoose1.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_LeastTollValue");
			}
			mChoose2.setSelected(false);
			break;
		}
	}

	private void initData() {
	}

	@Override
	protected String getModeName() {
		return "F3.lay";
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget uiWidget) {
			int id = -1;
			id = uiWidget.getId();
			switch (id) {
			case WIDGET_ID_BTN_CANCEL:
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CHOOSE1:
				updateChoose(16);
				break;
			case WIDGET_ID_BTN_CHOOSE2:
				updateChoose(2);
				break;
			case WIDGET_ID_BTN_CONFIRM:
				// Avoid-busy is saved from the checkbox before the preference is decided.
				CldRoutePreUtil.setAvoidBusy(mCheckWidget.getChecked());
				// Button 1 is checked first. updateChoose keeps the two exclusive, so the order
				// only matters if both were somehow selected.
				if (((Button) mChoose1.getObject()).isSelected()) {
					// 避开收费
					CldRoutePreUtil
							.setPreference(16);
				} else if (((Button) mChoose2.getObject()).isSelected()) {
					// 避开高速
					CldRoutePreUtil
							.setPreference(2);
				} else {
					CldRoutePreUtil
							.setPreference(1);
				}
				// The message below goes to whatever getCurrentMode reports after this return.
				HFModesManager.returnMode();
				// For example, a saved 1 changed to 16 sends 2020, while confirming with nothing
				// changed sends nothing.
				if (mCheckWidget.getChecked() != isBusy
						|| mRoutePlanMode != CldRoutePreUtil.getPreference()) {
					HFModesManager.getCurrentMode().sendEmptyMessage(2020);
				}
				break;
			}
		}
	}

	/**
	 * Field defaults, replaced by onInit before any click.
	 */
	private boolean isPortrait = true;
	private boolean isBusy = false;
	private int mRoutePlanMode = 1;

}
