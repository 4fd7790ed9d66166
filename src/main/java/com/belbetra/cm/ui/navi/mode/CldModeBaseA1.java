/*
 * Runs the guidance screen shown while a route is being driven. It lays out the map and its
 * widgets and switches between an immersive (absorb) view and an interactive view. It also plays
 * the start-of-navigation camera animation, runs the avoid-route and fellow-travel countdowns, and
 * reacts to framework messages and widget clicks. Control enters through onInit and onResume, then
 * through HMIOnMessageListener and HMIOnCtrlClickListener. These update shared flags such as
 * isAbsorbInNv, isMapAniWorking and isNvChangeScale, and post internal messages to a1Handler,
 * which acts only while A1 is the current mode. Subclasses supply the guide presenter, traffic tip
 * helper, traffic light and msgGoAbsort, and initialisation must run initData, initMapView,
 * initLayers, initControls and initAfter in that order.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldBluetoothReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.navi.displayer.CldCmGuideCommon;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldAvoidUtils;
import com.belbetra.cm.ui.navi.util.CldCurRoadNameApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldPanelUtil;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG3;
import com.belbetra.cm.ui.travel.mode.CldModeG5;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.travel.util.ClickTimeBean;
import com.belbetra.cm.ui.travel.util.SwitchShareOnlineBean;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.anim.CldMapRotateScalBothAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * As a CldProgressListener, onCancel runs when the user cancels a progress dialog; it aborts route
 * planning and posts MSG_A1_CANCEL_ROUTE. ICldMessageCallBack ties the fragment into the callback
 * messages that the base mode forwards.
 */
public abstract class CldModeBaseA1 extends BaseHFModeFragment implements CldProgress.CldProgressListener, ICldMessageCallBack {
    /**
     * Per-instance copy of the log tag; log lines tagged "比例尺" (scale) elsewhere use a separate
     * literal.
     */
    private String TAG = TAG_GUIDE_A1;

    /**
     * Also used as the key for the CldGuideMessageManager instance that queues the one-time bubble
     * guides 2232 and 2234. The handler compares the current mode name with the literal "A1".
     */
    protected static final String TAG_GUIDE_A1 = "A1";

    public static final Runnable Runnable = null;

    /**
     * Local ids 1 to 30 are tied to layout widget names by bindControl and bindLayer in
     * initControls and initLayers. Larger ids such as 5009, 10011 or 11064 are fetched directly
     * with getButton, getLayer or getImage and are not bound here. A new local id must stay unique
     * within this range, or two layout names would share one id.
     */
    protected final int WIDGET_ID_IMG_BGSEARCH = 1;
    protected final int WIDGET_ID_LARER_BOTTOM = 2;
    protected final int WIDGET_ID_IMG_SCALE = 3;
    protected final int WIDGET_ID_BTN_SHUT = 4;
    protected final int WIDGET_ID_BTN_SETUP = 5;
    protected final int WIDGET_ID_BTN_SEE = 6;
    protected final int WIDGET_ID_BTN_CONTINUE = 7;
    protected final int WIDGET_ID_LAY_BL_PROMOTE = 8;
    protected final int WIDGET_ID_BTN_BL = 9;
    protected final int WIDGET_ID_IMG_BL = 10;
    protected final int WIDGET_ID_LAY_TOOLBAR = 11;
    protected final int WIDGET_ID_IMG_REPOART = 12;
    protected final int WIDGET_ID_BTN_REPOART_CLOSE = 13;
    protected final int WIDGET_ID_BTN_REPOART_REFRESH = 14;
    protected final int WIDGET_ID_LBL_REPOART_TEXT = 15;
    protected final int WIDGET_ID_LBL_CUR_ROAD = 16;
    protected final int WIDGET_ID_LAYER_CUR_ROAD = 17;
    protected final int WIDGET_ID_LAYER_POI = 18;
    protected final int WIDGET_ID_LAY_MIDDLE = 19;
    /**
     * Bound only in portrait (initLayers), so every use of this layer in the code below sits
     * behind a portrait check or an updateTeamOverlayVisible portrait branch.
     */
    private final int WIDGET_ID_LAY_PERSONAL = 20;
    protected final int WIDGET_ID_APP_LAST = 21;
    protected final int WIDGET_ID_BTN_SHARE = 22;
    protected final int WIDGET_ID_BTN_ONEKEY_AVOID = 23;
    protected final int WIDGET_ID_BTN_AVOID_GONO = 24;
    protected final int WIDGET_ID_BTN_AVOID_USE_NEW_LOAD = 25;
    protected final int WIDGET_ID_BTN_TOGETHER = 26;
    protected final int WIDGET_ID_LAY_FELLOW = 27;
    protected final int WIDGET_ID_BTN_IGNORE = 28;
    protected final int WIDGET_ID_BTN_USE = 29;
    protected final int WIDGET_ID_IMG_CLOSE = 30;

    /**
     * One listener instance serves every bound control. It is set in onInit and again in
     * initControls, so controls rebound after an orientation change keep the same click routing.
     */
    protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    protected HFMapWidget mMapWidget;
    protected HPMapView mMapView;
    /**
     * Written only by enableAbsorbNv. True means the immersive layout is showing: zoom buttons and
     * the middle layer are hidden, and no return timer is pending.
     */
    protected boolean isAbsorbInNv;
    /**
     * Static, so it is shared by all instances and read at class load. The team button click
     * refreshes it before it hands control to the travel UI.
     */
    public static int mMapAngleViewMode = CldMapApi.getMapAngleView();

    /**
     * Internal ids for a1Handler only; the 1000/2000-range numbers in HMIOnMessageListener come
     * through a different path. MSG_A1_CANCEL_ROUTE uses 88 and stays distinct from 1 to 13.
     */
    protected final int MSG_A1_NV_GOIN_ABSORB = 1;
    protected final int MSG_A1_NV_START_M = 2;
    protected final int MSG_A1_NV_AUTO_HIDE_TRAFFICTIP = 3;
    protected final int MSG_A1_NV_HIDE_BL_TIPS = 4;
    protected final int MSG_A1_GlINT_UPDATE = 5;
    protected final int MSG_A1_NV_START_DELAY = 6;
    protected final int MSG_A1_CHECK_CALLNAVIMSG = 7;
    protected final int MSG_A1_SEND_WIFIAPOP = 8;
    protected final int MSG_A1_UPDATE = 9;
    protected final int MSG_A1_CANCEL_ROUTE = 88;
    protected final int MSG_A1_BACKFINISH = 10;
    protected final int MSG_A1_OPENCHANGEORATION = 11;
    protected final int MSG_A1_AVOIDWAITTIME = 12;
    protected final int MSG_A1_UPDATEROADNAME = 13;
    /**
     * Static so the zoom read before an orientation change survives the rebuild of widgets in
     * changeOrientation and can be reapplied afterwards.
     */
    protected static int zoomLevel = 2;
    protected boolean isChangeOrationning;
    protected boolean isNvChangeScale = false;
    protected int actionType = 1;
    /**
     * Period in milliseconds at which MSG_A1_GlINT_UPDATE reposts itself.
     */
    protected int glintTimeGap = 400;
    protected boolean isMapAniWorking = false;
    /**
     * Delay in milliseconds before the screen falls back to immersive mode after user interaction.
     * resetAbsorb and enableAbsorbNv(false) use it, so an interaction pushes the return 8 seconds
     * into the future.
     */
    protected final int RESETTIME = 8000;
    protected CldTrafficLight trafficLight;
    protected CldGuidePresenter guidePresenter;
    protected CldGuider guider;
    protected CldRSPoiUtil rSPoiUtil;
    protected CldTrafficTipUtil trafficTipUtil;
    private ScheduledFuture<?> fellowTimer;
    /**
     * Seconds left on the avoid-route prompt. The handler decrements it once per
     * MSG_A1_AVOIDWAITTIME, and cancelAvoidTask and a tap on the avoid marker reset it to 10.
     */
    protected int mWaitTime = 10;
    private Bundle fellowBundle;
    protected TimerTask mWaitTimerTask;
    /**
     * One named Timer thread for the avoid countdown. Its task only posts MSG_A1_AVOIDWAITTIME, so
     * the widget text changes run on the handler's thread and not on the timer thread.
     */
    protected Timer mWaitTimer = new Timer("cld-a1-avoid-timer");
    protected PopupWindow popWin;

    protected boolean isShowWifiConnected;
    protected final int MOVEBOTTOMUP = 1;
    protected final int MOVEBOTTOMDOWN = 2;
    private boolean mIsClickMap = false;
    protected boolean isLongPressAction = false;
    protected boolean isClickNrAction = false;
    protected boolean isdelete = false;
    protected boolean isShowContinue = false;
    protected boolean isSetPark = false;
    protected boolean isDestReset = false;
    protected boolean isIgnore = false;
    protected boolean isNeedHideTmcLight = false;
    /**
     * Portrait autoChangeUI shows the BL promote layer only when this differs from 3 and no JV
     * picture is displayed; the code shown here never assigns another value.
     */
    protected int bl_status = 3;
    private boolean isKFellowOpen = false;
    protected boolean mIsUpadteRoadName = false;
    protected boolean isResume = false;
    private boolean isReturnStdApp = false;
    /**
     * Set to 10 by showFellowPanel; -1 means no fellow countdown has started yet.
     */
    private int countDown = -1;
    private boolean mIsNeedJumpG3 = false;
    private boolean mIsClickShareButton = false;

    protected HPSysEnv mSysEnv = null;
    protected Resources mResource = null;
    /**
     * The center and the four whole-route fields below are filled by initAfter, the 2022 handler,
     * moveAndChangeScale and calWholeRect. They are passed to CldMapApi.showWholeRoute and
     * zoomProperScal as the visible map rectangle in pixels.
     */
    protected HPDefine.HPWPoint wholeRouteCenter;
    int wholeRouteWidthP = 0;
    int wholeRouteHeightP = 0;
    int wholeRouteLeftP = 0;
    int wholeRouteTopP = 0;

    private boolean hasFellowNotice = false;
    private HFButtonWidget btnIgnore;
    private HFLabelWidget lblTogether;
    /**
     * Evaluated once per instance. When project type is 2, parking searches near the destination
     * are skipped, the enterprise layer takes part in bottom-layer placement, and the traffic
     * light click opens T1 in landscape.
     */
    boolean isHY = CldNvBaseEnv.getProjectType() == 2;
    protected abstract CldGuidePresenter getGuidePresenter();
    /**
     * 1 means the user left to another screen from portrait, 2 from landscape, 0 means none.
     * changeOrientation ignores a rotation to the other orientation while it is set, so the screen
     * does not flip while a sub-screen opened from it is on top. A processed orientation change
     * resets it to 0.
     */
    protected volatile int isPortraitLeaveSignal = 0;
    protected abstract CldTrafficTipUtil getTrafficTipUtil();
    /**
     * Registered in initData for the "cld.bluetooth.connectAction" broadcast and unregistered in
     * onClose.
     */
    private BroadcastReceiver mReceiver = new CldBluetoothReceiver();
    public abstract void msgGoAbsort();

    /**
     * Holds the user's TMC voice setting. onInit saves it and switches TMC voice off, and
     * MSG_A1_NV_START_M writes it back once the start animation begins.
     */
    protected boolean blTmc = true;

