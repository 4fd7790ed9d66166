/*
 * Shows a landscape shortcut menu dialog whose buttons open other modes: more options, search,
 * navigation, nearby, position, and the one-key call. onInit loads resources, creates the shared
 * click listener, and then binds every button to it. It also logs a statistics event each time the
 * dialog initialises. Tapping the dimmed background closes the dialog.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.content.res.Resources;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.mode.CldModeN1_H;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;

/***
 * F35-	快捷菜单对话框
 *
 */
public class CldModeF35 extends  BaseHFModeFragment implements CldProgress.CldProgressListener {
	
	private Resources mReources;
	/**  更多按钮（btnMore）		 */
	private final int          WIDGET_ID_BTN_NAVIGATION         = 1;
	/**  搜索		 */
	private final int          WIDGET_ID_BTN_SEARCH             = 2;
	/**  导航按钮（btnNavigation）		 */
	private final int          WIDGET_ID_BTN_MORE               = 3;
	/**  附近		 */
	private final int          WIDGET_ID_BTN_NEAR               = 4;
	/**  定位		 */
	private final int          WIDGET_ID_BTN_POSITION           = 5;
	/**  一呼通		 */
	private final int          WIDGET_ID_BTN_KEY_CALL           = 6;
	/**  背景遮盖		 */
	private final int          WIDGET_ID_IMG_ASHES              = 7;
	

	private HMIONCtrlClickListener mClickListener      = null;

	@Override
	protected String getModeName() {
		return "F35.lay";
	}

	@Override
	protected boolean onInit() {
		
		initData();
		// initLayers comes before initControls so that mClickListener already exists when
		// bindControl attaches it to each button.
		initLayers();
		initControls();
		
		CldNvStatistics.onEvent("eLandscape_Event", "eA0Shortcut_Value");
		
		return super.onInit();
	}

	@Override
	protected boolean initControls() {

		// The ids and layout names cross over here: id 1 is bound to btnMore and opens CldModeR4,
		// while id 3 is bound to btnNavigation and opens CldModeR5. Change the constant, the
		// binding and the handler case together.
		bindControl(WIDGET_ID_BTN_NAVIGATION, "btnMore", mClickListener);
		bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);// 搜索
		bindControl(WIDGET_ID_BTN_MORE, "btnNavigation", mClickListener);
		bindControl(WIDGET_ID_BTN_NEAR, "btnNear", mClickListener);// 附近
		bindControl(WIDGET_ID_BTN_POSITION, "btnPostion", mClickListener);// 定位
		bindControl(WIDGET_ID_BTN_KEY_CALL, "btnKeyCall", mClickListener);// 一呼通
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);// 背景遮盖
		return true;
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		return false;
	}
	
	/**
	 * 设置数据
	 */
	private void initData() {
		mReources = getActivity().getResources();
	}
	
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_NAVIGATION: // 更多
				HFModesManager.createMode(CldModeR4.class);
				break;
			case WIDGET_ID_BTN_SEARCH: // 搜索
				HFModesManager.createMode(new Intent(getContext(), CldModeS1_H.class),0);
				break;
			case WIDGET_ID_BTN_MORE: // 导航
				HFModesManager.createMode(CldModeR5.class);
				break;
			case WIDGET_ID_BTN_NEAR: // 附近
				HFModesManager.createMode(CldModeN1_H.class);
				break;
			case WIDGET_ID_BTN_POSITION: // 定位
				HFModesManager.createMode(CldModeB51.class);
				break;
			case WIDGET_ID_BTN_KEY_CALL: //一呼通
			     // isFastDoubleClick filters out a rapid second tap so the quick-call flow starts
			     // once. The dialog is closed with returnMode before the call navigation is
			     // created. The statistics event is logged only when the call goes ahead.
			     if (!CldShareUtil.isFastDoubleClick()){
					 HFModesManager.returnMode();
					 CldCallNaviUtil.createQuickCallNavi(true);
					 CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_LandValue");
				 }
			  break;
			// The dimmed background works as a close area and dismisses the dialog without opening
			// any mode.
			case WIDGET_ID_IMG_ASHES: //	返回
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCancel() {
	}


}
