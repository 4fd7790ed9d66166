/*
 * Shows the result of a drive route plan as a list, with one row per road item from
 * CldDriveRouteUtil.getRDLst followed by two fixed rows, plus labels for remaining distance, time
 * and main roads. onInit runs initData, initLayers and initControls in that order: the adapter is
 * attached and drawn, then the favorite-route record is built and the buttons are bound. onResume
 * then reloads the road list in an AsyncTask and redraws. mRoadList is the shared state read by
 * the adapter, the group click listener and the avoid buttons, and it is always replaced whole.
 * Messages 2158 to 2160 either reload the list and leave the mode after 500 ms, or show a toast.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 算路结果列表模式
 */
public class CldModeR11 extends BaseHFModeFragment {

	/**
	 * Ids passed to bindControl to tie layout widget names to ids; HMIOnCtrlClickListener switches
	 * on the same values, so each must stay distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_RIGHT = 2;
	private final int WIDGET_ID_LBL_TITLE = 3;
	private final int WIDGET_ID_LAY_LIST = 4;
	private final int WIDGET_ID_BTN_SHARE = 5;
	private final int WIDGET_ID_BTN_COLLECT = 6;
	private final int WIDGET_ID_BTN_NAVIGATION = 7;
	private final int WIDGET_ID_BTN_ERROR = 8;
	private final int WIDGET_ID_LBL_END = 9;
	private final int WIDGET_ID_LBL_START = 10;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	/**
	 * Road items of the current route, replaced as a whole in onPostExecute and on message 2158;
	 * its size decides where the two extra list rows sit.
	 */
	private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>();
    /**
     * Favorite-route record for the current start, destination and first via point, filled in
     * initControls and handed to the favorites utility on each collect click.
     */
    private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
   
	@Override
	protected String getModeName() {
		return "R11.lay";
	}

	@Override
	protected boolean onInit() {
		initData();
		initLayers();
		initControls();

		return super.onInit();
	}

