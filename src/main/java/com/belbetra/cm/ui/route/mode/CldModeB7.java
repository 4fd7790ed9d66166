/*
 * Shows one bus line on the map with a swipeable bottom pager. Page 0 summarises the line, and
 * pages 1 and up each show one station with share, go-here, nearby, collection and detail buttons.
 * The selection lives in curBusIndex and curBusPlatformSpec. Three sources set it: the intent
 * extra read in initData, page swipes in PageChangeListener, and marker taps in message 2037. Each
 * source then relies on updateView, which either fits the whole line on screen or centres on the
 * chosen station. onInit runs initData before initControls because the pager adapter reads
 * mBusLineSpec.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

public class CldModeB7 extends BaseHFModeFragment {
    private HFMapWidget mMapWidget;
    private HPMapView mMapView;
    private HFViewPagerWidget busStationPager;
    private BusStationMarkerAdapter mStationAdapter;
    /**
     * Bus line taken from the CldSearchBusLineUtil singleton in initData; while null the adapter
     * reports zero pages.
     */
    private CldSearchSpec.CldBusLine mBusLineSpec = null;
    /**
     * Bounds of the title bar, used by the screen-settings callback to start the map area below
     * it.
     */
    private HFWidgetBound mMapBoundportrait;
    /**
     * Station of the current page; null on the overview page.
     */
    private CldSearchSpec.CldBusStation curBusPlatformSpec = null;
    /**
     * Pager page index: 0 is the line overview and page k shows station k-1 of getBusStations();
     * stays -1 when the intent carried no extras.
     */
    private int curBusIndex = -1;
    /**
     * Bounds of the bottom info pager, used to compute the vertical map centre.
     */
    private HFWidgetBound mLayPageBound;

    /**
     * Widget ids that HMIONCtrlClickListener switches on; 1, 8 and 9 are bound by name in
     * initControls, the others are set on page widgets in instantiateItem.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_LAY_POI = 2;
    
    private final int WIDGET_ID_LBL_BUS = 3;
    private final int WIDGET_ID_LBL_PLATFORM = 4;
    private final int WIDGET_ID_LBL_FIRST = 5;
    private final int WIDGET_ID_LBL_END = 6;
    private final int WIDGET_ID_LBL_PRICE = 7;
    private final int WIDGET_ID_LBL_TITLE = 8;
    
    private final int WIDGET_ID_BTN_RIGHT = 9;
    private final int WIDGET_ID_BTN_DETAIL = 10;
    private final int WIDGET_ID_IMG_STAR = 11;
    private final int WIDGET_ID_IMG_GROUP = 12;
    
    
    private final int WIDGET_ID_POI_AREA = 13;
    private final int WIDGET_ID_POI_SHARE = 14;
    private final int WIDGET_ID_POI_DETAIL = 15;
    private final int WIDGET_ID_POI_GOHERE = 16;
    private final int WIDGET_ID_POI_AROUND = 17;
    private final int WIDGET_ID_POI_COLLECTION = 18;
    private final int WIDGET_ID_BTN_POI_DETAIL = 19;
    private final int WIDGET_ID_IMG_BG_BUS = 20;
    
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener(); // 控制器点击事件

    @Override
    protected boolean onInit() {
        // 获取顶部区域
        HFLayerWidget pnaviLay = getLayer("layTitlebar");
        mMapBoundportrait = pnaviLay.getBound();

        // 获取底部信息窗区域
        HFLayerWidget mLayPage = getLayer("layPage");
        mLayPageBound = mLayPage.getBound();

        // The map engine asks for screen settings through this callback. Once the title-bar bound
        // is known, it moves the map area below the title bar and returns false; otherwise it
        // returns true untouched.
        CldMapUpdateListener.setCldOupSettingListener(new CldMapUpdateListener.ICldOupSettingListener() {
            @Override
            public boolean onOutSetting(HPMapAPI.HPMapScreenSettings outSettings) {
                boolean isLand = true;

                if (mMapBoundportrait != null) {
                    // 获取AC区域
                    int master_left = mMapBoundportrait.getLeft();
                    int master_top = mMapBoundportrait.getTop() + mMapBoundportrait
                            .getHeight();
                    // Horizontal centre is the midpoint of the current master area, e.g. left 0
                    // and right 720 give 360.
                    short center_x = (short)((outSettings.getMaster().getLeft() + outSettings
                            .getMaster().getRight()) >> 1);
                    // The master top cancels out, so this is half the pager's top, e.g. pager top
                    // 900 gives a centre at 450, the middle of the space above the pager.
                    short center_y = (short)((outSettings.getMaster().getTop() + (mLayPageBound
                            .getTop() - outSettings.getMaster().getTop())) >> 1);
                    CldModeUtils.setOutSetting(outSettings, master_left, master_top, center_x,
                            center_y);
                    isLand = false;
                }

                return isLand;
            }
        });
        // 设定安全区属性

        initData();

        initLayers();

        // 初始化地图Map控件
        initMapView();

        // 初始化控件
        initControls();

        CldSearchBusLineUtil.getInstance().saveBusLineStation();

        // Only when the intent preselected a station: zoom to level 3 on it and move the pager to
        // its page.
        if (curBusPlatformSpec != null) {
            HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
            // Location values are cast to long, dropping any fractional part, before going into
            // the world point.
            in_wPoint.setX((long)curBusPlatformSpec.location.longitude);
            in_wPoint.setY((long)curBusPlatformSpec.location.latitude);
            CldMapApi.setZoomLevel(3);
            mMapView.setCenter(1, in_wPoint);
            mMapWidget.update(true);

            if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                // A -1 index maps to page 0.
                busStationPager.setCurrentItem(curBusIndex == -1 ? 0 : curBusIndex);

                // The ripple marker is placed only where isShowWater allows; otherwise any
                // existing one is destroyed.
                if (!isShowWater()) {
                    CldWaterManager.destroy();
                } else {

                    CldWaterManager.setWaterPos(in_wPoint, null);
                }
            }

            // 更新界面
            onUpdate();
        }

        return super.onInit();
    }

    /**
     * 初始化地图控件
     */
    private void initMapView() {
        // Replaces the map view taken from sysEnv in initData with the widget's own view and sets
        // cursor mode 1, which onPageSelected restores if it drops to 0.
        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        mMapWidget.update(true);
    }

    /**
     * 获取并且初始化控件
     * 
     */
    @Override
    protected boolean initControls() {
        // The message listener handles map events 2037, 2002 and 2007; the click listener is
        // shared by the title buttons and every pager page.
        this.setOnMessageListener(new HMIOnMessageListener());
        this.setListener(mClickListener);

        CldModeUtils.initCommonControls(this, mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        busStationPager = (HFViewPagerWidget)CldModeUtils.findWidgetByName(this, "PageControl1");
        ViewPager viewPager = busStationPager.getViewPager();

        mStationAdapter = new BusStationMarkerAdapter();
        // The adapter is set before the page listener, and both read the fields filled by
        // initData.
        busStationPager.setAdapter(mStationAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // title
        HFLabelWidget lblTitle = getLabel(WIDGET_ID_LBL_TITLE);
        // Title shows the line name kept in the CldSearchBusLineUtil singleton.
        String busName = CldSearchBusLineUtil.getInstance().getName();
        lblTitle.setText(busName);

        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Maps the page to a station, e.g. swiping to page 3 selects station index 2 and sets
         * curBusIndex 3; page 0 clears the station so updateView shows the overview.
         */
        @Override
        public void onPageSelected(int position) {

            if (CldMapApi.getMapCursorMode() == 0) {
                CldMapApi.setMapCursorMode(1);
            }

            if (position != 0) {
                curBusPlatformSpec = (CldSearchSpec.CldBusStation)mBusLineSpec.getBusStations().get(position - 1);
            } else {
                curBusPlatformSpec = null;
            }
            curBusIndex = position;

            updateView();

            // Re-shows the ripple layer after updateView, which may have destroyed or moved it.
            CldWaterManager.setVisible(true);
        }

    }

    private class BusStationMarkerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        @Override
        public int getCount() {
            // One page per station plus the overview page, e.g. 12 stations give 13 pages.
            return mBusLineSpec != null ? mBusLineSpec.getBusStations().size() + 1 : 0;
        }

        /**
         * Each page is a copy of the same layer. Widgets are looked up by name, and if any of the
         * checked ones is missing the page is returned without ids, listeners or text.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            HFLayerWidget layPage = (HFLayerWidget)container;

            HFLabelWidget lblBus = (HFLabelWidget)layPage.findWidgetByName("lblBus");
            HFLabelWidget lblPlatform = (HFLabelWidget)layPage.findWidgetByName("lblPlatform");
            HFLabelWidget lblFirst = (HFLabelWidget)layPage.findWidgetByName("lblFirst");
            HFLabelWidget lblEnd = (HFLabelWidget)layPage.findWidgetByName("lblEnd");
            HFLabelWidget lblPrice = (HFLabelWidget)layPage.findWidgetByName("lblPrice");
            HFImageWidget imgBGBus = (HFImageWidget)layPage.findWidgetByName("imgBGBus");
            HFImageWidget imgFirst = (HFImageWidget)layPage.findWidgetByName("imgFirst");
            HFImageWidget imgEnd = (HFImageWidget)layPage.findWidgetByName("imgEnd");
            HFImageListWidget imgDetails = (HFImageListWidget)layPage
                    .findWidgetByName("imgDetails");

            HFLabelWidget lblPoiName1 = (HFLabelWidget)layPage.findWidgetByName("lblPoiName1");
            HFButtonWidget btnPoiShare1 = (HFButtonWidget)layPage.findWidgetByName("btnPoiShare1");
            HFButtonWidget btnGoHere4 = (HFButtonWidget)layPage.findWidgetByName("btnGoHere4");
            HFButtonWidget btnAround1 = (HFButtonWidget)layPage.findWidgetByName("btnAround1");
            HFButtonWidget btnPoiDetails1 = (HFButtonWidget)layPage.findWidgetByName("btnPoiDetails1");
            HFButtonWidget btnCollection = (HFButtonWidget)layPage.findWidgetByName("btnCollection");
            HFImageListWidget imgCollection = (HFImageListWidget)layPage
                    .findWidgetByName("imgCollection");
            HFLabelWidget lblPoiArea1 = (HFLabelWidget)layPage.findWidgetByName("lblPoiArea1");

            if (lblBus == null || lblPlatform == null || lblFirst == null || lblEnd == null
                    || lblPrice == null || imgBGBus == null
                    || btnPoiShare1 == null || btnGoHere4 == null || btnAround1 == null
                    || btnCollection == null || btnPoiDetails1 == null) {

                return layPage;
            }

            // Every page gets the same ids, so a click is told apart by id only; the current
            // station comes from curBusPlatformSpec, not from the page clicked.
            lblBus.setId(WIDGET_ID_LBL_BUS);
            lblBus.setOnClickListener(mClickListener);
            lblPlatform.setId(WIDGET_ID_LBL_PLATFORM);
            lblPlatform.setOnClickListener(mClickListener);
            lblFirst.setId(WIDGET_ID_LBL_FIRST);
            lblFirst.setOnClickListener(mClickListener);
            lblEnd.setId(WIDGET_ID_LBL_END);
            lblEnd.setOnClickListener(mClickListener);
            lblPrice.setId(WIDGET_ID_LBL_PRICE);
            lblPrice.setOnClickListener(mClickListener);
            imgBGBus.setId(WIDGET_ID_IMG_BG_BUS);
            imgBGBus.setOnClickListener(mClickListener);

            btnPoiShare1.setId(WIDGET_ID_POI_SHARE);
            btnPoiShare1.setOnClickListener(mClickListener);
            btnGoHere4.setId(WIDGET_ID_POI_GOHERE);
            btnGoHere4.setOnClickListener(mClickListener);
            btnAround1.setId(WIDGET_ID_POI_AROUND);
            btnAround1.setOnClickListener(mClickListener);
            btnCollection.setId(WIDGET_ID_POI_COLLECTION);
            btnCollection.setOnClickListener(mClickListener);
            btnPoiDetails1.setId(WIDGET_ID_BTN_POI_DETAIL);
            btnPoiDetails1.setOnClickListener(mClickListener);

            // Page 0 shows the line summary widgets and hides the station widgets; station pages
            // do the reverse.
            if (position == 0) {
                CldModeUtils.setWidgetVisible(true, lblBus, lblPlatform, lblFirst, lblEnd,
                        lblPrice, imgFirst, imgEnd);

                CldModeUtils.setWidgetVisible(false, lblPoiName1, btnPoiShare1, btnGoHere4,
                        btnPoiDetails1, btnCollection, imgCollection, lblPoiArea1, btnAround1,
                        imgDetails);

                lblBus.setText(CldSearchBusLineUtil.getInstance().getName());

                // Price label stays empty when the price is empty, otherwise price "2" becomes
                // "票价2元".
                lblPrice.setText(CldRouteUtil.isEmpty(CldSearchBusLineUtil.getInstance().getPrice()) ? ""
                        : "票价" + CldSearchBusLineUtil.getInstance().getPrice() + "元");
                lblFirst.setText(CldSearchBusLineUtil.getInstance().getStartTime());
                lblEnd.setText(CldSearchBusLineUtil.getInstance().getEndTime());
                lblPlatform.setText(CldSearchBusLineUtil.getInstance().getPlatForm());

            } else {
                CldModeUtils.setWidgetVisible(false, lblBus, lblPlatform, lblFirst, lblEnd,
                        lblPrice, imgFirst, imgEnd);

                CldModeUtils.setWidgetVisible(true, lblPoiName1, btnPoiShare1, btnGoHere4,
                        btnPoiDetails1, btnCollection, imgCollection, lblPoiArea1, btnAround1,
                        imgDetails);

                // Page p shows station p-1, matching the +1 offset used by getCount.
                CldSearchSpec.CldBusStation mBusPlatformSpec = (CldSearchSpec.CldBusStation)mBusLineSpec.getBusStations().get(
                        position - 1);

                lblPoiName1.setText(mBusPlatformSpec.name);
                String dis = CldModeUtils.getDistanceByLoc(
                        (long)mBusPlatformSpec.location.longitude,
                        (long)mBusPlatformSpec.location.latitude, false);
                String adress = mBusPlatformSpec.address;

                // The address is appended only when not empty, so distance text D and address A
                // give "D | A".
                if (!"".equals(adress)) {
                    dis += " | " + adress;
                }
                lblPoiArea1.setText(dis);
               
            }

            return layPage;
        }

    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // The common handler runs first, and the mode's own switch runs only when it returns
            // false.
            if (!CldModeUtils.onCommClickHandler(CldModeB7.this, widget.getId(),
                    CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {

                switch (widget.getId()) {
                    // These four ids log the same detail event and return to the previous mode.
                    case WIDGET_ID_BTN_LEFT:
                    case WIDGET_ID_BTN_DETAIL:
                    case WIDGET_ID_POI_DETAIL:
                    case WIDGET_ID_IMG_BG_BUS:
                    {
                        CldNvStatistics.onEvent("eSearchPOI_Event",
                                "eSearchPOI_DetailValue");
                        HFModesManager.returnMode();
                    }
                        break;
                    case WIDGET_ID_BTN_RIGHT:{
                        // Hides the A layer and clears the bus-line singleton before going back to
                        // mode "A", so the next visit starts from fresh data.
                        CldModeUtils.hideALayer();
                        CldSearchBusLineUtil.getInstance().clear();
                        HFModesManager.returnToMode("A");
                    }
                    break;
                    case WIDGET_ID_POI_SHARE: { // 按钮_POI_分享
                        // Each station action runs only when checkBusSpecIsVaild accepts the
                        // current station.
                        if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                            CldShareUtil.createPoiShare(curBusPlatformSpec.name, "",
                                    (long)curBusPlatformSpec.location.longitude,
                                    (long)curBusPlatformSpec.location.latitude);
                            CldNvStatistics.onEvent("eSearchPOI_Event",
                                    "eSearchPOI_ShareValue");
                        }
                    }

                        break;
                    case WIDGET_ID_POI_GOHERE: {// 按钮_POI_去这

                        if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                            // Builds a route position from the station's point and name and hands
                            // it to the navigation entry.
                            HPRoutePlanAPI.HPRPPosition mPoisition = new HPRoutePlanAPI.HPRPPosition();
                            HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
                            in_wPoint.setX((long)curBusPlatformSpec.location.longitude);
                            in_wPoint.setY((long)curBusPlatformSpec.location.latitude);
                            mPoisition.setPoint(in_wPoint);

                            mPoisition.setName(curBusPlatformSpec.name);
                            CldUiRouteUtil.jumpHomePageToNavi(mPoisition);
                            CldNvStatistics.onEvent("eSearchPOI_Event",
                                    "eSearchPOI_GoHereValue");
                        }

                    }
                        break;
                    case WIDGET_ID_POI_AROUND:// 按钮_POI周边
                        if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                            // The nearby search takes int coordinates, unlike the long casts used
                            // elsewhere in this mode.
                            CldPoiSearchUtil.jumpNear(curBusPlatformSpec.name, (int)curBusPlatformSpec.location.longitude,
                                    (int)curBusPlatformSpec.location.latitude);
                        }
                        
                        break;
                    case WIDGET_ID_POI_COLLECTION:
                        if (CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                            // Same position as go-here, but it is passed to the plan page instead
                            // of navigation.
                            HPRoutePlanAPI.HPRPPosition mPoisition = new HPRoutePlanAPI.HPRPPosition();
                            HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
                            in_wPoint.setX((long)curBusPlatformSpec.location.longitude);
                            in_wPoint.setY((long)curBusPlatformSpec.location.latitude);
                            mPoisition.setPoint(in_wPoint);

                            mPoisition.setName(curBusPlatformSpec.name);
                            CldUiRouteUtil.jumpHomePageToPlan(mPoisition);
                            CldNvStatistics.onEvent("eSearchPOI_Event",
                                    "eSearchPOI_CollectionValue");
                        }

                        break;
                    case WIDGET_ID_BTN_POI_DETAIL:
                    {
                        // The only difference between the two calls is the boolean, true when a
                        // mode named "B4" exists.
                        if (HFModesManager.existMode("B4")) {
                            CldModeUtils.getPoiDetails(getContext(), 0, 0, true,
                                    curBusPlatformSpec, null);
                        } else {
                            CldModeUtils.getPoiDetails(getContext(), 0, 0, false,
                                    curBusPlatformSpec, null);
                        }
                    }

                        break;
                    default:
                        break;
                }
            }
        }

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // A marker tap carries an Overlay that is a MapMarker holding the station as its
                // data. drawIndex is zero-based, so drawIndex 4 gives page 5, and a missing
                // drawIndex gives -1+1 = 0, the overview branch of updateView.
                case 2037: {
                    Overlay overlay = (Overlay)msg.obj;
                    MapMarker mark = (MapMarker) overlay;
                    curBusPlatformSpec = (CldSearchSpec.CldBusStation) mark.getDataEx();
                    curBusIndex = overlay.getBundle().getInt("drawIndex", -1) + 1;

                    updateView();

                }
                    break;
                case 2002:
                    // Redraws the map widget.
                    mMapWidget.update(true);
                    break;
                case 2007: {
                    // Only while a station page is shown: fits the whole line into the map widget
                    // and moves the pager back to the overview page.
                    if (curBusIndex != 0 && curBusIndex != -1) {
                        int mapWidth = mMapWidget.getObject().getWidth();
                        int mapHeight = mMapWidget.getObject().getHeight();

                        CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), mapWidth,
                                mapHeight, true, 8);

                        busStationPager.setCurrentItem(0);
                    }

                    break;
                }
                default:
                    break;
            }

        }
    }

    private void initData() {
        mMapWidget = getMapWidget();
        // This map view is replaced in initMapView by the map widget's own view.
        mMapView = sysEnv.getMapView();

        mBusLineSpec = CldSearchBusLineUtil.getInstance().getmBusLineSpec();

        // Fits all waypoints of the line into the map widget's current size so the first frame
        // shows the whole line.
        if (mBusLineSpec != null) {
            int mapWidth = mMapWidget.getObject().getWidth();
            int mapHeight = mMapWidget.getObject().getHeight();

            CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), mapWidth, mapHeight, true,
                    8);
        }
        if (getIntent().getExtras() != null) {
            // A clickIndex of 0 gives page 1; a missing extra gives -1+1 = 0. With no extras at
            // all, curBusIndex stays -1.
            curBusIndex = getIntent().getIntExtra("clickIndex", -1) + 1; // 页面0为线路总览，站点从1开始
            if (curBusIndex != 0) {
                // Reads the station list, so it needs mBusLineSpec to be non-null whenever a
                // station index is passed.
                curBusPlatformSpec = (CldSearchSpec.CldBusStation)mBusLineSpec.getBusStations().get(curBusIndex - 1);
            }
        }

    }
    
    @Override
    public void onResume() {
        // Shows the "busline" hot-spot group and hides "searchResultTag"; onPause swaps them back,
        // so bus markers appear only while this mode is active.
        CldKclanUtil.initTmcSwitch(this); // 设置拥堵
        CldHotSpotManager.getInstatnce().setDrawHotSpot(true);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", false);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("busline", true);
        CldWaterManager.setVisible(true);
        super.onResume();
    }
    
    @Override
    protected boolean onUpdate() {
        // Redraws the map, then draws the scale bar.
        mMapWidget.update(true);
        // 写比例尺
        CldMapSurround.drawScal();
        return super.onUpdate();
    }
    
    @Override
    public void onPause() {
        // Reverses the visibility set in onResume and hides the ripple layer.
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", true);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("busline", false);
        CldWaterManager.setVisible(false);
        super.onPause();
    }

    @Override
    protected String getModeName() {
        return "B7.lay";
    }

    /**
     * 判断当前的有没有选中水波中，如果没有隐藏水波 如果有就显示水波
     */
    private boolean isShowWater() {
        // False for the overview page, page 1 and the page equal to getPlatCount(), true
        // otherwise; e.g. with getPlatCount() 10, pages 2 through 9 get the ripple but 0, 1 and 10
        // do not, and -1 counts as true.
        return curBusIndex != 0 && curBusIndex != 1
                && curBusIndex != CldSearchBusLineUtil.getInstance().getPlatCount();

    }

    private void updateView() {
        // The overview drops the ripple and fits every waypoint of the line into the map widget.
        if (curBusIndex == 0) { // 全览情况下
            CldWaterManager.destroy();
            int mapWidth = mMapWidget.getObject().getWidth();
            int mapHeight = mMapWidget.getObject().getHeight();

            CldMapApi.zoomProperScal(mBusLineSpec.getWayPoints(), mapWidth, mapHeight, true,
                    8);

            mMapWidget.update(true);
        } else {

            // An invalid station returns early, skipping the final onUpdate.
            if (!CldSearchBusLineUtil.checkBusSpecIsVaild(curBusPlatformSpec)) {
                return;
            }

            // Keeps the pager in step when the selection came from a marker tap rather than a
            // swipe.
            busStationPager.setCurrentItem(curBusIndex == -1 ? 0 : curBusIndex);
            final HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
            in_wPoint.setX((long)curBusPlatformSpec.location.longitude);
            in_wPoint.setY((long)curBusPlatformSpec.location.latitude);

            // Without a ripple the map zooms to level 3 and centres on the station at once.
            if (!isShowWater()) {
                CldWaterManager.destroy();
                CldMapApi.setZoomLevel(3);
                mMapView.setCenter(1, in_wPoint);

                mMapWidget.update(true);
            } else {
                // The old ripple is destroyed before a new one is placed, and the zoom and
                // centring wait for its animation to end; in_wPoint is final so the listener can
                // use it.
                CldWaterManager.destroy();
                CldWaterManager.setWaterPos(in_wPoint, new CldMapAnimation.ICldMapAnimationListener() {

                    @Override
                    public void onAnimationStart(CldMapAnimation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(CldMapAnimation animation) {
                    }

                    @Override
                    public void onAnimationEnd(CldMapAnimation animation) {
                        CldMapApi.setZoomLevel(3);
                        mMapView.setCenter(1, in_wPoint);
                        mMapWidget.update(true);

                    }
                });
            }

        }

        // Refreshes the map and scale bar after either branch.
        this.onUpdate();
    }

}
