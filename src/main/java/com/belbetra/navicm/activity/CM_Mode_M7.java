/*
 * Shows a voice-prompt settings list and keeps its checkboxes, the guidance engine's voice
 * settings and a shared settings bean in step. On init and on re-entry it reads the engine's
 * settings into voiceSettings. The adapter paints each row from that object or from the bean, and
 * the group-click listener flips one flag in the checkbox, the bean and, for most rows, the
 * engine. Rows 9 to 11 show per-road speed values and open CM_Mode_M21 with a "roadways" extra,
 * but only while the speeding switch is on. On close the bean is written to the system data file
 * and reloaded into HMIModeUtils.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseObject;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;

/**
 * 语音设置
 * 
 */
public class CM_Mode_M7 extends BaseHFModeFragment {

	/**
	 * Id given to the "btnReturn" widget in initControls; HMIOnCtrlClickListener matches
	 * sender.getId() against it to leave this mode.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	public HFBaseObject lblExpressway; // 高速公路
	public static String useLanguage = "普通话";
	private HPSysEnv sysEnv = null;
	/**
	 * Local copy of the engine's voice settings. Every toggle edits this copy and then pushes the
	 * whole object back with setVoiceSettings.
	 */
	private HPGuidanceAPI.HPGDVoiceSettings voiceSettings = null;
	private HPGuidanceAPI pGuidanceApi = null;
	private HFExpandableListWidget mLstCircum = null;
	/**
	 * Taken from HMIModeUtils in onInit. onClose replaces the static with a reloaded object but
	 * does not reassign this field, so this instance keeps the reference it started with.
	 */
	private InitializationBeansKey initializationBeansKey = null;
	/**
	 * Stays empty until onInit fills it; onClose skips saving while it is null or empty.
	 */
	private String systemDataFilePath = "";

	@Override
	protected boolean onInit() {

		// Must be set before initControls, because the adapter and the click listener both read
		// this bean.
		initializationBeansKey = HMIModeUtils.initializationBeansKey;
		systemDataFilePath = NaviAppCtx.getSystemDataFilePath();
		initControls();
		return true;
	}

	@Override
	protected String getModeName() {
		return "M7.lay";
	}

