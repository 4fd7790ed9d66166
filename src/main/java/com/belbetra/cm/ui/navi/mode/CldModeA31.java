/*
 * Shows a selected public-transit plan one step at a time: the start point, then walks and rides
 * in alternation, then the destination, with previous and next buttons moving between them. onInit
 * reads the selected plan from CldBusLine, computes the step count and calls refreshData. Each
 * step change runs updataContent, which fills either the bus layer or the details layer, fits the
 * map to that step's coordinates through showSectionRoute and passes the same points to
 * CldBusRouteUtil.setmList before drawSelectRoute is called. getType, isShowOffName and getPos map
 * a step onto the walk and ride lists, and hmi_gvp_position is the shared cursor they all read.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeA31 extends BaseHFModeFragment {
	/**
	 * Step classes returned by getType: ROUTE_NONE marks an index outside the segment lists, and
	 * ROUTE_SUBWAY_IN marks a walk slot shown as a same-station interchange.
	 */
	private static final int ROUTE_NONE = -1;
	private static final int ROUTE_BUS = 0;
	private static final int ROUTE_WALK = 1;
	private static final int ROUTE_SUBWAY = 2;
	private static final int ROUTE_SUBWAY_CHANGE = 3;
	private static final int ROUTE_SUBWAY_IN = 4;

	/**
	 * Direction codes passed to handleNextAndLast.
	 */
	private class ACTIONTYPE {
		public static final int PREVIOUS = 0;
		public static final int NEXT = 1;

	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget basewidget) {
			// The shared handler sees the click first; if it reports the click as handled, the
			// switch below is skipped.
			if (CldModeUtils.onCommClickHandler(CldModeA31.this, basewidget.getId(), mSysEnv, mResources,
					getApplication()))
				return;
			int iId = basewidget.getId();
			switch (iId) {
			case WIDGET_ID_BTN_LEFT:
				// Clears the current route selection before leaving the mode.
				CldDriveRouteUtil.setCurentSelect(ROUTE_NONE, 0);
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_NEXT_BUS:
			case WIDGET_ID_BTN_NEXT_WALK:
				handleNextAndLast(ACTIONTYPE.NEXT);
				break;
			case WIDGET_ID_BTN_ON_BUS:
			case WIDGET_ID_BTN_ON_WALK:
				handleNextAndLast(ACTIONTYPE.PREVIOUS);
				break;
			// These two numeric ids are not bound in initControls; they only redraw the selected
			// route.
			case 2001:
			case 2008:
				CldBusRouteUtil.drawSelectRoute();
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2002:
				mMapWidget.update(true);
				break;
			}
		}
	}

	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_LBL_TITLE = 2;
	private final int WIDGET_ID_LAY_BUS = 3;
	private final int WIDGET_ID_LAY_DETAILS = 4;
	private final int WIDGET_ID_BTN_ON_BUS = 5;
	private final int WIDGET_ID_BTN_NEXT_BUS = 6;
	private final int WIDGET_ID_LBL_BUS = 7;
	private final int WIDGET_ID_LBL_DIRECTION = 8;
	private final int WIDGET_ID_LBL_NAME = 9;
	private final int WIDGET_ID_BTN_ON_WALK = 10;
	private final int WIDGET_ID_BTN_NEXT_WALK = 11;
	private final int WIDGET_ID_LBL_DETAILS = 12;
	private final int WIDGET_ID_LBL_AREA = 13;
	private final int WIDGET_ID_LBL_STROKE = 14;
	private final int WIDGET_ID_IMG_STROKE = 15;
	private final int WIDGET_ID_IMG_BUS = 16;
	private final int WIDGET_ID_IMG_WALK = 17;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFLabelWidget lblStroke;
	private HFImageWidget imgStroke;
	private HFImageWidget imgWalk;
	private HFImageWidget imgBus;
	private HFLabelWidget lblDetails;
	private HFLabelWidget lblArea;
	private HFLabelWidget lblName;
	private HFLabelWidget lblDirection;
	private HFLabelWidget lblBus;
	private HFLayerWidget layDetails;
	private HFLayerWidget layBus;
	private List<WalkSegment> mWalkLst;
	private List<TransferSegment> mRoadLst;
	private TransferPlan mCldPtsChangeScheme;
	/**
	 * Current step index, from 0 (start) to roadNums - 1 (destination); the content, button and
	 * navigation methods all read it.
	 */
	private int hmi_gvp_position = 0;
	/**
	 * Step count: all rides and walks plus one step each for start and destination. With 2 rides
	 * and 3 walks it is 7: start, walk0, ride0, walk1, ride1, walk2, destination.
	 */
	private int roadNums;
	private HFMapWidget mMapWidget;
	private HPMapView mMapView = null;
	private HPSysEnv mSysEnv;
	private Resources mResources;
	/**
	 * Bounds of the bus layer and the title bar, read in onInit and used by the output-area
	 * listener.
	 */
	private HFWidgetBound mLayPageBound;
	private HFWidgetBound mMapBoundportrait;

	@Override
	protected boolean onInit() {
		// 初始化的部分
		mMapBoundportrait = getLayer("layTitlebar").getBound();
		mLayPageBound = getLayer("layBus").getBound();
		CldMapUpdateListener.setCldOupSettingListener(new CldMapUpdateListener.ICldOupSettingListener() {

			@Override
			public boolean onOutSetting(HPMapAPI.HPMapScreenSettings screenSet) {
				// The output area starts below the title bar (its top plus its height); the y
				// value reduces to half the bus layer's top, since the master top is added and
				// then subtracted. With no title bar bound nothing is set and true is returned.
				if (null != mMapBoundportrait) {
					// 对外输出显示区域
					CldModeUtils.setOutSetting(screenSet, mMapBoundportrait.getLeft(), mMapBoundportrait.getTop()
							+ mMapBoundportrait.getHeight(),
							(short) ((screenSet.getMaster().left + screenSet.getMaster().right) >> 1),
							(short) ((screenSet.getMaster().top + mLayPageBound.getTop() - screenSet.getMaster().top) >> 1));
				} else {
					return true;
				}
				return false;
			}
		});

		// Order matters: initData sets the starting index, the plan must be read before roadNums
		// is computed, and layers and controls must be bound before refreshData writes to them.
		initData();
		CldBusLine mCldBusLine = CldBusLine.getInstance();
		mCldPtsChangeScheme = mCldBusLine.getSelectBusLine();
		mRoadLst = mCldPtsChangeScheme.ridePlan;
		mWalkLst = mCldPtsChangeScheme.walkPlan;
		roadNums = mCldPtsChangeScheme.ridePlan.size() + mCldPtsChangeScheme.walkPlan.size() + 2;
		// initMapView has to run before refreshData, because onUpdate calls mMapWidget.update.
		initMapView();
		initLayers();
		initControls();
		refreshData();

		return super.onInit();
	}

	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		// Shows the selected-route hot spot group while this mode is visible; onPause hides it
		// again.
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
				"bus_drive_select_route", true);
		CldTravelOverlayUtil.updateTravelOverlayVisible(CldModeA31.this.getCurrentMode());
		onUpdate();
		super.onResume();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_BUS, "layBus", false);
		bindLayer(WIDGET_ID_LAY_DETAILS, "layDetails", true);
		layBus = getLayer(WIDGET_ID_LAY_BUS);
		layDetails = getLayer(WIDGET_ID_LAY_DETAILS);
		return false;
	}

	private void initData() {
		// Clears any whole-route display before the per-step view is drawn.
		CldMapApi.cancelWholeRoute();
		mResources = getContext().getResources();
		mMapView = sysEnv.getMapView();
		hmi_gvp_position = 0;
		if (getIntent().getExtras() != null) {
			// The caller can open the plan at a given step through the clickIndex extra; without
			// it the view starts at the start point.
			hmi_gvp_position = getIntent().getExtras().getInt("clickIndex", 0);
		}
	}

	private void refreshData() {
		updataContent();
		updateNextPreviousBtnStatus();
		onUpdate();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);

		CldModeUtils.initCommonControls(this, mClickListener);

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_ON_BUS, "btnOn");
		bindControl(WIDGET_ID_BTN_ON_WALK, "btnOn1");
		bindControl(WIDGET_ID_BTN_NEXT_BUS, "btnNext");
		bindControl(WIDGET_ID_BTN_NEXT_WALK, "btnNext1");

		bindControl(WIDGET_ID_LBL_BUS, "lblBus");
		bindControl(WIDGET_ID_LBL_DIRECTION, "lblDirection");
		bindControl(WIDGET_ID_LBL_NAME, "lblName");

		bindControl(WIDGET_ID_LBL_DETAILS, "lblDetails");
		bindControl(WIDGET_ID_LBL_AREA, "lblArea");
		bindControl(WIDGET_ID_LBL_STROKE, "lblStroke");

		bindControl(WIDGET_ID_IMG_BUS, "imgBus");
		bindControl(WIDGET_ID_IMG_STROKE, "imgStroke");
		bindControl(WIDGET_ID_IMG_WALK, "imgWalk");
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
		getLabel(WIDGET_ID_LBL_TITLE).setText("公交方案");
		lblDetails = getLabel(WIDGET_ID_LBL_DETAILS);
		lblArea = getLabel(WIDGET_ID_LBL_AREA);
		lblStroke = getLabel(WIDGET_ID_LBL_STROKE);
		lblBus = getLabel(WIDGET_ID_LBL_BUS);
		lblDirection = getLabel(WIDGET_ID_LBL_DIRECTION);
		lblName = getLabel(WIDGET_ID_LBL_NAME);
		imgBus = getImage(WIDGET_ID_IMG_BUS);
		imgStroke = getImage(WIDGET_ID_IMG_STROKE);
		imgWalk = getImage(WIDGET_ID_IMG_WALK);
		return false;
	}

	private void initMapView() {
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// Cursor mode 1 is the same mode showSectionRoute enforces before moving the map.
			mMapView.setCursorMode(1);
			mMapWidget.update(true);
		}
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
	}

	private void handleNextAndLast(int type) {
		if (ACTIONTYPE.NEXT == type) {
			// At either end the press is ignored, with no toast or redraw.
			if (hmi_gvp_position == roadNums - 1) {
				return;
			}
			hmi_gvp_position++;
		} else if (type == ACTIONTYPE.PREVIOUS) {
			if (hmi_gvp_position == 0) {
				return;
			}
			hmi_gvp_position--;
		}
		// Walk steps with zero or negative distance are skipped by moving again in the same
		// direction; at step 0 getType gets -1 and returns ROUTE_NONE, so the start is never
		// skipped. Example: NEXT from ride0 at step 2 onto an empty walk1 at step 3 goes on to
		// ride1 at step 4.
		if (getType(hmi_gvp_position - 1) == ROUTE_WALK
				&& mWalkLst.get(hmi_gvp_position / 2).distance <= 0) {
			handleNextAndLast(type);
			return;
		}
		// The toast appears only when the move lands on the first or last step.
		if (hmi_gvp_position == 0 && type == ACTIONTYPE.PREVIOUS) {
			// 第一组数据
			ToastDialog.showToast(getContext(),
					CldNaviUtil.getString(R.string.mode_a7_toast_tips_first));
		} else if (hmi_gvp_position == roadNums - 1 && ACTIONTYPE.NEXT == type) {
			// 最后一组数据
			ToastDialog.showToast(getContext(),
					CldNaviUtil.getString(R.string.mode_a7_toast_tips_last));
		}
		// Content, button state and route drawing run in this order, so drawSelectRoute runs after
		// updataContent has handed the new points to CldBusRouteUtil.setmList.
		updataContent();
		updateNextPreviousBtnStatus();
		CldBusRouteUtil.drawSelectRoute();
	}

	public void updataContent() {
		HPDefine.HPWPoint mapPoint = new HPDefine.HPWPoint();
		// Collects the coordinates of the current step; they frame the map and become the point
		// list handed to CldBusRouteUtil.
		List<LatLng> sectionList = new ArrayList<LatLng>();
		sectionList.clear();
		WalkSegment walkSegment;
		// Start and destination both use the details layer with only the stroke label and icon
		// visible.
		if (hmi_gvp_position == 0 || hmi_gvp_position == roadNums - 1) {
			// 起点、终点
			layDetails.setVisible(true);
			layBus.setVisible(false);
			CldModeUtils.setWidgetVisible(true, lblStroke, imgStroke);
			CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgWalk);
			HPRoutePlanAPI.HPRPPosition startPoint;
			int iconId = 0;
			if (hmi_gvp_position == 0) {
				// 起点
				iconId = 14260;
				startPoint = CldBusLine.getInstance().getStart();
				lblStroke.setText("起点(" + startPoint.uiName + ")");
			} else {
				// 终点
				iconId = 14280;
				startPoint = CldBusLine.getInstance().getDestination();
				lblStroke.setText("终点(" + startPoint.uiName + ")");
			}
			CldModeUtils.setWidgetDrawable(imgStroke, HFModesManager.getDrawable(iconId));

			HPDefine.HPWPoint hpPoint = startPoint.getPoint();
			LatLng sectionPoi = new LatLng();
			sectionPoi.longitude = hpPoint.x;
			sectionPoi.latitude = hpPoint.y;
			sectionList.add(sectionPoi);
		} else {
			// Step p maps to segment index p - 1: even indexes are walk slots, odd ones are rides.
			int type = getType(hmi_gvp_position - 1);
			if (type == ROUTE_WALK) {
				// 步行
				layBus.setVisible(false);
				layDetails.setVisible(true);
				CldModeUtils.setWidgetDrawable(imgWalk, 45480);

				// The walk for step p is at index p / 2; step 3 uses walk1.
				walkSegment = mWalkLst.get(hmi_gvp_position / 2);
				TransferSegment busRoad;
				// The last walk comes after the final ride, so it reads as walking after getting
				// off; an earlier walk names the first station of the ride at the same index, the
				// ride that follows it.
				if (hmi_gvp_position / 2 == mWalkLst.size() - 1) {
					// 下车后,走XXX米
					CldModeUtils.setWidgetVisible(true, lblStroke, imgWalk);
					CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgStroke);
					lblStroke.setText("下车后," + "走" + walkSegment.distance + "米");
				} else {
					CldModeUtils.setWidgetVisible(false, lblStroke, imgStroke);
					CldModeUtils.setWidgetVisible(true, lblDetails, lblArea, imgWalk);
					busRoad = mRoadLst.get(hmi_gvp_position / 2);
					lblDetails.setText("步行" + walkSegment.distance + "米");
					lblArea.setText("到达" + busRoad.passStations.get(0).name);
				}

				if (walkSegment.shapeCoords != null && walkSegment.shapeCoords.size() > 0) {
					mapPoint.x = (long) walkSegment.shapeCoords.get(0).longitude;
					mapPoint.y = (long) walkSegment.shapeCoords.get(0).latitude;
				}
				if (walkSegment.shapeCoords != null) {
					sectionList.addAll(walkSegment.shapeCoords);
				}
			} else if (type == ROUTE_BUS || type == ROUTE_SUBWAY || type == ROUTE_SUBWAY_CHANGE) {
				// The ride for step p is at index p / 2 - 1; step 4 uses ride1.
				TransferSegment busRoute = mCldPtsChangeScheme.ridePlan.get(hmi_gvp_position / 2 - 1);
				layBus.setVisible(true);
				layDetails.setVisible(false);
				if (busRoute.type == 2) {
					CldModeUtils.setWidgetDrawable(imgBus, 45490);
				} else {
					CldModeUtils.setWidgetDrawable(imgBus, 45500);
				}
				// The title comes from getContent, so a ride classed ROUTE_SUBWAY_CHANGE reads as
				// a transfer instead of a plain ride.
				lblBus.setText(getContent(type, busRoute));
				lblDirection.setText("开往" + busRoute.direction);
				String nameStr = "";
				if (null != busRoute && busRoute.passStations != null && busRoute.passStations.size() > 0) {
					mapPoint.x = (long) busRoute.passStations.get(0).location.longitude;
					mapPoint.y = (long) busRoute.passStations.get(0).location.latitude;
					// The label names the ride's last station as the stop to get off, passed
					// through CldModeUtils.formatString with argument 2.
					nameStr = busRoute.passStations.get(busRoute.passStations.size() - 1).name + "下车";
					nameStr = CldModeUtils.formatString(lblName, nameStr, 2);
				}
				lblName.setText(nameStr);
				sectionList.addAll(busRoute.shapeCoords);
			} else if (type == ROUTE_SUBWAY_IN) {
				// 判断是地铁出入口
				layBus.setVisible(false);
				layDetails.setVisible(true);
				int iconId = 0;
				// An interchange slot shows the first station of the following ride, index p / 2,
				// with the transfer word added by dealContent.
				int index = getPos(hmi_gvp_position);
				TransferSegment busRoad = mRoadLst.get(index);
				CldModeUtils.setWidgetVisible(true, lblStroke, imgStroke);
				CldModeUtils.setWidgetVisible(false, lblDetails, lblArea, imgWalk);
				iconId = 14490;
				CldModeUtils.setWidgetDrawable(imgStroke, iconId);
				List<BusStation> passStations = busRoad.passStations;
				if (passStations != null && passStations.size() > 0) {
					BusStation station = passStations.get(0);
					dealContent(2, station.name, lblStroke);
					sectionList.add(station.location);
				}
			}
		}
		// The map is framed on these coordinates, then the same list is converted to map points;
		// null or zero coordinates are dropped only inside showSectionRoute, not in this
		// conversion.
		showSectionRoute(CldModeA31.this, sectionList);
		HPDefine.HPWPoint[] list = new HPDefine.HPWPoint[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			LatLng busPoint = sectionList.get(i);
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			point.x = (long) busPoint.longitude;
			point.y = (long) busPoint.latitude;
			list[i] = point;
		}
		CldBusRouteUtil.setmList(list);
	}

	@Override
	public void onPause() {
		// Clears the point list set in updataContent and hides the hot spot group shown in
		// onResume.
		CldBusRouteUtil.setmList(null);
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
				"bus_drive_select_route", false);
		super.onPause();
	}

	/**
	 * type 0, 1 and 2 append the boarding, alighting or transfer word; any other value leaves the
	 * name bare.
	 */
	private void dealContent(int type, String stationName, HFLabelWidget controlText) {
		// end is taken before the suffix is added, so the colour and size spans cover only the
		// station name and the suffix keeps the label's own style.
		int end = stationName.length();
		if (type == 0) {
			stationName = stationName + " 上车";
		} else if (type == 1) {
			stationName = stationName + " 下车";
		} else if (type == 2) {
			stationName = stationName + " 换乘";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(stationName);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#434343"));
		sb.setSpan(foregroundColorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30));
		sb.setSpan(absoluteSizeSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textView = (TextView) controlText.getObject();
		textView.setText(sb);
	}

	public static boolean showSectionRoute(HFModeFragment mode, List<LatLng> lstCoord) {
		HFMapWidget mapWidget = mode.getMapWidget();
		ArrayList<HPDefine.HPWPoint> pointList = new ArrayList<HPDefine.HPWPoint>();
		for (int i = 0; i < lstCoord.size(); i++) {
			LatLng geo = lstCoord.get(i);
			// Points that are null or have a zero latitude or longitude are left out.
			if (geo != null && geo.latitude != 0 && geo.longitude != 0) {
				HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
				hpPoint.x = (long) geo.longitude;
				hpPoint.y = (long) geo.latitude;
				pointList.add(hpPoint);
			}
		}

		// With no usable point the map is only redrawn; one point centres the map on it, and two
		// or more are zoomed to fit the map widget's width and height.
		if (pointList.size() != 0) {
			if (CldMapApi.getMapCursorMode() != 1) {
				CldMapApi.setMapCursorMode(1);
			}
			if (pointList.size() == 1) {
				CldMapApi.setBMapCenter(pointList.get(0));
			} else {
				CldMapApi
						.zoomProperScal(
								pointList,
								mapWidget.getObject().getWidth(),
								mapWidget.getObject().getHeight(),
								true,
								8);
			}
		}
		mapWidget.update(true);

		// The result is always true.
		return true;
	}

	/**
	 * 生成乘车段的标题文字
	 * 
	 * @param type
	 * @param mRoadLst
	 */
	private String getContent(int type, TransferSegment mRoadLst) {
		// Builds, for example, "乘坐" plus the formatted path name plus "(10站)" for a ride through
		// ten stations; ROUTE_SUBWAY_CHANGE uses "换乘" instead. The count part is left out when the
		// ride has no stations.
		String spanString = "";
		if (type == CldModeA31.ROUTE_SUBWAY_CHANGE) {
			// 换乘地铁10号线(**站<XX站)(8站) 到达 西苑
			spanString = "换乘";
		} else {
			// 乘坐621路(M040路内)(10站)
			spanString = "乘坐";
		}
		String str = "";
		List<BusStation> passStations = mRoadLst.passStations;
		if (passStations.size() > 0) {
			str = "(" + passStations.size() + "站)";
		}
		spanString += CldBusRouteUtil.getFormatPathName(mRoadLst.pathName) + str;
		return spanString;
	}

	/**
	 * 
	 * @Title: updateNextPreviousBtnStatus
	 * @Description: 更新按钮动状态
	 */
	private void updateNextPreviousBtnStatus() {
		HFButtonWidget previousBtn;
		HFButtonWidget nextBtn;

		// Only the buttons on the details layer are updated here.
		previousBtn = getButton(WIDGET_ID_BTN_ON_WALK);
		nextBtn = getButton(WIDGET_ID_BTN_NEXT_WALK);

		// At the first step previous is disabled and marked selected; at the last step next is;
		// with a single step both are. Every step in between enables both.
		if (hmi_gvp_position == 0) {
			// 第一组数据
			previousBtn.setEnabled(false);
			nextBtn.setEnabled(true);
			previousBtn.setSelected(true);
			nextBtn.setSelected(false);
		} else if (hmi_gvp_position == roadNums - 1) {// 最后一组数据
			if (roadNums == 1) {
				// 一组数据时
				nextBtn.setEnabled(false);
				previousBtn.setEnabled(false);
				previousBtn.setSelected(true);
				nextBtn.setSelected(true);
			} else {
				previousBtn.setEnabled(true);
				nextBtn.setEnabled(false);
				previousBtn.setSelected(false);
				nextBtn.setSelected(true);
			}
		} else {
			nextBtn.setEnabled(true);
			previousBtn.setEnabled(true);
			previousBtn.setSelected(false);
			nextBtn.setSelected(false);
		}
	}

	private int getType(int position) {
		// position is a segment index, not a step index: callers pass step - 1. Indexes outside 0
		// to rides + walks - 1 stay ROUTE_NONE.
		int type = ROUTE_NONE;
		if (mRoadLst == null) {
			return type;
		}
		int bus = mRoadLst.size();
		int all = mRoadLst.size() + mWalkLst.size();
		// 偶数位为步行段(或地铁出入口),奇数位为乘车段
		if (position >= 0 && position < all) {
			if (position % 2 == 0) {
				// An even slot other than the first becomes ROUTE_SUBWAY_IN when a ride follows it
				// and isShowOffName finds the previous ride ends where the next one begins.
				// isShowOffName is called here only with odd indexes, for which getType never
				// calls it back, so the recursion stops after one level.
				int pos = getPos(position + 1);
				if (position != 0 && pos < bus && !isShowOffName(position - 1)) {
					type = ROUTE_SUBWAY_IN;
				} else {
					type = ROUTE_WALK;
				}
			} else {

				// Odd index i holds ride i / 2; index 3 is ride1.
				TransferSegment busRoad = mRoadLst.get(getPos(position));

				// A ride of type 2 is ROUTE_SUBWAY, or ROUTE_SUBWAY_CHANGE when the previous ride,
				// two indexes back, also has type 2; other rides are ROUTE_BUS, or
				// ROUTE_SUBWAY_CHANGE after a type-1 ride. position > 2 means a previous ride
				// exists, since the first ride sits at index 1.
				if (busRoad.type == 2) {
					if (position > 2) {
						TransferSegment lastBusRoad = mRoadLst.get(getPos(position - 2));
						if (lastBusRoad.type == 2) {
							type = ROUTE_SUBWAY_CHANGE;
						} else {
							type = ROUTE_SUBWAY;
						}
					} else {
						type = ROUTE_SUBWAY;
					}
				} else if (position > 2) {
					TransferSegment lastBusRoad = mRoadLst.get(getPos(position - 2));
					if (lastBusRoad.type == 1) {
						type = ROUTE_SUBWAY_CHANGE;
					} else {
						type = ROUTE_BUS;
					}
				} else {
					type = ROUTE_BUS;
				}
			}
		}
		return type;
	}

	/**
	 * Returns true when no segment exists two slots ahead. Otherwise it compares the last station
	 * of the ride at position with the first station of the ride two slots ahead: matching names
	 * give false, and a mismatch or a next name that CldRouteUtil.isEmpty rejects gives true.
	 */
	private boolean isShowOffName(int position) {
		boolean showOffName = false;
		String preName = "";
		String nextName = "";
		int posNext = 2 + position;
		if (getType(posNext) == ROUTE_NONE) {
			showOffName = true;
		} else {
			if (getType(position) != ROUTE_NONE && getType(position) != ROUTE_WALK) {
				preName = mRoadLst.get(getPos(position)).passStations.get(
						mRoadLst.get(getPos(position)).passStations.size() - 1).name;
			}

			if (getType(posNext) != ROUTE_WALK) {
				nextName = mRoadLst.get(getPos(posNext)).passStations.get(0).name;
			}
			if (CldRouteUtil.isEmpty(nextName) || !nextName.equals(preName)) {
				showOffName = true;
			}
		}
		return showOffName;
	}

	/**
	 * Maps a positive index to index / 2, so 5 gives 2; zero and negative values give 0.
	 */
	public int getPos(int position) {
		int mPos = 0;
		if (position > 0) {
			mPos = position / 2;
		}
		return mPos;
	}

	@Override
	protected boolean onUpdate() {
		// Redraws the map and the scale; onResume and refreshData both go through here.
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	@Override
	protected String getModeName() {
		return "A31.lay";
	}
}
