/*
 * Shows a planned walking route on the map, with its distance, time and calorie text, and lets the
 * user switch to drive or bus planning, browse or share the route, or toggle it as a favourite.
 * onInit sets up data, widgets and layers in a fixed order, then fits the whole route into the map
 * area left between the toolbar and walk detail layers. Route planning results come back as
 * numbered messages to HMIOnMessageListener, while button taps go to HMIOnCtrlClickListener. The
 * routeInfo favourite record is rebuilt from the current walk start and destination on init, on
 * resume and after each favourite toggle.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.mode.CldModeR31;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldWalkRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Also acts as the progress listener, so cancelling the progress dialog cancels the pending drive
 * route plan.
 */
public class CldModeA6 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    private HFButtonWidget btn_colection;
    private HFImageListWidget imglist_colection;
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_POI_DETAIL = 3;
    private final int WIDGET_ID_BTN_DIRVE = 4;
    private final int WIDGET_ID_BTN_BUS = 5;
    private final int WIDGET_ID_BTN_POI_SHARE = 6;
    private final int WIDGET_ID_BTN_POI_COLLECTION = 7;
    private final int WIDGET_ID_LBL_DETAILS = 8;
    private final int WIDGET_ID_BTN_LBL_TIME = 9;
    private final int WIDGET_ID_BTN_BROWSE = 10;
    private final int WIDGET_ID_IMG_BG_WALK = 11;
    private final int WIDGET_ID_LAY_TOOLBAR = 12;
    private final int WIDGET_ID_LAY_WALK_DETAIL = 13;
    private final int WIDGET_ID_LAY_SUGE_DRIVE = 14;
    private final int WIDGET_ID_LAY_SUGE_WALK = 15;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private HFMapWidget mMapWidget = null;
    /**
     * Map rectangle, in pixels, handed to CldMapApi.showWholeRoute; filled in by showWholeRoute.
     */
    int wholeRouteWidthP = 0;
    int wholeRouteHeightP = 0;
    int wholeRouteLeftP = 0;
    int wholeRouteTopP = 0;
    /**
     * Reset to false only in onInit; set after the first tap not taken by the common click
     * handler, so the left and right buttons log their null-value event only when nothing else was
     * tapped first.
     */
    private boolean hasClick;
    /**
     * Favourite record for this walk route, reused across refreshes and passed to the favourites
     * utility when toggled.
     */
    private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();

    @Override
    protected boolean onInit() {
        // initData must run before initAfter because it sets mMapWidget, which showWholeRoute
        // reads; initLayers must run before initAfter so the toolbar and walk layers can be found
        // by id.
        initData();
        initControls();
        initLayers();
        initAfter();
        CldMapApi.setMapAngleView(0);
        CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 2);
        showCarBusTips();
        // Passing false means the walk hint appears only when the intent carries isSuge.
        showSugeWalk(false);
        ResfeshColltect();
        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent",
                    "eVerticalSearch_RouteValue");
        }
        CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
        //路线展现
        CldStatisticUtils.onRouteResult(3);
        hasClick = false;
        //重新加载图片
        CldWalkRoute.updateWalkViewAtScalChange();

        return super.onInit();
    }

    private void initData() {
        CldDNPoiSearchUtil.clearDNData();
        CldModeUtils.switchMapShowCtrl(false);
        mMapWidget = getMapWidget();
    }

    private void initAfter() {
        CldMapApi.cancelWholeRoute();
        showWholeRoute();
    }

    /**
     * Fits the route into the map area below the toolbar and above the walk layer, e.g. a
     * 1080x1920 map with a toolbar at top 0 of height 150 and a walk layer of height 300 gives
     * left 0, top 150, width 1080, height 1470.
     */
    private boolean showWholeRoute() {
        boolean ret = false;
        HFLayerWidget mLayTitle = findLayerById(WIDGET_ID_LAY_TOOLBAR);
        HFLayerWidget mLayWalk = findLayerById(WIDGET_ID_LAY_WALK_DETAIL);
        wholeRouteWidthP = mMapWidget.getObject().getWidth();
        wholeRouteHeightP = mMapWidget.getObject().getHeight() - mLayTitle.getBound().
                getHeight() - mLayWalk.getBound().getHeight();
        wholeRouteTopP = mLayTitle.getBound().getTop() + mLayTitle.getBound().getHeight();
        wholeRouteLeftP = 0;

        ret = CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP,
                wholeRouteHeightP);
        return ret;
    }

    /**
     * While true, onUpdate skips redrawing the map and scale.
     */
    private boolean isPause = false;

    @Override
    public void onResume() {
        // Cleared before onUpdate below so the map is redrawn on resume.
        isPause = false;
        ResfeshColltect();
        CldKclanUtil.initTmcSwitch(this);
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        CldStatisticUtils.statisticNaviInit();
        onUpdate();
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Leaves whole-route view only when it is active, so the next mode gets the normal map
        // view.
        if (CldMapApi.isWholeRoute()) {
            CldMapApi.cancelWholeRoute();
        }
        super.onDetach();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_LBL_DETAILS, "lblDetails");
        bindControl(WIDGET_ID_BTN_LBL_TIME, "lblTime");
        setListener(mClickListener);
        CldModeUtils.initCommonControls(this, mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_BTN_POI_DETAIL, "btnPoiDetails");
        bindControl(WIDGET_ID_BTN_DIRVE, "btnDrive");
        bindControl(WIDGET_ID_BTN_BUS, "btnBus");
        bindControl(WIDGET_ID_BTN_POI_SHARE, "btnPoiShare");
        bindControl(WIDGET_ID_BTN_POI_COLLECTION, "btnPoiCollection");
        bindControl(WIDGET_ID_BTN_BROWSE, "btnBrowse");
        bindControl(WIDGET_ID_IMG_BG_WALK, "imgBGWalk");

        // Reads distance and time of route index 1 through out-parameters; the values are narrowed
        // to int for formatting and calorie calculation.
        HPDefine.HPLongResult mulDistance = new HPDefine.HPLongResult();
        HPDefine.HPLongResult mulTime = new HPDefine.HPLongResult();
        CldRoute.getMulRouteDisAndTime(1, mulDistance, mulTime);
        long distance = mulDistance.getData();
        long time = mulTime.getData();

        HFLabelWidget lblTime = getLabel(WIDGET_ID_BTN_LBL_TIME);
        HFLabelWidget lblDetails = getLabel(WIDGET_ID_LBL_DETAILS);
        lblTime.setText(CldDataFromat.formateDis((int) distance) + "  " + CldDataFromat.formatTime_1((int) time));
        String dis = getString(R.string.navi_walk_take_heat,
                CldWalkRouteUtil.calWalkCalorie((int) distance));
        // Colours the text from index 2 up to four characters before its end, so the formatted
        // string must be at least six characters long or setSpan throws.
        SpannableStringBuilder style = new SpannableStringBuilder(dis);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 2,
                dis.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lblDetails.setText(style);

        return false;
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected boolean onUpdate() {
        // Skips redrawing while paused; update messages can still arrive then.
        if (!isPause) {
            mMapWidget.update(true);
            CldMapSurround.drawScal();
        }
        return super.onUpdate();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
        // 返回键
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            // A back press cancels a route calculation in progress first; only when no progress is
            // shown does it leave this mode and clear all routes. Either way the key is consumed.
            if (e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (CldProgress.isShowProgress()) {
                    CldDriveRouteUtil.cancleRoutePlan();
                    CldProgress.cancelProgress();
                } else {
                    HFModesManager.returnMode();
                    CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
                    CldRouteUtil.clearAllRoute();
                }
                return true;
            }
        }
        return super.onMessageProc(e);
    }

    private void showCarBusTips() {
        // Shows the drive hint layer for 3000 ms when the walking distance check advises against
        // walking.
        if (CldWalkRouteUtil.isAdviceNotWalk(sysEnv, CldRoute.getStart(), CldRoute.getDestination())) {
            CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_SUGE_DRIVE, true);
            // The Handler is bound to the calling thread's looper, so the delayed hide runs on
            // that thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_SUGE_DRIVE, false);
                }
            }, 3000);
        }

    }

    /**
     * Shows the walk hint layer for 3000 ms when either the intent extra isSuge or isOnLine is
     * true and the bus check says the trip should be walked; a missing extras bundle counts as
     * isSuge false.
     */
    private void showSugeWalk(boolean isOnLine) {
        Bundle bl = getIntent().getExtras();
        boolean isSuge = false;
        if (bl != null) {
            isSuge = bl.getBoolean("isSuge", false);
        }

        if (isSuge || isOnLine) {
            if (CldBusRouteUtil.isBusRouteToWalk(sysEnv, CldRoute.getStart(), CldRoute.getDestination())) {
                CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_SUGE_WALK, true);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        CldModeUtils.setLayerVisible(getCurrentMode(), WIDGET_ID_LAY_SUGE_WALK, false);
                    }
                }, 3000);
            }
        }
    }

    /**
     * Rebuilds routeInfo from the walk route's current start and destination, titled
     * start→destination with type 2, then lets the favourites utility set the collection button
     * and image to match.
     */
    private void ResfeshColltect() {
        String start = CldWalkRouteUtil.getStart().uiName;
        String des = CldWalkRouteUtil.getDes().uiName;
        String title = start + "→" + des;
        btn_colection = getButton(WIDGET_ID_BTN_POI_COLLECTION);
        imglist_colection = getImageList("imgPoiCollection");
        routeInfo.start = new CoordinatePoint();
        // 起点
        HPDefine.HPWPoint point = CldWalkRouteUtil.getStart().getPoint();
        // LatLng takes the point's y first and its x second.
        routeInfo.start.location = new LatLng(point.y, point.x);
        routeInfo.start.name = CldWalkRouteUtil.getStart().uiName;

        // 终点
        routeInfo.destination = new CoordinatePoint();
        point = CldWalkRouteUtil.getDes().getPoint();
        routeInfo.destination.location = new LatLng(point.y, point.x);
        routeInfo.destination.name = CldWalkRouteUtil.getDes().uiName;
        routeInfo.routeName = title;
        FavoriteRouteManager.getInstance();
        routeInfo.type = 2;
        CldFavoritesUtil.refreshFavoriteRouteView(btn_colection, imglist_colection, routeInfo);
    }

    @Override
    protected boolean onClose() {
        CldModeUtils.hideALayer();
        return super.onClose();
    }

    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }

    @Override
    protected boolean initLayers() {
        // The literal ids 12 and 13 match WIDGET_ID_LAY_TOOLBAR and WIDGET_ID_LAY_WALK_DETAIL,
        // which showWholeRoute looks up; changing one side alone breaks that lookup.
        CldModeUtils.initLayer(12, this, "layTitlebar");
        CldModeUtils.initLayer(13, this, "layWalk");
        // Both hint layers start hidden and are only shown briefly by showCarBusTips and
        // showSugeWalk.
        bindLayer(WIDGET_ID_LAY_SUGE_DRIVE, "layPrompt", false);
        bindLayer(WIDGET_ID_LAY_SUGE_WALK, "layPrompt1", false);
        return false;
    }

    @Override
    protected String getModeName() {
        return "A6.lay";
    }

    /**
     * Handles route planning and map messages by code; codes not listed are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2002: {
                    mMapWidget.update(true);
                    break;
                }
                case 2021: {
                    CldUiRouteUtil.showCalStartToast(CldModeA6.this);
                    break;
                }
                // Both codes open the A21 mode with the walking route name.
                case 2074:
                case 2076: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CldNaviCtx.
                            getClass("A21"));
                    intent.putExtra("name", "步行路线");
                    HFModesManager.createMode(intent);
                    break;
                }
                case 2023: {
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                }
                // Leaves whole-route view, closes the progress dialog, clears the bus route and
                // switches the result mode to 0.
                case 2022: {
                    CldMapApi.cancelWholeRoute();
                    CldProgress.cancelProgress();
                    CldBusRouteUtil.clearBusRoute();
                    CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
                    break;
                }
                case 2028: {
                    CldUiRouteUtil.showCalStartToast(CldModeA6.this);
                    break;
                }
                // Closes the progress dialog and switches the result mode to 1.
                case 2029: {
                    CldProgress.cancelProgress();
                    CldUiRouteUtil.changeResultMode(getCurrentMode(), 1);
                    break;
                }
                // After closing the progress dialog, a missing network connection shows a network
                // toast and stops there; otherwise the walk hint is shown when the bus check
                // suggests walking, or a no-line toast if it does not.
                case 2030: {
                    CldProgress.cancelProgress();
                    boolean isNet = CldPhoneNet.isNetConnected();
                    if (!isNet) {
                        ToastDialog.showToast(getContext(), getContext().getResources()
                                .getString(R.string.common_network_abnormal));
                        return;
                    }
                    if (CldBusRouteUtil.isBusRouteToWalk(sysEnv, CldRoute.getStart(), CldRoute.getDestination())) {
                        // Passing true shows the hint whatever the intent extras hold.
                        showSugeWalk(true);
                    } else {
                        ToastDialog.showToast(getContext(), getContext().getResources()
                                .getString(R.string.routeplan_no_line));
                    }
                    break;
                }
                // Reloads the walk route images at the new scale.
                case 2008: {
                    CldWalkRoute.updateWalkViewAtScalChange();
                    break;
                }
            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            // Taps consumed by the common controls return here, without setting hasClick.
            if (CldModeUtils.onCommClickHandler(CldModeA6.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getResources(), getApplication())) {
                return;
            }
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT: {
                    HFModesManager.returnMode();
                    CldRouteUtil.clearAllRoute();
                    CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
                    if (!hasClick) {
                        CldNvStatistics.onEvent("eR1Route_Event",
                                "eR1Route_NullValue");
                    }
                    break;
                }
                case WIDGET_ID_BTN_RIGHT: {
                    // Clears all routes and returns in one call, unlike the left button which
                    // returns and clears separately.
                    CldRouteUtil.clearAllAndReturn();
                    if (!hasClick) {
                        CldNvStatistics.onEvent("eR1Route_Event",
                                "eR1Route_NullValue");
                    }
                    break;
                }
                case WIDGET_ID_BTN_POI_DETAIL: {
                    HFModesManager.createMode(CldModeR31.class);
                    CldNvStatistics.onEvent("eR1Route_Event",
                            "eR1Route_DetailValue");
                    break;
                }
                case WIDGET_ID_BTN_DIRVE: {
                    // Plans a drive route over the same start, destination and cached pass-through
                    // points; the result arrives later as a message.
                    CldDriveRouteUtil.calRoute(CldRoute.getStart(),
                            CldRoute.getDestination(), CldRouteCacheUtil.getPassedList());
                    break;
                }
                case WIDGET_ID_BTN_BROWSE: {
                    Intent intent = new Intent();
                    // Opens the A21 mode in preview type 1 under the walking plan name.
                    intent.putExtra("perviewType", 1);
                    intent.setClass(getContext(), CldNaviCtx.
                            getClass("A21"));
                    intent.putExtra("name", "步行方案");

                    HFModesManager.createMode(intent);
                    CldNvStatistics.onEvent("eR1Route_Event",
                            "eR1Route_BrowserValue");
                    break;
                }
                case WIDGET_ID_BTN_BUS: {
                    CldBusRouteUtil.calBusRoute(CldRoute.getStart(),
                            CldRoute.getDestination());
                    break;
                }
                case WIDGET_ID_BTN_POI_SHARE: {
                    CldShareUtil.createRouteShare(1);
                    break;
                }
                case WIDGET_ID_BTN_POI_COLLECTION: {
                    // Toggles the favourite state, then refreshes so the button reflects the new
                    // state.
                    CldFavoritesUtil.changeFavoriteRoute(routeInfo);
                    ResfeshColltect();
                    break;
                }
            }
            // Set for every tap that reaches the switch, including ids that match no case.
            hasClick = true;
        }
    }

}
