/*
 * Shows keyword, nearby or bus-line search results as a list in a draggable panel over the map,
 * and keeps markers, shapes and the camera in step with that list. onInit reads searchType from
 * the intent, builds the map and views, registers this fragment with the search singletons and
 * calls updateSearchData, which feeds displayMapData and then displayList. Load-more, filter taps
 * and corrections call searchByKey; results return through onGetPoiSearchResult or
 * onGetBuslineSearchResult, move to the UI thread and pass through displayMapData again. Filter
 * popups keep current and last indexes so a failed search can roll back, and taps on rows, markers
 * or map points open CldModeP1.
 */
package com.belbetra.cm.ui.search.mode;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEdogAutoApi;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldNvPayPoi;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldBuslineSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiTableAdapter;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomHoverView;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.ui.view.MapControlView;
import com.belbetra.cm.ui.view.TitleHoverView;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.paypoi.CldBllKPayPoi;
import com.belbetra.ols.module.paypoi.CldKPayPoiAPI;
import com.belbetra.ols.module.paypoi.bean.CldPayPoi;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtSearch.AdviceType;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenu;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenuType;
import com.belbetra.ols.module.search.parse.ProtSearch.QueryAdvice;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 *
 */
public class CldModeB1 extends BaseHFModeFragment implements
    CldOnBuslineSearchResultListener, CldOnPoiSearchResultListener, CldModeP1.IChargingDateChangeListener, View.OnClickListener, TitleHoverView.TitleViewHoverListener, CustomHoverView.GestureStateListener {

	/**
	 * Rebuilt by moveMapToPoiCenter on every call: the POIs among the first ten adapter rows, plus
	 * every shape point of the first row when it is a POI. The list is then handed to zoomToSpan
	 * to fit the camera.
	 */
	public List<LatLng> mPoisLatLng = new ArrayList<LatLng>();
	/**
	 * Screen position for the filter popups: x is always 0 and y is the bottom edge of the filter
	 * bar. resetParam allocates and fills it, and showFilterPopWindow reads both entries.
	 */
	private int[] windowPos;
	private final int	WIDGET_ID_BTN_RETURN = 1;
	/**
	 * Read only by the 2266 handler, which clicks this button when the message carries true.
	 */
	private final int	WIDGET_ID_BTN_MAP = 2;
	/**
	 * Clicked by the 2266 handler when the message carries false.
	 */
	private final int	WIDGET_ID_BTN_LIST = 3;
	private final int	WIDGET_ID_BTN_CLOSE = 4;
	private final int	WIDGET_ID_IMG_PROMPTY = 5;
	private final int	WIDGET_ID_IMG_PROMPTY_CLOSE = 6;
	private final int	WIDGET_ID_IMG_ASHES = 7;
	private final int	WIDGET_ID_BTN_FILTER = 8;
	private final int	WIDGET_ID_LAYRESULT_SINGLE = 9;

	/**
	 * Taken from CldNvBaseEnv in initMapView.
	 */
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget=null;
	/**
	 * Obtained from mMapWidget in initMapView. Cursor mode 1 is forced there and again before most
	 * centering calls, and reTurnToA switches it back to 0.
	 */
	private HPMapView mMapView = null;
	
	/**
	 * Stays null until displayList first runs. onGetPoiSearchResult sets it back to null for a
	 * first-page correction result, so the next displayList builds a new adapter instead of
	 * appending rows.
	 */
	private PoiTableAdapter adapt = null;
	/**
	 * Filter list that started the pending search: 0 distance, 1 category left column, 2 category
	 * right column, 3 sort. setFilterList uses it to decide which adapter to commit or roll back.
	 * The initial -1 matches no case.
	 */
	private int		indexFilterListflag = -1;
	/**
	 * POI that has focus on the map. Marker taps, list taps, onReEnter and updateData set it. It
	 * is typed as Object, so every reader checks instanceof CldPoiInfo before casting.
	 */
	private Object mCurrentPoiInfo = new Object();
	
	/**
	 * Set once from the intent in onInit. searchByKey handles only 0 and 1, so a bus search (2)
	 * never loads more pages or applies filters.
	 */
	private int searchType = 0;//0关键字搜索 1周边搜索 2公交搜索
	/**
	 * True when the current result carries a filter menu with sub menus. It gates the filter bar
	 * animation, the drag handling in waitFor and the 44dp reduction of the middle panel height in
	 * resetParam.
	 */
	private boolean isExsitFilter =  false;
	private int screenWidth = 0;
	/**
	 * Prevents a second load-more request while one is pending. It is set just before a next-page
	 * search from the scroll listener or resetLayout, and cleared when onGetPoiSearchResult
	 * arrives, whether the search failed or succeeded.
	 */
	private boolean isLoading = false;
	/**
	 * Set right before any CldModeP1 is opened so onPause keeps search markers visible for the
	 * details screen. onResume clears it.
	 */
	private boolean toP1 = false;
	
	/**
	 * Chooses the panel position on first layout: true opens it in the middle over the map, false
	 * at the top. It comes from result.searchInfo.show_map and is forced false for bus searches
	 * and for nearby searches while offline.
	 */
	boolean isShowMap = true;
	/**
	 * Number of result pages, rounded up: total 23 with capacity 10 gives 23/10 = 2 remainder 3,
	 * so 3 pages.
	 */
	int pageCount = 0;
	/**
	 * Starts at 1 in onInit. Load-more passes it unchanged as the page argument, while filters and
	 * corrections pass 0. After a result it is replaced by the singleton's getPageNum(), and 1 is
	 * treated as the first page.
	 */
	int currentPage = 0;
	int pageCapacity = 0;
	/**
	 * Row index from the last adapter callback with arg3 == -1. onCdzIdleChange uses it while
	 * isListClick is set.
	 */
	private int onListIndex = -1;
	/**
	 * Set by that same callback. It is cleared in onResume once a charging update has been
	 * applied.
	 */
	private boolean isListClick = false;
	/**
	 * Index of the selected top-level marker, or -1. It changes only through setCurIndex and only
	 * for indexes below ten, matching the cap on the marker lists.
	 */
	private int currentIndex = -1;
	/**
	 * Index of the selected sub-POI inside currentChildPoiList, or -1 when a top-level POI has
	 * focus.
	 */
	private int currentChildIndex = -1;
	/**
	 * Non-empty correction and city advice strings from the first keyword-search page, filled by
	 * setSuggestionList.
	 */
	private List<Object> adviceList = new ArrayList<Object>();
	/**
	 * POIs published as markers. displayMapData caps it at ten entries by reassigning it to a
	 * subList of itself, so later clear and addAll calls act on that view.
	 */
	private List<Object> currentPoiList = new ArrayList<Object>();
	/**
	 * Sub POIs of the selected parent. Marker and list taps fill it, and it is cleared whenever
	 * focus returns to a top-level POI.
	 */
	private List<Object> currentChildPoiList = new ArrayList<Object>();
	/**
	 * Top-level POIs of the first ten rows. Each CldModeP1 launch sends them as searchPoiInfos,
	 * and drawShapes and message 2088 take their shape from entry 0.
	 */
	private List<Object> currentGroupPoiList = new ArrayList<Object>();
	/**
	 * These four bounds are passed to CldPoiSearchUtil.isMoveToMapCenter with a POI's coordinates,
	 * to decide between opening details and only redrawing.
	 */
	private int mapLeft = 0;
	private int mapRight = 0;
	private int mapTop = 0;
	private int mapBottom = 0;
	
	boolean isHavePrompty = false;
	
	/**
	 * Last keyword-search option. searchKind 2 reuses and mutates this same object. Corrections
	 * copy keyword, location and bounds from it, so keyword searches need it to be non-null.
	 */
	private CldPoiSearchOption mCldPoiSearchOption = null; 
	/**
	 * Filter tree shown in the filter bar. The first result sets it, and only a successful
	 * first-page result replaces it. The checked flags on its nodes are the ones the filter
	 * adapters toggle.
	 */
	private FilterMenu mFilterMenu = null;
	/**
	 * Key/value filter parameters sent with the next search. A menu with params replaces them.
	 */
	List<KVPair> selectKVPairList = new ArrayList<KVPair>();
	/**
	 * Parameters of the last successful search. Failed or empty results copy them back into
	 * selectKVPairList.
	 */
	List<KVPair> lastKVPairList = new ArrayList<KVPair>();
	/**
	 * onGetPoiSearchResult resets it to 2 after handling a result, unless one of its early returns
	 * fires first.
	 */
	private int searchKind = 2;//0为动态纠错，1为手动纠错，2 其他搜索，比如筛选，加载更多
	private String searchKey = "";
	/**
	 * While true, displayMapData may show only the preferred results followed by a footer row. The
	 * footer tap clears it so the full list is shown.
	 */
	private boolean isFirstSearch = false;
	/**
	 * Set by a filter item tap. It makes displayMapData and displayList replace the rows instead
	 * of appending them, and is cleared after display or on failure.
	 */
	private boolean isClickFilter = false;
	/**
	 * True for searches started from a filter tap or with page 0 in searchNear. Result handlers
	 * then roll the filter selection back when nothing is found.
	 */
	boolean isFilter=false;
	private long poiX = 0;
	private long poiY = 0;
	/**
	 * Last type passed to updateLayerVisable. List-row callbacks and UPDATE_DATA act only while it
	 * is 5, its initial value. Messages 2013, 2099 and 2101 move it away from 5.
	 */
	private int poitype = 5;
	/**
	 * Set by onCdzIdleChange and cleared in onPause. onResume refreshes the panel only while this
	 * and isListClick are both set.
	 */
	private boolean isCdzIdleChange = false;
	boolean isNeedShowLayer = true;
	/**
	 * Cleared by zoom and map gestures. MSG_ID_SEE_IMG_LOGO sets it back after 3000 ms, and each
	 * new gesture removes the pending message first, so the delay restarts.
	 */
	private boolean isShowCldLogo = true;
	
	/**
	 * "Mode_Layer" from the mode layout. The result views are inflated into it, and its height is
	 * set to the screen height minus the status bar.
	 */
	private HFLayerWidget layMode;
	/**
	 * Map controls. They are hidden in the top and middle panel states and shown at the bottom
	 * state, where setLayout sizes them down to the list's top edge.
	 */
	private MapControlView mMctrl;
	
	private TitleHoverView  mTitleHoverView;
	/**
	 * Result list hosted in mRlTable, which initHoverView puts inside the draggable panel.
	 */
	private ListView mLvPoiTable;
	private RelativeLayout mRlList;
	private RelativeLayout mRlTable;
	private RelativeLayout mRlBottom;
	/**
	 * Filter bar. It starts GONE and is made INVISIBLE rather than GONE when a menu exists, so it
	 * keeps its height for translation. It slides in from translationY = height to 0.
	 */
	private RelativeLayout mRlFilter;		// 筛选布局
	private ImageView      mIvListDivider;
	private View mViewFilterNear ;
	private View mViewFilterCategory ;
	private View mViewFilterSort ;
	private LinearLayout mLlFilter1;
	private LinearLayout mLlFilter2;
	private RelativeLayout mRlFilterNear1 ;
	private RelativeLayout mRlFilterCategory1 ;
	private RelativeLayout mRlFilterSort1 ;
	private RelativeLayout mRlFilterNear2 ;
	private RelativeLayout mRlFilterSort2 ;
	private CustomTextView mTvNear ;	
	private CustomTextView mTvCategory ;
	private CustomTextView mTvSort ;
	private ImageView mIvNear ;	
	private ImageView mIvCategory ;	
	private ImageView mIvSort ;	
	

	private ImageView mIvFilterListBgBelow ;
	private ImageView mIvFilterListBgUp ;
	/**
	 * Overlay shown together with the filter bar. Taps on it are routed to onClick.
	 */
	private ImageView mIvFilterListBgTransparent ;	// midly transparent
	private PopupWindow popNear ;
	private PopupWindow popCategory ;
	private PopupWindow popSort ;

	private ListView nearLvFilter;
	private ListView lLvFilter;
	private ListView rLvFilter;
	private ListView sortLvFilter;
	/**过滤列表适配器*/
	private MyBaseAdapter nearFilterAdapter;		// 附近
	private MyBaseAdapter lFilterAdapter;			// 综合
	private MyBaseAdapter rFilterAdapter;
	private MyBaseAdapter sortFilterAdapter;		// 排序
	/**
	 * Draggable panel created in initHoverView. getCurrentState() 1 and 2 drive stateMiddle and
	 * stateBottom in drawShapes and resetLayout, and its setStateTo* methods move it.
	 */
	private CustomHoverView mHoverView;
	private CustomButton mLoactionBtn;

	/**
	 * Shared bus-line search object from CldBuslineSearchUtil. This fragment re-registers itself
	 * as its listener in onInit, updateSearchData, onReEnter and updateData.
	 */
	private CldBuslineSearch buslineSearch = CldBuslineSearchUtil.getBuslineSearch();
	private CldGeoCoder geocoder = CldGeoCoder.newInstance();
	/**
	 * Set when the tapped filter item is a range menu. It suppresses the automatic range-widening
	 * notice on the next first-page result and is cleared after each handled result.
	 */
	private boolean isSelectRange = false;
	/**
	 * -1 means no filter popup is open. dissPopWindow must read the old value before
	 * clickFilterPopWindow overwrites it.
	 */
	private int displayIndex = -1;//0为附近筛选，1为综合筛选，2为排序筛选
	public CldModeB1() {
		
	}
	
	@Override
	protected boolean onInit() {
		CldKfriendsReportApi.getInstance().reportTask(1003);
        CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		CldStatisticUtils.startSearchResult();
		//获取intent
		Intent intent = getIntent();
        // Keyword searchNear compares with the nearby singleton's option to decide whether that
        // option still belongs to this list.
        searchNearKey = intent.getStringExtra("searchNearKey");
		searchType = intent.getIntExtra("searchType", 0);
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		//初始化地图
		initMapView();
		
		//初始化控件
		initControls();
		
		//添加监听
		buslineSearch.setOnBuslineSearchResultListener(this);
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);	
		
		//初始化筛选
		currentPage = 1;
		selectKVPairList.clear();
		lastKVPairList.clear();
		mFilterMenu = null;
		isFirstSearch = true;
		//初始化数据
		hasCorrect();
		// hasCorrect runs first so that displayList sees the advice string when it builds the
		// adapter.
		updateSearchData();
		displayNearImg();
		// The copy fixes pageCapacity at 10. searchNear falls back to it when the singleton's
		// option no longer matches searchNearKey.
		CldPoiNearSearchOption option = CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
		if (option != null) {
		    nearSearchOption	= new CldPoiNearSearchOption();
		    nearSearchOption.keyword	= option.keyword;
            nearSearchOption.pageNum	= option.pageNum;
            nearSearchOption.location	= option.location;
            nearSearchOption.lstOfCatgory	= option.lstOfCatgory;
            nearSearchOption.lstOfKv	= option.lstOfKv;
            nearSearchOption.menu	= option.menu;
            nearSearchOption.pageCapacity	= 10;
            nearSearchOption.radius	= option.radius;
            nearSearchOption.searchFrom	= option.searchFrom;
            nearSearchOption.searchPattern	= option.searchPattern;
            nearSearchOption.sortType	= option.sortType;
		}
		
		CldModeP1.addChargingDataChangeListener(this);
		
		// Height of the map area above the middle panel: 270dp minus the 50dp title. At density 2
		// that is 540 - 100 = 440 px, and the center lands at 100 + 220 = 320 px.
		topHeight = CldModeUtils.dip2px(270) - CldModeUtils.dip2px(50);
		topCenterY = (short) (CldModeUtils.dip2px(50) + topHeight/2);
		// Horizontal center of the screen, passed with topCenterY to
		// CldMapUpdateListener.setTopHalfCenter.
		topCenterX = (short) (HFModesManager.getScreenWidth()/2);
		
		return super.onInit();
	}
	
	
    /**
     * Draws the shape of the first group POI. When the POI already has shape points they are drawn
     * right away. Otherwise a detail request is made, the returned shapes are copied onto the
     * cached POI, the list is refreshed and the current panel state callback is re-run so the
     * camera fit includes the new outline.
     */
    private void drawShapes() {
        CldLog.i("key", "drawShapes");
        if ((currentGroupPoiList != null) && (currentGroupPoiList.size() > 0)) {
            CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) currentGroupPoiList
                    .get(0);
            if ((info != null) && (info.shapes != null)
                    && (info.shapes.shapes != null)
                    && (info.shapes.shapes.size() > 0)) {
                if((info != null) && (info.shapes != null) && (info.shapes.shapes != null)){
                    drawShapes(info);
                }
            } else {
                // The detail callback keeps working with currentGroupPoiList.get(0), so it relies
                // on that list still holding the same first POI when the response arrives.
                CldPoiDetail.getInstance().getDetail(
                        currentGroupPoiList.get(0),
                        new CldOnPoiDetailSearchResultListener() {

                            @Override
                            public void onGetPoiDetailResult(int errCode,
                                    CldPoiDetailResult result) {
                                CldLog.p("errCode "+ errCode );
                                if ((errCode == 0) && (result != null)
                                        && (result.poiInfo != null)) {
                                    CldSearchSpec.CldPoiInfo pinInfo = result.poiInfo;
                                    if ((pinInfo != null)
                                            && (pinInfo.shapes != null)
                                            && (pinInfo.shapes.shapes != null)) {
                                        ((CldSearchSpec.CldPoiInfo) currentGroupPoiList
                                                .get(0)).shapes = pinInfo.shapes;
                                        if ((adapt != null)) {
                                            adapt.notifyDataSetChanged();
                                        }
                                        if (mHoverView != null) {
                                            // State 2 re-runs the bottom layout and state 1 the
                                            // middle one. Both end in moveMapToPoiCenter, which
                                            // now includes the new shape points.
                                            if (mHoverView.getCurrentState() == 2) {
                                                stateBottom(0);
                                            } else if (mHoverView.getCurrentState() == 1) {
                                                stateMiddle(0);
                                            }
                                        }
                                    }
                                    drawShapes(pinInfo);
                                }

                            }
                        });
            }
        }
    }
	
	/**
	 * Converts shape coordinates into map points and stores them under key "0". For typeCode
	 * 19060100 every shape becomes its own HPLPoint list in the road-shape map. For other types
	 * with hasShapes, all points are flattened into one HPWPoint list in the child-point map.
	 * Coordinates are cast to long, which drops any fraction. Message 2088 then makes the message
	 * listener call setPoiShape and redraw.
	 */
	private void drawShapes(CldSearchSpec.CldPoiInfo info){
	    List<List<HPLPoint>> mLst = new ArrayList<List<HPLPoint>>();
        ArrayList<LatLng> tempLst = new ArrayList<LatLng>();
        for (int j = 0; j < info.shapes.shapes.size(); j++) {
            List<LatLng> latLng = info.shapes.shapes
                    .get(j).latLngs;
            if (latLng != null) {
                int count = latLng.size();
                List<HPLPoint> tempPoints = new ArrayList<HPLPoint>();
                // The inner check repeats this one, so for this typeCode every point is converted.
                // Other types leave mLst empty, and nothing is stored in the road-shape map.
                if(info.typeCode == 19060100){
                    for (int i = 0; i < count; i++) {
                        HPDefine.HPLPoint p = new HPLPoint();
                        if(info.typeCode == 19060100){                           
                            p.x = (long) latLng.get(i).longitude;
                            p.y = (long) latLng.get(i).latitude;
                            tempPoints.add(p);
                        }                        
                    }
                    mLst.add(tempPoints);
                }

                if ((info.typeCode != 19060100)&&(info.hasShapes)) {
                    tempLst.addAll(latLng);
                }
            }
        }
        // Maps are only written when points exist, so an empty shape list leaves earlier entries
        // under "0" untouched.
        if (mLst.size() > 0) {
            CldSearchResultUtil.getRoadShapesList().put(
                    String.valueOf(0), mLst);
        }
        
        if (tempLst.size() > 0) {

            ArrayList<HPWPoint> tempPonits = new ArrayList<HPWPoint>();
            for (LatLng point : tempLst) {
                HPWPoint mPoint = new HPWPoint();
                mPoint.x = (long) point.longitude;
                mPoint.y = (long) point.latitude;
                tempPonits.add(mPoint);
            }
            CldSearchResultUtil.getPoiChildsList().put(
                    String.valueOf(0), tempPonits);
        }
        HFModesManager.sendMessage(null, 2088, null, null);
	}
	
	/**
	 * 绘制形状（大罗、小罗等）
	 * @param info
	 */
	private void setPoiShape(CldSearchSpec.CldPoiInfo info) {
		if ((info != null) && (info.shapes != null) && (info.shapes.shapes != null) && (info.typeCode != 19060100) && (info.hasShapes)) {
			ArrayList<LatLng> tempLst = new ArrayList<LatLng>();
			for (int j = 0; j < info.shapes.shapes.size(); j++) {
				List<LatLng> latLng = info.shapes.shapes.get(j).latLngs;
				if (latLng != null) {
					tempLst.addAll(latLng);
				}
			}
			CldMapSurround.setIsDisplayChildPoi(true);
            CldMapSurround.setIsDisplayRoad(true);
			if (tempLst.size() > 0) {

				ArrayList<HPWPoint> tempPonits = new ArrayList<HPDefine.HPWPoint>();
				for (LatLng point : tempLst) {
					HPWPoint mPoint = new HPWPoint();
					mPoint.x = (long) point.longitude;
					mPoint.y = (long) point.latitude;
					tempPonits.add(mPoint);
				}
				CldSearchResultUtil.getPoiChildsList().put(
						String.valueOf(0), tempPonits);
			}
			CldMapSurround.setIn_pSPoints(null);
			CldMapSurround.setDisplayDistrictRange(false);
		} else if (info.typeCode == 19060100) {
			CldMapSurround.setIsDisplayRoad(true);
            CldMapSurround.setIsDisplayChildPoi(false);			
		} else {
			CldMapSurround.setIsDisplayChildPoi(false);
            CldMapSurround.setIsDisplayRoad(false);
			CldSearchResultUtil.getPoiChildsList().clear();						
		}
	}
	
	
	private void setMapSize(){
		CldModeUtils.isPortraitScreen();
	}

	/**
	 * Marks the nearby-search center on the map, but only for searchType 1 when the nearby option
	 * has a location. onClose and onPause hide it again.
	 */
	private void displayNearImg() {
		if (searchType == 1 && CldPoiNearSearch.getInstance().getPoiNearbySearchOption() != null && CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location != null) {
			HPWPoint mPoint = new HPWPoint();
			mPoint.x = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
			mPoint.y = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;
			CldMapSurround.setNear_center_wPoint(mPoint);
			CldMapSurround.setIsDisplayNear(true);
		}
	}
	
	//根据搜索类型，显示搜索数据
	private void updateSearchData(){
		switch (searchType) {
		case 0:
		{
			CldSearchResult result = CldPoiSearch.getInstance().getSearchResult();
			List<Object> busList = new ArrayList<Object>();
			List<Object> poiList = new ArrayList<Object>();
			if (result != null) {
				CldPoiSearchOption option = CldPoiSearch.getInstance().getPoiSearchOption();
				if (result.filter_menu != null && !TextUtils.isEmpty(result.filter_menu.name)) {
					mTitleHoverView.setTitle(result.filter_menu.name);
					CldLog.d("B1", "title="+result.filter_menu.name);
					if (option != null) {
						searchNearKey = option.keyword;
					}
				} else {
					if (option != null) {
						searchKey = option.keyword;
					}
					mTitleHoverView.setTitle(searchKey);
				}
				//获得公交
				int nBusCount = 0;
				//获得poi
				poiList.addAll(CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1));
				if (result.busLineResult != null) {
					busList.addAll(result.busLineResult.buslines);
					nBusCount = result.busLineResult.totalCount;
				}
				
				if (CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.ONLINE && result.searchInfo != null) {
					isShowMap = result.searchInfo.show_map;
				}
				
				FilterMenu filter_menu = result.filter_menu;
				if (filter_menu != null && filter_menu.sub_menus != null && filter_menu.sub_menus.size() > 0) {
					isExsitFilter = true;
					// Only the first menu is kept. Later menus reach mFilterMenu only through
					// onGetPoiSearchResult.
					if (mFilterMenu == null) {
						mFilterMenu = filter_menu;
					}
				}
				pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
				int totalCount = CldPoiSearch.getInstance().getTotalCount();
				// Ceiling division. With capacity 10 and a total of 40, mod is 0 and pageCount is
				// 4. A total of 41 gives 5. A capacity of 0 would throw ArithmeticException.
				int mod = totalCount%pageCapacity;
				int p = totalCount/pageCapacity;
				pageCount = mod == 0 ? p : p + 1;
				// initFilter must run before displayMapData, because the first global layout pass
				// sizes the panel from whether the filter bar exists.
				initFilter();
				setSuggestionList();
				setMapSize();
				//提示是否纠错
				aotuTurnCityPrompty(adviceList);
				mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
				// Cached so that tapping the "show all" footer can redisplay this first page
				// without a new request.
				CldPoiSearch.getInstance().setFirstPagePoiListCach(poiList);
				// The bus total is passed so that displayMapData can decide between listing every
				// line and showing two lines plus a "view all lines" row.
				displayMapData (poiList, busList, nBusCount, false);
			}
			
			break;
		}
		case 1:
		{
			CldSearchResult result = CldPoiNearSearch.getInstance().getSearchResult();
			if (result != null) {
				//poi所在位置
				if (result.filter_menu != null && !TextUtils.isEmpty(result.filter_menu.name)) {
					mTitleHoverView.setTitle(result.filter_menu.name);
					CldLog.d("B1", "title="+result.filter_menu.name);
					searchNearKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
				} else {
					searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
					mTitleHoverView.setTitle(searchKey);
				}
				

				List<CldSearchSpec.CldPoiInfo> tempPoiList = new ArrayList<CldPoiInfo>();
				List<Object> busList = new ArrayList<Object>();
				List<Object> poiList = new ArrayList<Object>();
				tempPoiList.addAll(result.pois);
				poiList.addAll(result.pois);
				if (result.busLineResult != null) {
					busList.addAll(result.busLineResult.buslines);
				}
				int totalCout = -1;
				pageCapacity = CldPoiNearSearch.getInstance().getPageCapacity();
				totalCout = CldPoiNearSearch.getInstance().getTotalCount();
				int mod = totalCout % pageCapacity;
				int p = totalCout/pageCapacity;
				pageCount = mod == 0 ? p : p + 1;
				FilterMenu filter_menu = result.filter_menu;
				if (filter_menu != null && filter_menu.sub_menus != null && filter_menu.sub_menus.size() > 0) {
					isExsitFilter = true;
				}
				
				if (mFilterMenu == null) {
					mFilterMenu = filter_menu;
				}
				initFilter();
				setMapSize();
				
				
				// Offline nearby results force the panel to open at the top, so no map is shown
				// behind it.
				if (CldPhoneNet.isNetConnected()) {
	                if (result.searchInfo != null) {
	                    isShowMap = result.searchInfo.show_map;
	                }
	            } else {
	                isShowMap = false;
	            }
				// -1 as bus total lets displayMapData list every bus line, because -1 <= 2.
				displayMapData(poiList, busList, -1, false);
				
			}
			break;
		}
		case 2:
		{
		    // Bus results come only from the busline search's last result. isShowMap is forced
		    // false, so the panel opens at the top.
		    searchNearKey = buslineSearch.getBusLineSearchOption().keyword;
            mTitleHoverView.setTitle(buslineSearch.getBusLineSearchOption().keyword);
            buslineSearch.setOnBuslineSearchResultListener(this);
            
            List<Object> poiList = new ArrayList<Object>();
            List<Object> busList = new ArrayList<Object>();
            CldBuslineResult result = buslineSearch.getLastBusLines();
            if (result != null) {
                busList.addAll(result.buslines);
                int nBusCount = result.totalCount;
                
                isShowMap = false;
                displayMapData(poiList, busList, nBusCount, false);
            }
			break;
		}
		}
		// Clears any filter tab highlight left from before this data pass.
		setFuctionTab();
	}
	/**
	 * Vertical center of the top map area. resetParam moves it down when the list is shorter than
	 * the space available.
	 */
	private short topCenterY;
	private short topCenterX;
	private int topHeight = 0;
	/**
	 * Set by resetParam when every row fits above the default middle height.
	 */
	private boolean listFlag = false;
	/**
	 * Computes the popup position and the panel heights from live view geometry, so it must run
	 * after layout (first global layout, resetLayout, footer tap). The middle height starts at
	 * 190dp, or 146dp with a filter bar. If the whole list is shorter than the room above that
	 * height, the middle height grows to screen - listTop - listHeight and topCenterY drops by
	 * half the spare space. Example: screen 1920, list top 300, middle 380 px, room 1240, list 600
	 * px: middle becomes 1020 and center moves down 320.
	 */
	private void resetParam(int delValue){
	    if(windowPos == null){
	        windowPos = new int[2];
	    }
	    windowPos[0] = 0;
	    windowPos[1] = mRlFilter.getTop() + mRlFilter.getHeight() + delValue;
	    int h_bottom = CldModeUtils.dip2px(190);
	    if (isExsitFilter) {
            h_bottom -= CldModeUtils.dip2px(44);
        }
	    // -1 when the list has no adapter, which always counts as shorter than the room and takes
	    // the first branch.
	    int h_top = getAllItemListViewHeight(mLvPoiTable);
	    int[] l_loc = new int[2];
        mRlList.getLocationOnScreen(l_loc);
        int temp = l_loc[1];
        int top = HFModesManager.getScreenHeight() - temp - h_bottom;
        int dl = (CldModeUtils.dip2px(50));
        if(h_top < top){
            h_bottom = HFModesManager.getScreenHeight() - temp - h_top;
            listFlag = true;
            topCenterY = (short) (topHeight/2 + dl + (top - h_top)/2);
        }else{
            listFlag = false;
            topCenterY = (short) (topHeight/2 + dl);
        }
        // Bottom state height: everything below the list's top edge except the bottom bar.
        int bottom = HFModesManager.getScreenHeight() - temp - mRlBottom.getHeight();
        mHoverView.setScreenParam(0, h_bottom, bottom);
	}
    
    /**
     * Measures every row with an unspecified measure spec and adds the dividers between rows.
     * Three rows of 100 px with a 2 px divider give 300 + 2*2 = 304. It inflates one view per row,
     * and returns -1 when there is no adapter or any row throws.
     */
    private int getAllItemListViewHeight(ListView list) {
	    ListAdapter adapter = list.getAdapter();
	    if (adapter == null) {
	        return -1;
	    } else {
	        int totoalHeight = 0;
	        try {
	            for (int index = 0; index < adapter.getCount(); index++) {
	                
	                View listItem = adapter.getView(index, null, list);
	                listItem.measure(0, 0);
	                totoalHeight += listItem.getMeasuredHeight();
	            }
	            return totoalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
	        } catch (Exception e) {
	        }
	        return -1;
	    }
	}
	
	/**添加悬浮布局*/
	private void initHoverView() {
	    mHoverView = new CustomHoverView(getActivity());
	    setHoverViewStatus();
		mLvPoiTable.setOnTouchListener(new BaseTouchListener());
		mLvPoiTable.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                CldLog.i("ScrollListener", "onScrollStateChanged--scrollState--" + arg1);
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The last row is fully reached when the last visible position + 1 equals the
                    // count. The check runs only once scrolling stops, so a fling requests at most
                    // one page.
                    if (mLvPoiTable.getLastVisiblePosition() + 1 == mLvPoiTable.getCount()) {
                        CldLog.i("resetLayout", "onScrollStateChanged--加载更多");
                        if (adapt != null && adapt.isCanShowLoadMore()&& !isLoading) {
                            // currentPage is passed as the page number. When no page is left, the
                            // footer switches to its "no more" state instead.
                            if (currentPage < pageCount) {
                                adapt.setHasMore(true);
                                searchKind = 2;
                                isLoading = true;
                                searchByKey(currentPage, "", "", null);
                            } else {
                                adapt.setHasMore(false);
                                adapt.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                CldLog.i("ScrollListener", "onScroll--totalItemCount--"+arg3+"--firstVisibleItem--"+arg1+"--visibleItemCount--"+arg2);
            }
        });
        mHoverView.setListener(this);
		mHoverView.setView(mRlTable);
		mRlList.addView(mHoverView);
	}

	/**
	 * Turns panel dragging off when bus lines are present and the nearby singleton reports no
	 * preferred count. The results of the active search type are read without a null check, so a
	 * result must already exist. Bus searches (type 2) keep the list empty and always allow
	 * dragging.
	 */
	private void setHoverViewStatus() {
	    if (mHoverView == null) {
	        return;
        }

        List list = new ArrayList<CldBusLine>();
        int preferredCount = CldPoiNearSearch.getInstance().getPreferredCount();
        if (searchType == 0) {
            list.addAll(CldPoiSearch.getInstance().getSearchResult().busLineResult.buslines);
        } else if (searchType == 1) {
            list.addAll(CldPoiNearSearch.getInstance().getSearchResult().busLineResult.buslines);
        }
        
        if ((preferredCount <= 0) && (list.size() > 0)) {
            mHoverView.setCanHover(false);
        } else {
            mHoverView.setCanHover(true);
        }
    }

	/**布局*/
	@Override
	protected String getModeName() {
		return "B1.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**关闭搜索结果页面*/
	@Override
	protected boolean onClose() {
	    CldMapSurround.setIsDisplayNear(false);
        CldMapSurround.setNear_center_wPoint(null);
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldSearchResultUtil.clearSearchResultData();
		
		CldKclanUtil.setKFellowVisible(true);
		CldKclanUtil.setRcEventVisible(true);
		
		Long lExitSearchTime = CldStatisticUtils.getSearchExitTime();
		if(CldNvStatistics.mbSearch){
		    CldNvStatistics.onEvent("eSearchExit_Time_Event", lExitSearchTime.toString());
		}
		CldNvStatistics.setPOISearch(-1, null);
		CldLog.i("B1", "onClose search cost time = "+lExitSearchTime );
		CldVoiceApi.PlayVoice(".", -1);
		CldStatisticUtils.onExitRouteResult();
		return super.onClose();
	}

	/**
	 * 添加搜索结果数据到列表
	 */
	private void displayList(List<Object> dataList, int busTotalCount) {

		if (adapt == null) {
			adapt = new PoiTableAdapter(getContext());
			adapt.setSearchKey(searchKey);
			if(!TextUtils.isEmpty(advice)){
			    adapt.setAdvice(advice);
			} else {
			    adapt.setAdvice("");
			}
			// A trailing string row is the "show all" footer, so load-more stays off until that
			// footer is tapped.
			if (dataList.size() > 0 && dataList.get(dataList.size() - 1) instanceof String) {
				adapt.setCanShowLoadMore(false);
			}
			if (currentPage < pageCount) {
				adapt.setHasMore(true);
			} else {
				adapt.setHasMore(false);
			}
			adapt.setOnUpdateActivity(mOnUpdateActivity);
			adapt.getList().addAll(dataList);
			if (isClickFilter) {
				PoiTableAdapter.getSubMap().clear();
			}
			if (dataList.size() > 0) {
				int len = dataList.size();
				for (int i = 0; i < len; i++) {
					if (dataList.get(i) instanceof CldPoiInfo) {
						CldPoiInfo info = (CldPoiInfo) dataList.get(i);
						if (info.subPois != null && info.subPois.pois != null && info.subPois.pois.size() > 0) {
							adapt.getExpandList().add(String.valueOf(i));
							List<Object> list = new ArrayList<Object>();
							if (info.subPois.pois.size() > 6) {
								list.addAll(info.subPois.pois.subList(0, 6));
								list.add("查看全部(共"+info.subPois.pois.size() +"个)");
							} else {
								list.addAll(info.subPois.pois);
							}
							PoiTableAdapter.getSubMap().put(String.valueOf(i),list);
						}

					}
				}
			}
			
			adapt.setType(searchType);
			adapt.setDisplayBusItem(busTotalCount);
			mLvPoiTable.setAdapter(adapt);
			// Runs once after the first layout, when real sizes exist. It fits the mode layer
			// below the status bar, hides the filter bar by translating it down by its own height,
			// computes the panel heights and picks the start state. A panel that can't drag always
			// opens at the top with map controls hidden.
			mLvPoiTable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					int delValue = CldModeUtils.getStatusBarHeight();
					AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
					int h = HFModesManager.getScreenHeight() - delValue;
					param.height = h;
					layMode.setLayoutParams(param);
					mRlFilter.setTranslationY(mRlFilter.getHeight());
					resetParam(delValue);
					if (mHoverView != null) {
					    if(!mHoverView.getCanHover()){
					        mMctrl.setVisibility(View.GONE);
					        mHoverView.setStateToTop();
					    }else{
					        if(isShowMap){
					            mHoverView.setStateToMiddle();
					        }else{
					            mHoverView.setStateToTop();
					        }
					    }
					}
					// removeGlobalOnLayoutListener is the name available before API 16.
					if (Build.VERSION.SDK_INT < 16) {
						mLvPoiTable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mLvPoiTable.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
			initHoverView();
		} else {
			// A filter result replaces every row, expansion and sub list. old_len is then 0, and
			// setSelection(0) scrolls back to the top.
			if (isClickFilter) {
				adapt.getList().clear();
				adapt.getExpandList().clear();
				PoiTableAdapter.getSubMap().clear();
			}
			int old_len = adapt.getList().size();
			adapt.getList().addAll(dataList);
			
			if (dataList.size() > 0) {
				int len = dataList.size();
				for (int i = 0; i < len; i++) {
					if (dataList.get(i) instanceof CldPoiInfo) {
						CldPoiInfo info = (CldPoiInfo) dataList.get(i);
						if (info.subPois != null && info.subPois.pois != null && info.subPois.pois.size() > 0) {
							adapt.getExpandList().add(String.valueOf(i + old_len));
							List<Object> list = new ArrayList<Object>();
							if (info.subPois.pois.size() > 6) {
								list.addAll(info.subPois.pois.subList(0, 6));
								list.add("查看全部(共"+info.subPois.pois.size() +"个)");
							} else {
								list.addAll(info.subPois.pois);
							}
							PoiTableAdapter.getSubMap().put(String.valueOf(i + old_len),list);
						}

					}
				}
			}
			
			// The bus row count is only updated when the list doesn't already start with bus
			// lines, so loading more keeps the first page's count.
			if (adapt.getList().size() <= 0 || !(adapt.getList().get(0) instanceof CldBusLine) ) {
				adapt.setDisplayBusItem(busTotalCount);
			}
			
			if(!TextUtils.isEmpty(advice)){
                adapt.setAdvice(advice);
            } else {
                adapt.setAdvice("");
            }
			adapt.notifyDataSetChanged();
			
			if (isClickFilter) {
	            mLvPoiTable.setSelection(old_len);
			}
			isClickFilter = false;
		}
		if (mHoverView != null) {
			// The footer text is built from the title field, so it follows whatever the title
			// shows rather than searchKey.
			mHoverView.setBottomText("找到\"" + mTitleHoverView.getEtSearchkey().getText().toString() + "\"相关结果");
		}
		//添加poi shape
        drawShapes();
	}

	/** 有城市纠错时提示已切换的城市 */
	private void aotuTurnCityPrompty(List<Object> adviceList) {
		if (adviceList != null && adviceList.size() > 0 && isHaveLocCity) {
			String newCity = CldPoiSearch.getInstance().getSearchResult().searchInfo.new_city;
			if (!TextUtils.isEmpty(newCity)) {
				String substring = "已切换至"+newCity;
				Toast.makeText(getContext(), substring, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/** 根据筛选和纠错状态判断位置类型 */
	private int getMovePositionType() {
		return isExsitFilter && isHaveLocCity ? 0:isExsitFilter ? 1:isHaveLocCity ? 2:isHaveAdvice ? 3:4;
	}

	/** 判断是否加到列表2中 */
	private boolean isAddTolayList2() {
		return getMovePositionType() == 4;
	}

	private int updateListPosition() {
		return getMovePositionType();
	}


	/** 收集纠错建议 */
	private boolean isHaveAdvice = false;
	private boolean isHaveLocCity = false;
	/**
	 * Only the first page of a keyword search refreshes the advice. Any other call returns the
	 * list unchanged. Empty strings are skipped, and correction and city advice each set their own
	 * flag. When the result has no advices, the old list and flags are kept, apart from the two
	 * flags reset above.
	 */
	private List<Object> setSuggestionList() {
		if (searchType != 0 || currentPage != 1) {
			return adviceList;
		}
		isHaveAdvice = false;
		isHaveLocCity = false;
		if (CldPoiSearch.getInstance().getSearchResult() == null) {
			return adviceList;
		}
		List<QueryAdvice> list = CldPoiSearch.getInstance().getSearchResult().advices;
		if (list != null) {
			adviceList.clear();
			for (int i = 0; i< list.size();i++) {
				QueryAdvice queryAdvice = list.get(i);
				AdviceType type = (AdviceType) list.get(i).type;
				if (type == AdviceType.ADVICE_CORRECT || type == AdviceType.ADVICE_CITY) {
					for (int j = 0; j < queryAdvice.advice.size(); j++) {
						if (!TextUtils.isEmpty(queryAdvice.advice.get(j))) {
							if (type == AdviceType.ADVICE_CORRECT) {
								isHaveAdvice = true;
							} else {
								isHaveLocCity = true;
							}
							adviceList.add(queryAdvice.advice.get(j));
						}
					}
				}
			}
		}
		return adviceList;
	}

	/**
	 * Correction text shown by the adapter. hasCorrect sets it and closeAdvice clears it.
	 */
	private String advice;
	/**
	 * 按搜索类型发起搜索
	 * @param page 第几页
	 */
	private void searchByKey(int page, String city, String keyword, FilterMenu menu) {
		switch (searchType) {
		case 0:
			poiSearchKey(page , city, keyword, menu);
			break;
		case 1:
		    searchNear(page, menu);
			break;
		}
	}
	
	/**
	 * A menu with parameters replaces the selected key/value list and clears searchNearKey. The
	 * singleton's option is used only while its keyword still equals searchNearKey. Otherwise the
	 * copy made in onInit is used. Whichever is chosen is mutated in place, so the singleton's own
	 * option also changes when it is used. Page 0 marks the request as a filter search.
	 */
	private void searchNear(int page, FilterMenu menu){
	    if (menu != null && menu.params != null && menu.params.size() > 0) {
            searchNearKey = "";
            selectKVPairList.clear();
            selectKVPairList.addAll(menu.params);
        }
	    CldPoiNearSearchOption poiNearbySearchOption = CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
	    if (poiNearbySearchOption == null || !poiNearbySearchOption.keyword.equals(searchNearKey)) {
	        poiNearbySearchOption = nearSearchOption;
        }
        poiNearbySearchOption.pageCapacity = 10;
        poiNearbySearchOption.pageNum = page;
        poiNearbySearchOption.lstOfKv = selectKVPairList;
        poiNearbySearchOption.menu = mFilterMenu;
        if (page == 0) {
            isFilter = true;
        } else {
            isFilter = false;
        }
        CldPoiNearSearch.getInstance().searchNearby(poiNearbySearchOption);
	}

	@Override
	public void onResume()  {
		mCollectionState = CldMapSetting.isShowCollectionIcon();
		CldMapSetting.setShowCollectionIcon(false);
		CldMapSetting.setShowOffenUseIcon(false);
		CldMapController.getInstatnce().updateMap(true);
		toP1 = false;
		HFMapActivity activity = HFModesManager.getMapMode();
		if (activity != null) {
			activity.setAutoRestMapviewSize(false);
		}
		CldLog.p("onResumeonResumeonResume");
		CldLocationUtil.updatePostionDrawable(this);
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", true);
		CldMapSurround.setIsDisplayNear(true);
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		CldStatisticUtils.statisticSearchInit();
		onUpdate();
		if (isCdzIdleChange && isListClick) {
			isListClick = false;
			updateLayerVisable(5, null);
			setFuctionTab();
			CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ListScriptValue");
			CldNvStatistics.setPOISearch(1,"列表");
			CldNvStatistics.POISerachClass(true);
		}
		super.onResume();
	}
	
	private void setCurIndex(int index){
		CldLog.i("clp", "index ="+index);
		currentIndex = index;
	}
	
	/**
	 * Zoom buttons hide the logo and schedule MSG_ID_SEE_IMG_LOGO 3000 ms later. The location
	 * button goes through message 2382, which the message listener turns into getLocation.
	 */
	private MapControlView.MapControlViewListener mapControlViewListener = new MapControlView.MapControlViewListener() {
		
		@Override
		public void zoomOut() {
			isShowCldLogo = false;
			onUpdate();
			handler.removeMessages(MSG_ID_SEE_IMG_LOGO);
			handler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO,3000);
		}
		
		@Override
		public void zoomIn() {
			isShowCldLogo = false;
			onUpdate();
			handler.removeMessages(MSG_ID_SEE_IMG_LOGO);
			handler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO,3000);
		}
		
		@Override
		public void tmc() {
			
		}
		
		@Override
		public void location() {
			HFModesManager.sendMessage(null, 2382, null, null);
		}
		
		@Override
		public void changeMapMode() {
			
		}
	};

	@Override
	protected boolean onReEnter() {
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		if (mMapView.getCursorMode() == 0){
			mMapView.setCursorMode(1);
			CldLocationUtil.setPositionDrawable(this, 0);
			// Only runs when the map had been in cursor mode 0: that branch switches to mode 1 and
			// centers on the old focus before the lists are rebuilt.
			if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
				setMapCenter(((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY(), true);
				CldLocationUtil.setPositionDrawable(this, 0);
			}
		}
		setMapSize();
		CldSearchResultUtil.clearSearchResultData();
		if(this.currentGroupPoiList != null && this.currentGroupPoiList.size() > 0){
			CldSearchResultUtil.searchResult(this.currentGroupPoiList);
		}
		if(currentPoiList.size() >0){
			if (currentChildIndex >= 0) {
				// The child index is checked against currentPoiList, the list this lookup reads.
				if (currentPoiList.size() > currentChildIndex) {
					mCurrentPoiInfo = currentPoiList.get(currentChildIndex);
				}
			} else if(currentIndex >= 0){
				if (currentPoiList.size() > currentIndex) {
					mCurrentPoiInfo = currentPoiList.get(currentIndex);
				}
			}
		}
		if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
			setMapCenter(((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY(), true);
		}
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);
		CldLog.p("onReEnteronReEnter");
		isReturn = true;
		CldSearchResultUtil.setSearchMarkerShowVisible(true);
		CldMapSurround.setIsDisplayNear(true);
		switch (searchType) {
		case 0:
			CldPoiNearSearch.getInstance().setPoiSearchListner(this);	
			break;
		case 1:
			CldPoiNearSearch.getInstance().setPoiSearchListner(this);	
			break;
		}
		buslineSearch.setOnBuslineSearchResultListener(this);
		moveMapToPoiCenter(isShowTop);
		mMapWidget.update(true);
		setFuctionTab();
		CldSearchResultUtil.currentIndex = 0;
		drawShapes();
		return super.onReEnter();
	}
	
	/**
	 * Handles a long press on the map. It hides the child and road overlays, converts the touch
	 * point to world coordinates and shows it as an unnamed map point. It then opens CldModeP1
	 * with PoiType 3 and the current group POIs. Press coordinates and the keyword are added only
	 * when neither coordinate is -1.
	 */
	private void long_press_map(Message msg){
		CldMapSurround.setIsDisplayChildPoi(false);
        CldMapSurround.setIsDisplayRoad(false);
		CldEdogAutoApi.getInstance().remove();
		HPVector2D touchPoint = (HPVector2D) msg.obj;
		long poiX1 = 0;
		long poiY1 = 0;
		HPWPoint hpwPoint = CldCoordUtil.screen2World(
				Math.round(touchPoint.x), Math.round(touchPoint.y));
		poiX1 = hpwPoint.x;
		poiY1 = hpwPoint.y;
		isNeedShowLayer = true;
		CldPositonInfos.PositionInfor info = new CldPositonInfos.PositionInfor();
		info.poiX = poiX1;
		info.poiY = poiY1;
		info.poiName = "地图上的点";
		CldStatisticUtils.setKUShareSource(1);
		updateLayerVisable(4, CldPoiSearchUtil.positionInfoToPoiSpec(info));
		
		CldWaterManager.setVisible(false);
		
		Intent intent = new Intent(getContext(), CldModeP1.class);
		toP1 = true;
		ArrayList list = new ArrayList();
		for (CldPoiInfo cldPoiInfo : (List<CldPoiInfo>) (List) currentGroupPoiList) {
			list.add(cldPoiInfo);
		}
		intent.putParcelableArrayListExtra("searchPoiInfos", list);
		intent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(info));
		intent.putExtra("PoiType", 3);
		intent.putExtra("initShowTab", true);
		if (touchPoint != null && touchPoint.x != -1 && touchPoint.y != -1) {
			intent.putExtra("pressX", touchPoint.x);
			intent.putExtra("pressY", touchPoint.y);
			intent.putExtra("isFromSearch", true);
			intent.putExtra("keyword", mTitleHoverView.getEtSearchkey().getText().toString());
		}
		HFModesManager.createMode(intent);
	}

	/**
	 * Republishes markers for currentPoiList and puts focus on currentIndex. UPDATE_DATA calls it
	 * only while poitype is 5, and currentIndex must be a valid index by then.
	 */
	private void updateData() {
		setFuctionTab();
		switch (searchType) {
		case 0:
			CldPoiNearSearch.getInstance().setPoiSearchListner(this);	
			break;
		case 1:
			CldPoiNearSearch.getInstance().setPoiSearchListner(this);	
			break;
		}
		buslineSearch.setOnBuslineSearchResultListener(this);
		CldSearchResultUtil.clearSearchResultData();
		CldSearchResultUtil.searchResult(currentPoiList);
		mCurrentPoiInfo = currentPoiList.get(currentIndex);
		mMapWidget.update(true);
		onUpdate();
	}

	/**初始化地图*/
	private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
			CldMapApi.setMapAngleView(0);
			CldModeUtils.updateBuildShow(false);
		}
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(false);
		setOnMessageListener(new HMIOnMessageListener());
	}

	@Override
	public void onCdzIdleChange(String newCdz) {
		isCdzIdleChange = true;
		int index = -1;
		if (isListClick) {
			index = onListIndex;
		} else {
			if (currentIndex >= 0 && currentIndex < 10) {
				index = currentIndex;
				// Bus-line rows come first in the adapter list, so the marker index is shifted past them.
				if (adapt != null) {
					for (int i = 0; i < adapt.getList().size() && !(adapt.getList().get(i) instanceof CldPoiInfo); i++) {
						index++;
					}
				}
			}
		}
		if (index != -1 && adapt != null) {
			if (adapt.getList().size() > index) {
				((CldPoiInfo)adapt.getList().get(index)).deepInfo.cdz_idle = newCdz;
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		CldModeP1.removeChargingDataChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_detail_filter_1_near:
		case R.id.rl_search_detail_filter_2_near:{
            clickFilterPopWindow(0);
            break;
        }
		case R.id.rl_search_detail_filter_1_category:{
            clickFilterPopWindow(1);
            break;
        }
		
		case R.id.rl_search_detail_filter_1_sort:
		case R.id.rl_search_detail_filter_2_sort:{
            clickFilterPopWindow(2);
            break;
        }
		case R.id.iv_search_detail_filter_list_bg_below:
		case R.id.iv_search_detail_filter_list_bg_up:
		    clickFilterPopWindow(-1);
		    break;
		}
		
	}
	
	/**
	 * Toggles a popup. The current one is always dismissed. Tapping the same tab again, or passing
	 * -1, leaves all closed with their backgrounds hidden. Any other index opens that popup. The
	 * tab highlight then follows displayIndex.
	 */
	private void clickFilterPopWindow(int index){
		dissPopWindow();
		if(displayIndex  == index || index == -1){
		    mIvFilterListBgBelow.setVisibility(View.GONE);
            mIvFilterListBgUp.setVisibility(View.GONE);
			displayIndex = -1;
		}else{
			displayIndex = index;
			showFilterPopWindow(index);
		}
		setSelectFilter();
	}
	
	/**
	 * Closes only the popup named by displayIndex, so it must run before displayIndex changes.
	 */
	private void dissPopWindow() {
		switch (displayIndex) {
		case 0:
			if (popNear != null) {
				popNear.dismiss();
			}
			break;
		case 1:
			if (popCategory != null) {
				popCategory.dismiss();
			}
			break;
		case 2: {
			if (popSort != null) {
				popSort.dismiss();
			}
			break;
		}
		}
	}

	/**
	 * Stores type in poitype before anything else, because list and UPDATE_DATA handling depend on
	 * it. Types 2, 3 and 4 switch the cursor to mode 1. Types 2 and 3 also open POI details 500 ms
	 * later on the main handler. Type 5 hides the water marker.
	 */
	protected void updateLayerVisable(final int type, final CldPoiInfo poiSpec) {
		CldLog.i("B1面板", "updateLayerVisable");
		poitype = type;
		if (type == 6 || type == 4) {
			isNeedShowLayer = true;
		}
		if (type == 4 || type == 2 || type == 3) {
			CldMapApi.setMapCursorMode(1);
			if (type != 4) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						CldPoiDetail.getPoiDetails(getContext(), type, 0, true, poiSpec, null);
					}
				}, 500);
			}
		} else if(type == 5){
			CldWaterManager.setVisible(false);
		}
	}

	/**关闭纠错提示*/
	private void closeAdvice() {
		isHaveAdvice = false;
		isHaveLocCity = false;
		advice = null;
		adapt.setAdvice(null);
		if (isExsitFilter) {
			mRlFilter.setVisibility(View.GONE);
			mIvFilterListBgTransparent.setVisibility(View.GONE);
		}
		adapt.notifyDataSetChanged();
		setFuctionTab();
	}

	/**
	 * Has no Looper argument, so it is bound to the thread that builds this fragment. The UI work
	 * below relies on that being the main thread. The cases run in dispatchMessage before the
	 * default dispatch.
	 */
	Handler handler = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case UPDATE_DATA:
						if (poitype == 5) {
							updateData();
						}
						break;
					case MSG_LOCATION:
						if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
							setMapCenter(((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY(), true);
						}
						break;
					case UPDATE_HOTSPOT_FLAG:
						CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
						break;
					case SHOW_FILTER:
						// Shows the filter bar, slides it from its current offset up to 0 over 300
						// ms, and tells the panel the bar is out.
						if (mRlFilter != null && isExsitFilter) {
							if (mRlFilter.getVisibility() != View.VISIBLE) {
								mRlFilter.setVisibility(View.VISIBLE);
								mIvFilterListBgTransparent.setVisibility(View.VISIBLE);
							}
							ObjectAnimator filterAnimator = ObjectAnimator.ofFloat(mRlFilter,
									"translationY", 
									mRlFilter.getTranslationY(),
									0);
							filterAnimator.setDuration(300);
							filterAnimator.start();
							mHoverView.setFilterFlag(true);
						}
						break;
					case MSG_ID_SEE_IMG_LOGO:
						isShowCldLogo = true;
						onUpdate();
						break;
					case MSG_ID_CANCEL_PROGRESS:
						CldProgress.cancelProgress();
						break;
					case MSG_UPDATE_INIT:
						updateSearchData();
						displayNearImg();
						break;
						
					default:
						break;
					}
					super.dispatchMessage(msg);
				}
			};
	/** 地图上的点击搜索mark */
	private void onClickSearchResultMark(List<MapMarker> markList) {

		CldPoiInfo info = null;
		MapMarker marker = markList.get(0);
		mCurrentPoiInfo = marker.getDataEx();
		
		Bundle bundle = marker.getBundle();
		int parentIndex = bundle.getInt("parentIndex", -1);
		int childIndex = bundle.getInt("childIndex", -1);
		int drawIndex = bundle.getInt("drawIndex", -1);
		// A marker bundle without any index isn't a search marker, so nothing happens.
		if (parentIndex < 0 && childIndex < 0 && drawIndex < 0) {
			return;
		}
		
		if (drawIndex >= 0) {
			if (currentChildIndex >= 0) {
				currentChildPoiList.clear();
				currentPoiList.clear();
				currentPoiList.addAll(currentGroupPoiList);
				currentChildIndex = -1;
				setCurIndex(drawIndex);
			} else {
				setCurIndex(drawIndex);
				currentChildIndex = -1;
			}
			mCurrentPoiInfo = currentPoiList.get(drawIndex);
			info = null;
		} else if (parentIndex >= 0 && childIndex >= 0 && currentGroupPoiList.size() > 0 && currentGroupPoiList.size() > parentIndex) {
			Object obj = currentGroupPoiList.get(parentIndex);
			if (obj instanceof CldPoiInfo) {
				CldPoiInfo temp = (CldPoiInfo) obj;
				if (currentIndex == parentIndex && currentChildPoiList.size() != 0 && currentChildIndex >= 0) {
					setCurIndex(parentIndex);
					currentChildIndex = childIndex;
				} else {
					// Switching to a parent that isn't already expanded loads its children. A
					// parent without children ignores the tap.
					if (temp.subPois.pois.size() > 0) {
						currentChildPoiList.clear();
						currentChildPoiList.addAll(temp.subPois.pois);
						setCurIndex(parentIndex);
						currentChildIndex = childIndex;
					} else {
						return;
					}
				}

				mCurrentPoiInfo = currentChildPoiList.get(childIndex);
				if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
					// A copy gets the combined parent and child name, so the cached child keeps
					// its own name.
					info = new CldPoiInfo((CldPoiInfo)mCurrentPoiInfo);
				}
				if (info != null) {
					info.name = CldPoiSearchUtil.getSubPoiName(temp.name, info.name);
				}

			}
		}
		
		if (mMapView.getCursorMode() == 0) {
			mMapView.setCursorMode(1);
		}
		// Casts mCurrentPoiInfo without an instanceof check, so every path that reaches here must
		// leave a CldPoiInfo in it.
		if (CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom, 
				((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY())) {
			if (drawIndex >= 0) {
				info = (CldPoiInfo) mCurrentPoiInfo;
			} else if (parentIndex < 0 || childIndex < 0) {
				info = null;
			}
			Intent intent = new Intent(getActivity(), CldModeP1.class);
			toP1 = true;
			if (info != null) {
				intent.putExtra("poiInfo", info);
			}
			intent.putExtra("PoiType", 0);
			intent.putExtra("isFrom", true);
			intent.putExtra("isDetail", false);
			intent.putExtra("isFromSearch", true);
			intent.putExtra("initShowTab", true);
			ArrayList list = new ArrayList();
			for (CldPoiInfo cldPoiInfo : (List<CldPoiInfo>) (List) currentGroupPoiList) {
				list.add(cldPoiInfo);
			}
			intent.putParcelableArrayListExtra("searchPoiInfos", list);
			HFModesManager.createMode(intent);
		} else{
			mMapWidget.update(true);
		}
	}
	
	/**
	 * Adapter callback for taps on list rows. arg3 == 3 opens details at once. The rest runs only
	 * while poitype is 5. Bus rows load line detail. The footer row expands the list. Other string
	 * rows start a transit search. POI rows focus the map or open a sub POI.
	 */
	CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = new CldPoiSearchUtil.OnUpdateActivity() {
		
		@Override
		public void onUpdate(Object data, int index, int childIndex, int arg3) {
			//跳到相应的列表页面
			if (arg3 == 3) {
				// Only rows 0-9 match markers. A later row isn't in the group list, so it is
				// appended to the list sent to CldModeP1.
				if (index < 10) {
					setCurIndex(index);
				}
				Intent intent = new Intent();
				intent.setClass(getContext(), CldModeP1.class);
				toP1 = true;
				intent.putExtra("isDetail", false);
				intent.putExtra("isFromSearch", true);
				intent.putExtra("keyword", mTitleHoverView.getEtSearchkey().getText().toString());
				ArrayList list = new ArrayList();
				for (CldPoiInfo cldPoiInfo : (List<CldPoiInfo>) (List) currentGroupPoiList) {
					list.add(cldPoiInfo);
				}
				if (index > 9) {
					list.add((CldPoiInfo) data);
				}
				intent.putParcelableArrayListExtra("searchPoiInfos", list);
				if (data instanceof CldPoiInfo) {
					intent.putExtra("poiInfo", (CldPoiInfo)data);
				}
				HFModesManager.createMode(intent);
				return;
			}
			
			if (data != null && poitype == 5) {
				if (data instanceof CldBusLine) {
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_BusValue");
					final CldBusLine cldBusLine = (CldBusLine) data;
					// Line detail needs the network. Success opens CldModeP3 with the first
					// returned line, and failure shows a toast.
					if (CldPhoneNet.isNetConnected()) {
						//开启进度框	
		                CldProgress.showProgress(CldNaviUtil.getString(R.string.loading_data));
		                BusLineDetailSearchOption option = new BusLineDetailSearchOption();
		                option.id = cldBusLine.id;
		                buslineSearch.setOnBuslineDetailSearchResultListener(new CldOnBuslineSearchResultListener() {
		                    
		                    @Override
		                    public void onGetBuslineSearchResult(int errCode, CldBuslineResult result) {
		                        //取消进度框
                                CldProgress.cancelProgress();
		                        if (errCode == 0 && result != null && result.buslines.size() > 0) {
		                            CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
                                    HFModesManager.createMode(CldModeP3.class);
                                } else {
                                    ToastDialog.showToast(CldModeB1.this.getContext(), "获取数据失败");
                                }
		                    }
		                });
		                buslineSearch.searchBusLineDetail(option);
					} else {
						ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
					}
					return;
				} else if(data instanceof String){
				    // The footer added by displayMapData starts with this prefix. Tapping it turns
				    // load-more on, clears rows and marker lists, and redisplays the first page
				    // with isFirstSearch false so every result is listed. The panel is then
				    // re-laid out and the map fits the top half.
				    if(((String)data).startsWith("点击")){
				        if(adapt != null){
	                        adapt.setCanShowLoadMore(true);
	                        if (currentPage >= pageCount) {
	                            adapt.setHasMore(false);
	                        }
	                        adapt.getList().clear();
	                        currentPoiList.clear();
	                        currentGroupPoiList.clear();
	                        currentChildPoiList.clear();
                        }
				        isFirstSearch = false;
				        List<Object> poiList = new ArrayList<Object>();
		                List<Object> busList = new ArrayList<Object>();
				        switch (searchType) {
                        case 0:
                            {
                                CldPoiSearch.getInstance().setTagRequestTime(2);
                                // Uses the first-page cache stored earlier, not the current page,
                                // so the expanded list always starts from page one.
                                poiList.addAll(CldPoiSearch.getInstance().getFirstPagePoiListCach());
                                busList.addAll(CldPoiSearch.getInstance().getSearchResult().busLineResult.buslines);
                                int totalCount = CldPoiSearch.getInstance().getSearchResult().busLineResult.totalCount;
                                displayMapData (poiList, busList, totalCount, false); 
                            }
                            break;
                        case 1:
                            {
                                poiList.addAll(CldPoiNearSearch.getInstance().getSearchResult().pois);
                                busList.addAll(CldPoiNearSearch.getInstance().getSearchResult().busLineResult.buslines);
                                
                                displayMapData (poiList, busList, -1, false); 
                            }
                            break;
                        }
				        int delValue = CldModeUtils.getStatusBarHeight();
				        resetParam(delValue);
				        // Re-applies the middle state so the panel takes the new middle height
				        // from resetParam.
				        if (mHoverView.getCurrentState() == 1) {
				            mHoverView.setStateToMiddle();
                        }
				        mHoverView.setCanHover(true);
				        moveMapToPoiCenter(true);
				    }else{
				        // Any other string row, such as the "view all lines" row, starts a transit
				        // search. Its result goes to onGetBuslineSearchResult, which opens
				        // CldModeS61.
				        showProgress("正在搜索");
		                HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
		                if (mCldPoiSearchOption != null) {
		                    LatLngBounds bound = mCldPoiSearchOption.latLngBounds;
		                    if(bound == null){
		                        // Without stored bounds, the visible screen is used: corner 0
		                        // becomes southwest and corner 1 northeast.
		                        HPDefine.HPWPoint[] pt = CldMapApi.getWinWorldRect(0, 0, screenRect.right, screenRect.bottom);
		                        bound = new LatLngBounds();
		                        bound.northeast.latitude = pt[1].y;
		                        bound.northeast.longitude =  pt[1].x;
		                        bound.southwest.latitude = pt[0].y;
		                        bound.southwest.longitude =  pt[0].x;
		                    }
		                    CldPoiSearchUtil.searchTransit(bound, 0, mCldPoiSearchOption.city, buslineSearch);
		                }
				    }
					return;
				}
				if (arg3 == 1) {
					setFuctionTab();
				}
				boolean isMoveToMapCenter = true;
				if (childIndex >= 0) {
					//处理点的显示
					if (index >= 0 && data instanceof CldPoiInfo) {

						CldPoiInfo poiInfo = (CldPoiInfo) data;
						// Requires at least one sub POI. The remainder check can't fail once the
						// list is non-empty, so childIndex itself must already be in range for the
						// get below.
						if (poiInfo.subPois != null && poiInfo.subPois.pois != null && poiInfo.subPois.pois.size() > 0 && poiInfo.subPois.pois.size() > childIndex % poiInfo.subPois.pois.size()) {
							// For a tap with arg3 == 1, the camera zooms to the whole sub POI list
							// before details open.
							if(arg3 == 1){
								List<Object> temp = new ArrayList<Object>();
								temp.addAll(poiInfo.subPois.pois);
								//移到中心点
								zoomToFitSize(temp, true);
							}
							mCurrentPoiInfo = (CldPoiInfo) poiInfo.subPois.pois.get(childIndex);
							CldPoiInfo info = null;
							if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
								info = new CldPoiInfo((PoiInfo)mCurrentPoiInfo);
							}
							if (info != null) {
								info.name = CldPoiSearchUtil.getSubPoiName(poiInfo.name, info.name);
							}
							// The child list is reloaded unless this same parent is already
							// expanded with a child in focus.
							if (currentIndex != index || currentChildPoiList.size() == 0 || currentChildIndex < 0) {
								currentChildPoiList.clear();
								currentChildPoiList.addAll(poiInfo.subPois.pois);
							}
							if (index < 10) {
								currentChildIndex = childIndex;
								setCurIndex(index);
							}
							Intent intent = new Intent();
							intent.setClass(getContext(), CldModeP1.class);
							toP1 = true;
							intent.putExtra("isDetail", false);
							intent.putExtra("isFromSearch", true);
							intent.putExtra("initShowTab", true);
							intent.putExtra("keyword", mTitleHoverView.getEtSearchkey().getText().toString());
							ArrayList list = new ArrayList();
							for (CldPoiInfo cldPoiInfo : (List<CldPoiInfo>) (List) currentGroupPoiList) {
								list.add(cldPoiInfo);
							}
							if (index > 9) {
								list.add(poiInfo);
							}
							intent.putParcelableArrayListExtra("searchPoiInfos", list);
							if (info != null) {
								intent.putExtra("poiInfo", info);
							}
							HFModesManager.createMode(intent);
						}

					}
				} else {
					mCurrentPoiInfo = data;
					// A parent with sub POIs zooms to its children instead of centering on itself.
					if (arg3 == 1 && mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
						CldPoiInfo poiInfo = (CldPoiInfo) mCurrentPoiInfo;
						if(poiInfo.subPois != null && poiInfo.subPois.pois != null && poiInfo.subPois.pois.size() > 0){
							isMoveToMapCenter = false;
							List<Object> temp = new ArrayList<Object>();
							temp.addAll(poiInfo.subPois.pois);
							//移到中心点
							zoomToFitSize(temp, true);
						}
					}

					//处理点的显示
					if (currentGroupPoiList.size() > 0 && index < 10) {
						setCurIndex(index);
						currentChildIndex = -1;
					}
					// If a child had focus before this top-level tap, the child list is dropped
					// and markers return to the group list.
					if (currentChildIndex >= 0) {
						currentChildPoiList.clear();
						currentPoiList.clear();
						currentPoiList.addAll(currentGroupPoiList);
					}
				}
				
				mMapWidget.update(true);
			
				// In cursor mode 0 the map is switched to mode 1 and centered at once, and the
				// zoom and centering below are skipped.
				if (mMapView.getCursorMode() == 0) {
					mMapView.setCursorMode(1);
					CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
					setMapCenter(((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY(), true);
					return;
				}
				CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
				
				if(isMoveToMapCenter){
					// arg3 == 1 zooms to level 2 and then centers through MSG_LOCATION. Other taps
					// center only when isMoveToMapCenter returns true for the point.
					if (arg3 == 1) {
						CldMapApi.setZoomLevel(2);
						updateScal();
						Message msg = handler.obtainMessage();
						msg.what = MSG_LOCATION;
						handler.sendMessage(msg);
					} else {
						if(CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom,  
		                        ((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY())){
		                    setMapCenter(((CldPoiInfo)mCurrentPoiInfo).getX(), ((CldPoiInfo)mCurrentPoiInfo).getY(), true);
		                }
					}
				}else{
					mMapWidget.update(true);
				}
				return;
			}
			// Reached only when data is null or poitype isn't 5. It records the row for a later
			// charging update.
			if (arg3 == -1) {
				onListIndex = index;
				isListClick = true;
			}
		}
	};

	private boolean isShowTop;
	
    /**
     * Collects the smallest and largest x and y of every item and of the first item's sub POIs. An
     * empty list returns without a redraw. Only a click on a single item sets zoom level 2. Every
     * non-empty call ends with a redraw.
     */
    private void zoomToFitSize(List<Object> treeItemList, boolean isClick){
		int len = treeItemList.size();
	    if(len <= 0){
            return;
        }
	    CldPoiInfo info = (CldPoiInfo) treeItemList.get(0);
	    int x1 = info.getX();
	    int x2 = info.getX();
	    int y1 = info.getY();
	    int y2 = info.getY();
	    if (info.subPois != null && info.subPois.pois != null && info.subPois.pois.size() > 0) {
	        for(int j = 0;j<info.subPois.pois.size();j++){
                CldPoiInfo poi = info.subPois.pois.get(j);
                if (poi.getX() < x1) {
                    x1 = poi.getX();
                }
                if (poi.getX() > x2) {
                    x2 = poi.getX();
                }
                if (poi.getY() < y1) {
                    y1 = poi.getY();
                }
                if (poi.getY() > y2) {
                    y2 = poi.getY();
                }
            }
	    }
        for (int i = 1; i < treeItemList.size(); i++) {
            
            CldPoiInfo item = (CldPoiInfo) treeItemList.get(i);
            if (item.getX() < x1) {
                x1 = item.getX();
            }
            if (item.getX() > x2) {
                x2 = item.getX();
            }
            if (item.getY() < y1) {
                y1 = item.getY();
            }
            if (item.getY() > y2) {
                y2 = item.getY();
            }
        }
        if (isClick) {
            if (treeItemList.size() == 1) {
                CldMapApi.setZoomLevel(2);
            }
        } 
        updateScal();
        
	}
	
	
	
	//筛选
	private void setFilterList(boolean isSave) {
		if (searchType == 0) {
			if (mFilterMenu == null) {
				mFilterMenu = CldPoiSearch.getInstance().getSearchResult().filter_menu;
			}
		} else if (searchType == 1) {
			if (mFilterMenu == null) {
				mFilterMenu = CldPoiNearSearch.getInstance().getSearchResult().filter_menu;
			}
		}
		if (isSave) {
			switch (indexFilterListflag) {
				case 0:
				{
					if (nearFilterAdapter != null) {
						nearFilterAdapter.setLastIndex(nearFilterAdapter.getCurIndex());
						mTvNear.setText(nearFilterAdapter.getDatas().get(nearFilterAdapter.getCurIndex()).name);
					}
					break;
				}
				case 1:
				{
					if (lFilterAdapter != null && rFilterAdapter != null) {
						if (lFilterAdapter.getCurIndex() != lFilterAdapter.getLastIndex() || rFilterAdapter.getCurIndex() != rFilterAdapter.getLastIndex()) {
							// Read before lastIndex is overwritten, so it finds the right item of
							// the previous commit.
							FilterMenu menu = lFilterAdapter.getDatas().get(lFilterAdapter.getLastIndex());
							if (menu.sub_menus != null) {
								menu.sub_menus.get(rFilterAdapter.getLastIndex()).checked = false;
							}
						}
						lFilterAdapter.setLastIndex(lFilterAdapter.getCurIndex());
						rFilterAdapter.setLastIndex(rFilterAdapter.getCurIndex());
						mTvCategory.setText(lFilterAdapter.getDatas().get(lFilterAdapter.getCurIndex()).name);
					}
					break;
				}
				case 2:
				{
					if (lFilterAdapter != null && rFilterAdapter != null) {
						if (lFilterAdapter.getCurIndex() != lFilterAdapter.getLastIndex() || rFilterAdapter.getCurIndex() != rFilterAdapter.getLastIndex()) {
							FilterMenu menu = lFilterAdapter.getDatas().get(lFilterAdapter.getLastIndex());
							if (menu.sub_menus != null) {
								menu.sub_menus.get(rFilterAdapter.getLastIndex()).checked = false;
							}
						}
						lFilterAdapter.setLastIndex(lFilterAdapter.getCurIndex());
						rFilterAdapter.setLastIndex(rFilterAdapter.getCurIndex());
						// Case 2 labels the tab with the right column's item. Case 1 used the left
						// column's name.
						mTvCategory.setText(rFilterAdapter.getDatas().get(rFilterAdapter.getCurIndex()).name);
					}
					break;
				}
				case 3:
				{
					if (sortFilterAdapter != null) {
						sortFilterAdapter.setLastIndex(sortFilterAdapter.getCurIndex());
						mTvSort.setText(sortFilterAdapter.getDatas().get(sortFilterAdapter.getCurIndex()).name);
					}
					break;
				}
			}
		} else {
			switch (indexFilterListflag) {
			case 0:
			{
				if (nearFilterAdapter != null) {
					nearFilterAdapter.getDatas().get(nearFilterAdapter.getCurIndex()).checked = false;
					nearFilterAdapter.getDatas().get(nearFilterAdapter.getLastIndex()).checked = true;
					nearFilterAdapter.setCurIndex(nearFilterAdapter.getLastIndex());
				}
				break;
			}
			case 1:
			case 2:
			{
				if (lFilterAdapter != null && rFilterAdapter != null) {
					lFilterAdapter.getDatas().get(lFilterAdapter.getCurIndex()).checked = false;
					if (rFilterAdapter.getDatas() != null) {
						rFilterAdapter.getDatas().get(rFilterAdapter.getCurIndex()).checked = false;
					}
					lFilterAdapter.getDatas().get(lFilterAdapter.getLastIndex()).checked = true;
					// The right column is rebuilt from the committed left item's sub menus, which
					// can be null. That is why its checked flags are touched only when data
					// exists.
					rFilterAdapter.setDatas(lFilterAdapter.getDatas().get(lFilterAdapter.getLastIndex()).sub_menus);
					if (rFilterAdapter.getDatas() != null) {
						rFilterAdapter.getDatas().get(rFilterAdapter.getLastIndex()).checked = true;
					}
					lFilterAdapter.setCurIndex(lFilterAdapter.getLastIndex());
					rFilterAdapter.setCurIndex(rFilterAdapter.getLastIndex());
				}
				break;
			}
			case 3:
			{
				if (sortFilterAdapter != null) {
					sortFilterAdapter.getDatas().get(sortFilterAdapter.getCurIndex()).checked = false;					
					sortFilterAdapter.getDatas().get(sortFilterAdapter.getLastIndex()).checked = true;
					sortFilterAdapter.setCurIndex(sortFilterAdapter.getLastIndex());
				}
				break;
			}
			}
		}
	}

	/**
	 * Clears the tab highlight without dismissing any popup. Callers that can have a popup open
	 * close it first through clickFilterPopWindow.
	 */
	private void setFuctionTab() {
		displayIndex = -1;
		setSelectFilter();
	}

	private void updateScal() {
		mMapWidget.update(true);
	}

	/**更新界面*/
	@Override
	public boolean onUpdate() {
		mMapWidget.update(true);
		mMctrl.showScale(true);
		return super.onUpdate();
	}

	@Override
	public void onGetBuslineSearchResult(final int errorCode, CldBuslineResult result) {
		CldProgress.cancelProgress();
		Activity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (errorCode == 0) {
					CldBuslineResult result = buslineSearch.getLastBusLines();
					if (result != null && result.buslines != null && result.buslines.size() > 0) {
						HFModesManager.createMode(CldModeS61.class);
					} else {
					    Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
                        if (isFilter) {
                            setFilterList(false);
                        }
                        if (adapt != null) {
                            adapt.setHasMore(false);
                            adapt.notifyDataSetChanged();
                        }
					}
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
				}
			
			}
		});
	}

	/**
	 * Fits the camera to the POIs among the first ten rows. Bus rows and strings are skipped.
	 * Shape points are added only when list row 0 itself is a POI. zoomToSpan gets topHeight for
	 * the middle state and the full screen height otherwise. The map center is set to the middle
	 * of the box: x 100 and 300 with y 50 and 150 give (200, 100). It is left alone unless both
	 * results are positive.
	 */
	private void moveMapToPoiCenter(boolean isTop) {
	    isShowTop = isTop;
	    int[] listLocation = new int[2];
	    mLvPoiTable.getLocationOnScreen(listLocation);
	    int top = listLocation[1];
	    if (adapt == null) {
            return;
        }
		List<Object> list = adapt.getList();
		int count = list.size();
		if (count > 10) {
			count = 10;
		}
		mPoisLatLng.clear();
		int maxLatitude = 0, maxLongitude = 0, minLatitude = 0, minLongitude = 0;
		for (int i = 0; i < count; i++) {
			if(list.get(i) instanceof CldPoiInfo){
				CldPoiInfo info = (CldPoiInfo) list.get(i);
				LatLng ltLg = new LatLng(info.getY(), info.getX());
				mPoisLatLng.add(ltLg);
				if (info != null) {
					if (info.getY() > maxLatitude) {
						maxLatitude = info.getY();
					}
					if (info.getX() > maxLongitude) {
						maxLongitude = info.getX();
					}
					// A minimum of 0 means "not set yet", so the first POI seeds both minimums.
					if (minLatitude == 0 || info.getY() < minLatitude) {
						minLatitude = info.getY();
					}
					if (minLongitude == 0 || info.getX() < minLongitude) {
						minLongitude = info.getX();
					}
				}
				//大罗
				if ( i == 0 && info != null && info.shapes != null && info.shapes.shapes != null) {
					for (int j = 0; j < info.shapes.shapes.size(); j++) {
						List<LatLng> shapeList = info.shapes.shapes.get(j).latLngs;
						if (shapeList != null) {
							for (int z = 0; z < shapeList.size(); z++) {
								LatLng ltLg2 = shapeList.get(z);
								if (ltLg2.latitude > maxLatitude) {
									maxLatitude = (int) ltLg2.latitude;
								}
								if (ltLg2.longitude > maxLongitude) {
									maxLongitude = (int) ltLg2.longitude;
								}
								if (minLatitude == 0 || ltLg2.latitude < minLatitude) {
									minLatitude = (int) ltLg2.latitude;
								}
								if (minLongitude == 0 || ltLg2.longitude < minLongitude) {
									minLongitude = (int) ltLg2.longitude;
								}
								mPoisLatLng.add(ltLg2);
							}
						}
					}
				}
			}

		}
		CldModeG5Util.getInstance().zoomToSpan(mPoisLatLng, !isTop ? HFModesManager.getScreenHeight(): topHeight);
		CldMapUpdateListener.setShowOnTopHalf(isTop);
		CldMapUpdateListener.setTopHalfCenter(topCenterX, topCenterY);
		int latitude = (minLatitude + maxLatitude)/2;
		int longtude = (maxLongitude + minLongitude)/2;				
		if (longtude > 0 && latitude > 0) {
			HPDefine.HPWPoint geoPoint = new HPDefine.HPWPoint();
			geoPoint.x = longtude;
			geoPoint.y = latitude;
			CldMapApi.setBMapCenter(geoPoint);
		}
	}

	/**设置布局参数*/
	private void setLayout() {
	    int[] listLocation = new int[2];
        mLvPoiTable.getLocationOnScreen(listLocation);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMctrl.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		params.height = listLocation[1] - CldModeUtils.dip2px(90);
		mMctrl.setLayoutParams(params);
	}

	private void getLocation() {
		isShowCldLogo = false;
		onUpdate();
		handler.removeMessages(MSG_ID_SEE_IMG_LOGO);
		handler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
		// Shows the own-location layer only when the locator has a valid fix.
		if (CldLocator.isLocationValid() && CldLocator.getLocationPosition() != null) {
			CldLocationUtil.getMyLocAndShowLayer(this);
		}
	}

	@Override
	protected void resetLayout() {
		super.resetLayout();
		CldLog.i("resetLayout", "resetLayout");
		showFilterPopWindow(displayIndex);
		int delValue = CldModeUtils.getStatusBarHeight();
		AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) layMode.getLayoutParams();
		param.height = HFModesManager.getScreenHeight() - delValue;
		layMode.setLayoutParams(param);
		if (mHoverView.getCurrentState() == 2) {
			int[] l_loc = new int[2];
			mRlList.getLocationOnScreen(l_loc);
			mHoverView.setTranslationY(HFModesManager.getScreenHeight() - l_loc[1] - mRlBottom.getHeight());
		}
		resetParam(delValue);
		if (mLvPoiTable != null && mLvPoiTable.getLastVisiblePosition() + 2 == mLvPoiTable.getCount()) {
			CldLog.i("resetLayout", "列表--加载更多");
			if (adapt != null && adapt.isCanShowLoadMore() && !isLoading) {
				if (currentPage < pageCount) {
					adapt.setHasMore(true);
					searchKind = 2;
					isLoading = true;
					searchByKey(currentPage, "", "", null);
				} else {
					adapt.setHasMore(false);
					adapt.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected boolean initControls() {
	    // Inflates the result layout into the mode layer and keeps view references. Both filter
	    // bars and dim backgrounds start hidden until initFilter. The three popup contents are
	    // inflated unattached, and their lists share one item-click class that tells them apart by
	    // adapter type. The tab views start bound to the three-item bar.
	    layMode = getLayer("Mode_Layer");
	    View mRlTopBg = View.inflate(getActivity(), R.layout.layout_search_results, layMode);
        mMctrl = (MapControlView) mRlTopBg.findViewById(R.id.mctrl_search_detail);
        
        mIvListDivider = (ImageView) mRlTopBg.findViewById(R.id.list_divider);
        mTitleHoverView = (TitleHoverView) mRlTopBg.findViewById(R.id.title_view_search_detail);
        mLvPoiTable = (ListView) mRlTopBg.findViewById(R.id.lv_search_detail_list);
        mRlList = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_list);
        mRlTable = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_table);
        mRlBottom = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_bottom);
        mRlFilter = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter);
        mLlFilter1 = (LinearLayout) mRlTopBg.findViewById(R.id.ll_search_detail_filter_1);
        mLlFilter2 = (LinearLayout) mRlTopBg.findViewById(R.id.ll_search_detail_filter_2);
        mIvFilterListBgTransparent = (ImageView) mRlTopBg.findViewById(R.id.iv_search_detail_filter_list_bg_transparent);
        mRlFilter.setVisibility(View.GONE);
        mIvFilterListBgTransparent.setVisibility(View.GONE);
        mLlFilter1.setVisibility(View.GONE);
        mLlFilter2.setVisibility(View.GONE);
        mRlFilterNear1 = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter_1_near);
        mRlFilterCategory1 = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter_1_category);
        mRlFilterSort1 = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter_1_sort);
        mRlFilterNear2 = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter_2_near);
        mRlFilterSort2 = (RelativeLayout) mRlTopBg.findViewById(R.id.rl_search_detail_filter_2_sort);
        mIvFilterListBgBelow = (ImageView) mRlTopBg.findViewById(R.id.iv_search_detail_filter_list_bg_below);
        mIvFilterListBgUp = (ImageView) mRlTopBg.findViewById(R.id.iv_search_detail_filter_list_bg_up);
        mIvFilterListBgTransparent = (ImageView) mRlTopBg.findViewById(R.id.iv_search_detail_filter_list_bg_transparent);
        mIvFilterListBgBelow.setVisibility(View.GONE);
        mIvFilterListBgUp.setVisibility(View.GONE);
        mIvFilterListBgTransparent.setOnClickListener(this);
        mIvFilterListBgBelow.setOnClickListener(this);
        mIvFilterListBgUp.setOnClickListener(this);
		mRlFilterNear1.setOnClickListener(this);
		mRlFilterCategory1.setOnClickListener(this);
		mRlFilterSort1.setOnClickListener(this);
		mRlFilterNear2.setOnClickListener(this);
		mRlFilterSort2.setOnClickListener(this);
		mMctrl.setMapControlViewListener(mapControlViewListener);
		mLoactionBtn = mMctrl.getLocationBtn();
		mTitleHoverView.setListener(this);
		mViewFilterNear = View.inflate(getActivity(), R.layout.layout_search_results_filter_line, null);
		mViewFilterCategory = View.inflate(getActivity(), R.layout.layout_search_results_filter_column, null);
		mViewFilterSort = View.inflate(getActivity(), R.layout.layout_search_results_filter_line, null);
		nearLvFilter = (ListView) mViewFilterNear.findViewById(R.id.lv_filter_line);
		lLvFilter = (ListView) mViewFilterCategory.findViewById(R.id.lv_filter_column_left);
		rLvFilter = (ListView) mViewFilterCategory.findViewById(R.id.lv_filter_column_right);
		sortLvFilter = (ListView) mViewFilterSort.findViewById(R.id.lv_filter_line);
		nearLvFilter.setOnItemClickListener(new BaseItemClickListener());
		lLvFilter.setOnItemClickListener(new BaseItemClickListener());
		rLvFilter.setOnItemClickListener(new BaseItemClickListener());
		sortLvFilter.setOnItemClickListener(new BaseItemClickListener());
		 mTvNear = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_near);	
		 mTvCategory = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_category);	
		 mTvSort = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_sort);	
		 mIvNear = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_near_arrow);	
		 mIvCategory = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_category_arrow);	
		 mIvSort = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_sort_arrow);	
		CldLocationUtil.setALoactionBtn(mLoactionBtn);
		return true;
	}

	private static FilterMenu filterMenu;
	
	/** 把筛选数据显示在列表里 */
	private void initFilter() {
		if (mFilterMenu == null) {
			selectKVPairList.clear();
			lastKVPairList.clear();
			isExsitFilter = false;
			mLlFilter1.setVisibility(View.GONE);
			mLlFilter2.setVisibility(View.GONE);
			mIvListDivider.setVisibility(View.VISIBLE);
			return;
		}
		List<FilterMenu> sub_menus = mFilterMenu.sub_menus;
		if( sub_menus != null && sub_menus.size() > 0){
			isExsitFilter = true;
			if (sub_menus.size() == 3) {
				FilterMenu menu0 = sub_menus.get(0); // 附近(距离筛选)
				FilterMenu menu1 = sub_menus.get(1); // 综合
				FilterMenu menu2 = sub_menus.get(2); // 排序
				if (menu0.sub_menus == null || menu1.sub_menus == null || menu2.sub_menus == null) {
					return;
				} 
				mTvNear = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_near);	
				mTvCategory = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_category);	
				mTvSort = (CustomTextView) mLlFilter1.findViewById(R.id.tv_search_detail_filter_1_sort);	
				mIvNear = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_near_arrow);	
				mIvCategory = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_category_arrow);	
				mIvSort = (ImageView) mLlFilter1.findViewById(R.id.iv_search_detail_filter_1_sort_arrow);	
				// INVISIBLE keeps the bar's height, which the layout pass and waitFor need for the
				// slide distance.
				mRlFilter.setVisibility(View.INVISIBLE);
				mLlFilter1.setVisibility(View.VISIBLE);
				mLlFilter2.setVisibility(View.GONE);
				mTvNear.setText(menu0.name);
				mTvCategory.setText(menu1.name);
				mTvSort.setText(menu2.name);

				nearFilterAdapter = new MyBaseAdapter(getActivity(), 0);
				nearFilterAdapter.getDatas().addAll(menu0.sub_menus);
				if (menu0.sub_menus != null && menu0.sub_menus.size() > 0) {
				    nearFilterAdapter.setCurIndex(menu0.sub_menus.size() -1);
				    nearFilterAdapter.setLastIndex(menu0.sub_menus.size() - 1);
				}
				lFilterAdapter = new MyBaseAdapter(getActivity(), 1);
				lFilterAdapter.getDatas().addAll(menu1.sub_menus);
				rFilterAdapter = new MyBaseAdapter(getActivity(), 2);
                if (menu1.sub_menus != null && menu1.sub_menus.size() > 0) {
                    // The right column starts with only the first category entry. A left-column
                    // tap then replaces it with that entry's sub menus.
                    rFilterAdapter.getDatas().add(menu1.sub_menus.get(0));
                } else {
                    rFilterAdapter.getDatas().add(menu1);
                }
				sortFilterAdapter = new MyBaseAdapter(getActivity(), 3);
				sortFilterAdapter.getDatas().addAll(menu2.sub_menus);

				nearLvFilter.setAdapter(nearFilterAdapter);
				lLvFilter.setAdapter(lFilterAdapter);
				rLvFilter.setAdapter(rFilterAdapter);
				sortLvFilter.setAdapter(sortFilterAdapter);
				mTvNear.setTextColor(getResources().getColor(R.color.poi_detail_212121));
				mTvCategory.setTextColor(getResources().getColor(R.color.poi_detail_212121));
				mTvSort.setTextColor(getResources().getColor(R.color.poi_detail_212121));
			} else if (sub_menus.size() == 2) {
				FilterMenu menu0 = sub_menus.get(0); // 附近(距离筛选)
				FilterMenu menu2 = sub_menus.get(1); // 排序
				mTvNear = (CustomTextView) mLlFilter2.findViewById(R.id.tv_search_detail_filter_2_near);	
				mTvSort = (CustomTextView) mLlFilter2.findViewById(R.id.tv_search_detail_filter_2_sort);	
				mIvNear = (ImageView) mLlFilter2.findViewById(R.id.iv_search_detail_filter_2_near_arrow);	
				mIvSort = (ImageView) mLlFilter2.findViewById(R.id.iv_search_detail_filter_2_sort_arrow);	
				mRlFilter.setVisibility(View.INVISIBLE);
				mLlFilter1.setVisibility(View.GONE);
				mLlFilter2.setVisibility(View.VISIBLE);
				mTvNear.setText(menu0.name);
				mTvSort.setText(menu2.name);

				nearFilterAdapter = new MyBaseAdapter(getActivity(), 0);
				nearFilterAdapter.getDatas().addAll(menu0.sub_menus);
				if (menu0.sub_menus != null && menu0.sub_menus.size() > 0) {
                    nearFilterAdapter.setCurIndex(menu0.sub_menus.size() -1);
                    nearFilterAdapter.setLastIndex(menu0.sub_menus.size() - 1);
                }
				sortFilterAdapter = new MyBaseAdapter(getActivity(), 3);
				sortFilterAdapter.getDatas().addAll(menu2.sub_menus);

				nearLvFilter.setAdapter(nearFilterAdapter);
				sortLvFilter.setAdapter(sortFilterAdapter);
				mTvNear.setTextColor(getResources().getColor(R.color.poi_detail_212121));
				mTvSort.setTextColor(getResources().getColor(R.color.poi_detail_212121));
			}
		}else {
			isExsitFilter = false;
			mLlFilter1.setVisibility(View.GONE);
			mLlFilter2.setVisibility(View.GONE);
			mIvListDivider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		HFMapActivity activity = HFModesManager.getMapMode();
		if (activity != null) {
			activity.setAutoRestMapviewSize(true);
			activity.resetMapView(true);
		}
		CldMapSetting.setShowCollectionIcon(mCollectionState);
		CldMapSetting.setShowOffenUseIcon(mCollectionState);
		CldMapController.getInstatnce().updateMap(true);
		CldKclanUtil.setKFellowVisible(true);
		CldKclanUtil.setRcEventVisible(true);
		CldMapSurround.setIsDisplayNear(false);
		if (!toP1) {
			CldSearchResultUtil.setSearchMarkerShowVisible(false);
		}
		isCdzIdleChange = false;
		CldMapUpdateListener.setShowOnTopHalf(false);
		
		super.onPause();
	}
	
	private boolean isReturn = false;
	
    @Override
    public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		CldLog.i("clp", "dddddonGetPoiSearchResult errorCode="+errorCode + ";result is null"+(result==null)+";currentpage="+currentPage);
		if (result != null) {
			CldLog.i("clp", "result size="+result.totalCount);
		}
		// hasCorrect reads CldPoiSearch's result, so it runs on the callback thread before any UI
		// work.
		hasCorrect();
		CldProgress.cancelProgress();
		isLoading = false;
		CldNvStatistics.POISerachClass(true);
		Activity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (result != null && result.filter_menu != null && !TextUtils.isEmpty(result.filter_menu.name)) {
                    mTitleHoverView.setTitle(result.filter_menu.name);
                    CldLog.d("B1", "title="+result.filter_menu.name);
                }
				if (errorCode != 0) {
					isClickFilter = false;
					if(searchKind == 1){
						mCldPoiSearchOption.keyword = searchKey;
					}
					selectKVPairList.clear();
					selectKVPairList.addAll(lastKVPairList); 
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
					setFilterList(false);
					if (adapt != null) {
						adapt.setHasMore(false);
						adapt.notifyDataSetChanged();
					}
					
				} else {
					CldLog.p("arg0.getPoisList().size() ="
							+ result.pois.size());
					List<Object> sitesList = new ArrayList<Object>();
					List<Object> busList = new ArrayList<Object>();
					int totalCount = -1;
					sitesList.addAll(result.pois);
					// Only the first keyword page carries bus lines and sets the first-page cache,
					// capped at ten: 23 POIs cache entries 0-9.
					if (searchType == 0 && errorCode == 0 && CldPoiSearch.getInstance().getPageNum() <= 1) {
						if (result.busLineResult != null && result.busLineResult.buslines != null) {
							busList.addAll(result.busLineResult.buslines);
							totalCount = CldPoiSearch.getInstance().getSearchResult().busLineResult.totalCount;
						}
						if (result.pois != null && result.pois.size() > 0) {
							int len = result.pois.size();
							if(len >= 10){
								len = 10;
							}
							CldPoiSearch.getInstance().setFirstPagePoiListCach(sitesList.subList(0, len));
						}
						
					}

					//过滤
					switch (searchType) {
					case 0:
						if (busList.size() <= 0 && sitesList.size() <= 0) {
							isClickFilter = false;
							selectKVPairList.clear();
							selectKVPairList.addAll(lastKVPairList); 
							if (isFilter) {
								Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
	                            if (adapt != null) {
                                    adapt.setHasMore(false);
                                    adapt.notifyDataSetChanged();
                                }
	                            setFilterList(false);
							} else {
								if(searchKind == 1){
									mCldPoiSearchOption.keyword = searchKey;
									Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
		                            if (adapt != null) {
	                                    adapt.setHasMore(false);
	                                    adapt.notifyDataSetChanged();
	                                }
									// Message 2270 reaches closeAdvice, and returning here skips
									// the isFilter, searchKind and isSelectRange resets at the
									// end.
									HFModesManager.sendMessage(null, 2270, null, null);
									return;
								} else if (searchKind == 0) {//纠错
									Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
									if (adapt != null) {
	                                    adapt.setHasMore(false);
	                                    adapt.notifyDataSetChanged();
	                                }
									HFModesManager.sendMessage(null, 2270, null, null);
									return;
								}
								
							}
						} else {
							lastKVPairList.clear();
							lastKVPairList.addAll(selectKVPairList); 
							currentPage = CldPoiSearch.getInstance().getPageNum();
							if (currentPage == 1) {//第一页的时候初始化本地过滤条件
							    // A correction result is a new list. Clearing adapt makes
							    // displayList build a new adapter and panel, and the advice list,
							    // filters and city notice are recomputed.
							    if (searchKind == 0 || searchKind == 1) {//动静态纠错
							        isFirstSearch = true;
							        adapt = null;
									lastKVPairList.clear();
									selectKVPairList.clear();
									setSuggestionList();
									setMapSize();
									//提示是否纠错
									aotuTurnCityPrompty(adviceList);
								}
								int totalCout = CldPoiSearch.getInstance().getTotalCount();
								int mod = totalCout%pageCapacity;
								int p = totalCout/pageCapacity;
								pageCount = mod == 0 ? p : p + 1;
								mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
								searchKey = mCldPoiSearchOption.keyword;
								FilterMenu filter_menu = CldPoiSearch.getInstance().getSearchResult().filter_menu;
								if (filter_menu != null && filter_menu.sub_menus != null && filter_menu.sub_menus.size()>0) {
                                    // Range widening notice: when the user didn't pick a range and
                                    // the new result's range name differs from the old one, a
                                    // toast reports the change. The distance tab and list are then
                                    // switched to the new range's entries with its checked one as
                                    // current. Old "1km" and new "3km" show "from 1km to 3km".
                                    if (mFilterMenu != null && !isSelectRange) {
                                        String menuName = "";
                                        String type_filter = "";
                                        FilterMenu rangeMenu = null;
                                        if(mFilterMenu.sub_menus != null && mFilterMenu.sub_menus.size()>0){
                                            for(int i=0;i<mFilterMenu.sub_menus.size();i++){
                                                FilterMenu menu = mFilterMenu.sub_menus.get(i);
                                                if(menu.type == FilterMenuType.FILTER_MENU_RANGE && !TextUtils.isEmpty(menu.name)){
                                                    menuName = menu.name;
                                                    break;
                                                }
                                            }
                                        }
                                        
                                        for (int i=0;i<filter_menu.sub_menus.size();i++) {
                                            FilterMenu menu = filter_menu.sub_menus.get(i);
                                            if(menu.type == FilterMenuType.FILTER_MENU_RANGE && !TextUtils.isEmpty(menu.name)){
                                                type_filter = menu.name;
                                                rangeMenu = menu;
                                                break;
                                            }
                                        }
                                        if (!TextUtils.isEmpty(menuName) && !TextUtils.isEmpty(type_filter) && !menuName.equals(type_filter)) {
                                            String substring = "已自动从" + menuName + "扩大至" + type_filter + "搜索";
                                            Toast.makeText(getContext(), substring, Toast.LENGTH_SHORT).show(); 
                                            mTvNear.setText(type_filter);
                                            nearFilterAdapter.setDatas(rangeMenu.sub_menus);
                                            for (int i = 0;i<rangeMenu.sub_menus.size();i++) {
                                                if(rangeMenu.sub_menus.get(i).checked){
                                                    nearFilterAdapter.setCurIndex(i);
                                                }
                                            }
                                        }
                                        
                                    }
                                    isExsitFilter = true;
                                    mFilterMenu = filter_menu;
                                } else {
                                    isExsitFilter = false;
                                    mFilterMenu = null;
                                }
								// Commits the tapped filter choice now that the search returned
								// results.
								setFilterList(true);
								updateListPosition();
							} else {
								isFirstSearch = false;
							}
							if (adapt != null) {
								if (currentPage < pageCount) {
						            adapt.setHasMore(true);
						        } else {
						            adapt.setHasMore(false);
						        }
							}
						}
						break;
					// Nearby results update pages and filters only for filter searches. A plain
					// nearby page just takes the page number and clears isClickFilter.
					default:
						if (isFilter) {
							if (sitesList.size() > 0) {
								currentPage = CldPoiNearSearch.getInstance().getPageNum();
								if (currentPage == 1) {
									int totalCount2 = CldPoiNearSearch.getInstance().getTotalCount();
									int mod2 = totalCount2%pageCapacity;
									int p2 = totalCount2/pageCapacity;
									pageCount = mod2 == 0 ? p2 : p2 + 1;
									FilterMenu filter_menu = CldPoiNearSearch.getInstance().getSearchResult().filter_menu;
									if (filter_menu != null && filter_menu.sub_menus != null && filter_menu.sub_menus.size()>0) {
	                                    if (mFilterMenu != null && !isSelectRange) {
	                                        String menuName = "";
	                                        String type_filter = "";
	                                        FilterMenu rangeMenu = null;
	                                        if(mFilterMenu.sub_menus != null && mFilterMenu.sub_menus.size()>0){
	                                            for(int i=0;i<mFilterMenu.sub_menus.size();i++){
	                                                FilterMenu menu = mFilterMenu.sub_menus.get(i);
	                                                if(menu.type == FilterMenuType.FILTER_MENU_RANGE && !TextUtils.isEmpty(menu.name)){
	                                                    menuName = menu.name;
	                                                    break;
	                                                }
	                                            }
	                                        }
	                        
	                                        for (int i=0;i<filter_menu.sub_menus.size();i++) {
	                                            FilterMenu menu = filter_menu.sub_menus.get(i);
	                                            if(menu.type == FilterMenuType.FILTER_MENU_RANGE && !TextUtils.isEmpty(menu.name)){
	                                                type_filter = menu.name;
	                                                rangeMenu = menu;
	                                                break;
	                                            }
	                                        }
	                                        if (!TextUtils.isEmpty(menuName) && !TextUtils.isEmpty(type_filter) && !menuName.equals(type_filter)) {
	                                            String substring = "已自动从" + menuName + "扩大至" + type_filter + "搜索";
	                                            Toast.makeText(getContext(), substring, Toast.LENGTH_SHORT).show(); 
	                                            mTvNear.setText(type_filter);
	                                            nearFilterAdapter.setDatas(rangeMenu.sub_menus);
	                                            for (int i = 0;i<rangeMenu.sub_menus.size();i++) {
	                                                if(rangeMenu.sub_menus.get(i).checked){
	                                                    nearFilterAdapter.setCurIndex(i);
	                                                }
	                                            }
	                                        }
	                                    }
	                                    isExsitFilter = true;
	                                    mFilterMenu = filter_menu;
	                                } else {
	                                    mFilterMenu = null;
	                                    isExsitFilter = false;
	                                }
									
									setFilterList(true);
								}
								if (adapt != null) {
									if (currentPage < pageCount) {
							            adapt.setHasMore(true);
							        } else {
							            adapt.setHasMore(false);
							        }
								}
							} else {
								isClickFilter = false;
								selectKVPairList.clear();
								selectKVPairList.addAll(lastKVPairList);
								Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
	                            if (adapt != null) {
                                    adapt.setHasMore(false);
                                    adapt.notifyDataSetChanged();
                                }
								setFilterList(false);
							}
						} else {
							isClickFilter = false;
							currentPage = CldPoiNearSearch.getInstance().getPageNum();
						}
						break;
					}
					CldLog.p("searchType =" + searchType+"---currentPage="+currentPage);
					// Results with bus lines but no POIs are not redrawn here.
					if (sitesList.size() > 0) {
						if (currentChildIndex >= 0) {
							currentChildIndex = -1;
						}
						displayMapData (sitesList, busList, totalCount, true);
					}
				}
				isFilter = false;
				// After a correction's first page, message 2266 carries show_map 300 ms later and
				// clicks the map or list button.
				if ((searchKind == 0 || searchKind == 1) && currentPage == 1) {
					CldSearchResult result = CldPoiSearch.getInstance().getSearchResult();
					boolean isV3 = result != null && result.searchInfo != null ? CldPoiSearch.getInstance().getSearchResult().searchInfo.show_map : false;
					HFModesManager.sendMessageDelayed(null, 2266, isV3, null, 300);
				}
				searchKind = 2;
				isSelectRange = false;
			}
		});
		
		
		CldLog.i("clp", "搜索结果完成;currentPage="+currentPage);
	}
	
	/**
	 * Builds the rows for one page and publishes markers. Bus lines go first: all of them when the
	 * bus total is at most 2 (including -1), otherwise two plus a "view all lines" row. On a first
	 * search with a positive preferred count below the POI count, only the preferred POIs and a
	 * "show all N" footer are listed. Example: preferred 3, 10 POIs, 56 total, 4 bus lines give
	 * bus, bus, lines row, 3 POIs, footer. Otherwise every POI is appended and markers are capped
	 * at ten.
	 */
	private void displayMapData(List<Object> sitesList, List<Object> busList,
			int totalCount, boolean isSetList) {
		CldLog.i("clp", "busLineCount="+totalCount);
		List<Object> ListData = new ArrayList<Object>();
		if(sitesList != null && sitesList.size() > 0){
			int presentCount = -1;
			int totalCount2 = -1;
			switch (searchType) {
			case 0:
				presentCount = CldPoiSearch.getInstance().getPreferredCount();
				totalCount2 = CldPoiSearch.getInstance().getTotalCount();
				break;
			case 1:
				presentCount = CldPoiNearSearch.getInstance().getPreferredCount();
				totalCount2 = CldPoiNearSearch.getInstance().getTotalCount();
				break;
			}
				int busItemCount = 0;
				if (((presentCount > 0 && presentCount < sitesList.size())
						|| presentCount <= 0) && isFirstSearch) {
						if (busList != null && busList.size() > 0) {
							if (totalCount <= 2) {
								ListData.addAll(busList);
								busItemCount = busList.size();
							} else {
								ListData.addAll(busList.subList(0, 2));
								ListData.add("查看全部相关线路>>");
								busItemCount = 3;
							}
						}
						if (presentCount > 0 && sitesList.size() > presentCount) {
							currentPoiList.clear();
							currentPoiList.addAll(sitesList.subList(0, presentCount));
							currentGroupPoiList.clear();
							currentGroupPoiList.addAll(sitesList.subList(0, presentCount));
							currentChildPoiList.clear();
							ListData.addAll(sitesList.subList(0, presentCount));
							ListData.add("点击查看全部" + totalCount2 + "条结果");
							CldSearchResultUtil.searchResult(sitesList.subList(0, presentCount));
							zoomToFitSize(sitesList.subList(0, presentCount), false);
							displayList(ListData, busItemCount);
							return;
						} else if (presentCount <= 0 && ListData.size() > 0) {
							ListData.add("点击查看全部" + totalCount2 + "条结果");
							displayList(ListData, busItemCount);
							return;
						}
				}
					// Load-more appends to the marker lists, and the cap below then keeps the
					// first ten.
					if (isClickFilter) {
						currentPoiList.clear();
						currentGroupPoiList.clear();
						currentChildPoiList.clear();
					}
					currentPoiList.addAll(sitesList);
					currentGroupPoiList.addAll(sitesList);
					int max = currentPoiList.size() > 10 ? 10 : currentPoiList.size();
					currentPoiList = currentPoiList.subList(0, max);
					max = currentGroupPoiList.size() > 10 ? 10 : currentGroupPoiList.size();
					currentGroupPoiList = currentGroupPoiList.subList(0, max);
					CldLog.i("ScrollListener","currentPage--"+currentPage);
					// Markers are published only for the first page, so later pages leave the map
					// unchanged.
					if (currentPage == 1) {
						CldSearchResultUtil.searchResult(sitesList);
					}
					zoomToFitSize(sitesList, false);
					if (busList != null && busList.size() > 0) {
						if (totalCount <= 2) {
							ListData.addAll(busList);
							busItemCount = busList.size();
						} else {
							ListData.addAll(busList.subList(0, 2));
							ListData.add("查看全部相关线路>>");
							busItemCount = 3;
						}
					}
					ListData.addAll(sitesList);
					displayList(ListData, busItemCount);
		}
	}

	/**移动到坐标*/
	private void setMapCenter(int x, int y, boolean update) {
		if (currentPage < 2) {
			if (mMapView.getCursorMode() != 1) {
				mMapView.setCursorMode(1);
			}
			if (update) {
				HPDefine.HPWPoint mPoint = new HPWPoint();
				mPoint.x = x;
				mPoint.y = y;
				mMapView.setCenter(1, mPoint);
				mMapWidget.update(true);
			}
		}

	}
	
	/**
	 * Picks the advice type from CldPoiSearch's result type: location results take ADVICE_LOCATION
	 * and others ADVICE_CORRECT. It then scans the advices of the active search. advice ends up as
	 * the last string of the last matching entry, or "" when none match or for bus searches.
	 * CldPoiSearch must hold a result, because its resultType is read before any check.
	 */
	private void hasCorrect() { 
        advice = "";
        AdviceType type = AdviceType.ADVICE_CORRECT;
        switch (CldPoiSearch.getInstance().getSearchResult().resultType) {
        case RESULT_SEARCH:
            type = AdviceType.ADVICE_CORRECT;
            break;
        case RESULT_LOCATION:
            type = AdviceType.ADVICE_LOCATION;
            break;
        default:
            break;
        }
        List<QueryAdvice> advices = null;
        if (searchType == 0) {
            advices = CldPoiSearch.getInstance().getSearchResult().advices;
        } else if (searchType == 1){
            advices = CldPoiNearSearch.getInstance().getSearchResult().advices;
        } else {
            return;
        }
        if (advices != null && advices.size() > 0) {
            for (int i=0; i<advices.size(); i++) {
                QueryAdvice advice2 = advices.get(i);
                if (advices.get(i).type == type) {
                    for (int j = 0; j < advice2.advice.size(); j++) {
                        advice = advice2.advice.get(j);
                    }
                }
            }
        }
    }
	
	/**
	 * 按纠错后的关键字重新搜索
	 * @param keyword
	 */
	public void correctSearch(String keyword) {
		showProgress("正在加载...");
		searchKind = 1;
		searchByKey(0, "", keyword, null);
	}

	
	/**
	 * poi搜索
	 * @param pageNum
	 * @param city
	 * @param keyword
	 * @param menu 
	 */
	public void poiSearchKey(int pageNum, String city, String keyword, FilterMenu menu) {
		if (menu != null && menu.params != null && menu.params.size() > 0) {
			selectKVPairList.clear();
			selectKVPairList.addAll(menu.params);
		}
		CldPoiSearchOption option = new CldPoiSearchOption();
		switch (searchKind) {
			case 0://动态纠错
			{
				option.searchPattern = SearchPattern.SEARCH_ONLINE;
				option.pageNum = pageNum;
				option.city = city;
				option.keyword = mCldPoiSearchOption.keyword;
				option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
				option.location = mCldPoiSearchOption.location;
				option.noJump = true;
				option.searchFrom = SearchFrom.FROM_ADVICE_CITY;
				break;
			}
			case 1://手动纠错
			{
				option.searchPattern = SearchPattern.SEARCH_ONLINE;
				option.pageNum = pageNum;
				option.keyword = keyword;
				option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
				option.location = mCldPoiSearchOption.location;
				option.noJump = false;
				option.latLngBounds = mCldPoiSearchOption.latLngBounds;
				option.searchFrom = SearchFrom.FROM_ADVICE_CORRECT;
				break;
			}
			case 2://其他情况,比如筛选,加载更多
			{
				option = mCldPoiSearchOption;
				option.pageNum = pageNum;
				option.lstOfKv = selectKVPairList;
				option.menu = mFilterMenu;
				break;
			}
		}
		CldLog.i("clp", "搜索：pagenum="+pageNum+";keyword="+keyword);
		CldPoiSearch.getInstance().search(option);
	}
	
	/**
	 * The cancel callback does nothing, so the progress ends only when a result handler or
	 * MSG_ID_CANCEL_PROGRESS cancels it.
	 */
	private void showProgress(String msg) {
		CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**返回A页面*/
	private void reTurnToA() {
		HPDefine.HPWPoint mPoint = new HPWPoint();
		mMapView.getCenter(1,mPoint);
		mMapView.setCursorMode(0);
		mMapView.setCenter(0,mPoint);
		mMapWidget.update(true);
	}

	/**
	 *  筛选列表
	 *
	 */
	private class MyBaseAdapter extends BaseAdapter {
		Context context;
		List<FilterMenu> datas = new ArrayList<FilterMenu>();
		int curIndex = 0;
		int lastIndex = 0;
		int type;

		public MyBaseAdapter(Context context, int type) {
			this.context = context;
			this.type = type;
		}

		public void setCurIndex(int curIndex) {
			this.curIndex = curIndex;
		}

		public void setLastIndex(int lastIndex) {
			this.lastIndex = lastIndex;
		}

		public int getLastIndex() {
			return lastIndex;
		}

		public int getCurIndex() {
			return curIndex;
		}

		public List<FilterMenu> getDatas() {
			return datas;
		}

		/**
		 * Takes the list as given. A null list is allowed, and getCount reports it as empty.
		 */
		public void setDatas(List<FilterMenu> datas) {
			this.datas = datas;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		@Override
		public int getCount() {
			if (datas == null || datas.size() <= 0) {
				return 0;
			}
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers read entries through getDatas instead of this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.layout_search_results_filter_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			FilterMenu menu = datas.get(position);
			holder.tv.setText(menu.name);
			// The left category column hides the divider and marks its selection with a grey
			// background. Other columns color the divider green when checked.
			if (type != 1) {
				holder.iv.setVisibility(View.VISIBLE);
				if (menu.checked) {
					holder.iv.setBackgroundColor(getResources().getColor(R.color.green));
				} else {
					holder.iv.setBackgroundColor(getResources().getColor(R.color.line_color));
				}
			} else {
                holder.iv.setVisibility(View.INVISIBLE);
            }
			switch (type) {
			case 0:
			case 3: {
				holder.tv
						.setBackgroundDrawable(new ColorDrawable(getResources()
								.getColor(R.color.white)));
				if (menu.checked) {
					holder.tv.setTextColor(getResources().getColor(R.color.green));
				} else {
					holder.tv.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			}
			case 1: {
				if (menu.checked) {
					holder.tv.setTextColor(getResources().getColor(R.color.green));
					holder.tv.setBackgroundColor(getResources().getColor(R.color.poi_detail_f4f4f4));
				} else {
					holder.tv.setTextColor(getResources().getColor(R.color.black));
					holder.tv.setBackgroundColor(getResources().getColor(R.color.white));
				}
				break;
			}
			case 2: {
				holder.tv
						.setBackgroundDrawable(new ColorDrawable(getResources()
								.getColor(R.color.poi_detail_f4f4f4)));
				if (menu.checked) {
					holder.tv.setTextColor(getResources().getColor(R.color.green));
				} else {
					holder.tv.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			}
			}
			return convertView;
		}

		class Holder {
			CustomTextView tv;
			ImageView iv;

			public Holder(View v) {
				tv = (CustomTextView) v.findViewById(R.id.tv_filter);
                iv = (ImageView) v.findViewById(R.id.iv_filter_divider);
			}
		}
	}

	/**
	 * Resets every tab arrow and label color, then highlights the tab named by displayIndex. The
	 * category views are null-checked for the reset, but case 1 expects them to exist.
	 */
	private void setSelectFilter(){
	    mIvNear.setImageResource(R.drawable.an_icon);
	    if (mIvCategory != null) {
            mIvCategory.setImageResource(R.drawable.an_icon);
        }
		mIvSort.setImageResource(R.drawable.an_icon);
		mTvNear.setTextColor(getResources().getColor(R.color.poi_detail_212121));
        if (mTvCategory != null) {
            mTvCategory.setTextColor(getResources().getColor(R.color.poi_detail_212121));
        }
		mTvSort.setTextColor(getResources().getColor(R.color.poi_detail_212121));
		switch (displayIndex) {
			case 0:
				mIvNear.setImageResource(R.drawable.icon_shorten);
				mTvNear.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				mIvCategory.setImageResource(R.drawable.icon_shorten);
				mTvCategory.setTextColor(getResources().getColor(R.color.green));
				break;
			case 2:
				HFModesManager.setDrawable(mIvSort, 44571);
				mIvSort.setImageResource(R.drawable.icon_shorten);
				mTvSort.setTextColor(getResources().getColor(R.color.green));
				break;
		}
	}
	/**
	 * 筛选列表item点击事件
	 *
	 */
	private class BaseItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isClickFilter = true;
            view.setSelected(true);
            if (parent.getAdapter() != null) {
                List<FilterMenu> list = ((MyBaseAdapter) parent.getAdapter())
                        .getDatas();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        FilterMenu menu = list.get(i);
                        if (i == position) {
                            menu.checked = true;
                        } else {
                            menu.checked = false;
                        }
                    }
                }
                int type = ((MyBaseAdapter) parent.getAdapter()).getType();
                // The left category column keeps the dim backgrounds because the popup stays open
                // for a right-column choice.
                if (type != 1) {
                    mIvFilterListBgBelow.setVisibility(View.GONE);
                    mIvFilterListBgUp.setVisibility(View.GONE);
                }
				FilterMenu menu = list.get(position);
				switch (type) {
					case 0: {
						isFilter = true;
						if(menu.type == FilterMenuType.FILTER_MENU_RANGE){
						    isSelectRange = true;
						}
						indexFilterListflag = 0;
						CldNvStatistics.setPOISearch(menu.type.ordinal() + 1, menu.name);
						showProgress("正在加载...");
						searchByKey(0, "", "", menu);
						displayIndex = -1;
						setSelectFilter();
						if (popNear != null) {
							popNear.dismiss();
						}
			            nearFilterAdapter.setLastIndex(nearFilterAdapter
                                .getCurIndex());
						nearFilterAdapter.setCurIndex(position);
						nearFilterAdapter.notifyDataSetChanged();
						break;
					}
					case 1:{
					    if (menu.sub_menus != null && menu.sub_menus.size() > 0) {
                            rFilterAdapter.setDatas(menu.sub_menus);
	            			lFilterAdapter.setCurIndex(position);
                        } else {
    						if (popCategory != null) {
    							popCategory.dismiss();
    						}
    						mIvFilterListBgBelow.setVisibility(View.GONE);
                            mIvFilterListBgUp.setVisibility(View.GONE);
    						isFilter = true;
							if(menu.type == FilterMenuType.FILTER_MENU_RANGE){
							    isSelectRange = true;
							}
							indexFilterListflag = 1;
    						CldNvStatistics.setPOISearch(menu.type.ordinal() + 1, menu.name);
    						showProgress("正在加载...");
    						searchByKey(0, "", "", menu);
    						displayIndex = -1;
    						setSelectFilter();
    						
    						// A left entry without sub menus becomes the only right-column entry,
    						// so the committed right index is 0.
    						List<FilterMenu> menuList = new ArrayList<FilterMenu>();
    						menuList.add(menu);
    						rFilterAdapter.setDatas(menuList);
    						lFilterAdapter.setLastIndex(lFilterAdapter.getCurIndex());
    						lFilterAdapter.setCurIndex(position);
    						rFilterAdapter.setLastIndex(rFilterAdapter.getCurIndex());
    						rFilterAdapter.setCurIndex(0);
                        }
						lFilterAdapter.notifyDataSetChanged();
						rFilterAdapter.notifyDataSetChanged();
						break;
					}
					case 2:{
						if (popCategory != null) {
							popCategory.dismiss();
						}
						isFilter = true;
						if(menu.type == FilterMenuType.FILTER_MENU_RANGE){
						    isSelectRange = true;
						}
						FilterMenu lmenu = lFilterAdapter.getDatas().get(lFilterAdapter.getCurIndex());
						indexFilterListflag = 2;
						// The statistic records the left column's parent entry, not the tapped
						// right entry.
						CldNvStatistics.setPOISearch(lmenu.type.ordinal() + 1, lmenu.name);
						showProgress("正在加载...");
						searchByKey(0, "", "", menu);
						displayIndex = -1;
						setSelectFilter();
						rFilterAdapter.setLastIndex(rFilterAdapter.getCurIndex());
						rFilterAdapter.setCurIndex(position);
						rFilterAdapter.notifyDataSetChanged();
						break;
					}
					case 3: {
						if (popSort != null) {
							popSort.dismiss();
						}
						isFilter = true;
						if(menu.type == FilterMenuType.FILTER_MENU_RANGE){
						    isSelectRange = true;
						}
						indexFilterListflag = 3;
						CldNvStatistics.setPOISearch(menu.type.ordinal() + 1, menu.name);
						showProgress("正在加载...");
						searchByKey(0, "", "", menu);
						displayIndex = -1;
						setSelectFilter();
						sortFilterAdapter.setLastIndex(sortFilterAdapter
								.getCurIndex());
						sortFilterAdapter.setCurIndex(position);
						sortFilterAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

	}

	/**给listview做滑动监听*/
	private class BaseTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("top", "mListView--onTouch--");
			if (!mHoverView.canInterceptEvent()&&(mLvPoiTable.getFirstVisiblePosition() != 0||(mLvPoiTable.getChildAt(0)!=null&&mLvPoiTable.getChildAt(0).getTop()<0))) {
				Log.i("top", "mListView--requestDisallow--"+true);
				mLvPoiTable.getParent().requestDisallowInterceptTouchEvent(true);
				mHoverView.setRegainFlag(false);
			} else {
				Log.i("top", "mListView--requestDisallow--"+false);
				mLvPoiTable.getParent().requestDisallowInterceptTouchEvent(false);
				mHoverView.setRegainFlag(true);
			}
			return false;
		}
		
	}

	/**
	 * Shows the dim backgrounds and the popup for the index, creating it on first use and placing
	 * it at windowPos. -1 shows nothing.
	 */
	private void showFilterPopWindow(int hasShow) {
	    if (hasShow != -1) {
	        mIvFilterListBgBelow.setVisibility(View.VISIBLE);
	        mIvFilterListBgUp.setVisibility(View.VISIBLE);
        }
		switch (hasShow) {
		case 0: {
			if (popNear != null) {
				popNear.showAtLocation(mViewFilterNear, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			} else {
				popNear = getFilterPopWindow(mViewFilterNear, hasShow);
				popNear.showAtLocation(mViewFilterNear,Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			}
			break;
		}
		case 1: {
			if (popCategory != null) {
				popCategory.showAtLocation(mViewFilterCategory, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			} else {
				popCategory = getFilterPopWindow(mViewFilterCategory, hasShow);
				popCategory.showAtLocation(mViewFilterCategory,Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			}
			break;
		}
		case 2: {
			if (popSort != null) {
				popSort.showAtLocation(mViewFilterSort, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			} else {
				popSort = getFilterPopWindow(mViewFilterSort, hasShow);
				popSort.showAtLocation(mViewFilterSort,Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
			}
			break;
		}
		}
	}

	/**
	 * The popup spans the screen width and is 245dp tall. It is not focusable and ignores outside
	 * touches, and an empty ColorDrawable is set as its background.
	 */
	private PopupWindow getFilterPopWindow(View contentView, int type) {
	    int h = CldModeUtils.dip2px(245);
        PopupWindow pop = new PopupWindow(contentView, getActivity().getResources().getDisplayMetrics().widthPixels, h, false);
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
		pop.setBackgroundDrawable(new ColorDrawable());
		return pop;
	}

	@Override
	public boolean back() {
		clickFilterPopWindow(-1);
		boolean isS1ContainerExist = HFModesManager.getMapMode().isExistFragment("S1");
		boolean isN11ContainerExist = HFModesManager.getMapMode().isExistFragment("N11");
		if (isS1ContainerExist) {
			HFModesManager.returnToMode("S1");
		} else {
			HFModesManager.returnMode();
			if (!isN11ContainerExist) {
				CldAUtil.clickSearch();
			}
		}
		return true;
	}

	@Override
	public boolean speech() {
		clickFilterPopWindow(-1);
		if (HFModesManager.getMapMode().isExistFragment("S1")) {
			HFModesManager.returnToMode("S1");
		} else {
			HFModesManager.returnMode();
			CldAUtil.clickSearch();
		}
		HFModesManager.sendMessage(null, 2268, null, null);
		return true;
	}

	@Override
	public boolean close() {
		clickFilterPopWindow(-1);
		if (CldNvBaseEnv.isEMode()) {
			reTurnToA();
		}
		CldModeUtils.hideALayer();
		CldMoreUtil.mIsShowMoreFragment = false;
		HFModesManager.exitMode();
		return true;
	}

	@Override
	public boolean clickText(String name) {
		clickFilterPopWindow(-1);
		boolean isS1ContainerExist = HFModesManager.getMapMode().isExistFragment("S1");
		boolean isN11ContainerExist = HFModesManager.getMapMode().isExistFragment("N11");
		if (isS1ContainerExist) {
			HFModesManager.returnToMode("S1");
		} else {
			HFModesManager.returnMode();
			if (isN11ContainerExist) {
				int poiX = getIntent().getIntExtra("x", 0);
				int poiY = getIntent().getIntExtra("y", 0);
				Intent intent = new Intent();
				intent.setClass(getContext(), CldNaviCtx.getClass("S1"));
				intent.putExtra("searchType", 1);
				intent.putExtra("poiX", poiX);
				intent.putExtra("poiY", poiY);
				HFModesManager.createMode(intent, 0, "S1");
			} else {
				CldAUtil.clickSearch();
			}
		}
		HFModesManager.sendMessage(null, 2267, name, null);
		return true;

	}

	@Override
	public void stateTop(boolean isAdmin) {
		mMctrl.setVisibility(View.GONE);
		if (isAdmin) {
			handler.sendEmptyMessageDelayed(SHOW_FILTER, 250); // 顶视再打开筛选
		} else {
			handler.sendEmptyMessage(SHOW_FILTER);
		}
	}

	@Override
	public void stateMiddle(int currentState) {
		mMctrl.setVisibility(View.GONE);
		moveMapToPoiCenter(true);
	}

	@Override
	public void stateBottom(int currentState) {
		mMctrl.setVisibility(View.VISIBLE);
		moveMapToPoiCenter(false);
		setLayout();
	}

	@Override
	public void waitFor(float distance) {
		if (mRlFilter == null || !isExsitFilter) {
			return;
		}
		if ((mRlFilter.getTranslationY() + distance) < 0) {
			mRlFilter.setTranslationY(0);
		} else if ((mRlFilter.getTranslationY() + distance) > mRlFilter.getHeight()) {
			mRlFilter.setTranslationY(mRlFilter.getHeight());
			mHoverView.setFilterFlag(false);
			mRlFilter.setVisibility(View.INVISIBLE);
			mIvFilterListBgTransparent.setVisibility(View.GONE);
		} else {
			mHoverView.setFilterFlag(true);
			mRlFilter.setVisibility(View.VISIBLE);
			mIvFilterListBgTransparent.setVisibility(View.VISIBLE);
			mRlFilter.setTranslationY(mRlFilter.getTranslationY() + distance);
		}
	}

	@Override
	public void hideMctrl() {
	    if (mMctrl != null) {
            mMctrl.setVisibility(View.GONE);
        }
	}
	/**
	 * what codes for the local handler, separate from the numbered mode messages handled by
	 * HMIOnMessageListener.
	 */
	private final int UPDATE_DATA = 0;//更新地图显示的数据
	private final int MSG_LOCATION = 1;//移动地图到当前点
	private final int MSG_SCROLL_TOP = 2;
	private final int MSG_UPDATE_INIT = 3;
	private final int UPDATE_HOTSPOT_FLAG = 4;
	
	private final int SHOW_FILTER = 5;
	private final int MSG_ID_SEE_IMG_LOGO = 6;
	private final int MSG_ID_CANCEL_PROGRESS = 7;
	
	
	/**
	 * 处理地图与界面消息
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 1027:
				mMapWidget.update(true);
				break;
			case 2002:
				mMapWidget.update(true);
				break;
			case 2004:
			{
				// A map tap while the panel is in the middle only lowers it. The logo timer is
				// skipped.
				if (mHoverView != null && mHoverView.getCurrentState() == 1) {
					mHoverView.setStateToBottom();
					break;
				}
				isShowCldLogo = false;
				onUpdate();
				handler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				handler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO,3000);
				CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
				break;
			}
			case 2065:
			{
			    CldLog.p("B1B1 MSG_ID_HOTSPOT_CLICK_SEARCHRESULT");
				updateLayerVisable(5, null);
				ArrayList<MapMarker> markList = (ArrayList<MapMarker>) msg.obj;
				onClickSearchResultMark(markList);
				break;
			}
			case 2071:
			{
				if (msg.obj != null && msg.obj instanceof CldPoiInfo) {
					CldPoiInfo poiInfo = (CldPoiInfo) msg.obj;
					CldMapApi.setMapCursorMode(1);
					CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
					final HPWPoint mPoint = new HPWPoint();
                    mPoint.x = poiInfo.getX();
                    mPoint.y = poiInfo.getY();
                    // The water marker is placed when the smooth move ends, so it lands on the
                    // final position.
                    CldModeUtils.smoothMoveMap(CldModeB1.this, CldMapApi.getBMapCenter(), mPoint, true, new CldModeUtils.ISmoothMoveMapListener() {
                        
                        @Override
                        public void onMoveEnd(HPWPoint point) {
                            CldWaterManager.setWaterPos(mPoint, null);
                        }
                    });
					updateLayerVisable(4, poiInfo);
					CldKPayPoiAPI.getInstance().getPayPoiDetail(poiInfo.uid,
                            new CldBllKPayPoi.ICldGetPayPoiDetailListener() {
                                @Override
                                public void onGetPayPoiDetailResult(int errCode, CldPayPoi poi) {
                                    if (errCode == 0 && poi != null) {
                                        final List<CldPoiInfo> poiInfoList = new ArrayList<CldPoiInfo>();
                                        CldPoiInfo info = CldNvPayPoi.getInstance().convertPayPoi2Info(poi);
                                        poiInfoList.add(info);
                                        // Pay POI details come back as message 2101, which opens
                                        // type-3 details and sets poitype 0.
                                        sendMessage(2101, poiInfoList);
                                    }
                                }
                            });
				}
				break;
			}
			case 2085:								// 绘制地图显示的形状
			case 2088:
				if (currentGroupPoiList != null && currentGroupPoiList.size() > 0) {
					setPoiShape((CldPoiInfo)currentGroupPoiList.get(0));
				}
				mMapWidget.update(true);
				break;
			case 2099:
			{
				List list = (List) msg.obj;
				if (list != null && list.size() > 0) {
					updateLayerVisable(2, (CldPoiInfo) list.get(0));
					poitype = 1;
				}
				break;
			}
			case 2101:
			{
				List list = (List) msg.obj;
				if (list != null && list.size() > 0) {
					updateLayerVisable(3, (CldPoiInfo) list.get(0));
					poitype = 0;
				}
				break;
			}
			case 2266:
			{
				// true clicks the map button, false the list button. The value is show_map sent
				// after a correction.
				Boolean msgMessageObj =(Boolean) msg.obj;
				if (msgMessageObj) {
					((Button) getButton(WIDGET_ID_BTN_MAP).getObject()).performClick();
					break;
				}
				((Button) getButton(WIDGET_ID_BTN_LIST).getObject()).performClick();
				break;
			}
			case 2270:
			{
				closeAdvice();
				break;
			}
			case 2382:
			{
			    CldLocationUtil.dealClickMyLoc(CldModeB1.this);
				CldNvStatistics.onEvent("eVerticalFunction_Event", "eLocation_Value");
				getLocation();
				break;
			}
			case 2007:
			{
				isShowCldLogo = false;
				onUpdate();
				break;
			}
			case 2008:
			case 2010:
			case 2011:
			{
				isShowCldLogo = false;
				onUpdate();
				handler.removeMessages(MSG_ID_SEE_IMG_LOGO);
				handler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO,3000);
				break;
			}
			case 2009:
			{
				long_press_map(msg);
				break;
			}
			case 2012:{
				isNeedShowLayer = false;
				
				HPVector2D mPoint = (HPVector2D) msg.obj;
				HPLPoint mLPoint = new HPLPoint();
				mLPoint.x =  (long) mPoint.x;
				mLPoint.y =  (long) mPoint.y;
				HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
				CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(mLPoint, poiLabel);
				// A label counts as hit only when its point exists and both coordinates are
				// non-zero. The hit is forwarded as 2013 and the panel stays where it is.
				if (poiLabel.getPoint() != null && poiLabel.getPoint().x != 0 && poiLabel.getPoint().y != 0) {
					HFModesManager.sendMessage(null, 2013, poiLabel, null);
					return;
				}
				if (mHoverView != null) {
					mHoverView.setStateToBottom();
				}
				break;
			}
			case 2013:			// 热点点击
			{
				poitype = 0;
				isNeedShowLayer = true;
				CldMapApi.setMapCursorMode(1);			// 把地图移过去
				CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
				CldWaterManager.setVisible(false);
				HPMapAPI.HPMdPoiLabel poiLabel = (HPMapAPI.HPMdPoiLabel) msg.obj;
			    HPWPoint poiWPoint = poiLabel.getPoint();
                CldPositonInfos.PositionInfor info = new CldPositonInfos.PositionInfor();
                // A label without a name is shown as an unnamed map point.
                if (TextUtils.isEmpty(poiLabel.wstrName)) {
                    info.poiName = "地图上的点";
                } else {
                    info.poiName = poiLabel.wstrName;
                }
                info.poiX = poiWPoint.x;
                info.poiY = poiWPoint.y;
                poiX = poiWPoint.x;
                poiY = poiWPoint.y;
                info.typeCode = (int) poiLabel.ulTypeCode;
                info.poiId = poiLabel.lPoiID+"";
                updateLayerVisable(4, CldPoiSearchUtil.positionInfoToPoiSpec(info));

				
				Intent intent = new Intent(getContext(), CldModeP1.class);
				toP1 = true;
				ArrayList list = new ArrayList();
				for (CldPoiInfo cldPoiInfo : (List<CldPoiInfo>) (List) currentGroupPoiList) {
					list.add(cldPoiInfo);
				}
				intent.putParcelableArrayListExtra("searchPoiInfos", list);
				intent.putExtra("poiInfo", CldPoiSearchUtil.positionInfoToPoiSpec(info));
				intent.putExtra("PoiType", 4);
				intent.putExtra("isFromSearch", true);
				intent.putExtra("initShowTab", true);
				intent.putExtra("keyword", mTitleHoverView.getEtSearchkey().getText().toString());
				intent.putExtra("existTapMap", true);
				HFModesManager.createMode(intent);
				break;
			}
			case 2021:
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			case 2022:
			{
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			}
			case 2023:
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			default:
				break;
			}
		}
	}

	/** 消息处理 */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // Key-up events are consumed here. Back closes popups and returns one mode, unless a route
        // is being planned.
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            	// While a route is being planned, the event is
            	// passed on. Other keys of this event subtype are consumed.
            	if (eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            		if (CldRoute.isPlanningRoute()) {
            			return false;
            		}
            		clickFilterPopWindow(-1);
            		HFModesManager.returnMode();
            	}
            	return true;
			}
        }
        return super.onMessageProc(eventArgument);
    }

	/**
	 * Collection icon setting saved in onResume. onPause restores both the collection and
	 * often-used icons from it.
	 */
	private boolean mCollectionState;
	/**
	 * Copy of the nearby option made in onInit with pageCapacity 10. searchNear uses it when the
	 * singleton's option no longer matches searchNearKey.
	 */
	private CldPoiNearSearchOption nearSearchOption;
	/**
	 * Keyword searchNear compares with the singleton's option. Filter menus with parameters clear
	 * it, so later nearby pages use the copy made in onInit.
	 */
	private String searchNearKey;
}
