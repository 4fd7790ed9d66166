/*
 * Shows a bus line on the map and focuses on one of its stations, picked either by the
 * "clickIndex" intent extra or by tapping a numbered station marker. initData reads the shared bus
 * line and the selected station, onInit centres the map on that station, and updateView switches
 * between fitting the whole line (index 0) and a zoomed station view with or without the water
 * marker. Tapping a marker also requests that station's POI detail and opens a detail mode when
 * the result arrives. curBusIndex and curBusPlatformSpec are shared by all these paths, so
 * initData must run before the map and water calls.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

public class CldModeB7 extends BaseHFModeFragment {

	private final int						WIDGET_ID_BTN_LEFT			= 1;
	private final int						WIDGET_ID_LAY_POI			= 2;
	private final int						WIDGET_ID_LBL_BUS			= 3;
	private final int						WIDGET_ID_LBL_PLATFORM		= 4;
	private final int						WIDGET_ID_LBL_FIRST			= 5;
	private final int						WIDGET_ID_LBL_END			= 6;
	private final int						WIDGET_ID_LBL_PRICE			= 7;
	private final int						WIDGET_ID_LBL_TITLE			= 8;
	private final int						WIDGET_ID_BTN_RIGHT			= 9;
	private final int						WIDGET_ID_BTN_DETAIL		= 10;
	private final int						WIDGET_ID_IMG_STAR			= 11;
	private final int						WIDGET_ID_IMG_GROUP			= 12;
	private final int						WIDGET_ID_POI_AREA			= 13;
	private final int						WIDGET_ID_POI_SHARE			= 14;
	private final int						WIDGET_ID_POI_DETAIL		= 15;
	private final int						WIDGET_ID_POI_GOHERE		= 16;
	private final int						WIDGET_ID_POI_AROUND		= 17;
	private final int						WIDGET_ID_POI_COLLECTION	= 18;
	private final int						WIDGET_ID_BTN_POI_DETAIL	= 19;
	private final int						WIDGET_ID_IMG_BG_BUS		= 20;

	private HMIONCtrlClickListener			mClickListener				= new HMIONCtrlClickListener();
	private HFMapWidget						mMapWidget					= null;
	private HPMapView						mMapView					= null;
	private CldSearchSpec.CldBusLine		mBusLineSpec				= null;
	private CldSearchSpec.CldBusStation		curBusPlatformSpec			= null;
	/**
	 * -1 when the intent has no extras, 0 for the whole line, otherwise a 1-based station number
	 * equal to clickIndex plus one; for example, clickIndex 2 gives 3, which selects list position
	 * 2 of getBusStations.
	 */
	private int								curBusIndex					= -1;

	@Override
	protected boolean onInit() {
		// initData fills the fields first; initMapView then replaces mMapView with the widget's
		// own view and sets its cursor mode.
		initData();
		initLayers();
		initMapView();
		initControls();
		CldSearchBusLineUtil.getInstance().saveBusLineStation();
		// Runs only when a station was selected from the extras; for index 0 or -1 the map keeps
		// the whole-line fit applied in initData.
		if (curBusPlatformSpec != null) {
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			// The station's coordinates are cast to long, dropping any fractional part.
			wPoint.x = (long) curBusPlatformSpec.location.longitude;
			wPoint.y = (long) curBusPlatformSpec.location.latitude;
			CldMapApi.setZoomLevel(3);
			mMapView.setCenter(1, wPoint);
			mMapWidget.update(true);
			// For a valid station the water marker is kept or moved; the first and last stations
			// have it destroyed, because isShowWater returns false for them.
			if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
				if (!isShowWater()) {
					CldWaterManager.destroy();
				} else {
					CldWaterManager.setWaterPos(wPoint, null);
				}
			}
			onUpdate();
		}
		return super.onInit();
	}

	private void initMapView() {
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
		}
		mMapWidget.update(true);
	}

	@Override
	protected boolean initControls() {
		// 消息接收函数
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);
		return true;
	}

	/***
	 * 图层初始化控制
	 */
	@Override
	protected boolean initLayers() {
		// Adds no layers of its own.
		return false;
	}

	/**
	 * 更新视图显示状态
	 */
	private void updateView() {
		// Index 0 means the whole line: all waypoints are fitted into the map widget's current
		// pixel size.
		if (curBusIndex == 0) {
			CldWaterManager.destroy();
			int width = mMapWidget.getObject().getWidth();
			int height = mMapWidget.getObject().getHeight();
			CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), width, height, true, 8);
			mMapWidget.update(true);
		} else {
			// Leaves without redrawing when the station spec fails the validity check.
			if (!CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) return;
			final HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			wPoint.x = (long) curBusPlatformSpec.location.longitude;
			wPoint.y = (long) curBusPlatformSpec.location.latitude;
			// Without water the map recentres at zoom 3 at once; with water, the recentre waits
			// until the marker animation ends. In both cases any earlier marker is destroyed
			// first.
			if (!isShowWater()) {
				CldWaterManager.destroy();
				CldMapApi.setZoomLevel(3);
				mMapView.setCenter(1, wPoint);
				mMapWidget.update(true);
			} else {
				CldWaterManager.destroy();
				CldWaterManager.setWaterPos(wPoint, new CldMapAnimation.ICldMapAnimationListener() {
					@Override
					public void onAnimationStart(CldMapAnimation animation) {
					}

					@Override
					public void onAnimationRepeat(CldMapAnimation animation) {
					}

					@Override
					public void onAnimationEnd(CldMapAnimation animation) {
						CldMapApi.setZoomLevel(3);
						mMapView.setCenter(1, wPoint);
						mMapWidget.update(true);
					}
				});
			}
		}
		onUpdate();
	}

	/***
	 * 控件点击处理
	 */
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler gets the click first; if it consumes it, the mode-specific cases
			// are skipped.
			if (CldModeUtils.onCommClickHandler(CldModeB7.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication())) {
				return;
			}
			switch (widget.getId()) {
			// All four widgets share one path: they log the detail event and return to the
			// previous mode.
			case WIDGET_ID_BTN_LEFT:
			case WIDGET_ID_BTN_DETAIL:
			case WIDGET_ID_POI_DETAIL:
			case WIDGET_ID_IMG_BG_BUS:
				CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_DetailValue");
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onUpdate() {
		// Redraws the map, then the scale, before the base update.
		mMapWidget.update(true);
		// 绘制比例尺
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化数据信息
	 */
	private void initData() {
		mMapWidget = getMapWidget();
		mMapView = sysEnv.getMapView();
		mBusLineSpec = CldSearchBusLineUtil.getInstance().getmBusLineSpec();
		if (mBusLineSpec != null) {
			int width = mMapWidget.getObject().getWidth();
			int height = mMapWidget.getObject().getHeight();
			CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), width, height, true, 8);
		}
		if (getIntent().getExtras() != null) {
			// A missing extra gives -1 + 1 = 0, the whole-line view; clickIndex 0 gives 1, the
			// first station at list position 0.
			curBusIndex = getIntent().getIntExtra("clickIndex", -1) + 1;
			if (curBusIndex != 0) {
				curBusPlatformSpec = (CldSearchSpec.CldBusStation) mBusLineSpec.getBusStations().get(curBusIndex - 1);
			}
		}
	}

	/**
	 * 接收消息的处理function
	 * 
	 * 
	 * HMI层与底图进行数据交互的时候,接收底层发送消息的接口
	 * 
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 2002 only redraws; 2012 refits the whole line, but only while a station is selected
			// (index neither 0 nor -1).
			case 2002:
				mMapWidget.update(true);
				break;
			case 2012:
				if (curBusIndex != 0 && curBusIndex != -1) {
					int width = mMapWidget.getObject().getWidth();
					int height = mMapWidget.getObject().getHeight();
					CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), width, height, true, 8);
				}
				break;

			case 2066:
				//点击地图公交数字
				MapMarker marker = (MapMarker) msg.obj;
				// The tapped marker carries its station spec in getDataEx. curBusIndex stays
				// unchanged, so updateView keeps the branch chosen by the earlier index.
				curBusPlatformSpec = (CldSearchSpec.CldBusStation) marker.getDataEx();
				CldProgress.showProgress();
				CldPoiDetail.getInstance().getDetail(curBusPlatformSpec, new CldOnPoiDetailSearchResultListener() {
					@Override
					public void onGetPoiDetailResult(int errCode, final CldPoiDetailResult poiResult) {
						// The progress indicator is cancelled first. The callback stops if the
						// activity is gone, and it creates the detail mode on the UI thread.
						CldProgress.cancelProgress();
						CldLog.p("errCode " + errCode);
						if (getActivity() == null) // 当前页面被销毁，退出
							return;
						final CldSearchSpec.CldPoiInfo info = poiResult.poiInfo;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getActivity(), CldModeP1.class);
								intent.putExtra("isDetail", true);
								intent.putExtra("isFromSearch", false);
								intent.putExtra("poiInfo", info);
								HFModesManager.createMode(intent);
							}
						});
					}

				});
				// Runs as soon as the detail request is issued, without waiting for its result.
				updateView();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected String getModeName() {
		// Name of the layout file loaded for this mode.
		return "B7.lay";
	}

	/**
	 * Returns false for the whole line and for the first and last stations (1 and getPlatCount),
	 * and true otherwise, -1 included; with 10 stations, index 1 and 10 give false and 5 gives
	 * true.
	 */
	private boolean isShowWater() {
		if (curBusIndex == 0) {
			return false;
		} else if (curBusIndex == 1 || curBusIndex == CldSearchBusLineUtil.getInstance().getPlatCount()) {
			return false;
		}
		return true;
	}
}
