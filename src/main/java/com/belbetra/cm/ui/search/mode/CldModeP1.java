/*
 * Shows one point in a draggable detail panel over the map: a searched or collected POI, a
 * reverse-geocoded spot, a tapped map label, the user's own location, or a bus station or line.
 * onInit copies the launch extras into fields such as poiType, mPoiSpec, busLine and the search
 * list, and initControls builds the panel and starts the first load through getPoiData or
 * getGeoData. Replies come back through initData, which calls showBusline or showPoi to fill the
 * views, and through getBdData, which asks for extra online details picked by the POI's kind. Map
 * taps, long presses, label, marker and hot-spot clicks arrive as numbered messages in
 * HMIOnMessageListener, which replaces mPoiSpec and runs the same load path again. Panel gestures,
 * movePoiInMapCenter and setMapControlHeight keep the map centre, zoom and control strip matched
 * to how far the panel is open.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.detail.CldSuperCarUtil;
import com.belbetra.cm.ui.edog.util.CldEdogAutoApi;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldKuEventListDialog;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldPanelUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldCollectUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.view.OnlineDataLoadView;
import com.belbetra.cm.ui.search.view.PoiBeilongView;
import com.belbetra.cm.ui.search.view.PoiChargingPileView;
import com.belbetra.cm.ui.search.view.PoiHotelView;
import com.belbetra.cm.ui.search.view.PoiParkView;
import com.belbetra.cm.ui.search.view.PoiPhotoDialog;
import com.belbetra.cm.ui.search.view.PoiRenlingView;
import com.belbetra.cm.ui.search.view.PoiSoufangView;
import com.belbetra.cm.ui.search.view.PoiSuperCarView;
import com.belbetra.cm.ui.search.view.PoiTabView;
import com.belbetra.cm.ui.search.view.PoiTuhuView;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomGridView;
import com.belbetra.cm.ui.view.CustomPoiDetailView;
import com.belbetra.cm.ui.view.CustomScrollView;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.ui.view.MapControlView;
import com.belbetra.cm.ui.view.TitleHoverView;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.PassStationLine;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面：兴趣点页（显示一个搜索结果的详细信息。）
 */