	@Override
	public void onResume() {
		// The route query runs on the thread pool, and onPostExecute swaps the list and redraws on
		// the UI thread; until then the list shows only the two extra rows on first entry, since
		// mRoadList starts empty.
		new AsyncTask<Void, Void, List<CldHmiRDBean>>() {
			@Override
			protected List<CldHmiRDBean> doInBackground(Void... params) {
				return CldDriveRouteUtil.getRDLst(getContext(), true);
			}

			@Override
			protected void onPostExecute(List<CldHmiRDBean> result) {
				super.onPostExecute(result);

				mRoadList = result;
				refreshHistoryList();
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		super.onResume();
	}

	private void initData() {
		CldGuide.setNaviRefreshType(1);
	}

	private void refreshHistoryList() {
		// Picks a row layout for every group index: 0 to size-1 use layout 0 for road items, index
		// size uses 1 and size+1 uses 2. Example: with 3 road items the array is {0,0,0,1,2},
		// matching a getGroupCount of 5.
		int[] groupIndexMappings = new int[mRoadList.size() + 2];
		for (int i = 0; i < mRoadList.size(); i++) {
			groupIndexMappings[i] = 0;
		}
		groupIndexMappings[mRoadList.size()] = 1;
		groupIndexMappings[mRoadList.size() + 1] = 2;
		mListWidget.setGroupIndexsMapping(groupIndexMappings);
		mListWidget.notifyDataChanged();

		HFLabelWidget minTipLabel = getLabel("lblMinutes");
		HFLabelWidget minTipLabelLights = getLabel("lblLights");
		// The summary labels are refreshed with the list: remaining distance followed by the time
		// in parentheses, then the main-road description, which is limited to one line.
		HPGuidanceAPI.HPGDInfo pGdInfo_s = CldGuide.getGdInfo(false);
		minTipLabel.setText(CldDataFromat.formateDis(pGdInfo_s.lRemDistance)
				+ "(" + CldDataFromat.formatTime_1(pGdInfo_s.lRemTime) + ")");
		String routeDesc = CldRoute
				.getRouteMainRoadSimpleDescEx(3);
		minTipLabelLights.setText(routeDesc);
		CldLog.i("R11", "routeDesc:" + routeDesc);
		CldRouteUtil.setLineNum(minTipLabelLights, 1);
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
		bindControl(WIDGET_ID_BTN_COLLECT, "btnCollection");
		bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation");
		bindControl(WIDGET_ID_BTN_ERROR, "btnError");
		bindControl(WIDGET_ID_LBL_END, "Label2");
		bindControl(WIDGET_ID_LBL_START, "lblLocation");

		// Start name, an arrow, then destination name; this also becomes the favorite route's
		// name.
		String strTitle = CldRoute.getStart().uiName + "→"
				+ CldRoute.getDestination().uiName;
		routeInfo.start = new CoordinatePoint();
		HPDefine.HPWPoint startPoint = CldRoute.getStart().getPoint();
		// The point's y goes in as the first LatLng argument and x as the second; the destination
		// and via point use the same order.
		routeInfo.start.location = new LatLng(startPoint.y, startPoint.x);
		routeInfo.start.name = CldRoute.getStart().uiName;
		routeInfo.destination = new CoordinatePoint();
		HPDefine.HPWPoint endPoint = CldRoute.getDestination().getPoint();
		routeInfo.destination.location = new LatLng(endPoint.y, endPoint.x);
		routeInfo.destination.name = CldRoute.getDestination().uiName;
		routeInfo.routeName = strTitle;
		ArrayList<HPRoutePlanAPI.HPRPPosition> passedPointList = CldDriveRouteUtil
				.getFramePassedList();
		// Only the first via point is stored; with no via points, passPoints is not set here.
		if (passedPointList != null && passedPointList.size() > 0) {
			CoordinatePoint point = new CoordinatePoint();
			HPDefine.HPWPoint p = passedPointList.get(0).getPoint();
			point.location = new LatLng(p.y, p.x);
			point.name = passedPointList.get(0).uiName;
			List<CoordinatePoint> passPoints = new ArrayList<CoordinatePoint>();
			passPoints.add(point);
			routeInfo.passPoints = passPoints;
		}
		FavoriteRouteManager.getInstance();
		routeInfo.type = 0;
		
		// Called once here with the new record, and again after each collect click.
		CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
		HFLabelWidget startLabel = getLabel(WIDGET_ID_LBL_START);
		HFLabelWidget endLabel = getLabel(WIDGET_ID_LBL_END);
		startLabel.setText(CldRoute.getStart().uiName);
		endLabel.setText(CldRoute.getDestination().uiName);
		return false;
	}

	@Override
	protected boolean initLayers() {
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListDetails");
		CldModeUtils.deleteFadingEdge(mListWidget);

		mListAdapter = new ListAdapter();

		// The adapter, the group click listener and the first draw are only set up when the
		// ListDetails widget is found.
		if (mListWidget != null) {
			mListWidget.setAdapter(mListAdapter);
			mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
			refreshHistoryList();
		}
		return false;
	}

	class HmiOnGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget widgetParent,
				int nIndex) {

			// Road rows run from 0 to size-1. Example: with 3 items, taps on 0 to 2 open A21 with
			// clickIndex set, 3 opens CldModeT3 and 4 enters simulated navigation.
			if (nIndex <= mRoadList.size() - 1) { // 全程详情列表项
				CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
				Intent intent = new Intent();
				intent.setClass(getContext(), CldNaviCtx.getClass("A21"));
				intent.putExtra("clickIndex", nIndex);
				intent.putExtra("name", "驾车方案");
				intent.putExtra("type", 2);
				HFModesManager.createMode(intent);
			} else if (nIndex == mRoadList.size()) {
				HFModesManager.createMode(CldModeT3.class);
			} else if (nIndex == mRoadList.size() + 1) {
				CldModeUtils.enterSimulateMode(CldModeR11.this);// 进入模拟导航页面
			} else if (nIndex == mRoadList.size() + 2) {

			}
		}
	}

