/*
 * Lists the driver's destination history in an expandable list whose rows have no children, and
 * turns a tapped row into a route destination. onInit runs initData, initLayers, initControls and
 * refreshData in that order: the click listener is created in initLayers before initControls
 * passes it on, and refreshData reads the label that initControls binds. A tap either calculates
 * the route at once or opens the planning page, chosen by the "FromMode" intent extra. A long
 * press asks for confirmation, then deletes the entry from the history database and from mList.
 * Route-planning results arrive as messages, and cancelling the progress cancels the route plan.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 历史目的地
 */
public class CldModeR51 extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	private final int WIDGET_ID_BTN_POINT = 1;
	private final int WIDGET_ID_LBL_NONHISTORY = 2;
	/**
	 * Bound to the "btnSet" widget, which initControls hides straight away.
	 */
	private final int WIDGET_ID_CLEAR = 3;
	private HMIONCtrlClickListener mClickListener = null;
	private Resources mReources;
	/**
	 * Replaced in initData by the cloud destination history list; the adapter, the tap handler and
	 * the long-press handler all index it by row position.
	 */
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
	private HFButtonWidget btnSet;
	private boolean isNavigation = true; // true 时直接算路，否则跳转到规划页

	@Override
	protected String getModeName() {
		return "R51.lay";
	}

	@Override
	protected boolean onInit() {
		// The default is true when the extra is absent, so direct route calculation is the
		// default.
		isNavigation = getIntent().getBooleanExtra("FromMode", true);
		initData();
		initLayers();
		initControls();
		// This must run after initControls, because getLabel only finds the label once bindControl
		// has registered its id.
		refreshData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {

		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");

		CldModeUtils.initCommonLandControls(this.getCurrentMode(),
				mClickListener);
		bindControl(WIDGET_ID_CLEAR, "btnSet");
		bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
		btnSet = getButton(WIDGET_ID_CLEAR);
		// Hidden at start-up, so the bound clear button is never shown by this class.
		btnSet.setVisible(false);
		return true;
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());

		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListHistory");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		mListWidget.setOnItemLongClick(new OnItemLongClickListener());

		return false;
	}

	private void initData() {
		mList = CldCloudDestination.getInstance().getDesitinationHistoryList();
		mReources = getActivity().getResources();
	}

	private void refreshData() {
		HFLabelWidget nonHistory = getLabel(WIDGET_ID_LBL_NONHISTORY);
		// An empty history shows the "lblNoneHistory" label in place of the list.
		if (mList.size() == 0) {
			nonHistory.setVisible(true);
		} else {
			nonHistory.setVisible(false);
		}
	}

	class OnListGroupClickInterface implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int position) {
			// position is a row index and equals the mList index, since getGroupCount returns
			// mList.size().
			HPRoutePlanAPI.HPRPPosition mdes = new HPRoutePlanAPI.HPRPPosition();
			mdes.setName(mList.get(position).getName());
			mdes.setPoint(mList.get(position).getPoint());
			if (isNavigation) {
				CldDriveRouteUtil.calRoute(mdes);
			} else {
				CldUiRouteUtil.jumpHomePageToPlan(mdes);
			}
		}
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The common landscape handler gets the click first, and the id is matched here only
			// when it returns false.
			boolean issystemAccess = CldModeUtils.onCommClickLandHandler(
					CldModeR51.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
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
			// 2011 shows the calculation-start toast, 2012 closes the progress and enters
			// navigation mode, and 2013 shows the failure toast built from the message; other
			// codes are ignored.
			switch (message.what) {
			case 2011:
				CldUiRouteUtil.showCalStartToast(CldModeR51.this);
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
			// The row count reads mList live, so after a removal a notifyDataChanged call is
			// enough to redraw.
			return mList.size();
		}

		@Override
		public View getGroupData(int position, View viewLayer) {
			HFLayerWidget layer = (HFLayerWidget) viewLayer;
			HFLabelWidget lblHistory = (HFLabelWidget) layer
					.findWidgetByName("lblHistory");
			HFImageWidget imgHistory = (HFImageWidget) layer
					.findWidgetByName("imgHistory");
			// The row icon comes from CldDriveRouteUtil.getHistoryDrawableId for that history
			// item.
			CldModeUtils.setWidgetDrawable(
					imgHistory,
					CldDriveRouteUtil.getHistoryDrawableId(mList
							.get(position)));
			lblHistory.setText(mList.get(position).getName());
			return viewLayer;
		}

		@Override
		public int getChildCount(int position) {
			// With zero children, tapping a group cannot expand it, and getChildData only hands
			// back the view it was given.
			return 0;
		}

		@Override
		public View getChildData(int groupPostion, int childPostion,
				View viewLayer) {
			return viewLayer;
		}
	}
	
	class OnItemLongClickListener implements
			HFExpandableListWidget.HFOnItemLongClickListener {

		@Override
		public void onItemLongClick(View view, boolean expand,
				final int position, int id) {
			// position is final, so the dialog callback acts on the row that was long-pressed.
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
					null, "确定删除该历史目的地？", "确定", "取消",
					new CldPromptDialog.PromptDialogListener() {

						@Override
						public void onSure() {
							// mList changes only when the database delete succeeds, which keeps
							// the list and the database in step; deleting row 1 of three leaves
							// two rows, and the old row 2 shifts to index 1.
							boolean isDelete = CldRouteHistoryDB
									.deleteDriveRoute(mList.get(position));
							if (isDelete) {
								mList.remove(position);
								mListWidget.notifyDataChanged();
								ToastDialog.showToast(getContext(), "删除成功!");
							} else {
								ToastDialog.showToast(getContext(), "删除失败!");
							}
							// This runs after either outcome, so the empty-history label appears
							// once the last entry is removed.
							refreshData();

						}

						@Override
						public void onCancel() {

						}
					});

		}

	}

	@Override
	public void onCancel() {
		// This is the CldProgressListener callback: cancelling the progress cancels the pending
		// route plan.
		CldDriveRouteUtil.cancleRoutePlan();
	}

}
