/*
 * Shows the results of a nearby POI search as a paged list beside a map of result markers, and
 * lets the user pick a result, page through the results, or start route planning to one. onInit
 * reads the keyword, center and first page of results from the CldPoiNearSearch singleton, builds
 * the controls and the list, and registers this fragment as that singleton's result listener.
 * Pull-up and pull-down gestures on the list call searchNear, and the new page arrives in
 * onGetPoiSearchResult, which replaces currentList on the UI thread. currentList and
 * currentPosition are the shared state: list taps, marker taps and the previous/next buttons
 * change currentPosition and then call setCurrentPOiData, which updates the marker highlight, the
 * map and the list together.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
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
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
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
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeB6 extends BaseHFModeFragment implements
        CldOnPoiSearchResultListener {

    /**
     * Widget ids that the click listener switches on; the ids for back, close and the navigation
     * background are bound to named widgets in initControls.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_BTN_GOHERE = 3;

    private final int    WIDGET_ID_BTN_LAST  = 4;
    private final int    WIDGET_ID_BTN_NEXT  = 5;
    /**
     * Set on every row's btnContinue in HMIAdapter.getGroupData, with the row index as tag, so one
     * click case serves all rows.
     */
    private final int    WIDGET_ID_BTN_NAVI  = 6;
    private final int    WIDGET_ID_IMG_NAVBG = 7;

    HFOnWidgetClickInterface mClickListener  = null;

    String               searchKey           = "";
    /**
     * Index into currentList of the selected result; the list highlight, the selected marker and
     * the map position all follow it, and most paths reset it to 0 when a new page loads.
     */
    private int          currentPosition     = 0;
    /**
     * Holds only CldPoiInfo objects, because every reader casts its elements to CldPoiInfo; it
     * always holds the page that is shown now.
     */
    List<Object>         currentList         = new ArrayList<Object>();

    private HPSysEnv     mSysEnv             = null;
    private HFMapWidget  mMapWidget          = null;
    private HPMapView    mMapView            = null;
    private HFExpandableListWidget lstPoi    = null;
    HMIAdapter           mAdapter            = null;
    /**
     * Result that the user last selected; setCurrentPOiData and updateList overwrite it, and the
     * marker tap handler compares list entries against it.
     */
    private Object       mCurrentPoiInfo     = new Object();

    HFLayerWidget mFootLayer       = null;
    HFLayerWidget mHeadLayer       = null;
    /**
     * Paging state: pageCount is worked out in onInit from the total count and pageCapacity, and
     * currentPage follows CldPoiNearSearch.getPageNum after each search.
     */
    int pageCount      = 0;
    int totalCount     = 0;
    int currentPage    = 0;
    int pageCapacity	= 0;

    private HPWPoint     mCurrentPoint       = new HPWPoint();

    /**
     * Screen margins, set in onInit from widget bounds, inside which a selected point may stay
     * without the map recentering on it.
     */
    private int           mapLeft, mapRight, mapTop, mapBottom;

    /**
     * Request reused for every page load, so that only its pageNum changes between requests.
     */
    private CldPoiNearSearchOption mPoiNearbySearchOption =null;

    /**
     * Drives the pull-to-load labels at both ends of the list; isPull is true for the footer (pull
     * up, next page) and false for the header (pull down, previous page), as the two
     * CldLVWGestureListener instances in onInit are built that way.
     */
    CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {
        @Override
        public void OnLVWGestureEvent(int eventType, boolean isPull) {
            //页面显示提示
            Log.v("CLDLOG","eventType:" +  eventType);
            // Gesture callbacks can come after the fragment has left its activity, and
            // getResources needs it, so nothing runs then.
            if(getActivity() != null){
                if(isPull){
                    switch (eventType) {
                        case 0://拖动中，提示松开加载下一页
                            // Pulling up on the last page shows only the "no more results" label
                            // instead of a load hint; with pageCount 3 and currentPage 3 the
                            // middle label appears.
                            if(currentPage >= pageCount){
                                imgPull.setVisible(false);
                                lblPull.setVisible(false);
                                lblMiddlePull.setVisible(true);
                            }else{
                                lblPull.setText( "松开加载第" + (currentPage + 1) + "页");
                                imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
                                imgPull.setVisible(true);
                                lblPull.setVisible(true);
                                lblMiddlePull.setVisible(false);
                            }
                            break;
                        case 1://松开后加载
                            lblPull.setText(getResources().getString(R.string.listloading));
                            imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                            imgPull.setVisible(true);
                            lblPull.setVisible(true);
                            lblMiddlePull.setVisible(false);
                            // The next page is requested with currentPage as its page number, so
                            // on page 2 of 3 this calls searchNear(2); on the last page the
                            // refresh ends at once and the labels are reset, as no request would
                            // answer.
                            if (currentPage < pageCount) {
                                searchNear(currentPage);
                            } else {
                                lstPoi.onFooterRefreshComplete();
                                lstPoi.onHeaderRefreshComplete();
                                updateHeadAndFoot();
                            }
                            break;
                        // Any other end of the gesture only restores the resting labels.
                        case 2:
                            updateHeadAndFoot();
                            break;
                        default:
                            break;
                    }
                }else{
                    switch (eventType) {
                        case 0://拖动中，提示松开加载上一页
                            // On page 1 there is nothing above, so only the "first page" label
                            // shows.
                            if(currentPage <= 1){
                                imgDrop.setVisible(false);
                                lblDrop.setVisible(false);
                                lblMiddleDrop.setVisible(true);
                            }else{
                                lblDrop.setText( "松开加载第" + (currentPage -1) + "页");
                                imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
                                imgDrop.setVisible(true);
                                lblDrop.setVisible(true);
                                lblMiddleDrop.setVisible(false);
                            }
                            break;
                        case 1://松开后加载
                            lblDrop.setText(getResources().getString(R.string.listloading));
                            imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
                            imgDrop.setVisible(true);
                            lblDrop.setVisible(true);
                            lblMiddleDrop.setVisible(false);
                            // The previous page is requested as currentPage - 2, one less than the
                            // next-page request uses; on page 3 this calls searchNear(1), while
                            // page 1 ends the refresh without a request.
                            if (currentPage >= 2) {
                                lblDrop.setText( "下拉加载第" + (currentPage - 1) + "页");
                                searchNear(currentPage - 2);
                            } else {
                                lstPoi.onFooterRefreshComplete();
                                lstPoi.onHeaderRefreshComplete();
                                updateHeadAndFoot();
                            }
                            break;
                        case 2:
                            updateHeadAndFoot();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected String getModeName() {
        // Layout resource this mode is built from.
        return "B6.lay";
    }

    @Override
    protected boolean onInit() {
        // The keyboard stays closed on this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The returned intent is not used here.
        getIntent();
        // Points the shared search's result callback at this fragment, so later page loads come
        // back to onGetPoiSearchResult.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;

        // The search center is kept in map point form so that searchNear can rebuild a request
        // from it if no shared option is set.
        mCurrentPoint.setX(
                (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude);
        mCurrentPoint.setY(
                (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude);
        // initMapView must run before initControls and the rest, since setCurrentPOiData and
        // onUpdate use mMapView and mMapWidget; initControls fills currentList, which
        // zoomToFitSize below reads.
        initMapView();
        initControls();
        CldKclanUtil.initTmcSwitch(this);
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText("附近" + searchKey);
        if (currentList != null && currentList.size() > 0) {
            zoomToFitSize(currentList);
        }

        // Both pull directions are enabled here; updateHeadAndFoot below turns pull-up off again
        // when there is only one page.
        lstPoi.setPullUpEnable(true);
        lstPoi.setPullDownEnable(true);
        lstPoi.setOnFootorPullUpListener(new CldLVWGestureListener(true,mOnLVWGestureEventListener));
        lstPoi.setOnHeaderPullDownListener(new CldLVWGestureListener(false,mOnLVWGestureEventListener));
        ((ExpandableListView)lstPoi.getObject()).setOnScrollListener(new ListViewScrollListener());
        ((ExpandableListView)lstPoi.getObject()).setOnTouchListener(new ListViewOnTouchListener());
        // The footer and header views are layer widgets holding the pull labels; their lookups
        // must finish before updateHeadAndFoot, which calls those labels without null checks.
        View mFootView = lstPoi.getFootorView();
        View mHeadView = lstPoi.getHeaderView();
        mFootLayer = (HFLayerWidget) mFootView;
        mHeadLayer = (HFLayerWidget) mHeadView;
        lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");

        lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
        lblMiddleDrop.setText("当前是第一页，没有上一页~");

        imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");

        lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
        lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull3");
        lblMiddlePull.setText("没有更多结果啦~");
        imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");

        mPoiNearbySearchOption=CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
        pageCapacity = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().pageCapacity;
        int count = CldPoiNearSearch.getInstance().getTotalCount();
        // Ceiling division for the number of pages, e.g. 23 results with 10 per page gives 2 + 1 =
        // 3, while 20 gives exactly 2; pageCapacity must not be 0 or the remainder throws
        // ArithmeticException.
        pageCount = count % pageCapacity==0?count / pageCapacity  : count / pageCapacity + 1;
        // Overwrites the 1 that initControls set, so the page number comes from the shared search
        // state.
        currentPage = CldPoiNearSearch.getInstance().getPageNum();

        updateHeadAndFoot();

        HFButtonWidget btnZoomOut = getButton("btnZoomOut");
        HFLayerWidget layBottom = getLayer("layBottom");
        // Margins for the keep-in-view check: 50 pixels above the zoom-out button, 100 below the
        // top of the bottom layer, 50 from the right screen edge and 30 right of the scale label.
        mapBottom = btnZoomOut.getBound().getTop() - 50;
        mapTop = layBottom.getBound().getTop() + 100;
        HFLabelWidget lblScale = getLabel("lblScale");
        mapRight = HFModesManager.getScreenWidth() - 50;
        mapLeft = lblScale.getBound().getLeft() + lblScale.getBound().getWidth() + 30;

        // With isUpdateMap false, setMapCenter does nothing, so the map keeps the zoom that
        // zoomToFitSize set while the first result is still highlighted and the list refreshed.
        setCurrentPOiData(false, true);
        displayNearImg();
        return super.onInit();
    }

    /**
     * Hands the search center to CldMapSurround and turns on its nearby display; onClose and route
     * message 2012 turn it off again and clear the point.
     */
    private void displayNearImg(){
        HPWPoint near_center_wPoint = new HPWPoint();
        near_center_wPoint.setX(
                (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude);
        near_center_wPoint.setY(
                (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude);

        CldMapSurround.setNear_center_wPoint(near_center_wPoint);
        CldMapSurround.setIsDisplayNear(true);
    }

    /**
     * Returning to this screen rebuilds the result markers from currentList, reselects the
     * remembered result and redraws; the map recenters only if that result lies outside the
     * margins.
     */
    @Override
    protected boolean onReEnter() {
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        // Re-applies the cursor mode and the hidden map overlays that initMapView set on first
        // entry, as onPause shows those overlays again.
        mMapView.setCursorMode(1);
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(currentList);
        CldSearchResultUtil.setSelectImg(currentPosition, -1);
        setCurrentPOiData(true, false);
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
        onUpdate();
        CldStatisticUtils.statisticSearchInit();
        super.onResume(); 
    }

    /**
     * Takes the map view from the mode's map widget; if there is no map widget, mMapView stays
     * null and later map calls would fail, so the layout must hold one.
     */
    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            // Sets the map view angle to 0 for this screen.
            CldMapApi.setMapAngleView(0);
        }
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        // initControls installs the same kind of message listener again, so the second call
        // replaces this one.
        setOnMessageListener(new HMIOnMessageListener());
    }

    /**
     * Handles a tap on a search marker on the map: the first marker in the list gets focus, and
     * its data object is looked up in currentList to make it the current result; list must not be
     * empty.
     */
    private void onClickSearchResultMark(List<MapMarker> list) {
        int index = -1;
        MapMarker mMapMarker = list.get(0);
        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("searchResultTag", mMapMarker);
        mCurrentPoiInfo = mMapMarker.getDataEx();
        List<Object> listData = new ArrayList<Object>();
        listData.addAll(currentList);
        for (int i = 0; i < listData.size(); i++) {
            CldPoiInfo mPoiInfo = (CldPoiInfo) listData.get(i);
            // Matching is by object identity first and then by coordinates, so only the very
            // object in currentList matches; if none does, index stays -1 and currentPosition is
            // kept.
            if (mPoiInfo == mCurrentPoiInfo) {
                if (mPoiInfo.getX() == ((CldPoiInfo) mCurrentPoiInfo).getX()
                        && mPoiInfo.getY() == ((CldPoiInfo) mCurrentPoiInfo).getY()) {
                    index = i;
                    break;
                }
            }
        }
        CldLog.p("index =" + String.valueOf(index));
        if (index >= 0) {
            currentPosition = index;
            CldSearchResultUtil.setSelectImg(index, -1);
        }
        // Called in both cases, so the map and list refresh even when the tapped marker did not
        // match a result.
        setCurrentPOiData(true, false);
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        mClickListener = new HMIOnCtrlClickListener();
        // Common controls are bound first; clicks on them are handled in
        // CldModeUtils.onCommClickHandler before this screen's own cases.
        CldModeUtils.initCommonControls(this, mClickListener);

        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this,
                "btnLeft", mClickListener);
        CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this,
                "btnRight", mClickListener);

        CldModeUtils.initControl(WIDGET_ID_IMG_NAVBG, this,
                "imgNavBg", mClickListener);

        lstPoi = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstPoi");
        lstPoi.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        // Seeds the list with the first page already held by the shared search; its pois must be
        // non-null.
        currentList.addAll(CldPoiNearSearch.getInstance().getSearchResult().pois);
        updateList(currentList);
        // Temporary value; onInit replaces it with the shared page number right after this
        // returns.
        currentPage = 1;
        return true;
    }

    /**
     * Replaces the shown results: clears and rebuilds the markers from list, selects marker 0, and
     * fills the adapter, creating it on first use and clearing and refilling it afterwards, then
     * scrolls back to the top.
     */
    private void updateList( List<Object> list ){
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(list);
        CldSearchResultUtil.setSelectImg(0, -1);
        // The emptiness check is on currentList, not on list; the callers pass currentList itself,
        // so both are the same.
        if (currentList.size() > 0) {
            mCurrentPoiInfo = currentList.get(0);

            if (mAdapter == null) {
                mAdapter = new HMIAdapter();
                mAdapter.getList().addAll(list);
                lstPoi.setAdapter(mAdapter);
                lstPoi.notifyDataChanged();
                lstPoi.expandGroup(-1);
            }else {
                mAdapter.getList().clear();
                mAdapter.getList().addAll(list);
                lstPoi.notifyDataChanged();
                lstPoi.expandGroup(-1);
            }
            if(mAdapter.getList().size() > 0){
                ((ExpandableListView) lstPoi.getObject()).setSelection(0);
            }
        }
    }

    /**
     * Tracks which rows are on screen so setCurrentPOiData can tell whether the selected row needs
     * scrolling into view; the idle state is only logged.
     */
    private class ListViewScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CldLog.p("ListViewScrollListener 滚动监听  scrollState =" + scrollState);
            if (scrollState == SCROLL_STATE_IDLE){
                CldLog.p("ListViewScrollListener 滚动监听  lastItem =" + lastItem);
                CldLog.p("ListViewScrollListener 滚动监听  startY - endY > 50 =" + (startY - endY) );
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstItem = firstVisibleItem;
            // Index of the last visible row, e.g. first row 3 with 5 rows visible gives 3 + 5 - 1
            // = 7.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            CldLog.p("onScroll  firstVisibleItem ="+ firstVisibleItem+"--visibleItemCount ="+ visibleItemCount +"--lastItem ="+ lastItem);
        }
    }


    private int firstItem;
    private int lastItem;

    /**
     * Records the Y of touch down and up, which the scroll listener only logs; returning false
     * lets the list go on with its own scrolling and clicks.
     */
    class ListViewOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                startY = arg1.getY();
            }
            if (arg1.getAction() == MotionEvent.ACTION_UP) {
                endY = arg1.getY();
            }
            return false;
        }
    }

    private float startY = 0;
    private float endY = 0;

    /**
     * Moves the map center to the given point and redraws, but only when isUpdate is true;
     * otherwise it does nothing.
     */
    private void setMapCenter(int poiX, int poiY, boolean isUpdate) {
        if (isUpdate) {
            HPWPoint in_wPoint = new HPWPoint();
            in_wPoint.setY(poiY);
            in_wPoint.setX(poiX);
            mMapView.setCenter(1, in_wPoint);
            mMapWidget.update(true);
        }
    }

    /**
     * Zooms the map so all results fit: the bounding box starts at the first result, grows over
     * that result's sub-POIs, then over the other results (their own sub-POIs are not counted);
     * list must not be empty.
     */
    private void zoomToFitSize( List<Object> list ){
        CldPoiInfo mPoiInfo = (CldPoiInfo) list.get(0);
        int maxX = mPoiInfo.getX();
        int minX = maxX;
        int maxY = mPoiInfo.getY();
        int minY = maxY;

        if( mPoiInfo.subPois != null ){
            if(mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size()>0){
                for(int i = 0; i < mPoiInfo.subPois.pois.size(); i++){
                    CldPoiInfo mCPoiSpec = mPoiInfo.subPois.pois.get(i);
                    if(mCPoiSpec.getX() < minX){
                        minX = mCPoiSpec.getX();
                    }
                    if(mCPoiSpec.getX() > maxX){
                        maxX = mCPoiSpec.getX();
                    }
                    if(mCPoiSpec.getY() < minY){
                        minY = mCPoiSpec.getY();
                    }
                    if(mCPoiSpec.getY() > maxY){
                        maxY = mCPoiSpec.getY();
                    }
                }
            }
        }
        // Starts at 1, as entry 0 seeded the box; e.g. points (10,40), (30,20), (20,50) give X
        // from 10 to 30 and Y from 20 to 50.
        for( int i = 1; i < list.size(); i++ ){
            CldPoiInfo mPoiInfo1 = (CldPoiInfo) list.get(i);
            if( mPoiInfo1.getX()  < minX ){
                minX = mPoiInfo1.getX();
            }
            if( mPoiInfo1.getX() > maxX ){
                maxX = mPoiInfo1.getX();
            }
            if( mPoiInfo1.getY() < minY ){
                minY = mPoiInfo1.getY();
            }
            if( mPoiInfo1.getY() > maxY ){
                maxY = mPoiInfo1.getY();
            }
        }

        // The usable map width is the screen width minus the right edge of the title bar layer, so
        // the title bar must be in the layout.
        HFLayerWidget layTitlebar = CldModeUtils.findLayerByName(this, "layTitlebar");

        CldMapApi.zoomProperScal(	minX,																										// 位置的最小大地平面坐标X
                maxX,																										// 位置的最大大地平面坐标X
                minY,																										// 位置的最小大地平面坐标Y
                maxY,																										// 位置的最大大地平面坐标Y
                HFModesManager.getScreenWidth() - (layTitlebar.getBound().getLeft()+layTitlebar.getBound().getWidth()),	// 地图显示区域的象素宽度
                HFModesManager.getScreenHeight(),																			// 地图显示区域的象素高度
                true,																										// 是否立即绘制
                8);																											// 显示范围模式
    }

    /**
     * Makes currentList[currentPosition] the current result: highlights its marker, moves or
     * redraws the map, refreshes the list and scrolls the row into view; currentList must hold
     * currentPosition or get throws.
     */
    private void setCurrentPOiData( boolean isUpdateMap, boolean isMoveMap) {
        CldPoiInfo mPoiSpec = (CldPoiInfo) currentList.get(currentPosition);
        mCurrentPoiInfo = mPoiSpec;
        int poiX = mPoiSpec.getX();
        int poiY = mPoiSpec.getY();
        HPWPoint mPoint = new HPWPoint();
        mPoint.setX(poiX);
        mPoint.setY(poiY);
        CldSearchResultUtil.setSelectImg(currentPosition, -1);

        // isMoveMap forces recentering (still subject to isUpdateMap); otherwise the map recenters
        // only when CldPoiSearchUtil.isMoveToMapCenter reports the point against the margins from
        // onInit, and else just redraws.
        if (isMoveMap) {
            setMapCenter(poiX, poiY, isUpdateMap);
        } else {
            if (CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom, mPoint.getX(), mPoint.getY())) {
                setMapCenter(poiX, poiY, isUpdateMap);
            } else {
                mMapWidget.update(true);
            }
        }
        lstPoi.notifyDataChanged();
        lstPoi.expandGroup(-1);
        // The group index plus one is compared with the visible rows from the scroll listener;
        // with rows 0 to 4 visible, result 5 gives 6 > 4 and the list jumps to group 5, while
        // result 2 gives 3 and no scroll.
        if (currentPosition >= 0
                && (currentPosition + 1 < firstItem || currentPosition + 1 > lastItem)) {
            ((ExpandableListView) lstPoi.getObject()).setSelectedGroup(currentPosition);
        }
    }

    /**
     * Pull hint widgets: the "Drop" ones live in the list header (previous page) and the "Pull"
     * ones in the footer (next page); onInit looks them up once.
     */
    private HFLabelWidget lblDrop = null;
    private HFLabelWidget lblMiddleDrop = null;
    private HFImageWidget imgDrop = null;
    private HFLabelWidget lblPull = null;
    private HFLabelWidget lblMiddlePull = null;
    private HFImageWidget imgPull = null;
    /**
     * Resets the header and footer to their resting text for the current page, after a load ends
     * or a gesture finishes without loading.
     */
    private void updateHeadAndFoot(){
        if(mFootLayer != null){
            // A single page hides the footer and turns pull-up off, so a one-page result cannot
            // ask for more.
            if(pageCount > 1){
                mFootLayer.setVisible(true);
                lstPoi.setPullUpEnable(true);
            }else{
                mFootLayer.setVisibility(View.GONE);
                lstPoi.setPullUpEnable(false);
            }
        }
        // Same end-of-results rule as the drag hints: on page 2 of 3 the footer offers page 3, on
        // page 3 of 3 it shows only the end label.
        if(currentPage >= pageCount){
            lblMiddlePull.setVisible(true);
            imgPull.setVisible(false);
            lblPull.setVisible(false);
        }else{
            lblPull.setText("上拉加载第" + (currentPage+1) + "页");
            imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
            lblPull.setVisible(true);
            imgPull.setVisible(true);
            lblMiddlePull.setVisible(false);
        }

        // Page 1 shows only the "no previous page" label; page 3 offers page 2.
        if(currentPage <= 1){
            lblDrop.setVisible(false);
            imgDrop.setVisible(false);
            lblMiddleDrop.setVisible(true);
        }else{
            lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
            imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
            imgDrop.setVisible(true);
            lblDrop.setVisible(true);
            lblMiddleDrop.setVisible(false);
        }
    }

    /**
     * Enables the previous and next buttons from currentPosition: a list of 0 or 1 disables both,
     * the first entry disables only previous, the last disables only next.
     */
    private void setLastNextStatus() {
        HFButtonWidget btnLast = getButton("btnFirst");
        HFButtonWidget btnNext = getButton("btnLast");
            if (currentList.size() <= 1) {
                btnLast.setEnabled(false);
                btnNext.setEnabled(false);
            } else if (currentPosition == 0) {
                btnLast.setEnabled(false);
                btnNext.setEnabled(true);
            } else if (currentPosition == currentList.size() - 1) {
                btnLast.setEnabled(true);
                btnNext.setEnabled(false);
            } else {
                btnLast.setEnabled(true);
                btnNext.setEnabled(true);
            }
    }

    /**
     * Shows the message as a short toast posted to the UI thread, so it can be called from any
     * thread.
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
    protected boolean initLayers() {
        // This mode sets up no extra layers.
        return false;
    }

    /**
     * Redraws the scale and the map before the base class update.
     */
    protected boolean onUpdate() {
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    /**
     * Handles clicks on this screen's widgets; the common handler gets each click first, and the
     * switch runs only when it reports the click unhandled.
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            if (!CldModeUtils.onCommClickHandler(CldModeB6.this, sender.getId(), mSysEnv, getActivity().getResources(),
                    getApplication())) {//业务逻辑处理
                switch (sender.getId()) {
                    case WIDGET_ID_BTN_LAST:
                        // Previous stops at the first result with a toast instead of wrapping
                        // around.
                        if (currentPosition > 0) {
                            currentPosition = currentPosition - 1;
                            setCurrentPOiData( true, false);
                        } else {
                            promptSearch("已经是第一个");
                        }
                        break;
                    case WIDGET_ID_BTN_NEXT:
                        // Next stops at the last result with a toast; an empty list gives -1 here,
                        // so currentPosition would move to 1.
                        if (currentPosition == currentList.size() - 1) {
                            promptSearch("已经是最后一个");
                        } else {
                            currentPosition = currentPosition + 1;
                            setCurrentPOiData( true, false);
                        }
                        break;
                        case WIDGET_ID_BTN_NAVI:
                        {
                            // The row index comes from the tag set in getGroupData; a missing tag
                            // means row 0, and an index past the list end does nothing.
                            int selectIndex = 0;
                            if(sender instanceof HFButtonWidget){
                                if(sender.getTag() != null ){
                                    selectIndex = (int)  sender.getTag();
                                }
                            }
                            if(currentList.size() > selectIndex ){
                                CldPoiInfo mPoiSpec = (CldPoiInfo) currentList
                                        .get(selectIndex);
                                String poiName = mPoiSpec.name;
                                int poiX = mPoiSpec.getX();
                                int poiY = mPoiSpec.getY();

                                HPRPPosition mDestination = new HPRPPosition();
                                mDestination.setName(poiName);
                                int naviPoiX = 0;
                                int naviPoiY = 0;
                                // The first routing point wins only when both of its coordinates
                                // are positive after the cast to int, e.g. (0, 500) falls back to
                                // the POI's own point; routingLatLngs must be non-null.
                                if (mPoiSpec.routingLatLngs.size() > 0) {
                                    naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
                                    naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
                                }
                                HPWPoint mHPWPoint = new HPWPoint();
                                if (naviPoiX > 0 && naviPoiY > 0) {
                                    mHPWPoint.setX(naviPoiX);
                                    mHPWPoint.setY(naviPoiY);
                                } else {
                                    mHPWPoint.setX(poiX);
                                    mHPWPoint.setY(poiY);
                                }
                                mDestination.setPoint(mHPWPoint);
                                // The route is computed directly; progress, success and failure
                                // come back as messages 2011, 2012 and 2013 below.
                                CldDriveRouteUtil.calRoute(mDestination);
                            }
                        }
                        break;
                    case WIDGET_ID_BTN_BACK:
                        HFModesManager.returnMode();
                        break;
                    case WIDGET_ID_BTN_CLOSE:
                        HFModesManager.exitMode();
                        break;
                    case WIDGET_ID_BTN_GOHERE:
                        // Builds the destination from the selected result with the same
                        // routing-point rule as the row button, but opens the home page to plan
                        // the route instead of computing it here.
                        CldPoiInfo mPoiSpec = (CldPoiInfo) currentList
                                .get(currentPosition);
                        String poiName = mPoiSpec.name;
                        int poiX = mPoiSpec.getX();
                        int poiY = mPoiSpec.getY();
                        HPRPPosition mDestination = new HPRPPosition();
                        mDestination.setName(poiName);
                        int naviPoiX = 0;
                        int naviPoiY = 0;
                        if (mPoiSpec.routingLatLngs.size() > 0) {
                            naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
                            naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
                        }
                        HPWPoint mHPWPoint = new HPWPoint();
                        if (naviPoiX > 0 && naviPoiY > 0) {
                            mHPWPoint.setX(naviPoiX);
                            mHPWPoint.setY(naviPoiY);
                        } else {
                            mHPWPoint.setX(poiX);
                            mHPWPoint.setY(poiY);
                        }
                        mDestination.setPoint(mHPWPoint);
                        CldSearchResultUtil.setSearchMarkerShowVisible(true);
                        CldSearchResultUtil.clearSearchResultData();
                        CldUiRouteUtil.jumpHomePageToPlan(mDestination);
                        // Records the destination's type and that it was chosen from search, for
                        // statistics.
                        CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                        break;
                }
            }
        }
    }

    /**
     * Reacts to messages from the mode framework: several only redraw the map, 2036 carries tapped
     * markers, and 2011 to 2013 follow the route started from a row button.
     */
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 1027:
                case 2002:
                    mMapWidget.update(true);
                    break;
                case 2048:
                case 2051:
                    mMapWidget.update(true);
                    break;
                case 2036:
                    CldLog.p("B1B1 MSG_ID_HOTSPOT_CLICK_SEARCHRESULT");
                    // msg.obj must be a list of MapMarker for this case, or the cast throws.
                    List<MapMarker> list = (ArrayList<MapMarker>)msg.obj;
                    onClickSearchResultMark(list);
                    break;
                case 2011:
                    // Shows the route start prompt; cancelling it cancels the route plan.
                    CldUiRouteUtil.showCalStartToast(new CldProgressListener() {

                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2012:
                    // Closes the progress, clears the nearby display and search markers, and
                    // enters navigation mode 1.
                    CldProgress.cancelProgress();
                    CldMapSurround.setIsDisplayNear(false);
                    CldMapSurround.setNear_center_wPoint(null);
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case 2013:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
            }
        }
    }

    @Override
    protected boolean onClose() {
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false);
        CldMapSurround.setNear_center_wPoint(null);
        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        return super.onClose();
    }

    protected class HMIPlaceListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                            int groupPosition) {
            // A row tap makes that row the current result; the map recenters only if it lies
            // outside the margins.
            currentPosition = groupPosition;
            setCurrentPOiData( true, false);
        }

    }

    /**
     * Serves one group row per result with no child rows; the list that it holds is filled by
     * updateList.
     */
    private class HMIAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        /**
         * Fills a reused row layer from the result at groupIndex; entries that are not CldPoiInfo
         * give a row with empty name, area and distance.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            CldPoiInfo mPoiInfo = null;
            String poiName = "";
            String distrcitName = "";
            int distance = -1, poiX = -1, poiY = -1;
            String distanceStr = "";
            if (list.get(groupIndex) instanceof CldPoiInfo) {
                mPoiInfo = (CldPoiInfo) list.get(groupIndex);
                poiName = mPoiInfo.name;
                distrcitName = mPoiInfo.address;
                distance = mPoiInfo.distance;
                poiX = mPoiInfo.getX();
                poiY = mPoiInfo.getY();
                // Distance text is made only when both coordinates are positive, so a result at
                // (0, y) shows no distance.
                if( poiX > 0 && poiY >0){
                    distanceStr = CldModeUtils.getDistanceByLoc(mPoiInfo.distance,
                            false);
                }
            }
            HFButtonWidget btnContinue = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(layer, "btnContinue");

            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblName");
            HFLabelWidget lblDistense = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblDistense");
            HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lblArea");
            HFImageWidget imgContinue = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgContinue");

            if (TextUtils.isEmpty(distrcitName)) {
                lblArea.setVisible(false);
            } else {
                lblArea.setVisible(true);
            }

            if (!TextUtils.isEmpty(poiName)) {
                // Names are numbered from 1, so row index 2 named "Cafe" shows "3.Cafe".
                poiName = (groupIndex + 1) + "." + poiName;
                lblName.setVisible(true);
                lblName.setText(poiName);
            } else {
                lblName.setVisible(false);
            }
            
            ((TextView)lblArea.getObject()).setTextColor(getResources().getColor(R.color.six_606e7b));

            String disStr = "";
            if (!TextUtils.isEmpty(distanceStr)) {
                lblDistense.setText(distanceStr);
                lblDistense.setVisible(true);
            } else {
                lblDistense.setVisible(false);
            }

            // This block sets the area text; the visibility check before it sets the same state.
            if (TextUtils.isEmpty(distrcitName)) {
                lblArea.setVisible(false);
            } else {
                lblArea.setVisible(true);
                if (!TextUtils.isEmpty(distrcitName)) {
                    disStr = distrcitName;
                }
                lblArea.setText(disStr);
            }

            // The row button shares the click listener and carries its row index as tag, which the
            // WIDGET_ID_BTN_NAVI case reads to route to that row.
            btnContinue.setId(WIDGET_ID_BTN_NAVI);
            btnContinue.setTag(groupIndex);
            btnContinue.setOnClickListener(mClickListener);
            // The current row gets the highlight background and white secondary text; every other
            // row is reset to the normal colors, since rows are reused.
            if (groupIndex == currentPosition) {
                layer.setBackgroundColor(getResources().getColor(
                        R.color.c_00C670));
                HFModesManager.setDrawable(imgContinue, 60250);

                ((TextView) lblArea.getObject()).setTextColor(getResources()
                        .getColor(R.color.white));

                ((TextView) lblDistense.getObject()).setTextColor(getResources()
                        .getColor(R.color.white));
            } else {
                layer.setSelected(false);
                layer.setBackgroundColor(getResources().getColor(
                        R.color.six_1e242a));
                HFModesManager.setDrawable(imgContinue, 40870);
                ((TextView) lblDistense.getObject()).setTextColor(
                        getResources().getColor(R.color.c_00C670));
                ((TextView) lblArea.getObject())
                        .setTextColor(getResources().getColor(
                                R.color.six_606e7b));
            }

            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Groups never have children, so the list shows flat rows.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }

    }

    @Override
    public void onPause() {
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onPause();
    }

    @Override
    public void onGetPoiSearchResult(int errorCode, final CldSearchResult result) {
        currentPage= CldPoiNearSearch.getInstance().getPageNum();
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentPage= CldPoiNearSearch.getInstance().getPageNum();
                    // On a failed search the shown page and currentList stay as they are and only
                    // the pull hints end and reset.
                    if (errorCode != 0) {
                        lstPoi.onFooterRefreshComplete();
                        lstPoi.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                    } else {
                        // An empty page leaves the old results in currentList, which are then
                        // drawn again with the first one selected.
                        if (!result.pois.isEmpty()) {
                            currentList.clear();
                            currentList.addAll(result.pois);
                        }
                        if (currentList != null && currentList.size() > 0) {
                            zoomToFitSize(currentList);
                            currentPosition = 0;
                            updateList(currentList);
                            // With isMoveMap true and isUpdateMap false, the map keeps the zoom
                            // from zoomToFitSize instead of centering on the first result.
                            setCurrentPOiData( false, true);
                        }
                        lstPoi.onFooterRefreshComplete();
                        lstPoi.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                    }
                }
            });
        }
    }

    /**
     * Asks the shared search for page pageNum; the answer comes to onGetPoiSearchResult, as this
     * fragment is its listener.
     */
    private void searchNear(int pageNum) {
        // Without a shared option, a request is built from the stored center and keyword with
        // default sort, radius -1 and the app's page capacity; later calls only change its page
        // number.
        if(mPoiNearbySearchOption == null){
            mPoiNearbySearchOption = new CldPoiNearSearchOption();
            mPoiNearbySearchOption.location.longitude=mCurrentPoint.getX();
            mPoiNearbySearchOption.location.latitude=mCurrentPoint.getY();
            mPoiNearbySearchOption.sortType= ProtCommon.SortType.SORT_BY_DEFAULT;
            mPoiNearbySearchOption.radius=-1;
            mPoiNearbySearchOption.pageNum=pageNum;
            mPoiNearbySearchOption.pageCapacity=CldPoiSearchUtil.getPagecapacity();
            mPoiNearbySearchOption.keyword=searchKey;
        }else{
            mPoiNearbySearchOption.pageNum=pageNum;
        }
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }

}
