/*
 * Shows a landscape quick-menu layout whose buttons each open another navigation mode or close
 * this one. onInit runs initData, initLayers and initControls in that order, then logs a
 * statistics event. initLayers must run before initControls, because it creates the shared click
 * listener that every button is bound to. On click, the listener switches on the bound widget ID
 * to choose the target mode.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.content.res.Resources;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;

/**
 * Description 快捷菜单
 *  */
public class CldModeF35 extends BaseHFModeFragment implements  CldProgress.CldProgressListener {
	private Resources mReources;

	final private int WIDGET_ID_BTN_NAVIGATION = 1;
	final private int WIDGET_ID_BTN_SEARCH = 2;
	final private int WIDGET_ID_BTN_MORE = 3;
	final private int WIDGET_ID_BTN_NEAR = 4;
	final private int WIDGET_ID_BTN_POSITION = 5;
	final private int WIDGET_ID_BTN_KEY_CALL = 6;
	final private int WIDGET_ID_IMG_ASHES = 7;
	private HMIONCtrlClickListener mClickListener = null;

	@Override
	protected String getModeName() { // mode name
		return "F35.lay";
	}

	@Override
	protected boolean onInit() {
		initData();
		initLayers();
		// This relies on initLayers having just set mClickListener; swapping the two calls would
		// bind every widget to a null listener.
		initControls();	
		CldNvStatistics.onEvent("eLandscape_Event", "eA0Shortcut_Value");
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_NAVIGATION, "btnMore", mClickListener);//"更多"
		bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);//"搜索"
		bindControl(WIDGET_ID_BTN_MORE, "btnNavigation", mClickListener);// 导航
		bindControl(WIDGET_ID_BTN_NEAR, "btnNear", mClickListener);// 周边搜索
		bindControl(WIDGET_ID_BTN_POSITION, "btnPostion", mClickListener);// 定位
		bindControl(WIDGET_ID_BTN_KEY_CALL, "btnKeyCall", mClickListener);// 一呼通
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);// 灰烬
		return true;
	}

	@Override
	protected boolean initLayers() {
		// One listener instance serves all seven widgets and tells them apart by the ID given in
		// bindControl.
		mClickListener = new HMIONCtrlClickListener();
		// Only creates the listener, and returns false whatever happens.
		return false;
	}

	private void initData() {
		mReources = getActivity().getResources();
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// Each ID is the first argument passed to bindControl in initControls, not a layout
			// name.
			switch (widget.getId()) {
			case WIDGET_ID_BTN_NAVIGATION: {
				HFModesManager.createMode(CldNaviCtx.getClass("R4"));
			}
				break;
			case WIDGET_ID_BTN_SEARCH: {
				Class<?> clazz = CldModeS1_H.class;			
				HFModesManager.createMode(new Intent(getContext(), clazz), 0);
			}
				break;
			case WIDGET_ID_BTN_MORE: {
				HFModesManager.createMode(CldNaviCtx.getClass("R5"));
			}
				break;
			case WIDGET_ID_BTN_NEAR: {
				HFModesManager.createMode(CldModeN1_H.class);
			}
				break;
			case WIDGET_ID_BTN_POSITION: {
				HFModesManager.createMode(CldNaviCtx.getClass("B51"));

			}
				break;
				case WIDGET_ID_BTN_KEY_CALL:
					// A second tap within the fast double-click window does nothing, so the
					// quick-call flow is not started twice.
					if (CldShareUtil.isFastDoubleClick()) {
						break;
					}
					// This mode is closed before the quick-call navigation is created, so the new
					// flow does not stack on top of the menu.
					HFModesManager.returnMode();
					CldCallNaviUtil.createQuickCallNavi(true);
					CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_LandValue");
					break;
			case WIDGET_ID_IMG_ASHES: {
				HFModesManager.returnMode();
			}
				break;
			}

		}
	}


	@Override
	public void onCancel() {

	}

}
