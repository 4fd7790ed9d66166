/*
 * Backs a six-row settings list in which only rows 1, 3 and 5 carry live controls: two
 * route-preference buttons with an avoid-busy check box, three voice buttons, and an avoid-route
 * switch. HMISetAdapter wires these each time a row is bound and stores the buttons in fields that
 * the click handlers, updateChoose, updateVoiceChoose and saveRoutePlanMode share. A route-button
 * click first toggles selection in updateChoose and only then lets saveRoutePlanMode read that
 * selection back to persist 16, 2 or 1. The voice type is loaded from the "voicetype" setting in
 * initControls and restored whenever row 3 is bound.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldAvoidUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.setting.CldSetting;

public class CldModeM24 extends BaseHFModeFragment {
	/**
	 * Id under which the "btnLeft" widget is bound; HMIOnCtrlClickListener compares against it to
	 * return to the previous mode.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;
	private CldModeM24 mMode;
	/**
	 * Last voice type chosen or loaded (0, 1 or 3); row 3 uses it to restore button selection when
	 * it is bound again.
	 */
	private int mVoiceType = 0;
	/**
	 * Button fields are null until rows 1 and 3 are bound, and the click handlers and helper
	 * methods dereference them.
	 */
	private HFButtonWidget btnChoose1;
	private HFButtonWidget btnChoose2;
	private HFButtonWidget btnChoose3;
	private HFButtonWidget btnChoose4;
	private HFButtonWidget btnChoose5;

	@Override
	protected boolean onInit() {
		initParams();
		// initParams runs first so mMode is set before the controls and adapter exist.
		initControls();
		return super.onInit();
	}

	private void initParams() {
		mMode = this;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListSetUp");
		mListSetUp.setVisible(true);
		mListSetUp.setAdapter(hmisetAdapter);

		// Falls back to voice type 0 when the setting has never been written.
		mVoiceType = CldSetting.getInt("voicetype", 0);
		return true;
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return 6;
		}

		@Override
		public View getGroupData(int groupPosition, View convertview) {
			// Every row view is treated as a layer widget; rows other than 1, 3 and 5 are returned
			// without any wiring.
			HFLayerWidget widget = (HFLayerWidget) convertview;
			if (groupPosition == 1) {
				HFCheckBoxWidget checkBoxWidget = (HFCheckBoxWidget) widget
						.findWidgetByName("CheckBox1");
				checkBoxWidget.setChecked(CldRoutePreUtil.getAvoidBusy());
				btnChoose1 = (HFButtonWidget) widget.findWidgetByName("btnChoose1");
				btnChoose2 = (HFButtonWidget) widget.findWidgetByName("btnChoose2");
				int pref = CldRoutePreUtil.getPreference();
				// Only a stored preference of 16 or 2 changes the buttons; any other value, such
				// as the 1 written when neither is selected, leaves their current selection as it
				// is.
				if (pref == 16 || pref == 2) {
					btnChoose1.setSelected(pref == 16);
					btnChoose2.setSelected(pref == 2);
				}
				btnChoose1.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						// Selection is toggled before saving because saveRoutePlanMode derives the
						// stored preference from the buttons' selected state.
						updateChoose(16);
						saveRoutePlanMode();
					}
				});

				btnChoose2.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						updateChoose(2);
						saveRoutePlanMode();
					}
				});
				checkBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget,
							boolean isChecked) {
						CldRoutePreUtil.setAvoidBusy(isChecked);
						// Only switching the option on is recorded as a statistics event;
						// switching it off just updates the setting.
						if(isChecked){
							CldNvStatistics.onEvent("eRouteCondition_Event",
									"eRouteCondtion_AvoidTmcValue");
						}
					}
				});
			}

			if (groupPosition == 3) {
				btnChoose3 = (HFButtonWidget) widget.findWidgetByName("btnChoose3");
				btnChoose4 = (HFButtonWidget) widget.findWidgetByName("btnChoose4");
				btnChoose5 = (HFButtonWidget) widget.findWidgetByName("btnChoose5");
				// Restores the selection from mVoiceType each time the row is rebound, so the
				// buttons match the last choice.
				updateVoiceChoose(mVoiceType);
				btnChoose3.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						// Each voice button applies the dialect, persists the same number under
						// "voicetype", then updates the buttons; button 4 maps to 3 and button 5
						// to 1.
						CldVoiceApi.setDialect(0);
						CldSetting.put("voicetype", 0);
						updateVoiceChoose(0);
					}
				});
				btnChoose4.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						CldVoiceApi.setDialect(3);
						CldSetting.put("voicetype", 3);
						updateVoiceChoose(3);
					}
				});
				btnChoose5.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						CldVoiceApi.setDialect(1);
						CldSetting.put("voicetype", 1);
						updateVoiceChoose(1);
					}
				});
			}

			if(groupPosition == 5){
				HFCheckBoxWidget rtChooseBox = (HFCheckBoxWidget) widget.findWidgetByName("CheckBox3");
				// Shows the stored avoid-route switch state; only turning it off is recorded as a
				// statistics event.
				rtChooseBox.setChecked(CldAvoidUtils.getAvoidRouteSwitch());
				rtChooseBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
						CldAvoidUtils.setAvoidRouteSwitch(isChecked);
						if(!isChecked){
							CldNvStatistics.onEvent("eAvoid_Route",
									"eAvoid_Route_Switch_Close");
						}
					}
				});
			}

			return convertview;
		}

		/**
		 * Toggles the route preference buttons for the given preference
		 * (16 = least toll, 2 = highway).
		 */
		private void updateChoose(int choose) {
			switch (choose) {
				case 16:
					// Clicking an already selected button clears it, leaving neither selected; for
					// example, pressing button 1 while it is selected clears both, so
					// saveRoutePlanMode stores 1.
					if(btnChoose1.getObject().isSelected()) {
						btnChoose1.setSelected(false);
						CldNvStatistics.onEvent("eRouteCondition_Event",
								"eRouteCondtion_SuggesttedValue");
					}
					else {
						btnChoose1.setSelected(true);
						CldNvStatistics.onEvent("eRouteCondition_Event",
								"eRouteCondtion_LeastTollValue");
					}
					// The two route buttons are mutually exclusive, so the other button is always
					// cleared.
					btnChoose2.setSelected(false);
					break;
				case 2:
					btnChoose1.setSelected(false);
					if(btnChoose2.getObject().isSelected()) {
						btnChoose2.setSelected(false);
						CldNvStatistics.onEvent("eRouteCondition_Event",
								"eRouteCondtion_SuggesttedValue");
					}
					else {
						btnChoose2.setSelected(true);
						CldNvStatistics.onEvent("eRouteCondition_Event",
								"eRouteCondtion_HighWayValue");
					}
					break;
			}
		}

		private void updateVoiceChoose(int voiceType) {
			mVoiceType = voiceType;
			// Any value other than 0, 1 or 3 updates mVoiceType but leaves all three buttons
			// unchanged.
			switch (voiceType) {
				case 0:
					btnChoose3.setSelected(true);
					btnChoose4.setSelected(false);
					btnChoose5.setSelected(false);
					break;
				case 1:
					btnChoose3.setSelected(false);
					btnChoose4.setSelected(false);
					btnChoose5.setSelected(true);
					break;
				case 3:
					btnChoose3.setSelected(false);
					btnChoose4.setSelected(true);
					btnChoose5.setSelected(false);
					break;
			}
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertview) {
			return null;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			// Only the back button is bound to this listener, so other ids are ignored.
			if (id == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}

	private void saveRoutePlanMode() {
		Button btnChose1 = (Button) btnChoose1.getObject();
		Button btnChose2 = (Button) btnChoose2.getObject();
		// Button 1 is checked first, so it wins if both were selected; with neither selected the
		// preference falls back to 1.
		if (btnChose1.isSelected()) {
			CldRoutePreUtil.setPreference(16);
		} else if (btnChose2.isSelected()) {
			CldRoutePreUtil.setPreference(2);
		} else {
			CldRoutePreUtil.setPreference(1);
		}

	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected String getModeName() {
		return "M24.lay";
	}
}
