/*
 * Welcome page opened from the logo screen. initControls binds three widgets from the W.lay layout
 * to one click listener and loads the checkbox state. The enter button routes to the Tip screen,
 * truck parameter setup or the main screen, then saves the checkbox and finishes; the checkbox
 * button toggles state and the text button opens another mode.
 */
package com.belbetra.cm.ui.startup.mode;

import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.more.mode.CldModeM35;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

public class CldModeW extends BaseHFModeActivity {
	private final String TAG="CldModeW";
	private final int WIDGET_ID_BTN_EXCHAGE = 1;
	private final int WIDGET_ID_BTN_CHECK = 2;
	private final int WIDGET_ID_BTN_TEXT = 3;
	private HFButtonWidget btn_Check;
	/**
	 * Mirrors btn_Check's selected state; loaded from CldStartUpUtil.isWChecked when the widget
	 * exists, and saved only when the enter button is pressed.
	 */
	private boolean isChecked = true;

	@Override
	protected String getModeName() {
		return "W.lay";
	}

	@Override
	protected boolean onInit() {

		initControls();
		return super.onInit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	  // Back exits the whole app, as on the logo screen.
	  	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	            CldStartUpUtil.exitApp(this);
	  	  }
		return super.onKeyDown(keyCode, event);
	}

	private void initControls() {
        final HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();
		// 初始化 进入程序按钮
		CldModeUtils.initControl(WIDGET_ID_BTN_EXCHAGE, this, "btnExchange",
				hmiOnCtrlClickListener);
		// 初始化 复选框按钮
		CldModeUtils.initControl(WIDGET_ID_BTN_CHECK, this, "btnCheck",
				hmiOnCtrlClickListener);
		// 初始化 进入程序文字
		CldModeUtils.initControl(WIDGET_ID_BTN_TEXT, this, "btnText",
				hmiOnCtrlClickListener);
		
		// 根据状态显示
		btn_Check = (HFButtonWidget) CldModeUtils.findWidgetById(
				CldModeW.this, WIDGET_ID_BTN_CHECK);
		if (btn_Check != null) {
			// 从app配置参数中获取当前的选中状态
			if (CldStartUpUtil.isWChecked()) {
				btn_Check.setSelected(true);
				isChecked = true;
			}else{
				btn_Check.setSelected(false);
				isChecked = false;
			}
		}
	}
	/**
	 * Mode单击事件接口
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {

			switch (widget.getId()) {
			case WIDGET_ID_BTN_EXCHAGE:
				CldSetting.put("isPromptPage", true);
				boolean clo_ShowTips = CldSetting.getBoolean("is_show_tips", false);
				boolean clo_hasUpTips = CldSetting.getBoolean("has_update_tips", false);
				int appCode = CldNvBaseEnv.getAppVersionCode();
				int keyVersionCode = CldSetting.getInt("version_code", 0);
				// bintent is false only when the start type parsed from the launch intent data is
				// 1.
				boolean bintent = 1 == CldShareParse.getStartType(CldNaviCtx.getAppIntentData())?false:true;
				boolean isCarMode = CldModeUtils.isTruckCarMode();
		          // Tips are shown when not launched with type-1 data and either tips were never
		          // completed or the app version differs from the one stored when they were, e.g.
		          // stored 0 on a first run against any real version code;
		          // CldTipsBaseActivity.scrolledLast writes both keys.
		          if ((bintent) && (!clo_ShowTips || (appCode != keyVersionCode))) {
		              HFModesManager.createMode(CldNaviCtx.getClass("Tip"), 5);
		          }else if(clo_hasUpTips){
		              HFModesManager.createMode(CldNaviCtx.getClass("Tip"), 5);
		              CldSetting.put("has_update_tips", false);
		          }else if(isCarMode) {
		              // In truck mode, truck parameter setup opens until parameters exist; after
		              // that the main screen opens.
		              boolean isHasSetCarParam = CldHYLibUtil.getInstance().checkHasTruckParam();
		              if(!isHasSetCarParam) {
                          HFModesManager.createMode(CldNaviCtx.getClass("Y1_S"), 0);
                      }else{
                          // 进入应用界面
                          HFModesManager.createMode(CldNaviCtx.getClass("A"), 0);
                      }
		          }else {
		              CldLog.p("CldModeW---CldModeA");
		              HFModesManager.createMode(CldNaviCtx.getClass("A"));
		          }
				// w_is_enter is always stored as the inverse of the checkbox.
				CldSetting.put("w_is_checked", isChecked);
				CldSetting.put("w_is_enter", isChecked?false:true);
				finish();
				break;
			case WIDGET_ID_BTN_CHECK:
				// Each click flips both the widget's selected state and isChecked so they stay
				// equal.
				if (btn_Check != null) {
					if (isChecked) {
						btn_Check.setSelected(false);
						isChecked = false;
					} else {
						btn_Check.setSelected(true);
						isChecked = true;
					}
				}
				break;
			case WIDGET_ID_BTN_TEXT:
				// Opens another mode without finishing this page, so the user can come back and
				// press enter.
				HFModesManager.createMode(CldModeM35.class);
				break;
			}
		}
	}

}
