/*
 * Runs the nearby-search results screen: it reads the keyword, centre point, first result page and
 * total count from the shared CldPoiNearSearch instance, shows the POIs in an expandable list and
 * as map markers, and keeps the list row, marker highlight and map centre on one selected index
 * (currentPosition). Pulling the list footer or header asks CldPoiNearSearch for the next or
 * previous page, and onGetPoiSearchResult swaps the list in on the UI thread. Row buttons start
 * route calculation, and the message listener turns route progress, failure and success into a
 * toast, a progress dialog or entry into navigation. Marker and map overlays are switched on while
 * shown and restored on pause and close.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 *附近搜索
 *
 */
public class CldModeB6 extends BaseHFModeFragment implements
				CldOnPoiSearchResultListener{
	/**
	 * Widget ids that the click listener switches on; WIDGET_ID_BTN_NAVI is given to the continue
	 * button of every list row, with the row index stored in its tag.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	
	private final int WIDGET_ID_BTN_CLOSE = 2;
	
	private final int WIDGET_ID_BTN_GOHERE = 3;
	
	private final int WIDGET_ID_BTN_LAST = 4;
	
	private final int WIDGET_ID_BTN_NEXT = 5;			
	
	private final int WIDGET_ID_BTN_NAVI = 6;
	
	private final int WIDGET_ID_IMG_NAVBG = 7;			
	
	/**
	 * Shared by the common controls, the title buttons and each row's continue button, so all
	 * clicks go through the same switch.
	 */
	private HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
	
	/**
	 * Keyword, selected index and POI list of the page on screen; currentList is the list that
	 * every index into the results (selection, tags, markers) refers to.
	 */
	private String searchKey = "";
	private int currentPosition = 0;
	private List<Object> currentList = new ArrayList<Object>();
	
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private HFExpandableListWidget lstPoi = null;
	private HMIAdapter mAdapter = null;
	/**
	 * Kept in step with currentList.get(currentPosition) by setCurrentPOiData, and set to the
	 * tapped marker's data in onClickSearchResultMark.
	 */
	private Object mCurrentPoiInfo = new Object();
	private HFLayerWidget mFootLayer = null;
	private HFLayerWidget mHeadLayer = null;
	/**
	 * Paging state; currentPage counts from 1 and is compared against pageCount to decide whether
	 * pull-up and pull-down may load anything.
	 */
	private int pageCount = 0;
	private int currentPage = 0;
	private int pageCapacity = 0;	
	private HFLabelWidget lblDrop;
	private HFLabelWidget lblMiddleDrop;
	private HFLabelWidget lblPull;	
	private HFLabelWidget lblMiddlePull;
	private HFImageWidget imgDrop;
	private HFImageWidget imgPull;	
	/**
	 * Search centre from the option, cast to long; searchNear only uses it when it has to build a
	 * new option.
	 */
	private HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	/**
	 * Screen rectangle the selected POI must fall inside to avoid recentring the map; filled from
	 * widget bounds at the end of initControlView.
	 */
	private int mapLeft = 0;
	private int mapRight = 0;
	private int mapTop = 0;
	private int mapBottom = 0;
	/**
	 * Option reused for page requests, so only pageNum changes between requests.
	 */
	private CldPoiNearSearchOption mPoiNearbySearchOption = null;
	
	@Override
	protected String getModeName() {
		return "B6.lay";
	}

	@Override
	protected boolean onInit() {
		// Keeps the soft keyboard hidden when this mode opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Runs before super.onInit(), so the list, map and listener are set up by the time the
		// base class finishes.
		initControlView();	
		
		return super.onInit();
	}

	private void initControlView() {	
		getIntent();
		
		// Registers this mode for search results before any page request can be made from the list
		// gestures.
		CldPoiNearSearch.getInstance().setPoiSearchListner(CldModeB6.this);//设置附近搜索回调
		searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
		mCurrentPoint.x = (long)CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
		mCurrentPoint.y = (long)CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;		
		initMapView();
		// initControls must run before the lstPoi calls below, because it is where lstPoi is
		// looked up and currentList is filled from the first result page.
		initControls();
		CldKclanUtil.initTmcSwitch(this);
	
		getLabel("lblTitle").setText(searchKey);		
		
		
		// currentList already holds the first page here, so the map is scaled to fit all of its
		// points at once.
		if(currentList != null && currentList.size() > 0){
			zoomToFitSize(currentList);
		}
		
		// Both pull directions start enabled; updateHeadAndFoot below turns pull-up off again when
		// there is only one page.
		lstPoi.setPullUpEnable(true);
		lstPoi.setPullDownEnable(true);
		lstPoi.setOnFootorPullUpListener(new CldLVWGestureListener(true, 
				mOnLVWGestureEventListener));
		lstPoi.setOnHeaderPullDownListener(new CldLVWGestureListener(false,
				mOnLVWGestureEventListener));
		
		((ExpandableListView)lstPoi.getObject()).setOnScrollListener(new ListViewScrollListener());//滚动监听
		
		((ExpandableListView)lstPoi.getObject()).setOnTouchListener(new ListViewOnTouchListener());//触摸监听
		
		// The list's header and footer are layer widgets; their labels and images are fetched by
		// name and then driven by updateHeadAndFoot and the gesture listener.
		View footorView = lstPoi.getFootorView();
		View headerView = lstPoi.getHeaderView();
		mFootLayer = (HFLayerWidget)footorView;
		mHeadLayer = (HFLayerWidget)headerView;
		lblDrop = (HFLabelWidget)mHeadLayer.findWidgetByName("lblPull");
		lblMiddleDrop = (HFLabelWidget)mHeadLayer.findWidgetByName("lblPull2");
		lblMiddleDrop.setText("\u5f53\u524d\u662f\u7b2c\u4e00\u9875\uff0c\u6ca1\u6709\u4e0a\u4e00\u9875~");
		imgDrop = (HFImageWidget)mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget)mFootLayer.findWidgetByName("lblPull1");
		lblMiddlePull = (HFLabelWidget)mFootLayer.findWidgetByName("lblPull3");
		lblMiddlePull.setText("\u6ca1\u6709\u66f4\u591a\u7ed3\u679c\u5566~");
		imgPull = (HFImageWidget)mFootLayer.findWidgetByName("imgPull1");
		
		
		mPoiNearbySearchOption = CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
		
		pageCapacity = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().pageCapacity;
		int totalCount = CldPoiNearSearch.getInstance().getTotalCount();
		// Page count rounds up: with 23 results and pageCapacity 10, 23 / 10 = 2 and 23 % 10 = 3,
		// so pageCount becomes 3.
		int pageCountNo = totalCount % pageCapacity;
		pageCount = totalCount / pageCapacity;
		if(pageCountNo != 0){
			pageCount += 1;
		}
		
		// Takes the page number from the search instance, replacing the 1 set in initControls.
		currentPage = CldPoiNearSearch.getInstance().getPageNum();
		updateHeadAndFoot();

		HFButtonWidget button = getButton("btnZoomOut");
		HFLayerWidget layer = getLayer("layBottom");
		// Usable map rectangle: 50 px above the zoom-out button, 100 px below the top of
		// layBottom, 50 px from the right screen edge and 30 px right of the scale label; on a
		// 1080 px wide screen mapRight is 1030.
		mapBottom = button.getBound().getTop() - 50;
		mapTop = layer.getBound().getTop() + 100;
		HFLabelWidget label = getLabel("lblScale");
		mapRight = HFModesManager.getScreenWidth() - 50;
		mapLeft = label.getBound().getLeft() + label.getBound().getWidth() + 30;
		
		// With refreshScal true and isCenter false, setMapCenter does nothing, so the
		// fit-to-results zoom above stays and only the first row and marker are selected.
		setCurrentPOiData(false,true);
		
		displayNearImg();
	}

	/**
	 * 	设置附近搜索中心点并显示
	 */
	private void displayNearImg() {
		// The search centre is handed to CldMapSurround and its near display is turned on; onClose
		// and route success turn it off and clear the point.
		HPDefine.HPWPoint center_wPoint = new HPDefine.HPWPoint();
		center_wPoint.x = (long)CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
		center_wPoint.y = (long)CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;
		CldMapSurround.setNear_center_wPoint(center_wPoint);
		CldMapSurround.setIsDisplayNear(true);
	}
	
	@Override
	protected boolean onReEnter() {
		// On each return to this mode the listener is set again, the markers are rebuilt from
		// currentList and the previous selection is restored.
		CldPoiNearSearch.getInstance().setPoiSearchListner(CldModeB6.this);//设置附近搜索回调
		mMapView.setCursorMode(1);
		CldSearchResultUtil.clearSearchResultData();
		CldSearchResultUtil.searchResult(currentList);
		CldSearchResultUtil.setSelectImg(currentPosition,-1);		
		// Recentres only when the selected POI lies outside the map rectangle, so returning does
		// not move a map that already shows it.
		setCurrentPOiData(true,false);
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		onUpdate();
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		// Markers are shown again here because onPause hides them.
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());	
		onUpdate();
		CldStatisticUtils.statisticSearchInit();
		super.onResume();
	}
	
	/**
	 * The map calls are skipped when there is no map widget, but the marker visibility and message
	 * listener are set either way.
	 */
	private void initMapView() {
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
			CldMapApi.setMapAngleView(0);
		}
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		setOnMessageListener(new HMIOnMessageListener());
	}

	
	/**
	 * 在地图上点击搜索点图标
	 */
	private void onClickSearchResultMark(List<MapMarker> markerList ) {		
		// Only the first marker of the clicked group is used; it is focused in the hot-spot group
		// before the list selection is looked up.
		MapMarker clickMarker = markerList.get(0);
		CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("searchResultTag", clickMarker);  //点击小气泡
		mCurrentPoiInfo = clickMarker.getDataEx();
		
		// Searches a copy of currentList for the marker's data object, matched by identity and by
		// equal coordinates.
		List<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(currentList);
		int position = -1;
		for (int i = 0; i < tmpList.size(); i++) {
			if(((CldPoiInfo)tmpList.get(i)) == mCurrentPoiInfo && 
				   (((CldPoiInfo)tmpList.get(i)).getX() == ((CldPoiInfo)mCurrentPoiInfo).getX())
				   && (((CldPoiInfo)tmpList.get(i)).getY() == ((CldPoiInfo)mCurrentPoiInfo).getY())){
				position = i;
				break;	
			}
		}
		
		CldLog.p("index ="+position);
		
		// If the marker data is not in currentList, position stays -1 and the old selection is
		// kept; the map and list are still refreshed below.
		if(position >= 0){
			currentPosition = position;
			CldSearchResultUtil.setSelectImg(position,-1);
		}
		
		setCurrentPOiData(true,false);
		
		CldHotSpotManager.getInstatnce().refresh(); //刷新热点点
	}


	
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		
		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonControls(this, mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener);

		CldModeUtils.initControl(WIDGET_ID_IMG_NAVBG, this, "imgNavBg", mClickListener);	

		// The list widget is found before the adapter is attached in updateList.
		lstPoi = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "lstPoi");
		lstPoi.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		
		// Copies the first page of results from the search instance; this list is the one that
		// every later index refers to.
		currentList.addAll(CldPoiNearSearch.getInstance().getSearchResult().pois);
		
		updateList(currentList);
		
		currentPage = 1;
		
		return true;
	}

	
	/**
	 * Rebuilds the map markers from the list and highlights index 0, then refills the adapter and
	 * refreshes the list; with an empty currentList it stops after the markers and leaves the rows
	 * unchanged.
	 */
	private void updateList(List<Object> list){		
		CldSearchResultUtil.clearSearchResultData();
		CldSearchResultUtil.searchResult(list);	
		CldSearchResultUtil.setSelectImg(0,-1);
		if(currentList.size() <= 0){
			return;
		}		
		mCurrentPoiInfo = currentList.get(0);		
		// The adapter is made once and only refilled after that, so the list widget keeps the same
		// adapter across page loads.
		if(mAdapter == null){
			mAdapter = new HMIAdapter();
			mAdapter.getList().addAll(list);
			lstPoi.setAdapter(mAdapter);
			lstPoi.notifyDataChanged();
			// expandGroup(-1) is called after each data change, as in setCurrentPOiData.
			lstPoi.expandGroup(-1);
		}else{
			mAdapter.getList().clear();
			mAdapter.getList().addAll(list);
			lstPoi.notifyDataChanged();
			lstPoi.expandGroup(-1);
		}
		if(mAdapter.getList().size()>0) {
			((ExpandableListView)lstPoi.getObject()).setSelection(0);
		}
	}
	
	/**
	 * Recentres and redraws only when isMapMemu is true; otherwise it does nothing, which lets
	 * callers keep the current map centre.
	 */
	private void setMapCenter(int x,int y,boolean isMapMemu){		
		if (isMapMemu) {
			HPDefine.HPWPoint center_wPoint = new HPDefine.HPWPoint();
			center_wPoint.x = x;
			center_wPoint.y = y;
			mMapView.setCenter(1, center_wPoint);
			mMapWidget.update(true);
		}
	}
	
	/**
	 * Builds a bounding box over every POI in the list plus the sub-POIs of the first one only,
	 * then zooms the map to it; the list must not be empty since its first element seeds the box.
	 */
	private void zoomToFitSize(List<Object> list){
		int minX = ((CldPoiInfo)list.get(0)).getX();
		int maxX = minX;
		int minY = ((CldPoiInfo)list.get(0)).getY();
		int maxY = minY;
		
		if (((CldPoiInfo)list.get(0)).subPois != null && ((CldPoiInfo)list.get(0)).subPois.pois != null && ((CldPoiInfo)list.get(0)).subPois.pois.size() > 0) {
			for (int i = 0; i < ((CldPoiInfo)list.get(0)).subPois.pois.size(); i++) {
				if(((CldPoiInfo)list.get(0)).subPois.pois.get(i).getX() < minX){
					minX = ((CldPoiInfo)list.get(0)).subPois.pois.get(i).getX();
				}
				
				if(((CldPoiInfo)list.get(0)).subPois.pois.get(i).getX() > maxX){
					maxX = ((CldPoiInfo)list.get(0)).subPois.pois.get(i).getX();
				}
				if(((CldPoiInfo)list.get(0)).subPois.pois.get(i).getY() < minY){
					minY = ((CldPoiInfo)list.get(0)).subPois.pois.get(i).getY();
				}
				
				if(((CldPoiInfo)list.get(0)).subPois.pois.get(i).getY() > maxY){
					maxY = ((CldPoiInfo)list.get(0)).subPois.pois.get(i).getY();
				}
			}
		}
		
		for (int i = 1; i < list.size(); i++) {
			if(((CldPoiInfo)list.get(i)).getX() < minX){
				minX = ((CldPoiInfo)list.get(i)).getX();
			}
			
			if(((CldPoiInfo)list.get(i)).getX() > maxX){
				maxX = ((CldPoiInfo)list.get(i)).getX();
			}
			if(((CldPoiInfo)list.get(i)).getY() < minY){
				minY = ((CldPoiInfo)list.get(i)).getY();
			}
			
			if(((CldPoiInfo)list.get(i)).getY() > maxY){
				maxY = ((CldPoiInfo)list.get(i)).getY();
			}
		}
		HFLayerWidget layerLeft = CldModeUtils.findLayerByName(this, "layTitlebar"); 
		// Width left beside the title bar: with a 1080 px screen and a title bar at left 0 and
		// width 400, dropWidth is 680.
		int dropWidth = 	HFModesManager.getScreenWidth() - (layerLeft.getBound().getLeft() + layerLeft.getBound().getWidth());	
		boolean animote = true;
		
		CldMapApi.zoomProperScal(minX, maxX, minY, maxY,dropWidth,HFModesManager.getScreenHeight(),animote,8);
	}	
	
	/**
	 * Makes currentPosition the selection: updates mCurrentPoiInfo and the marker highlight, moves
	 * the map if needed, redraws the rows and scrolls the list to the selected row;
	 * currentPosition must be a valid index into currentList.
	 */
	private void setCurrentPOiData(boolean isCenter,boolean refreshScal){				
		CldPoiInfo currentPoiInfo = ((CldPoiInfo)currentList.get(currentPosition));
		mCurrentPoiInfo = currentPoiInfo;
		int x = currentPoiInfo.getX();
		int y = currentPoiInfo.getY();
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		wPoint.x = x;
		wPoint.y = y;		
		
		CldSearchResultUtil.setSelectImg(currentPosition, -1);
		// When refreshScal is true the map moves only if isCenter is true; otherwise it moves only
		// if the point is outside the mapLeft..mapBottom rectangle, and is just redrawn when it is
		// inside.
		if(refreshScal){
			setMapCenter(x,y,isCenter);
		} else {
			boolean isMoveToMapCenter = CldPoiSearchUtil.isMoveToMapCenter(mapLeft,
					mapRight,mapTop,mapBottom,wPoint.x,wPoint.y);
			if(isMoveToMapCenter){
				setMapCenter(x,y,isCenter);
			} else {
				mMapWidget.update(true);
			}
		}	
		lstPoi.notifyDataChanged();
		lstPoi.expandGroup(-1);
		
		if (currentPosition >= 0) {
			// Compares currentPosition + 1 with the visible range recorded by onScroll; for
			// example with firstItem 3 and lastItem 8, position 9 gives 10 > 8, so the list jumps
			// to that group.
			if (currentPosition + 1 < firstItem || currentPosition + 1 > lastItem) {
				((ExpandableListView) lstPoi.getObject()).setSelectedGroup(currentPosition);
			}
		}
	}

	/**
	 * Enables the previous and next buttons from the selection: both off when there are at most
	 * one item, previous off at index 0, next off at the last index.
	 */
	private void setLastNextStatus() {
		HFButtonWidget btnFirst = getButton("btnFirst");
		HFButtonWidget btnLast = getButton("btnLast");
		if(currentList.size() <= 1){
			btnFirst.setEnabled(false);
			btnLast.setEnabled(false);
			return;
		}
		if(currentPosition == 0){
			btnFirst.setEnabled(false);
			btnLast.setEnabled(true);
		} else if(currentPosition == currentList.size() - 1){
			btnFirst.setEnabled(true);
			btnLast.setEnabled(false);
		} else {
			btnFirst.setEnabled(true);
			btnLast.setEnabled(true);
		}
	}
	
	class ListViewOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records where a touch starts and ends for the scroll log; returning false lets the
			// list handle the touch itself.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				startY = event.getY();
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				endY = event.getY();
			}
			return false;
		}
	}
	
	/**
	 * Touch positions and the visible row range; firstItem and lastItem are written by the scroll
	 * listener and read by setCurrentPOiData.
	 */
	private float startY = 0;
	private float endY = 0;
	private int firstItem;
	private int lastItem;
	
	/**
	 * 结果列表滚动配置
	 * 
	 */
	private class ListViewScrollListener implements AbsListView.OnScrollListener{
		public ListViewScrollListener() {
			super();
		}
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			CldLog.p("ListViewScrollListener 滚动监听"+"  scrollState ="+arg1);
			// Scroll state 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE; in that state only
			// log lines are written.
			if(arg1 == 0 ){//停止滚动
				CldLog.p("ListViewScrollListener 滚动监听"+"  lastItem ="+lastItem);
				CldLog.p("ListViewScrollListener 滚动监听"+"  startY - endY > 50 ="+(startY -endY));
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			firstItem = firstVisibleItem;
            // Index of the last visible row: first 2 with 5 rows visible gives 6.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            CldLog.p("onScroll  firstVisibleItem ="+firstVisibleItem
                    +"--visibleItemCount ="+visibleItemCount
                    +"--lastItem ="+lastItem);
		}	
	}
	
	/**
	 * Adapter of flat groups with no children; each group is one POI and its row view is filled in
	 * getGroupData.
	 */
	private class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
		private List<Object> list = new ArrayList<Object>();
		
		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			// The row view passed in is reused and filled again for each position, so every
			// widget's visibility and colour is set on every call.
			HFLayerWidget layout = (HFLayerWidget)view;		
			String searchName = "";
			String poiAddress = "";
			String distance = "";
			
			if(list.get(groupPosition) instanceof CldPoiInfo){		
				CldPoiInfo poiInfo = ((CldPoiInfo)list.get(groupPosition));
				searchName = poiInfo.name;
				poiAddress = poiInfo.address;
				int poiDistance = poiInfo.distance;
				int x = poiInfo.getX();
				int y = poiInfo.getY();
				// No distance is shown for a POI whose x or y is zero or negative.
				if (x <= 0 || y <= 0) {
				    distance = "";
                }else {
                    distance = CldModeUtils.getDistanceByLoc(poiInfo.distance,false);
                }
			} 
			HFButtonWidget btnContinue = (HFButtonWidget)CldModeUtils.findWidgetByName(layout, "btnContinue");
			HFLabelWidget lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(layout, "lblName");
			HFLabelWidget lblDistense = (HFLabelWidget)CldModeUtils.findWidgetByName(layout, "lblDistense");
			HFLabelWidget lblArea = (HFLabelWidget)CldModeUtils.findWidgetByName(layout, "lblArea");
			HFImageWidget imgcontinue = (HFImageWidget)CldModeUtils.findWidgetByName(layout, "imgContinue");	
			
			if(TextUtils.isEmpty(poiAddress)){
				lblArea.setVisible(false);
			} else {
				lblArea.setVisible(true);
			}
			
			if(!TextUtils.isEmpty(searchName)){
				// Row names carry a 1-based number: group 0 named A shows as "1.A".
				String name = (groupPosition + 1) + "." + searchName;
				lblName.setVisible(true);
				lblName.setText(name);
			} else {
				lblName.setVisible(false);
			}	
			
			((TextView)lblArea.getObject()).setTextColor(getResources().getColor(R.color.six_606e7b));
			
			if(!TextUtils.isEmpty(distance)){			
				lblDistense.setText(distance);		
				lblDistense.setVisible(true);
			} else {
				lblDistense.setVisible(false);
			}
			
			if(TextUtils.isEmpty(poiAddress)){
				lblArea.setVisible(false);
			} else {		
				lblArea.setVisible(true);
				lblArea.setText(TextUtils.isEmpty(poiAddress) ? "" : poiAddress);
			}
			
			// The row's continue button stores its group index in the tag; the WIDGET_ID_BTN_NAVI
			// case of the click listener reads it back to pick the POI.
			btnContinue.setId(WIDGET_ID_BTN_NAVI);
			btnContinue.setTag(groupPosition);
			btnContinue.setOnClickListener(mClickListener);
			
			// The selected row gets the highlight background, image and white text; every other
			// row is reset to the normal colours because row views are reused.
			if(groupPosition == currentPosition){
				layout.setBackgroundColor(getResources().getColor(R.color.c_00C670));
				HFModesManager.setDrawable(imgcontinue,60250);
				((TextView)lblArea.getObject()).setTextColor(getResources().getColor(R.color.white));
				((TextView)lblDistense.getObject()).setTextColor(getResources().getColor(R.color.white));
			} else {
				layout.setSelected(false);	
				layout.setBackgroundColor(getResources().getColor(R.color.six_1e242a));
				HFModesManager.setDrawable(imgcontinue,40870);
				((TextView)lblDistense.getObject()).setTextColor(getResources().getColor(R.color.c_00C670));
				((TextView)lblArea.getObject()).setTextColor(getResources().getColor(R.color.six_606e7b));
			}
			return layout;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {		

			return view;
		}		
		
	}
		
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {		
		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared common-control handler runs first and ends the click if it handled the
			// id.
			if(CldModeUtils.onCommClickHandler(CldModeB6.this, widget.getId(), mSysEnv, getActivity().getResources(),getApplication())){
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
				
			case WIDGET_ID_BTN_CLOSE:
				HFModesManager.exitMode();
				break;
			case WIDGET_ID_BTN_GOHERE:
				{
					// Uses the first routing point of the POI when both of its coordinates are
					// positive and the POI's own coordinates otherwise; for example routing (0,
					// 200) falls back to the POI point.
					CldPoiInfo poiInfoT = ((CldPoiInfo)currentList.get(currentPosition));
					String name = poiInfoT.name;
					int x = poiInfoT.getX();
					int y = poiInfoT.getY();
					HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
					position.uiName = name;
					int priorX = 0;
					int priorY = 0;
					if (poiInfoT.routingLatLngs.size() > 0) {
						priorX = (int)poiInfoT.routingLatLngs.get(0).longitude;
						priorY = (int)poiInfoT.routingLatLngs.get(0).latitude;
					}
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					if(priorX > 0 && priorY > 0){
						wPoint.x = priorX;
						wPoint.y = priorY;
					}  else {
						wPoint.x = x;
						wPoint.y = y;
					}
					
					position.setPoint(wPoint);				
					// Clears the result markers before jumping to route planning, then records the
					// destination type and how it was chosen for statistics.
					CldSearchResultUtil.setSearchMarkerShowVisible(true);
					CldSearchResultUtil.clearSearchResultData();
					CldUiRouteUtil.jumpHomePageToPlan(position);
					CldNvStatistics.mRoute.EndPOIType = poiInfoT.typeCode;//统计终点类型
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;//统计终点选择方式					 
				}
				break;
			case WIDGET_ID_BTN_LAST:	
				// Steps the selection back by one and stops at index 0 with a toast instead of
				// wrapping.
				if(currentPosition > 0){
					currentPosition = currentPosition - 1;
					setCurrentPOiData(true,false);					
				} else {
					promptSearch("\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a");
				}
				break;
				
			case WIDGET_ID_BTN_NEXT:
				// Stops at the last index with a toast; otherwise moves forward and recenters only
				// if the POI is off the map rectangle.
				if(currentPosition == currentList.size() - 1){
					promptSearch("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a");					
				} else {
					currentPosition = currentPosition + 1;
					setCurrentPOiData(true,false);	
				}
				break;
			case WIDGET_ID_BTN_NAVI:	
				// Index defaults to 0 when the widget carries no tag, and a tag beyond the list
				// size ends the click with nothing done.
				int index = 0;					
				if(widget instanceof HFButtonWidget && widget.getTag() != null){
					index = (Integer)widget.getTag();
				} 
				if(currentList.size() <= index){
					return;
				}
				CldPoiInfo poiInfo = ((CldPoiInfo)currentList.get(index));
				String poiName = poiInfo.name;
				int poiX = poiInfo.getX();
				int poiY = poiInfo.getY();
				HPRoutePlanAPI.HPRPPosition startPosition = new HPRoutePlanAPI.HPRPPosition();
				startPosition.uiName = poiName;
				int naviX = 0;
				int naviY = 0;
				// Same choice of point as the GOHERE case: a positive routing point wins over the
				// POI coordinates.
				if (poiInfo.routingLatLngs.size() > 0) {
					naviX = (int)poiInfo.routingLatLngs.get(0).longitude;
					naviY = (int)poiInfo.routingLatLngs.get(0).latitude;
				} 
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				if(naviX > 0 && naviY > 0){
					wPoint.x = naviX;
					wPoint.y = naviY;
				} else {
					wPoint.x = poiX;
					wPoint.y = poiY;
				}
				
				startPosition.setPoint(wPoint);
				// Starts route calculation; progress, failure and success come back as messages
				// 2021, 2023 and 2022 to the message listener.
				CldDriveRouteUtil.calRoute(startPosition);
				break;
			default:
				break;
			}
		}		
	}

	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget groupView,int groupPosition) {
			// A tapped row becomes the selection; the map moves only if the POI is outside the map
			// rectangle.
			currentPosition = groupPosition;

			setCurrentPOiData(true,false);
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(final Context context, Message message) {
			switch (message.what) {
				case 1027:
				case 2002:
				case 2085:
				case 2088://更新地图
					// Each of these messages only redraws the map.
					mMapWidget.update(true);
					break;
				case 2065://搜索列表点击图标触发消息回调
					{
						CldLog.p("B1B1 MSG_ID_HOTSPOT_CLICK_SEARCHRESULT");
						// The message object is expected to be the list of markers that were hit.
						ArrayList<MapMarker> markerList = (ArrayList<MapMarker>) message.obj;
						onClickSearchResultMark(markerList);
					}		
					break;
			    case 2021://开始算路
                    // Shows a progress toast whose cancel stops route planning.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					
						@Override
						public void onCancel() {
							CldDriveRouteUtil.cancleRoutePlan();							
						}
					});
					break;
				case 2023://算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(),message);
                    break;
                case 2022://算路成功
                	// On success the progress is closed, the nearby centre display and result
                	// markers are cleared, and navigation mode is entered.
                	CldProgress.cancelProgress();
                	CldMapSurround.setIsDisplayNear(false);
                	CldMapSurround.setNear_center_wPoint(null);
                	CldSearchResultUtil.clearSearchResultData();
                	CldModeUtils.enterNaviGationMode(1);
                    break;
				default:
					break;
			}
		}
	}

	/**
	 **以下部分为下拉刷新部分逻辑
	 */
	/*
	 * 设置上拉和下拉页面状态
	 */
	private void updateHeadAndFoot() {
		// With one page or none the footer is hidden and pull-up is disabled, so no next page can
		// be asked for.
		if (mFootLayer != null) {
			if (pageCount <= 1) {
				mFootLayer.setVisibility(View.GONE);
				lstPoi.setPullUpEnable(false);
			} else {
				mFootLayer.setVisible(true);
				lstPoi.setPullUpEnable(true);
			}

		}

		// At or past the last page the footer shows its "no more" label; otherwise it names page
		// currentPage + 1, for example page 3 when currentPage is 2.
		if (currentPage >= pageCount) {
			lblMiddlePull.setVisible(true);
			imgPull.setVisible(false);
			lblPull.setVisible(false);
		} else {
			lblPull.setText("\u4e0a\u62c9\u52a0\u8f7d\u7b2c" + (currentPage + 1) + "\u9875");
			imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			lblPull.setVisible(true);
			imgPull.setVisible(true);
			lblMiddlePull.setVisible(false);
		}

		// On page 1 the header shows its "first page" label; otherwise it names page currentPage -
		// 1.
		if (currentPage <= 1) {
			lblDrop.setVisible(false);
			imgDrop.setVisible(false);
			lblMiddleDrop.setVisible(true);
		} else {
			lblDrop.setText("\u4e0b\u62c9\u52a0\u8f7d\u7b2c" + (currentPage - 1) + "\u9875");
			imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			imgDrop.setVisible(true);
			lblDrop.setVisible(true);
			lblMiddleDrop.setVisible(false);
		}
	}

	CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {

		@Override
		public void OnLVWGestureEvent(int eventType, boolean isFootor) {
			Log.v("CLDLOG", "eventType:" + eventType);
			// Gesture events that arrive after the mode is detached from its activity are ignored.
			if (getActivity() == null) {
				return;
			}
			if (isFootor) {
				switch (eventType) {
				case 0:// 松开即加载
					if (currentPage >= pageCount) {
						imgPull.setVisible(false);
						lblPull.setVisible(false);
						lblMiddlePull.setVisible(true);
					} else {
						lblPull.setText("\u677e\u5f00\u52a0\u8f7d\u7b2c" + (currentPage + 1) + "\u9875");
						imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
						imgPull.setVisible(true);
						lblPull.setVisible(true);
						lblMiddlePull.setVisible(false);
					}
					break;
				case 1:// 开始加载
					lblPull.setText(getResources().getString(R.string.listloading));
					imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
					imgPull.setVisible(true);
					lblPull.setVisible(true);
					lblMiddlePull.setVisible(false);
					// The request passes currentPage as the page number, so with currentPage 2 of
					// 3 it asks for 2; with no next page the refresh is ended at once so the
					// footer does not stay in its loading state.
					if (currentPage < pageCount) {
						searchNear(currentPage);
					} else {
						lstPoi.onFooterRefreshComplete();
						lstPoi.onHeaderRefreshComplete();
						updateHeadAndFoot();
					}
					break;
				case 2:// 恢复默认样式
					updateHeadAndFoot();
					break;
				default:
					break;
			}
			} else {
				switch (eventType) {
				case 0:// 松开即加载
					if (currentPage <= 1) {
						imgDrop.setVisible(false);
						lblDrop.setVisible(false);
						lblMiddleDrop.setVisible(true);
					} else {
						lblDrop.setText("\u677e\u5f00\u52a0\u8f7d\u7b2c" + (currentPage - 1) + "\u9875");
						imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
						imgDrop.setVisible(true);
						lblDrop.setVisible(true);
						lblMiddleDrop.setVisible(false);
					}
					break;
				case 1:// 开始加载
					lblDrop.setText(getResources().getString(R.string.listloading));
					imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
					imgDrop.setVisible(true);
					lblDrop.setVisible(true);
					lblMiddleDrop.setVisible(false);
					// The request passes currentPage - 2, so with currentPage 3 it asks for 1; on
					// page 1 the refresh is ended at once and the header is reset.
					if (currentPage >= 2) {
						lblDrop.setText("\u4e0b\u62c9\u52a0\u8f7d\u7b2c" + (currentPage - 1) + "\u9875");
						searchNear(currentPage - 2);
					} else {
						lstPoi.onFooterRefreshComplete();
						lstPoi.onHeaderRefreshComplete();
						updateHeadAndFoot();
					}
					break;
				case 2:// 恢复默认样式
					updateHeadAndFoot();
					break;
				default:
					break;
			}
			}
		}
	};

	/**
	 * Shows the toast through runOnUiThread, so it can be called from any thread while the
	 * activity exists.
	 */
	private void promptSearch(final String promptStr) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected boolean onUpdate() {
		// Redraws the scale and the map every time the mode updates.
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}
	
	/*
	 * 附近搜索，请求指定页
	 */
	private void searchNear(int requestPageNum) {
		// Builds a new option from the stored centre and keyword only when none was kept;
		// otherwise it changes just the page number and sends the same option again.
		if (mPoiNearbySearchOption == null) {
			mPoiNearbySearchOption = new CldPoiNearSearchOption();
			mPoiNearbySearchOption.location.longitude = mCurrentPoint.x;
			mPoiNearbySearchOption.location.latitude = mCurrentPoint.y;
			mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
			mPoiNearbySearchOption.radius = -1;
			mPoiNearbySearchOption.pageNum = requestPageNum;
			mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
			mPoiNearbySearchOption.keyword = searchKey;
		} else {
			mPoiNearbySearchOption.pageNum = requestPageNum;
		}
		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onClose() {
		// Restores the overlays hidden while this mode was shown, turns off the nearby centre
		// display and clears the result markers.
		CldKclanUtil.setKFellowVisible(true);
		CldKclanUtil.setRcEventVisible(true);		
		CldMapSurround.setIsDisplayNear(false);
		CldMapSurround.setNear_center_wPoint(null);
		CldSearchResultUtil.clearSearchResultData();
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		return super.onClose();
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode,final CldSearchResult result) {	
		// currentPage is read here and again on the UI thread, so the paging labels use the page
		// number of the result just received.
		currentPage = CldPoiNearSearch.getInstance().getPageNum();
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				 // 获取当前页码
					
					currentPage = CldPoiNearSearch.getInstance().getPageNum();
					// On error the pull refreshes are ended and the labels reset, leaving the
					// current page on screen.
					if (errorCode != 0) {
					 	lstPoi.onFooterRefreshComplete();
						lstPoi.onHeaderRefreshComplete();
						updateHeadAndFoot();
				    	return;
					}
				
					// An empty page keeps the old list; a non-empty one replaces it, resets the
					// selection to index 0, refits the map and rebuilds the markers and rows.
					if (currentList != null && !result.pois.isEmpty()) {
						currentList.clear();
						currentList.addAll(result.pois);
					}
					
					if(currentList != null && currentList.size() > 0){
						zoomToFitSize(currentList);	
						currentPosition = 0;					
						updateList(currentList);
						// refreshScal true with isCenter false keeps the zoom set by zoomToFitSize
						// instead of centring on the first POI.
						setCurrentPOiData(false,true);
					}
				    // Both refreshes are always ended, whichever end of the list started the load.
				    lstPoi.onFooterRefreshComplete();
					lstPoi.onHeaderRefreshComplete();
					updateHeadAndFoot();
			}
		});
	}

	@Override
	public void onPause() {
		// Shows the other overlays again and hides the result markers while the mode is paused;
		// onResume and onReEnter show the markers again.
		CldKclanUtil.setKFellowVisible(true);
		CldKclanUtil.setRcEventVisible(true);
		CldSearchResultUtil.setSearchMarkerShowVisible(false);
		super.onPause();
	}
	
}
