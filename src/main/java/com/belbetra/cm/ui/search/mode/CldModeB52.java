/*
 * Shows one search result at a time on the map screen: its name, address, distance and k-code. It
 * offers previous/next buttons, map-marker taps, back/close, and a go-here button that hands the
 * selected point to route planning. initControls copies the current results from the CldPoiSearch
 * singleton into currentList, and two indices pick the entry: currentGroupPosition chooses the
 * list item, and currentChildPosition, when not -1, chooses one of that item's sub-POIs. Button
 * clicks and marker-tap messages change those indices and then call setCurrentPOiData, which
 * refreshes labels, buttons, marker highlight and map centre; getPOi reads the same selection for
 * routing. onInit must run initMapView before setCurrentPOiData, which dereferences mMapView.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.search.parse.ProtGeo;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果单条地点详情
 */
public class CldModeB52 extends BaseHFModeFragment {
	/**
	 * Widget ids are bound to named widgets in initControls and matched in HMIOnCtrlClickListener.
	 * The widget named "btnFirst" is bound to WIDGET_ID_BTN_LAST, which steps backward, and
	 * "btnLast" is bound to WIDGET_ID_BTN_NEXT.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_CLOSE = 2;
	private final int WIDGET_ID_BTN_GOHERE= 3;
	private final int WIDGET_ID_BTN_LAST= 4;
	private final int WIDGET_ID_BTN_NEXT= 5;
    HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
    
    String searchKey = "";//搜索关键字
	/**
	 * Index into currentList of the entry being shown. It comes from the "position" intent extra
	 * (default 0) in onInit and wraps around under the previous/next buttons.
	 */
	private int currentGroupPosition = -1;
	/**
	 * Index into the selected entry's subPois.pois, or -1 when the entry itself is shown; every
	 * reader branches on this being at least 0 to choose between child mode and group mode.
	 */
	private int currentChildPosition = -1;
	
	/**
	 * Holds CldPoiInfo items for keyword and reverse-geo results, or a single
	 * CldSearchGeo.CldGeoInfo for a location result, so each reader checks the element type before
	 * casting.
	 */
	List<Object> currentList = new ArrayList<Object>();
	

	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	
	/**
	 * Screen rectangle passed to CldPoiSearchUtil.isMoveToMapCenter when a new entry is selected.
	 * All four stay 0 until the end of onInit, which is why the first setCurrentPOiData call takes
	 * the bInit path and never consults them.
	 */
	private int mapLeft = 0, mapRight = 0, mapTop = 0, mapBottom = 0;

	// 拦截标题栏和设置点区域的点击，不做处理
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
    
	@Override
	protected String getModeName() {
		return "B52.lay";
	}

	@Override
	protected boolean onInit() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Intent intent = getIntent();
		searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
		// Set before initControls, which highlights the marker at this index.
		currentGroupPosition = intent.getIntExtra("position",0);
		
		initMapView();
		initControls();
		CldKclanUtil.initTmcSwitch(this);
		// bInit is true but bDraw is false, so setMapCenter does nothing here; labels and buttons
		// are filled, and the initial view comes from zoomToFitSize in initControls.
		setCurrentPOiData(false, true);

		
		HFButtonWidget btnZoomOut = getButton("btnZoomOut");
		HFLayerWidget laySetpoint = getLayer("laySetpoint");
		// Insets the rectangle from the surrounding controls: 50 above the zoom-out button, 100
		// below the setpoint layer's top and 50 from the screen's right edge. For example, a scale
		// label at left 20 with width 100 gives mapLeft 20 + 100 + 30 = 150.
		mapBottom = btnZoomOut.getBound().getTop() - 50;
		mapTop = laySetpoint.getBound().getTop() + 100;
		HFLabelWidget lblScale = getLabel("lblScale");
		mapRight = HFModesManager.getScreenWidth() - 50;
		mapLeft = lblScale.getBound().getLeft() + lblScale.getBound().getWidth() + 30;
		
