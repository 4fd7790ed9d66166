/*
 * Shows an eight-row voice-prompt settings list: rows 1, 2 and 4 are switches for camera voice,
 * voice tips and over-speed playback, and rows 5 to 7 show highway, fast and normal speed limits.
 * Each switch is read from and written straight to its setting when its row is bound or toggled.
 * The over-speed setting drives both the colour of the limit rows and whether tapping them opens
 * CldModeM25 with a "wayType" extra. The label fields filled by binding rows 5 to 7 are reused by
 * initdata, which onReEnter calls after asking the list to redraw.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.VoiceTipPreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeM241 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_BACK = 1;

	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;

	private HFCheckBoxWidget CheckBox1;
	private HFCheckBoxWidget CheckBox2;
	private HFCheckBoxWidget CheckBox3;
	private HFCheckBoxWidget CheckBox4;

	private HFLabelWidget lblSpeed1;
	private HFLabelWidget lblSpeed2;
	private HFLabelWidget lblSpeed3;

	private int textSize = 0;
	/**
	 * Line height compared against in getApproPrateSize; it starts at 0 and nothing shown here
	 * changes it.
	 */
	private int mHorLineheight = 0;

	@Override
	protected boolean onInit() {
		initControls();

		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());

		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		// When the layout has no "ListSetUp" widget, neither the adapter nor the row-click
		// listener is attached.
		if (mListSetUp != null)
		{
			mListSetUp.setAdapter(hmisetAdapter);
			mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
		}

		return true;
	}

	/**
	 * The labels are assigned only when rows 5, 6 and 7 are bound, so this needs those rows to
	 * have been bound first.
	 */
	public void initdata() {
		lblSpeed1.setText(CldNvSetting.getHighWayLimitSpeed() + "");
		lblSpeed2.setText(CldNvSetting.getFastLimitSpeed() + "");
		lblSpeed3.setText(CldNvSetting.getNormalLimitSpeed() + "");
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Eight rows without children; rows 0 and 3 get no wiring and are returned as laid
			// out.
			return 8;
		}

		@Override
		public View getGroupData(int groupPosition, View convertview) {
			HFLayerWidget widget = (HFLayerWidget) convertview;

			// Row 1 shows the camera voice setting and writes every toggle straight back to it.
			if (groupPosition == 1) {
				CheckBox1 = (HFCheckBoxWidget) widget.findWidgetByName("CheckBox1");
				boolean b = CldNvSetting.isCameraVoiceSwitch();
				CheckBox1.setChecked(b);
				CheckBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
						CldNvSetting.setCameraVoiceSwitch(isChecked);
					}
				});
			}

			// Row 2 does the same for the voice-tip preference kept by VoiceTipPreUtil.
			if (groupPosition == 2) {
				CheckBox2 = (HFCheckBoxWidget) widget.findWidgetByName("CheckBox2");
				boolean b = VoiceTipPreUtil.isVoiceTip();
				CheckBox2.setChecked(b);
				CheckBox2.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
						VoiceTipPreUtil.setVoiceTip(isChecked);
					}
				});
			}

			// Row 4 toggles over-speed playback, which rows 5 to 7 read for their colours and
			// click handling.
			if (groupPosition == 4) {
				CheckBox3 = (HFCheckBoxWidget) widget.findWidgetByName("CheckBox3");
				boolean b = CldNvSetting.isPlayOverSpeed();
				CheckBox3.setChecked(b);
				CheckBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
						CldLog.i("高速提示--------set:" + isChecked);
						CldNvSetting.setPlayOverSpeed(isChecked);
					}
				});
			}

			if (groupPosition == 5) {
				lblSpeed1 = (HFLabelWidget) widget.findWidgetByName("lblSpeed1");
				HFLabelWidget highwayLbl = (HFLabelWidget) widget.findWidgetByName("lblHighway");
				// With over-speed playback on, the limit uses speed_color and its caption
				// default_color; with it off both use off_color. Colours follow the setting as of
				// the last bind, since toggling row 4 does not itself redraw these rows.
				if (CldNvSetting.isPlayOverSpeed()) {
					((TextView) lblSpeed1.getObject()).setTextColor(getResources().getColor(
							R.color.speed_color));
					((TextView) highwayLbl.getObject()).setTextColor(getResources().getColor(
							R.color.default_color));
				} else {
					((TextView) lblSpeed1.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
					((TextView) highwayLbl.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
				}
				// Appends the unit to the numeric limit, for example 120 becomes "120km/h".
				lblSpeed1.setText(CldNvSetting.getHighWayLimitSpeed() + "km/h");
			}
			// Row 6 repeats the row 5 pattern for the fast limit and the "lblExpressway" caption.
			if (groupPosition == 6) {
				lblSpeed2 = (HFLabelWidget) widget.findWidgetByName("lblSpeed2");
				HFLabelWidget expresswayLbl = (HFLabelWidget) widget.findWidgetByName("lblExpressway");
				if (CldNvSetting.isPlayOverSpeed()) {
					((TextView) lblSpeed2.getObject()).setTextColor(getResources().getColor(
							R.color.speed_color));
					((TextView) expresswayLbl.getObject()).setTextColor(getResources().getColor(
							R.color.default_color));
				} else {
					((TextView) lblSpeed2.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
					((TextView) expresswayLbl.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
				}
				lblSpeed2.setText(CldNvSetting.getFastLimitSpeed() + "km/h");
			}
			// Row 7 repeats the pattern for the normal limit and the "lblGeneral" caption.
			if (groupPosition == 7) {
				lblSpeed3 = (HFLabelWidget) widget.findWidgetByName("lblSpeed3");
				HFLabelWidget generalLbl = (HFLabelWidget) widget.findWidgetByName("lblGeneral");
				if (CldNvSetting.isPlayOverSpeed()) {
					((TextView) lblSpeed3.getObject()).setTextColor(getResources().getColor(
							R.color.speed_color));
					((TextView) generalLbl.getObject()).setTextColor(getResources().getColor(
							R.color.default_color));
				} else {
					((TextView) lblSpeed3.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
					((TextView) generalLbl.getObject()).setTextColor(getResources().getColor(
							R.color.off_color));
				}
				lblSpeed3.setText(CldNvSetting.getNormalLimitSpeed() + "km/h");
			}

			return convertview;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View arg2) {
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
			if (id == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}

	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget baseWidget, HFLayerWidget layerWidget,
				int groupid) {
			// Rows 5, 6 and 7 open CldModeM25 with "wayType" set to "highway", "middlespeed" and
			// "normalspeed", matching the limit each row displays.
			switch (groupid) {
			case 5:
				// While over-speed playback is off, tapping the row does nothing, which matches
				// its greyed colours.
				if (CldNvSetting.isPlayOverSpeed()) {
					Intent intent = new Intent();
					intent.putExtra("wayType", "highway");
					intent.setClass(getContext(), CldModeM25.class);
					HFModesManager.createMode(intent);
				}
				break;
			case 6:
				if (CldNvSetting.isPlayOverSpeed()) {
					Intent intent = new Intent();
					intent.putExtra("wayType", "middlespeed");
					intent.setClass(getContext(), CldModeM25.class);
					HFModesManager.createMode(intent);
				}
				break;
			case 7:
				if (CldNvSetting.isPlayOverSpeed()) {
					Intent intent = new Intent();
					intent.putExtra("wayType", "normalspeed");
					intent.setClass(getContext(), CldModeM25.class);
					HFModesManager.createMode(intent);
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * 半高适配文字大小限制
	 * 
	 * @param textSize
	 *            文本字体大小
	 * @param text
	 *            文本内容
	 * @return
	 */
	private int getApproPrateSize(int textSize, String text) {
		// Shrinks the size one step at a time until twice the measured text height fits
		// mHorLineheight, never going below 11. For example, with a line height of 30, a size of
		// 14 measuring 16 (32 > 30) drops to 13, and if 13 measures 15 (30 <= 30) it returns 13.
		while (textSize > 11) {
			int textHeight = CldModeUtils.getStringheight(getContext(),
					text, textSize, 0)*2;
			if(textHeight<=mHorLineheight){
				return textSize;
			}else{
				textSize--;
			}
		}
		// Reached when every size above 11 was too tall, or when the starting size was already 11
		// or less, in which case nothing is measured.
		return 11;
	}

	@Override
	protected boolean onReEnter() {
		// The list is asked to redraw before initdata rewrites the three speed labels with the
		// current settings.
		mListSetUp.notifyDataChanged();
		initdata();
		return super.onReEnter();
	}

	@Override
	protected String getModeName() {
		return "M241.lay";
	}

}
