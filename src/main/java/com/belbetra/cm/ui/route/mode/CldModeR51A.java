/*
 * Reuses the R51 history layout to list only history destinations whose source type is 3 and whose
 * name is not empty, retitles the screen, and hides the "layNavigationHistory" layer. onInit calls
 * initData, initLayers, initControls and refreshData in order; the listener built in initLayers
 * must exist before initControls hands it on. A tap always calculates a route at once, and no
 * long-press deletion is registered. Route-planning messages and progress cancellation are handled
 * through listeners for calculation start, success, failure and cancel.
 */
package com.belbetra.cm.ui.route.mode;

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
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 指路
 */
public class CldModeR51A extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	private final int WIDGET_ID_BTN_POINT = 1;
	private final int WIDGET_ID_LBL_NONHISTORY = 2;
	private HMIONCtrlClickListener mClickListener = null;
	private Resources mReources;
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
	private ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> k_adresslist;
	private HFLabelWidget lblTitle1;
	private HFLabelWidget lblTitle2;

	@Override
	protected String getModeName() {
		return "R51.lay";
	}

	@Override
	protected boolean onInit() {
		initData();
		initLayers();
		initControls();
		refreshData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		CldModeUtils.initCommonLandControls(this.getCurrentMode(),
				mClickListener);
		bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
		return true;
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());
		
		lblTitle1 = (HFLabelWidget) CldModeUtils.findWidgetByName(this,
				"lblTitle1");
		lblTitle2 = (HFLabelWidget) CldModeUtils.findWidgetByName(this,
				"lblTitle2");
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListHistory");
		
		// These calls overwrite the titles that come with the shared layout.
		lblTitle1.setText("K友");
		lblTitle2.setText("指路");
		
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		return false;
	}

	private void initData() {
		ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> k_adresslist = CldCloudDestination.getInstance()
				.getDesitinationHistoryList();
		// 只保留来源为 K友指路 且有名称的地点
		for (int i = 0; i < k_adresslist.size(); i++) {
			// Each history item is checked in turn, and an item with source type 3 and an empty
			// name is skipped.
			if(k_adresslist.get(i).getSourceType()==3 && !"".equals(k_adresslist.get(i).getName()))
			{
				// mList starts as the empty list from its field initializer, so the kept items
				// appear in history order.
				mList.add(k_adresslist.get(i));
			}
		}
		// The layer is hidden by name during initData, which runs before initLayers.
		CldModeUtils.findLayerByName(this, "layNavigationHistory").setVisible(false);
		mReources = getActivity().getResources();
	}

	private void refreshData() {
		HFLabelWidget nonHistory = getLabel(WIDGET_ID_LBL_NONHISTORY);
		if (mList.size() == 0) {
			nonHistory.setVisible(true);
			// When the list is empty, the label text is replaced with a message specific to this
			// screen.
			nonHistory.setText("您还没收到K友指路的地点");
		} else {
			nonHistory.setVisible(false);
		}
	}

	class OnListGroupClickInterface implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int position) {
			HPRoutePlanAPI.HPRPPosition mdes = new HPRoutePlanAPI.HPRPPosition();
			mdes.setName(mList.get(position).getName());
			mdes.setPoint(mList.get(position).getPoint());
			// This screen has no planning-page option, so a tap always starts route calculation
			// directly.
			CldDriveRouteUtil.calRoute(mdes);
		}
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// Shared landscape controls are handled first, and ids are matched locally only when
			// that handler returns false.
			boolean issystemAccess = CldModeUtils.onCommClickLandHandler(
					CldModeR51A.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					mReources, getApplication());
			if (!issystemAccess) {
				switch (widget.getId()) {
				case WIDGET_ID_BTN_POINT:
					ToastDialog.showToast(getContext(), "收藏夹");
					break;

				default:
					break;
				}
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context gkContext, Message message) {
			// 2011 shows the start toast, 2012 closes the progress and enters navigation mode,
			// 2013 shows the failure toast, and any other code is ignored.
			switch (message.what) {
			case 2011:
				CldUiRouteUtil.showCalStartToast(CldModeR51A.this);
				break;
			case 2012:
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2013:
				CldUiRouteUtil.showCalFailToast(getContext(), message);
				break;
			}
		}
	}

	/**
	 * @ClassName: ListAdapter
	 * @Description: 列表适配器
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// The row count reads the filtered mList, so only the kept items are shown.
			return mList.size();
		}

		@Override
		public View getGroupData(int position, View viewLayer) {
			HFLayerWidget layer = (HFLayerWidget) viewLayer;
			HFLabelWidget lblHistory = (HFLabelWidget) layer
					.findWidgetByName("lblHistory");
			HFImageWidget imgHistory = (HFImageWidget) layer
					.findWidgetByName("imgHistory");
			// An item with an empty name gets fixed fallback text instead of a blank label.
			if("".equals(mList.get(position).getName()))
			{
				lblHistory.setText("地图上的点");
			}else{
				lblHistory.setText(mList.get(position).getName());
			}
			// The icon is picked per item by CldDriveRouteUtil.getHistoryDrawableId.
			CldModeUtils.setWidgetDrawable(
					imgHistory,
					CldDriveRouteUtil.getHistoryDrawableId(mList
							.get(position)));
			return viewLayer;
		}

		@Override
		public int getChildCount(int position) {
			// Groups have no children, so rows never expand.
			return 0;
		}

		@Override
		public View getChildData(int groupPostion, int childPostion,
				View viewLayer) {
			return viewLayer;
		}
	}

	@Override
	public void onCancel() {
		// Cancelling the progress dialog also cancels the pending route plan.
		CldDriveRouteUtil.cancleRoutePlan();
	}
}
