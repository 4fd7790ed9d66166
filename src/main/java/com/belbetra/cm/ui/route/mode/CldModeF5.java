/*
 * Lists the other bus lines for one transfer segment and switches the route to the line the user
 * picks. onInit copies the segment's option paths from CldUiRouteUtil into mList, which the
 * adapter reads for each row. initLayers fits the list layer to the row count, and
 * refreshHistoryData then tells the widget to redraw. A row click first looks up the city of the
 * bus route's start point. It then requests the chosen path between the segment's first and last
 * pass stations, storing the returned plan and closing the screen on success.
 */
package com.belbetra.cm.ui.route.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:公交换乘界面
 */

public class CldModeF5 extends BaseHFModeFragment {

	private final int WIDGET_ID_IMG_ASHES = 1;

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

	/**
	 * Whenever mList has entries this is non-null, since the list is filled only from it.
	 */
	private TransferSegment mTransferSegment = null;
	private HFExpandableListWidget mListWidget;
	private List<OptionPath> mList = new ArrayList<OptionPath>();
	private ListAdapter mListAdapter;

	@Override
	protected boolean onInit() {

		// If no segment is stored, mList stays empty and the list shows no rows.
		mTransferSegment = CldUiRouteUtil.getmCldChangeSegment();
		if (mTransferSegment != null) {
			mList.addAll(mTransferSegment.optionPaths);
		}

		// initLayers must run before refreshHistoryData, which uses the mListWidget that
		// initLayers assigns.
		initLayers();
		initControls();
		refreshHistoryData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);

		return true;
	}

	private void refreshHistoryData() {
		// Gives each group a mapping entry of 0; the loop repeats Java's default zero fill.
		int[] mapping = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			mapping[i] = 0;
		}
		mListWidget.setGroupIndexsMapping(mapping);
		mListWidget.notifyDataChanged();
	}

	@Override
	protected boolean initLayers() {

		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListTrains");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget
				.setOnGroupClickListener(new OnListGroupClickInterface());
		HFWidgetBound bound = mListWidget.getBound();

		// Each row is taken as 100 units scaled to the screen.
		int x = CldModeUtils.getScaleX(100);
		int u = x * mList.size();

		// s is the list height left over after the rows; if the rows do not fit, the layer keeps
		// its size.
		int s = bound.getHeight() - u;
		if (s < 0) {
			return false;
		}

		HFLayerWidget layer = getLayer("layList1");
		HFWidgetBound obound = layer.getBound();

		// Cutting the height by s and moving the top down by s keeps the bottom edge fixed.
		// Example: list height 500, scaled row 100 and 3 rows give s = 200, so layList1 loses 200
		// in height and its top moves 200 down.
		obound.setHeight(obound.getHeight() - s);
		obound.setTop(obound.getTop() + s);
		layer.setBound(obound);

		return false;
	}

	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(final HFBaseWidget v, final HFLayerWidget layer,
				final int position) {
			HPRoutePlanAPI.HPRPPosition cldStartPos = CldBusLine.getInstance().getStart();
			// Without a start point the city lookup cannot run, so the switch fails at once.
			if (cldStartPos == null || cldStartPos.getPoint() == null) {
				CldProgress.cancelProgress();
				ToastDialog.showToast(getContext(), "切换失败");
				return;
			}

			CldModeUtils.getPointCityId(cldStartPos.getPoint(),
					new CldModeUtils.OnGetLocCityIdListener() {
						@Override
						public void onGetLocCityId(int result, int cityId) {
							// Progress is shown for every lookup result, so each branch below
							// cancels it, either directly or in onPathInfo.
							CldProgress.showProgress("正在获取数据...");
							if (0 == result) {
								OptionPath optionPath = mList.get(position);
								// With fewer than two options the click ends without a request or
								// a toast.
								if (mList.size() < 2) {
									CldProgress.cancelProgress();
									return;
								}
								
								// The request spans the whole segment, from the id of its first
								// pass station to the id of its last.
								String starName = mTransferSegment.passStations.get(0).id;
								String endName = mTransferSegment.passStations.get(mTransferSegment.passStations
										.size() - 1).id;
								CldBusLine.getInstance().getOtherPathInfo(
										cityId, optionPath.pathId, starName,
										endName,
										new CldBusLine.IPathInfoListener() {

											@Override
											public void onPathInfo(int index, TransferPlan o) {
												CldProgress.cancelProgress();
												CldLog.i("clp", "切换返回index="
														+ index);
												// Only index 0 is reported as success; its plan is
												// then stored and this screen closes.
												if (index == 0) {
													CldBusRouteUtil
															.setSelectBusLine(o);
													ToastDialog.showToast(
															getContext(),
															"切换成功");
													HFModesManager
															.returnMode();
												} else {
													ToastDialog.showToast(
															getContext(),
															"切换失败");
												}

											}
										});
							} else {
								CldProgress.cancelProgress();
								ToastDialog.showToast(getContext(), "切换失败");
							}

						}
					});
		}

	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	@Override
	protected String getModeName() {
		return "F5.lay";
	}

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// One group per option path and no children, so rows never expand.
			return mList.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			// If no reused layer is passed in, null is returned unchanged.
			HFLayerWidget layer = (HFLayerWidget) convertView;
			if (layer != null) {

				HFLabelWidget mLabTrains = (HFLabelWidget) layer
						.findWidgetByName("lblTrains");
				HFLabelWidget mLblTime = (HFLabelWidget) layer
						.findWidgetByName("lblTime");
				HFImageWidget mImgChoose = (HFImageWidget) layer
						.findWidgetByName("imgChoose");
				
				OptionPath optionPath = mList.get(groupPosition);
				mLabTrains.setText(CldBusRouteUtil.getFormatPathName(optionPath.pathName));
				mLblTime.setText(CldUiRouteUtil.getBusTime(optionPath));
				// The check image marks the row whose pathId equals the segment's current
				// pathLineId.
				if (mTransferSegment.pathLineId == optionPath.pathId) {
					mImgChoose.setVisible(true);
				} else {
					mImgChoose.setVisible(false);
				}

			}
			return layer;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			// No children exist, so the given view is returned unchanged.
			return convertView;
		}

	}
}
