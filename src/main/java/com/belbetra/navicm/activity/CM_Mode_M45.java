/*
 * Shows a detail screen with a back button, a button that opens a configured web page, and a
 * toggle for the Bluetooth GPS base. The toggle's state lives in the CldPioneerBlueGPS singleton
 * as a status number: 0 means off and any other value means on. `onInit` must fetch that singleton
 * before `initControls` runs, because the button's first label and background are chosen from the
 * status it reads. Each click re-reads the status after changing it, so the label, location
 * source, background and toast always follow the stored value.
 */
package com.belbetra.navicm.activity;

import android.graphics.Color;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.BlueGpsLocationUtil;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPSysEnv;

/**
 * 宝贝详情
 */
public class CM_Mode_M45 extends BaseHFModeFragment {
	/**
	 * Ids given to the controls by `initControl`; `onClick` switches on these same values through
	 * `sender.getId()`, so they must stay distinct.
	 */
	private final static int WIDGET_ID_BTN_BACK = 1;
	private final static int WIDGET_ID_BTN_GOBUY = 2;
	private final static int WIDGET_ID_BTN_ENABLE_BASE = 3;
	private HPSysEnv sysEnv = null;

	private HFButtonWidget btnEnableBase = null;
	private Button btn_Base = null;
	CldPioneerBlueGPS cldBlueGps = null;

	@Override
	protected String getModeName() {
		return "M45.lay";
	}

	@Override
	protected boolean onInit() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		// Must be set before `initControls`, which reads the status straight away to style the
		// toggle button.
		cldBlueGps = CldPioneerBlueGPS.getInstance();
		initControls();
		return true;
	}

	private boolean initControls() {

		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_GOBUY, this, "btnGoBuy", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ENABLE_BASE, this, "btnEnableBase", listener, true, true);

		// If the layout has no such widget, `btnEnableBase` stays null and the label and
		// background setup below is skipped.
		btnEnableBase = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnEnableBase");
		if (btnEnableBase != null) {
			btn_Base = (Button) btnEnableBase.getObject();
			// Status 0 shows the enable label on background three; any nonzero status shows the
			// disable label on background two, matching the styles the click handler sets.
			if (cldBlueGps.GetioneerBlueGPSStauts() == 0) {
				btn_Base.setTextColor(Color.WHITE);
				btnEnableBase.setText("启用基座");// 设置lable的内容
				btn_Base.setBackgroundResource(R.drawable.dialog_item_background_three);
			} else {
				btn_Base.setTextColor(Color.WHITE);
				btnEnableBase.setText("停用基座");
				btn_Base.setBackgroundResource(R.drawable.dialog_item_background_two);
			}
		}
		return true;
	}

	@Override
	protected boolean onClose() {
		super.onClose();
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_GOBUY:
				// Opens the URL held in config entry 13 in the in-app browser, titled with the
				// screen's own heading.
				HMIModeUtils.enterWebBrowse(getContext(),CldKConfigAPI.getInstance().getWebUrl(13),"宝贝详情");
				break;
			case WIDGET_ID_BTN_ENABLE_BASE:
				// Flips the stored status: 0 becomes 1 and any other value becomes 0, so a status
				// of 2 ends up off. Every check below reads the new value again.
				cldBlueGps.SetPioneerBlueGPSStauts(cldBlueGps.GetioneerBlueGPSStauts() == 0 ? 1 : 0);
				if (btnEnableBase != null) {
					btnEnableBase.setText(cldBlueGps.GetioneerBlueGPSStauts() == 0 ? "启用基座" : "停用基座");
				}
				if (cldBlueGps.GetioneerBlueGPSStauts() == 0) {
					// Status now 0: location moves from the Bluetooth GPS base back to the
					// built-in cld source, and the button takes the off styling from
					// `initControls`.
					BlueGpsLocationUtil.DisableLocationByBlueGPS();
					BlueGpsLocationUtil.EnableLocationBycld();
					btn_Base.setTextColor(Color.WHITE);
					btn_Base.setBackgroundResource(R.drawable.dialog_item_background_three);
					Toast.makeText(getActivity(), "已停用基座", Toast.LENGTH_SHORT).show();
				} else {
					// Status now nonzero: the cld source is turned off and the Bluetooth GPS base
					// takes over location.
					BlueGpsLocationUtil.DisableLocationBycld();
					BlueGpsLocationUtil.EnableLocationByBlueGPS();
					btn_Base.setTextColor(Color.WHITE);
					btn_Base.setBackgroundResource(R.drawable.dialog_item_background_two);
					Toast.makeText(getActivity(), "已启用基座", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	}

}