	private class ListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Two rows always follow the road items, so an empty road list still shows two rows.
			return mRoadList.size() + 2;
		}

		@Override
		public View getGroupData(final int groupPosition, View convertView) {
			HFLayerWidget designLayer = (HFLayerWidget) convertView;
			if (groupPosition < mRoadList.size()) {
				HFImageWidget strokeImage = (HFImageWidget) designLayer
						.findWidgetByName("imgStroke");
				HFLabelWidget nameLabel = (HFLabelWidget) designLayer
						.findWidgetByName("lblName");
				HFImageWidget rBrcText1Layer = (HFImageWidget) designLayer
						.findWidgetByName("imgListline1");
				HFImageWidget rAttsfixLayer = (HFImageWidget) designLayer
						.findWidgetByName("imgListline2");
				HFButtonWidget buttonEx = (HFButtonWidget) designLayer
						.findWidgetByName("btnAvoid");
				HFLabelWidget addressLabel = (HFLabelWidget) designLayer
						.findWidgetByName("lblAddress");
				HFLabelWidget areaLabel = (HFLabelWidget) designLayer
						.findWidgetByName("lblArea");

				CldHmiRDBean cldTptInfoLayer = mRoadList.get(groupPosition);
				// The first item shows "从 " + start info + " 出发", with "从" and the trailing " 出发"
				// greyed. Example: start info "AB" gives a 7-character string with spans over
				// [0,1) and [4,7), leaving the name in the label's own colour.
				if (groupPosition == 0) {
					CldModeUtils
							.setCornerListItem(1, designLayer, true);
					addressLabel.setVisible(false);
					areaLabel.setVisible(false);
					nameLabel.setVisible(true);
					rBrcText1Layer.setVisible(false);
					rAttsfixLayer.setVisible(true);
					buttonEx.setVisible(false);
					String s = "从 " + cldTptInfoLayer.getStartedInfo() + " 出发";
					SpannableStringBuilder style = new SpannableStringBuilder(s);
					style.setSpan(
							new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color
							.parseColor("#a0a0a0")),
							cldTptInfoLayer.getStartedInfo().length() + 2, s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) nameLabel.getObject()).setText(style);
					CldModeUtils.setWidgetDrawable(
							strokeImage, 14260);
				} else if (groupPosition == mRoadList.size()
						- 1) {
					CldModeUtils
							.setCornerListItem(3, designLayer, true);
					addressLabel.setVisible(false);
					areaLabel.setVisible(false);
					nameLabel.setVisible(true);
					rBrcText1Layer.setVisible(true);
					rAttsfixLayer.setVisible(false);
					buttonEx.setVisible(false);
					nameLabel.setText(cldTptInfoLayer.getItemContent()); // 路线描述
					CldModeUtils.setWidgetDrawable(
							strokeImage, 14280);
				} else {
					CldModeUtils
							.setCornerListItem(3, designLayer, true);
					CldModeUtils.setWidgetVisible(true, rBrcText1Layer,
							rAttsfixLayer, buttonEx, areaLabel, addressLabel);
					CldModeUtils.setWidgetVisible(false, nameLabel);
					// Items whose icon type is 14270 show "经过" plus the passed frame point's name,
					// with the first two characters greyed, but only when such a point exists;
					// their avoid button is hidden.
					if(cldTptInfoLayer.getIconType() == 14270
					&& CldDriveRouteUtil.getFramePassed() != null){
						String s = "经过" + CldDriveRouteUtil.getFramePassed().uiName;
						SpannableStringBuilder style = new SpannableStringBuilder(s);
						style.setSpan(
								new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) addressLabel.getObject()).setText(style);
						areaLabel.setText(cldTptInfoLayer.getDistance());
						buttonEx.setVisible(false);						
					}else{
						addressLabel.setText(cldTptInfoLayer
								.getItemContent());
						areaLabel.setText(cldTptInfoLayer
								.getDistance()); 	
					}
					CldModeUtils.setWidgetDrawable(
							strokeImage, cldTptInfoLayer.getIconType());
					// The listener captures groupPosition, so the avoid bean is built for the row
					// this view was drawn for, from whatever mRoadList holds at click time.
					buttonEx.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

						@Override
						public void onClick(HFBaseWidget widget) {
							CldAvoidBean avoidBean = CldDriveRouteUtil
									.createAvoidBeanByRDItem(groupPosition,
											mRoadList);
							CldDriveRouteUtil.avoidRoadByRDItem(groupPosition, avoidBean);
						}
					});
				}
			} else if (groupPosition == mRoadList.size() + 2) {
				CldModeUtils.setCornerListItem(3, designLayer,
						true);
				designLayer.setVisible(true);
			} else if (groupPosition == mRoadList.size()) {
				CldModeUtils.setCornerListItem(2, designLayer,
						true);
			}

			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Rows never expand, because every group reports zero children.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return convertView;
		}
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_RIGHT:
				// Hides the layer and clears the more-fragment flag before returning to mode "A".
				CldModeUtils.hideALayer();
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			case WIDGET_ID_BTN_SHARE://分享这条路线
                CldShareUtil.createRouteShare(0 ); 
				break;
			case WIDGET_ID_BTN_COLLECT://收藏这条路线
				// Changes the favorite state of routeInfo, then refreshes its view with the same
				// record.
				CldFavoritesUtil.changeFavoriteRoute(routeInfo);
				CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
				break;
			case WIDGET_ID_BTN_NAVIGATION:
				CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
				CldModeUtils.enterNaviGationMode(2);
				break;
			case WIDGET_ID_BTN_ERROR://问题反馈
				// The feedback gets "start-destination" and a road list fetched again here on the
				// UI thread, not the cached mRoadList.
				CldFeedbackUtils.createFeedback_CarNavi(CldRoute.getStart().uiName + "-" + 
						CldRoute.getDestination().uiName, CldDriveRouteUtil.getRDLst(getContext(), true) );
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			// Closes the progress, then reloads and redraws the list synchronously; 500 ms later
			// it leaves this mode through a Handler on the current thread's looper.
			case 2158:
				CldProgress.cancelProgress();
				mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
				refreshHistoryList();
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		            public void run() {
		            	HFModesManager.returnMode();
		            }
		            }, 500);
				break;
				
			// 2159 and 2160 only show their toast and close the progress; the list stays as it
			// was.
			case 2159:		
				Toast.makeText(getContext(),
						R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT)
						.show();
				CldProgress.cancelProgress();
				break;
				
			case 2160:
				Toast.makeText(getContext(),
						R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT)
						.show();
				CldProgress.cancelProgress();
				break;

			default:
				break;
			}
		}
	}

}