public class CldModeP1 extends BaseHFModeFragment implements View.OnClickListener, CldOnPoiSearchResultListener,
        PoiTabView.IPoiTabViewClickListener
{
    /**
     * Launch kind of the shown point, read from the PoiType extra and rewritten by map events: 3
     * after a long press, 4 after tapping a map label, -1 for the own-location list message, 0 for
     * a team destination. Values -1 and 5 get the own-location treatment (fixed title, no route
     * button, add-new footer), and 3 skips the delayed first re-centre.
     */
    private int poiType = 0;// poi类型

    /**
     * Read from the isFrom extra; in this class it is only written to the log.
     */
    private boolean isFromMap = false;

    /**
     * True unless the page was opened from a search; handed to mapControlView in initControls.
     */
    private boolean isFromModeA = true;

    String seatchKey = "";

    /**
     * Favourite record for the shown point, rebuilt by setFavoriteStatus and set to null whenever
     * a map event picks a new point; favorite() takes its displayName as the name to save, and a
     * rename in the favourite dialog writes back into it.
     */
    private FavoritePoiInfo favoriteInfo;

    private LayoutInflater mLayoutInflater;

    // 专门画板图层
    private HFLayerWidget layerWidget;

    /**
     * Read from the isDetail extra; in this class it is only written to the log.
     */
    private boolean isDetail = true;

    private String TAG = "CldModeP1---";

    // 垂直滚动框
    private CustomScrollView scrollview;

    // 滚动区域移动控件
    private CustomPoiDetailView scrollviewMoveLayout;

    // 内容
    private ViewGroup layoutContent;

    /**
     * Route button; toggleRouteFavoriteVisible hides it and also detaches its click listener, and
     * restores both when showing it.
     */
    private CustomButton btnRoute;

    // 上报
    private ViewGroup layoutReport;

    // 新增
    private ViewGroup layoutNew;

    // 认领
    private ViewGroup layoutRenling;

    /**
     * Lower content block; its minimum height is set to screen height minus 40 dp in initControls
     * and to the full screen height in resetLayout.
     */
    private ViewGroup layoutBottom;

    // 非在线信息-LayoutSpotInfo
    private LinearLayout layoutContentDetail;

    // 底层游标卡尺
    private PoiTabView poiTabViewBottom;

    // 顶层游标卡尺
    private PoiTabView poiTabViewTop;

    // 顶部标题区域
    private TitleHoverView titleHoverView;

    // 顶部按钮区域
    private ViewGroup layoutTitle;

    /**
     * The POI currently shown. Search replies, reverse geocoding, marker clicks and map events
     * replace it, so many methods return early or skip work when it is null.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec = null;

    /**
     * gotoReport picks the road feedback form when this is 4. initData resets it to 0, setPoiData
     * and showBusline set it from the shown data, and the group-buy reply sets 5 or 0.
     */
    private int operationType = 0;// 热点类型 0：自选点 1：新增点 2：公交站点 3：公交线路
    // 4进行中道路 5家/公司 6流行热点 7精准热点

    // 返回
    private ImageButton btnBack;

    // 收藏
    private ImageButton btnFavorite;

    // 分享
    private ImageButton btnShare;

    private MapControlView mapControlView;

    // 标题
    private CustomTextView txtTitle;

    // 图片区域
    private ViewGroup layoutPhoto;

    // 电话
    private ViewGroup layoutPhoneDetail;

    // 结果区域
    private ViewGroup layoutSubPoi;

    // 分组类型区域(gdv_sub_poi)
    private CustomGridView gdvSubPoi;

    // poi子检索子热点选择服务
    private SubPoiAdapter subPoiAdapter;

    // 显示更多,收起
    private CustomButton btnShow;

    private CustomTextView txtPicCount;

    private ImageView imgPhoto;

    // 公交站信息区域
    private ViewGroup layoutPassStations;

    // 公交站信息文字
    private CustomTextView txtPassStations;

    /**
     * Bus line taken from CldSearchBusLineUtil when a busPlatformIndex extra above -2 is passed;
     * while it is non-null, initData draws the bus view instead of a POI and map taps are
     * disabled.
     */
    private CldSearchSpec.CldBusLine busLine;

    /**
     * Chosen station on busLine, or null when the whole line is shown.
     */
    private CldSearchSpec.CldBusStation busPlatform;

    /**
     * Station index from the launch extra: the default -2 means no bus line, -1 means the line
     * with no station, and 0 or more selects a station. Tapping a station marker (message 2066)
     * replaces it with the marker's drawIndex.
     */
    private int busPlatformIndex;

    /**
     * Holder for the extra-detail view built by getBdData and requestPoiDetails; setLoading and
     * setLoadError switch it to its waiting and failure states while setDataView puts the finished
     * view in.
     */
    private OnlineDataLoadView layoutBD;

    private View lineSpace;

    private LinearLayout lsvCoupon;

    private LinearLayout lsvGroupBuy;

    private CustomButton btnShowGroupBuy;

    private CustomButton btnShowCoupon;

    private View viewLinePhone;

    /**
     * Whether the group-buy list is expanded; setGroupBuyExpanded stores it and the show button
     * flips it.
     */
    private boolean isShowMore;

    /**
     * Whether the coupon list is expanded; setCouponExpanded stores it and the show button flips
     * it.
     */
    private boolean isShowMoreCoupon;

    /**
     * Booking view kept so onActivityResult can hand the date chosen in the calendar back to it.
     */
    private PoiHotelView hotelView;

    private PoiPhotoDialog photoDialog;

    /**
     * Photo URLs from the latest extra-detail reply; showPhotos passes them to the dialog,
     * txtPicCount shows their number and clearBdData empties it.
     */
    private List<String> imgList = new ArrayList<String>();

    /**
     * Picks the view built when requestPoiDetails answers: 1 for the maintenance kind, 2 for the
     * website kind.
     */
    private int claimType = 0;

    /**
     * Screen press point from the launch intent; when both coordinates differ from -1 and poiType
     * is 3, the drop animation starts there.
     */
    private float pressX = -1;

    private float pressY = -1;

    private boolean isShowTitle = false;

    /**
     * True while the panel is collapsed to its bottom tab; clickSubPoi then pans smoothly instead
     * of top-half centring, and setMapControlHeight and movePoiInMapCenter use it to choose height
     * and zoom handling.
     */
    private boolean isShowTab = false;

    /**
     * Opened from a search result list; turns on group-marker drawing and search history, and lets
     * getPoiData skip the point lookup for plain POIs.
     */
    private boolean isFromSearch = false;

    /**
     * Opened from the collection list; the hover title then shows the keyword instead of its
     * default text.
     */
    private boolean isFromCollection = false;

    /**
     * Title text for search and collection pages; when the extra is empty it falls back to
     * mPoiSpec's name.
     */
    private String keyword = "";

    /**
     * Cleared by the first onResume, so only later resumes re-centre the map and redraw the POI
     * shape; the first placement is done by initControls.
     */
    private boolean isFirst = true;

    /**
     * Copy of the search result list from the intent; addSearchListInfos turns it into the marker
     * group.
     */
    private List<CldSearchSpec.CldPoiInfo> searchPoiInfos;

    /**
     * Locations of those results that have one; with more than one entry, movePoiInMapCenter fits
     * the map around all of them when the panel drops to its tab.
     */
    private List<LatLng> searchLatLngs;

    /**
     * Set false when a bus line is passed in, so the map tap, label and long-press messages return
     * at once.
     */
    private boolean mapCanClickOrLongClick = true;

    private String imgSource = "";// 图片来源

    /**
     * Points drawn as the search-result marker group: the search list (plus mPoiSpec if it is not
     * in it) or just mPoiSpec. parentIndex indexes into it, and clickSubPoi reads the parent back
     * from it.
     */
    private List<Object> currentGroupPoiList = new ArrayList<Object>();

    /**
     * Index into mPoiSpec's sub-POIs, -1 when the parent itself is shown; while it is 0 or more,
     * back navigation first returns to the parent instead of leaving.
     */
    private int currentChildIndex = -1;// 当前分组中的数据

    /**
     * When set, favourite, share, search history and re-centring use this sub-POI's name, place
     * and id instead of the parent's.
     */
    private CldSearchSpec.CldPoiInfo currentSubPoiInfo;// 当前分组选择的数据

    /**
     * Skips the map re-centre on the first half-open or tab state reported after entering the
     * page.
     */
    private boolean isFirstShowTab = true;

    /**
     * When set, back and the location button leave through HFModesManager at once, and the hover
     * title and friend report button are shown.
     */
    private boolean existTapMap = false;// 是否从侧边栏界面跳转过来

    /**
     * Group-buy entries from the latest getPoiGroupsAndCoupons reply; addGroupBuyItems draws one
     * row per entry.
     */
    private List<CldSapKBDevelopParm.CldNearCoupon> nearGroupslist = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();

    /**
     * Coupon entries from the same reply; addCouponItems draws one row per entry.
     */
    private List<CldSapKBDevelopParm.CldNearCoupon> nearCouponslist = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();

    /**
     * Height of the map strip left above the half-open panel, 250 dp in pixels; used as the fit
     * height and, halved, as the centre row when the point is shown on the top half.
     */
    private int topHeight = 0;

    /**
     * Zoom saved before the half-open view zooms in, restored when the panel returns to its tab;
     * -1 means nothing saved yet and the restore then uses level 2.
     */
    private int currentZoomLevel = -1;// 当前的缩放级别

    public static boolean isSearchAssociation = false;// 是否是联想搜索

    /**
     * Launch flag: true starts the panel collapsed at its tab instead of half open.
     */
    private boolean initShowTab = false;// 初始化是否显示Tab

    private boolean addCurrent = true;// 默认把数据添

    /**
     * Index of the shown POI in currentGroupPoiList; used to highlight its marker and as the key
     * of its shape points in the child list.
     */
    private int parentIndex = 0;

    /**
     * Zoom reached when the map was last fitted to all search results; movePoiInMapCenter compares
     * it with currentZoomLevel to tell whether the user zoomed since.
     */
    private int searchLastZoomLevel = -1;

    /**
     * True while a hot spot picked on the map is shown in the tab; re-centring then targets
     * spotLatlng, and a map tap returns to mode A.
     */
    private boolean isShowSpot = false;

    /**
     * Centre row of the top strip, half of topHeight; if dip2px(250) gives 750, this is 375.
     */
    private short topCenterY;

    /**
     * Centre column of the top strip, half the screen width, e.g. 540 on a 1080-pixel-wide screen.
     */
    private short topCenterX;

    /**
     * Point of the shown hot spot; movePoiInMapCenter uses it only when both coordinates are
     * non-zero.
     */
    private LatLng spotLatlng = new LatLng();

    /**
     * Kclan display switch read at creation and in each onResume; setRoadSpotVisible(true) puts
     * this value back on pause after the page turned the layer off.
     */
    private boolean isKFellowOpen = CldKclanSetting.isViewKFellowOpen();

    private boolean isRcEventOpen = CldKclanSetting.isViewRcEventOpen();

    /**
     * Whether search-result markers are visible; from the intent, then set true by label taps,
     * long presses and marker clicks, false for a team destination.
     */
    private boolean showMarker = true;

    /**
     * Set when a back-key press starts on this page, so only a press and release both seen here
     * triggers returnMode.
     */
    private boolean isKeyDown = false;

    /**
     * Values of the calendar_type extra; onActivityResult maps check-in to date slot 0 and
     * check-out to slot 1 of hotelView.
     */
    public final static int CALENDAR_TYPE_IN = 100;

    public final static int CALENDAR_TYPE_OUT = 102;

    @Override
    protected boolean onInit()
    {
        // All extras are read before initControls and initData run, because both branch on
        // poiType, busLine, mPoiSpec and the search flags set here.
        isFromMap = getIntent().getBooleanExtra("isFrom", false);
        poiType = getIntent().getIntExtra("PoiType", 0);
        pressX = getIntent().getFloatExtra("pressX", -1);
        pressY = getIntent().getFloatExtra("pressY", -1);
        isDetail = getIntent().getBooleanExtra("isDetail", true);
        existTapMap = getIntent().getBooleanExtra("existTapMap", false);
        mPoiSpec = (CldSearchSpec.CldPoiInfo) getIntent().getParcelableExtra("poiInfo");
        isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);
        isFromCollection = getIntent().getBooleanExtra("isFromCollection", false);
        showMarker = getIntent().getBooleanExtra("showMarker", true);
        // Copies the search list and collects each result's location; a result with no location
        // stays in searchPoiInfos but is left out of searchLatLngs.
        if (isFromSearch)
        {
            searchPoiInfos = new ArrayList<CldSearchSpec.CldPoiInfo>();
            ArrayList<CldSearchSpec.CldPoiInfo> searchList = getIntent().getParcelableArrayListExtra("searchPoiInfos");
            if (searchList != null)
            {
                searchPoiInfos.addAll(searchList);
                searchLatLngs = new ArrayList<LatLng>();
                for (CldSearchSpec.CldPoiInfo dicPoiInfo : searchList)
                {
                    if (dicPoiInfo.location != null)
                    {
                        searchLatLngs.add(dicPoiInfo.location);
                    }
                }

            }
        }
        // A page not opened from a search clears earlier search markers first, so only this point
        // ends up in the marker group.
        if (!isFromSearch)
        {
            CldSearchResultUtil.clearSearchResultData();
            isFromModeA = true;
        }
        else
        {
            isFromModeA = false;
        }
        initShowTab = getIntent().getBooleanExtra("initShowTab", false);
        keyword = getIntent().getStringExtra("keyword");
        sysEnv = CldNvBaseEnv.getHpSysEnv();

        // Default -2 means no bus line; any higher value, -1 included, loads the current line from
        // CldSearchBusLineUtil and turns off map tap handling.
        busPlatformIndex = getIntent().getIntExtra("busPlatformIndex", -2);
        if (busPlatformIndex > -2)
        {
            mapCanClickOrLongClick = false;
            busLine = CldSearchBusLineUtil.getInstance().getmBusLineSpec();
            // The size check stops an index from the intent reading past the station list; a bad
            // index leaves busPlatform null and the whole line is shown.
            if (busPlatformIndex >= 0 && busLine.getBusStations() != null && busLine.getBusStations().size() > busPlatformIndex)
            {
                busPlatform = (CldSearchSpec.CldBusStation) busLine.getBusStations().get(busPlatformIndex);
            }
        }
        CldLog.i(TAG, "onInit--isFromMap--" + isFromMap + "--PoiType--" + poiType + "--isDetail--" + isDetail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("info"))
            {
                favoriteInfo = (FavoritePoiInfo) bundle.get("info");
            }
        }

        // Falls back to the shared CldModeUtils.poispec only when neither a bus line nor a pending
        // hotel detail exists.
        if (busLine == null && CldHotelDetailUtil.mHotelDetail == null)
        {
            if (mPoiSpec == null)
            {
                mPoiSpec = CldModeUtils.poispec;
            }
        }
        // poiX and poiY keep the starting coordinates; the point lookup callback writes them into
        // whatever record it returns.
        if (mPoiSpec != null)
        {
            poiX = (long) mPoiSpec.getX();
            poiY = (long) mPoiSpec.getY();
        }
        else if (busPlatform != null)
        {
            if (busPlatform.location != null)
            {

                poiX = (int) busPlatform.location.longitude;
                poiY = (int) busPlatform.location.latitude;
            }
        }
        initControls();
        initData();
        return super.onInit();
    }

    @Override
    protected String getModeName()
    {
        return "B8.lay";
    }

    protected HPMapView mMapView;

    /**
     * Wires the panel and picks the first load by poiType: 3 plays the drop animation and
     * reverse-geocodes, 4 looks the point up and pans to it, -1 and 5 reverse-geocode as own
     * location, and other values look the POI up at the tab or half open per initShowTab.
     */
    @Override
    protected boolean initControls()
    {
        // The map view is taken here before any centring, since movePoiInMapCenter and clickSubPoi
        // call mMapView and mMapWidget.
        mMapWidget = getMapWidget();
        if (null != mMapWidget)
        {
            mMapView = mMapWidget.getMapView();
            mMapWidget.update(true);
        }
        mLayoutInflater = LayoutInflater.from(getContext());
        // The panel is placed in the Mode_Layer layer, filling it in both directions (-1 is
        // MATCH_PARENT); layoutContent is handed to it later through setContent.
        layerWidget = findLayerByName("Mode_Layer");
        layoutContent = (ViewGroup) mLayoutInflater.inflate(R.layout.layout_poi_detail, null);
        scrollviewMoveLayout = new CustomPoiDetailView(getContext());
        layerWidget.addView(scrollviewMoveLayout, -1, -1);
        layoutReport = (ViewGroup) layoutContent.findViewById(R.id.layout_report);
        layoutNew = (ViewGroup) layoutContent.findViewById(R.id.layout_new);
        layoutRenling = (ViewGroup) layoutContent.findViewById(R.id.layout_renling);
        layoutBottom = (ViewGroup) layoutContent.findViewById(R.id.layout_bottom);

        layoutPhoto = (ViewGroup) layoutContent.findViewById(R.id.layout_photo_scroll);
        layoutPassStations = (ViewGroup) layoutContent.findViewById(R.id.layout_pass_stations);
        txtPassStations = (CustomTextView) layoutContent.findViewById(R.id.txt_pass_stations);
        poiTabViewTop = (PoiTabView) layoutContent.findViewById(R.id.poi_tab_view_top);
        imgPhoto = (ImageView) layoutContent.findViewById(R.id.img_photo);
        // topHeight and the two centre values must be set before any movePoiInMapCenter call,
        // including the delayed one posted below.
        topHeight = CldModeUtils.dip2px(250);
        topCenterY = (short) (topHeight / 2);
        topCenterX = (short) (HFModesManager.getScreenWidth() / 2);
        layoutContentDetail = (LinearLayout) layoutContent.findViewById(R.id.layout_detail);
        poiTabViewBottom = (PoiTabView) layoutContent.findViewById(R.id.poi_tab_view_bottom);
        scrollview = (CustomScrollView) layoutContent.findViewById(R.id.scrollview);
        poiTabViewBottom.setScrollView(scrollview);
        btnRoute = (CustomButton) layoutContent.findViewById(R.id.btn_route);
        btnRoute.setOnClickListener(this);

        layoutSubPoi = (ViewGroup) layoutContent.findViewById(R.id.layout_sub_poi_detail);
        mapControlView = (MapControlView) layoutContent.findViewById(R.id.map_control);
        mapControlView.isFromModeA = isFromModeA;
        viewLinePhone = layoutContent.findViewById(R.id.view_line_phone);

        layoutTitle = (ViewGroup) layoutContent.findViewById(R.id.layout_titlebar);
        btnBack = (ImageButton) layoutTitle.findViewById(R.id.btn_back);
        btnFavorite = (ImageButton) layoutTitle.findViewById(R.id.btn_favorite);
        btnShare = (ImageButton) layoutTitle.findViewById(R.id.btn_share);
        txtTitle = (CustomTextView) layoutTitle.findViewById(R.id.txt_title);
        txtPicCount = (CustomTextView) layoutContent.findViewById(R.id.txt_pic_count);
        lineSpace = layoutContent.findViewById(R.id.line_space);
        btnShare.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        layoutReport.setOnClickListener(this);
        layoutNew.setOnClickListener(this);
        layoutRenling.setOnClickListener(this);
        layoutBD = (OnlineDataLoadView) layoutContent.findViewById(R.id.layout_bd);

        gdvSubPoi = (CustomGridView) layoutContent.findViewById(R.id.gdv_sub_poi);
        btnShow = (CustomButton) layoutContent.findViewById(R.id.btn_show);

        titleHoverView = (TitleHoverView) layoutContent.findViewById(R.id.layout_title_hover);
        // Only back is handled, leaving through returnMode; the other hover callbacks return
        // false.
        titleHoverView.setListener(new TitleHoverView.TitleViewHoverListener()
        {
            @Override
            public boolean speech()
            {
                return false;
            }

            @Override
            public boolean clickText(String text)
            {
                return false;
            }

            @Override
            public boolean close()
            {
                return false;
            }

            /**
             * 返回键
             */
            @Override
            public boolean back()
            {
                returnMode(true);
                return true;
            }
        });

        layoutPhoneDetail = (ViewGroup) layoutContent.findViewById(R.id.layout_phone_detail);
        layoutPhoneDetail.setOnClickListener(this);

        // 团购和优惠相关操作
        btnShowGroupBuy = (CustomButton) layoutContent.findViewById(R.id.btn_show_group_buy);
        btnShowCoupon = (CustomButton) layoutContent.findViewById(R.id.btn_show_coupon);
        btnShowGroupBuy.setOnClickListener(this);
        btnShowCoupon.setOnClickListener(this);
        lsvGroupBuy = (LinearLayout) layoutContent.findViewById(R.id.lsv_group_buy);
        lsvCoupon = (LinearLayout) layoutContent.findViewById(R.id.lsv_coupon);

        btnShow.setOnClickListener(this);
        // The grid lists mPoiSpec's sub-POIs; tapping one goes through clickSubPoi with its
        // position.
        subPoiAdapter = new SubPoiAdapter();
        gdvSubPoi.setAdapter(subPoiAdapter);
        // 去除selector
        gdvSubPoi.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gdvSubPoi.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                clickSubPoi(position);
            }
        });

        scrollviewMoveLayout.setContent(layoutContent, scrollview);
        scrollviewMoveLayout.setViewPhoto(layoutPhoto);

        // A bus line with no chosen station has no route, share or favourite buttons.
        if (busLine != null && busPlatform == null)
        {
            // 公交线路的时候
            toggleRouteFavoriteVisible(false, false);
        }
        else
        {
            toggleRouteFavoriteVisible(true, true);
        }
        if (existTapMap)
        {
            mapControlView.setFriendReportBtnVisible(true);
            titleHoverView.setVisibility(View.VISIBLE);
        }
        // Panel limits: 0, a 50 dp title and a bottom edge at screen height minus the tab's full
        // content height; setPoiData, showBusline and setSubPoiInfo pass the same values after
        // content changes.
        scrollviewMoveLayout.setScreenParam(0, CldModeUtils.dip2px(50), HFModesManager.getScreenHeight()
                - poiTabViewBottom.getContentHeight(true), false);

        scrollviewMoveLayout.initView();
        layoutBottom.setMinimumHeight(HFModesManager.getScreenHeight() - CldModeUtils.dip2px(40));
        // Each panel state swaps detail content, bottom tab, map controls and title bar; only
        // atHalfPosition and showBottomTable move the map, and both skip that on the first state
        // after entering, which isFirstShowTab marks.
        scrollviewMoveLayout.setGestureStateListener(new CustomPoiDetailView.GestureStateListener()
        {
            @Override
            public void showTitle()
            {
                CldLog.v("a-listener", "showTitle");
                layoutContentDetail.setVisibility(View.VISIBLE);
                poiTabViewBottom.setVisibility(View.GONE);
                toggleTitleBar(1);
                isShowTitle = true;
                isShowTab = false;
                mapControlView.setVisibility(View.GONE);
            }

            @Override
            public void showFavorite()
            {
                CldLog.v("a-listener", "showFavorite");
                isShowTab = false;
                layoutContentDetail.setVisibility(View.VISIBLE);
                poiTabViewBottom.setVisibility(View.GONE);
                toggleTitleBar(0);
                mapControlView.setVisibility(View.GONE);
            }

            @Override
            public void atHalfPosition()
            {
                CldLog.v("a-listener", "atHalfPosition");
                if (!isFirstShowTab)
                {
                    // Half open: centres the point on the top strip and zooms in, saving the zoom
                    // first.
                    movePoiInMapCenter(true);
                }
                isShowTitle = false;
                isFirstShowTab = false;
                isShowTab = false;
                mapControlView.setVisibility(View.GONE);
                toggleTitleBar(0);
            }

            @Override
            public void showBottomTable()
            {
                CldLog.v("a-listener", "showBottomTable");
                isShowTab = true;
                layoutContentDetail.setVisibility(View.GONE);
                poiTabViewBottom.setVisibility(View.VISIBLE);
                if (!isFirstShowTab)
                {
                    // At the tab: centres on the whole map and restores the saved zoom or fits the
                    // search results.
                    movePoiInMapCenter(false);
                }
                isFirstShowTab = false;
                mapControlView.setVisibility(View.VISIBLE);
                titleHoverView.setVisibility(View.VISIBLE);
                layoutTitle.setVisibility(View.GONE);
            }

            @Override
            public void bottomTableUpward()
            {
                CldLog.v("a-listener", "bottomTableUpward");
                layoutContentDetail.setVisibility(View.VISIBLE);
                poiTabViewBottom.setVisibility(View.GONE);
                mapControlView.setVisibility(View.GONE);
                toggleTitleBar(0);
                titleHoverView.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.VISIBLE);
            }

        });
        // Runs 100 ms later. With the tab hidden it zooms and centres on the top half without
        // saving the old zoom; with the tab showing, isSaveZoom false leaves zoom and centre
        // alone. Long-pressed points (poiType 3) are skipped.
        scrollviewMoveLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (poiType != 3)
                {
                    movePoiInMapCenter(300, poiTabViewBottom.getVisibility() != View.VISIBLE, false);
                }
            }
        }, 100);
        // Default footer: claim and report shown, add-new hidden; the branches below and
        // setNewReportVisible may change it.
        layoutNew.setVisibility(View.GONE);
        layoutRenling.setVisibility(View.VISIBLE);
        layoutReport.setVisibility(View.VISIBLE);
        if (poiType == 3)
        {
            scrollviewMoveLayout.setInitAtBottom(false);
            isShowTab = true;

            if (pressX != -1 && pressY != -1)
            {
                // The drop animation runs only when the launch gave a press point; the water
                // marker is hidden at once and shown 20 ms after the animation starts.
                CldWaterManager.startDropAni(pressX, pressY, new CldMapAnimation.ICldMapAnimationListener()
                {
                    @Override
                    public void onAnimationStart(CldMapAnimation ani)
                    {
                        mHandler.sendEmptyMessageDelayed(MSG_ID_WATER_SHOW, 20);
                    }

                    @Override
                    public void onAnimationRepeat(CldMapAnimation ani)
                    {

                    }

                    @Override
                    public void onAnimationEnd(CldMapAnimation ani)
                    {
                        // When the drop ends, the markers are redrawn, parentIndex highlighted and
                        // the water marker hidden again.
                        updateMarker();
                        CldSearchResultUtil.setSelectImg(parentIndex, -1);
                        CldWaterManager.setVisible(false);
                    }
                });
                CldWaterManager.setVisible(false);
            }
            setMapControlHeight(false, true);
            getGeoData();
        }
        else if (poiType == 4)
        {
            // Tapped label: the panel starts at its tab, the point is looked up, and the map pans
            // to mPoiSpec's coordinates.
            scrollviewMoveLayout.setInitAtBottom(false);
            isShowTab = true;
            setMapControlHeight(false, true);
            getPoiData(null, true);
            if (mPoiSpec != null)
            {
                HPDefine.HPWPoint hMapPoint = new HPDefine.HPWPoint();
                hMapPoint.x = (int) mPoiSpec.getX();
                hMapPoint.y = (int) mPoiSpec.getY();
                CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), hMapPoint, true, new CldModeUtils.ISmoothMoveMapListener()
                {

                    @Override
                    public void onMoveEnd(HPDefine.HPWPoint hppoint)
                    {

                    }
                });
            }
        }
        else
        {
            mapControlView.setVisibility(View.GONE);
            // A POI whose name starts with 我的位置 is treated as the own-location page (poiType -1).
            if (mPoiSpec != null && mPoiSpec.name.startsWith("我的位置"))
            {
                poiType = -1;
            }
            // Own location is reverse-geocoded, shows add-new instead of claim, and hides the
            // route button but keeps favourite and share.
            if (poiType == -1 || poiType == 5)
            {
                getGeoData();
                layoutNew.setVisibility(View.VISIBLE);
                layoutRenling.setVisibility(View.GONE);
                toggleRouteFavoriteVisible(false, true);
                scrollviewMoveLayout.setInitAtBottom(false);
            }
            else
            {
                // Other POIs are looked up; initShowTab decides whether the panel starts at the
                // tab or half open.
                if (initShowTab)
                {
                    getPoiData(null, true);// 获取POI信息
                    scrollviewMoveLayout.setInitAtBottom(false);
                }
                else
                {
                    getPoiData(null, false);// 获取POI信息
                    scrollviewMoveLayout.atHalfPosition();
                }
            }
            // No panel reset; with sub-POIs the control strip gets 25 dp less height.
            setMapControlHeight(false, false);
            isFirstShowTab = false;
        }
        // For ordinary POIs, report stays shown unless the record is a Cld one with an empty uid,
        // where the empty branch leaves what setNewReportVisible set.
        if (poiType != 3 && poiType != 5 && poiType != -1)
        {
            if (mPoiSpec != null)
            {
                if (mPoiSpec.isCldInfo && TextUtils.isEmpty(mPoiSpec.uid))
                {

                }
                else
                {
                    layoutReport.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                layoutReport.setVisibility(View.VISIBLE);
            }
        }

        setOnMessageListener(new HMIOnMessageListener());
        mapControlView.setMapControlViewListener(new MapControlView.MapControlViewListener()
        {
            @Override
            public void zoomIn()
            {
                // Zooming hides the logo so onUpdate shows the scale; the logo comes back 3 s
                // after the last zoom, since any pending restore message is removed first.
                isShowCldLogo = false;
                onUpdate();
                mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
                mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
            }

            @Override
            public void zoomOut()
            {
                isShowCldLogo = false;
                onUpdate();
                mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
                mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
            }

            @Override
            public void location()
            {
                // With a bus line, or a normal entry, the button re-centres on the user; from the
                // side panel it returns to mode A and sends message 2382.
                if (null != busLine)
                {
                    CldLocationUtil.dealClickMyLoc(CldModeP1.this);
                    CldNvStatistics.onEvent("eVerticalFunction_Event", "eLocation_Value");
                }
                else
                {
                    if (!existTapMap)
                    {
                        CldLocationUtil.dealClickMyLoc(CldModeP1.this);

                    }
                    else
                    {
                        // 如果是侧边栏过来的通过点击我也要返回到A图状态
                        CldMoreUtil.mIsShowMoreFragment = false;
                        HFModesManager.returnToMode("A");
                        HFModesManager.sendMessage(null, 2382, null, null);
                    }

                }

            }

            @Override
            public void tmc()
            {

            }

            @Override
            public void changeMapMode()
            {

            }
        });
        titleHoverView.showTitle(true);
        // An empty keyword takes mPoiSpec's name.
        if (TextUtils.isEmpty(keyword))
        {
            if (mPoiSpec != null)
            {
                keyword = mPoiSpec.name;
            }
        }
        if (isFromSearch || isFromCollection)
        {
            titleHoverView.setTitle(keyword);
        }
        // The hover title shows its default text only for pages not from a search, a collection or
        // a bus line; the isFromCollection check runs last and overrides the earlier choice.
        if (busLine != null)
        {
            titleHoverView.setShowDefault(false);
        }
        else
        {
            titleHoverView.setShowDefault(!isFromSearch);
        }
        if (isFromCollection)
        {
            titleHoverView.setShowDefault(!isFromCollection);
        }
        poiTabViewBottom.setOnTabViewClickListener(this);
        poiTabViewTop.setOnTabViewClickListener(this);
        CldFeedbackUtils.feedBackTencentPoiInfo(mPoiSpec);
        // The location button of this page's map controls becomes the one CldLocationUtil updates.
        CldLocationUtil.setALoactionBtn(mapControlView.getLocationBtn());
        // Photo tag cleared and click wired; onClick opens the gallery only when a tag is set.
        imgPhoto.setTag(null);
        imgPhoto.setOnClickListener(this);
        return false;
    }

    private void updateMarker()
    {
        updateMarker(true);
    }

    /**
     * From a search, the whole result list (plus mPoiSpec if absent) is drawn with parentIndex
     * selected. Otherwise, only when isClear is true, the group becomes just mPoiSpec and is shown
     * per showMarker; isClear false outside a search draws nothing.
     */
    private void updateMarker(boolean isClear)
    {
        if (isFromSearch && searchPoiInfos != null && searchPoiInfos.size() > 0)
        {
            parentIndex = addSearchListInfos();
            CldSearchResultUtil.updateMarker(currentGroupPoiList, mPoiSpec, parentIndex, isClear);
        }
        else
        {
            if (isClear)
            {
                currentGroupPoiList.clear();
                currentGroupPoiList.add(mPoiSpec);
                CldSearchResultUtil.clearSearchResultData();
                CldSearchResultUtil.searchResult(currentGroupPoiList);
                CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
            }
        }
    }

    /**
     * 获取位置信息（不带行政区）
     */

    private void getGeoData()
    {
        // Reverse-geocodes mPoiSpec's coordinates with filtering off and full address on; mPoiSpec
        // must be non-null. The first returned POI replaces mPoiSpec, then the page is redrawn,
        // the panel bottom reset and the favourite star checked. An empty reply keeps the current
        // record, and an argument error is only printed.
        setNewReportVisible();
        CldReverseGeoCodeOption mCldRgeoCodeOption = new CldReverseGeoCodeOption();
        mCldRgeoCodeOption.location.longitude = mPoiSpec.getX();
        mCldRgeoCodeOption.location.latitude = mPoiSpec.getY();
        mCldRgeoCodeOption.isFilter = false;
        mCldRgeoCodeOption.isFullAddress = true;
        try
        {
            cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener()
            {
                @Override
                public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult res)
                {
                    if (res != null && res.getPoiInfos().size() > 0)
                    {
                        List<CldSearchSpec.CldPoiInfo> list = res.getPoiInfos();
                        mPoiSpec = list.get(0);
                        initData();
                        setMapControlHeight(true, true);
                        setFavoriteStatus();
                    }
                }

                @Override
                public void onGetGeoCodeResult(CldGeoCodeResult res)
                {
                }
            });
            cldGeoCoder.reverseGeoCode(mCldRgeoCodeOption);
        }
        catch (IllegalSearchArgumentException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the POI at the given point, or at mPoiSpec's own when null, and merges the reply
     * into mPoiSpec. Only Cld records are looked up. initData runs once straight away, so the name
     * and address show before the reply, and again in the callback.
     */
    private void getPoiData(HPDefine.HPWPoint hpwpoint, boolean isBottom)
    {
        if (mPoiSpec == null)
        {
            return;
        }
        if (!mPoiSpec.isCldInfo)
        {
            return;
        }
        HPDefine.HPWPoint point;
        if (hpwpoint == null)
        {
            point = new HPDefine.HPWPoint();
            point.x = (int) mPoiSpec.getX();
            point.y = (int) mPoiSpec.getY();
        }
        else
        {
            point = hpwpoint;
        }
        setNewReportVisible();
        // From a search, a plain POI without shapes that is neither a tapped label nor a long
        // press is shown as given; only its extra details are loaded.
        if ((isFromSearch) && (!mPoiSpec.hasShapes && poiType != 4 && poiType != 3))
        {
            if (isFromSearch)
            {
                getBdData();
                initData();
            }
            return;
        }
        if (scrollviewMoveLayout != null)
        {
            // The panel is told a request is open; the callback sets it over again.
            scrollviewMoveLayout.setHttpReqOver(false);
            if (isShowTab)
            {
                scrollviewMoveLayout.setInitAtBottom(false);
            }

        }
        CldLog.i("a-listener", "开始请求PoiInfoByPoint");
        // The request takes the uid parsed as a number, the name and the point, asking for every
        // position kind.
        CldPoiSearchUtil.getPoiInforByPoint2(CldPositonInfos.PositionType.POSITION_ALL, point, CldNumber.parseInt(mPoiSpec.uid), mPoiSpec.name, false, new CldPoiSearchUtil.PoiCallBackListener()
        {
            @Override
            public void onPoiCallBack(CldPositonInfos.PositionInfor positionInfor, boolean isCldInfo, CldSearchSpec.CldPoiInfo info)
            {
                CldLog.i("a-listener", "PoiInfoByPoint请求回调");
                // A full POI reply replaces mPoiSpec but takes the saved poiX/poiY as its
                // location; from a search it keeps the listed name and a non-empty listed address.
                if (info != null)
                {
                    info.location = new LatLng();
                    info.location.longitude = poiX;
                    info.location.latitude = poiY;
                    if (mPoiSpec != null && isFromSearch)
                    {
                        if (!TextUtils.isEmpty(mPoiSpec.address))
                        {
                            info.address = mPoiSpec.address;
                        }
                        info.name = mPoiSpec.name;
                    }
                    mPoiSpec = info;
                }
                else
                {
                    // Without a full POI, the position reply is named after the current POI, or
                    // 地图上的点 when unnamed, and given its uid.
                    if (positionInfor != null)
                    {
                        if (!TextUtils.isEmpty(mPoiSpec.name))
                        {
                            positionInfor.poiName = mPoiSpec.name;
                        }
                        else
                        {
                            positionInfor.poiName = "地图上的点";
                        }
                        positionInfor.poiId = mPoiSpec.uid + "";
                    }
                    // A position is used only with a positive district id or a non-empty district
                    // name; it then fills mPoiSpec's zero location, empty name and address, zero
                    // type code and uid, or becomes mPoiSpec when there is none.
                    boolean isCldDataInfo = positionInfor != null
                            && (positionInfor.districtId > 0 || !"".equals(positionInfor.districtName));
                    if (positionInfor != null && isCldDataInfo)
                    {
                        positionInfor.poiX = poiX;
                        positionInfor.poiY = poiY;
                        if (mPoiSpec != null)
                        {
                            if (mPoiSpec.location.longitude == 0)
                            {
                                mPoiSpec.location.longitude = positionInfor.poiX;
                            }
                            if (mPoiSpec.location.latitude == 0)
                            {
                                mPoiSpec.location.latitude = positionInfor.poiY;
                            }
                            if (TextUtils.isEmpty(mPoiSpec.name))
                            {
                                mPoiSpec.name = positionInfor.poiName;
                            }
                            if (TextUtils.isEmpty(mPoiSpec.address))
                            {
                                mPoiSpec.address = positionInfor.districtName;
                            }
                            if (mPoiSpec.typeCode == 0)
                            {
                                mPoiSpec.typeCode = positionInfor.typeCode;
                            }
                            mPoiSpec.uid = positionInfor.poiId;
                        }
                        else
                        {
                            mPoiSpec = CldPoiSearchUtil.positionInfoToPoiSpec(positionInfor);
                        }
                    }
                }
                // 更新Poi信息
                initData();
                // 更新附加信息
                getBdData();
                // isBottom drops the panel to its tab after the reply and resets its bottom edge.
                if (isBottom)
                {
                    CldLog.i("a-listener", "网络请求后设置");
                    scrollviewMoveLayout.setInitAtBottom(false);
                    isShowTab = true;
                    setMapControlHeight(true, true);
                }
                if (scrollviewMoveLayout != null)
                {
                    scrollviewMoveLayout.setHttpReqOver(true);
                }
            }
        }, true, false);
        initData();// 先绘制界面名称和地址
    }

    /**
     * 设置数据后，刷新界面，需要重新设置内容的高度。
     * 
     * @param isReset
     *            是否重新设置底部位置
     * @param isAddHeight
     *            有子poi时是增加还是减少高度
     */
    private void setMapControlHeight(boolean isReset, boolean isAddHeight)
    {
        // isReset moves the panel's bottom edge to screen height minus the tab's full content
        // height, needed after the tab content changes.
        if (isReset)
        {
            scrollviewMoveLayout.resetBottomParam(HFModesManager.getScreenHeight()
                    - poiTabViewBottom.getContentHeight(true));
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapControlView.getLayoutParams();
        if (lp == null)
        {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Height is screen height minus tab height minus 80 dp, changed only while a parent with
        // sub-POIs is shown: with a 1920 px screen, 400 px tab and 3x density, 1920-400-240 =
        // 1280, then 1205 if isAddHeight is false (minus 25 dp) or 1310 if true (plus 10 dp).
        lp.height = HFModesManager.getScreenHeight() - poiTabViewBottom.getContentHeight() - CldModeUtils.dip2px(80);
        if (currentChildIndex < 0 && mPoiSpec != null && mPoiSpec.subPois != null && mPoiSpec.subPois.pois != null && mPoiSpec.subPois.pois.size() > 0)
        {
            if (!isAddHeight)
            {
                lp.height = lp.height - CldModeUtils.dip2px(25);
            }
            else
            {
                lp.height = lp.height + CldModeUtils.dip2px(10);
            }
        }
        mapControlView.setLayoutParams(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 carries a calendar date; calendar_type, default check-in, chooses the
        // hotel date slot. Other results, or no hotel view yet, are ignored.
        if (resultCode == 101)
        {
            int calendarType = data.getIntExtra("calendar_type", CALENDAR_TYPE_IN);
            if (hotelView != null)
            {
                if (calendarType == CALENDAR_TYPE_IN)
                {
                    hotelView.setSelectData(0, data.getStringExtra("selecteddate"));
                }
                else if (calendarType == CALENDAR_TYPE_OUT)
                {
                    hotelView.setSelectData(1, data.getStringExtra("selecteddate"));
                }
            }
        }
    }

    /**
     * Called by the hotel view to pick a date: tag 0 opens the calendar for check-in with the
     * current date, tag 1 for check-out with the current and check-in dates; other tags do
     * nothing.
     */
    public void selectData(int calendarTag, String strTime, String intime)
    {

        if (calendarTag == 0)
        {
            Intent inIntent = new Intent(getContext(), CalendarActivity.class);
            inIntent.putExtra("calendar_type", CALENDAR_TYPE_IN);
            inIntent.putExtra("selected_date", strTime);// 选中日期
            inIntent.putExtra("calendarTag", calendarTag);

            startActivityForResult(inIntent, 100);
            getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
        }
        else if (calendarTag == 1)
        {

            Intent outIntent = new Intent(getContext(), CalendarActivity.class);
            outIntent.putExtra("calendar_type", CALENDAR_TYPE_OUT);
            outIntent.putExtra("selected_date", strTime);// 选中日期
            outIntent.putExtra("in_date", intime);
            outIntent.putExtra("calendarTag", calendarTag);

            startActivityForResult(outIntent, CALENDAR_TYPE_OUT);
            getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
        }

    }

    /**
     * Shows the bus line or one station: sets operationType 2, starts at the tab and saves the
     * station list. A station is centred at zoom 2 and its passing lines listed; a bare line
     * clears the water marker and fits its way points to the screen.
     */
    private void showBusline()
    {
        if (busLine != null && busPlatform == null)
        {
            // 公交线路的时候
            toggleRouteFavoriteVisible(false, false);
        }
        else
        {
            toggleRouteFavoriteVisible(true, true);
        }
        layoutSubPoi.setVisibility(View.GONE);// 不显示子Poi
        layoutRenling.setVisibility(View.GONE);
        operationType = 2;// 公交站
        poiTabViewTop.setInfo(busLine, busPlatform);
        poiTabViewBottom.setInfo(busLine, busPlatform);
        scrollviewMoveLayout.setScreenParam(0, CldModeUtils.dip2px(50), HFModesManager.getScreenHeight()
                - poiTabViewBottom.getContentHeight(true), true);
        // The sub-POI grid's show button and the claim entry have no meaning on the bus view and
        // are hidden.
        btnShow.setVisibility(View.GONE);
        layoutTitle.setBackgroundColor(Color.TRANSPARENT);
        scrollviewMoveLayout.setInitAtBottom(false);
        isShowTab = true;
        setMapControlHeight(false, false);
        CldSearchBusLineUtil.getInstance().saveBusLineStation();
        if (busPlatform != null)
        {
            txtTitle.setText(busPlatform.name);
            titleHoverView.setTitle(busPlatform.name);
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            point.x = (long) busPlatform.location.longitude;
            point.y = (long) busPlatform.location.latitude;

            // 对地图中心点进行设置
            CldMapApi.setZoomLevel(2);
            mMapView.setCenter(1, point);
            mMapWidget.update(true);
            // The water marker is moved to valid middle stations and destroyed for the first, last
            // or none, as decided by isShowWater.
            if (CldSearchBusLineUtil.checkBusSpecIsVaild(busPlatform))
            {
                if (!isShowWater())
                {
                    CldWaterManager.destroy();
                }
                else
                {
                    CldWaterManager.setWaterPos(point, null);
                }
            }
            // Joins passing line names with ';' and no trailing separator, e.g. three lines give
            // 'A;B;C'; a null list gives an empty row.
            StringBuilder passStations = new StringBuilder();
            int lineCount = busPlatform.passStationLines != null ? busPlatform.passStationLines.size() : 0;
            int i = 0;
            if (busPlatform.passStationLines != null)
            {
                for (PassStationLine spec : busPlatform.passStationLines)
                {
                    passStations.append(spec.name);
                    if (i < lineCount - 1)
                    {
                        passStations.append(";");
                    }
                    i++;
                }
            }
            txtPassStations.setText(passStations);
            layoutPassStations.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutPassStations.setVisibility(View.GONE);
            if (busLine != null)
            {

                txtTitle.setText(CldSearchBusLineUtil.getInstance().getName());
                titleHoverView.setTitle(CldSearchBusLineUtil.getInstance().getName());
            }
            CldWaterManager.destroy();
            // Fits the way points inside the full screen rectangle; nothing is fitted when
            // screenRect is null.
            HPDefine.HPLRect hpRect = CldBaseGlobalvas.getInstance().screenRect;
            if (hpRect != null)
            {
                int width = (int) (hpRect.right - hpRect.left);
                int height = (int) (hpRect.bottom - hpRect.top);
                CldMapApi.zoomProperScal(busLine.getWayPoints(), width, height, true, 8);
            }
        }
        onUpdate();
    }

    /**
     * False for the first station (0), no station (-1) and the last (platform count - 1); with 10
     * stations only indexes 1 to 8 return true.
     */
    private boolean isShowWater()
    {
        if (busPlatformIndex == 0 || busPlatformIndex == -1 || busPlatformIndex == CldSearchBusLineUtil.getInstance().getPlatCount() - 1)
        {
            return false;
        }

        return true;
    }

    /**
     * Fills the views from mPoiSpec with no network call: leaves spot mode, picks operationType
     * from the type code, sets title, sub-POI grid, tab info, shape and phone row, then refreshes
     * the favourite star.
     */
    private void setPoiData()
    {
        if (mPoiSpec == null)
        {
            return;
        }
        isShowSpot = false;
        setShowSpotLayout(false);
        layoutPassStations.setVisibility(View.GONE);
        // Three type codes set operationType 2, 3 or 4; any other keeps the 0 set by initData.
        if (mPoiSpec.typeCode != 0 && mPoiSpec.typeCode == 19160000)
        {
            operationType = 2;// 公交站
        }
        if (mPoiSpec.typeCode != 0 && mPoiSpec.typeCode == 19050000)
        {
            operationType = 3;// 公交线
        }
        if (mPoiSpec.typeCode != 0 && mPoiSpec.typeCode == 19060100)
        {
            operationType = 4;// 道路
        }
        // Cld records with the bus codes, or non-Cld records with type code 1 or 2, that have a
        // pcd show their address in the passing-lines row.
        if ((mPoiSpec.isCldInfo && (mPoiSpec.typeCode == 19160000 || mPoiSpec.typeCode == 19050000)
                || !mPoiSpec.isCldInfo && (mPoiSpec.typeCode == 1 || mPoiSpec.typeCode == 2)) && mPoiSpec.pcd != null)
        {
            layoutPassStations.setVisibility(View.VISIBLE);
            txtPassStations.setText(mPoiSpec.address);
        }
        if (poiType == -1 || poiType == 5)
        {
            mPoiSpec.name = "我的位置";// 设置标题：我的位置
            if (poiType == -1)
            {
                // Own location adds the accuracy in metres, e.g. 我的位置(精度15米).
                mPoiSpec.name = "我的位置(精度" + CldMapSurround.locAccuracy + "米)";
            }
            // 我的位置：不显示路线按钮
            toggleRouteFavoriteVisible(false, true);
        }
        else
        {
            toggleRouteFavoriteVisible(true, true);

        }
        txtTitle.setText(CldPoiSearchUtil.getPoiName(mPoiSpec));

        // 隐藏子poi结果列
        layoutSubPoi.setVisibility(View.GONE);// 不显示子Poi

        // The grid always gets the sub-POI list, but the block appears only when it has entries.
        if (mPoiSpec.subPois != null)
        {
            subPoiAdapter.setData(mPoiSpec.subPois.pois);
            if (mPoiSpec.subPois.pois != null && mPoiSpec.subPois.pois.size() > 0)
            {
                // 显示子Poi
                layoutSubPoi.setVisibility(View.VISIBLE);
            }
        }

        poiTabViewTop.setInfo(mPoiSpec, poiType);
        poiTabViewBottom.setInfo(mPoiSpec, poiType);
        scrollviewMoveLayout.setScreenParam(0, CldModeUtils.dip2px(50), HFModesManager.getScreenHeight()
                - poiTabViewBottom.getContentHeight(true), false);

        setPoiShape(mPoiSpec);

        if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0)
        {
            poiTabViewTop.setPhoneLayoutVisble(View.VISIBLE);
            poiTabViewBottom.setPhoneLayoutVisble(View.VISIBLE);
            // The phone divider shows only if the extra-detail holder already has content.
            viewLinePhone.setVisibility(layoutBD.hasContent() ? View.VISIBLE : View.GONE);
        }
        else
        {
            poiTabViewTop.setPhoneLayoutVisble(View.GONE);
            poiTabViewBottom.setPhoneLayoutVisble(View.GONE);
        }
        // Clears a phone stored by an earlier extra-detail reply, so call() falls back to
        // mPoiSpec's numbers until a new reply sets one.
        layoutPhoneDetail.setTag(null);
        setFavoriteStatus();

    }

    /**
     * POI详情
     * 
     * @param isAdressExist
     *            true 刷新搜索结果标记 false 隐藏水滴
     */
    private void showPoi(boolean isAdressExist)
    {
        if (mPoiSpec == null)
        {
            return;
        }
        setPoiData();
        if (isAdressExist)
        {
            // Markers are refreshed only while mode B8 is current and the point is not own
            // location or a long press.
            if (poiType != -1 && poiType != 5 && poiType != 3 && HFModesManager.getCurrentMode() != null && !TextUtils.isEmpty(HFModesManager.getCurrentMode().getName())
                    && HFModesManager.getCurrentMode().getName().equals("B8"))
            {
                updateMarker();
                CldSearchResultUtil.setSelectImg(parentIndex, -1);
            }
        }
        else
        {
            CldWaterManager.setVisible(false);
        }
    }

    /**
     * 如果是从搜索过来的,需要将搜索的点曝到P1页面,目前在地图有点的情况下,会清楚已有的点后再添加数据;考虑到数据为空的情况下,不清楚地图上的点,导致无地址显示;
     * 
     * @return 返回值为选中的索引值。
     */
    private int addSearchListInfos()
    {
        // Matches mPoiSpec by exact X and Y; with no match it is appended and its index returned,
        // e.g. 5 results with no match give 5. Returns 0 when nothing matches the conditions,
        // including a missing location.
        int selectIndex = -1;
        if (isFromSearch && searchPoiInfos != null && searchPoiInfos.size() > 0)
        {
            currentGroupPoiList.clear();
            currentGroupPoiList.addAll(searchPoiInfos);
            if (mPoiSpec != null && mPoiSpec.location != null)
            {
                for (int i = 0; i < searchPoiInfos.size(); i++)
                {
                    CldSearchSpec.CldPoiInfo dicPoiInfo = searchPoiInfos.get(i);
                    if (dicPoiInfo != null && dicPoiInfo.location != null)
                    {
                        if (dicPoiInfo.getY() == mPoiSpec.getY() && dicPoiInfo.getX() == mPoiSpec.getX())
                        {
                            selectIndex = i;
                            break;
                        }
                    }
                }
                if (selectIndex < 0)
                {
                    currentGroupPoiList.add(mPoiSpec);
                    selectIndex = currentGroupPoiList.size() - 1;
                }
            }

        }
        if (selectIndex == -1)
        {
            return 0;
        }
        return selectIndex;
    }

    /**
     * 设置收藏按钮状态
     */
    private void setFavoriteStatus()
    {
        // Builds the favourite record from mPoiSpec, or from the chosen sub-POI, keeps it in
        // favoriteInfo and checks FavoriteManager on a background thread; the star is set on the
        // UI thread from the result. mPoiSpec must be non-null.
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = (long) mPoiSpec.getX();
        point.y = (long) mPoiSpec.getY();
        String name = mPoiSpec.name;
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = name;
        info.name = mPoiSpec.name;
        // LatLng takes latitude first, so Y comes before X.
        info.location = new LatLng(point.y, point.x);
        if (currentSubPoiInfo != null)
        {
            info.displayName = currentSubPoiInfo.name;
            info.name = currentSubPoiInfo.name;
            info.location = new LatLng(currentSubPoiInfo.getY(), currentSubPoiInfo.getX());
        }
        favoriteInfo = info;
        AsyncTask<FavoritePoiInfo, Integer, Boolean> task = new AsyncTask<FavoritePoiInfo, Integer, Boolean>()
        {
            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params)
            {
                if (params == null || params.length < 1)
                {
                    return false;
                }
                return FavoriteManager.getInstance().isExist(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                btnFavorite.setSelected(result);
            }
        };
        task.execute(info);
    }

    /**
     * 初始化基本信息
     */
    private void initData()
    {
        initData(true);
    }

    private void initData(boolean isRefresh)
    {
        // operationType goes back to 0 before the show methods set it again; isRefresh only
        // matters for POIs, where false hides the water marker instead of refreshing markers.
        operationType = 0;// 一般poi
        if (busLine != null)
        {
            showBusline();
        }
        else
        {
            showPoi(isRefresh);
        }
    }

    private void clearBdData()
    {
        // Clears extra details and the sub-POI choice too.
        clearBdData(true);
    }

    /**
     * 清除百度数据
     */
    private void clearBdData(boolean isClearChild)
    {
        // Empties every view and list getBdData fills; isClearChild false keeps the sub-POI
        // choice, as clickSubPoi needs right after choosing a child.
        layoutBD.removeAllViews();
        imgList.clear();
        imgPhoto.setImageBitmap(null);
        imgPhoto.setTag(null);
        imgPhoto.setOnClickListener(this);
        txtPicCount.setVisibility(View.GONE);
        imgSource = "";
        if (isClearChild)
        {
            currentChildIndex = -1;
            currentSubPoiInfo = null;
        }
        lsvCoupon.removeAllViews();
        lsvGroupBuy.removeAllViews();
        nearCouponslist.clear();
        nearGroupslist.clear();
        lsvGroupBuy.setVisibility(View.GONE);
        lineSpace.setVisibility(View.GONE);
        lsvCoupon.setVisibility(View.GONE);
        btnShowGroupBuy.setVisibility(View.GONE);
        btnShowCoupon.setVisibility(View.GONE);
    }

    /**
     * 用于获取百度详情等信息，主要包括：
     * 
     * 停车场、超级车主、百度维修或美容、百度购物或美食、充电站、百度租房、百度订房、商户认领；附加信息：团购、优惠券
     */
    private void getBdData()
    {
        // Checks kinds in a fixed order (park, super car, maintenance, website, charging, house,
        // bookable hotel, business mark) and the first match decides the request and view.
        // Separately, POIs flagged with group buys or coupons get both lists fetched.
        // mPoiSpec.deepInfo is read directly below, so it must be present.
        clearBdData();
        if (mPoiSpec == null)
        {
            return;
        }
        if (CldPoiSearchUtil.canJumpToP5(mPoiSpec))
        {
            // 停车场
            final PoiParkView poiParkView = new PoiParkView(getContext());
            // The park view is added at once from mPoiSpec and refreshed with the detail when it
            // arrives.
            poiParkView.setInfo(mPoiSpec);
            layoutBD.addView(poiParkView);
            CldKBDevelopAPI.getInstance().getParkDetail(mPoiSpec.uid, new CldKBDevelopAPI.ICldGetParkDetailListener()
            {
                @Override
                public void onGetParkDetail(int errCode, CldSapKBDevelopParm.CldParkDetail detail)
                {
                    CldProgress.cancelProgress();
                    if (errCode == 0 && detail != null)
                    {
                        poiTabViewBottom.setParkDetail(detail);
                        poiParkView.setInfo(detail);
                        // All photo URLs go to imgList for the dialog, only the first is loaded
                        // into the preview, and the count reads like 4张.
                        if (detail.getImgurl() != null && detail.getImgurl().size() > 0)
                        {
                            imgList.clear();
                            imgList.addAll(detail.getImgurl());
                            imgSource = detail.getSrcname();
                            CldHttpClient.loadImageView((String) detail.getImgurl().get(0), imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                            imgPhoto.setOnClickListener(CldModeP1.this);
                            txtPicCount.setVisibility(View.VISIBLE);
                            txtPicCount.setText(imgList.size() + "张");
                        }
                        else
                        {
                            txtPicCount.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        txtPicCount.setVisibility(View.GONE);
                    }
                }
            });
        }
        else if (CldPoiDetail.isSuperCar(mPoiSpec))
        {
            // 超级车主
            layoutBD.setLoading();
            CldKBDevelopAPI.getInstance().getSuperCarDetail(mPoiSpec.uid, new CldKBDevelopAPI.ICldGetSuperCarDetaliListener()
            {
                @Override
                public void onGetSuperCarDetail(int errCode, CldSapKBDevelopParm.CldSuperCarDetail mSuperCarDetail)
                {
                    CldProgress.cancelProgress();
                    if (errCode == 0 && mSuperCarDetail != null)
                    {
                        // The detail is stored in CldSuperCarUtil before the view is built.
                        CldSuperCarUtil.mSuperCarDetail = mSuperCarDetail;
                        PoiSuperCarView poiSuperCarView = new PoiSuperCarView(getContext());
                        poiSuperCarView.setInfo(mPoiSpec);
                        layoutBD.setDataView(poiSuperCarView);
                        // A phone from the reply is kept in the phone row's tag, which call() then
                        // prefers over mPoiSpec's numbers.
                        if (!TextUtils.isEmpty(mSuperCarDetail.getPhone()))
                        {
                            layoutPhoneDetail.setTag(mSuperCarDetail.getPhone());
                            poiTabViewTop.setPhoneLayoutVisble(View.VISIBLE);
                            poiTabViewBottom.setPhoneLayoutVisble(View.VISIBLE);
                        }
                        imgList.clear();
                        imgSource = "";
                        if (mSuperCarDetail.getImgurl() != null && mSuperCarDetail.getImgurl().size() > 0)
                        {
                            imgList.addAll(mSuperCarDetail.getImgurl());
                            CldHttpClient.loadImageView((String) mSuperCarDetail.getImgurl().get(0), imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                            imgPhoto.setOnClickListener(CldModeP1.this);
                            txtPicCount.setVisibility(View.VISIBLE);
                            txtPicCount.setText(imgList.size() + "张");
                        }
                        else
                        {
                            txtPicCount.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        layoutBD.setLoadError();
                    }
                }

            });
        }
        else if (CldEPoiDeepType.isMaintenanceType(mPoiSpec))
        {
            // 百度维修或美容
            claimType = 1;
            // Maintenance and website kinds share requestPoiDetails; claimType tells the reply
            // which view to build.
            requestPoiDetails(mPoiSpec.uid);
        }
        else if (CldEPoiDeepType.isWebsiteType(mPoiSpec))
        {
            // 百度购物、百度美食、百度影院
            claimType = 2;
            requestPoiDetails(mPoiSpec.uid);
        }
        else if (CldPoiSearchUtil.isChargePoi(mPoiSpec))
        {
            // 充电桩详情
            layoutBD.setLoading();
            CldKBDevelopAPI.getInstance().getCDZDetail(mPoiSpec.uid, new CldKBDevelopAPI.ICldGetCDZDetaliListener()
            {
                @Override
                public void onGetCDZDetail(int errCode, CldSapKBDevelopParm.CldCDZDetail detail)
                {
                    CldProgress.cancelProgress();
                    // A charging reply counts as valid only with errCode 0 and a non-empty name.
                    if (errCode == 0 && !TextUtils.isEmpty(detail.getName()))
                    {
                        PoiChargingPileView chargingPileView = new PoiChargingPileView(getContext());
                        chargingPileView.setInfo(detail);
                        layoutBD.setDataView(chargingPileView);
                        poiTabViewBottom.setChargingData(detail);
                        poiTabViewTop.setChargingData(detail);
                        imgList.clear();
                        imgSource = "";
                        if (detail.getImgUrl() != null && detail.getImgUrl().size() > 0)
                        {
                            imgSource = detail.getSrcName();
                            // Charging photos arrive as image records; only their URLs go into
                            // imgList.
                            for (CldSapKBDevelopParm.CldBDImg img : detail.getImgUrl())
                            {
                                imgList.add(img.getUrl());
                            }
                            CldHttpClient.loadImageView(((CldSapKBDevelopParm.CldBDImg) detail.getImgUrl().get(0)).getUrl(), imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                            imgPhoto.setOnClickListener(CldModeP1.this);
                            txtPicCount.setVisibility(View.VISIBLE);
                            txtPicCount.setText(imgList.size() + "张");
                        }
                        else
                        {
                            txtPicCount.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        layoutBD.setLoadError();
                    }
                }
            });
        }
        else if (CldEPoiDeepType.isHouseType(mPoiSpec))
        {
            // 百度租房
            layoutBD.setLoading();
            CldKBDevelopAPI.getInstance().getHouseDetail(mPoiSpec.uid, new CldKBDevelopAPI.IGetHouseDetails()
            {
                @Override
                public void onGetResult(int errCode, CldSapKBDevelopParm.CldHouseDetail detail)
                {
                    CldProgress.cancelProgress();
                    if (errCode == 0 && detail != null)
                    {
                        PoiSoufangView soufangView = new PoiSoufangView(getContext());
                        soufangView.setInfo(detail, mPoiSpec);
                        layoutBD.setDataView(soufangView);
                        poiTabViewBottom.setHouseDetail(detail);
                        if (!TextUtils.isEmpty(detail.getTel()))
                        {
                            layoutPhoneDetail.setTag(detail.getTel());
                            poiTabViewTop.setPhoneLayoutVisble(View.VISIBLE);
                            poiTabViewBottom.setPhoneLayoutVisble(View.VISIBLE);
                        }
                        if (detail.getImgLst() != null && detail.getImgLst().size() > 0)
                        {
                            imgList.clear();
                            imgSource = detail.getSrcName();
                            for (CldSapKBDevelopParm.CldBDImg img : detail.getImgLst())
                            {
                                imgList.add(img.getUrl());
                            }
                            CldHttpClient.loadImageView(((CldSapKBDevelopParm.CldBDImg) detail.getImgLst().get(0)).getUrl(), imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                            imgPhoto.setOnClickListener(CldModeP1.this);
                            txtPicCount.setVisibility(View.VISIBLE);
                            txtPicCount.setText(imgList.size() + "张");
                        }
                        else
                        {
                            txtPicCount.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        layoutBD.setLoadError();
                        txtPicCount.setVisibility(View.GONE);
                    }
                }
            });
        }
        else if (CldEPoiDeepType.isHotelType(mPoiSpec) && mPoiSpec.deepInfo.book_button)
        {
            // 百度订房
            layoutBD.setLoading();
            CldKBDevelopAPI.getInstance().getHotelDetails(mPoiSpec.uid, new CldKBDevelopAPI.IGetPoiDetails()
            {
                @Override
                public void onGetResult(int errCode, CldSapKBDevelopParm.CldNearBean bean)
                {
                    if (errCode == 0 && bean != null)
                    {
                        hotelView = new PoiHotelView(getContext());
                        hotelView.setInfo(mPoiSpec, bean, CldModeP1.this);
                        layoutBD.setDataView(hotelView);
                        if (!TextUtils.isEmpty(bean.getTel()))
                        {
                            layoutPhoneDetail.setTag(bean.getTel());
                            poiTabViewTop.setPhoneLayoutVisble(View.VISIBLE);
                            poiTabViewBottom.setPhoneLayoutVisble(View.VISIBLE);
                        }
                        imgList.clear();
                        if (bean.getDetailsImages() != null && bean.getDetailsImages().length > 0)
                        {
                            for (String img : bean.getDetailsImages())
                            {
                                imgList.add(img);
                            }
                            CldHttpClient.loadImageView(bean.getDetailsImages()[0], imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                            imgPhoto.setOnClickListener(CldModeP1.this);
                            txtPicCount.setVisibility(View.VISIBLE);
                            txtPicCount.setText(imgList.size() + "张");
                        }
                        else
                        {
                            txtPicCount.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        layoutBD.setLoadError();
                        txtPicCount.setVisibility(View.GONE);
                    }
                }
            });
        }
        else if (CldEPoiDeepType.isBusinessMarkType(mPoiSpec))
        {
            // 百度商户认领
            layoutBD.removeAllViews();
            // Business-mark data needs no request; it is read from mPoiSpec's deep info.
            ProtSpec.BussinessMarkInfo markInfo = mPoiSpec.deepInfo.getBussinessMarkInfo();
            if (markInfo != null)
            {
                PoiRenlingView renlingView = new PoiRenlingView(getContext());
                renlingView.setInfo(mPoiSpec.deepInfo.getBussinessMarkInfo());
                layoutBD.setDataView(renlingView);
                imgList.clear();

                if (markInfo.images != null && markInfo.images.size() > 0)
                {
                    imgList.addAll(markInfo.images);
                    CldHttpClient.loadImageView(imgList.get(0), imgPhoto, R.drawable.load_img, R.drawable.no_icon, true);
                    imgPhoto.setOnClickListener(CldModeP1.this);
                    txtPicCount.setVisibility(View.VISIBLE);

                    txtPicCount.setText(imgList.size() + "张");
                }
                else
                {
                    txtPicCount.setVisibility(View.GONE);
                }
                imgSource = markInfo.source;
                if (!TextUtils.isEmpty(markInfo.phone))
                {
                    layoutPhoneDetail.setTag(markInfo.phone);
                    poiTabViewTop.setPhoneLayoutVisble(View.VISIBLE);
                    poiTabViewBottom.setPhoneLayoutVisble(View.VISIBLE);
                }

            }
        }
        // Runs for every kind, after the branch above.
        boolean has_group_buy = mPoiSpec.deepInfo.has_group_buy;
        boolean has_billbear = mPoiSpec.deepInfo.has_billbear;
        if (has_group_buy || has_billbear)
        {
            // 团购和优惠信息
            CldKBDevelopAPI.getInstance().getPoiGroupsAndCoupons(mPoiSpec.uid, new CldKBDevelopAPI.IGetAllGCListener()
            {
                @Override
                public void onGetResult(int errCode, List<CldSapKBDevelopParm.CldNearCoupon> mGroups, List<CldSapKBDevelopParm.CldNearCoupon> mCoupons)
                {
                    CldLog.d("ols", "errCode" + errCode);
                    if (errCode == 0)
                    {
                        // A successful reply sets operationType 5 and shares both lists through
                        // CldHotelDetailUtil; a failure sets 0.
                        setOperationType(5);// 家或公司
                        CldLog.i("团购优惠", "group--" + mGroups + "--coupon--" + mCoupons);
                        CldHotelDetailUtil.mGroups = mGroups;
                        CldHotelDetailUtil.mCoupons = mCoupons;
                        nearGroupslist = mGroups;
                        nearCouponslist = mCoupons;
                        addGroupBuyItems();
                        // The expand button appears with more than one group buy or more than
                        // three coupons, and the list starts collapsed to the first group buy or
                        // first three coupons.
                        if (nearGroupslist.size() > 1)
                        {
                            btnShowGroupBuy.setVisibility(View.VISIBLE);
                            setGroupBuyExpanded(false);
                        }
                        addCouponItems();
                        if (nearCouponslist.size() > 3)
                        {
                            btnShowCoupon.setVisibility(View.VISIBLE);
                            setCouponExpanded(false);
                        }
                    }
                    else
                    {
                        setOperationType(0);
                    }

                }

            });
        }
    }

    /**
     * 用于轮廓线的绘制，如果当前的poi没有轮廓线轮廓数据默认是删除的。
     * 
     * @param mPoiSpec
     */
    private void setPoiShape(CldSearchSpec.CldPoiInfo mPoiSpec)
    {
        // Shapes (not on a road) have all points converted and stored under parentIndex in the
        // child list, with child and road display on and district range off. A road keeps road
        // display and turns child POIs off; anything else turns both off and clears the whole
        // child list.
        if (mPoiSpec != null && mPoiSpec.shapes != null && mPoiSpec.shapes.shapes != null && mPoiSpec.typeCode != 19060100 && mPoiSpec.hasShapes)
        {
            ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
            for (int i = 0; i < mPoiSpec.shapes.shapes.size(); i++)
            {
                if (mPoiSpec.shapes.shapes.get(i).latLngs != null)
                {
                    latlngs.addAll(mPoiSpec.shapes.shapes.get(i).latLngs);
                }
            }
            CldMapSurround.setIsDisplayChildPoi(true);
            CldMapSurround.setIsDisplayRoad(true);
            if (latlngs.size() > 0)
            {
                ArrayList<HPDefine.HPWPoint> roadPoints = new ArrayList<HPDefine.HPWPoint>();
                HPDefine.HPWPoint hMapPoint;
                for (LatLng latLng : latlngs)
                {
                    hMapPoint = new HPDefine.HPWPoint();
                    hMapPoint.x = (long) latLng.longitude;
                    hMapPoint.y = (long) latLng.latitude;
                    roadPoints.add(hMapPoint);
                }
                CldSearchResultUtil.getPoiChildsList().put(String.valueOf(parentIndex), roadPoints);
            }
            CldMapSurround.setIn_pSPoints(null);
            CldMapSurround.setDisplayDistrictRange(false);
        }
        else if (mPoiSpec.typeCode == 19060100)
        {
            CldMapSurround.setIsDisplayRoad(true);
            CldMapSurround.setIsDisplayChildPoi(false);
        }
        else
        {
            CldMapSurround.setIsDisplayChildPoi(false);
            CldMapSurround.setIsDisplayRoad(false);
            CldSearchResultUtil.getPoiChildsList().clear();
        }
    }

    /**
     * 标题区域 visible=0:透明背景;visible=1:白色背景;2:隐藏
     */
    private void toggleTitleBar(int visible)
    {
        CldLog.i("a-listener", "toggleTitleBar");
        // The hover title is hidden unless the page came from the side panel and the panel state
        // is 0 or at least 3.
        if (!existTapMap || (scrollviewMoveLayout.getTableState() < 3 && scrollviewMoveLayout.getTableState() != 0))
        {
            titleHoverView.setVisibility(View.GONE);
        }
        // Mode 0: transparent bar, hidden title text, 34 dp buttons with 10 dp and 8 dp margins.
        // Mode 1: white bar, title shown, 24 dp buttons with 10 dp margins. Share and favourite
        // stay hidden for a line without a station.
        if (visible == 0)
        {
            poiTabViewTop.setTitleLineVisible(true);
            poiTabViewTop.setTitleMaxWidth(true);
            layoutTitle.setVisibility(View.VISIBLE);
            // 默认隐藏title
            txtTitle.setVisibility(View.INVISIBLE);
            // 公交线站点的时候
            if (busLine != null && busPlatform == null)
            {
                btnShare.setVisibility(View.GONE);
                btnFavorite.setVisibility(View.GONE);
            }
            else
            {
                btnShare.setVisibility(View.VISIBLE);
                btnFavorite.setVisibility(View.VISIBLE);
            }
            layoutTitle.setBackgroundColor(Color.TRANSPARENT);
            btnBack.setImageResource(R.drawable.selector_btn_back);
            btnFavorite.setImageResource(R.drawable.selector_btn_favorite);
            btnShare.setImageResource(R.drawable.share_icon);
            int bw = CldModeUtils.dip2px(34);

            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
            p1.width = bw;
            p1.height = bw;
            p1.leftMargin = CldModeUtils.dip2px(10);
            btnBack.setLayoutParams(p1);

            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
            p2.width = bw;
            p2.height = bw;
            p2.rightMargin = CldModeUtils.dip2px(8);
            btnFavorite.setLayoutParams(p2);

            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
            p3.width = bw;
            p3.height = bw;
            p3.rightMargin = CldModeUtils.dip2px(8);
            btnShare.setLayoutParams(p3);

        }
        else if (visible == 1)
        {
            poiTabViewTop.setTitleLineVisible(false);
            poiTabViewTop.setTitleMaxWidth(false);
            layoutTitle.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
            // 公交线站点的时候
            if (busLine != null && busPlatform == null)
            {
                btnShare.setVisibility(View.GONE);
                btnFavorite.setVisibility(View.GONE);
            }
            else
            {
                btnShare.setVisibility(View.VISIBLE);
                btnFavorite.setVisibility(View.VISIBLE);
            }
            layoutTitle.setBackgroundColor(Color.WHITE);
            btnBack.setImageResource(R.drawable.backicon_click_selector);
            btnFavorite.setImageResource(R.drawable.selector_btn_favorite_white);
            btnShare.setImageResource(R.drawable.share_icon_white);
            int bw = CldModeUtils.dip2px(24);
            int dip = CldModeUtils.dip2px(10);
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
            p1.width = bw;
            p1.height = bw;
            p1.leftMargin = dip;
            btnBack.setLayoutParams(p1);

            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
            p2.width = bw;
            p2.height = bw;
            p2.rightMargin = dip;
            btnFavorite.setLayoutParams(p2);

            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
            p3.width = bw;
            p3.height = bw;
            p3.rightMargin = dip;
            btnShare.setLayoutParams(p3);
        }
        else if (visible == 2)
        {
            layoutTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse geocoder reused for every getGeoData call; the listener is set anew before each
     * request.
     */
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();

    /**
     * 查看附加信息
     */
    private void requestPoiDetails(String id)
    {
        // Fetches claim details by id; on success with deep detail, mPoiSpec becomes the returned
        // POI and claimType picks the maintenance or website view. An empty id sends no request; a
        // non-zero code shows the load error.
        if (!TextUtils.isEmpty(id))
        {
            layoutBD.setLoading();
            CldUiClaimUtil.requestPoiDetailInfo(id, new CldUiClaimUtil.ICldGetClaimPoiDetailListener()
            {
                @Override
                public void onGetPoiDetail(int errCode, CldPoiDetailResult result)
                {
                    if (errCode == 0)
                    {
                        if (result != null && result.poiInfo != null && result.poiInfo.deepDetail != null)
                        {
                            mPoiSpec = result.poiInfo;
                            layoutBD.removeAllViews();
                            if (claimType == 1)
                            {
                                PoiTuhuView tuhuView = new PoiTuhuView(getContext());
                                layoutBD.setDataView(tuhuView);
                                tuhuView.setInfos(result.poiInfo.deepDetail.maintenance_info);
                            }
                            else if (claimType == 2)
                            {
                                PoiBeilongView beilongView = new PoiBeilongView(getContext());
                                layoutBD.setDataView(beilongView);
                                beilongView.setInfo(mPoiSpec, result.poiInfo.deepDetail.websize_info);
                            }
                        }
                    }
                    else
                    {
                        layoutBD.setLoadError();
                    }
                }
            });
        }
    }

    /**
     * 图标点击事件
     */
    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. The photo opens the gallery only when its tag is set; otherwise
        // it moves the panel through setToBottomParam.
        int id = v.getId();
        if (id == R.id.layout_report)
        {
            gotoReport();

        }
        else if (id == R.id.btn_show)
        {
            subPoiAdapter.toggleMoreState();

        }
        else if (id == R.id.btn_favorite)
        {
            favorite();

        }
        else if (id == R.id.btn_back)
        {
            returnMode(true);

        }
        else if (id == R.id.btn_share)
        {
            share();

        }
        else if (id == R.id.btn_route)
        {
            // 出发到此
            poiTabViewTop.gotoNavi(false);

        }
        else if (id == R.id.img_photo)
        {
            if (imgPhoto.getTag() != null)
            {
                showPhotos();
            }
            else
            {
                scrollviewMoveLayout.setToBottomParam();
            }

        }
        else if (id == R.id.layout_new)
        {
            gotoNew();

        }
        else if (id == R.id.layout_renling)
        {
            gotoRenling();

        }
        else if (id == R.id.layout_phone_detail)
        {
            call();

        }
        else if (id == R.id.btn_show_group_buy)
        {
            setGroupBuyExpanded(!isShowMore);

        }
        else if (id == R.id.btn_show_coupon)
        {
            setCouponExpanded(!isShowMoreCoupon);

        }

    }

    private void returnMode(boolean isReturnMode)
    {
        // From the side panel the mode is left at once. A chosen sub-POI makes back collapse the
        // grid and show the parent again; otherwise the mode is left only when isReturnMode is
        // true, so a map tap, which passes false, keeps the page.
        if (existTapMap)
        {
            HFModesManager.returnMode();
            return;
        }
        if (currentChildIndex >= 0)
        {
            if (subPoiAdapter != null)
            {
                // showMore(true) then toggleMoreState always leaves the grid collapsed with the
                // 查看全部 label, whatever its state was.
                subPoiAdapter.showMore(true);
                subPoiAdapter.toggleMoreState();
            }
            clickSubPoi(-1);
        }
        else
        {
            if (isReturnMode)
                HFModesManager.returnMode();
        }
    }

    /**
     * 查看图片
     */
    private void showPhotos()
    {
        // Replaces any open dialog with a new one for imgList and its source; an empty list opens
        // nothing.
        if (imgList != null && imgList.size() > 0)
        {
            if (photoDialog != null)
            {
                photoDialog.dismiss();
            }
            photoDialog = new PoiPhotoDialog(getContext());
            photoDialog.setPhotos(imgList, imgSource);
            photoDialog.show();
        }
    }

    /**
     * 提交（意见反馈）
     */
    private void gotoReport()
    {
        // Feedback form by what is shown: station, line, road (operationType 4) or POI. With
        // search statistics on, code 18 is logged with the station id or the POI uid.
        if (busPlatform != null)
        {
            CldFeedbackUtils.createFeedback_StationDetails(busPlatform);
        }
        else if (busLine != null)
        {

            CldFeedbackUtils.createFeedback_BuslineDetails(CldSearchBusLineUtil.getInstance().getName(), busLine.id);
        }
        else
        {
            if(operationType == 4){
                CldFeedbackUtils.createFeedback_RoadDetails(mPoiSpec.name, mPoiSpec);
            }else{
                CldFeedbackUtils.createFeedback_POIDetails(mPoiSpec);
            }
        }
        // 百度统计
        if (CldNvStatistics.mbSearch)
        {
            String nid = "";
            if (busPlatform == null)
            {
                nid = mPoiSpec != null ? mPoiSpec.uid : "";
            }
            else
            {
                nid = busPlatform.id;
            }
            CldNvStatistics.POISearch(nid, 18);
        }
    }

    /**
     * 新增兴趣点（意见反馈）
     */
    private void gotoNew()
    {
        // Own location gets the own-location form; any other point the add-new form tagged B8.
        if (poiType == -1)
        {
            // 我的位置
            CldFeedbackUtils.createFeedback_MyLoc(mPoiSpec);
        }
        else
        {
            CldFeedbackUtils.createFeedback_AddNew(mPoiSpec, "B8");
        }
    }

    /**
     * 热点认领
     */
    private void gotoRenling()
    {
        CldUiClaimUtil.onClaimBtnClick(mPoiSpec, true, "B8");
    }

    /**
     * 分享
     */
    private void share()
    {
        // A valid station is shared by name and coordinates and returns early, skipping the
        // statistics and share source below.
        if (busPlatform != null && CldSearchBusLineUtil.checkBusSpecIsVaild(busPlatform))
        {
            CldShareUtil.createPoiShare(busPlatform.name, "", (long) busPlatform.location.longitude, (long) busPlatform.location.latitude);
            CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
            return;
        }
        CldSearchSpec.CldPoiInfo subPoiInfo = null;
        if (poiType == 5 || poiType == -1)
        {
            // 我的位置
            CldShareUtil.createLocationShare(mPoiSpec);

        }
        else
        {
            // A chosen sub-POI is shared under 'parent-child', e.g. 'Mall-Gate 3'; otherwise
            // mPoiSpec itself. Statistics log code 16 with the shared uid, and the share source is
            // set to 2.
            if (currentSubPoiInfo != null)
            {
                subPoiInfo = currentSubPoiInfo;
            }
            if (subPoiInfo != null)
            {
                String nameString = "";
                if (mPoiSpec != null)
                {
                    nameString = mPoiSpec.name + "-" + subPoiInfo.name;
                }
                CldShareUtil.createPoiShare(subPoiInfo, nameString);
            }
            else
            {
                CldShareUtil.createPoiShare(mPoiSpec);

            }

        }
        if (CldNvStatistics.mbSearch)
        {
            CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
            if (subPoiInfo == null)
            {
                CldNvStatistics.POISearch(mPoiSpec.uid, 16);
            }
            else
            {
                CldNvStatistics.POISearch(subPoiInfo.uid, 16);
            }
        }
        CldStatisticUtils.setKUShareSource(2);
    }

    /**
     * 收藏&取消收藏
     */
    private void favorite()
    {
        // Toggles the favourite: data comes from mPoiSpec, or from the station when there is no
        // POI, and a chosen sub-POI overrides address, coordinates and id. The listener sets the
        // star from the outcome.
        if (mPoiSpec == null && busPlatform == null)
        {
            return;
        }
        String poiName = "";
        String poiAddress = "";
        int poiX = 0;
        int poiY = 0;
        String poiId = "";
        if (mPoiSpec != null)
        {
            poiName = mPoiSpec.name;
            poiAddress = mPoiSpec.address;
            poiX = (int) mPoiSpec.getX();
            poiY = (int) mPoiSpec.getY();
            poiId = mPoiSpec.uid;
        }
        else if (busPlatform != null)
        {
            poiName = busPlatform.name;
            poiAddress = busPlatform.address;
            poiX = (int) busPlatform.location.longitude;
            poiY = (int) busPlatform.location.latitude;
            poiId = busPlatform.id;
        }

        if (currentSubPoiInfo != null)
        {
            poiAddress = currentSubPoiInfo.address;
            poiX = currentSubPoiInfo.getX();
            poiY = currentSubPoiInfo.getY();
            poiId = currentSubPoiInfo.uid;
        }

        HPRoutePlanAPI.HPRPPosition point = new HPRoutePlanAPI.HPRPPosition();
        point.uiName = poiName;
        HPDefine.HPWPoint hppoint = new HPDefine.HPWPoint();
        hppoint.x = poiX;
        hppoint.y = poiY;
        point.setPoint(hppoint);

        // Statistics are logged only when adding, i.e. while the star is not yet selected.
        if (!btnFavorite.isSelected())
        {
            CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");

            CldNvStatistics.POISearch(poiId, 17);

        }
        // The saved name prefers favoriteInfo's display name, and with a sub-POI chosen it becomes
        // the parent and child names joined by getSubPoiName.
        String disName = poiName;
        if (favoriteInfo != null)
        {
            disName = favoriteInfo.displayName;
        }
        if (currentSubPoiInfo != null)
        {
            if (mPoiSpec != null)
            {
                disName = CldPoiSearchUtil.getSubPoiName(mPoiSpec.name, currentSubPoiInfo.name);
            }
        }
        CldFavoritesUtil.changeFavoritePoint(hppoint, disName, poiName, poiAddress, new CldFavoritesUtil.IPoiFavoriteListener()
        {
            @Override
            public void OnFavoriteSucess()
            {
                btnFavorite.setSelected(true);
            }

            @Override
            public void OnCancel()
            {
            }

            @Override
            public void OnFavoriteRename(String title)
            {
                // A rename in the favourite dialog is kept in favoriteInfo, so the next save uses
                // the new title.
                if (favoriteInfo != null)
                {
                    favoriteInfo.displayName = title;
                }
                btnFavorite.setSelected(true);

            }

            @Override
            public void OnFavoriteFail()
            {
                btnFavorite.setSelected(false);

            }

            @Override
            public void OnCancelFavoriteSucesss()
            {
                btnFavorite.setSelected(false);

            }
        });
    }

    /**
     * 设置操作类型(也就是POI属性)
     * 
     * @param operationType
     */
    public void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    @Override
    public void onGetPoiSearchResult(int arg0, CldSearchResult arg1)
    {
    }

    /**
     * 设置显示热点信息
     * 
     * @param isShow
     */
    private void setShowSpotLayout(boolean isShow)
    {
        // Spot mode stops the panel from hovering and hides the route button; leaving it restores
        // both.
        if (isShow)
        {
            scrollviewMoveLayout.setCanHover(false);
            btnRoute.setVisibility(View.GONE);
        }
        else
        {
            scrollviewMoveLayout.setCanHover(true);
            btnRoute.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean onUpdate()
    {
        // Redraws the map; from a search the scale always shows, otherwise only while the logo is
        // hidden.
        mMapWidget.update(true);
        if (isFromSearch)
        {
            mapControlView.showScale(true);
        }
        else
        {
            mapControlView.showScale(!isShowCldLogo);
        }
        return super.onUpdate();
    }

    /**
     * 将地图中心PoiInfo的点移至屏幕的中心点
     */
    private void movePoiInMapCenter(boolean bTop)
    {
        // Centres with saved zoom, then sizes the control strip for the current tab state.
        CldLog.v("CLDLOG","movePoiInMapCenter moveTop:" + bTop);
        movePoiInMapCenter(100, bTop);
        setMapControlHeight(false, isShowTab);

    }

    private void movePoiInMapCenter(int time, boolean bTop)
    {
        movePoiInMapCenter(time, bTop, true);
    }

    private void movePoiInMapCenter(int time, boolean bTop, boolean isSaveZoom)
    {

        // Does nothing unless mode B8 is current.
        if (!"B8".equals(HFModesManager.getCurrentMode().getName()))
        {
            return;
        }

        CldMapApi.setMapCursorMode(1);
        LatLng hMapPoint = null;
        int type = 0;
        // Target order: chosen sub-POI, mPoiSpec, station, then the box around a line's stations;
        // a shown spot overrides whichever was chosen. type 1 marks a sub-POI or station, which
        // zoom to level 1 on the top half.
        if (this.currentChildIndex >= 0 && this.currentSubPoiInfo != null && this.currentSubPoiInfo.location != null)
        {
            hMapPoint = this.currentSubPoiInfo.location;
            type = 1;
        }
        else if (mPoiSpec != null && mPoiSpec.location != null)
        {
            hMapPoint = mPoiSpec.location;
            type = 0;
        }
        else if (busPlatform != null && busPlatform.location != null)
        {
            hMapPoint = busPlatform.location;
            type = 1;
        }
        else if (busLine != null && busLine.getBusStations() != null)
        {
            // Builds the stations' bounding box; 0 doubles as unset for the minimums, and the
            // centre is the midpoint, e.g. latitudes 100 and 300 give 200. The map is fitted to
            // the stations and the method returns before the generic centring.
            List<LatLng> roadPoints = new ArrayList<LatLng>();
            int min_lat = 0;
            int max_lat = 0;
            int min_lon = 0;
            int max_lon = 0;

            List<CldSearchSpec.CldBusStation> stations = busLine.getBusStations();
            if (stations.size() > 0)
            {
                for (CldSearchSpec.CldBusStation busStation : stations)
                {
                    if (busStation != null && busStation.location != null)
                    {
                        roadPoints.add(busStation.location);
                        if (busStation.location.latitude > max_lat)
                        {
                            max_lat = (int) busStation.location.latitude;
                        }
                        if (min_lat == 0 || busStation.location.latitude < min_lat)
                        {
                            min_lat = (int) busStation.location.latitude;
                        }

                        if (busStation.location.longitude > max_lon)
                        {
                            max_lon = (int) busStation.location.longitude;
                        }
                        if (min_lon == 0 || busStation.location.longitude < min_lon)
                        {
                            min_lon = (int) busStation.location.longitude;
                        }
                    }
                }
            }

            if (roadPoints.size() > 0)
            {
                CldMapUpdateListener.setShowOnTopHalf(bTop);
                CldMapUpdateListener.setTopHalfCenter(topCenterX, topCenterY);
                int height = !bTop ? HFModesManager.getScreenHeight() : topHeight;
                CldModeG5Util.getInstance().zoomToSpan(roadPoints, height);
                int y = (max_lat + min_lat) / 2;
                int x = (max_lon + min_lon) / 2;
                if (x > 0 && y > 0)
                {
                    HPDefine.HPWPoint hMapPoint2 = new HPDefine.HPWPoint();
                    hMapPoint2.x = x;
                    hMapPoint2.y = y;
                    CldMapApi.setBMapCenter(hMapPoint2);
                }
                mapControlView.refreshScaleText();
                return;
            }
            // A line whose stations have no locations falls through with no target.
            type = 0;
        }
        if (isShowSpot && spotLatlng != null && (spotLatlng.longitude != 0 && spotLatlng.latitude != 0))
        {
            hMapPoint = spotLatlng;
        }
        if (hMapPoint != null)
        {
            HPDefine.HPWPoint hMapPoint2 = new HPDefine.HPWPoint();
            hMapPoint2.x = (int) hMapPoint.longitude;
            hMapPoint2.y = (int) hMapPoint.latitude;
            CldMapUpdateListener.setShowOnTopHalf(bTop);
            CldMapUpdateListener.setTopHalfCenter(topCenterX, topCenterY);
            // Top half: saves the zoom when isSaveZoom is set, then zooms in.
            if (bTop)
            {
                if (isSaveZoom)
                {
                    currentZoomLevel = CldMapApi.getZoomLevel();
                }
                // Main POI with shapes, or none: fitted to its outline, or zoom 2 for a road or a
                // missing shape list. Other targets get zoom 1.
                if (type == 0 && (mPoiSpec == null || mPoiSpec.hasShapes))
                {
                    if (mPoiSpec != null && mPoiSpec.hasShapes && mPoiSpec.typeCode != 19060100 && mPoiSpec.shapes != null && mPoiSpec.shapes.shapes != null)
                    {
                        ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
                        for (int i = 0; i < mPoiSpec.shapes.shapes.size(); i++)
                        {
                            if (mPoiSpec.shapes.shapes.get(i).latLngs != null)
                            {
                                latlngs.addAll(mPoiSpec.shapes.shapes.get(i).latLngs);
                            }
                        }
                        CldModeG5Util.getInstance().zoomToSpan(latlngs, !bTop ? HFModesManager.getScreenHeight() : topHeight);
                    }
                    else
                    {
                        CldMapApi.setZoomLevel(2);
                    }
                }
                else
                {
                    CldMapApi.setZoomLevel(1);
                }

            }
            else if (isSaveZoom)
            {
                if (currentZoomLevel < 0)
                {
                    currentZoomLevel = 2;
                }
                if (type == 0)
                {
                    if (mPoiSpec != null && mPoiSpec.hasShapes && mPoiSpec.typeCode != 19060100 && mPoiSpec.shapes != null && mPoiSpec.shapes.shapes != null)
                    {
                        ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
                        for (int i = 0; i < mPoiSpec.shapes.shapes.size(); i++)
                        {
                            if (mPoiSpec.shapes.shapes.get(i).latLngs != null)
                            {
                                latlngs.addAll(mPoiSpec.shapes.shapes.get(i).latLngs);
                            }
                        }
                        CldModeG5Util.getInstance().zoomToSpan(latlngs, !bTop ? HFModesManager.getScreenHeight() : topHeight);
                    }
                    else if (searchLatLngs != null && searchLatLngs.size() > 1)
                    {
                        // The saved zoom is restored only when it differs from the last fit: after
                        // a fit at 5, a later top-half zoom saved as 7 restores 7, while a saved 5
                        // fits the results again and records the new zoom.
                        if (searchLastZoomLevel != -1 && searchLastZoomLevel != currentZoomLevel)
                        {
                            CldMapApi.setZoomLevel(currentZoomLevel);
                        }
                        else
                        {
                            CldModeG5Util.getInstance().zoomToSpan(searchLatLngs, !bTop ? HFModesManager.getScreenHeight() : topHeight);
                            searchLastZoomLevel = CldMapApi.getZoomLevel();
                            currentZoomLevel = searchLastZoomLevel;
                        }
                    }
                    else
                    {
                        CldMapApi.setZoomLevel(currentZoomLevel);
                    }
                }
                else
                {
                    CldMapApi.setZoomLevel(currentZoomLevel);
                }
            }
            // The centre moves only when zoom was handled by this call; with both flags false just
            // the top-half flags and scale text update.
            if ((bTop || isSaveZoom))
            {
                CldMapApi.setBMapCenter(hMapPoint2);
            }
            mapControlView.refreshScaleText();
        }
    }

    @Override
    protected boolean onReEnter()
    {
        // Back on the page: clears routes, redraws the group markers with their saved visibility
        // and highlights parentIndex again.
        CldRouteUtil.clearAllRoute();
        CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
        CldSearchResultUtil.searchResult(currentGroupPoiList);
        CldLocationUtil.setALoactionBtn(mapControlView.getLocationBtn());
        CldSearchResultUtil.setSelectImg(parentIndex, -1);
        return super.onReEnter();
    }

    @Override
    protected boolean initLayers()
    {
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the Kclan switches, then turns those layers off for search and bus-line pages
        // and stops the map view from resizing itself.
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
        setRoadSpotVisible(false);
        // 支持全屏模式
        HFMapActivity mapMode = HFModesManager.getMapMode();
        if (mapMode != null)
        {
            mapMode.setAutoRestMapviewSize(false);
        }
        // Only resumes after the first re-centre and redraw the POI shape; spot mode swaps the
        // search markers for the water marker.
        if (!isFirst)
        {
            movePoiInMapCenter(!isShowTab);
            if (busLine == null)
            {
                setPoiShape(mPoiSpec);
            }
        }
        isFirst = false;
        if (busLine == null)
        {
            CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
            if (isShowSpot)
            {
                CldSearchResultUtil.setSearchMarkerShowVisible(false);
                CldWaterManager.setVisible(true);
            }
        }
        else
        {
            // A bus line shows its own drawing and hot-spot group and hides the search-result
            // group.
            CldSearchBusLineUtil.getInstance().setDrawBusline(true);
            CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag",
                    false);
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("busline", true);
            CldWaterManager.setVisible(true);
            CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
            onUpdate();
        }
    }

    private void setRoadSpotVisible(boolean open)
    {
        // Acts only on search or bus-line pages: false turns both Kclan layers off, true puts back
        // the values read in onResume.
        if (isFromSearch || busLine != null)
        {
            if (open)
            {
                CldKclanUtil.setKFellowSwitch(isKFellowOpen);
                CldKclanUtil.setRcEventVisible(isRcEventOpen);
            }
            else
            {
                CldKclanUtil.setKFellowSwitch(false);
                CldKclanUtil.setRcEventVisible(false);
            }
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes onResume: Kclan layers and map-view resizing come back, the water marker,
        // top-half mode and search markers are hidden, and a bus line's drawing gives way to the
        // search-result group.
        setRoadSpotVisible(true);
        // 支持全屏模式
        HFMapActivity mapMode = HFModesManager.getMapMode();
        if (mapMode != null)
        {
            mapMode.setAutoRestMapviewSize(true);
            mapMode.resetMapView(true);
        }
        CldMapWater.setvisible(false);
        CldMapUpdateListener.setShowOnTopHalf(false);
        if (busLine != null)
        {
            CldSearchBusLineUtil.getInstance().setDrawBusline(false);
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag",
                    true);
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("busline", false);
        }
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
    }

    /**
     * 拔打电话
     */
    private void call()
    {
        // Prefers the phone kept in the row's tag by an extra-detail reply; otherwise every number
        // of mPoiSpec is joined with '|' after each, e.g. '123|456|'. With no number at all
        // nothing is dialled.
        Object phone = layoutPhoneDetail.getTag();
        if (phone == null)
        {
            if (mPoiSpec == null || mPoiSpec.telNum == null)
            {

            }
            else
            {
                StringBuilder sb = new StringBuilder();
                for (String phoneText : mPoiSpec.telNum)
                {
                    sb.append(phoneText);
                    sb.append("|");
                }
                CldPhoneUtil.makePhoneCalls(getContext(), sb.toString());
            }
        }
        else
        {
            CldPhoneUtil.makePhoneCalls(getContext(), phone.toString());
        }
    }

    /**
     * Handler message: restores the logo 3 s after map moves and zooms.
     */
    private final int MSG_ID_SEE_IMG_LOGO = 101;

    /**
     * Handler message: shows the water marker 20 ms after the drop animation starts.
     */
    private final int MSG_ID_WATER_SHOW = 102;

    /**
     * False while the map moves or zooms; onUpdate then shows the scale instead of the logo.
     */
    private boolean isShowCldLogo = true;

    private HFMapWidget mMapWidget = null;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The photo dialog is dismissed so it does not outlive the page.
        if (photoDialog != null)
        {
            photoDialog.dismiss();
        }

    }

    @Override
    protected void resetLayout()
    {
        // Reapplies panel limits for the current tab state, the full-screen minimum height and the
        // control strip height.
        super.resetLayout();
        scrollviewMoveLayout.setScreenParam(0, CldModeUtils.dip2px(50), HFModesManager.getScreenHeight()
                - poiTabViewBottom.getContentHeight(true), isShowTab);
        layoutBottom.setMinimumHeight(HFModesManager.getScreenHeight());
        setMapControlHeight(false, isShowTab);
    }

    /**
     * Uses the looper of the thread that creates the page; callers remove pending logo messages
     * before posting so only the latest restore runs.
     */
    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ID_SEE_IMG_LOGO:
                    isShowCldLogo = true;
                    onUpdate();
                    break;
                case MSG_ID_WATER_SHOW:
                    CldWaterManager.setVisible(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Point as first chosen; each map event updates it before a lookup, and getPoiData's callback
     * copies it into the returned record.
     */
    private long poiX = 0;

    private long poiY = 0;

    /**
     * Handles map messages by number; each case adjusts the display or replaces mPoiSpec and
     * reloads through the same paths as initControls.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
    {

        @Override
        public void OnHandleMessage(Context context, Message message)
        {
            switch (message.what)
            {
                case 2004:
                case 2005:
                case 2007:
                case 2008:
                case 2010:
                case 2011:
                    // 地图变动时暂时隐藏logo，3秒后恢复
                    isShowCldLogo = false;
                    onUpdate();
                    // Besides the logo, map changes reset the cursor mode and the position
                    // drawable.
                    mMapView.setCursorMode(1);
                    CldLocationUtil.setPositionDrawable(CldModeP1.this, 0);
                    mHandler.removeMessages(MSG_ID_SEE_IMG_LOGO);
                    mHandler.sendEmptyMessageDelayed(MSG_ID_SEE_IMG_LOGO, 3000);
                    break;
                case 2058:
                    // Passes the touch to the collect-point handler and turns team zoom off unless
                    // a travel route is being navigated.
                    CldCollectUtil.dealTouchCollectPoint((HPVector2D) message.obj);
                    if (!(CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()))
                    {
                        CldTravelOverlayUtil.changeTeamZoom(false);
                    }
                    break;
                case 2012:
                    // 点击地图
                    if (!mapCanClickOrLongClick)
                    {
                        return;
                    }
                    // A POI label under the touch is reposted as 2013; otherwise spot mode returns
                    // to mode A and a normal page runs returnMode(false), which only leaves a
                    // chosen sub-POI.
                    CldTravelOverlayUtil.changeTeamZoom(false);
                    HPVector2D hpVector2d = (HPVector2D) message.obj;
                    HPDefine.HPLPoint pixPoint = new HPDefine.HPLPoint();
                    pixPoint.x = (long) hpVector2d.x;
                    pixPoint.y = (long) hpVector2d.y;

                    // 获取地图上是否有POI
                    HPMapAPI.HPMdPoiLabel poiLabel = new HPMapAPI.HPMdPoiLabel();
                    CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(pixPoint, poiLabel);
                    // A label counts as found only with both coordinates non-zero.
                    if (poiLabel.getPoint() != null && poiLabel.getPoint().x != 0 && poiLabel.getPoint().y != 0)
                    {
                        HFModesManager.sendMessage(null, 2013, poiLabel, null);
                        return;
                    }

                    if (isShowSpot)
                    {
                        CldMoreUtil.mIsShowMoreFragment = false;
                        HFModesManager.returnToMode("A");
                    }
                    else
                    {
                        returnMode(false);
                    }
                    break;
                case 2013:
                case 2014:
                    if (!mapCanClickOrLongClick)
                    {
                        return;
                    }
                    // Shows the tapped label as a new POI (poiType 4): clears child and road
                    // display and the water marker, pans to it, builds a record from its name,
                    // point, id and type code, then looks it up with the panel at the tab.
                    CldMapSurround.setIsDisplayChildPoi(false);
                    CldMapSurround.setIsDisplayRoad(false);
                    CldEdogAutoApi.getInstance().remove();
                    CldWaterManager.setVisible(false);
                    final HPMapAPI.HPMdPoiLabel poiLabel2 = (HPMapAPI.HPMdPoiLabel) message.obj;
                    final HPDefine.HPWPoint poiLabelXy = poiLabel2.getPoint();
                    CldMapApi.setMapCursorMode(1);
                    CldModeUtils.smoothMoveMap(CldModeP1.this, CldMapApi.getBMapCenter(), poiLabelXy, true,
                            new CldModeUtils.ISmoothMoveMapListener()
                            {

                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint hppoint)
                                {

                                }
                            });

                    CldPositonInfos.PositionInfor dicPositionInfor = new CldPositonInfos.PositionInfor();
                    if (TextUtils.isEmpty(poiLabel2.wstrName))
                    {
                        dicPositionInfor.poiName = "地图上的点";
                    }
                    else
                    {
                        dicPositionInfor.poiName = poiLabel2.wstrName;
                    }
                    dicPositionInfor.poiX = poiLabelXy.x;
                    dicPositionInfor.poiY = poiLabelXy.y;
                    poiX = poiLabelXy.x;
                    poiY = poiLabelXy.y;
                    dicPositionInfor.poiId = poiLabel2.lPoiID + "";
                    dicPositionInfor.typeCode = (int) poiLabel2.ulTypeCode;
                    CldStatisticUtils.setKUShareSource(4);
                    poiType = 4;
                    mPoiSpec = CldPoiSearchUtil.positionInfoToPoiSpec(dicPositionInfor);
                    favoriteInfo = null;
                    getPoiData(poiLabelXy, true);
                    setMapControlHeight(true, true);
                    showMarker = true;
                    CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);

                    break;
                case 2009:
                    // 长按地图
                    if (!mapCanClickOrLongClick)
                    {
                        return;
                    }
                    // Long press shows the pressed point as poiType 3; search markers are cleared
                    // first unless a search list exists.
                    CldMapSurround.setIsDisplayChildPoi(false);
                    CldMapSurround.setIsDisplayRoad(false);
                    if (!(CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()))
                    {
                        CldTravelOverlayUtil.changeTeamZoom(true);
                    }
                    if (!isFromSearch || searchPoiInfos == null || searchPoiInfos.size() == 0)
                    {
                        CldSearchResultUtil.clearSearchResultData();
                    }
                    CldEdogAutoApi.getInstance().remove();
                    HPVector2D hpVector2d2 = (HPVector2D) message.obj;
                    // The screen point is turned into world coordinates for the record, while the
                    // drop animation uses screen coordinates.
                    HPDefine.HPWPoint pixPoint2 = CldCoordUtil.screen2World(Math.round(hpVector2d2.x), Math.round(hpVector2d2.y));
                    CldWaterManager.startDropAni(hpVector2d2.x, hpVector2d2.y, new CldMapAnimation.ICldMapAnimationListener()
                    {

                        @Override
                        public void onAnimationStart(CldMapAnimation anim)
                        {
                            mHandler.sendEmptyMessageDelayed(MSG_ID_WATER_SHOW, 20);
                            // At animation start the markers are drawn without clearing; at the
                            // end they are redrawn and parentIndex highlighted.
                            updateMarker(false);
                        }

                        @Override
                        public void onAnimationRepeat(CldMapAnimation anim)
                        {
                        }

                        @Override
                        public void onAnimationEnd(CldMapAnimation anim)
                        {
                            updateMarker();
                            CldSearchResultUtil.setSelectImg(parentIndex, -1);
                            CldWaterManager.setVisible(false);
                        }
                    });

                    CldPositonInfos.PositionInfor positionInfor = new CldPositonInfos.PositionInfor();
                    positionInfor.poiX = pixPoint2.x;
                    positionInfor.poiY = pixPoint2.y;
                    positionInfor.poiName = "地图上的点";
                    poiX = positionInfor.poiX;
                    poiY = positionInfor.poiY;
                    CldStatisticUtils.setKUShareSource(1);
                    poiType = 3;
                    mPoiSpec = CldPoiSearchUtil.positionInfoToPoiSpec(positionInfor);
                    favoriteInfo = null;
                    // Reverse-geocodes the point, clears extra details and draws the page without
                    // refreshing markers.
                    getGeoData();
                    setMapControlHeight(true, true);
                    clearBdData();
                    initData(false);
                    showMarker = true;
                    CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
                    break;
                case 2088:// 语音命令的手动区域绘制
                    // Re-centres with saved zoom, on the top half unless the panel state is 2.
                    boolean isTop = ((scrollviewMoveLayout != null) && (scrollviewMoveLayout.getCurrentState() != 2));
                    movePoiInMapCenter(0, isTop, true);
                    mMapWidget.update(true);
                    break;
                case 2060:
                    // Hot spots: ignored with a bus line. One spot is shown directly, several open
                    // a list and the chosen one is shown the same way; spot mode hides markers and
                    // shapes, stores the spot point and moves the water marker there when the pan
                    // ends.
                    if (busLine != null)
                    {
                        return;
                    }
                    final List<CldSpot> hotSpotGroups = (List<CldSpot>) message.obj;
                    if (hotSpotGroups != null && hotSpotGroups.size() > 0)
                    {
                        if (hotSpotGroups.size() == 1)
                        {
                            if (!(CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()))
                            {
                                CldTravelOverlayUtil.changeTeamZoom(false);
                            }
                            isShowSpot = true;
                            HPDefine.HPWPoint point = CldPanelUtil.getSpotPoint(hotSpotGroups.get(0));
                            spotLatlng.latitude = point.y;
                            spotLatlng.longitude = point.x;
                            CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(), CldMapApi.getBMapCenter(),
                                    CldPanelUtil.getSpotPoint(hotSpotGroups.get(0)), true, new CldModeUtils.ISmoothMoveMapListener()
                                    {

                                        @Override
                                        public void onMoveEnd(HPDefine.HPWPoint hppoint)
                                        {
                                            CldWaterManager.setWaterPos(hppoint, null);
                                        }
                                    });
                            poiTabViewBottom.setSpotInfo(hotSpotGroups.get(0));
                            setMapControlHeight(true, true);
                            setShowSpotLayout(isShowSpot);
                            CldSearchResultUtil.setSearchMarkerShowVisible(false);
                            CldMapSurround.setIsDisplayChildPoi(false);
                            CldMapSurround.setIsDisplayRoad(false);
                            CldSearchResultUtil.getPoiChildsList().clear();
                            titleHoverView.setTitle("");
                        }
                        else
                        {
                            // 显示热点列表
                            CldKuEventListDialog.createKuEventListDialog(getContext(), null, hotSpotGroups, new CldKuEventListDialog.CldKuEventListClickListener()
                            {

                                @Override
                                public void onDialogItemClick(int index)
                                {
                                    if (!(CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()))
                                    {
                                        CldTravelOverlayUtil.changeTeamZoom(false);
                                    }
                                    isShowSpot = true;
                                    titleHoverView.setTitle("");
                                    HPDefine.HPWPoint point = CldPanelUtil.getSpotPoint(hotSpotGroups.get(index));
                                    spotLatlng.latitude = point.y;
                                    spotLatlng.longitude = point.x;
                                    poiTabViewBottom.setSpotInfo(hotSpotGroups.get(index));
                                    setMapControlHeight(true, true);
                                    setShowSpotLayout(isShowSpot);
                                    CldSearchResultUtil.setSearchMarkerShowVisible(false);
                                    CldMapSurround.setIsDisplayChildPoi(false);
                                    CldMapSurround.setIsDisplayRoad(false);
                                    CldSearchResultUtil.getPoiChildsList().clear();
                                    CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(), CldMapApi.getBMapCenter(),
                                            CldPanelUtil.getSpotPoint(hotSpotGroups.get(index)), true, new CldModeUtils.ISmoothMoveMapListener()
                                            {

                                                @Override
                                                public void onMoveEnd(HPDefine.HPWPoint hppoint)
                                                {
                                                    CldWaterManager.setWaterPos(hppoint, null);
                                                }
                                            });
                                }
                            });
                        }
                    }
                    break;
                case 2102:
                    // Shows the first POI of the list as own location (poiType -1); an empty list
                    // leaves the page as it is.
                    CldWaterManager.setVisible(false);
                    List<CldSearchSpec.CldPoiInfo> infos = (List<CldSearchSpec.CldPoiInfo>) message.obj;
                    if (infos != null && infos.size() > 0)
                    {
                        mPoiSpec = infos.get(0);
                        poiType = -1;
                        initData();
                    }
                    break;
                case 2066:
                    // A station marker was tapped: it becomes busPlatform, its drawIndex the
                    // station index (-1 if missing), and the bus view is redrawn.
                    if (busLine != null)
                    {
                        CldLocationUtil.setPositionDrawable(CldModeP1.this, 0);
                        Overlay overlay = (Overlay) message.obj;
                        MapMarker marker = (MapMarker) overlay;
                        busPlatform = (CldSearchSpec.CldBusStation) marker.getDataEx();
                        busPlatformIndex = overlay.getBundle().getInt("drawIndex", -1);
                        favoriteInfo = null;
                        showBusline();
                    }
                    break;
                case 2065:
                    ArrayList<MapMarker> markers = (ArrayList<MapMarker>) message.obj;
                    onClickSearchResultMark(markers);
                    showMarker = true;
                    CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
                    break;
                case 2319:
                    // Shows the joined team's destination as a lookup at that point with search
                    // markers hidden; nothing happens when no team is joined.
                    CldKJoinTeam mJoinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
                    if (mJoinTeam != null)
                    {
                        CldWaterManager.setVisible(false);
                        poiType = 0;
                        CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
                        LatLng latlng = new LatLng(mJoinTeam.desty, mJoinTeam.destx);
                        poiInfo.location = latlng;
                        poiInfo.name = mJoinTeam.destname;
                        poiInfo.address = mJoinTeam.destaddr;
                        HPDefine.HPWPoint hppoint = new HPDefine.HPWPoint();
                        hppoint.x = mJoinTeam.destx;
                        hppoint.y = mJoinTeam.desty;
                        CldMapApi.setMapCursorMode(1);
                        CldModeUtils.smoothMoveMap(CldModeP1.this, CldMapApi.getBMapCenter(), hppoint, true, new CldModeUtils.ISmoothMoveMapListener()
                        {

                            @Override
                            public void onMoveEnd(HPDefine.HPWPoint point)
                            {

                            }
                        });

                        CldPositonInfos.PositionInfor teamPositionInfor = new CldPositonInfos.PositionInfor();
                        if (TextUtils.isEmpty(poiInfo.name))
                        {
                            teamPositionInfor.poiName = "地图上的点";
                        }
                        else
                        {
                            teamPositionInfor.poiName = poiInfo.name;
                        }
                        teamPositionInfor.poiX = hppoint.x;
                        teamPositionInfor.poiY = hppoint.y;
                        mPoiSpec = CldPoiSearchUtil.positionInfoToPoiSpec(teamPositionInfor);
                        favoriteInfo = null;
                        getPoiData(hppoint, true);
                        setMapControlHeight(true, true);
                        showMarker = false;
                        CldSearchResultUtil.setSearchMarkerShowVisible(showMarker);
                        if (!(CldTravelOverlayUtil.isTravelRoute() && CldGuide.isInNaviStatus()))
                        {

                            CldTravelOverlayUtil.changeTeamZoom(true);
                        }
                    }
                    break;
                case 2021:
                    // 提示计算路线
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener()
                    {

                        @Override
                        public void onCancel()
                        {
                            // Cancelling the route toast cancels route planning.
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });

                    break;
                case 2022:
                    // 取消提示并清除规划线路
                    CldProgress.cancelProgress();
                    CldRouteUtil.clearAllRoute();
                    break;
                case 2023:
                    // 路线计算失败
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    break;

            }
        }

    }

    /**
     * Reads the first marker's bundle: a drawIndex of 0 or more selects that result, taking its
     * POI when attached, and shows it as parent; otherwise both parentIndex and childIndex must be
     * set to select a child. Markers with all three missing are ignored.
     */
    private void onClickSearchResultMark(List<MapMarker> markList)
    {
        MapMarker marker = markList.get(0);
        CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) marker.getDataEx();
        Bundle bundle = marker.getBundle();
        int index1 = bundle.getInt("parentIndex", -1);
        int index2 = bundle.getInt("childIndex", -1);
        int drawIndex = bundle.getInt("drawIndex", -1);
        if (index1 < 0 && index2 < 0 && drawIndex < 0)
        {
            return;
        }
        if (drawIndex >= 0)
        {
            parentIndex = drawIndex;
            if (info != null)
            {
                mPoiSpec = info;
            }
            clickSubPoi(-1);
            return;
        }
        if (index1 >= 0 && index2 >= 0)
        {
            parentIndex = index1;
            clickSubPoi(index2);
        }
    }

    /**
     * index 0 or more selects that child of mPoiSpec and hides the grid; -1 shows the parent at
     * parentIndex again, reloading its data and extra details. The marker highlight follows, and
     * if a record was found the map moves to it and title, tab info and star are updated.
     */
    public void clickSubPoi(int index)
    {
        isShowSpot = false;
        setShowSpotLayout(false);
        // A negative parentIndex, or one larger than the list size, resets to 0.
        if (parentIndex > currentGroupPoiList.size() || parentIndex < 0)
        {
            parentIndex = 0;
        }
        CldWaterManager.setVisible(false);
        CldSearchSpec.CldPoiInfo poiInfo = null;
        if (index >= 0)
        {
            layoutSubPoi.setVisibility(View.GONE);// 不显示子Poi
            currentChildIndex = index;
            if (mPoiSpec != null && mPoiSpec.subPois != null && mPoiSpec.subPois.pois != null && mPoiSpec.subPois.pois.size() > index)
            {
                poiInfo = mPoiSpec.subPois.pois.get(index);
                currentSubPoiInfo = poiInfo;
                // Extra details are cleared but the child choice just made is kept.
                clearBdData(false);
            }
        }
        else
        {
            layoutSubPoi.setVisibility(View.VISIBLE);
            currentChildIndex = -1;
            currentSubPoiInfo = null;
            if (currentGroupPoiList.size() > parentIndex)
            {
                poiInfo = (CldSearchSpec.CldPoiInfo) currentGroupPoiList.get(parentIndex);
                if (poiInfo != null)
                {
                    mPoiSpec = poiInfo;
                    setPoiData();
                    getBdData();
                }
            }
        }
        CldSearchResultUtil.setSelectImg(parentIndex, currentChildIndex, true);
        if (poiInfo == null)
        {
            return;
        }
        mMapView.setCursorMode(1);
        // At the tab the map pans smoothly to the point; otherwise it is centred on the top half
        // with zoom.
        if (isShowTab)
        {
            HPDefine.HPWPoint hppoint = new HPDefine.HPWPoint();
            hppoint.x = (int) poiInfo.getX();
            hppoint.y = (int) poiInfo.getY();
            CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), hppoint, true, new CldModeUtils.ISmoothMoveMapListener()
            {

                @Override
                public void onMoveEnd(HPDefine.HPWPoint point)
                {

                }
            });

        }
        else
        {
            movePoiInMapCenter(true);
        }
        setSubPoiInfo(poiInfo);
        setFavoriteStatus();
        onUpdate();
    }

    /**
     * A child is titled with the parent and child names joined by getSubPoiName, and both tab
     * views get that name; the parent gets an empty one. Extra details are removed and panel
     * limits and strip height reset.
     */
    private void setSubPoiInfo(CldSearchSpec.CldPoiInfo poiInfo)
    {
        if (poiInfo == null)
        {
            return;
        }
        txtTitle.setText(CldPoiSearchUtil.getPoiName(poiInfo));
        layoutBD.removeAllViews();
        if (currentChildIndex >= 0)
        {
            String name = CldPoiSearchUtil.getSubPoiName(mPoiSpec.name, poiInfo.name);
            poiTabViewTop.setInfo(poiInfo, name);
            poiTabViewBottom.setInfo(poiInfo, name);
            txtTitle.setText(name);
        }
        else
        {
            poiTabViewTop.setInfo(poiInfo, "");
            poiTabViewBottom.setInfo(poiInfo, "");
        }
        scrollviewMoveLayout.setScreenParam(0, CldModeUtils.dip2px(50), HFModesManager.getScreenHeight()
                - poiTabViewBottom.getContentHeight(true), true);
        setMapControlHeight(false, isShowTab);
    }

    /**
     * Grid adapter for mPoiSpec's sub-POIs: at most 3 * 2 = 6 items until expanded, and it drives
     * btnShow's label.
     */
    private class SubPoiAdapter extends BaseAdapter
    {
        private List<CldSearchSpec.CldPoiInfo> subPoiInfos = new ArrayList<CldSearchSpec.CldPoiInfo>();

        private boolean showMore = false;

        private int itemHeight = CldModeUtils.dip2px(35);

        private int verSpace = CldModeUtils.dip2px(10);

        public SubPoiAdapter()
        {
        }

        public void setData(List<CldSearchSpec.CldPoiInfo> poiInfos)
        {
            // New data starts collapsed.
            subPoiInfos.clear();
            showMore = false;
            if (poiInfos != null)
            {
                subPoiInfos.addAll(poiInfos);
            }
            notifyDataSetChanged();
            resetHeight();

        }

        /**
         * 切换显示更多
         */
        public void toggleMoreState()
        {
            // Collapsed shows the total, e.g. 查看全部(9个), with the down arrow; expanded shows 收起
            // with the up arrow.
            if (isShowMore())
            {
                showMore(false);
                btnShow.setText("查看全部(" + subPoiInfos.size() + "个)");
                Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btnShow.setCompoundDrawables(null, null, drawable, null);
            }
            else
            {
                showMore(true);
                btnShow.setText("收起");
                Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btnShow.setCompoundDrawables(null, null, drawable, null);
            }
        }

        /**
         * 重新设置高度
         */
        @SuppressWarnings("deprecation")
        private void resetHeight()
        {
            // btnShow appears only with more than six items; the collapsed label set here is
            // overwritten by toggleMoreState when expanding.
            if (subPoiInfos.size() > 3 * 2)
            {
                btnShow.setVisibility(View.VISIBLE);
                btnShow.setText("查看全部(" + subPoiInfos.size() + "个)");
            }
            else
            {
                btnShow.setVisibility(View.GONE);
            }

        }

        public void showMore(boolean showMore)
        {
            this.showMore = showMore;
            notifyDataSetChanged();
            resetHeight();
        }

        public boolean isShowMore()
        {
            return showMore;
        }

        @Override
        public int getCount()
        {
            // For example, 9 items give 6 while collapsed and 9 when expanded.
            int count = subPoiInfos.size();
            if (!showMore && count > 3 * 2)
            {
                count = 3 * 2;
            }
            return count;
        }

        @Override
        public CldSearchSpec.CldPoiInfo getItem(int position)
        {
            // Out-of-range positions return null.
            if (subPoiInfos != null && subPoiInfos.size() > position)
            {
                return subPoiInfos.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            SubHolder holder;
            // Reuses the row and its holder when the grid passes one back.
            if (view == null)
            {
                view = mLayoutInflater.inflate(R.layout.layout_item_sub_poi, null);
                holder = new SubHolder();
                holder.txtName = (CustomTextView) view.findViewById(R.id.txt_name);
                view.setTag(holder);
            }
            else
            {
                holder = (SubHolder) view.getTag();
            }
            CldSearchSpec.CldPoiInfo info = subPoiInfos.get(position);
            holder.txtName.setText(info.name);
            return view;
        }

        public final class SubHolder
        {
            public CustomTextView txtName;
        }
    }

    @Override
    public void onClickPhone()
    {
        // The tab view's phone row uses the same rules as the panel's phone row.
        call();
    }

    /** A sub-POI tapped in the tab view is selected on this page; the tab view opens no new P1. */
    @Override
    public boolean onClickSubPoi(int selectIndex)
    {
        clickSubPoi(selectIndex);
        return true;
    }

    @Override
    public void add2SearchHistory()
    {
        // Only for search pages with results and no bus line: records the shown POI, or the chosen
        // sub-POI under its joined name, at its navigation location, which is passed as both
        // points.
        if (isFromSearch && searchPoiInfos != null && searchPoiInfos.size() > 0)
        {
            if (busLine != null)
            {
                return;
            }
            if (mPoiSpec != null)
            {
                String name = mPoiSpec.name;
                String address = mPoiSpec.address;
                String uid = mPoiSpec.uid;
                int x = 0;
                int y = 0;
                if (currentSubPoiInfo != null)
                {
                    LatLng latLng = CldModeUtils.getNaviLocation(currentSubPoiInfo);
                    x = (int) latLng.longitude;
                    y = (int) latLng.latitude;
                    name = CldPoiSearchUtil.getSubPoiName(mPoiSpec.name, currentSubPoiInfo.name);
                    address = currentSubPoiInfo.address;
                    uid = currentSubPoiInfo.uid;
                }
                else
                {
                    LatLng latLng = CldModeUtils.getNaviLocation(mPoiSpec);
                    x = (int) latLng.longitude;
                    y = (int) latLng.latitude;
                }
                HPDefine.HPWPoint naviPoint = new HPDefine.HPWPoint();
                naviPoint.x = x;
                naviPoint.y = y;
                CldPoiSearchUtil.addSearchHistory(name, address, uid, naviPoint, naviPoint, true);
            }
        }
    }

    /**
     * 设置路线和收藏操作
     * 
     * @param showRoute
     * @param showFavorite
     */
    private void toggleRouteFavoriteVisible(boolean showRoute, boolean showFavorite)
    {
        // Hiding the route also removes it from the panel; share and favourite always change
        // together.
        if (!showRoute)
        {
            scrollviewMoveLayout.setViewRoute(null);
            btnRoute.setVisibility(View.INVISIBLE);
            btnRoute.setOnClickListener(null);
        }
        else
        {
            scrollviewMoveLayout.setViewRoute(btnRoute);
            btnRoute.setVisibility(View.VISIBLE);
            btnRoute.setOnClickListener(this);
        }
        if (!showFavorite)
        {
            btnShare.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.GONE);
        }
        else
        {
            btnShare.setVisibility(View.VISIBLE);
            btnFavorite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置上报和新增的显示状态。
     */
    private void setNewReportVisible()
    {
        // Own location, long-pressed points and Cld records with no uid show only add-new; others
        // show claim and report, with claim hidden for non-Cld records of type code 1 or 2.
        if (poiType == -1 || poiType == 5 || poiType == 3)
        {
            layoutNew.setVisibility(View.VISIBLE);
            layoutRenling.setVisibility(View.GONE);
            layoutReport.setVisibility(View.GONE);
        }
        else
        {
            if (mPoiSpec != null && mPoiSpec.isCldInfo && TextUtils.isEmpty(mPoiSpec.uid))
            {
                layoutNew.setVisibility(View.VISIBLE);
                layoutRenling.setVisibility(View.GONE);
                layoutReport.setVisibility(View.GONE);
                return;
            }
            layoutNew.setVisibility(View.GONE);
            layoutRenling.setVisibility(View.VISIBLE);
            layoutReport.setVisibility(View.VISIBLE);
            if (mPoiSpec != null && !mPoiSpec.isCldInfo
                    && (mPoiSpec.typeCode == 1 || mPoiSpec.typeCode == 2))
            {
                layoutRenling.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置团购展开和关闭
     * 
     * @param isShowMore
     */
    private void setGroupBuyExpanded(boolean isShowMore)
    {

        // Collapsed shows only the first group buy, labelled like 全部4条团购; expanded shows all,
        // labelled 收起. The flag is stored last so onClick can flip it.
        if (!isShowMore)
        {
            toggleGroupBuyMoreStatus(false);
            btnShowGroupBuy.setText("全部" + nearGroupslist.size() + "条团购");
            Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnShowGroupBuy.setCompoundDrawables(null, null, drawable, null);
        }
        else
        {
            toggleGroupBuyMoreStatus(true);
            btnShowGroupBuy.setText("收起");
            Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnShowGroupBuy.setCompoundDrawables(null, null, drawable, null);
        }
        this.isShowMore = isShowMore;
    }

    /**
     * 设置优惠展开和关闭
     * 
     * @param isShowMoreCoupon
     */
    private void setCouponExpanded(boolean isShowMoreCoupon)
    {

        // Collapsed shows the first three coupons, labelled like 全部5条优惠; expanded shows all,
        // labelled 收起.
        if (!isShowMoreCoupon)
        {
            toggleCouponMoreStatus(false);
            btnShowCoupon.setText("全部" + nearCouponslist.size() + "条优惠");
            Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnShowCoupon.setCompoundDrawables(null, null, drawable, null);
        }
        else
        {
            toggleCouponMoreStatus(true);
            btnShowCoupon.setText("收起");
            Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.an_icon_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnShowCoupon.setCompoundDrawables(null, null, drawable, null);
        }
        this.isShowMoreCoupon = isShowMoreCoupon;
    }

    private void toggleGroupBuyMoreStatus(boolean isShow)
    {
        int childCount = lsvGroupBuy.getChildCount();
        // Starts at child 1, so the first group buy always stays visible.
        for (int i = 1; i < childCount; i++)
        {
            lsvGroupBuy.getChildAt(i).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void toggleCouponMoreStatus(boolean isShow)
    {
        int childCount = lsvCoupon.getChildCount();
        // Starts at child 3, so the first three coupons always stay visible.
        for (int i = 3; i < childCount; i++)
        {
            lsvCoupon.getChildAt(i).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 添加团购条目.
     */
    private void addGroupBuyItems()
    {
        // Rebuilds one row per entry; the list and divider become visible even when empty. Rows
        // show price, struck-through old price, first image, POI name (or title), title and
        // source, and open their link in the in-app browser.
        lsvGroupBuy.removeAllViews();
        lsvGroupBuy.setVisibility(View.VISIBLE);
        lineSpace.setVisibility(View.VISIBLE);
        if (nearGroupslist != null && nearGroupslist.size() > 0)
        {
            int len = nearGroupslist.size();
            for (int i = 0; i < len; i++)
            {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_group_buy_item, null);
                CustomTextView txtName = (CustomTextView) view.findViewById(R.id.txt_name);
                CustomTextView txtPrice = (CustomTextView) view.findViewById(R.id.txt_price);
                CustomTextView txtDesc = (CustomTextView) view.findViewById(R.id.txt_desc);
                CustomTextView txtDataFrom = (CustomTextView) view.findViewById(R.id.txt_data_from);
                CustomTextView txtPriceOld = (CustomTextView) view.findViewById(R.id.txt_price_old);
                ImageView imgGroupBuy = (ImageView) view.findViewById(R.id.img_group_buy);
                ImageView imgLogo = (ImageView) view.findViewById(R.id.img_logo);

                txtPriceOld.getPaint().setAntiAlias(true);// 抗锯齿
                txtPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线

                CldSapKBDevelopParm.CldNearCoupon coupon = nearGroupslist.get(i);
                if (coupon != null)
                {
                    txtPrice.setText(coupon.getPrice() + "元");
                    txtPriceOld.setText(coupon.getValue() + "元");
                    imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                    CldHttpClient.loadImageView(coupon.getWapimg_url()[0], imgLogo, R.drawable.load_img, R.drawable.no_icon);// 加载图片
                    if (mPoiSpec != null)
                    {
                        txtName.setText(mPoiSpec.name);
                    }
                    else
                    {
                        txtName.setText(coupon.getTitle());
                    }
                    txtDesc.setText(coupon.getTitle());
                    txtDataFrom.setText(coupon.getSrc());
                }

                // Link and source are copied into finals for the click listener.
                final String wapLoc = coupon.getWapLoc();
                final String src = coupon.getSrc();
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CldNvStatistics.onEvent("ePoi_Detail", "ePoi_Detail_Click_Discount");
                        CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
                    }
                });
                lsvGroupBuy.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * 添加优惠条目
     */
    private void addCouponItems()
    {

        // Rebuilds one row per coupon with title, first image and source; the list and divider
        // become visible even when empty.
        lsvCoupon.removeAllViews();
        lsvCoupon.setVisibility(View.VISIBLE);
        lineSpace.setVisibility(View.VISIBLE);
        if (nearCouponslist != null && nearCouponslist.size() > 0)
        {
            int len = nearCouponslist.size();
            for (int i = 0; i < len; i++)
            {

                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bd_coupon_item, null);
                CustomTextView txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);
                CustomTextView txtDataFrom = (CustomTextView) view.findViewById(R.id.txt_data_from);
                ImageView imgGroupBuy = (ImageView) view.findViewById(R.id.img_group_buy);

                CldSapKBDevelopParm.CldNearCoupon coupon = nearCouponslist.get(i);
                if (coupon != null)
                {
                    txtTitle.setText(coupon.getTitle());
                    imgGroupBuy.setScaleType(ImageView.ScaleType.FIT_XY);
                    CldHttpClient.loadImageView(coupon.getWapimg_url()[0], imgGroupBuy, R.drawable.load_img, R.drawable.no_icon);// 加载图片
                    txtDataFrom.setText(coupon.getSrc());
                }
                final String wapLoc = coupon.getWapLoc();
                final String src = coupon.getSrc();
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CldNvStatistics.onEvent("ePoi_Detail", "ePoi_Detail_Click_Discount");
                        CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
                    }
                });
                lsvCoupon.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * Receives the idle-charger text built by onUpdateChargingData.
     */
    public static interface IChargingDateChangeListener
    {
        public void onCdzIdleChange(String text);
    }

    /**
     * Static list shared by all pages; a listener stays referenced until
     * removeChargingDataChangeListener is called.
     */
    public static List<IChargingDateChangeListener> observers = new ArrayList<IChargingDateChangeListener>();

    public static void addChargingDataChangeListener(IChargingDateChangeListener observer)
    {
        observers.add(observer);
    }

    public static void removeChargingDataChangeListener(IChargingDateChangeListener observer)
    {
        observers.remove(observer);
    }

    @Override
    public void onUpdateChargingData(int slowIdle, int slowTotal, int quickdle, int quickTotal)
    {
        // Builds the text in parameter order as 快充a/b个,慢充c/d个, e.g. 2, 10, 1, 4 give
        // 快充2/10个,慢充1/4个, and sends it to every registered listener.
        for (IChargingDateChangeListener observer : observers)
        {
            observer.onCdzIdleChange("快充" + slowIdle + "/" + slowTotal + "个,慢充" + quickdle + "/" + quickTotal + "个");
        }
    }

    
    /**
     * 拦截返回键：按下时记录，抬起时返回。
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event)
    {
        // Both back-key events are consumed; an up with no down seen here does nothing. Other
        // events go to the base class.
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key)
        {
            HPWidgetEvent.HPWidgetKeyArgument keyArgs = event.getKeyEventArgs();
            if (keyArgs.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down)
            {
                isKeyDown  = true;
                return true;
            }
            else if (keyArgs.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)
            {
                if (isKeyDown)
                {
                    isKeyDown  = false;
                    returnMode(true);
                }
                return true;
            }
        }
        return super.onMessageProc(event);
    }
}