	/**
	 * Order matters: voiceSettings is filled from the engine before the adapter is attached, since
	 * getGroupData reads it to set the check states. If the list widget is not found, no adapter
	 * or group listener is installed.
	 */
	private boolean initControls() {

		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				listener, true, true);
		sysEnv = NaviAppCtx.getHPSysEnv();
		voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		pGuidanceApi = sysEnv.getGuidanceAPI();
		pGuidanceApi.getVoiceSettings(voiceSettings);
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstSpeech_Settings");
		if (null != mLstCircum) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}

		return true;
	}

	@Override
	protected boolean onReEnter() {
		// A fresh settings object is read from the engine on each re-entry, so values changed
		// while another mode was on top, such as the road speeds, show up when the list is
		// repainted.
		voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		pGuidanceApi = sysEnv.getGuidanceAPI();
		pGuidanceApi.getVoiceSettings(voiceSettings);
		return super.onReEnter();
	}

	@Override
	public void onResume() {

		// Forces the list to rebuild its rows through HMIMenusAdapter.getGroupData from the
		// current voiceSettings.
		mLstCircum.notifyDataChanged();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean onClose() {
		// Writes the data file first, then reads it back. The shared static is replaced only when
		// the read returns a bean, so a failed read leaves the old one in place.
		if (systemDataFilePath != null && systemDataFilePath.length() > 0) {
			SystemDataDeal.writerObject(systemDataFilePath);
			InitializationBeansKey init = SystemDataDeal
					.getLocalObject(systemDataFilePath);
			if (init != null) {
				HMIModeUtils.initializationBeansKey = init;
			}
		}
		return super.onClose();
	}

	/**
	 * Handles taps on list rows. Rows 0 and 7 have no case, and getGroupData makes them
	 * non-clickable.
	 */
	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			Intent intent = new Intent();
			// The settings are re-read before each toggle, so the flip starts from the engine's
			// current state rather than a stale copy.
			pGuidanceApi.getVoiceSettings(voiceSettings);
			switch (groupPosition) {
			case 1:
				boolean Straight = voiceSettings.isStraight();
				HFCheckBoxWidget cbStraight_Tip = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbStraight_Tip");
				if (cbStraight_Tip != null) {
					cbStraight_Tip.setChecked(!Straight);
					// The bean changes only when the checkbox was found. The engine update below
					// runs either way, so a missing checkbox can leave the bean and the engine out
					// of step.
					initializationBeansKey.setStraightValue(!Straight);
				}
				voiceSettings.setStraight(!Straight);
				pGuidanceApi.setVoiceSettings(voiceSettings);
				break;
			case 2: /* 电子眼播报 */
				boolean Camera = voiceSettings.isCamera();
				HFCheckBoxWidget cbElectronic_Eye_Tip = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbElectronic_Eye_Tip");
				if (cbElectronic_Eye_Tip != null) {
					cbElectronic_Eye_Tip.setChecked(!Camera);
					initializationBeansKey.setCameraValue(!Camera);
				}
				voiceSettings.setCamera(!Camera);
				// One tap drives two engine flags. Both take the inverse of isCamera, so after the
				// push safety always equals camera.
				voiceSettings.setSafety(!Camera);
				pGuidanceApi.setVoiceSettings(voiceSettings);
				break;
			case 3: /* 状态指示音 */
				boolean GpsStatus = voiceSettings.isGpsStatus();
				HFCheckBoxWidget cbStatus_Indicators = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbStatus_Indicators");
				if (cbStatus_Indicators != null) {
					cbStatus_Indicators.setChecked(!GpsStatus);
					initializationBeansKey.setGpsStatusValue(!GpsStatus);
				}
				voiceSettings.setGpsStatus(!GpsStatus);
				pGuidanceApi.setVoiceSettings(voiceSettings);
				break;
			case 4:/* 路况信息提示 */
				boolean isTmc = voiceSettings.isTmc();
				HFCheckBoxWidget cbRoad_Conditions_Prompt = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbRoad_Conditions_Prompt");
				if (cbRoad_Conditions_Prompt != null) {
					cbRoad_Conditions_Prompt.setChecked(!isTmc);
					initializationBeansKey.setTmcValue(!isTmc);
				}
				voiceSettings.setTmc(!isTmc);
				pGuidanceApi.setVoiceSettings(voiceSettings);

				break;
			case 5: /* 整点播报 */
				// Rows 5 and 6 exist only in the bean: the engine is never called, and nothing
				// changes at all if the checkbox is not found.
				boolean isRingOnTime = initializationBeansKey
						.isRingOnTimeValue();
				HFCheckBoxWidget cbHour_Broadcast = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbHour_Broadcast");
				if (cbHour_Broadcast != null) {
					cbHour_Broadcast.setChecked(!isRingOnTime);
					initializationBeansKey.setRingOnTimeValue(!isRingOnTime);
				}
				break;
			case 6:
				HFCheckBoxWidget cbbox = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbOn_Special_Tips_");
				boolean isDist = initializationBeansKey
						.isDiscountSalesValue();
				if (cbbox != null) {
					cbbox.setChecked(!isDist);
					initializationBeansKey.setDiscountSalesValue(!isDist);
				}
				break;
			case 8:/*超速语音开关*/
				boolean isHighWay = voiceSettings.isHighWay();
				HFCheckBoxWidget cbSpeeding = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(sender, "cbSpeeding");
				if(cbSpeeding!=null){
					cbSpeeding.setChecked(!isHighWay);
					initializationBeansKey.setHighWayValue(!isHighWay);
				}
				voiceSettings.setHighWay(!isHighWay);
				pGuidanceApi.setVoiceSettings(voiceSettings);
				break;
			
			case 9:/*高速,如果超速语音开关开启,点击进入相关设置;*/
				// Rows 9, 10 and 11 open CM_Mode_M21 with "roadways" set to "highway",
				// "ExpressWay" or "NormalWay". When the speeding switch is off, the tap does
				// nothing.
				boolean isHighWayGroup = voiceSettings.isHighWay();
				if(isHighWayGroup){
				intent.setClass(getActivity(), CM_Mode_M21.class);
				intent.putExtra("roadways",
						"highway");
				HFModesManager.createMode(intent, 0);
				}
				break;
			case 10: /*高速公路*/
				boolean isHighWayGrounp2 = voiceSettings.isHighWay();
				if(isHighWayGrounp2){
				intent.setClass(getActivity(), CM_Mode_M21.class);
				intent.putExtra(
						"roadways",
						"ExpressWay");
				HFModesManager.createMode(intent, 0);
				}
				break;
			case 11:
				boolean isHighWayGrounp3 = voiceSettings.isHighWay();
				if(isHighWayGrounp3){
				intent.setClass(getActivity(), CM_Mode_M21.class);
				intent.putExtra(
						"roadways","NormalWay");
				HFModesManager.createMode(intent, 0);
				}
				break;
			}
		}

	}

	protected class HMIListChildClickListener implements
			HFExpandableListWidget.HFOnListChildClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupIndex, int childIndex) {
			// 暂时无二级列表
		}
	}

	/**
	 * Builds each row's look from voiceSettings or the bean, picked by groupIndex. Rows 0 and 7
	 * are only made non-clickable, and there are no child rows.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget lstItem = (HFLayerWidget) listItem;
			if (groupIndex == 0) {
				lstItem.setClickable(false);
			} else if (groupIndex == 1) {/* 直行提示 */
				HFCheckBoxWidget cbStraight_Tip = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbStraight_Tip");
				if (cbStraight_Tip != null) {
					cbStraight_Tip.setChecked(voiceSettings.isStraight());
				}
			} else if (groupIndex == 2) {/* 电子眼播报 */
				HFCheckBoxWidget cbElectronic_Eye_Tip = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbElectronic_Eye_Tip");
				if (cbElectronic_Eye_Tip != null) {
					cbElectronic_Eye_Tip
							.setChecked(voiceSettings.isCamera());
				}
			} else if (groupIndex == 3) { /* 状态指示音 */
				HFCheckBoxWidget cbStatus_Indicators = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbStatus_Indicators");
				if (cbStatus_Indicators != null) {
					cbStatus_Indicators.setChecked(voiceSettings
							.isGpsStatus());
				}
			} else if (groupIndex == 4) {/* 路况信息提示 */
				HFCheckBoxWidget cbRoad_Conditions_Prompt = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbRoad_Conditions_Prompt");
				if (cbRoad_Conditions_Prompt != null) {
					// Both branches set the same state from isTmc, so online support makes no
					// difference to this row.
					if (NaviAppCtx.isSupportOnline()) {
						cbRoad_Conditions_Prompt.setChecked(voiceSettings
								.isTmc());
					} else {
						cbRoad_Conditions_Prompt.setChecked(voiceSettings
								.isTmc());
					}
				}
			} else if (groupIndex == 5) {/* 整点播报 */
				// This row reads the bean, not the engine. The checkbox is used without a null
				// check, unlike the other rows.
				if (initializationBeansKey != null) {
					boolean isRingOnTime = initializationBeansKey
							.isRingOnTimeValue();
					HFCheckBoxWidget cbHour_Broadcast = (HFCheckBoxWidget) HMIModeUtils
							.findWidgetByName(lstItem, "cbHour_Broadcast");
					cbHour_Broadcast.setChecked(isRingOnTime);

				}
			} else if (groupIndex == 6) {
				HFCheckBoxWidget cbbox = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbOn_Special_Tips_");
				if (cbbox != null) {
					cbbox.setChecked(initializationBeansKey
							.isDiscountSalesValue());
				}
			} else if (groupIndex == 7) {
				lstItem.setClickable(false);
			} else if (groupIndex == 8) {/* 超速语音开关 */
				HFCheckBoxWidget cbSpeeding = (HFCheckBoxWidget) HMIModeUtils
						.findWidgetByName(lstItem, "cbSpeeding");
				if(cbSpeeding!=null){
					cbSpeeding.setChecked(voiceSettings.isHighWay());
				}
			}/*高速*/
			else if(groupIndex == 9||groupIndex == 10||groupIndex == 11){
				 // Rows 9 to 11 share one rule: while the speeding switch is on, their labels use
				 // selectway_on_color and image 0xABC2; otherwise they use selectway_off_color and
				 // 0xABC4.
				 boolean isHighWay = voiceSettings.isHighWay();
				 if(groupIndex == 9){/*高速路*/
					HFLabelWidget highLab = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblSpeed");
					HFLabelWidget lblHighway = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblHighway");
					HFImageWidget imgHighway=(HFImageWidget) HMIModeUtils
					.findWidgetByName(lstItem, "imgHighway");
					// For row 9 the whole update, colours included, is skipped when the bean is
					// null. Rows 10 and 11 skip only the text in that case.
					if(null!=highLab&&null!=lblHighway&&null!=initializationBeansKey){
						int HighWayRate = voiceSettings.getHighWay();
						// The label is written only when its text differs. For example,
						// getHighWay() of 120 gives "120km/h"; if the label already shows that,
						// setText is not called.
						if(!highLab.getText().toString().equals(HighWayRate+"km/h")){
							highLab.setText(HighWayRate+"km/h");
						}
								if(isHighWay){
									((TextView) highLab.getObject())
											.setTextColor(getResources().getColor(
													R.color.selectway_on_color));
									((TextView) lblHighway.getObject())
											.setTextColor(getResources().getColor(
													R.color.selectway_on_color));
									HMIModeUtils.setWidgetDrawable(imgHighway, 0xABC2);
								}else{
									 ((TextView)
										  highLab.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
									((TextView) lblHighway.getObject())
											.setTextColor(getResources().getColor(
													R.color.selectway_off_color));
									HMIModeUtils.setWidgetDrawable(imgHighway, 0xABC4);
								}
					}
				}else if(groupIndex == 10){/*高速公路*/
					HFLabelWidget expressLab = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblSpeedingway");
					HFLabelWidget lblExpressway = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblExpressway");
					HFImageWidget imgExpressway=(HFImageWidget) HMIModeUtils
					.findWidgetByName(lstItem, "imgExpressway");
					if(null!=expressLab&&null!=lblExpressway){
					if (initializationBeansKey != null) {
						 // Same pattern as row 9, using the expressway speed from getExpressWay.
						 int ExpressWayRate = voiceSettings.getExpressWay();
						 if(!expressLab.getText().toString().equals(ExpressWayRate+"km/h")){
							 expressLab.setText(ExpressWayRate+"km/h");
						 }

					}
					if(isHighWay){
						((TextView)expressLab.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
						((TextView)lblExpressway.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
						HMIModeUtils.setWidgetDrawable(imgExpressway, 0xABC2);
					}else{
						((TextView)expressLab.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
						((TextView)lblExpressway.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
						HMIModeUtils.setWidgetDrawable(imgExpressway, 0xABC4);
					}
					}
				}else if(groupIndex == 11){/*普通公路*/
					HFLabelWidget normalLab = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblGeneral_Road_");
					HFLabelWidget lblGeneral_Road = (HFLabelWidget) HMIModeUtils
							.findWidgetByName(lstItem, "lblGeneral_Road");
					HFImageWidget imgGeneral_Road=(HFImageWidget) HMIModeUtils
							.findWidgetByName(lstItem, "imgGeneral_Road");
					if(null!=normalLab&&null!=lblGeneral_Road){
					if (initializationBeansKey != null) {
						// Same pattern, using the ordinary-road speed from getNormalWay.
						int NormalRate = voiceSettings.getNormalWay();
						if(!normalLab.getText().toString().equals(NormalRate+"km/h")){
							normalLab.setText(NormalRate+"km/h");
						}
					}
					if(isHighWay){
						((TextView)normalLab.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
						((TextView)lblGeneral_Road.getObject()).setTextColor(getResources().getColor(R.color.selectway_on_color));
						HMIModeUtils.setWidgetDrawable(imgGeneral_Road, 0xABC2);
					}else{
						((TextView)normalLab.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
						((TextView)lblGeneral_Road.getObject()).setTextColor(getResources().getColor(R.color.selectway_off_color));
						HMIModeUtils.setWidgetDrawable(imgGeneral_Road, 0xABC4);
					}
					}
				}
			}
			// The passed-in view is returned after it is updated; no new row view is created.
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {

			return null;
		}

	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				// Leaves this mode through the mode manager. The data file is then saved in
				// onClose.
				HFModesManager.returnMode();
				break;

			default:
				break;
			}
		}

	}
}