		// 地图适应区域绘制适应范围
		HFLayerWidget layTitlebar = getLayer("layTitlebar");
		CldMapUpdateListener.setmMapBoundportrait(layTitlebar.getBound());

		return super.onInit();
	}
	
	@Override
	public void onResume(){
		CldKclanUtil.initTmcSwitch(this);
		CldStatisticUtils.statisticSearchInit();
		super.onResume();
	}

	@Override
	protected boolean onReEnter() {
		// Hides the same overlays that initMapView hides, since onPause shows them again when this
		// screen is left.
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);

		onUpdate();
		return super.onReEnter();
	}
	
	private void initMapView(){
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// setCurrentPOiData restores this cursor mode 1 if the view has dropped back to 0.
			mMapView.setCursorMode(1);
			CldMapApi.setMapAngleView(0);
		}
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		// Registers the handler for map-redraw and marker-tap messages.
		setOnMessageListener(new HMIOnMessageListener());
		
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);
	}

	
	/**
	 * Handles a tap on search markers, reading only the first marker in the list. A marker with
	 * drawIndex selects that top-level entry with no child. Otherwise parentIndex and childIndex
	 * both set select a sub-POI, provided the parent is a CldPoiInfo inside currentList; for
	 * example parentIndex 2, childIndex 1, drawIndex -1 gives group 2, child 1. If an index is set
	 * but neither branch matches, the selection is kept and the display is still refreshed.
	 */
	private void onClickSearchResultMark(List<MapMarker> list) {
		CldLog.i("==onClickSearchResultMark==");
		MapMarker mMapMarker = list.get(0);
		Bundle bundle = mMapMarker.getBundle();
		int parentIndex = bundle.getInt("parentIndex", -1);//分组（家、公司。。）的父位置
		int childIndex = bundle.getInt("childIndex", -1);//无分组，选中的位置；分组下选中的位置
		int drawIndex = bundle.getInt("drawIndex", -1);

		if(parentIndex >= 0 || childIndex >= 0 || drawIndex >= 0){//创建地点是 parentIndex =-1,childIndex = 0
			if(drawIndex>=0){
				CldSearchResultUtil.setSelectImg(drawIndex,-1);
				currentGroupPosition = drawIndex;
				currentChildPosition = -1;
			}else if(parentIndex >= 0 && childIndex >= 0 && currentList.size() > 0){
				if(currentList.size() > parentIndex && currentList.get(parentIndex) instanceof CldPoiInfo){
					CldSearchResultUtil.setSelectImg(parentIndex,childIndex);
					currentGroupPosition = parentIndex;
					currentChildPosition = childIndex;
				}
			}
			// bInit is false, so the map recentres only if isMoveToMapCenter agrees; otherwise it
			// is just redrawn.
			setCurrentPOiData(true,false);
		}
	}
	

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// Shared buttons are offered to CldModeUtils first; only when it returns false is the
			// id matched against this screen's buttons.
			if(CldModeUtils.onCommClickHandler(CldModeB52.this, sender.getId(), mSysEnv, getActivity().getResources(), getApplication())){

			}else{
				switch (sender.getId()) {
				//返回
				case WIDGET_ID_BTN_BACK:
					HFModesManager.returnMode();
					break;
				//关闭
				case WIDGET_ID_BTN_CLOSE:
					HFModesManager.exitMode();
					break;
				//转到主界面
				case WIDGET_ID_BTN_GOHERE:
					// Slots 0, 2, 3 and 4 of getPOi's array are name, x, y and type code; the
					// address in slot 1 is not used for the destination.
					Object[] poi = getPOi();
					String strPoiName = (String) poi[0];
					int dPoiPtX = (Integer) poi[2];
					int dPoiPtY = (Integer) poi[3];
					int dPoiTypeCode = (Integer) poi[4];
					HPRPPosition mDestination = new HPRPPosition();
					mDestination.setName(strPoiName);
					HPWPoint mHPWPoint = new HPWPoint();
					mHPWPoint.setX(dPoiPtX);
					mHPWPoint.setY(dPoiPtY);
					mDestination.setPoint(mHPWPoint);
					CldUiRouteUtil.jumpHomePageToPlan(mDestination);
					// Clears the search markers once the destination has been handed off.
					CldSearchResultUtil.clearSearchResultData();
					CldNvStatistics.mRoute.EndPOIType = dPoiTypeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
					// The route statistics fields are set on every go-here, but the event is only
					// sent when CldNvStatistics.mbSearch is set.
					if(CldNvStatistics.mbSearch){
						CldNvStatistics.onEvent("eLandscapeSearchGo_Event", "eLandscapeSearchGo_GoValue");
					}
					break;
				case WIDGET_ID_BTN_LAST:
					// In child mode the step stays inside the current entry's sub-POIs and wraps;
					// with 3 sub-POIs, child 0 goes to 2. Nothing changes if the entry is not a
					// CldPoiInfo or has no sub-POIs.
					if (currentChildPosition >= 0) {
						if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
							if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
								CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
								if(mPoiSpec.subPois.pois.size() > 0){
									if (currentChildPosition == 0 ) {
										currentChildPosition = mPoiSpec.subPois.pois.size() -1;
									}else if (currentChildPosition >= 1) {
										currentChildPosition = currentChildPosition - 1;
									}
								}
							}
						}
					}else {
						// In group mode entry 0 wraps to the last entry. On an empty list this
						// gives -1, which the range checks in setCurrentPOiData treat as nothing
						// selected.
						if (currentGroupPosition == 0 ) {
							currentGroupPosition = currentList.size() -1;
						}else if (currentGroupPosition >= 1) {
							currentGroupPosition = currentGroupPosition - 1;
						}
					}
					setCurrentPOiData(true,false);
					break;
				case WIDGET_ID_BTN_NEXT:
					// Forward stepping mirrors the back button: with 3 sub-POIs child 2 wraps to
					// 0, and with 4 entries group 3 wraps to 0. A child never moves on to another
					// entry, and an empty list leaves the group unchanged.
					if (currentChildPosition >= 0) {
						if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
							if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
								CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
								if ((mPoiSpec.subPois.pois.size() - 1) > currentChildPosition) {  //当前列表中不是最后一条关联POI
									currentChildPosition =currentChildPosition + 1;
								}else { //是当前列表中最后一条关联POI
									currentChildPosition = 0;
								}
							}
						}
					}else {
						if(currentList.size() > 0){//父列表
							if((currentList.size() - 1) > currentGroupPosition){  //不是最后一条记录
								currentGroupPosition = currentGroupPosition + 1;
							}else {//是最后一条记录，则展示搜索结果的第一条记录
								currentGroupPosition = 0;
							}
						}
					}
					setCurrentPOiData(true,false);
					break;

				}
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {

			// Codes 1027, 2002, 2048 and 2051 only redraw the map widget; the log line records
			// whether the code was 2051.
			switch (msg.what) {
			case 1027:
			case 2002:
				mMapWidget.update(true);
				break;
			case 2048:
			case 2051:
				CldLog.p("B52  HMIOnMessageListener"+(msg.what == 2051));
				mMapWidget.update(true);
				break;

			// ---------------搜索结果-------------
			/* 搜索结果点击响应 */
			case 2036:
				// msg.obj is cast to a marker list and forwarded to onClickSearchResultMark, which
				// reads its first element.
				List<MapMarker> listMark = (ArrayList<MapMarker>) msg.obj;
				onClickSearchResultMark(listMark);
				break;
			default:
				break;
			}
		}
	}



	@Override
	protected boolean initControls(){

		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonControls(this, mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_GOHERE, this, "btnSetpoint", mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_LAST, this, "btnFirst", mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_NEXT, this, "btnLast", mClickListener);
		
		CldSearchResult searchResult = CldPoiSearch.getInstance().getSearchResult();
		// POIs of the page indexed by getPageNum() - 1; these are used only for RESULT_SEARCH.
		List<CldPoiInfo> poiSpecs = CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1);		
		// The result type decides what currentList holds: a single geo info for a location search,
		// the page's POIs for a keyword search, or the reverse-geo POIs. Null lists add nothing.
		// currentList is appended to here, not cleared.
		switch (searchResult.resultType){
		case RESULT_LOCATION:
			CldSearchGeo.CldGeoInfo mGeoItem = searchResult.geoInfo;
			currentList.add(mGeoItem);
			break;
		case RESULT_SEARCH:
			if(poiSpecs !=null)
				currentList.addAll(poiSpecs);
			break;
		case RESULT_RGEO:
			if(searchResult.rgeo!=null && searchResult.rgeo.pois!=null)
				currentList.addAll(searchResult.rgeo.pois);
			break;
		default:
			break;
		}
		searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;//防止在返回搜索详情刷新界面时，searchKey=null
		HFLayerWidget laySetpoint = getLayer("laySetpoint");
		HFLayerWidget layTitlebar = getLayer("layTitlebar");
		getLayer("layMiddle");
		getLayer("layBottom");
		// Both layers get the empty listener, so taps on them are consumed.
		laySetpoint.setOnClickListener(mOnClickListener);	
		layTitlebar.setOnClickListener(mOnClickListener);
		HFLabelWidget lblTitle = getLabel("lblTitle");
		lblTitle.setText(searchKey);
		CldRouteUtil.setLineNum(lblTitle, 2);
		// Old markers are cleared before markers for currentList are drawn and the current entry
		// is highlighted with no child.
		CldSearchResultUtil.clearSearchResultData();
		CldSearchResultUtil.searchResult(currentList);
		CldSearchResultUtil.setSelectImg(currentGroupPosition,-1);
		// Runs before onInit measures the map rectangle, and depends only on the result
		// coordinates and screen size.
		zoomToFitSize(currentList);
		return true;
	}

	/**
	 * Centres the map on the point and redraws only when bDraw is true; with bDraw false it does
	 * nothing, not even a redraw.
	 */
	private void setMapCenter(int dx, int dy, boolean bDraw) {
		if(bDraw){
			HPWPoint in_wPoint = new HPWPoint();
			in_wPoint.setX(dx);
			in_wPoint.setY(dy);
			mMapView.setCenter(1, in_wPoint);
			mMapWidget.update(true);
		}
	}

	/**
	 * Zooms so that the results fit, but only when the first entry is a CldPoiInfo. The bounding
	 * box combines the first entry, its sub-POIs and every later entry, though not the sub-POIs of
	 * later entries. The bottom/top pair holds the min and max of X and the left/right pair the
	 * min and max of Y; for example, X values 100, 300 and 200 give bottom 100 and top 300.
	 */
	private void zoomToFitSize(List<Object> currentList) {
		if(currentList.size()>0 && currentList.get(0) instanceof CldPoiInfo){
			CldPoiInfo mPoiInfo = (CldPoiInfo) currentList.get(0);
			int sourceRangbottom = mPoiInfo.getX();
			int sourceRangtop = mPoiInfo.getX();
			int sourceRangleft = mPoiInfo.getY();
			int sourceRangright = mPoiInfo.getY();
			//子POI的边界
			if(mPoiInfo.subPois != null && mPoiInfo.subPois.pois !=null && mPoiInfo.subPois.pois.size() > 0){
				for (int i = 0; i < mPoiInfo.subPois.pois.size(); i++) {
					CldPoiInfo mCPoiSpec = mPoiInfo.subPois.pois.get(i);
					if(mCPoiSpec.getX() < sourceRangbottom){
						sourceRangbottom = mCPoiSpec.getX();
					}
					if(mCPoiSpec.getX() > sourceRangtop){
						sourceRangtop = mCPoiSpec.getX();
					}
					if(mCPoiSpec.getY() < sourceRangleft){
						sourceRangleft = mCPoiSpec.getY();
					}
					if(mCPoiSpec.getY() > sourceRangright){
						sourceRangright = mCPoiSpec.getY();
					}
				}
			}

			//父POI边界
			for (int i = 1; i < currentList.size(); i++) {
				// Each entry after the first is cast to CldPoiInfo, so this loop expects the list
				// to contain only POIs.
				CldPoiInfo mPoiInfo1 = (CldPoiInfo) currentList.get(i);
				if(mPoiInfo1.getX() < sourceRangbottom){
					sourceRangbottom = mPoiInfo1.getX();
				}
				if(mPoiInfo1.getX() > sourceRangtop){
					sourceRangtop = mPoiInfo1.getX();
				}
				if(mPoiInfo1.getY() < sourceRangleft){
					sourceRangleft = mPoiInfo1.getY();
				}
				if(mPoiInfo1.getY() > sourceRangright){
					sourceRangright = mPoiInfo1.getY();
				}
			}
			//实际地图可视范围：ui-titlebar到右下角
			HFLayerWidget layTitlebar = CldModeUtils.findLayerByName(this, "layTitlebar");
			// The target area runs from the title bar's right edge to the screen's right edge at
			// full screen height; a title bar ending at 300 on a 1280-wide screen leaves width
			// 980.
			int destRangbottom = layTitlebar.getBound().getLeft() + layTitlebar.getBound().getWidth();
			int destRangtop = HFModesManager.getScreenHeight();
			int destRangright = HFModesManager.getScreenWidth();
			CldMapApi.zoomProperScal(sourceRangbottom, sourceRangtop, sourceRangleft, sourceRangright, destRangright-destRangbottom, destRangtop, true, 8);
		}
	}

	
	/**
	 * Shows the selected entry: child mode reads the sub-POI, and group mode reads a CldPoiInfo or
	 * a geo info. If the indices are out of range, name, address and distance stay empty and the
	 * point stays 0,0. bDraw allows recentring at all, while bInit forces it without checking the
	 * map rectangle.
	 */
	private void setCurrentPOiData(boolean bDraw, boolean bInit) {
		// Puts the view back into the cursor mode that initMapView set.
		if(mMapView.getCursorMode() == 0){
			mMapView.setCursorMode(1);
		}
		// Button states depend only on the indices, so they are set before the entry data is read.
		setLastNextStatus();
		
		String strPoiName = "";
		String inputKey = "";
		int dPoiPtX = 0;
		int dPoiPtY = 0;
		String distance = "";
		if(currentChildPosition >= 0){
			if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
				if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
					CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
					if(mPoiSpec.subPois.pois.size() > currentChildPosition){
						CldPoiInfo mChildPoi = mPoiSpec.subPois.pois.get(currentChildPosition);
						strPoiName = mChildPoi.name;
						inputKey = mChildPoi.address;
						dPoiPtX = mChildPoi.getX();
						dPoiPtY = mChildPoi.getY();
						distance = CldModeUtils.getDistanceByLoc(mChildPoi.distance, false);
					}
				}
			}
		}else {
			if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
				if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
					CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
					strPoiName = mPoiSpec.name;
					inputKey = mPoiSpec.address;
					dPoiPtX = mPoiSpec.getX();
					dPoiPtY = mPoiSpec.getY();
					distance = CldModeUtils.getDistanceByLoc(mPoiSpec.distance, false);
				}else if(currentList.get(currentGroupPosition) instanceof ProtGeo.GeoItem){
					CldSearchGeo.CldGeoInfo mGeoItem = (CldSearchGeo.CldGeoInfo) currentList.get(currentGroupPosition);
					dPoiPtX = (int) mGeoItem.location.longitude;
					dPoiPtY = (int) mGeoItem.location.latitude;
					if (mGeoItem.pcd != null) {
						strPoiName = mGeoItem.pcd.province + mGeoItem.pcd.city
								+ mGeoItem.pcd.district;
					}
					inputKey = "";
					// For geo entries the distance is computed from the point, because there is no
					// stored distance value.
					distance = CldModeUtils.getDistanceByLoc(dPoiPtX, dPoiPtY, false);
				}else if(currentList.get(currentGroupPosition) instanceof CldSearchGeo.CldGeoInfo){
					CldSearchGeo.CldGeoInfo mGeoItem = (CldSearchGeo.CldGeoInfo) currentList.get(currentGroupPosition);
					strPoiName = mGeoItem.address; //reGeo结果中，将adress显示在POI_address前
					dPoiPtX = (int) mGeoItem.location.longitude;
					dPoiPtY = (int) mGeoItem.location.latitude;
					distance = CldModeUtils.getDistanceByLoc(dPoiPtX, dPoiPtY, false);
				}
			}	
		}
		HPWPoint mPoint = new HPWPoint();
		mPoint.setX(dPoiPtX);
		mPoint.setY(dPoiPtY);
		// The point is converted even when it is 0,0 from an out-of-range selection.
		String kcode = CldCoordinateConvert.cld2Kcode(CldNvBaseEnv.getHpSysEnv(), mPoint);
		HFLabelWidget lblName = getLabel("lblName");
		CldRouteUtil.setLineNum(lblName, 2);
		// The label named lblDistance receives the address; the distance goes into lblKwords
		// together with the k-code.
		HFLabelWidget lblAddress = getLabel("lblDistance");
		HFLabelWidget lblKwords = getLabel("lblKwords");
		
		lblName.setText(strPoiName);
		lblAddress.setText(inputKey);

		
        if(!TextUtils.isEmpty(kcode))
        {
        	// 3 3 3 的方式显示
        	if(kcode.length()==9)
        		kcode = kcode.substring(0,3) + " " + kcode.substring(3, 6) +" "+kcode.substring(6, 9);
            kcode = new StringBuilder().append("k码：").append(kcode).toString();
        }
        // Distance and k-code are joined with three spaces, so "1.2km" and "123456789" give "1.2km
        // k码：123 456 789"; with no k-code only the distance is shown.
        if(!TextUtils.isEmpty(distance)){
        	if(!TextUtils.isEmpty(kcode)){
        		kcode = distance+"   "+ kcode;
        	}else{
        		kcode = distance;
        	}
        }
        lblKwords.setText(kcode);
		// Keeps the map highlight in step with the indices, which a button or a marker tap may
		// have changed.
		CldSearchResultUtil.setSelectImg(currentGroupPosition,currentChildPosition);
		//设置地图中心点
		 if(bInit){
	    	setMapCenter(dPoiPtX,dPoiPtY,bDraw);
		 }else if(CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom,mPoint.getX(), mPoint.getY())){
			setMapCenter(dPoiPtX,dPoiPtY,bDraw);		 
		 }else{
			 // The point is left where it is, and the map is only redrawn so the new highlight
			 // appears.
			 mMapWidget.update(true);
		 }
	}
	
	/**
	 * Returns the same selection as setCurrentPOiData as a five-slot array: name, address, x, y
	 * and type code, with the ints boxed as Integer. For a sub-POI the type code comes from its
	 * parent entry, and geo entries leave it 0. An out-of-range selection gives empty strings and
	 * zeros.
	 */
	private Object[] getPOi() {
		Object[] objects = new Object[5];
		String strPoiName = "";
		String inputKey = "";
		int dPoiPtX = 0;
		int dPoiPtY = 0;
		int dPoiTypeCode = 0;
		if(currentChildPosition >= 0){
			if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
				if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
					CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
					if(mPoiSpec.subPois.pois.size() > currentChildPosition){
						CldPoiInfo mChildPoi = mPoiSpec.subPois.pois.get(currentChildPosition);
						strPoiName = mChildPoi.name;
						inputKey = mChildPoi.address;
						dPoiPtX = mChildPoi.getX();
						dPoiPtY = mChildPoi.getY();
						dPoiTypeCode = mPoiSpec.typeCode;
					}
				}
			}
		}else {
			if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
				if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
					CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
					strPoiName = mPoiSpec.name;
					inputKey = mPoiSpec.address;
					dPoiPtX = mPoiSpec.getX();
					dPoiPtY = mPoiSpec.getY();
					dPoiTypeCode = mPoiSpec.typeCode;
				}else if(currentList.get(currentGroupPosition) instanceof ProtGeo.GeoItem){
					CldSearchGeo.CldGeoInfo mGeoItem = (CldSearchGeo.CldGeoInfo) currentList.get(currentGroupPosition);
					dPoiPtX = (int) mGeoItem.location.longitude;
					dPoiPtY = (int) mGeoItem.location.latitude;
					if (mGeoItem.pcd != null) {
						strPoiName = mGeoItem.pcd.province + mGeoItem.pcd.city
								+ mGeoItem.pcd.district;
					}
					inputKey = "";
				}else if(currentList.get(currentGroupPosition) instanceof CldSearchGeo.CldGeoInfo){
					CldSearchGeo.CldGeoInfo mGeoItem = (CldSearchGeo.CldGeoInfo) currentList.get(currentGroupPosition);
					strPoiName = mGeoItem.address; //reGeo结果中，将adress显示在POI_address前
					dPoiPtX = (int) mGeoItem.location.longitude;
					dPoiPtY = (int) mGeoItem.location.latitude;
				}
			}	
		}

		objects[0] = strPoiName;
		objects[1] = inputKey;
		objects[2] = dPoiPtX;
		objects[3] = dPoiPtY;
		objects[4] = dPoiTypeCode;
		return objects;
	}

	/**
	 * Disables both step buttons only when there is a single item to step through: one sub-POI at
	 * child 0, or a one-entry list at group 0. In child mode with an out-of-range group both
	 * buttons are enabled, and if the group entry is not a CldPoiInfo the buttons keep their
	 * previous state.
	 */
	private void setLastNextStatus(){
		HFButtonWidget btnLast = getButton("btnFirst");
		HFButtonWidget btnNext = getButton("btnLast");
		if (currentChildPosition >= 0) {
			if(currentList.size() > 0 && currentList.size() > currentGroupPosition && currentGroupPosition >=0){
				if(currentList.get(currentGroupPosition) instanceof CldPoiInfo){
					CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentGroupPosition);
					if (mPoiSpec.subPois.pois.size() == 1 && currentChildPosition == 0) {
						btnLast.setEnabled(false);
						btnNext.setEnabled(false);	
					}else {
						btnLast.setEnabled(true);
						btnNext.setEnabled(true);
					}
				}
			}else {
				btnLast.setEnabled(true);
				btnNext.setEnabled(true);	
			}
		}else {
			if (currentGroupPosition == 0 && currentList.size() == 1) {
				btnLast.setEnabled(false);
				btnNext.setEnabled(false);
			}else {
				btnLast.setEnabled(true);
				btnNext.setEnabled(true);
			}
		}
	}

	/**
	 * Posts a short toast to the UI thread, so this can be called from any thread.
	 */
	private void promptSearch(final String promptStr) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(),
						promptStr, Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onUpdate()
	{
		// Redraws the scale before the map widget.
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}
	@Override
	protected boolean onClose(){
		// Reverses the overlay hiding done by initMapView and onReEnter, and unlike onPause also
		// clears the search markers.
		CldKclanUtil.setKFellowVisible(true);//显示K　属随用车详情界面
		CldKclanUtil.setRcEventVisible(true);
		CldSearchResultUtil.clearSearchResultData();
		return super.onClose();
	}
	@Override
	public void onPause(){
		// Shows the overlays again while this screen is not in front; onReEnter hides them again,
		// but onResume does not.
		CldKclanUtil.setKFellowVisible(true);//显示K　属随用车详情界面
		CldKclanUtil.setRcEventVisible(true);
		super.onPause();
	}
}
