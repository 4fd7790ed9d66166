/*
 * Builds a list of destinations taken from the cloud destination history and starts route
 * calculation for whichever row is tapped. onInit runs initData, which filters the history into
 * mList, then initLayers, initControls and refreshData. That order matters because initControls
 * hands on mClickListener, which stays null until initLayers creates it. mList is the one list
 * shared by the adapter, the empty-state label and the row click handler. Route-planning messages
 * arriving afterwards are handled by HMIOnMessageListener, which shows toasts or switches into
 * navigation.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeR51A extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	private final int WIDGET_ID_BTN_POINT = 1;
	private final int WIDGET_ID_LBL_NONHISTORY = 2;
	private Resources mReources;
	private HFLabelWidget lblTitle1;
	private HFLabelWidget lblTitle2;
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	private HMIONCtrlClickListener mClickListener = null;
	/**
	 * Never read in the shown code; the displayed list is mList.
	 */
	private ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> k_adresslist;
	/**
	 * Filled once by initData; row indexes from the list widget map straight to positions here, so
	 * its order is the on-screen order.
	 */
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();



	@Override
	protected boolean onInit() {
		// Must come before refreshData, which decides the empty label from mList's size.
		initData();

		initLayers();

		initControls();

		refreshData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// Relies on initLayers having already created mClickListener; called earlier, the shared
		// bottom-bar controls would get null.
		CldModeUtils.initCommonLandControls(getCurrentMode(),mClickListener);
		bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
		return true;
	}

	@Override
	protected String getModeName() {
		return "R51.lay";
	}

	@Override
	protected boolean initLayers() {

		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());

		lblTitle1 = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle1");
		lblTitle2 = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle2");
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");

		lblTitle1.setText("K友");
		lblTitle2.setText("指路");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());

		// Returns false instead of the super result; onInit ignores this value anyway.
		return false;
	}

	private void initData() {
		ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> historyList = CldCloudDestination.getInstance().getDesitinationHistoryList();
		for(int i = 0;i<historyList.size();i++){
			// Keeps only entries whose eSourceType is 3 and whose uiName is non-empty, in the
			// history's original order; a history of ten items with two matches yields a two-row
			// list.
			if(historyList.get(i).eSourceType==3&&!"".equals(historyList.get(i).uiName))
				mList.add(historyList.get(i));
		}
		
		CldModeUtils.findLayerByName(this,"layNavigationHistory").setVisible(false);

		// Cached for the shared click handler, which needs Resources on every click.
		mReources = getActivity().getResources();
	}

	private void refreshData() {
		// With an empty mList the label is shown with a prompt text; otherwise it is hidden so it
		// does not overlap the rows.
		HFLabelWidget label = getLabel(WIDGET_ID_LBL_NONHISTORY);
		if (mList.size() == 0) {
			label.setVisible(true);
			label.setText("您还没收到K友指路的地点");
		} else {
			label.setVisible(false);
		}
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// 底部栏按钮点击
			if (CldModeUtils.onCommClickLandHandler(CldModeR51A.this, widget.getId(), CldNvBaseEnv
					.getHpSysEnv(), mReources, getApplication())) {
				// Shared bottom-bar buttons are consumed here, so the id checks below only see
				// this mode's own widgets.
				return;
			}
			if (widget.getId() == WIDGET_ID_BTN_POINT) {
				ToastDialog.showToast(getContext(), "收藏夹");
			}
		}
	}

	/**
	 * CldProgressListener callback: cancelling the progress display also cancels the pending route
	 * plan.
	 */
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			case 2021:
				CldUiRouteUtil.showCalStartToast(CldModeR51A.this);
				break;
			case 2022:
				CldProgress.cancelProgress();
				// On this message the progress is dismissed before switching into navigation mode
				// 2.
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2023:
				CldUiRouteUtil.showCalFailToast(getContext(), message);
				break;
			default:
				break;
			}
		}
	}

	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget view, HFLayerWidget item, int index) {
			HPRoutePlanAPI.HPRPPosition hpwpoiinfo = new HPRoutePlanAPI.HPRPPosition();
			// The index comes from the list widget and matches mList's order because getGroupCount
			// returns mList.size().
			hpwpoiinfo.uiName = mList.get(index).uiName;
			hpwpoiinfo.setPoint(mList.get(index).getPoint());
			CldDriveRouteUtil.calRoute(hpwpoiinfo);
		}

	}

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildCount(int index) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View item) {
			// Each row is a layer holding a label and an image looked up by name, so the row
			// layout must contain lblHistory and imgHistory.
			HFLayerWidget layItem = (HFLayerWidget) item;
			HFLabelWidget lblName = (HFLabelWidget) layItem.findWidgetByName("lblHistory");
			HFImageWidget img = (HFImageWidget) layItem.findWidgetByName("imgHistory");
			// An empty name falls back to a fixed label text instead of a blank row.
			if("".equals(mList.get(index).uiName))
				lblName.setText("地图上的点");
			else
			lblName.setText(mList.get(index).uiName);
			CldModeUtils.setWidgetDrawable(img, CldDriveRouteUtil.getHistoryDrawableId(mList.get(index)));
			return item;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View item) {
			return item;
		}

	}

}