    // Internal timer, animation and layout messages of the A1 navigation mode
    private Handler a1Handler = new Handler() {
        // Every message, including the self-reposting glint message, is dropped rather than
        // deferred when another mode is on top. For example, an 8000 ms MSG_A1_NV_GOIN_ABSORB that
        // fires while settings is open is lost, which is why onReEnter schedules the return again.
        @Override
        public void handleMessage(Message msg) {
            if (!CldModeUtils.isCurrentMode("A1")) {
                return;
            }
            switch (msg.what) {
                // Enter immersive mode: hide the continue button, run the subclass hook, close an
                // open POI pager and push-up layer, and return the cursor to mode 0 unless a yaw
                // replan is running. If immersive mode is not yet active, the zoom may be animated
                // back before it is switched on.
                case MSG_A1_NV_GOIN_ABSORB:
                    refreshContinueBtnStatus(false);
                    msgGoAbsort();
                    if (CldModeUtils.isShowPushUpLay() || rSPoiUtil.isShow()) {
                        rSPoiUtil.showNRpoi(false);
                        updateLayerPosition(false);
                    }
                    if (CldMapApi.getMapCursorMode() == 1 && !CldRoute.isYawingReplanningRoute()) {
                        mMapView.setCursorMode(0);
                    }
                    if (!isAbsorbInNv) {
                        CldLog.i("比例尺", "MSG_A1_NV_GOIN_ABSORB--进入沉浸模式--isNvChangeScale--" + isNvChangeScale
                                + "--CldModeG5.isMoving--" + CldModeG5.isMoving + "--CldMapApi.getZoomLevel()--"
                                + CldMapApi.getZoomLevel());
                        // A map move in mode G5 is turned into a pending scale restore, so the
                        // zoom goes back to level 2 in the branch below.
                        if (CldModeG5.isMoving) {
                            CldModeG5.isMoving = false;
                            isNvChangeScale = true;
                        }
                        // Example: zoom level 5 with isNvChangeScale true animates 5 to 2 and
                        // enables immersive mode only in onAnimationEnd, clearing the flag there.
                        // At level 2, or when the flag is false, immersive mode is switched on at
                        // once with no animation.
                        if (CldMapApi.getZoomLevel() != 2 && isNvChangeScale) {
                            CldLog.i("比例尺", "--isNvChangeScalese1--" + isNvChangeScale);
                            CldMapScaleAnimation scaleAnim = new CldMapScaleAnimation(CldMapApi.getZoomLevel(), 2);
                            scaleAnim.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                                @Override
                                public void onAnimationEnd(CldMapAnimation animation) {
                                    enableAbsorbNv(true);
                                    onUpdate();
                                    isNvChangeScale = false;
                                }

                                @Override
                                public void onAnimationRepeat(CldMapAnimation animation) {
                                }

                                @Override
                                public void onAnimationStart(CldMapAnimation animation) {
                                }
                            };
                            scaleAnim.start(10);
                        } else {
                            CldLog.i("比例尺", "--isNvChangeScalese2--" + isNvChangeScale);
                            enableAbsorbNv(true);
                        }
                    }
                    break;
                // First stage of the start sequence. The start text is spoken only once per
                // guidance record, and TMC voice is restored from blTmc. The map then pans from
                // the B center to the N center. isMapAniWorking blocks the back key and most
                // buttons until the pan ends and MSG_A1_NV_START_DELAY follows 200 ms later.
                case MSG_A1_NV_START_M:
                    isMapAniWorking = true;
                    if (!CldGuideRecord.getInStance().isPlayedNvStart()) {
                        CldVoiceApi.PlayVoice(CldModeUtils.GetNvStartText(guider.getNavigationInfomation()), -1);
                        CldGuideRecord.getInStance().setPlayedNvStart(true);
                    }
                    CldNvSetting.setTmcVoiceSwitch(blTmc);
                    mSysEnv.getVoiceAPI().playGD();
                    CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {
                        @Override
                        public void onMoveEnd(HPDefine.HPWPoint point) {
                            isMapAniWorking = false;
                            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                        }
                    });
                    break;
                // Posted 6 seconds after a traffic light tap; removing pending copies first means
                // a second tap restarts the 6 seconds instead of stacking timers.
                case MSG_A1_NV_AUTO_HIDE_TRAFFICTIP:
                    a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                    if (trafficTipUtil != null) {
                        trafficTipUtil.hide();
                    }
                    if (CldMapApi.getMapCursorMode() == 1) {
                        refreshContinueBtnStatus(false);
                        if (!CldRoute.isYawingReplanningRoute()) {
                            mMapView.setCursorMode(0);
                        }
                    }
                    break;
                // Sent from onCancel when route planning is aborted. The zoom is read before
                // cancelWholeRoute and set again afterwards so the home map keeps the current
                // scale. The route, near-route data and navigation cache are cleared, the angle
                // view is restored, and the app returns to mode "A" in portrait or "A0" in
                // landscape.
                case MSG_A1_CANCEL_ROUTE: {
                    int scalIndex = CldMapApi.getZoomLevel();
                    cancelWholeRoute();
                    CldRoute.clearRoute();
                    CldNRPoiSearchUtil.clearNearRouteData();
                    CldModeUtils.clearNvCache();
                    CldLog.i("比例尺", "缩放--MSG_A1_CANCEL_ROUTE--取消时，直接清除路径返回主页--" + scalIndex);
                    CldMapApi.setZoomLevel(scalIndex);
                    CldMapSetting.setMapRenderMode(1);
                    CldModeUtils.switchMapShowCtrl(false);
                    CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
                    CldMapApi.setMapAngleView(CldModeUtils.backMapAngleView);
                    HFModesManager.returnToMode(CldModeUtils.isPortraitScreen() ? "A" : "A0");
                }
                break;
                // Reposts itself every glintTimeGap ms for as long as A1 stays current. The
                // removeMessages before the repost keeps at most one copy queued, and clearMessage
                // ends the loop.
                case MSG_A1_GlINT_UPDATE:
                    if (!isMapAniWorking) {
                        CldMapApi.getMapCursorMode();
                    }
                    a1Handler.removeMessages(MSG_A1_GlINT_UPDATE);
                    a1Handler.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE, glintTimeGap);
                    break;
                // Second stage of the start sequence: a 1 second linear animation that rotates
                // from the current map rotation to a target angle and scales from the current
                // scale index to 2. The car direction is aligned with the rotation first.
                case MSG_A1_NV_START_DELAY: {
                    int scaleIndex = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
                    int rotationAngle = CldMapApi.getMapRotationAngle();
                    CldMapApi.setCarDir(rotationAngle);
                    HPMapView mapView = CldModeBaseA1.this.sysEnv.getMapView();
                    HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
                    mapView.getCarIconInfo(true, false, carIconInfo);
                    int angleView = CldNavigatorManager.getNavigatorAngleView();
                    // Target angle: with navigator angle view 2 it is the car direction turned
                    // back by 90 degrees and kept in 0..359, so iCarDir 30 gives (30 - 90 + 360) %
                    // 360 = 300 and iCarDir 200 gives 110. With any other non-zero view the
                    // rotation stays unchanged. With view 0 the map turns to 90.
                    int targetAngle = 90;
                    if (angleView == 2) {
                        targetAngle = (carIconInfo.iCarDir - 90 + 360) % 360;
                    } else if (CldNavigatorManager.getNavigatorAngleView() != 0) {
                        targetAngle = rotationAngle;
                    }
                    CldMapApi.setMapAngleView(CldNavigatorManager.getNavigatorAngleView());
                    CldMapRotateScalBothAnimation bothAnim = new CldMapRotateScalBothAnimation(rotationAngle, targetAngle, scaleIndex, 2);
                    bothAnim.refreshRate = 10;
                    bothAnim.mDuration = 1000L;
                    bothAnim.mInterpolator = new LinearInterpolator();
                    bothAnim.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                        @Override
                        public void onAnimationStart(CldMapAnimation animation) {
                            CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
                        }

                        @Override
                        public void onAnimationEnd(CldMapAnimation animation) {
                            // Marks the start animation finished, which lets autoChangeUI and
                            // message 1030 play guidance voice. It also re-enables JV and hot
                            // spots and enters immersive mode at once (delay 0). MSG_A1_UPDATE
                            // then refreshes the screen 1 second later.
                            isMapAniWorking = false;
                            CldGuideRecord.getInStance().isNvStartAnimationFinish = true;
                            CldMapApi.setSugRouteOverpassJVIsEnabled(true);
                            CldLog.i("jv", "显示JV");
                            CldGuide.setJvVisible(true);
                            CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
                            if (CldMapApi.getMapCursorMode() == 1 && !CldRoute.isYawingReplanningRoute()) {
                                mMapView.setCursorMode(0);
                            }
                            isNvChangeScale = false;
                            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 0);
                            CldGuideRecord.getInStance().setAutoSearchGasCount(1);
                            // If GPS is off, a prompt is requested through message 2090. The
                            // message listener shows it and clears the prompt flag again.
                            if (!CldLocationManager.getInstance().isGpsEnabled()) {
                                CldModeUtils.setNeedPromoteOpenGps(true);
                                HFModesManager.sendMessage(null, 2090, null, null);
                            }
                            a1Handler.sendEmptyMessageDelayed(MSG_A1_UPDATE, 1000);
                            CldMapApi.setMapAngleView(CldNavigatorManager.getNavigatorAngleView());
                            // The team button appears only while the user has a joined team; the
                            // share button is enabled unconditionally once the animation has
                            // finished.
                            HFButtonWidget teamButton = getButton(WIDGET_ID_BTN_TOGETHER);
                            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                                teamButton.setVisible(true);
                                teamButton.setEnabled(true);
                            } else {
                                teamButton.setVisible(false);
                                teamButton.setEnabled(false);
                            }
                            HFButtonWidget shareButton = getButton(WIDGET_ID_BTN_SHARE);
                            shareButton.setVisible(true);
                            shareButton.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(CldMapAnimation animation) {
                        }
                    };
                    bothAnim.start(0);
                    isMapAniWorking = true;
                }
                break;
                case MSG_A1_CHECK_CALLNAVIMSG:
                    CldCallNaviUtil.checkoutCallNaviMsg();
                    break;
                // Runs on each resume, but the flag flips from false to true after the first
                // successful send. Later resumes therefore skip it while the Wi-Fi AP is still
                // connected.
                case MSG_A1_SEND_WIFIAPOP:
                    if (!isShowWifiConnected && WifiApOp.isConnected()) {
                        CldMoreUtil.sendWifiApOp2Device();
                        isShowWifiConnected = !isShowWifiConnected;
                    }
                    break;
                case MSG_A1_UPDATE:
                    onUpdate();
                    break;
                // Routes through the message listener's 2037 case, which tears down the guider and
                // clears the route.
                case MSG_A1_BACKFINISH:
                    CldModeBaseA1.this.sendEmptyMessage(2037);
                    break;
                // Posted 200 ms after onInit; if the fragment has been paused in between,
                // orientation changes stay disabled until something else enables them.
                case MSG_A1_OPENCHANGEORATION:
                    if (isResume) {
                        CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                    }
                    break;
                // One tick per second from the avoid timer. With mWaitTime 10 the portrait button
                // reads "忽略(10S)", then 9 down to 1. On the eleventh tick mWaitTime is 0, so the
                // prompt is cancelled and marked as shown, and onAviod stops reopening it for the
                // same fork.
                case MSG_A1_AVOIDWAITTIME:
                    if (mWaitTime <= 0) {
                        cancelAvoidTask();
                        CldAvoidUtils.mIsAvoidLayerShowed = true;
                        break;
                    }
                    if (CldModeUtils.isPortraitScreen()) {
                        getButton(WIDGET_ID_BTN_AVOID_GONO).setText("忽略(" + mWaitTime + "S)");
                    }
                    mWaitTime--;
                    break;
                // Result of the background lookup in updateCurRoad. The name is shown only in
                // immersive mode, with a non-empty name, no traffic tip, no POI pager and no JV or
                // bridge JV picture; otherwise both the label and its layer are hidden.
                case MSG_A1_UPDATEROADNAME: {
                    String roadName = (String) msg.obj;
                    HFLabelWidget curRoadLabel = getLabel(WIDGET_ID_LBL_CUR_ROAD);
                    HFLayerWidget curRoadLayer = getLayer(WIDGET_ID_LAYER_CUR_ROAD);
                    if (!TextUtils.isEmpty(roadName) && (trafficTipUtil == null || !trafficTipUtil.isShow())
                            && !rSPoiUtil.isShow() && isAbsorbInNv && !CldGuide.isDisplayJvPic()
                            && !CldGuide.isPassBridgeJv()) {
                        // Names longer than 11 characters are cut to 10 plus "...", so a
                        // 12-character name becomes 13 characters; an 11-character name is left
                        // whole.
                        if (roadName.length() > 11) {
                            roadName = roadName.substring(0, 10) + "...";
                        }
                        float textWidth = ((TextView) curRoadLabel.getObject()).getPaint().measureText(roadName)
                                + CldModeUtils.getScaleX(34);
                        HFWidgetBound bound = curRoadLabel.getBound();
                        if (bound != null) {
                            // Portrait centers the label. For example, screen width 1080 with a
                            // measured width of 300 (text plus the scaled 34 padding) gives toLeft
                            // 390. The layer starts a scaled 10 further left and is a scaled 20
                            // wider than the label, so it frames the text. Landscape keeps the
                            // label's existing left edge.
                            int toLeft = (int) (HFModesManager.getScreenWidth() - textWidth) / 2;
                            if (!CldModeUtils.isPortraitScreen()) {
                                toLeft = bound.getLeft();
                            } else {
                                bound.setLeft(toLeft - CldModeUtils.getScaleX(10));
                            }
                            int labelWidth = (int) textWidth;
                            bound.setWidth(CldModeUtils.getScaleX(20) + labelWidth);
                            curRoadLayer.setBound(bound);
                            bound.setLeft(toLeft);
                            bound.setWidth(labelWidth);
                            // In portrait the label sits 10 pixels above the avoid layer 5009 when
                            // that layer is visible. In landscape it is anchored a scaled 75
                            // pixels above the bottom of the screen.
                            if (CldModeUtils.isPortraitScreen()) {
                                HFLayerWidget avoidLayer = getLayer(5009);
                                if (avoidLayer.getVisible()) {
                                    bound.setTop(avoidLayer.getTop() - bound.getHeight() - 10);
                                }
                            } else {
                                bound.setTop(HFModesManager.getScreenHeight() - CldModeUtils.getScaleY(75) - bound.getHeight());
                            }
                            curRoadLabel.setBound(bound);
                            curRoadLabel.getObject().invalidate();
                        }
                        curRoadLabel.setText(roadName);
                        // Although it is positioned against it, the road name is hidden whenever
                        // the avoid layer 5009 is showing.
                        if (!getLayer(5009).getVisible()) {
                            curRoadLayer.setVisible(true);
                            curRoadLabel.setVisible(true);
                        } else {
                            curRoadLayer.setVisible(false);
                            curRoadLabel.setVisible(false);
                        }
                    } else {
                        curRoadLayer.setVisible(false);
                        curRoadLabel.setVisible(false);
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected boolean onInit() {
        CldLog.i("A1", "onInit");
        CldAvoidUtils.init();

        // The TMC voice setting is saved and switched off here; MSG_A1_NV_START_M restores it once
        // the start animation begins.
        blTmc = CldNvSetting.isTmcVoiceSwitch();
        CldNvSetting.setTmcVoiceSwitch(false);
        // Network location is stopped for every project type but 2; onClose restarts it without
        // that check.
        if (CldNvBaseEnv.getProjectType() != 2) {
            CldLocationManager.getInstance().stopNlp();
        }

        isChangeOrationNeedRenewModeData = true;
        setListener(mClickListener);

        // initData must run first because initMapView, initControls and initAfter use guider,
        // rSPoiUtil, guidePresenter and trafficLight. Type 0 in initAfter marks a first entry,
        // which prepares the whole-route center for the start animation.
        initData();
        initMapView(true);
        initLayers();
        initControls();
        initAfter(0);

        setOnMessageListener(new HMIOnMessageListener());


        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent", "eVerticalSearch_NaviValue");
        }

        // Orientation changes are enabled 200 ms later unless this init is itself part of an
        // orientation rebuild.
        if (!isChangeOrationning) {
            a1Handler.sendEmptyMessageDelayed(MSG_A1_OPENCHANGEORATION, 200);
        }
        if (CldEDogUtil.isHalfVoice()) {
            ToastDialog.showToast("音量过小，请放大音量");
        }

        CldTravelOverlayUtil.changeTeamZoom(false);

        return super.onInit();
    }

    /**
     * Sets up the per-layout state. It runs on first init, again in changeOrientation after
     * guidePresenter is nulled, and from onReEnter when the guide displayer is missing.
     */
    private void initData() {
        isPortraitLeaveSignal = 0;
        guider = CldGuide.getNavigator();
        CldDNPoiSearchUtil.clearSearchEvent();
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        // actionType stays 1 unless the intent carries "enterNaviGationType". A value of 2 makes
        // initAfter show the whole route and delays the start animation to 2500 ms in onResume.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            actionType = bundle.getInt("enterNaviGationType");
        }
        rSPoiUtil = new CldRSPoiUtil(this);
        guidePresenter = getGuidePresenter();
        guidePresenter.createGuideDisplayer(this);
        trafficLight = getTrafficLight(this);
        if(!isHY){
            // Unless the project is type 2, a parking search ("停车场") is started around the
            // destination when no DR POI exists yet and the destination is not itself a car park.
            // It uses request id 2002, arguments 5 and 500, and clears earlier search events
            // first.
            if ((!CldDNPoiSearchUtil.isHaveDRPoi()) && !CldRouteCacheUtil.ismIsDesPark()) {
                CldDNPoiSearchUtil.clearSearchEvent();
                CldDNPoiSearchUtil.searchNearPoi(2002, CldRoute.getDestination().getPoint(), "停车场", 5, 500);
            }
        }
        if (trafficLight != null) {
            // The tap behaviour depends on orientation: portrait shows the traffic tip; landscape
            // with project type 2 disables rotation and opens mode T1. Either way the auto-hide
            // message is rescheduled for 6 seconds later.
            trafficLight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (trafficTipUtil != null && CldModeUtils.isPortraitScreen()) {
                        trafficTipUtil.show();
                    }else if(!CldModeUtils.isPortraitScreen() && isHY ){
                        CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                        CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadListValue");
                        HFModesManager.createMode(CldNaviCtx.getClass("T1"));
                    }
                    a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                    a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP, 6 * 1000);
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadScaleValue");
                }
            });
        }
        // Only portrait gets a tip helper, so trafficTipUtil stays null in landscape after a first
        // init in landscape. Callers either check for null or sit under a portrait check.
        if (CldModeUtils.isPortraitScreen()) {
            trafficTipUtil = getTrafficTipUtil();
        }
        IntentFilter filter = new IntentFilter("cld.bluetooth.connectAction");
        getContext().registerReceiver(mReceiver, filter);
    }

    /**
     * Type 0 prepares the start animation; any other type, such as 1 from changeOrientation, only
     * refreshes the JV bounds that CldMapUpdateListener keeps.
     */
    @SuppressWarnings("deprecation")
    private void initAfter(int type) {
        if (type == 0) {
            // Entry type 2 opens on the whole route. Its center is captured and the overview is
            // cancelled with the zoom held, and that center becomes the B map center.
            // MSG_A1_NV_START_M later pans from there to the N map center.
            if (2 == actionType && !CldMapApi.isWholeRoute()) {
                showWholeRoute();
            }
            int scalIndex = CldMapApi.getZoomLevel();
            wholeRouteCenter = CldMapApi.getMapCenter();
            cancelWholeRoute();
            CldLog.i("比例尺", "缩放--initAfter(int type)--type--" + type + "--scalIndex--" + scalIndex);
            CldMapApi.setZoomLevel(scalIndex);
            CldMapApi.setBMapCenter(wholeRouteCenter);
            CldMapApi.setMapAngleView(0);
            CldModeUtils.switchMapShowCtrl(true);
            CldGuide.setNaviRefreshType(1);
            // Day/night setting 0 lets checkDayNight pick the mode, 1 forces render mode 2, and
            // other values leave the current render mode.
            int navimodeState = CldNvSetting.getNaviDayNightMode();
            if (navimodeState == 0) {
                CldModeUtils.checkDayNight(true);
            } else if (navimodeState == 1) {
                CldMapSetting.setMapRenderMode(2);
            }
        }
        CldMapUpdateListener.setmMapBoundportrait(getImage(11001).getBound());
        HFBaseWidget jvImg = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11037);
        CldAUtil.resetHalfJVBound(jvImg, CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11042), findWidgetByName("imgClose"));
        if (jvImg != null) {
            CldMapUpdateListener.setmHaldJvBound(jvImg.getBound());
            if (guidePresenter != null && guidePresenter.getCldGuideDisplayer() != null && jvImg.getBound() != null) {
                // The JV line starts a scaled 50 pixels below the bottom of JV image 11037.
                guidePresenter.getCldGuideDisplayer().resetJVLineTop(jvImg.getBound().getTop() + jvImg.getBound().getHeight() + HFModesManager.getScaleXY(false, 50));
            }
        }
        if (!CldModeUtils.isPortraitScreen()) {
            HFImageWidget nJv = getImage("imgBGNJvRdInfo1");
            HFImageWidget halfJv = getImage("imgBGHalfJv1");
            if (jvImg != null && halfJv != null) {
                // Full JV box in landscape: it starts below the upper JV image and spans down to
                // the bottom of the half JV image. For example, nJv top 0, height 100, width 400
                // and halfJv left 20, height 500 give top 100, left 20, width 400, height 400.
                HFWidgetBound ubounds = nJv.getBound();
                HFWidgetBound bounds = halfJv.getBound();
                HFWidgetBound newJvbounds = new HFWidgetBound();
                newJvbounds.setTop(ubounds.getTop() + ubounds.getHeight());
                newJvbounds.setLeft(bounds.getLeft());
                newJvbounds.setWidth(ubounds.getWidth());
                newJvbounds.setHeight(bounds.getHeight() - ubounds.getHeight());
                CldMapUpdateListener.setmFullJvBound(newJvbounds);
            }
        }
    }

    /**
     * Runs when A1 becomes current again after another mode was on top. With no guider it ends
     * navigation. With a dead guider it returns without refreshing anything.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected boolean onReEnter() {
        CldLog.i(TAG, "onReEnter");
        if (guider == null) {
            CldLog.i(TAG, "onReEnter--guider == null -- return");
            CldModeUtils.naviOnFinish();
            return true;
        }
        mIsClickMap = false;
        if (guidePresenter == null || guider == null || !guider.isAlive) {
            return true;
        }
        // A4 sets this static flag; the rotation it records is applied here and the flag is
        // consumed so it happens once.
        if(CldModeBaseA4.isChangeOration){
            CldModeBaseA4.isChangeOration = false;
            changeOrientation(HFModesManager.getOrientation());
        }
        CldModeUtils.switchMapShowCtrl(true);
        CldModeUtils.enableChangeOration(this, true);
        CldSearchResultUtil.clearSearchResultData();
        rSPoiUtil.updateNaviNRBtnStatus();
        // Already immersive: the pending return message is removed and the layout is reapplied.
        // Otherwise the continue button is shown and a return is scheduled with resetAbsorb(false,
        // 8000), so isNvChangeScale is false and the zoom is not animated back.
        if (isAbsorbInNv) {
        	a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
            enableAbsorbNv(true);
        } else {
            enableAbsorbNv(false);
            refreshContinueBtnStatus(true);
            resetAbsorb(false, RESETTIME);
        }
        if (CldModeUtils.isPortraitScreen() && trafficTipUtil != null && trafficTipUtil.isShow()) {
            trafficTipUtil.hide();
        }
        // Before the first location fix, a missing displayer means the layout must be rebuilt. A
        // G3 jump that message 2105 deferred then runs here once. If the displayer exists, only
        // the GPS progress animation restarts.
        if (!CldGuideRecord.getInStance().isLocFInish()) {
        	if (guidePresenter.getCldGuideDisplayer() == null) {
        		initData();
        		if(mIsNeedJumpG3){
        			CldKJoinTeam myTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        			if(myTeam == null){
        				CldModeG3Util.jumpToG3(-1, "", "", true);
        			}
        			else{
        				CldModeG3Util.jumpToG3(myTeam.tid, myTeam.name, myTeam.destname, true);
        			}
        			mIsNeedJumpG3 = false;
        		}
        	} else {
        		guidePresenter.getCldGuideDisplayer().getGpsLocProgressBar().restart();
        	}
        } 
        HFButtonWidget teamButton = getButton(WIDGET_ID_BTN_TOGETHER);
        // The team button hides when the joined team was dissolved in mode G3, even if a team
        // object is still returned.
        if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !CldModeG3.hasDissolveTeam){
        	teamButton.setVisible(true);
        	teamButton.setEnabled(true);
        }
        else{
        	teamButton.setVisible(false);
        	teamButton.setEnabled(false);
        }
        

        mMapWidget.update(true);
        return super.onReEnter();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean onClose() {
        // Puts back the K-fellow switch read in initData.
        changeKFellow(isKFellowOpen);
        guidePresenter.destory();
        if (trafficLight != null) {
            trafficLight.destroy();
        }
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        CldMapUpdateListener.clearBounds();
        CldLog.i(TAG, "onClose");
        CldLocationManager.getInstance().startNlp();
        CldGuideMessageManager.getInstance(TAG_GUIDE_A1);
        CldModeUtils.setNeedPromoteOpenGps(true);

        // Removes queued a1Handler messages so none of them fire against a closed mode.
        clearMessage();
        getContext().unregisterReceiver(mReceiver);
        return super.onClose();
    }

    private void changeKFellow(boolean isOpen) {
        // Project type 2 never writes the K-fellow switch.
        if (CldNvBaseEnv.getProjectType() == 2) {
            return;
        }
        CldKclanUtil.setKFellowSwitch(isOpen);
    }

    /**
     * Remembers whether a POI pager is open so resetLayout can resize it.
     */
    private boolean isShowViewPager;

    /**
     * Places "layBottom" directly above whichever panel is showing: the pager "layPage" when
     * isShow, else the visible enterprise layer (project type 2 only), else the toolbar. In
     * landscape it is measured from the bottom of the screen. Example: screen height 1080, status
     * bar 60, pager 300, bottom 120 gives top 600 when showing and 900 when hiding.
     */
    public void updateLayerPosition(boolean isShow) {
        isShowViewPager = isShow;
        HFViewPagerWidget viewPager = (HFViewPagerWidget) CldModeUtils.findWidgetById(this, 11059);
        HFLayerWidget layerWidget = getLayer("layBottom");
        if (CldModeUtils.isPortraitScreen()) {
            HFWidgetBound bound = layerWidget.getBound();
            HFLayerWidget entLayer = null;
            if(isHY){
            	entLayer = getLayer("layEnterprise");
            }
            if (isShow) {
            	bound.setTop(getLayer("layPage").getBound().getTop() - (bound.getHeight()));
			} else {
			    if (entLayer != null && entLayer.getVisible()) {
                    bound.setTop(entLayer.getBound().getTop() - (bound.getHeight()));
                } else {
                    bound.setTop(getLayer("layToolbar").getBound().getTop() - (bound.getHeight()));
                }
			}
            layerWidget.setBound(bound);
            if (viewPager != null) {
				viewPager.setVisible(isShow);
			}
        } else {
            HFWidgetBound bound = layerWidget.getBound();
            if (isShow) {
                int height = getLayer("layBottom").getBound().getHeight();
                bound.setTop(HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight() - getLayer("layPage").getBound().getHeight() - height);
            } else {
                bound.setTop(HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight() - getLayer("layBottom").getBound().getHeight());
            }
            layerWidget.setBound(bound);
            if (viewPager != null) {
                viewPager.setVisible(isShow);
            }
        }
    }

    @Override
    public void onPause() {
        CldLog.i(TAG, "onPause");
        isResume = false;
        if (popWin != null) {
            BubbleTipsUtils.dismiss(popWin);
        }
        // If the start voice has not played yet, the pending start animation is cancelled so
        // onResume can post it again with the right delay.
        if(!CldGuideRecord.getInStance().isPlayedNvStart()){
            a1Handler.removeMessages(MSG_A1_NV_START_M);
        }
        changeKFellow(isKFellowOpen);
        
        CldRSPoiUtil.changeVisible(false);
        // Screen-on is held only while A1 is in the foreground; onResume sets the flag again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.i(TAG, "onResume");
        // The guider is fetched again because guidance may have ended while the fragment was
        // paused. Without a presenter or a live guider, navigation is finished, but super.onResume
        // must still run.
        guider = CldGuide.getNavigator();
        if (guidePresenter == null || guider == null || !guider.isAlive) {
            CldLog.i(TAG, "onResume--guidePresenter == null || guider == null || !guider.isAlive--return");
            CldModeUtils.naviOnFinish();
            super.onResume();
            return;
        }
        isResume = true;
        CldKclanUtil.initTmcSwitch(this);
        CldRSPoiUtil.changeVisible(true);
        updateTeamOverlayVisible(false,0);
        a1Handler.removeMessages(MSG_A1_NV_START_M);
        // Until the start animation has completed, every resume restarts it: 500 ms for entry type
        // 1, 2500 ms for type 2, and not at all for other values. After it has completed, stray
        // map animations are cleared instead.
        if (!CldGuideRecord.getInStance().isNvStartAnimationFinish) {
            if (1 == actionType) {
                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_M, 500);
            } else if (2 == actionType) {
                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_M, 2500);
            }
        } else {
            CldMapAnimationPresenter.clearAllAnimation();
            isMapAniWorking = false;
        }
        if(a1Handler!=null){
            // Both checks are queued instead of run inline so they execute after onResume returns
            // and only while A1 is current.
            a1Handler.removeMessages(MSG_A1_CHECK_CALLNAVIMSG);
            a1Handler.sendEmptyMessageDelayed(MSG_A1_CHECK_CALLNAVIMSG, 0);
            a1Handler.removeMessages(MSG_A1_SEND_WIFIAPOP);
            a1Handler.sendEmptyMessageDelayed(MSG_A1_SEND_WIFIAPOP, 0);
        }
        if (CldModeUtils.isPortraitScreen()) {
            CldPanelUtil.initControls(this, 2);
        }
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The settings bubble guide is queued only until GuideSharePreUtils records it as shown.
        if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Setting)) {
            CldGuideMessageManager.getInstance(TAG_GUIDE_A1).addMessage(2232, 21, 1000, null);
        }
        CldStatisticUtils.statisticNaviInit();
       
        super.onResume();
    }

    /**
     * Portrait: full map width between the bottom of the information image and the top of the
     * toolbar. For a 1080x1920 map, toolbar 200 and info top 0 height 300, the area is left 0, top
     * 300, width 1080, height 1420. Landscape: the area to the right of the information panel at
     * full height, so info left 0 width 600 on a 1920x1080 map gives left 600, width 1320.
     */
    private void calWholeRect() {
        if (CldModeUtils.isPortraitScreen()) {
            HFImageWidget imgInfor = getImage("imgBGInformation");
            HFLayerWidget toolsBarLayout = getLayer("layToolbar");
            wholeRouteWidthP = mMapWidget.getObject().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight() - toolsBarLayout.getBound().getHeight() - imgInfor.getBound().getHeight();
            wholeRouteLeftP = 0;
            wholeRouteTopP = imgInfor.getBound().getTop() + imgInfor.getBound().getHeight();
        } else {
            HFImageWidget imgInfor = getImage("imgBGInformation");
            wholeRouteWidthP = mMapWidget.getObject().getWidth() - imgInfor.getBound().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight();
            wholeRouteLeftP = imgInfor.getBound().getLeft() + imgInfor.getBound().getWidth();
            wholeRouteTopP = 0;
        }
    }

    private void initMapView(boolean isLocation) {
        mResource = getActivity().getResources();
        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            // Cursor mode 1 is set only on first init (isLocation true) and not during a yaw
            // replan; an orientation rebuild passes false and keeps the current cursor mode.
            if (isLocation && !CldRoute.isYawingReplanningRoute()) {
                mMapView.setCursorMode(1);
            }
            mMapWidget.update(true);
        }
        // The system environment must be set before calWholeRect and before any handler case calls
        // getVoiceAPI.
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        calWholeRect();
    }

    /**
     * Keeps the middle layer, and in landscape the traffic light layout 5008 and layer 11028,
     * clear of the bottom edge of layer 5002 (toTop). Nothing is moved without a guidance info.
     */
    @SuppressWarnings("deprecation")
    public void moveControlPosition() {
        HFLayerWidget completeBar = getLayer(5002);
        HFImageWidget bgInformation = getImage("imgBGInformation");
        HFLayerWidget layAbsorb = getLayer(WIDGET_ID_LAY_MIDDLE);
        HFLayerWidget trafficLightLayout = getLayer(5008);
        HFLayerWidget imgCube = getLayer(11028);
        if (completeBar == null || bgInformation == null || layAbsorb == null || this.guider == null) {
            return;
        }
        HPGuidanceAPI.HPGDInfo guide = guider.getNavigationInfomation();
        if (guide == null) {
            return;
        }
        int toTop = completeBar.getBound().getTop() + completeBar.getBound().getHeight();
        // When the high column is shown, a widget that starts above toTop is pushed to toTop plus
        // a scaled 20. For example, a bar top of 100 and height of 80 give toTop 180. The middle
        // layer moves only outside immersive mode, where it is visible.
        if (CldUiGuideUtil.isShowHighCol(guide)) {
            if (!isAbsorbInNv && layAbsorb.getTop() < toTop) {
                HFWidgetBound bound = layAbsorb.getBound();
                bound.setTop(toTop + CldModeUtils.getScaleY(20));
                layAbsorb.setBound(bound);
            }
            if (!CldModeUtils.isPortraitScreen()) {
                HFWidgetBound bound = trafficLightLayout.getBound();
                if (bound.getTop() < toTop) {
                    bound.setTop(toTop + CldModeUtils.getScaleY(20));
                    trafficLightLayout.setBound(bound);
                }
                bound = imgCube.getBound();
                if (bound.getTop() < toTop) {
                    bound.setTop(toTop + CldModeUtils.getScaleY(20));
                    imgCube.setBound(bound);
                }
            }
        } else {
            // Without the high column, the layers go back to their resting place. In portrait the
            // middle layer sits a scaled 20 below the information image and in landscape at 0. In
            // landscape the traffic light and layer 11028 go to a scaled 10, but only if they were
            // pushed below the bar.
            if (!isAbsorbInNv && layAbsorb.getTop() > toTop) {
                HFWidgetBound bound = layAbsorb.getBound();
                if (CldModeUtils.isPortraitScreen()) {
                    bound.setTop(bgInformation.getBound().getTop() + bgInformation.getBound().getHeight() + CldModeUtils.getScaleY(20));
                } else {
                    bound.setTop(0);
                }
                layAbsorb.setBound(bound);
            }
            if (!CldModeUtils.isPortraitScreen()) {
                HFWidgetBound bound = trafficLightLayout.getBound();
                if (bound.getTop() > (completeBar.getBound().getTop() + completeBar.getBound().getHeight())) {
                    bound.setTop(CldModeUtils.getScaleY(10));
                    trafficLightLayout.setBound(bound);
                }
                bound = imgCube.getBound();
                if (bound.getTop() > (completeBar.getBound().getTop() + completeBar.getBound().getHeight())) {
                    bound.setTop(CldModeUtils.getScaleY(10));
                    imgCube.setBound(bound);
                }
            }
        }
    }

    /**
     * The single switch between immersive and interactive layouts. It sets visibility for the
     * traffic light, zoom widgets, middle layer, buttons and scale bar, and manages the
     * return-to-immersive timer. Callers pass false to open the interactive view and restart its
     * 8-second window, and true to close it.
     */
    public void enableAbsorbNv(boolean isEnable) {
        CldLog.i(TAG, "enableAbsorbNv--是否进入沉浸模式--" + isEnable);
        isAbsorbInNv = isEnable;
        boolean bJv = CldGuide.isDisplayJvPic();
        if (isAbsorbInNv) {
            CldWaterManager.destroy();
        }
        if (trafficLight != null) {
            // Whether the light shows depends on immersive mode and isNeedHideTmcLight. Its TMC
            // cache is refreshed only when the light is visible, so that it shows current state.
            boolean isShowTrafficLight = trafficLight.isShowLight(isAbsorbInNv, isNeedHideTmcLight);
            trafficLight.setLightVisible(isShowTrafficLight);
            if (isShowTrafficLight) {
                trafficLight.refreshRPRoadTmcStateItemCache();
            }
            if (isShowTrafficLight && CldModeUtils.isPortraitScreen() && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Guide2)) {
                CldGuideMessageManager.getInstance(TAG_GUIDE_A1).addMessage(2234, 20, 1000, null);
            }
        }
        if (isAbsorbInNv && CldModeUtils.isPortraitScreen()) {
            getLayer(WIDGET_ID_LAY_PERSONAL).setVisible(false);
            CldTravelOverlayUtil.clearTeamOverlayFocus();
        }
        CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isAbsorbInNv);
        CldModeUtils.setWidgetVisible(isShowBL(), getButton(WIDGET_ID_BTN_BL));
        HFBaseWidget[] zoomWidgets = new HFBaseWidget[]{getButton(10000), getButton(10001), getImageList(10002), getImageList(10003)};
        CldModeUtils.setWidgetVisible(!isAbsorbInNv, zoomWidgets);
        getLayer(5009);
        // Scale bar placement: portrait always uses scene 0. Landscape uses 2 or 3 while a JV
        // picture is displayed (3 hides the bar outside immersive mode), otherwise 0 when
        // immersive or 1 beside the end button.
        if (CldModeUtils.isPortraitScreen()) {
            moveScale(0);
        } else {
            if (CldGuide.isDisplayJvPic()) {
                moveScale(isAbsorbInNv ? 2 : 3);
            } else {
                moveScale(isAbsorbInNv ? 0 : 1);
            }
        }
        if (!isAbsorbInNv && CldModeUtils.isTruckCarMode()) {
            getLayer("layLimit").setVisible(false);
        }

        if (CldModeUtils.isPortraitScreen()) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !bJv && !isAbsorbInNv);
        } else {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SHUT, !isAbsorbInNv && !bJv);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SETUP, !isAbsorbInNv && !bJv);
            refreshContinueBtnStatus(!isAbsorbInNv);
        }

        CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SEE, !isAbsorbInNv);
        // Any earlier return timer is dropped first so at most one is queued. Leaving immersive
        // mode then schedules the return: 500 ms when navigation came through a call and the map
        // was not tapped, else RESETTIME.
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        if (!isAbsorbInNv) {
            isNvChangeScale = false;
            if (CldModeG5.hasCallNavi && !mIsClickMap) {
                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 500);
            } else {
                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, RESETTIME);
            }
        }
        if (isAbsorbInNv) {
            if (!CldRoute.isYawingReplanningRoute()) {
                mMapView.setCursorMode(0);
            }
            cancelWholeRoute();
            if(CldModeUtils.isShowPushUpLay()){
            	CldModeUtils.hidePushUpLay((HFModeFragment) HFModesManager.getCurrentMode());
            }
            // "isNeedRefreshKF" is a one-shot setting: a forced traffic refresh runs once on
            // entering immersive mode, and the flag is cleared.
            if (CldSetting.getBoolean("isNeedRefreshKF", false)) {
                trafficLight.forceRefreshTraffic();
                CldSetting.put("isNeedRefreshKF", false);
            }
            getButton(WIDGET_ID_BTN_SEE).setSelected(false);
            // A fellow-travel notice that arrived outside immersive mode is shown now, with voice,
            // unless the map activity is stopped.
            if (hasFellowNotice && !CldActivitySwiUtil.isMapActivityStoped()) {
                showFellowPanel(true);
            }
        }
        moveControlPosition();
    }

    /**
     * Decides the visibility of the report button. In portrait a visible continue button forces
     * true and a visible "laySpeed1" forces false. Otherwise the team and share buttons are
     * refreshed as a side effect, and the report button shows only without a JV picture, outside
     * immersive mode and with cursor mode not 0.
     */
    private boolean isShowBL() {
        boolean bJv = CldGuide.isDisplayJvPic();
        if (CldModeUtils.isPortraitScreen()) {
            if (getButton(WIDGET_ID_BTN_CONTINUE).getVisible()) {
                return true;
            }
            if (getLayer("laySpeed1").getVisible()) {
                return false;
            }
            HFButtonWidget teamButton = getButton(WIDGET_ID_BTN_TOGETHER);
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                CldLog.i(TAG, "isShowBL--是否显示报料--有在线车队");
                teamButton.setVisible(true);
                teamButton.setEnabled(true);
            } else {
                CldLog.i(TAG, "isShowBL--是否显示报料--无在线车队");
                teamButton.setVisible(false);
                teamButton.setEnabled(false);
            }
            HFButtonWidget shareButton = getButton(WIDGET_ID_BTN_SHARE);
            shareButton.setVisible(true);
            shareButton.setEnabled(true);
            return !bJv && !isAbsorbInNv && CldMapApi.getMapCursorMode() != 0;
        } else {
            return !bJv && !isAbsorbInNv && CldMapApi.getMapCursorMode() != 0;
        }
    }

    protected void moveScale(int sence) {
        HFWidgetBound bound;
        // The anchor is the report button in portrait and the end button in landscape.
        if (CldModeUtils.isPortraitScreen()) {
            bound = getButton(WIDGET_ID_BTN_BL).getBound();
        } else {
            bound = getButton(WIDGET_ID_BTN_SHUT).getBound();
        }
        int toLeft = bound.getLeft();
        int width = bound.getWidth();
        // Example with an anchor at left 40 and width 120: scene 0 keeps 40, scene 1 moves to 160,
        // and scenes 2 and 3 sit a scaled 10 right of layer 5001. Any other value moves to 0, and
        // scene 3 also hides the scale image and label.
        switch (sence) {
            case 0:
                break;
            case 1:
                toLeft += width;
                break;
            case 2:
            case 3:
                HFLayerWidget exitButton = getLayer(5001);
                toLeft = exitButton.getBound().getLeft() + exitButton.getBound().getWidth() + CldModeUtils.getScaleX(10);
                break;
            default:
                toLeft = 0;
                break;
        }
        HFImageWidget img = getImage(10011);
        HFLabelWidget label = getLabel(10012);
        img.setVisible(sence != 3);
        label.setVisible(sence != 3);
        if (img != null) {
            HFWidgetBound rect = img.getBound();
            rect.setLeft(toLeft);
            img.setBound(rect);
            img.getObject().postInvalidate();
        }
        if (label != null) {
            HFWidgetBound rect2 = label.getBound();
            rect2.setLeft(toLeft);
            label.setBound(rect2);
            label.getObject().postInvalidate();
        }
    }

    /**
     * Imports the alternative route as the active route and announces the switch by voice and
     * toast. It then hides avoid widget 11064 and layer 5009, clears the avoid markers and timer,
     * and resets the avoid state.
     */
    protected void avoidUseNewRoute() {
        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().importAcirtRoute();
        CldVoiceApi.PlayVoice("已为您切换至新路线导航", 0);
        ToastDialog.showToast("已为您切换至新路线导航");
        HFButtonWidget avoidBackBtn = getButton(11064);
        HFLayerWidget imgCube = getLayer(5009);
        avoidBackBtn.setVisible(false);
        imgCube.setVisible(false);
        CldAvoidUtils.clearMarker();
        cancelAvoidTask();
        CldAvoidUtils.reSet();
    }

    /**
     * Flag 1 is used while avoid layer 5009 is visible. The traffic light layer 5005 (immersive)
     * or "layBottom" (interactive) moves above layer 5009, and in portrait the road name layer is
     * hidden and parked above it. Flag 2 anchors the same widgets to the toolbar, shows the road
     * name layer 19 scaled pixels above it, and hides layer 5009. In truck mode nothing moves.
     */
    protected void moveTrafficLight(int flag) {
        if (CldModeUtils.isTruckCarMode()) {
            return;
        }
        HFLayerWidget imgCube = getLayer(5005);
        HFLayerWidget imgCube2 = getLayer(5009);
        HFLayerWidget toolbar = getLayer("layToolbar");
        HFLayerWidget mLayerSuer = getLayer("layBottom");
        HFWidgetBound imgCuebl = imgCube.getBound();
        HFWidgetBound bl = imgCube2.getBound();
        HFWidgetBound toolbarbl = toolbar.getBound();
        HFWidgetBound ql = mLayerSuer.getBound();
        if (flag == 1) {
            if (imgCube2.getVisible()) {
                if (isAbsorbInNv) {
                    imgCuebl.setTop(bl.getTop() - imgCuebl.getHeight() - CldModeUtils.getScaleY(10));
                    imgCube.setBound(imgCuebl);
                } else {
                    ql.setTop(bl.getTop() - ql.getHeight());
                    mLayerSuer.setBound(ql);
                }
                if (CldModeUtils.isPortraitScreen()) {
                    HFLayerWidget curRoadLayer = getLayer("layCurRoad");
                    curRoadLayer.setVisible(false);
                    HFWidgetBound curRoadBound = curRoadLayer.getBound();
                    curRoadBound.setTop(imgCube2.getTop() - curRoadBound.getHeight() - CldModeUtils.getScaleY(19));
                    curRoadLayer.setBound(curRoadBound);
                }
            }
        } else if (flag == 2) {
            if (CldModeUtils.isPortraitScreen()) {
                if (isAbsorbInNv) {
                    imgCuebl.setTop(toolbarbl.getTop() - imgCuebl.getHeight() - CldModeUtils.getScaleY(10));
                    imgCube.setBound(imgCuebl);
                } else {
                    ql.setTop(toolbarbl.getTop() - ql.getHeight());
                    mLayerSuer.setBound(ql);
                }
            } else {
                // In landscape, flag 2 aligns to the bottom edge of the toolbar, 10 scaled pixels
                // up, instead of its top edge.
                if (isAbsorbInNv) {
                    imgCuebl.setTop(toolbarbl.getTop() + toolbarbl.getHeight() - imgCuebl.getHeight() - CldModeUtils.getScaleY(10));
                    imgCube.setBound(imgCuebl);
                } else {
                    ql.setTop(toolbarbl.getTop() + toolbarbl.getHeight() - ql.getHeight() - CldModeUtils.getScaleY(10));
                    mLayerSuer.setBound(ql);
                }
            }

            HFLayerWidget curRoadLayer = getLayer("layCurRoad");
            curRoadLayer.setVisible(true);
            HFWidgetBound curRoadBound = curRoadLayer.getBound();
            curRoadBound.setTop(toolbarbl.getTop() - curRoadBound.getHeight() - CldModeUtils.getScaleY(19));
            curRoadLayer.setBound(curRoadBound);
            HFLabelWidget curRoadLabel = getLabel(WIDGET_ID_LBL_CUR_ROAD);
            HFWidgetBound curRoadLabelBound = curRoadLabel.getBound();
            curRoadLabelBound.setTop(toolbarbl.getTop() - curRoadLabelBound.getHeight() - CldModeUtils.getScaleY(19));
            curRoadLabel.setBound(curRoadLabelBound);

            imgCube2.setVisible(false);
        }

    }

    @Override
    protected void changeOrientation(int newOri) {
        try {
        	CldLog.i(TAG, "changeOrientation1");
    		// A request for the orientation already in use is ignored; newOri 2 while in landscape
    		// mode, or 1 otherwise, returns here.
    		if((HFModesManager.isLandScapeMode() && newOri == 2) || (!HFModesManager.isLandScapeMode() && newOri == 1)){
        		return;
        	}
    		if ((isPortraitLeaveSignal == 1 && newOri == 2) || (isPortraitLeaveSignal == 2 && newOri == 1)) {
				return;
			}
        // One orientation change is swallowed after the share button starts the login flow, and
        // the flag is consumed.
        if(mIsClickShareButton){
			mIsClickShareButton = false;
			return;
		}
		CldLog.i(TAG, "changeOrientation2");
		isPortraitLeaveSignal = 0;
		if(popWin != null){
			BubbleTipsUtils.dismiss(popWin);
		}
        // isChangeOrationning blocks message 1030 and the onInit orientation enabling during the
        // rebuild. Animations and queued messages are cleared so none of them act on widgets that
        // are about to be replaced.
        isChangeOrationning = true;
        CldMapAnimationPresenter.clearAllAnimation();
        clearMessage();
        zoomLevel = CldMapApi.getZoomLevel();
        if (CldMapApi.isWholeRoute()) {
            CldMapApi.cancelWholeRoute();
        }
        // Map rendering is paused for the whole rebuild and resumed at the end.
        HPGLRenderer.setMapUpdateEnable(false);
        super.changeOrientation(newOri);
        // The presenter is destroyed and nulled so initData creates a new one for the new layout.
        if (guidePresenter != null) {
        	guidePresenter.destory();
            guidePresenter = null;
        }
        initData();
        initMapView(false);
        initLayers();
        initControls();
        initAfter(1);
        // Called directly because clearMessage removed the start animation, call-navi and Wi-Fi
        // messages that onResume schedules. The saved zoom is then reapplied and the immersive
        // state restored on the new widgets.
        onResume();
        onUpdate();
        CldLog.i("比例尺", "缩放--changeOrientation(int orientation)--orientation--" + newOri + "--zoomLevel--" + zoomLevel);
        CldMapApi.setZoomLevel(zoomLevel);
        CldMapSurround.drawScal();
        if (isAbsorbInNv) {

            enableAbsorbNv(true);
        } else {

            enableAbsorbNv(false);
        }
        HPGLRenderer.setMapUpdateEnable(true);
        isChangeOrationning = false;
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonControls(this, mClickListener);
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_USE, "btnUse");
        if(CldModeUtils.isPortraitScreen()){
        	// The ignore button exists only in portrait, which is why the fellow countdown writes
        	// to btnIgnore only in its portrait branch.
        	bindControl(WIDGET_ID_BTN_IGNORE, "btnIgnore");
        	btnIgnore = getButton(WIDGET_ID_BTN_IGNORE);
        }
        lblTogether = getLabel("lblTogether");
        bindControl(WIDGET_ID_BTN_SHUT, "btnShut");
        bindControl(WIDGET_ID_BTN_SEE, "btnSee");
        bindControl(WIDGET_ID_BTN_SETUP, "btnSetUpThe");
        bindControl(WIDGET_ID_BTN_CONTINUE, "btnContinue");
        bindControl(WIDGET_ID_BTN_BL, "btnSource");
        bindControl(WIDGET_ID_IMG_BL, "imgSource");
        bindControl(WIDGET_ID_IMG_REPOART,"imgSuccessful", null);
        bindControl(WIDGET_ID_BTN_REPOART_CLOSE, "btnClose2");
        bindControl(WIDGET_ID_BTN_REPOART_REFRESH, "btnRefresh");
        bindControl(WIDGET_ID_LBL_REPOART_TEXT, "lblPrompt");
        bindControl(WIDGET_ID_IMG_CLOSE, "imgClose");
        bindControl(WIDGET_ID_BTN_AVOID_USE_NEW_LOAD, "btnNewRoute");
        getButton(11064).setVisible(false);

        if(CldModeUtils.isPortraitScreen()){
	        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
	        bindControl(WIDGET_ID_BTN_TOGETHER, "btnSwimTogether");
	        // Team and share buttons start hidden and disabled; the end of the start animation,
	        // onReEnter, isShowBL and message 2104 decide them later.
	        HFButtonWidget teamButton = getButton(WIDGET_ID_BTN_TOGETHER);
	        teamButton.setVisible(false);
	        teamButton.setEnabled(false);
	        HFButtonWidget shareButton = getButton(WIDGET_ID_BTN_SHARE);
	        shareButton.setVisible(false);
	        shareButton.setEnabled(false);
	        bindControl(WIDGET_ID_BTN_AVOID_GONO, "btnGoOn");
        }
        if (CldModeUtils.isShowPushUpLay()) {
        	CldModeUtils.hidePushUpLay((HFModeFragment)HFModesManager.getCurrentMode());
        }
        bindControl(WIDGET_ID_LBL_CUR_ROAD, "lblCurRoad");
        if (CldModeUtils.isPortraitScreen()) {
            CldPanelUtil.initControls(this, 2);
        }
        getButton("btnFoundWay").setVisible(false);
        refreshContinueBtnStatus(false);
        getLayer(WIDGET_ID_LAY_MIDDLE).getBound().getTop();
        rSPoiUtil.updateNaviNRBtnStatus();
        getButton(WIDGET_ID_BTN_BL).setVisible(isShowBL());
        if (!isAbsorbInNv) {
            CldModeUtils.isPortraitScreen();
        }
        moveScale(0);
        return true;
    }

    /**
     * Central redraw used by most handlers. It draws the scale bar only outside animations,
     * reapplies visibility through autoChangeUI, refreshes guidance, and starts a road-name
     * lookup.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        if (!isMapAniWorking) {
            CldMapSurround.drawScal();
        }
        autoChangeUI();
        if (guider != null && guidePresenter != null) {
            HPGuidanceAPI.HPGDInfo info = guider.getNavigationInfomation();
            guidePresenter.refreshAndDrawGuide(info);
            updateCurRoad();
        }
        return super.onUpdate();
    }

    /**
     * The road-name lookup runs on a CldTask worker. mIsUpadteRoadName is true only during the
     * call, and message 1030 skips its work while it is set. The name reaches the widgets through
     * MSG_A1_UPDATEROADNAME on a1Handler.
     */
    private void updateCurRoad() {
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                mIsUpadteRoadName = true;
                String curRoadName = CldCurRoadNameApi.getInstance().getRoadName();
                mIsUpadteRoadName = false;
                Message msg = a1Handler.obtainMessage();
                msg.what = MSG_A1_UPDATEROADNAME;
                msg.obj = curRoadName;
                a1Handler.sendMessage(msg);
            }
        });
    }

    /**
     * Landscape shows the continue button when the whole route is displayed or when
     * refreshContinueBtnStatus last asked for it.
     */
    private boolean checkCanShowContinue() {
        return CldMapApi.isWholeRoute() || isShowContinue;
    }

    @SuppressWarnings("deprecation")
    private void autoChangeUI() {
        CldLog.i(TAG, "autoChangeUI");
        // Guidance voice plays only after the start animation has finished and while no map
        // animation runs.
        if (!isMapAniWorking && CldGuideRecord.getInStance().isNvStartAnimationFinish) {
            mSysEnv.getVoiceAPI().playGD();
        }
        boolean bJv = CldGuide.isDisplayJvPic();
        CldHotSpotManager.getInstatnce().isDrawHotSpot = !CldGuide.isPassBridgeJv();
        if (trafficLight != null) {
            trafficLight.setLightVisible(trafficLight.isShowLight(isAbsorbInNv, isNeedHideTmcLight));
        }
        if (!CldModeUtils.isPortraitScreen()) {
            if (this.guider == null) {
                return;
            }
            HPGuidanceAPI.HPGDInfo guide = guider.getNavigationInfomation();
            if (guide == null) {
                return;
            }
            HPGuidanceAPI.HPGDJV jv = guide.getJv();
            // In landscape, a displayed JV of type 3 or a bridge JV hides the middle, toolbar and
            // bottom layers. Otherwise they are restored and their buttons recomputed for the
            // immersive state. The map background turns "#33383e" for day/night setting 1 and
            // rgb(30, 36, 42) otherwise.
            if ((CldGuide.isDisplayJvPic() && jv.eType == 3) || CldGuide.isPassBridgeJv()) {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, false);
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isAbsorbInNv);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, true);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, true);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SHUT, !isAbsorbInNv && !bJv);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SETUP, !isAbsorbInNv);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_BL, isShowBL());
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_CONTINUE, !bJv && checkCanShowContinue());
                CldModeUtils.setWidgetVisible(this, 11017, !bJv && CldGuideRecord.getInStance().isLocFInish());
                CldModeUtils.setWidgetVisible(this, 11018, !bJv && CldGuideRecord.getInStance().isLocFInish() && !checkCanShowContinue());
                int navimodeState = CldNvSetting.getNaviDayNightMode();
                HFImageWidget imgBg = getImage(11001);
                ((ImageView)(imgBg.getObject())).setImageDrawable(null);
                if(navimodeState == 1){
                	((ImageView)(imgBg.getObject())).setBackgroundColor(Color.parseColor("#33383e"));
                } else {
                	((ImageView)(imgBg.getObject())).setBackgroundColor(Color.rgb(30, 36, 42));
                }
            }
        } else {
            // Portrait keeps the toolbar and bottom layers hidden only while a bridge JV is shown.
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !bJv && !isAbsorbInNv);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BL_PROMOTE, bl_status != 3 && !bJv);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, !CldGuide.isPassBridgeJv());
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, !CldGuide.isPassBridgeJv());
        }
        moveControlPosition();
        // Layout is rechecked on every redraw so the avoid prompt keeps the traffic light above
        // it.
        if (getLayer(5009).getVisible()) {
            moveTrafficLight(1);
        }
        if (!CldModeUtils.isPortraitScreen()) {
            if (CldGuide.isDisplayJvPic()) {
                moveScale(isAbsorbInNv ? 2 : 3);
            } else {
                moveScale(isAbsorbInNv ? 0 : 1);
            }
        } else {
            moveScale(0);
        }
    }

    /**
     * The avoid countdown is stopped separately through cancelAvoidTask.
     */
    private void clearMessage() {
        if (a1Handler != null) {
            a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
            a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
            a1Handler.removeMessages(MSG_A1_NV_HIDE_BL_TIPS);
            a1Handler.removeMessages(MSG_A1_GlINT_UPDATE);
            a1Handler.removeMessages(MSG_A1_NV_START_DELAY);
            a1Handler.removeMessages(MSG_A1_CHECK_CALLNAVIMSG);
            a1Handler.removeMessages(MSG_A1_SEND_WIFIAPOP);
            a1Handler.removeMessages(MSG_A1_UPDATE);
            a1Handler.removeMessages(MSG_A1_CANCEL_ROUTE);
            a1Handler.removeMessages(MSG_A1_BACKFINISH);
            a1Handler.removeMessages(MSG_A1_OPENCHANGEORATION);
            a1Handler.removeMessages(MSG_A1_NV_START_M);
        }
    }

    /**
     * Receives the framework's numbered messages. The base class gets the first chance through
     * onHanderPrimaryMsg, and every case here runs on the thread that delivers OnHandleMessage.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context ctx, Message msg) {
        	
        	if (onHanderPrimaryMsg(ctx, msg)) {
        		return;
        	}

            CldLog.i("比例尺", "OnHandleMessage--msg.what--" + msg.what);
            switch (msg.what) {
                // If the continue button is not yet visible, the interactive view opens. In every
                // case the return is rescheduled with isNvChangeScale true, so going back to
                // immersive mode animates the zoom back to level 2.
                case 2004:
                case 2005:
                    if (!getButton(WIDGET_ID_BTN_CONTINUE).getVisible()) {
                        if (!CldRoute.isYawingReplanningRoute()) {
                            mMapView.setCursorMode(1);
                        }
                        refreshContinueBtnStatus(true);
                        enableAbsorbNv(false);
                        onUpdate();
                    }
                    resetAbsorb(true, RESETTIME);
                    break;
                case 1027:
                    mMapWidget.update(true);
                    break;
                case 1030: {
                    // Skipped while a route is being planned or replanned, during an orientation
                    // rebuild, without a guider, during a map animation or while a road-name
                    // lookup runs.
                    if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) return;
                    if (isChangeOrationning) return;
                    if (guider == null)
                        return;
                    if (CldMapAnimationPresenter.isMapAnimationWorking()) {
                        return;
                    }
                    if (mIsUpadteRoadName) {
                        return;
                    }
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, !CldModeUtils.isRotationLocked());
                    if (!isMapAniWorking && CldGuideRecord.getInStance().isNvStartAnimationFinish) {
                        // The voice call is moved to a worker task, and avoid information is
                        // requested on every pass.
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                mSysEnv.getVoiceAPI().playGD();
                            }
                        });
                    }
                    CldAvoidUtils.getAvoidInfo(avoidListener);
                    // While the GPS progress bar spins, only a redraw happens and no new guidance
                    // info is requested.
                    if (guidePresenter.getCldGuideDisplayer().isGpsLocProgressBarTurnning()) {
                        onUpdate();
                        return;
                    }
                    HPGuidanceAPI.HPGDInfo info = guider.requestNewGuideInfomation();
                    if (trafficLight != null && trafficLight.isShow()) {
                        trafficLight.checkUpdate(info);
                    }
                    // Only info with remaining time or distance above zero moves the location,
                    // checks automatic day/night and updates statistics, and those steps wait for
                    // the start animation. An info with both at zero gets no redraw.
                    if (info != null && (info.lRemTime != 0 || info.lRemDistance != 0)) {
                        if (!isMapAniWorking && CldGuideRecord.getInStance().isNvStartAnimationFinish) {
                            mSysEnv.getVoiceAPI().playGD();
                            CldLocator.setLocationPosition(CldLocator.getCurrentPositionEx());
                            int navimodeState = CldNvSetting.getNaviDayNightMode();
                            if (navimodeState == 0) {
                                CldModeUtils.checkDayNight(false);
                            }
                            CldNvStatistics.updateNaviData(info);
                        }
                        onUpdate();
                    }
                }
                break;
                case 2002:
                    if (!CldRoute.isYawingReplanningRoute() && !CldRoute.isPlanningRoute() && !isMapAniWorking) {
                        mMapWidget.update(true);
                    }
                    break;
                case 2041:
                    // The log labels this case as a TMC renewal; the cached TMC state of the
                    // traffic light is rebuilt.
                    trafficLight.refreshRPRoadTmcStateItemCache();
                    CldLog.i("GD", "MSG_ID_GUIDE_TMC_RENEW");
                    break;
                case 2060:
                    rSPoiUtil.showNRpoi(false);
                    updateTeamOverlayVisible(false, 0);
                    getLayer(3002).setVisible(false);
                    getLayer(3001).setVisible(false);
                    // msg.obj is the list handed to showKclanPanel. The pager, team overlay and
                    // layers 3001/3002 close first. Once the panel is up, the interactive view
                    // opens with cursor mode 1 and the continue button.
                    CldPanelUtil.showKclanPanel((List) msg.obj, getContext(), true, new CldPanelUtil.CldPanelShowListener() {
                        @Override
                        public void onShowLayerResult() {
                            if (CldModeUtils.isShowPushUpLay()) {
                                CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                            }
                            if (!CldRoute.isYawingReplanningRoute()) {
                                mMapView.setCursorMode(1);
                            }
                            refreshContinueBtnStatus(true);
                            enableAbsorbNv(false);
                        }
                    });
                    break;
                // A tapped near-route marker: its "nr_type" picks the hot spot tag and marker
                // list. The pager opens at the marker's index when the tapped marker is found by
                // equals; if it is not found, no pager opens.
                case 2062: {
                    CldDNPoiSearchUtil.resumeSelectNRHot(true);
                    if (isAbsorbInNv) {
                        enableAbsorbNv(false);
                    }
                    mIsClickMap = true;
                    MapMarker m = (MapMarker) msg.obj;
                    Bundle bundle = m.getBundle();
                    int type = bundle.getInt("nr_type", 0);
                    String tag = CldNRPoiSearchUtil.getTag(type);
                    CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag, m);
                    ArrayList<Overlay> lst = CldNRPoiSearchUtil.getMapMarkLst(type);
                    for (int i = 0; i < lst.size(); i++) {
                        if (m.equals(lst.get(i))) {
                            CldPanelUtil.hideKclanLay(getCurrentMode());
                            CldWaterManager.setVisible(false);
                            rSPoiUtil.showPoi(0, lst, i);
                            updateTeamOverlayVisible(false,0);
                            updateLayerPosition(true);
                            break;
                        }
                    }
                    updateCurRoad();
                }
                break;
                // Same flow for parking markers, using the "dn_park" hot spot group and the list
                // for "dn_type".
                case 2064: {
                    if (isAbsorbInNv) {
                        enableAbsorbNv(false);
                    }
                    mIsClickMap = true;
                    MapMarker m = (MapMarker) msg.obj;
                    CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("dn_park", m);
                    CldHotSpotManager.getInstatnce().refresh();
                    ArrayList<Overlay> lst = CldDNPoiSearchUtil.getMapMarkLst(m.getBundle().getInt("dn_type"));
                    for (int i = 0; i < lst.size(); i++) {
                        if (m.equals(lst.get(i))) {
                            rSPoiUtil.showPoi(1, lst, i);
                            updateLayerPosition(true);
                            CldPanelUtil.hideKclanLay(getCurrentMode());
                            updateTeamOverlayVisible(false,0);
                            break;
                        }
                    }
                }
                break;
                case 2075:
                    if (isAbsorbInNv) {
                        mIsClickMap = true;
                    }
                    enableAbsorbNv(false);
                    // Looks up the POI at the first waypoint. The callback may arrive off the UI
                    // thread, so after checking the activity it switches to it and replaces the
                    // name with the waypoint's own name.
                    CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL,
                            CldRoute.getPass(0).getPoint(), getContext(), false,
                            new CldPositonInfos.PositionListener() {
                                @Override
                                public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccess) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPositionInfor.poiName = CldRoute.getPass(0).uiName;
                                            showSinglePoi(mPositionInfor);
                                        }
                                    });
                                }
                            }, true, false);
                    break;
                case 2077: {
                    CldMapApi.setSugRouteOverpassJVIsEnabled(false);
                    onUpdate();
                }
                break;
                case 2084: {
                    Bundle res = (Bundle) msg.obj;
                    ArrayList lstResult = (ArrayList) res.getSerializable("dn_searchResult_value");
                    // A destination search result is saved only if it is non-empty and does not
                    // show that the destination is already a car park.
                    if (lstResult != null && lstResult.size() > 0 && !CldDriveRouteUtil.isDesPark(lstResult)) {
                        CldDNPoiSearchUtil.saveDNSearchResult(res);
                    }
                }
                break;
                case 2090:
                	CldModeUtils.promptOpenGpsSwitch();
                	CldModeUtils.setNeedPromoteOpenGps(false);
                	break;
                case 2212:
                	CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                	CldCallNaviUtil.PushCallNaviMsg();
                	break;
                case 2214:
                    CldProgress.cancelProgress();
                    break;
                case 2232: {
                    CldGuideMessageManager.getInstance(TAG_GUIDE_A1).received(msg.what);
                    FragmentActivity atv = getActivity();
                    // The flag is written before the bubble opens, so the guide shows at most
                    // once. Every path reports the message as finished so the guide manager can
                    // move on.
                    if (CldModeUtils.isPortraitScreen() && atv != null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Setting)) {
                        HFButtonWidget setting = getButton(WIDGET_ID_BTN_SETUP);
                        GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.A1_Setting, true);
                        popWin = BubbleTipsUtils.showBubble(atv,
                                setting.getObject(),
                                R.string.guide_a1_setting,
                                2, 2, 0, 0,
                                new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        popWin = null;
                                        CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2232);
                                    }
                                });
                    } else {
                        CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2232);
                    }
                }
                    break;
                case 2318:
                    @SuppressWarnings("unchecked")
                    List<MapMarker> markers = (List<MapMarker>) msg.obj;
                    // Team markers: the personal panel opens in portrait only when exactly one
                    // marker is given (see updateTeamOverlayVisible).
                    if(markers != null){
                        if(isAbsorbInNv){
                            enableAbsorbNv(false);
                        }
                        rSPoiUtil.showNRpoi(false);
                        CldPanelUtil.hideKclanLay(getCurrentMode());
                        CldWaterManager.setVisible(false);
                        updateTeamOverlayVisible(true,markers.size());
                    }
                    break;
                case 2381:
                    CldLog.v("CLDLOG", "hotload receive");
                    // Replans an offline planned route from the current location to the same
                    // destination. Waypoint 0 is kept only if it has not been passed and has
                    // positive coordinates, and the old route is cleared before the progress
                    // dialog opens.
                    if (CldRoute.isPlannedRoute() && !CldRoute.isOnlineRoute()) {
                        HPRoutePlanAPI.HPRPPosition dest = CldRoute.getDestination();
                        HPRoutePlanAPI.HPRPPosition locPosition = CldModeUtils.getLocPosition();
                        if (dest != null && dest.getPoint() != null && locPosition != null
                                && locPosition.getPoint() != null) {
                            ArrayList<HPRoutePlanAPI.HPRPPosition> passList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                            if (!CldGuide.isOverPass) {
                                HPRoutePlanAPI.HPRPPosition pass = CldRoute.getPass(0);
                                if (pass != null && pass.getPoint() != null && pass.getPoint().x > 0
                                        && pass.getPoint().y > 0) {
                                    passList.add(pass);
                                }
                            }
                            CldRoute.clearRoute();
                            CldProgress.showProgress("正在重新规划... ");
                            CldDriveRouteUtil.calRoute(locPosition, dest, passList, null,
                                    CldRoutePreUtil.getPreference(), 0, false, true);
                        }
                    }
                    break;
                case 2010:
                case 2011:
                    onUpdate();
                    break;
                // A map tap. msg.obj holds the screen point, rounded to whole pixels for the avoid
                // marker hit test. A hit switches the avoid line styles, shows the avoid layer
                // with a fresh 10-second countdown and marks the line as tapped.
                case 2012: {
                    mIsClickMap = true;
                    HPVector2D v = (HPVector2D) msg.obj;
                    CldWaterManager.setVisible(false);
                    if (isAbsorbInNv) {
                        enableAbsorbNv(false);
                    }
                    if (!CldAvoidUtils.mIsClickAvoidLine && CldAvoidUtils.isClickAvoidTimeMarker(Math.round(v.x), Math.round(v.y))) {
                        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setAcirtLineTypeCode(10001, 10050);
                        CldNvBaseEnv.getHpSysEnv().getMapView().setParams(5, new int[]{10007, 10007});
                        CldAvoidUtils.mIsWaitChooseAvoidRoute = false;
                        showAvoidView(2);
                        mWaitTime = 10;
                        CldAvoidUtils.mIsClickAvoidLine = true;
                    }
                    if (CldModeUtils.isShowPushUpLay()) {
                    	CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                    }
                    if (!CldRoute.isYawingReplanningRoute()) {
                        mMapView.setCursorMode(1);
                    }
                    if (!getButton(WIDGET_ID_BTN_CONTINUE).getVisible()) {
                        refreshContinueBtnStatus(true);
                    }
                    // In portrait, a tap while the traffic tip shows only closes the tip and
                    // returns early, leaving the pager and overlays as they are.
                    if (CldModeUtils.isPortraitScreen()) {
                        if (trafficTipUtil.isShow()) {
                            a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                            trafficTipUtil.hide();
                            return;
                        }
                    }
                    updateLayerPosition(false);
                    updateTeamOverlayVisible(false,0);
                    
                    CldDNPoiSearchUtil.resumeSelectNRHot(true);
                    CldNRPoiSearchUtil.resumeSelectNRHot(true);
                    onUpdate();
                }
                break;
                case 2021:
                    CldUiRouteUtil.showCalStartToast(CldModeBaseA1.this);
                    break;
                // The log names this case as route planning success. The flags set by 2024 to 2027
                // choose which confirmation voice plays, and then each flag is cleared.
                case 2022: {
                    if (getActivity() != null) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    CldProgress.cancelProgress();
                    updateLayerPosition(false);
                    if (trafficLight != null) {
                        trafficLight.refreshRPRoadTmcStateItemCache();
                    }
                    if (CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
                        if (isLongPressAction) {
                            isLongPressAction = false;
                            CldNRPoiSearchUtil.setPassMarker(null);
                            CldModeUtils.PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点,已重新计算路线", -1);
                        } else if (isClickNrAction) {
                            isClickNrAction = false;
                            CldModeUtils.PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点,已重新计算路线", -1);
                        }
                        CldGuideRecord.getInStance().setOverPass(false);
                        HFModesManager.sendMessage(null, 2082, null, null);
                    } else if (isdelete) {
                        isdelete = false;
                        CldModeUtils.PlayVoice("已为您删除此途经点，已重新计算路线", -1);
                        CldNRPoiSearchUtil.setPassMarker(null);
                    }
                    // Bit 8 of the plan option marks multi-route planning. For example, option 12
                    // gives 12 & 8 = 8, so route 1 is selected when routes exist and none is
                    // chosen.
                    if (8 == (CldRoute.getPlanOption() & 8)) {
                        if (CldRoute.getNumOfMulRoute() > 0 && !CldRoute.isMulRouteSelected()) {
                            CldRoute.selectMulRoute(1);
                        }
                    }
                    if (isSetPark || isIgnore) {
                        isSetPark = false;
                        isIgnore = false;
                        CldModeUtils.PlayVoice(CldModeUtils.GetNvStartText(CldGuide.getGdInfo(false)), -1);
                    }
                    if (isDestReset) {
                        isDestReset = false;
                        if (!isHY && !CldRouteCacheUtil.ismIsDesPark()) {
                            CldDNPoiSearchUtil.clearDNData();
                            CldDNPoiSearchUtil.clearSearchEvent();
                            CldDNPoiSearchUtil.searchNearPoi(2002,
                                    CldRoute.getDestination().getPoint(), "停车场", 5, 500);
                        }
                    }
                    if (trafficLight != null) {
                        trafficLight.forceRefreshTraffic();
                    }
                    // As in initAfter, the whole-route center is captured and the overview
                    // cancelled with zoom kept. After a 500 ms pause the map pans to the N center,
                    // then MSG_A1_NV_START_DELAY replays the rotate-and-scale animation.
                    if (!CldMapApi.isWholeRoute()) {
                        showWholeRoute();
                        onUpdate();
                    }
                    try {
                        int scalIndex = CldMapApi.getZoomLevel();
                        wholeRouteCenter = CldMapApi.getMapCenter();
                        cancelWholeRoute();
                        CldLog.i("比例尺", "缩放--MSG_ID_ROUTE_PLAN_SUCCESS--scalIndex--" + scalIndex);
                        CldMapApi.setZoomLevel(scalIndex);
                        CldMapApi.setBMapCenter(wholeRouteCenter);
                        CldMapApi.setMapAngleView(0);
                        Thread.sleep(500);
                        isMapAniWorking = true;
                        CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {
                            @Override
                            public void onMoveEnd(HPDefine.HPWPoint point) {
                                isMapAniWorking = false;
                                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Planning failed: every pending action flag is cleared so the next success plays
                // no stale voice.
                case 2023:
                    isLongPressAction = false;
                    isClickNrAction = false;
                    isdelete = false;
                    if (isSetPark) {
                        isSetPark = false;
                    }
                    if (isIgnore) {
                        isIgnore = false;
                    }
                    if (isDestReset) {
                        isDestReset = false;
                    }
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                case 2024: {
                    if (CldMapApi.getMapCursorMode() == 1
                            && !CldRoute.isYawingReplanningRoute()) {
                        mMapView.setCursorMode(0);
                    }
                    isLongPressAction = false;
                    isClickNrAction = false;
                    isdelete = false;
                    // msg.obj must be an Integer, one of the SET_PASS_ACTION codes. Any other
                    // value clears all three flags. The flags decide
                    // which voice 2022 plays and are cleared again on 2023.
                    int actionFlag = (Integer) msg.obj;
                    if (actionFlag == CldRSPoiUtil.SET_PASS_ACTION.LONG_PRESS_MAP) {
                        isLongPressAction = true;
                    } else if (actionFlag == CldRSPoiUtil.SET_PASS_ACTION.CLICK_NR_POI) {
                        isClickNrAction = true;
                    } else if (actionFlag == CldRSPoiUtil.SET_PASS_ACTION.DELETE_PASS) {
                        isdelete = true;
                    }
                    resetAbsorb(false, RESETTIME);
                }
                break;
                case 2025:
                    isSetPark = true;
                    break;
                case 2026:
                    isDestReset = true;
                    break;
                case 2027:
                    isIgnore = true;
                    break;
                // Tells the HUD status 2 and disables rotation while replanning. The progress
                // dialog shows unless the custom version flag says otherwise, the avoid prompt is
                // cancelled and widget 11042 is hidden.
                case 2034: {
                    CldHudUtil.sendGuideStatus(2);
                    CldModeUtils.playDingdongVoice();
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    if (!CldCustomVerUtil.getInstance().isShowStdTip){
                        CldProgress.showProgress("正在重新规划... ");
                    }
                    cancelAvoidTask();
                    getButton(11042).setVisible(false);
                }
                break;
                // HUD status 5. Rotation and screen-on are restored, traffic state is refreshed
                // twice around the voice call, and the progress dialog closes.
                case 2035:
                    CldHudUtil.sendGuideStatus(5);
                    if (getActivity() != null) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                    if (trafficLight != null) {
                        trafficLight.refreshRPRoadTmcStateItemCache();
                    }
                    mSysEnv.getVoiceAPI().playGD();
                    if (trafficLight != null) {
                        trafficLight.forceRefreshTraffic();
                    }
                    CldGuideRecord.getInStance().setAutoSearchGasCount(1);
                    CldProgress.cancelProgress();
                    break;
                case 2036:
                {
                    CldHudUtil.sendGuideStatus(6);
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                    CldProgress.cancelProgress();
                    // msg.obj holds the error code as an Integer; it is traced to a file in every
                    // case and shown in the toast only in E mode.
                    CldPndAppUpgradeUtil.trace("YAWINGPLAN.txt","重算失败,错误码：" + (Integer) msg.obj);
                    if (CldNvBaseEnv.isEMode()) {
                        Integer errorCode = (Integer) msg.obj;
                        Toast.makeText(getContext(), "路径重算失败,错误码:" + errorCode, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "路径重算失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case 2037:
                    CldPromptDialog.canclePromptDialog();
                    CldDriveRouteUtil.clearAvoidBeanLst();
                    clearMessage();
                    // With a guider, ending goes through guider.doDestroy; otherwise navigation
                    // ends directly.
                    if (guider != null) {
                        guider.doDestroy();
                    } else {
                        CldModeUtils.naviOnFinish();
                    }
                    CldRoute.clearRoute();
                    break;
                case 2038: {
                    // Project type 2 never searches for parking at the destination; other types
                    // search only when the destination point passes checkRPPoint.
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        break;
                    }
                    HPRoutePlanAPI.HPRPPosition dest = CldRoute.getDestination();
                    if (CldRouteUtis.checkRPPoint(dest)) {
                        CldDNPoiSearchUtil.searchNearPoi(2001, dest.getPoint(), "停车场", 5, 500);
                    }
                }
                break;
                case 2080: {
                    CldProgress.cancelProgress();
                    Bundle res = (Bundle) msg.obj;
                    // The map zooms to fit the results before they are saved, and the near-route
                    // button state refreshes.
                    zoomScal(res);
                    CldNRPoiSearchUtil.saveNRSearchResult(res);
                    rSPoiUtil.updateNaviNRBtnStatus();
                }
                break;
                case 2081:
                    CldProgress.cancelProgress();
                    rSPoiUtil.updateNaviNRBtnStatus();
                    break;
                case 2082: {
                    CldNRPoiSearchUtil.clearNearRouteData();
                    CldMapController.getInstatnce().updateMap(true);
                    rSPoiUtil.showNRpoi(false);
                    updateLayerPosition(false);
                    rSPoiUtil.updateNaviNRBtnStatus();
                }
                break;
                case 2103:
                    if (trafficLight != null && trafficLight.isShow()) {
                        trafficLight.forceRefreshTraffic();
                    }
                    break;
                case 2104: {
                    HFButtonWidget teamButton = getButton(WIDGET_ID_BTN_TOGETHER);
                    teamButton.setVisible(false);
                    teamButton.setEnabled(false);
                    // Clearing hasCallNavi makes later returns to immersive mode use the 8-second
                    // delay instead of 500 ms.
                    CldModeG5.hasCallNavi = false;
                }
                break;
                case 2105:
                	// The flag makes onReEnter repeat the jump to G3 if location has not finished
                	// when A1 comes back.
                	mIsNeedJumpG3 = true;
                	CldKJoinTeam myTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        			if(myTeam == null){
        				CldModeG3Util.jumpToG3(-1, "", "", true);
        			}
        			else{
        				CldModeG3Util.jumpToG3(myTeam.tid, myTeam.name, myTeam.destname, true);
        			}
                	break;
                case 2234: {
                    CldGuideMessageManager.getInstance(TAG_GUIDE_A1).received(msg.what);
                    FragmentActivity atv = getActivity();
                    // Same once-only bubble flow as 2232, anchored on the road info image, with a
                    // different text for project type 2.
                    if (CldModeUtils.isPortraitScreen() && atv != null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Guide2)) {
                        HFImageWidget roadInfo = getImage("imgArticleRoad1");
                        GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.A1_Guide2, true);
                        popWin = BubbleTipsUtils.showBubble(atv,
                                roadInfo.getObject(),
                                isHY ? R.string.guide_a1_guide_hy : R.string.guide_a1_guide,
                                2, 5, 0, 0,
                                new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        popWin = null;
                                        CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2234);
                                    }
                                });
                    } else {
                        CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2234);
                    }
                }
                    break;
                // Shows the whole route and leaves immersive mode, setting isNvChangeScale so the
                // later return restores zoom. If the whole route is already shown, the map pans
                // and scales back instead, with an 8-second return.
                case 2235:
                    if (!CldMapApi.isWholeRoute()) {
                        if (showWholeRoute()) {
                            onUpdate();
                        }
                        enableAbsorbNv(false);
                        isNvChangeScale = true;
                    } else {
                        moveAndChangeScale(8000);
                    }
                    break;
                case 2236:
                    // The notice is stored with hasFellowNotice set. If the map activity is
                    // stopped, only the voice plays. Outside immersive mode the panel waits for
                    // enableAbsorbNv(true) or onStart.
                    fellowBundle = (Bundle)msg.obj;
                    hasFellowNotice = true;
                    CldLog.i(TAG, "MSG_ID_GUIDE_SHOW_A1_FELLOW_TRAVEL--" + fellowBundle.toString());
                    if (CldActivitySwiUtil.isMapActivityStoped()) {
                        CldTravelMsgUtil.startPlayVoice(fellowBundle.getString("content"), -1);
                    } else {
                        if (!isAbsorbInNv) {
                            break;
                        }
                        showFellowPanel(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // Only key-up events are consumed. Back always returns true, so it never leaves the screen
        // directly, and opens the end dialog only after the start voice and outside animations.
        // Volume keys trigger a redraw.
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            HPWidgetEvent.HPWidgetKeyArgument keyEventArgs = args.getKeyEventArgs();
            if (keyEventArgs.keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isMapAniWorking && CldGuideRecord.getInStance().isPlayedNvStart()) {
                    showCanleNaviDialog();
                }
                return true;
            } else if (keyEventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyEventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onUpdate();
                return true;
            }
        }
        return super.onMessageProc(args);
    }

    /**
     * When another app started navigation, the confirm button is labelled "返回" plus that app's
     * tag, and confirming returns to that app.
     */
    private void showCanleNaviDialog() {
        String confirmBtnTxt = "确定";
        if (CldNaviCtx.getmStdCall() != null) {
            isReturnStdApp = true;
            confirmBtnTxt = "返回" + CldNaviCtx.getmStdCall().apptag;
        }
        CldPromptDialog.createPromptDialog(getContext(), null, "确定要结束导航?",
                confirmBtnTxt, "取消", new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        CldAvoidUtils.clearMarker();
                        cancelAvoidTask();
                        CldAvoidUtils.setAvoidRouteSwitchNotSetting(false);
                        // Avoid state is cleared before this check, so confirming during route
                        // planning still cancels the avoid prompt but ends nothing else.
                        if (CldRoute.isPlanningRoute()) return;
                        CldMapAnimationPresenter.clearAllAnimation();
                        CldDriveRouteUtil.clearAvoidBeanLst();
                        clearMessage();
                        if (guider != null) {
                            guider.doCancle(new Bundle());
                        } else {
                            CldModeUtils.naviOnFinish();
                        }

                        if (isReturnStdApp && CldNaviCtx.getmStdCall() != null) {
                            CldCustomVerUtil.returnStdApp(HFModesManager.getContext(), CldNaviCtx.getmStdCall().pkgname);
                            CldNaviCtx.setmStdCall(null);
                        }
                        // With a joined team and a share code, a final share heartbeat with status
                        // 2 and a time in seconds is sent, and both share codes are cleared. On
                        // success, a team whose createmode is 1 also leaves its EC room and is set
                        // inactive.
                        CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
                        if(team!=null){
                            if(!TextUtils.isEmpty(CldShareUtil.scode)){
                                CldTravelUtil.isShare = false;
                                CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
                                parm.tid = team.tid;
                                parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                                parm.status = 2;
                                parm.reporttime = System.currentTimeMillis() / 1000;
                                parm.scode = CldShareUtil.scode;
                                parm.prefer = CldRoutePreUtil.getPreference();
                                CldShareUtil.scode = null;
                                CldTravelUtil.scode = null;
                                CldKTeamAPI.getInstance().sendShareHeart(parm, new ICldResultListener() {
                                    @Override
                                    public void onGetResult(int retCode) {
                                        CldLog.i("clp", "共享心跳返回码--"+ retCode);
                                        if(retCode == 0){
                                            CldLog.i("clp", "中途结束导航中止心跳成功");
                                            if(CldKTeamAPI.getInstance().getMyJoinedTeam()!=null&&CldKTeamAPI.getInstance().getMyJoinedTeam().createmode==1){
                                                if(CldKTeamAPI.getInstance().getMyJoinedTeam()!=null&&!TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
                                                    CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                                                }
                                                CldKTeamAPI.getInstance().setTeamActive(CldKTeamAPI.getInstance().getMyJoinedTeam().tid, false, new ICldResultListener() {
                                                    @Override
                                                    public void onGetResult(int retCode) {
                                                        // Any of these four result codes counts as done;
                                                        // messages 2056 and 2052 are broadcast and the team
                                                        // markers cleared.
                                                        if(retCode == 0 ||retCode == 1020||retCode == 1027 || retCode == 1032){
                                                            HFModesManager.sendMessage(null, 2056, null, null);
                                                            HFModesManager.sendMessage(null, 2052, null, null);
                                                            CldTravelOverlayUtil.clearTeamDest();
                                                            CldTravelOverlayUtil.clearTeamMembers();
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                });

                            }
                            try {
                                // Removes the click-time records for this user and team and all
                                // stored SwitchShareOnlineBean rows. A DbException is printed and
                                // ignored.
                                CldDbUtils.getDbInstance().delete(ClickTimeBean.class, WhereBuilder.b("username", "=", CldKAccountUtil.getInstance().getUserName()).and("teamid", "=", CldKTeamAPI.getInstance().getMyJoinedTeam().tid));
                                CldDbUtils.getDbInstance().deleteAll(SwitchShareOnlineBean.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * Handles taps on every widget bound with mClickListener; taps are ignored while a route is
     * being planned or replanned.
     */
    public class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        protected HMIOnCtrlClickListener() {
        }

        @Override
        public void onClick(HFBaseWidget widget) {
            if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
                return;
            }
            // A tap in the interactive view calls enableAbsorbNv(false) again, which reposts the
            // return timer, so each tap extends the 8-second window; a tap in immersive mode does
            // not leave it here.
            if (!isAbsorbInNv) {
                enableAbsorbNv(false);
            }
            if (onClickPrimary(widget)) return;
            // The first switch only records statistics. Actions are tried in order: base class,
            // common handler, guide presenter, and finally the switch below.
            switch (widget.getId()) {
                case 10000:
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_ZoomInValue");
                    break;
                case 10001:
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_ZoomOutValue");
                    break;
                case 10004:
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_FullScreenValue");
                    break;
                case 10005:
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_TMCValue");
                    break;
                case 10008:
                case 10009:
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_MapViewValue");
                    break;
                default:
                    break;
            }

            if (CldModeUtils.onCommClickHandler(CldModeBaseA1.this, widget.getId(),
                    mSysEnv, mResource,CldModeBaseA1.this.getApplication())) {
                return;
            }


            if (guidePresenter.onGuideWidgetClick(widget)) {
                onUpdate();
                return;
            }

            switch (widget.getId()) {
                case WIDGET_ID_BTN_SHUT:
                    if (isMapAniWorking) {
                        return;
                    }
                    showCanleNaviDialog();
                    break;
                case WIDGET_ID_BTN_SEE:
                    if(isMapAniWorking){
                        return;
                    }
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_WholeRoadValue");
                    HFButtonWidget btnSee = getButton(widget.getId());
                    if (btnSee == null) {
                        return;
                    }
                    // The button toggles: the first press shows the whole route and sets
                    // isNvChangeScale so the later return restores zoom. The second press pans
                    // back and scales with a 0 ms timeout, which returns to immersive mode at
                    // once.
                    if (!CldMapApi.isWholeRoute()) {
                        if (showWholeRoute()) {
                            refreshContinueBtnStatus(true);
                            onUpdate();
                        }
                        btnSee.setSelected(true);
                        if (!CldModeUtils.isPortraitScreen()) {
                            enableAbsorbNv(false);
                        }
                        isNvChangeScale = true;
                    } else {
                        moveAndChangeScale(0);
                    }
                    break;
                case WIDGET_ID_BTN_SETUP: {
                    if (isMapAniWorking) {
                        return;
                    }
                    // Records the orientation the user left from so changeOrientation ignores
                    // rotation while settings (F33) is open.
                    isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    HFModesManager.addMode(new Intent(), CldNaviCtx.getClass("F33"));
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_SettingValue");
                }
                break;
                case WIDGET_ID_BTN_CONTINUE:
                    // With the whole route shown, the overview is cancelled and the cursor goes
                    // back to mode 0. Otherwise the map pans and scales back. Immersive mode is
                    // then requested 500 ms later in both cases.
                    if (CldMapApi.isWholeRoute()) {
                    	getButton(WIDGET_ID_BTN_SEE).setSelected(false);
                        cancelWholeRoute();
                        refreshContinueBtnStatus(false);
                        if (!CldRoute.isYawingReplanningRoute()) {
                            mMapView.setCursorMode(0);
                        }
                        onUpdate();
                    } else {
                        moveAndChangeScale(8000);
                    }
                    a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 500);
                    break;
                case WIDGET_ID_BTN_BL:
                    if (isMapAniWorking) {
                        return;
                    }
                    // Reporting needs a network; otherwise a toast appears and nothing else
                    // changes.
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(CldNvBaseEnv.getAppContext(), "网络不给力,请检查网络连接!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
                    if(CldModeUtils.isShowPushUpLay()){
                    	CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                    }
                    updateLayerPosition(false);
                    updateTeamOverlayVisible(false,0);
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    HFModesManager.addMode(CldModeF32.class);
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_ReportValue");
                    break;
                case WIDGET_ID_BTN_SHARE:{
                	if (!CldModeUtils.checkNet()) {
                		ToastDialog.showToast(CldModeBaseA1.this.getContext(), "网络不给力，请检查网络连接");
                		return;
                	}
                	// A user who is not logged in is sent to login, but only when the GPS speed is
                	// 8 or less. mIsClickShareButton swallows the next orientation change, and
                	// both login callbacks return to this mode. A logged-in user goes straight to
                	// G3 with the joined team, or with -1 and empty names without one.
                	if(!CldKAccountAPI.getInstance().isLogined()){
                    	CldLocator.GPSInfo info = CldLocator.getGpsInfo();
                		if(info != null && info.dSpeed > 8){
                			ToastDialog.showToast(CldModeBaseA1.this.getContext(), "为了您的安全，请在停车后操作");
                			return;
                		}
                		// Marking the avoid layer as shown stops onAviod from reopening it after
                		// the share flow.
                		if(getLayer(5009).getVisible()){
                			CldAvoidUtils.mIsAvoidLayerShowed = true;
                		}
                    	cancelAvoidTask();
                        mIsClickShareButton = true;
                    	CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
                            @Override
                            public void onLoginResult(int errorCode) {
                                HFModesManager.returnMode();
                                switch (errorCode) {
                                    case 0:
                                        break;
                                    default:
                                        ToastDialog.showToast(CldModeBaseA1.this.getContext(), "登录失败");
                                        break;
                                }
                            }

                            @Override
                            public void onReturnResult() {
                            	HFModesManager.returnMode();
                            }
                        });
                	} else {
                		if(getLayer(5009).getVisible()){
                			CldAvoidUtils.mIsAvoidLayerShowed = true;
                		}
                		cancelAvoidTask();
                		CldKJoinTeam myTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
                		if(myTeam == null){
                			CldModeG3Util.jumpToG3(-1, "", "", true);
                		}
                		else{
                			CldModeG3Util.jumpToG3(myTeam.tid, myTeam.name, myTeam.destname, true);
                		}
                	}
                	CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Click_Share_Trip_In_Navi");
                }
                break;
                case 10040:
                case 10045:
                case 10052:
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadListValue");
                    HFModesManager.createMode(CldNaviCtx.getClass("T1"));
                    break;
                case 11064:
                    avoidUseNewRoute();
                    break;
                case WIDGET_ID_BTN_AVOID_USE_NEW_LOAD:
                    avoidUseNewRoute();
                    CldAvoidUtils.mIsAvoidLayerShowed = true;
                    moveTrafficLight(2);
                    CldNvStatistics.onEvent("eAvoid_Route", "wAvoid_Route_Use_New_Road");
                    break;
                case WIDGET_ID_BTN_AVOID_GONO:
                    cancelAvoidTask();
                    CldAvoidUtils.mIsAvoidLayerShowed = true;
                    break;
                case WIDGET_ID_BTN_TOGETHER:{
                	CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Navi_To_Team");
                    // The current angle view is saved in the static field before the travel UI
                    // takes over.
                    mMapAngleViewMode =  CldMapApi.getMapAngleView();
                	CldUiTravel.getInstance().clickTravelBtn(true);
                }
                break;
                case WIDGET_ID_BTN_USE:{
                	// Accepting the fellow notice closes the panel and stops its countdown.
                	// Portrait opens G11 with the notice's id, msg, name and content; landscape
                	// switches the share heartbeat itself and shows a toast.
                	getLayer(WIDGET_ID_LAY_FELLOW).setVisible(false);
                	if(fellowTimer != null){
                		fellowTimer.cancel(false);
                		fellowTimer = null;
                	}
                	if(CldModeUtils.isPortraitScreen()){
                		Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("G11"));
                		intent.putExtra("id", fellowBundle.getInt("id"));
                		intent.putExtra("msg", fellowBundle.getInt("msg"));
                		intent.putExtra("name", fellowBundle.getString("name"));
                		intent.putExtra("content", fellowBundle.getString("content"));
                		HFModesManager.createMode(intent);
                	}
                	else{
                		switchHeart();
                		ToastDialog.showToast("您已加入同路车队，可切至竖屏使用更多功能");
                	}
                	CldNvStatistics.onEvent("wAvoid_Route_Use_New_Road", "eTogether_Road_Use_Now");
                }
                break;
                case WIDGET_ID_BTN_IGNORE:{
                	getLayer(WIDGET_ID_LAY_FELLOW).setVisible(false);
                	if(fellowTimer != null){
                		fellowTimer.cancel(false);
                		fellowTimer = null;
                	}
                }
                break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean showWholeRoute() {
        CldMapApi.setSugRouteOverpassJVIsEnabled(false);
        calWholeRect();
        CldRoute.setRouteShowMode(0);
        return CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP,
                wholeRouteWidthP, wholeRouteHeightP);
    }
    /**
     * With a share code, a status-2 heartbeat is sent with the current location, or the N map
     * center when no location exists. On success it leaves the EC room and activates the team from
     * the fellow bundle. Without a share code the leave and activation happen at once, and both
     * activation callbacks ignore the result.
     */
    private void switchHeart() {
    	CldTravelUtil.scode = null;
    	if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            CldKSendShareHeartParm mSendShareHeartParm = new CldKSendShareHeartParm();
            if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null){
            	mSendShareHeartParm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
            mSendShareHeartParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            mSendShareHeartParm.status = 2;
            HPDefine.HPWPoint point = CldLocator.getLocationPosition();
            if(point == null){
            	point = new HPDefine.HPWPoint();
            	point.x = CldMapApi.getNMapCenter().x;
            	point.y = CldMapApi.getNMapCenter().y;
            }
            mSendShareHeartParm.reportx = (int)point.x;
            mSendShareHeartParm.reporty = (int)point.y;
            mSendShareHeartParm.reporttime = System.currentTimeMillis() / 1000;
            mSendShareHeartParm.scode = CldShareUtil.scode;
            mSendShareHeartParm.prefer = CldRoutePreUtil.getPreference();
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(mSendShareHeartParm, new ICldResultListener() {
                @Override
                public void onGetResult(int retCode) {
                    CldLog.i("clp", "F81--共享心跳返回码--"+retCode);
                    if(retCode == 0){
                        if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
                            CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                        }
                        CldKTeamAPI.getInstance().setTeamActive(fellowBundle.getInt("id"), true, new ICldResultListener() {
                            @Override
                            public void onGetResult(int retCode) {
                                
                            }
                        });
                    }
                }
            });
        } else {
            if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
                CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
            }
            CldKTeamAPI.getInstance().setTeamActive(fellowBundle.getInt("id"), true, new ICldResultListener() {
                @Override
                public void onGetResult(int retCode) {
                    
                }
            });
        }
    }
    @SuppressWarnings("deprecation")
    private boolean cancelWholeRoute() {
        CldMapApi.setSugRouteOverpassJVIsEnabled(true);
        CldRoute.setRouteShowMode(1);
        return CldMapApi.isWholeRoute() ? CldMapApi.cancelWholeRoute() : true;
    }

    /**
     * The only place besides enableAbsorbNv(false) that schedules the return to immersive mode.
     * The flag given becomes isNvChangeScale, and a timeout of 0 or less sends the message at
     * once.
     */
    public void resetAbsorb(boolean isNvGoinMessageTrue, int timeOut) {
        CldLog.i("比例尺", "resetAbsorb--isNvChangeScale--" + isNvChangeScale + "--isNvChange--" + isNvGoinMessageTrue);
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        isNvChangeScale = isNvGoinMessageTrue;
        if (timeOut > 0) {
            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, timeOut);
        } else {
            a1Handler.sendEmptyMessage(MSG_A1_NV_GOIN_ABSORB);
        }
    }

    /**
     * Pans from the B center to the N center, then animates the scale to level 2. When the
     * animation ends, the cursor returns to mode 0 and the whole route is cancelled with zoom
     * kept. The return to immersive mode is then scheduled after the given time with zoom restore.
     */
    private void moveAndChangeScale(final int time) {
        isMapAniWorking = true;
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        HFButtonWidget seeButton = getButton(WIDGET_ID_BTN_SEE);
        if (seeButton != null) {
            seeButton.setSelected(false);
        }
        refreshContinueBtnStatus(false);
        CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), false, new CldModeUtils.ISmoothMoveMapListener() {
            @Override
            public void onMoveEnd(HPDefine.HPWPoint point) {
                CldMapScaleAnimation scaleAnim = new CldMapScaleAnimation(
                        CldMapApi.getZoomLevel(), 2);
                scaleAnim.start(10);
                scaleAnim.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                    @Override
                    public void onAnimationStart(CldMapAnimation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(CldMapAnimation animation) {
                    }

                    @Override
                    public void onAnimationEnd(CldMapAnimation animation) {
                        isMapAniWorking = false;
                        if (!CldRoute.isYawingReplanningRoute()) {
                            mMapView.setCursorMode(0);
                        }
                        int scalIndex = CldMapApi.getZoomLevel();
                        wholeRouteCenter = CldMapApi.getMapCenter();
                        CldLog.i("比例尺", "缩放--moveAndChangeScale(final int resetTime)--onAnimationEnd1--scalIndex--" + scalIndex);
                        cancelWholeRoute();
                        CldLog.i("比例尺", "缩放--moveAndChangeScale(final int resetTime)--onAnimationEnd2--scalIndex--" + scalIndex);
                        CldMapApi.setZoomLevel(scalIndex);
                        resetAbsorb(true, time);
                        onUpdate();
                    }
                };
            }
        });
    }

    /**
     * Shows one POI in the pager (type 2) at the point returned by the position lookup; nothing
     * happens while a JV picture is displayed.
     */
    private void showSinglePoi(CldPositonInfos.PositionInfor infor) {
        if (CldGuide.isDisplayJvPic()) {
            return;
        }
        if (CldModeUtils.isPortraitScreen()) {
            CldPanelUtil.hideKclanLay(getCurrentMode());
        }
        CldWaterManager.setVisible(false);
        MapMarker marker = new MapMarker();
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = infor.poiX;
        point.y = infor.poiY;
        marker.setPosition(point);
        marker.setDataEx(infor);
        {
            updateLayerPosition(true);
            CldPanelUtil.hideKclanLay(getCurrentMode());
            ArrayList<Overlay> datas = new ArrayList<Overlay>();
            datas.add(marker);
            rSPoiUtil.showPoi(2, datas, 0);
        }
    }

    /**
     * A notice that arrived while the activity was stopped shows here without voice, because the
     * voice already played in 2236.
     */
    @Override
    public void onStart() {
    	CldLog.i(TAG, "onStart");
    	if(isAbsorbInNv && hasFellowNotice){
    		showFellowPanel(false);
    	}
    	super.onStart();
    }

    /**
     * Starts a 1-second countdown only when none is running; hasFellowNotice is cleared first so
     * it is not shown twice. Each tick runs on the UI thread: with countDown at 10 the panel shows
     * 10 down to 0 and closes on the eleventh tick.
     */
    private void showFellowPanel(boolean needVoice) {
    	hasFellowNotice = false;
    	if(fellowTimer == null){
    		countDown = 10;
    		if(needVoice){
    			CldTravelMsgUtil.startPlayVoice(fellowBundle.getString("content"), -1);
    		}
    		
        	fellowTimer = CldTask.schedule(new TimerTask() {
				@Override
				public void run() {
					((FragmentActivity)HFModesManager.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(CldModeUtils.isPortraitScreen()){
								getLayer(WIDGET_ID_LAY_FELLOW).setVisible(true);
								lblTogether.setText(fellowBundle.getString("content"));
								btnIgnore.setText("忽略("+ countDown +"s)");
					    		if(countDown == 0){
					    			getLayer(WIDGET_ID_LAY_FELLOW).setVisible(false);
					    			fellowTimer.cancel(false);
					    			fellowTimer = null;
					    		}
								countDown--;
							}
							else if(!CldGuide.isDisplayJvPic()){
								getLayer(WIDGET_ID_LAY_FELLOW).setVisible(true);
								lblTogether.setText(fellowBundle.getString("content"));
					    		if(countDown == 0){
					    			getLayer(WIDGET_ID_LAY_FELLOW).setVisible(false);
					    			fellowTimer.cancel(false);
					    			fellowTimer = null;
					    		}
								countDown--;
							}
						}
					});
				}
			}, 0, 1 * 1000);
    	}
    }
    
    /**
     * Zooms to the near-route search results, using only markers with positive coordinates. With
     * one or none, the route start and destination are added so at least two points are fitted;
     * one valid POI gives three points. isNvChangeScale is set even for a null bundle.
     */
    private void zoomScal(Bundle bundle) {
        CldLog.i("比例尺", "zoomScal--isNvChangeScale--true");
        if (bundle != null) {
            ArrayList markerList = (ArrayList) bundle.getSerializable("nr_searchResult_value");
            if (markerList != null && markerList.size() > 0) {
                ArrayList<HPDefine.HPWPoint> arrWPoint = new ArrayList<HPDefine.HPWPoint>();
                for (int i = 0; i < markerList.size(); i++) {
                    HPDefine.HPWPoint pt = ((MapMarker) markerList.get(i)).getPosition();
                    if (pt != null && pt.x > 0 && pt.y > 0) {
                        arrWPoint.add(pt);
                    }
                }
                if (arrWPoint.size() <= 1) {
                    arrWPoint.add(CldRoute.getStart().getPoint());
                    arrWPoint.add(CldRoute.getDestination().getPoint());
                }
                CldMapApi.zoomProperScal(arrWPoint, wholeRouteWidthP, wholeRouteHeightP, true, 8);
            }
        }
        isNvChangeScale = true;
    }

    /**
     * Type 0 shows only the "use new route" button 11064 and hides layer 5009. Other types show
     * layer 5009 with the tip text and start the countdown. Nothing happens in landscape while a
     * JV picture is displayed, and the layer is not reopened if already visible.
     */
    protected void showAvoidView(int type) {
        HFButtonWidget avoidOkButton = getButton(11064);
        HFLayerWidget layCube = getLayer(5009);
        if (type == 0) {
            if (CldGuide.isDisplayJvPic() && !CldModeUtils.isPortraitScreen()) {
                return;
            }
            CldAvoidUtils.trace("showAvoidView0");
            avoidOkButton.setVisible(true);
            layCube.setVisible(false);
            moveTrafficLight(2);
        } else {
            if (layCube.getVisible() || (CldGuide.isDisplayJvPic() && !CldModeUtils.isPortraitScreen())) {
                return;
            }
            CldAvoidUtils.trace("showAvoidView1");
            avoidOkButton.setVisible(false);
            layCube.setVisible(true);
            HFLabelWidget lblText = getLabel(11063);
            lblText.setText(CldAvoidUtils.getTipContent());
            startAvoidTask();
            moveTrafficLight(1);
        }
    }

    protected void startAvoidTask() {
        // mIsWaitChooseAvoidRoute ensures a single countdown task: it is set here and cleared by
        // cancelAvoidTask and the avoid-marker tap. The task starts with no delay, so the first
        // tick shows the full 10 seconds.
        if (!CldAvoidUtils.mIsWaitChooseAvoidRoute) {
            CldAvoidUtils.mIsWaitChooseAvoidRoute = true;
            mWaitTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (a1Handler != null) {
                        a1Handler.sendEmptyMessage(MSG_A1_AVOIDWAITTIME);
                    }
                }
            };
            mWaitTimer.schedule(mWaitTimerTask, 0, 1000);
        }
    }

    /**
     * Stops the countdown, hides both avoid widgets and moves the traffic light back to the
     * toolbar. The avoid state resets only if the avoid line was tapped.
     */
    protected void cancelAvoidTask() {
        if (mWaitTimerTask != null) {
            mWaitTimerTask.cancel();
            mWaitTimerTask = null;
        }
        CldAvoidUtils.setShowTips(false);
        CldAvoidUtils.mIsWaitChooseAvoidRoute = false;
        mWaitTime = 10;
        HFButtonWidget avoidOkButton = getButton(11064);
        HFLayerWidget layCube = getLayer(5009);
        avoidOkButton.setVisible(false);
        layCube.setVisible(false);
        moveTrafficLight(2);
        if (CldAvoidUtils.mIsClickAvoidLine) {
            CldAvoidUtils.mIsClickAvoidLine = false;
            CldAvoidUtils.reSet();
        }
    }

    @SuppressWarnings("deprecation")
    protected void refreshContinueBtnStatus(boolean visible) {
        boolean bJv = CldGuide.isDisplayJvPic();
        if (!CldModeUtils.isPortraitScreen()) {
            isShowContinue = visible;
            HFButtonWidget continueButton = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_CONTINUE);
            if (continueButton != null) {
                continueButton.setVisible(visible && !bJv && checkCanShowContinue());
            }
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_CONTINUE, visible && !bJv && checkCanShowContinue());
            CldModeUtils.setWidgetVisible(this, 11017, !visible && !bJv && CldGuideRecord.getInStance().isLocFInish());
            CldModeUtils.setWidgetVisible(this, 11018, !visible && !bJv && CldGuideRecord.getInStance().isLocFInish() && !checkCanShowContinue());
        } else {
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_CONTINUE, visible);
            CldModeUtils.setWidgetVisible(this, 11017, !visible);
        }
        getButton(WIDGET_ID_BTN_BL).setVisible(isShowBL());
    }
    
    /**
     * Portrait with exactly one team marker opens the personal layer and moves "layBottom"
     * directly above it; any other call hides it and clears team focus. Landscape only clears team
     * focus, and truck mode changes nothing.
     */
    private void updateTeamOverlayVisible(boolean visble,int size){
    	if(CldModeUtils.isTruckCarMode()){
        	return;
        }
    	if(CldModeUtils.isPortraitScreen()){
    		if(visble && size == 1){
    			HFLayerWidget bottomLayer = getLayer("layBottom");
    			HFWidgetBound bound = bottomLayer.getBound();
    			int height = bound.getHeight();
    			getLayer(WIDGET_ID_LAY_PERSONAL).setVisible(true);
    			bound.setTop(getLayer(WIDGET_ID_LAY_PERSONAL).getBound().getTop() - height);
    			bottomLayer.setBound(bound);
    		}
    		else{
    			getLayer(WIDGET_ID_LAY_PERSONAL).setVisible(false);
    			CldTravelOverlayUtil.clearTeamOverlayFocus();
    		}
    	}
    	else{
    		CldTravelOverlayUtil.clearTeamOverlayFocus();
    	}
    }
    
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_FELLOW, "layTogether", false);
        bindLayer(WIDGET_ID_LAY_BL_PROMOTE, "layPrompt", false);

        bindLayer(3000, "layPage", false);
        bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", true);
        bindLayer(WIDGET_ID_LAYER_CUR_ROAD, "layCurRoad", false);
        if (CldModeUtils.isPortraitScreen()) {
            bindLayer(WIDGET_ID_LAY_PERSONAL, "layPersonal",false);
            getLayer(WIDGET_ID_LAY_TOOLBAR).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        bindLayer(WIDGET_ID_LARER_BOTTOM, "layBottom", true);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
        bindLayer(WIDGET_ID_LAY_MIDDLE, "layMiddle", false);
        // Outside truck mode, layers for enterprise, limits and portrait-only event and traffic
        // panels start hidden.
        if (!CldModeUtils.isTruckCarMode()) {
            getLayer("layEnterprise").setVisible(false);
            getLayer("layLimit").setVisible(false);
            if (CldModeUtils.isPortraitScreen()) {
                getLayer("layKyouEvents1").setVisible(false);
                getLayer("layNothing").setVisible(false);
                getLayer("layRemind").setVisible(false);
                getLayer("layTraffic1").setVisible(false);
                getLayer("layTraffic2").setVisible(false);
                getLayer("layTraffic3").setVisible(false);
            }
        }
        return false;
    }

    private MyAvoidListener avoidListener = new MyAvoidListener();

    /**
     * Called by CldAvoidUtils.getAvoidInfo on each 1030 pass. && binds tighter than ||, so the
     * layer opens when the tip flag is set and either the fork is within 2000 and the prompt not
     * yet shown, or the avoid line was tapped. For example, a fork at 1500 opens the layer, a fork
     * at 0 changes nothing, and 2500 shows only button 11064.
     */
    class MyAvoidListener implements CldAvoidUtils.CldAvoidListener {

        @Override
        public void onAviod(HPRoutePlanAPI.HPRpAcirtRouteInfo mHPRpAcirtRouteInfo) {
            if (mHPRpAcirtRouteInfo != null) {
                if (mHPRpAcirtRouteInfo.bDisplayTip && (mHPRpAcirtRouteInfo.lForkRemDistance <= 2000 && !CldAvoidUtils.mIsAvoidLayerShowed || CldAvoidUtils.mIsClickAvoidLine)) {
                    if (mHPRpAcirtRouteInfo.lForkRemDistance > 0)
                        showAvoidView(1);
                } else {
                    showAvoidView(0);
                }
            }
        }

        @Override
        public void onNoAvoid() {
            cancelAvoidTask();
            CldAvoidUtils.clearMarker();
        }
    }

    /**
     * Runs when the progress dialog is cancelled: planning is aborted and the route is torn down
     * through MSG_A1_CANCEL_ROUTE.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
        if (null != a1Handler) {
            a1Handler.sendEmptyMessage(MSG_A1_CANCEL_ROUTE);
        }
    }

    /**
     * After the base layout reset, the map and JV bounds kept by CldMapUpdateListener are
     * recomputed and the guide displayer repositioned. An open POI pager is resized, and the view
     * tag of image 11069 is cleared.
     */
    @Override
    protected void resetLayout() {
        super.resetLayout();
        CldMapUpdateListener.setmMapBoundportrait(getImage("imgBGInformation").getBound());
        HFBaseWidget jvImg = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11037);
        CldAUtil.resetHalfJVBound(jvImg, CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11042), findWidgetByName("imgClose"));
        if (jvImg != null) {
            CldMapUpdateListener.setmHaldJvBound(jvImg.getBound());
            CldLog.i("JV--JV", "A1--resetLayout--JV显示框--top--" + jvImg.getBound().getTop() + "--height--" + jvImg.getBound().getHeight());
        }
        if (guidePresenter != null && guidePresenter.getCldGuideDisplayer() != null) {
        	guidePresenter.getCldGuideDisplayer().resetPosition();
            CldCmGuideCommon.initlayers(guidePresenter.getCldGuideDisplayer());
            if (jvImg != null && jvImg.getBound() != null) {
                guidePresenter.getCldGuideDisplayer().resetJVLineTop(jvImg.getBound().getTop() + jvImg.getBound().getHeight() + HFModesManager.getScaleXY(false, 50));
            }
        }
        if (isShowViewPager) {
            rSPoiUtil.refreshLayoutSize();
        }
        HFBaseWidget imgJV1 = CldModeUtils.findWidgetById(this, 11069);
        if (imgJV1 != null) {
            if (imgJV1.getObject() != null) {
                imgJV1.getObject().setTag(null);
            }
        }
    }

    /**
     * Each subclass supplies its traffic light widget for the given mode; initData accepts null
     * and then skips all light handling.
     */
    protected abstract CldTrafficLight getTrafficLight(HFModeWidget pMode);

    @Override
    protected String getModeName(){
        return "A1.lay";
    }
}
