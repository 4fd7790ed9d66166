/*
 * Shows a compact card for a selected map place, a bus line or one of its stations, or a live map
 * spot (a fellow user, a traffic event, a user report or a delivery warning), and turns taps on it
 * into near-by search, navigation, sub-place detail screens or phone calls. Callers pass data
 * through setInfo, setChargingData or setParkDetail, which store it in fields and render through
 * initViewData. setSpotInfo instead fills one of four separate spot panels. Both paths end in
 * resetHeight, which sizes the card from the visibilities and texts just set. The layout is chosen
 * once in init from the showSubPoi attribute, and many branches read that flag. Spot panels are
 * completed by asynchronous reverse geocoding and by event and user lookups, and the isShowSpot
 * flag makes late callbacks drop their results once a normal place is shown again.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.detail.CldSuperCarUtil;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomScrollView;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.PassStationLine;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;

/**
 * The view is its own click and touch listener for the navigation, near-by, sub-place and phone
 * controls registered in init, so onClick dispatches by view id and onTouch by event action.
 */
public class PoiTabView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callbacks that let the host override default actions. onClickSubPoi returning true
     * suppresses the built-in detail screen in gotoDetail, and onClickPhone replaces call
     * entirely. add2SearchHistory runs after gotoNavi only when a place is set. The listener is
     * also handed to PoiChargingPileView.setChargingView when pushed charging detail is shown.
     */
    public interface IPoiTabViewClickListener {
        /**
         * add2SearchHistory
         * 
         */
        void add2SearchHistory();

        /**
         * onClickPhone
         * 
         */
        void onClickPhone();

        /**
         * onClickSubPoi
         * 
         * @param selectIndex
         * @return
         */
        boolean onClickSubPoi(int selectIndex);

        /**
         * onUpdateChargingData
         * 
         * @param fastKuai
         * @param kuaiNum
         * @param fastMan
         * @param manNum
         */
        void onUpdateChargingData(int fastKuai, int kuaiNum, int fastMan, int manNum);
    }

    /**
     * Reads the styled attributes so a layout can declare whether the sub-place card layout is
     * used.
     */
    public PoiTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Without attributes showSubPoi stays false, so the detail layout is inflated.
     */
    public PoiTabView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Place currently shown; the bus overload of setInfo clears it. gotoDetail, setIcons and call
     * read it, and the asynchronous logo callback compares against it by reference to detect that
     * a newer place has replaced it.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;

    /**
     * When non-null, initViewData takes the bus branch and returns before any place rendering;
     * setChargingData and both place overloads of setInfo clear it.
     */
    private CldSearchSpec.CldBusLine busLine;// 用来初始化公交信息

    /**
     * Null means the card shows the bus line itself; non-null shows this station with navigation
     * and near-by actions. gotoNear and gotoNavi prefer its location over mPoiSpec whenever it has
     * one.
     */
    private CldSearchSpec.CldBusStation busPlatform;

    /**
     * Set only from the styled attribute in init. True selects the list-card layout with sub-place
     * buttons, single-line texts, parking, charging and phone info; false selects the detail
     * layout, which shows the K code.
     */
    private boolean showSubPoi = false; // 是否显示附属POI

    /**
     * Set during initViewData when charging counts or icons are shown; while true,
     * getContentHeight keeps the taller 183dp base in the sub-place layout.
     */
    private boolean isShowChargingIcon = false;

    /**
     * Title width limit in pixels, computed once in init; setIcons derives a narrower
     * currentMaxWidth from it when icons follow the title.
     */
    private int maxWidth = 0;

    /**
     * Override title: when non-empty it replaces whatever title initViewData derived. The setInfo
     * overload that takes a poiType resets it to empty.
     */
    private String name;// 原始的名称

    /**
     * Root of the inflated layout; resetHeight replaces its layout params.
     */
    private View view;

    /**
     * Phone row; in the sub-place layout it is shown only when a number exists, and for types -1
     * and 5 it is kept INVISIBLE.
     */
    private LinearLayout layoutPhoneTab;

    /**
     * Divider shown only in the sub-place layout; getContentHeight and the bus branch hide it for
     * a bus line without a station.
     */
    private View viewLine;

    /**
     * Labels for first and last departure, visible only on a line-only bus card.
     */
    private CustomTextView txtBuslineFirst;

    private CustomTextView txtBuslineEnd;

    /**
     * Extra details pushed in by their setters after setInfo; setInfo does not clear them, only
     * their setters replace them.
     */
    private CldSapKBDevelopParm.CldParkDetail parkDetail;

    private CldSapKBDevelopParm.CldCDZDetail cdzDetail;

    private CldSapKBDevelopParm.CldHouseDetail houseDetail;

    private CustomTextView txtTitle;

    /** 显示地址,里程距离信息 */
    private CustomTextView txtAddress;

    private CustomTextView txtBDTitle;

    /** 显示K码,停车场信息,酒店等级 */
    private CustomTextView txtK;

    /**
     * Hotel row with rating stars, type title and price; its visibility also feeds
     * getContentHeight.
     */
    private LinearLayout layoutBD;

    private CustomTextView txtPriceBusline;

    /**
     * Star container, emptied and refilled with five images on each hotel render.
     */
    private LinearLayout layoutBDImg;

    private CustomTextView txtBDPrice;

    /**
     * In the detail layout it carries the K code beside hotel info while layoutK is hidden.
     */
    private CustomTextView txtKBD;

    private CustomTextView txtPrice;

    /**
     * Holds only placeholder spaces that carry the image spans built in setIcons.
     */
    private CustomTextView txtIcon;

    /**
     * Row of up to three sub-place buttons, shown only in the sub-place layout.
     */
    private LinearLayout layoutSubPoi;

    private CustomButton btnSubPoi1;

    private CustomButton btnSubPoi2;

    private CustomButton btnSubPoi3;

    private ViewGroup btnNavi;

    private ViewGroup btnNear;

    /**
     * Action row; hidden for line-only bus cards and while a spot panel shows.
     */
    private LinearLayout layoutTabNavi;

    /**
     * Row for the K code, parking or charging text; the hotel branch hides it, and
     * getContentHeight hides it when sub-places exist.
     */
    private LinearLayout layoutK;

    /**
     * Containers for fast and slow charging counts; both are reset to GONE on each place render.
     */
    private ViewGroup layoutFast;

    private ViewGroup layoutSlow;

    private ImageView imgSlow;

    private ImageView imgFast;

    /**
     * Type -1 renders the current-location title; -1 and 5 hide navigation and keep the phone tab
     * invisible. gotoNear and gotoNavi reset it to 0 when a bus station is used. The setInfo
     * overload that takes a name leaves it unchanged.
     */
    private int poiType;

    /**
     * Optional; every use is null-checked, and without it the built-in actions run.
     */
    private IPoiTabViewClickListener tabViewClickListener;
    private View titleLine;
    /**
     * Shared title block, hidden while a spot panel shows and restored by hideSpotLayout.
     */
    private ViewGroup layoutPublicTitle;
    /**
     * Four alternative spot panels; toggleSpotVisible keeps at most one of them visible.
     */
    private ViewGroup layoutTabViewReport;
    private ViewGroup layoutTabViewRemind;
    private ViewGroup layoutTabViewKY;
    private ViewGroup layoutTabViewRoad;

    /**
     * Report panel children, looked up lazily on first use in initReportLayout; the remind, fellow
     * and road groups below follow the same pattern.
     */
    private ImageView mReportimg;
    private CustomTextView mReportName;
    private CustomTextView mReportLocation;
    private CustomTextView mReportdistance;
    private CustomTextView mReportTitle;
    private CustomTextView mReportTime;

    private ImageView mRemindimg;
    private CustomTextView mRemindTitle;
    private CustomTextView mRemindName;
    private CustomTextView mReminddistance;

    private ImageView mkyimg;
    private CustomTextView mkyTitle;
    private CustomTextView mkydistance;
    private CustomTextView mkyspeed;
    private CustomTextView mkyLocation;

    private ImageView mRoadimg;
    private CustomTextView mRoadTitle;
    private CustomTextView mRoadName;
    private CustomTextView mRoaddistance;
    private CustomTextView mRoadLocation;

    /**
     * True after setSpotInfo showed a panel and false after hideSpotLayout. Asynchronous geocode,
     * event-detail and user-info callbacks return early while it is false. It also makes
     * getContentHeight return a fixed 105dp.
     */
    private boolean isShowSpot = false;

    /**
     * Square size in pixels for every title icon drawable: 35 units scaled by the smallest screen
     * scale factor.
     */
    final int width = (int) (35 * HFModesManager.getMinScale());

    private CustomScrollView scrollView;

    /**
     * Optional; onTouch forwards gestures to it so a drag that starts on a button still scrolls
     * the container.
     */
    public void setScrollView(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Runs from both constructors before any setter. It inflates one of two layouts and caches
     * child views, so every later method assumes these fields are non-null.
     */
    private void init(AttributeSet attrs) {
        if (null != attrs) {
            // Styleable index 0 is read as the sub-place flag, defaulting to false; recycle
            // returns the TypedArray after the single read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PoiTabView, 0, 0);
            showSubPoi = a.getBoolean(0, false);
            a.recycle();
        }

        // Both layouts must contain every id looked up below, because several results get
        // listeners attached or are used later without a null check.
        if (showSubPoi) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_poi_tab, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_poi_tab_detail, null);
        }

        addView(view);

        layoutPublicTitle = (LinearLayout) view.findViewById(R.id.layout_poi_tab_public_title);

        layoutTabViewReport = (ViewGroup) view.findViewById(R.id.layout_report_tabview);
        layoutTabViewKY = (ViewGroup) view.findViewById(R.id.layout_ky_tabview);
        layoutTabViewRoad = (ViewGroup) view.findViewById(R.id.layout_road_tabview);
        layoutTabViewRemind = (ViewGroup) view.findViewById(R.id.layout_remind_tabview);

        layoutSubPoi = (LinearLayout) view.findViewById(R.id.layout_sub_poi);
        txtAddress = (CustomTextView) view.findViewById(R.id.txt_address);
        txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);
        txtK = (CustomTextView) view.findViewById(R.id.txt_k);
        txtKBD = (CustomTextView) view.findViewById(R.id.txt_k_bd);
        txtPrice = (CustomTextView) view.findViewById(R.id.txt_price);
        txtIcon = (CustomTextView) view.findViewById(R.id.txt_icon);
        btnNavi = (ViewGroup) view.findViewById(R.id.layout_tab_navi_btn);
        btnNear = (ViewGroup) view.findViewById(R.id.layout_tab_near_btn);
        imgFast = (ImageView) view.findViewById(R.id.img_fast);
        imgSlow = (ImageView) view.findViewById(R.id.img_slow);
        titleLine = view.findViewById(R.id.title_line);
        // Navigation, near-by, sub-place and phone controls all route through onClick. The touch
        // listener on the two buttons and the phone tab only forwards scrolling and returns false,
        // so clicks still fire.
        btnNavi.setOnClickListener(this);
        btnNear.setOnClickListener(this);
        btnNear.setOnTouchListener(this);
        btnNavi.setOnTouchListener(this);
        btnSubPoi1 = (CustomButton) view.findViewById(R.id.btn_sub_poi_1);
        btnSubPoi2 = (CustomButton) view.findViewById(R.id.btn_sub_poi_2);
        btnSubPoi3 = (CustomButton) view.findViewById(R.id.btn_sub_poi_3);
        btnSubPoi1.setOnClickListener(this);
        btnSubPoi2.setOnClickListener(this);
        btnSubPoi3.setOnClickListener(this);

        layoutBD = (LinearLayout) view.findViewById(R.id.layout_bd_tab);
        layoutK = (LinearLayout) view.findViewById(R.id.layout_k);

        layoutTabNavi = (LinearLayout) view.findViewById(R.id.layout_poi_public_navi);
        layoutBDImg = (LinearLayout) view.findViewById(R.id.layout_bd_img);
        txtBDPrice = (CustomTextView) view.findViewById(R.id.txt_bd_price);
        txtBDTitle = (CustomTextView) view.findViewById(R.id.txt_bd_title);
        txtPriceBusline = (CustomTextView) view.findViewById(R.id.txt_price_busline);
        layoutPhoneTab = (LinearLayout) view.findViewById(R.id.layout_phone_tab);
        layoutPhoneTab.setOnClickListener(this);
        layoutPhoneTab.setOnTouchListener(this);
        viewLine = view.findViewById(R.id.view_line);
        txtBuslineFirst = (CustomTextView) view.findViewById(R.id.txt_busline_first);
        txtBuslineEnd = (CustomTextView) view.findViewById(R.id.txt_busline_end);

        layoutFast = (ViewGroup) view.findViewById(R.id.layout_fast_tab);
        layoutSlow = (ViewGroup) view.findViewById(R.id.layout_slow_tab);
        // Title width budget is the screen width minus 110dp; for example, on a 1080px screen
        // where dip2px(110) is 330px it gives 750px.
        maxWidth = HFModesManager.getScreenWidth() - CldModeUtils.dip2px(110);
    }

    /**
     * Pushed charging detail takes priority over deepInfo parsing in initViewData. Clearing the
     * bus fields makes the render take the place branch; with no place set, initViewData only
     * clears the texts.
     */
    public void setChargingData(CldSapKBDevelopParm.CldCDZDetail cald) {
        this.cdzDetail = cald;
        this.busLine = null;
        this.busPlatform = null;
        initViewData();
    }

    /**
     * Sub-place buttons map to list indexes 0 to 2. The navigation button always starts navigation
     * (gotoNavi(true)) rather than route planning.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_tab_near_btn) {
            gotoNear();
        } else if (viewId == R.id.layout_tab_navi_btn) {
            gotoNavi(true);
        } else if (viewId == R.id.btn_sub_poi_1) {
            gotoDetail(0);
        } else if (viewId == R.id.btn_sub_poi_2) {
            gotoDetail(1);
        } else if (viewId == R.id.btn_sub_poi_3) {
            gotoDetail(2);
        } else if (viewId == R.id.layout_phone_tab) {
            call();
        }
    }

    /**
     * Indexes beyond the sub-place list are ignored. The listener gets the first chance, and a
     * true return stops here. Otherwise the chosen sub-place opens a new CldModeP1 screen under
     * the "poiInfo" extra.
     */
    private void gotoDetail(int position) {
        if (this.mPoiSpec != null && this.mPoiSpec.subPois != null && this.mPoiSpec.subPois.pois != null
                && this.mPoiSpec.subPois.pois.size() > position) {
            if (tabViewClickListener != null) {
                if (tabViewClickListener.onClickSubPoi(position)) {
                    return;
                }
            }
            CldSearchSpec.CldPoiInfo poi = this.mPoiSpec.subPois.pois.get(position);
            Intent intent = new Intent(getContext(), CldModeP1.class);
            intent.putExtra("poiInfo", poi);
            HFModesManager.createMode(intent);
        }
    }

    /**
     * Clearing the bus fields and the override name and hiding any spot panel must happen before
     * initViewData, which branches on them.
     */
    public void setInfo(CldSearchSpec.CldPoiInfo mPoiSpec, int poiType) {
        this.mPoiSpec = mPoiSpec;
        this.poiType = poiType;
        // Single-line title only in the sub-place layout; initViewData may allow two lines in the
        // detail layout.
        txtTitle.setSingleLine(showSubPoi);
        busLine = null;
        busPlatform = null;
        name = "";
        hideSpotLayout();
        initViewData();
    }

    /**
     * Works like the typed overload but keeps the previous poiType and uses name as the title
     * override when it is non-empty.
     */
    public void setInfo(CldSearchSpec.CldPoiInfo mPoiSpec, String name) {
        this.mPoiSpec = mPoiSpec;
        txtTitle.setSingleLine(showSubPoi);
        busLine = null;
        busPlatform = null;
        this.name = name;
        hideSpotLayout();
        initViewData();
    }

    /**
     * Shows a bus line, or a station on it when busPlatform is non-null; mPoiSpec is cleared so
     * later actions use the bus data.
     */
    public void setInfo(CldSearchSpec.CldBusLine busLine, CldSearchSpec.CldBusStation busPlatform) {
        this.busLine = busLine;
        this.busPlatform = busPlatform;
        mPoiSpec = null;
        hideSpotLayout();
        initViewData();
    }

    public void setOnTabViewClickListener(IPoiTabViewClickListener tabViewClickListener) {
        this.tabViewClickListener = tabViewClickListener;
    }

    /**
     * Returns the card to place mode. Clearing isShowSpot makes pending spot callbacks ignore
     * their results, and the shared title and action rows come back.
     */
    private void hideSpotLayout() {
        isShowSpot = false;
        layoutTabViewReport.setVisibility(View.GONE);
        layoutTabViewKY.setVisibility(View.GONE);
        layoutTabViewRoad.setVisibility(View.GONE);
        layoutTabViewRemind.setVisibility(View.GONE);
        layoutPublicTitle.setVisibility(View.VISIBLE);
        layoutTabNavi.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all four panels, then shows one: 0 fellow, 1 road event, 2 reminder, 3 report. Any
     * other value leaves all four hidden.
     */
    private void toggleSpotVisible(int visible) {
        layoutTabViewReport.setVisibility(View.GONE);
        layoutTabViewKY.setVisibility(View.GONE);
        layoutTabViewRoad.setVisibility(View.GONE);
        layoutTabViewRemind.setVisibility(View.GONE);
        if (visible == 0) {
            layoutTabViewKY.setVisibility(View.VISIBLE);
        } else if (visible == 1) {
            layoutTabViewRoad.setVisibility(View.VISIBLE);
        } else if (visible == 2) {
            layoutTabViewRemind.setVisibility(View.VISIBLE);
        } else if (visible == 3) {
            layoutTabViewReport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Child lookups run once, keyed on the image view being null. Every call still makes the
     * report panel the visible one, which getPointAddress relies on when its result arrives.
     */
    private void initReportLayout() {
        if (mReportimg == null) {
            mReportimg = (ImageView) layoutTabViewReport.findViewById(R.id.image_report_type);
            mReportTitle = (CustomTextView) layoutTabViewReport.findViewById(R.id.tv_report_type);
            mReportdistance = (CustomTextView) layoutTabViewReport.findViewById(R.id.tv_report_distance);
            mReportName = (CustomTextView) layoutTabViewReport.findViewById(R.id.tv_report_name);
            mReportLocation = (CustomTextView) layoutTabViewReport.findViewById(R.id.tv_report_info);
            mReportTime = (CustomTextView) layoutTabViewReport.findViewById(R.id.tv_report_time);
        }
        toggleSpotVisible(3);
    }

    private void initReMindLayout() {
        if (mRemindimg == null) {
            mRemindimg = (ImageView) layoutTabViewRemind.findViewById(R.id.image_remind_type);
            mRemindTitle = (CustomTextView) layoutTabViewRemind.findViewById(R.id.tv_remind_type);
            mReminddistance = (CustomTextView) layoutTabViewRemind.findViewById(R.id.tv_remind_distance);
            mRemindName = (CustomTextView) layoutTabViewRemind.findViewById(R.id.tv_remind_name);
        }
        toggleSpotVisible(2);
    }

    private void initRoadLayout() {
        if (mRoadimg == null) {
            mRoadimg = (ImageView) layoutTabViewRoad.findViewById(R.id.image_road_type);
            mRoadTitle = (CustomTextView) layoutTabViewRoad.findViewById(R.id.tv_road_type);
            mRoaddistance = (CustomTextView) layoutTabViewRoad.findViewById(R.id.tv_road_distance);
            mRoadName = (CustomTextView) layoutTabViewRoad.findViewById(R.id.tv_road_name);
            mRoadLocation = (CustomTextView) layoutTabViewRoad.findViewById(R.id.tv_road_info);
        }
        toggleSpotVisible(1);
    }

    private void initKYLayout() {
        if (mkyimg == null) {
            mkyimg = (ImageView) layoutTabViewKY.findViewById(R.id.image_ky_type);
            mkyTitle = (CustomTextView) layoutTabViewKY.findViewById(R.id.tv_ky_type);
            mkydistance = (CustomTextView) layoutTabViewKY.findViewById(R.id.tv_ky_distance);
            mkyspeed = (CustomTextView) layoutTabViewKY.findViewById(R.id.tv_ky_name);
            mkyLocation = (CustomTextView) layoutTabViewKY.findViewById(R.id.tv_ky_info);
        }
        toggleSpotVisible(0);
    }

    /**
     * A null spot leaves the card unchanged. Each case fills its panel with immediate text (title,
     * distance, loading placeholders) and starts asynchronous lookups that replace the
     * placeholders. The card switches to spot mode only when a case used its payload, so a null
     * payload or an unmatched type leaves the current display.
     */
    public void setSpotInfo(CldSpot spot) {
        if (spot == null) {
            return;
        }

        boolean isUseSpot = false;
        HPWPoint point = new HPWPoint();
        // Distances below are measured from the current map centre, not from the vehicle position.
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getCenter(0, point);
        Resources resources = HFModesManager.getMapMode().getResources();
        // Placeholder text for fields that asynchronous lookups fill in later.
        String loadingdata = resources.getString(R.string.loading_data_from_web);
        switch (spot.getType()) {
            case KFELLOW: {
                CldKFellow info = (CldKFellow) spot.getData();
                if (info != null) {
                    isUseSpot = true;
                    initKYLayout();
                    // Straight-line distance in metres between the fellow's position and the map
                    // centre, truncated to int for formatting.
                    float dis = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter(info.getX(), info.getY(), (int) point.x, (int) point.y);
                    mkyTitle.setText(info.getKuName());
                    mkyLocation.setText(loadingdata);
                    mkydistance.setText(CldSearchUtils.getStrByMeterDis((int) dis, false));
                    // Speed label; for example, a speed of 40 gives 速度：40km/h.
                    mkyspeed.setText("速度：" + info.getSpeed() + "km/h");

                    // The icon is used as a bitmap, so the resource behind getKFellowIcon must be
                    // a BitmapDrawable for the cast to hold.
                    Drawable drawable = HFModesManager.getDrawable(CldKclanUtil.getKFellowIcon(info));
                    if (drawable != null) {
                        Bitmap image = ((BitmapDrawable) drawable).getBitmap();
                        mkyimg.setImageBitmap(image);
                    }
                    // The reverse geocode result later replaces the loading text in the location
                    // field.
                    getPointAddress(info.getX(), info.getY(), MSG_ID_GET_KF_ADDRESS, null);
                }
                break;
            }
            case POINTRC: {
                CldEventInfo pointRc = (CldEventInfo) spot.getData();
                if (pointRc != null) {
                    isUseSpot = true;
                    initRoadLayout();
                    String reportDes = CldKclanUtil.getRcDescribe(pointRc);
                    // Source 10 events get an appended suffix. Its seven characters (space, bar,
                    // space and four characters) are exactly the range length-7 to length that is
                    // greyed. The detail callbacks and the line case below apply the same rule.
                    if (pointRc.Source == 10) {
                        reportDes = reportDes + " | 深圳交警";
                        int length = reportDes.length();
                        SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(reportDes);
                        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), length - 7, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRoadTitle.setText(wordtoSpan);
                    } else {
                        mRoadTitle.setText(reportDes);
                    }
                    // The event icon is set as the background, not as the image source.
                    Drawable anim = CldKclanUtil.getRcEventIcon(pointRc, 2, false);
                    mRoadimg.setBackgroundDrawable(anim);
                    mRoadName.setText(loadingdata);
                    mRoadLocation.setText(loadingdata);
                    HPWPoint spotPoint = new HPWPoint();
                    spotPoint.x = pointRc.Start.getX();
                    spotPoint.y = pointRc.Start.getY();
                    // The event's start point drives both the road-name lookup and the distance.
                    getPointAddress(spotPoint.x, spotPoint.y, MSG_ID_GET_POINT_RC_ADDRESS, null);

                    // Fetches the event detail by id. The callback bails out if the card left spot
                    // mode or the lookup failed. Otherwise it posts the update to this view's
                    // queue so the text changes run on the UI thread.
                    CldKNvTmc.getInstance().getEventDetail(pointRc.ID, new CldKNvTmc.IKtmcEvDetailListener() {

                        @Override
                        public void onGetResult(int iRet, final CldEventDetail detail) {
                            if (!isShowSpot) {
                                return;
                            }
                            if (iRet != 0 || detail == null) {
                                return;
                            }
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    if (detail != null) {
                                        if (mRoadLocation != null) {
                                            // The start description replaces the location
                                            // placeholder.
                                            mRoadLocation.setText(detail.StartDesc);
                                        }
                                        Log.i("clp", "EventDesc=" + detail.EventDesc);
                                        // A non-empty detail description overrides the locally
                                        // built title, using the same greyed-suffix rule for
                                        // source 10.
                                        if (!TextUtils.isEmpty(detail.EventDesc)) {
                                            if (mRoadTitle != null) {
                                                String content = detail.EventDesc;
                                                if (detail.Source == 10) {
                                                    content = detail.EventDesc + " | 深圳交警";
                                                    int length = content.length();
                                                    SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(content);
                                                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), length - 7, length,
                                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    mRoadTitle.setText(wordtoSpan);
                                                } else {
                                                    mRoadTitle.setText(content);
                                                }
                                            }
                                        }

                                    }
                                }

                            });

                        }
                    });
                    HPWPoint loc = new HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, loc);
                    // Same map-centre distance as the fellow case, measured to the event's start
                    // point.
                    float dis = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter((int) spotPoint.x, (int) spotPoint.y, (int) point.x, (int) point.y);
                    if (mRoaddistance != null) {
                        mRoaddistance.setText(CldSearchUtils.getStrByMeterDis((int) dis, false));
                    }

                }
                break;
            }
            // Line events share the road panel with point events, but their detail callback builds
            // a longer location text from both ends, the direction and the length.
            case LINERC: {
                CldEventInfo pointRc2 = (CldEventInfo) spot.getData();
                if (pointRc2 != null) {
                    isUseSpot = true;
                    initRoadLayout();
                    HPWPoint spotPoint = new HPWPoint();
                    spotPoint.x = pointRc2.Start.getX();
                    spotPoint.y = pointRc2.Start.getY();
                    getPointAddress(spotPoint.x, spotPoint.y, MSG_ID_GET_LINE_RC_ADDRESS, null);

                    CldKNvTmc.getInstance().getEventDetail(pointRc2.ID, new CldKNvTmc.IKtmcEvDetailListener() {

                        @Override
                        public void onGetResult(int iRet, final CldEventDetail detail) {
                            if (!isShowSpot) {
                                return;
                            }
                            if (iRet != 0 || detail == null) {
                                return;
                            }
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    if (detail != null) {
                                        // The location prefix is "start - end," when both ends are
                                        // present, "start," when there is no end, and empty when
                                        // there is no start.
                                        String content = detail.Direction;
                                        String startDesc = detail.StartDesc + " - " + detail.EndDesc + ",";
                                        if (TextUtils.isEmpty(detail.EndDesc)) {
                                            startDesc = detail.StartDesc + ",";
                                        }
                                        if (TextUtils.isEmpty(detail.StartDesc)) {
                                            startDesc = "";
                                        }
                                        String des = "";
                                        if (!TextUtils.isEmpty(content)) {
                                            // Only the first character of Direction decides the
                                            // wording: 东 (east) becomes 由西向东 (west to east), 西
                                            // becomes east to west, 南 north to south, and 北 south
                                            // to north; other values stay as given. For example,
                                            // StartDesc A, EndDesc B and Direction 东向 give "A -
                                            // B,由西向东,长约" followed by the formatted distance.
                                            String sequence = (String) content.subSequence(0, 1);
                                            if ("东".equals(sequence)) {
                                                content = "由西向东";
                                            } else if ("西".equals(sequence)) {
                                                content = "由东向西";
                                            } else if ("南".equals(sequence)) {
                                                content = "由北向南";
                                            } else if ("北".equals(sequence)) {
                                                content = "由南向北";
                                            }
                                            des = startDesc + content + ",长约" + CldSearchUtils.getStrByMeterDis(detail.Distance, false);
                                        } else {
                                            des = startDesc + "长约" + CldSearchUtils.getStrByMeterDis(detail.Distance, false);
                                        }
                                        if (mRoadLocation != null) {
                                            mRoadLocation.setText(des);
                                        }
                                        Log.i("clp", "EventDesc=" + detail.EventDesc);
                                        if (!TextUtils.isEmpty(detail.EventDesc)) {
                                            if (mRoadTitle != null) {
                                                String mcontent = detail.EventDesc;
                                                if (detail.Source == 10) {
                                                    mcontent = detail.EventDesc + " | 深圳交警";
                                                    int length = mcontent.length();
                                                    SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(mcontent);
                                                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), length - 7, length,
                                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    mRoadTitle.setText(wordtoSpan);
                                                } else {
                                                    mRoadTitle.setText(mcontent);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });
                    HPWPoint loc = new HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, loc);
                    float dis = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter((int) spotPoint.x, (int) spotPoint.y, (int) point.x, (int) point.y);
                    // The detail callback applies its text through post, which queues it behind
                    // the current work. These placeholders and the local title are therefore set
                    // first, even though the lookup was started above.
                    mRoadTitle.setText(loadingdata);
                    mRoadLocation.setText(loadingdata);
                    mRoadName.setText(loadingdata);
                    mRoaddistance.setText(CldSearchUtils.getStrByMeterDis((int) dis, false));
                    String reportDes = CldKclanUtil.getRcDescribe(pointRc2);
                    if (pointRc2.Source == 10) {
                        reportDes = reportDes + " | 深圳交警";
                        int length = reportDes.length();
                        SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(reportDes);
                        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), length - 7, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRoadTitle.setText(wordtoSpan);
                    } else {
                        mRoadTitle.setText(reportDes);
                    }
                    Drawable anim = CldKclanUtil.getRcEventIcon(pointRc2, 2, false);
                    mRoadimg.setBackgroundDrawable(anim);

                }
                break;
            }
            // The report panel shows the event description and distance. Its location field starts
            // with the formatted report time, and a user-info lookup can later extend it with the
            // reporter's alias.
            case REPORT: {
                CldEventInfo report = (CldEventInfo) spot.getData();
                if (report != null) {
                    isUseSpot = true;
                    initReportLayout();
                    HPWPoint spotPoint = new HPWPoint();
                    spotPoint.x = report.Start.getX();
                    spotPoint.y = report.Start.getY();
                    CldLog.d("rc", spotPoint.x + "," + spotPoint.y);
                    getPointAddress(spotPoint.x, spotPoint.y, MSG_ID_GET_RP_ADDRESS, null);
                    HPWPoint loc = new HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, loc);
                    float dis = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter((int) spotPoint.x, (int) spotPoint.y, (int) point.x, (int) point.y);

                    // Captured by the user-info callback below, hence final.
                    final String reportTime = CldModeUtils.getReportTime(report.StartTime);

                    mReportTitle.setText(CldKclanUtil.getRcDescribe(report));
                    mReportName.setText(loadingdata);
                    mReportdistance.setText(CldSearchUtils.getStrByMeterDis((int) dis, false));
                    mReportLocation.setText(reportTime);
                    Drawable anim = CldKclanUtil.getRcEventIcon(report, 2, false);
                    mReportimg.setBackgroundDrawable(anim);

                    // Only positive user ids are looked up; otherwise the field keeps the bare
                    // time.
                    if (report.KUID > 0) {
                        CldKAccountAPI.getInstance().getUserInfoByKuid(report.KUID, new CldKAccountAPI.ICldGetUIListener() {

                            @Override
                            public void onGetUserInfo(int iRet, CldUserInfo userInfo) {
                                if (!isShowSpot) {
                                    return;
                                }
                                if (iRet != 0 || userInfo == null) {
                                    return;
                                }
                                final String userAlias = userInfo.getUserAlias();
                                post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Two spaces separate time and alias; for example, time T
                                        // and alias A give "T  A". The string always contains the
                                        // separator, so the emptiness check always passes.
                                        String des = reportTime + "  " + userAlias;
                                        if (!TextUtils.isEmpty(des)) {
                                            mReportLocation.setText(des);
                                        }
                                    }
                                });

                            }
                        });
                    }

                }
                break;
            }
            // Handled only when the project type is 2. Otherwise the method returns before the
            // mode switch at its end, leaving the card as it was.
            case CORPWARNING: {
                if (CldNvBaseEnv.getProjectType() != 2) {
                    return;
                }
                CldSapKDeliveryParam.CldDeliCorpWarning dccw = (CldSapKDeliveryParam.CldDeliCorpWarning) spot.getData();
                if (dccw != null) {
                    isUseSpot = true;
                    initReMindLayout();
                    HPWPoint spotPoint = new HPWPoint();
                    spotPoint.x = dccw.x;
                    spotPoint.y = dccw.y;
                    CldLog.d("rc", spotPoint.x + "," + spotPoint.y);
                    // The company name is passed to the geocode callback, which prefixes it to the
                    // nearby place name.
                    String name = CldKDeliveryAPI.getInstance().getCorpNameById(dccw.corpid);
                    getPointAddress(spotPoint.x, spotPoint.y, MSG_ID_GET_CW_ADDRESS, name);
                    HPWPoint loc = new HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, loc);
                    float dis = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter((int) spotPoint.x, (int) spotPoint.y, (int) point.x, (int) point.y);
                    mRemindTitle.setText(dccw.voiceContent);
                    mRemindName.setText(loadingdata);
                    mReminddistance.setText(CldSearchUtils.getStrByMeterDis((int) dis, false));

                    Drawable drawable = CldMapApi.getPicDrawable(74530);
                    mRemindimg.setBackgroundDrawable(drawable);

                }
                break;
            }
            default:
                break;
        }

        // 要显示的时候，先隐藏其余布局
        if (isUseSpot) {
            // isShowSpot is set only here, after all lookups have been started. resetHeight then
            // uses the fixed spot height: 105dp minus 15dp in the sub-place layout.
            isShowSpot = true;
            layoutPublicTitle.setVisibility(View.GONE);
            layoutTabNavi.setVisibility(View.GONE);
            resetHeight();
        }
    }

    /**
     * 获得内容的高度
     * 
     * @return
     */
    public int getContentHeight() {
        // Public form for callers; passing false keeps the extra 10dp for a hotel row shown
        // together with sub-places.
        return getContentHeight(false);
    }

    /**
     * 获得内容的高度
     *
     * @return
     */
    public int getContentHeight(boolean isFromResetHeight) {
        // Derives a height in dp, then converts it to pixels. Spot mode is a fixed 105dp.
        // Otherwise it starts at 183dp. In the sub-place layout it drops to 163dp with no hotel
        // row, no K text and no charging icon; adds 40dp for sub-places, plus 10dp for a visible
        // hotel row unless called from resetHeight; and subtracts 10dp when the address shows with
        // no K text, fast row or hotel row. A bus line without a station subtracts 40dp.
        if (isShowSpot) {
            return CldModeUtils.dip2px(105);
        }

        int height = 183;
        if (showSubPoi) {
            if (layoutBD.getVisibility() != View.VISIBLE && TextUtils.isEmpty(txtK.getText().toString()) && !isShowChargingIcon) {
                height = 163;
            }

            // 有附属POI，增加40dp
            if (this.mPoiSpec != null && this.mPoiSpec.subPois != null && this.mPoiSpec.subPois.pois != null
                    && this.mPoiSpec.subPois.pois.size() > 0) {
                height += 40;
                if (isFromResetHeight == false && layoutBD.getVisibility() == View.VISIBLE) {
                    height += 10;
                }
                // Measuring has side effects: when sub-places exist the K row is hidden here, and
                // below the bus divider is hidden.
                layoutK.setVisibility(View.GONE);
            }

            if (txtAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(txtK.getText().toString()) && layoutFast.getVisibility() != View.VISIBLE
                    && layoutBD.getVisibility() != View.VISIBLE) {
                // Example: sub-place layout, no hotel row, empty K text, no charging, two
                // sub-places and a visible address give 163 + 40 - 10 = 193dp.
                height -= 10;
            }
        }

        if (busLine != null) {
            if (busPlatform == null) {
                // A line-only bus card loses 40dp and the divider; a station card keeps the
                // height.
                height -= 40;
                viewLine.setVisibility(View.GONE);

            } else {
                 height += 0;
            }
        }

        return CldModeUtils.dip2px(height);
    }

    /**
     * Applies the computed height to the inflated root. When it already has layout params, they
     * are replaced with new match-parent/wrap-content ones. Only the sub-place layout then gets a
     * fixed height of getContentHeight(true) minus 15dp; the detail layout keeps wrap-content.
     */
    private void resetHeight() {
        LayoutParams params = (LayoutParams) view.getLayoutParams();

        if (params != null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        if (showSubPoi)
            params.height = getContentHeight(true) - CldModeUtils.dip2px(15);
        view.setLayoutParams(params);
    }

    /**
     * Central render for bus and place data. It first clears the shared texts and restores the
     * full title width so nothing from the previous item survives. It then either takes the bus
     * branch, which returns early, or, with a place set, fills the title, K code, address,
     * sub-place buttons, parking or charging rows, phone tab, hotel row, title icons and
     * town-level address, ending with resetHeight. With neither bus data nor a place it only
     * clears.
     */
    private void initViewData() {
        txtPriceBusline.setText("");
        txtIcon.setText("");
        txtK.setText("");
        txtPrice.setText("");
        txtKBD.setVisibility(View.GONE);

        txtTitle.setMaxWidth(maxWidth);
        // setTitleMaxWidth restores currentMaxWidth, and setIcons lowers it when icons follow the
        // title.
        currentMaxWidth = maxWidth;

        if (busLine != null) {
            txtTitle.setSingleLine(showSubPoi);
            txtTitle.setEllipsize(TruncateAt.END);
            if (busPlatform == null) {
                //路线上的信息显示
                viewLine.setVisibility(View.GONE);

                // Line texts come from the CldSearchBusLineUtil singleton, not from the busLine
                // argument: name, station list, and first and last departure times in txtK and
                // txtPrice.
                txtTitle.setText(CldSearchBusLineUtil.getInstance().getName());
                txtAddress.setText(CldSearchBusLineUtil.getInstance().getPlatForm());
                txtK.setText(CldSearchBusLineUtil.getInstance().getStartTime());
                txtPrice.setText(CldSearchBusLineUtil.getInstance().getEndTime());

                txtBuslineEnd.setVisibility(View.VISIBLE);
                txtBuslineFirst.setVisibility(View.VISIBLE);
                layoutTabNavi.setVisibility(View.GONE);
                String cost = CldSearchBusLineUtil.getInstance().getPrice();
                if (!TextUtils.isEmpty(cost)) {
                    // Fare label; for example, a price of 2 gives 票价2元, and an empty price clears
                    // it.
                    txtPriceBusline.setText("票价" + cost + "元");
                } else {
                    txtPriceBusline.setText("");
                }
            } else {
                viewLine.setVisibility(showSubPoi ? View.VISIBLE : View.GONE);
                imgFast.setVisibility(View.GONE);
                imgSlow.setVisibility(View.GONE);
                layoutFast.setVisibility(View.GONE);
                layoutSlow.setVisibility(View.GONE);
                txtBuslineEnd.setVisibility(View.GONE);
                txtBuslineFirst.setVisibility(View.GONE);
                layoutTabNavi.setVisibility(View.VISIBLE);
                txtTitle.setText(busPlatform.name);

                txtPriceBusline.setText("");
                txtPrice.setText("");
                //公交站的信息显示
                if (busPlatform.location != null) {
                    // The station address is the province, city and district of the line's PCD,
                    // falling back to the line's city.
                    String peoCode = getCity(busLine.pcd, busLine.city);
                    // Distance 0 makes setAddress use only the computed distance to the car
                    // position, if any.
                    setAddress((int) busPlatform.location.longitude, (int) busPlatform.location.latitude, 0, peoCode);
                }
                if (busPlatform.passStationLines != null && busPlatform.passStationLines.size() > 0) {
                    if (showSubPoi) {
                        StringBuilder sb = new StringBuilder();
                        int passLines = (busPlatform.passStationLines == null) ? 0 : busPlatform.passStationLines.size();
                        int i = 0;
                        for (PassStationLine line : busPlatform.passStationLines) {
                            sb.append(line.name);
                            if (i < passLines - 1) {
                                sb.append(";");
                            }
                            i++;
                        }
                        txtK.setText(sb);
                        txtK.setSingleLine(showSubPoi);
                        txtK.setEllipsize(TruncateAt.END);
                    } else {
                        if (busPlatform.location != null) {
                            int x = (int) busPlatform.location.longitude;
                            int y = (int) busPlatform.location.latitude;
                            HPWPoint point = new HPWPoint();
                            point.x = x;
                            point.y = y;
                            // In the detail layout the station shows its K code instead: "K码 "
                            // plus three groups of three characters. cldToKCode must return at
                            // least 9 characters for the subSequence calls.
                            String code2 = CldCoordUtil.cldToKCode(point);
                            String prefix = "K码 ";
                            code2 = prefix + code2.subSequence(0, 3) + " " + code2.subSequence(3, 6) + " " + code2.subSequence(6, 9);
                            txtK.setVisibility(View.VISIBLE);
                            txtK.setText(code2);
                        }
                    }
                }

            }
            // Bus rendering ends here, so none of the place rendering below runs.
            resetHeight();
            return;
        }
        // Without a place there is nothing more to draw; the shared fields were already cleared
        // above.
        if (mPoiSpec == null) {
            return;
        }
        viewLine.setVisibility(showSubPoi ? View.VISIBLE : View.GONE);
        layoutTabNavi.setVisibility(View.VISIBLE);

        String name = mPoiSpec.name;
        // Type -1 shows 我的位置(精度N米) (my location, accuracy N metres) using the last location
        // accuracy, instead of the place name.
        if (poiType == -1) {
            txtTitle.setText("我的位置" + "(精度" + CldMapSurround.locAccuracy + "米)");

        } else {
            // Names that are empty or equal to 地图上的点 (a point on the map) get that generic label.
            // Other names are formatted by getPoiName: single-line in the sub-place layout and up
            // to two lines in the detail layout.
            if (!TextUtils.isEmpty(name) && !name.equals("地图上的点")) {
                name = CldPoiSearchUtil.getPoiName(mPoiSpec);
                txtTitle.setText(name);
                txtTitle.setSingleLine(showSubPoi);
                txtTitle.setEllipsize(TruncateAt.END);

                if (!showSubPoi) {
                    txtTitle.setMaxLines(2);
                }

            } else {
                txtTitle.setText("地图上的点");
            }
        }

        // An override name from setInfo(poi, name) wins over everything above, including the
        // current-location title.
        if (!TextUtils.isEmpty(this.name)) {
            txtTitle.setText(this.name);
        }

        // K码信息
        int x = mPoiSpec.getX();
        int y = mPoiSpec.getY();
        HPWPoint point = new HPWPoint();
        point.x = x;
        point.y = y;
        // The K code is built for every place but shown in txtK only in the detail layout; the
        // hotel and town branches reuse it. For example, a code abcdefghi becomes "K码 abc def
        // ghi".
        String code = CldCoordUtil.cldToKCode(point);
        String prefix = "K码 ";

        code = prefix + code.subSequence(0, 3) + " " + code.subSequence(3, 6) + " " + code.subSequence(6, 9);

        if (!showSubPoi) {
            txtK.setText(code);
        }

        // 地址信息,里程
        setAddress(x, y, mPoiSpec.distance, mPoiSpec.address);

        // 设置附属POI
        layoutSubPoi.setVisibility(View.GONE);
        // All three buttons start GONE. With sub-places in the sub-place layout they become
        // INVISIBLE placeholders so the row keeps its spacing, and the first one to three are
        // shown with their names. For example, two sub-places show buttons 1 and 2 and leave
        // button 3 invisible; a fourth sub-place is not shown.
        btnSubPoi1.setVisibility(View.GONE);
        btnSubPoi2.setVisibility(View.GONE);
        btnSubPoi3.setVisibility(View.GONE);
        if (mPoiSpec.subPois != null && mPoiSpec.subPois.pois != null) {
            int size = mPoiSpec.subPois.pois.size();
            // 有子POI，显示子POI
            if (showSubPoi && size > 0) {
                layoutSubPoi.setVisibility(View.VISIBLE);
                btnSubPoi1.setVisibility(View.INVISIBLE);
                btnSubPoi2.setVisibility(View.INVISIBLE);
                btnSubPoi3.setVisibility(View.INVISIBLE);

                if (size > 0) {
                    btnSubPoi1.setVisibility(View.VISIBLE);
                    btnSubPoi1.setText(mPoiSpec.subPois.pois.get(0).name);
                }
                if (size > 1) {
                    btnSubPoi2.setVisibility(View.VISIBLE);
                    btnSubPoi2.setText(mPoiSpec.subPois.pois.get(1).name);
                }
                if (size > 2) {
                    btnSubPoi3.setVisibility(View.VISIBLE);
                    btnSubPoi3.setText(mPoiSpec.subPois.pois.get(2).name);
                }
            }
        }

        // Charging rows, bus times, the phone tab and the charging flag are reset before the
        // type-specific branches decide what to show again.
        imgSlow.setVisibility(View.GONE);
        imgFast.setVisibility(View.GONE);
        layoutFast.setVisibility(View.GONE);
        layoutSlow.setVisibility(View.GONE);
        txtBuslineEnd.setVisibility(View.GONE);
        txtBuslineFirst.setVisibility(View.GONE);
        layoutPhoneTab.setVisibility(View.GONE);
        isShowChargingIcon = false;

        // 显示停车场信息和电话
        if (showSubPoi) {
            // canJumpToP5 selects the parking case. A pushed parkDetail takes precedence over
            // deepInfo: its space content goes to txtK, and a reference price is set only for type
            // "1" with a non-empty price.
            if (CldPoiSearchUtil.canJumpToP5(mPoiSpec)) {
                if (this.parkDetail != null) {
                    SpannableStringBuilder sb = CldSuperCarUtil.getCarContent(parkDetail);
                    if (sb != null) {
                        if ("喜泊客".equals(parkDetail.getSrc())) {
                            txtK.setText(sb);
                        } else {
                            txtK.setText(sb);
                        }
                    } else {
                        txtK.setText("");
                    }
                    if ("1".equals(parkDetail.getType()) && !TextUtils.isEmpty(parkDetail.getPrice())) {
                        // Price "0" or unit 免费 (free) shows 参考价:免费 (reference price: free).
                        // Otherwise price and unit are concatenated; for example, 5 and 元/小时 give
                        // 参考价:5元/小时.
                        if ("0".equals(parkDetail.getPrice()) || "免费".equals(parkDetail.getPriceUnit())) {
                            txtPrice.setText("参考价:免费");

                        } else {
                            txtPrice.setText("参考价:" + parkDetail.getPrice() + parkDetail.getPriceUnit());
                        }
                    }

                } else {// deepinfo里面的停车场信息

                    // deepInfo parking data: park type 1 gets the reference price, and the space
                    // counts are prefixed with 车位: (spaces).
                    if (mPoiSpec.deepInfo != null) {
                        if (mPoiSpec.deepInfo.park_type_code == 1) {
                            if ("0".equals(mPoiSpec.deepInfo.price) || "免费".equals(mPoiSpec.deepInfo.park_price_unit)) {
                                txtPrice.setText("参考价:免费");
                            } else {
                                txtPrice.setText("参考价:" + mPoiSpec.deepInfo.price + mPoiSpec.deepInfo.park_price_unit);
                            }
                        }

                        SpannableStringBuilder sb = CldSuperCarUtil.getCarContent(mPoiSpec.deepInfo.park_left_num, mPoiSpec.deepInfo.park_total,
                                mPoiSpec.deepInfo.park_source_name);
                        if (sb != null) {
                            if ("喜泊客".equals(mPoiSpec.deepInfo.park_source_name)) {
                                sb.insert(0, "车位:");
                                txtK.setText(sb);
                            } else {
                                sb.insert(0, "车位:");
                                txtK.setText(sb);
                            }
                        } else {
                            txtK.setText("");
                        }
                    }
                }
            } else if (CldPoiSearchUtil.isChargePoi(mPoiSpec)) {// 是否是充电站
                // 显示充电桩信息
                if (cdzDetail != null) {
                    // PoiChargingPileView renders pushed charging detail into txtK and txtPrice. A
                    // true return shows both fast and slow icons; false hides them.
                    if (PoiChargingPileView.setChargingView(getContext(), txtK, txtPrice, cdzDetail, tabViewClickListener)) {
                        isShowChargingIcon = true;

                        imgSlow.setVisibility(View.VISIBLE);
                        imgFast.setVisibility(View.VISIBLE);
                        layoutFast.setVisibility(View.VISIBLE);
                        layoutSlow.setVisibility(View.VISIBLE);
                        imgFast.setImageResource(R.drawable.kuai_icon);
                        imgSlow.setImageResource(R.drawable.man_icon);
                        isShowChargingIcon = true;

                    } else {
                        imgSlow.setVisibility(View.GONE);
                        imgFast.setVisibility(View.GONE);
                        layoutFast.setVisibility(View.GONE);
                        layoutSlow.setVisibility(View.GONE);
                    }

                } else {
                    imgSlow.setVisibility(View.GONE);
                    imgFast.setVisibility(View.GONE);
                    layoutFast.setVisibility(View.GONE);
                    layoutSlow.setVisibility(View.GONE);
                    // Without pushed detail, the counts come from deepInfo. cdz_idle is preferred,
                    // and tag is used only when cdz_idle is empty. Both are parsed as a fast part
                    // and a slow part separated by a comma.
                    String tag = "", cdz_idle = "";
                    if (mPoiSpec.deepInfo != null) {
                        tag = mPoiSpec.deepInfo.tag;
                        cdz_idle = mPoiSpec.deepInfo.cdz_idle;
                    }

                    if (!TextUtils.isEmpty(cdz_idle) || !TextUtils.isEmpty(tag)) {
                        isShowChargingIcon = true;
                        if (!TextUtils.isEmpty(cdz_idle)) {
                            if (cdz_idle.contains(",")) {
                                // Example: "快充3/10个,慢充1/8个" splits into "快充3/10个" and "慢充1/8个".
                                // The first part loses 快充 and 个, leaving 3/10, which is 3 free of
                                // 10.
                                String[] cdz = cdz_idle.split(",");
                                if (cdz[0] != null && cdz[0].contains("快充")) {
                                    String kuaicdz = cdz[0].replace("快充", "");
                                    kuaicdz = kuaicdz.replace("个", "");
                                    String[] cdzNum = kuaicdz.split("/");
                                    if (cdzNum.length == 2) {
                                        float freeNu = CldNumber.parseFloat(cdzNum[0]);
                                        float cdzNu = CldNumber.parseFloat(cdzNum[1]);
                                        // A zero total leaves the fast text unset.
                                        if (cdzNu != 0) {
                                            SpannableStringBuilder spSb = new SpannableStringBuilder(cdzNum[0] + "/" + cdzNum[1] + "个");
                                            String cdzFree = (int) freeNu + "";
                                            int cdzFreehhlength = cdzFree.length();
                                            // The free count's digits are coloured by the free
                                            // ratio: at least 0.4 green, at least 0.2 the waiting
                                            // colour, below that red. The rest ("/total个") is
                                            // grey. For example, 3/10 gives 0.3, so "3" takes the
                                            // waiting colour.
                                            double ratio = freeNu / cdzNu;
                                            if (ratio >= 0.4) {
                                                spSb.setSpan(new ForegroundColorSpan(Color.GREEN), 0, cdzFreehhlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else if (ratio >= 0.2) {
                                                spSb.setSpan(new ForegroundColorSpan(HFModesManager.getMapMode().getResources()
                                                        .getColor(R.color.waiting_status_text_color)), 0, cdzFreehhlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else {
                                                spSb.setSpan(new ForegroundColorSpan(Color.RED), 0, cdzFreehhlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            spSb.setSpan(new ForegroundColorSpan(HFModesManager.getMapMode().getResources().getColor(R.color.six_757575)),
                                                    cdzFreehhlength, spSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            txtK.setText(spSb);
                                            imgFast.setVisibility(View.VISIBLE);
                                            layoutFast.setVisibility(View.VISIBLE);
                                            imgFast.setImageResource(R.drawable.kuai_icon);
                                            isShowChargingIcon = true;
                                        }
                                    } else if (cdzNum.length == 1) {
                                        txtK.setText(cdzNum[0] + "个");
                                        imgFast.setVisibility(View.VISIBLE);
                                        layoutFast.setVisibility(View.VISIBLE);
                                        imgFast.setImageResource(R.drawable.kuai_icon);
                                        isShowChargingIcon = true;

                                    }
                                }
                                if (cdz[1] != null && cdz[1].contains("慢充")) {
                                    String mancdz = cdz[1].replace("慢充", "");
                                    mancdz = mancdz.replace("个", "");
                                    String[] cdzMan = mancdz.split("/");
                                    if (cdzMan.length == 2) {
                                        float freeNu2 = CldNumber.parseFloat(cdzMan[0]);

                                        float cdzNu2 = CldNumber.parseFloat(cdzMan[1]);
                                        if (cdzNu2 != 0) {
                                            SpannableStringBuilder spSb2 = new SpannableStringBuilder(cdzMan[0] + "/" + cdzMan[1] + "个");
                                            String cdzFree2 = (int) freeNu2 + "";
                                            int cdzFreehhlength2 = cdzFree2.length();
                                            // Same rule for slow charging, written into txtPrice;
                                            // for example, 1/8 gives 0.125, so the "1" is red.
                                            double ratio2 = freeNu2 / cdzNu2;
                                            if (ratio2 >= 0.4) {
                                                spSb2.setSpan(new ForegroundColorSpan(Color.GREEN), 0, cdzFreehhlength2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else if (ratio2 >= 0.2) {
                                                spSb2.setSpan(new ForegroundColorSpan(HFModesManager.getMapMode().getResources()
                                                        .getColor(R.color.waiting_status_text_color)), 0, cdzFreehhlength2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            } else {
                                                spSb2.setSpan(new ForegroundColorSpan(Color.RED), 0, cdzFreehhlength2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            spSb2.setSpan(new ForegroundColorSpan(HFModesManager.getMapMode().getResources().getColor(R.color.six_757575)),
                                                    cdzFreehhlength2, spSb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            txtPrice.setText(spSb2);
                                            imgSlow.setVisibility(View.VISIBLE);
                                            layoutSlow.setVisibility(View.VISIBLE);
                                            imgSlow.setImageResource(R.drawable.man_icon);
                                            isShowChargingIcon = true;

                                        }
                                    } else if (cdzMan.length == 1) {
                                        txtPrice.setText(cdzMan[0] + "个");
                                        imgSlow.setVisibility(View.VISIBLE);
                                        layoutSlow.setVisibility(View.VISIBLE);
                                        imgSlow.setImageResource(R.drawable.man_icon);
                                        isShowChargingIcon = true;
                                    }
                                }
                            }
                        } else {

                            // The tag text only has the 快充 and 慢充 words stripped, and the
                            // remainder is shown without any ratio colouring.
                            if (tag.contains(",")) {
                                String[] tags = tag.split(",");
                                if (tags[0] != null && tags[0].contains("快充")) {
                                    String tag1 = tags[0].replace("快充", "");
                                    txtK.setText(tag1);
                                    imgFast.setVisibility(View.VISIBLE);
                                    imgFast.setImageResource(R.drawable.kuai_icon);
                                    isShowChargingIcon = true;
                                }
                                if (tags[1] != null && tags[1].contains("慢充")) {
                                    String tag1 = tags[1].replace("慢充", "");
                                    txtPrice.setText(tag1);
                                    imgSlow.setVisibility(View.VISIBLE);
                                    layoutSlow.setVisibility(View.VISIBLE);
                                    imgSlow.setImageResource(R.drawable.man_icon);
                                    isShowChargingIcon = true;
                                }
                            }

                        }
                    }

                }
            }
            // In the sub-place layout the phone tab shows for a house-type place with a pushed
            // number, or for any place with listed numbers. setHouseDetail repeats this check when
            // details arrive later.
            if (CldEPoiDeepType.isHouseType(mPoiSpec)) {// 楼盘详情信息
                if (houseDetail != null && !TextUtils.isEmpty(houseDetail.getTel())) {
                    layoutPhoneTab.setVisibility(View.VISIBLE);
                } else if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {
                    layoutPhoneTab.setVisibility(View.VISIBLE);
                }
            } else if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {

                layoutPhoneTab.setVisibility(View.VISIBLE);
            }

        } else {
            // The detail layout never shows a price.
            txtPrice.setText("");
        }

        // The hotel row starts hidden and the K row visible; the hotel branch may swap them.
        layoutK.setVisibility(View.VISIBLE);
        layoutBD.setVisibility(View.GONE);

        float bdStar = 0;

        // 显示酒店信息
        if (CldPoiSearchUtil.isHotel(mPoiSpec.typeCode)) {
            // For a hotel with deep info, a positive rating, a type name or a price each hide the
            // K row and show the hotel row. In the detail layout they also move the K code into
            // txtKBD.
            if (mPoiSpec.deepInfo != null) {
                bdStar = mPoiSpec.deepInfo.rating;
                layoutBDImg.setVisibility(View.GONE);
                if (bdStar > 0) {
                    layoutK.setVisibility(View.GONE);
                    if (!showSubPoi) {
                        txtKBD.setVisibility(View.VISIBLE);
                        txtKBD.setText(code);
                    }
                    layoutBD.setVisibility(View.VISIBLE);
                    layoutBDImg.setVisibility(View.VISIBLE);
                    layoutBDImg.removeAllViews();
                    // Five star images are rebuilt each time. They are 6 scaled units apart, with
                    // 20 after the last, and each is 24 by 24 scaled units. For rating 3.5, stars
                    // 0 to 2 get the full image, star 3 the half image (3 < 3.5 < 4) and star 4
                    // the empty one; a whole rating such as 4 gets no half star.
                    for (int i = 0; i < 5; i++) {
                        ImageView imageView = new ImageView(getContext());
                        layoutBDImg.addView(imageView);
                        // addView gives the image LinearLayout params, which are then adjusted in
                        // place and set back.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        if (i < 4) {
                            layoutParams.rightMargin = CldModeUtils.getScaleX(6);
                        } else {
                            layoutParams.rightMargin = CldModeUtils.getScaleX(20);
                        }
                        layoutParams.width = CldModeUtils.getScaleX(24);
                        layoutParams.height = CldModeUtils.getScaleY(24);
                        layoutParams.gravity = Gravity.TOP;

                        imageView.setLayoutParams(layoutParams);
                        // 半星、满星、空星
                        if (i < bdStar && bdStar < i + 1) {
                            HFModesManager.setDrawable(imageView, 45070);
                        } else if (bdStar >= i + 1) {
                            HFModesManager.setDrawable(imageView, 45060);
                        } else {
                            HFModesManager.setDrawable(imageView, 45050);
                        }
                    }
                }
                if (!TextUtils.isEmpty(mPoiSpec.typeName)) {
                    layoutK.setVisibility(View.GONE);
                    if (!showSubPoi) {
                        txtKBD.setVisibility(View.VISIBLE);
                        txtKBD.setText(code);
                    }
                    layoutBD.setVisibility(View.VISIBLE);
                    // When typeName contains the navi_setpoint_leve string but not the
                    // navi_setpoint_else string, only its first three characters are shown;
                    // otherwise the whole type name is shown.
                    if (!(mPoiSpec.typeName.contains(HFModesManager.getMapMode().getResources().getString(R.string.navi_setpoint_else)))
                            && mPoiSpec.typeName.contains(HFModesManager.getMapMode().getResources().getString(R.string.navi_setpoint_leve))) {
                        txtBDTitle.setText(mPoiSpec.typeName.substring(0, 3));
                        txtBDTitle.setVisibility(View.VISIBLE);
                    } else {
                        txtBDTitle.setText(mPoiSpec.typeName);
                        txtBDTitle.setVisibility(View.VISIBLE);
                    }

                }
                // formateName adds the unit and format but no price label.
                if (!TextUtils.isEmpty(mPoiSpec.deepInfo.price)) {
                    layoutK.setVisibility(View.GONE);
                    if (!showSubPoi) {
                        txtKBD.setVisibility(View.VISIBLE);
                        txtKBD.setText(code);
                    }
                    layoutBD.setVisibility(View.VISIBLE);
                    txtBDPrice.setVisibility(View.VISIBLE);
                    txtBDPrice.setText(CldModeUtils.formateName(HFModesManager.getContext(), mPoiSpec.deepInfo.price, false)); // 前面没有加价格，但是要单位和格式

                }

            }
        }
        // Icon after the title, only in the sub-place layout: maintenance places get the local
        // drawable, places with a source logo get it downloaded, and everything else gets none.
        // Each path calls setIcons, so deal icons still appear.
        if (CldEPoiDeepType.isMaintenanceType(mPoiSpec) && showSubPoi) {
            VerticalImageSpan tuhuSpan;
            Drawable drawable = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.tuhu);
            drawable.setBounds(0, 0, width, width);
            tuhuSpan = new VerticalImageSpan(drawable);
            setIcons(tuhuSpan);
        } else if (mPoiSpec.deepInfo != null && !TextUtils.isEmpty(mPoiSpec.deepInfo.source_logo) && showSubPoi) {
            // Deal icons show right away without the logo; a successful download adds the logo as
            // the extra icon.
            setIcons(null);
            final CldSearchSpec.CldPoiInfo logoPoi = mPoiSpec;
            CldHttpClient.getImage(mPoiSpec.deepInfo.source_logo, new CldResponse.ICldResponse<Bitmap>() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onGetReqKey(String reqKey) {

                }

                @Override
                public void onResponse(Bitmap bitmap) {
                    // The reference comparison drops a logo whose place has since been replaced by
                    // another render. Errors are ignored, and the card keeps its deal icons.
                    if (bitmap != null && mPoiSpec == logoPoi) {
                        Drawable tuhuSpan = new BitmapDrawable(bitmap);
                        tuhuSpan.setBounds(0, 0, width, width);
                        VerticalImageSpan verticalIndex = new VerticalImageSpan(tuhuSpan);
                        setIcons(verticalIndex);
                    }
                }
            });
        } else {
            setIcons(null);
        }

        // 如果是我的位置，则禁止跳转
        if (poiType == -1 || poiType == 5) {
            // INVISIBLE rather than GONE keeps the row's spacing; setPhoneLayoutVisble preserves
            // this for these types.
            layoutPhoneTab.setVisibility(View.INVISIBLE);
            btnNavi.setVisibility(View.GONE);
            btnNear.setVisibility(View.VISIBLE);
        }

        // 赋值乡镇信息
        if ((mPoiSpec.isCldInfo && (mPoiSpec.typeCode == 19160000 || mPoiSpec.typeCode == 19050000) || (!mPoiSpec.isCldInfo && (mPoiSpec.typeCode == 1 || mPoiSpec.typeCode == 2)))
                && mPoiSpec.pcd != null) {
            // For the listed type codes (checked per isCldInfo) with a PCD, the address line
            // becomes the province, city and district names at distance 0. The sub-place layout
            // puts the raw address in txtK; the detail layout shows the K code there and drops
            // txtKBD.
            String peoCode = getCity(mPoiSpec.pcd, "");
            setAddress((int) mPoiSpec.location.longitude, (int) mPoiSpec.location.latitude, 0, peoCode);
            if (!showSubPoi) {
                txtK.setText(code);
                txtKBD.setVisibility(View.GONE);
            } else {
                txtK.setText(mPoiSpec.address);
                txtK.setSingleLine(true);
                txtK.setEllipsize(TruncateAt.END);
            }
        }

        // Height comes last because getContentHeight reads the visibilities and texts set above.
        resetHeight();
    }

    /**
     * Title width after room for icons is taken out; setTitleMaxWidth switches between this and a
     * wider limit.
     */
    private int currentMaxWidth;

    /**
     * 设置title后面的折扣，团购，预定，优惠卷图片
     *
     * @param spanWhat
     */
    private void setIcons(VerticalImageSpan spanWhat) {
        // Builds a placeholder string of two spaces per icon plus two leading spaces. It attaches
        // an image span to the first space of each pair in a fixed order (group buy, booking,
        // coupon, extra) and then narrows the title. Deal icons need deepInfo and the sub-place
        // layout, and booking also needs a hotel type.
        boolean hasGroupBuy = false;
        boolean hasBillbear = false;// 是否有优惠券图片
        boolean hasBook = false;

        int iconNum = 0;
        String icon = "";
        VerticalImageSpan groupSpan = null;
        VerticalImageSpan couponSpan = null;
        VerticalImageSpan bookSpan = null;
        if (mPoiSpec.deepInfo != null && showSubPoi) {
            hasGroupBuy = mPoiSpec.deepInfo.has_group_buy;
            hasBillbear = mPoiSpec.deepInfo.has_billbear;
            hasBook = mPoiSpec.deepInfo.book_button && CldEPoiDeepType.isHotelType(mPoiSpec);
            int count = 0;
            if (hasGroupBuy) {
                count++;
                Drawable tuangou = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.group_buy);
                tuangou.setBounds(0, 0, width, width);
                groupSpan = new VerticalImageSpan(tuangou);

            }
            if (hasBook) {
                count++;
                Drawable book = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.book);
                book.setBounds(0, 0, width, width);
                bookSpan = new VerticalImageSpan(book);

            }
            if (hasBillbear) {
                count++;
                Drawable bitmap = HFModesManager.getMapMode().getResources().getDrawable(R.drawable.coupon);
                bitmap.setBounds(0, 0, width, width);
                couponSpan = new VerticalImageSpan(bitmap);

            }
            // Example: group buy and coupon give count 2 and six spaces.
            if (count > 0) {
                icon += "" + "  ";
                for (int i = 0; i < count; i++) {
                    icon += "  ";
                }

                iconNum = count;
            }
        }
        // The extra icon adds one more pair, plus the two leading spaces when no deal icon did, so
        // the text is always 2 + 2 × iconNum characters.
        if (spanWhat != null) {
            if (iconNum == 0) {
                icon += "  ";
            }
            icon += "  ";
            iconNum++;
        }

        // With no icons nothing changes here; initViewData has already cleared txtIcon and reset
        // the title width.
        if (iconNum > 0) {

            SpannableString spannable = new SpannableString(icon);

            // current therefore starts at index 2, past the leading spaces. For example, group
            // buy, coupon and logo make eight characters with iconNum 3, and the spans sit at 2, 4
            // and 6.
            int current = spannable.length() - iconNum * 2;

            if (hasGroupBuy) {
                if (groupSpan != null) {
                    int end = current + 1;
                    if (end <= spannable.length()) {
                        spannable.setSpan(groupSpan, current, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        current += 2;
                    }
                }
            }

            if (hasBook) {
                if (bookSpan != null) {
                    int end = current + 1;
                    if (end <= spannable.length()) {
                        spannable.setSpan(bookSpan, current, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        current += 2;
                    }
                }
            }

            if (hasBillbear) {
                if (couponSpan != null) {
                    int end = current + 1;
                    if (end <= spannable.length()) {
                        spannable.setSpan(couponSpan, current, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        current += 2;
                    }
                }
            }
            if (spanWhat != null) {
                int end = current + 1;
                if (end <= spannable.length()) {
                    spannable.setSpan(spanWhat, current, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            txtIcon.setText(spannable);
            // Each icon plus one spare slot takes 25 scaled units from the title width; three
            // icons remove 4 × 25 × the minimum scale.
            currentMaxWidth = (int) (maxWidth - ((iconNum + 1) * HFModesManager.getMinScale() * 25));
            txtTitle.setMaxWidth(currentMaxWidth);// 后面添加了折扣，团购，优惠卷，预定图片
        }

    }

    /**
     * 周边查找
     */
    private void gotoNear() {
        // Near-by search around the station, when it has a location, or else around the place.
        // With neither, an empty name and coordinates 0,0 are passed. Type -1 uses 我的位置 (my
        // location) as the centre name. A statistics hit with code 15 is recorded only while
        // search statistics are on.
        String name = "";
        int x = 0;
        int y = 0;
        if (busPlatform != null && busPlatform.location != null) {
            name = busPlatform.name;
            x = (int) busPlatform.location.longitude;
            y = (int) busPlatform.location.latitude;
            // A station search resets the type so the current-location label is not applied to it.
            poiType = 0;
        } else if (mPoiSpec != null) {
            name = mPoiSpec.name;
            x = mPoiSpec.getX();
            y = mPoiSpec.getY();
        }

        if (poiType == -1) {
            CldPoiSearchUtil.jumpNear("我的位置", x, y);
        } else {
            CldPoiSearchUtil.jumpNear(name, x, y);
        }

        if (CldNvStatistics.mbSearch) {
            if (mPoiSpec != null) {
                CldNvStatistics.POISearch(mPoiSpec.uid, 15);
            } else if (busPlatform != null) {
                CldNvStatistics.POISearch(busPlatform.id, 15);
            }
        }
    }

    /**
     * 去设置目的地
     */
    public void gotoNavi(boolean goNvi) {
        // Builds a route end point from the station or the place, named after the visible title
        // with the data name as a fallback. It shows the search marker and then starts navigation
        // or opens route planning depending on goNvi. For a place it also asks the listener to
        // record history and stores the place's type code in the route statistics.
        String name = "";
        int x = 0;
        int y = 0;
        if (busPlatform != null && busPlatform.location != null) {// 公交站操作
            name = busPlatform.name;
            x = (int) busPlatform.location.longitude;
            y = (int) busPlatform.location.latitude;
            poiType = 0;

        } else if (mPoiSpec != null) {
            name = mPoiSpec.name;
            // Place coordinates come from getNaviLocation, not from the getX/getY used by
            // gotoNear.
            LatLng location = CldModeUtils.getNaviLocation(mPoiSpec);
            x = (int) location.longitude;
            y = (int) location.latitude;

        }
        final HPRoutePlanAPI.HPRPPosition mSetEndPt = new HPRoutePlanAPI.HPRPPosition();
        // The title text wins, so an override name or the current-location label becomes the
        // destination name.
        mSetEndPt.uiName = txtTitle.getText().toString();
        if (TextUtils.isEmpty(mSetEndPt.uiName)) {
            mSetEndPt.uiName = name;
        }
        HPWPoint point = new HPWPoint();
        point.x = x;
        point.y = y;
        mSetEndPt.setPoint(point);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        if (goNvi) {
            CldUiRouteUtil.jumpHomePageToNavi(mSetEndPt, true, false);
        } else {
            CldUiRouteUtil.jumpHomePageToPlan(mSetEndPt, false);
        }

        CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
        if (CldNvStatistics.mbSearch) {
            if (mPoiSpec != null) {
                CldNvStatistics.POISearch(mPoiSpec.uid, 13);
            } else if (busPlatform != null) {
                CldNvStatistics.POISearch(busPlatform.id, 13);
            }
        }
        if (mPoiSpec != null) {
            if (tabViewClickListener != null) {
                tabViewClickListener.add2SearchHistory();
            }
            // 统计目的地信息
            CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
        }
    }

    /**
     * 拨打电话
     */
    private void call() {
        // A listener takes over entirely. Otherwise a house-type place with a pushed number dials
        // that number. Failing that, all listed numbers are joined with "|" after each one (123
        // and 456 give 123|456|) and handed to makePhoneCalls.
        if (tabViewClickListener != null) {
            this.tabViewClickListener.onClickPhone();
            return;
        }
        if (CldEPoiDeepType.isHouseType(mPoiSpec)) {// 楼盘详情信息
            if (houseDetail != null && !TextUtils.isEmpty(houseDetail.getTel())) {
                CldPhoneUtil.makePhoneCalls(getContext(), houseDetail.getTel());
                return;
            }
        }

        if (mPoiSpec != null && mPoiSpec.telNum != null) {
            StringBuilder builder = new StringBuilder();
            for (String tel : mPoiSpec.telNum) {
                builder.append(tel);
                builder.append("|");
            }

            CldPhoneUtil.makePhoneCalls(getContext(), builder.toString());
        }
    }

    /**
     * Stores the detail in either layout, so call can use it, but updates the phone tab only in
     * the sub-place layout. It reads mPoiSpec.telNum, so a place should already be set. It can
     * only make the tab visible, never hide it.
     */
    public void setHouseDetail(CldSapKBDevelopParm.CldHouseDetail dl) {
        this.houseDetail = dl;
        if (!showSubPoi) {
            return;
        }
        if (CldEPoiDeepType.isHouseType(mPoiSpec)) {// 楼盘详情信息
            if (dl != null && !TextUtils.isEmpty(dl.getTel())) {
                layoutPhoneTab.setVisibility(View.VISIBLE);
            } else if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {
                layoutPhoneTab.setVisibility(View.VISIBLE);
            }
        } else if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {
            layoutPhoneTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always stored, but the card is re-rendered only in the sub-place layout when the current
     * place is a parking place and the detail is non-null, because the parking text is built
     * inside initViewData.
     */
    public void setParkDetail(CldSapKBDevelopParm.CldParkDetail detail) {
        this.parkDetail = detail;
        if (!showSubPoi) {
            return;
        }

        if (CldPoiSearchUtil.canJumpToP5(mPoiSpec) && detail != null) {
            initViewData();
        }
    }

    /**
     * 设置地址
     */
    private void setAddress(int x, int y, int distance, String address) {

        // Produces "distance | address", the distance alone, or the bare address. The distance
        // comes from drawingIsCarLogo only after the first location fix; before that only the
        // address shows. A computed 0米 (0 metres) is displayed as 1米.
        String dis = "";
        if (!CldNaviCtx.isFirstLocSuccess()) {
            dis = "";
        } else {
            dis = CldModeUtils.drawingIsCarLogo(x, y, false);
        }

        if (!TextUtils.isEmpty((distance + "").trim().toString()) && distance != 0 && dis.equals(distance + "")) {
            dis = distance + "";
        } else if (dis.equals("0米")) {
            dis = "1米";
        }
        if (!TextUtils.isEmpty(dis)) {

            if (!TextUtils.isEmpty(address)) {
                txtAddress.setText(dis + " | " + address);
            } else {
                txtAddress.setText(dis);
            }

        } else {
            txtAddress.setText(address);
        }

        // The address is single-line with an end ellipsis only in the sub-place layout.
        if (showSubPoi) {
            txtAddress.setSingleLine(true);
            txtAddress.setEllipsize(TruncateAt.END);
        }

    }

    /**
     * Lets the host show or hide the phone tab. For types -1 and 5 a GONE request becomes
     * INVISIBLE so the row keeps its width, matching initViewData.
     */
    public void setPhoneLayoutVisble(int visable) {
        int visibleLayout = visable;
        if ((poiType == -1 || poiType == 5) && visable == View.GONE) {
            visibleLayout = View.INVISIBLE;
        }
        layoutPhoneTab.setVisibility(visibleLayout);

    }

    /**
     * 获取路况点周边的地址
     * 
     * @param x
     * @param y
     */
    private void getPointAddress(long x, long y, final int whatCode, final String add) {
        // Starts a reverse geocode for a spot point and routes the first returned place name to
        // the panel chosen by whatCode. Results are dropped when the card has left spot mode, when
        // no place name came back, and for the report user-name tag. An invalid-argument exception
        // is caught and printed.
        CldGeoCoder mSearch = CldGeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(CldGeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {

                if (!isShowSpot) {
                    return;
                }
                String address = add;

                String poiname = "";
                if (result != null && result.getPoiInfos() != null && result.getPoiInfos().size() > 0 && result.getPoiInfos().get(0) != null) {
                    poiname = ((CldSearchSpec.CldPoiInfo) result.getPoiInfos().get(0)).name;
                }
                switch (whatCode) {
                    case MSG_ID_GET_KF_ADDRESS:
                        // Calling the init method again makes this panel the visible one and makes
                        // sure its views are looked up before use.
                        initKYLayout();
                        if (!TextUtils.isEmpty(poiname) && mkyLocation != null) {
                            mkyLocation.setText(poiname);
                        }
                        break;
                    case MSG_ID_GET_LINE_RC_ADDRESS:
                    case MSG_ID_GET_POINT_RC_ADDRESS:
                        initRoadLayout();
                        if (!TextUtils.isEmpty(poiname) && mRoadName != null) {
                            mRoadName.setText(poiname);
                        }
                        break;
                    case MSG_ID_GET_RP_ADDRESS:
                        initReportLayout();
                        if (!TextUtils.isEmpty(poiname) && mReportName != null) {
                            mReportName.setText(poiname);
                        }
                        break;
                    case MSG_ID_GET_RP_KU_NAME:
                        break;
                    case MSG_ID_GET_CW_ADDRESS:
                        // Reminder results are dropped outside project type 2, matching
                        // setSpotInfo.
                        if (CldNvBaseEnv.getProjectType() != 2) {
                            return;
                        }
                        initReMindLayout();
                        String descri = "";
                        if (!TextUtils.isEmpty(poiname)) {
                            // Example: company C and place P give "C | P"; with no company, just
                            // P.
                            if (!TextUtils.isEmpty(address)) {
                                descri = address + " | " + poiname;
                            } else {
                                descri = poiname;
                            }
                            if (mRemindName != null) {
                                mRemindName.setText(descri);
                            }
                        }
                        break;
                }
            }
        });

        CldReverseGeoCodeOption reverseGeo = new CldReverseGeoCodeOption();
        try {
            // Map coordinates are passed as raw longitude and latitude values without conversion.
            reverseGeo.location.longitude = x;
            reverseGeo.location.latitude = y;
            mSearch.reverseGeoCode(reverseGeo);
        } catch (IllegalSearchArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detail layout only: with the buttons visible the title keeps the icon-adjusted width;
     * otherwise it may use the screen width minus 40dp.
     */
    public void setTitleMaxWidth(boolean isBtnVisble) {

        if (!showSubPoi) {
            txtTitle.setMaxWidth(isBtnVisble ? currentMaxWidth : (HFModesManager.getScreenWidth() - CldModeUtils.dip2px(40)));
        }
    }

    /**
     * Tags passed through getPointAddress that pick which panel receives a reverse geocode result.
     */
    private static final int MSG_ID_GET_POINT_RC_ADDRESS = 101;

    private static final int MSG_ID_GET_LINE_RC_ADDRESS = 102;

    private static final int MSG_ID_GET_KF_ADDRESS = 103;

    private static final int MSG_ID_GET_RP_ADDRESS = 104;

    private static final int MSG_ID_GET_CW_ADDRESS = 105;

    private static final int MSG_ID_GET_RP_KU_NAME = 106;

    private static final int MSG_ID_GET_LINE_RC_SEDESC = 107;

    private static final int MSG_ID_GET_POINT_RC_DETAIL = 108;

    private static final int MSG_ID_GET_LINE_RC_DETAIL = 109;

    /**
     * Joins province, city and district when both province and city are non-empty; for example, P,
     * C and D give PCD. Otherwise it returns the given city unchanged, or an empty string for a
     * null PCD.
     */
    private String getCity(final ProtCommon.PCD pcd, String city) {// pcd 乡镇
        if (pcd == null) {
            return "";
        } else {
            if (pcd != null && !TextUtils.isEmpty(pcd.province) && !TextUtils.isEmpty(pcd.city)) {
                city = pcd.province + pcd.city;
                if (!TextUtils.isEmpty(pcd.district)) {
                    city += pcd.district;
                }
            }
        }
        return city;
    }

    /**
     * Forwards down, move and up events to the scroll view so a drag that starts on a button
     * scrolls the container. Returning false leaves click handling to the button itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (scrollView != null) {
                    scrollView.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (scrollView != null) {
                    scrollView.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollView != null) {
                    scrollView.onTouchEvent(event);
                }
                break;
        }
        return false;
    }

    /**
     * Shows or removes the divider under the title.
     */
    public void setTitleLineVisible(boolean isVisible) {
        titleLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }
}
