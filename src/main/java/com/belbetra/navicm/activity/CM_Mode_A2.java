/*
 * Runs the simulated-navigation map screen built from layout "A2.lay". onInit prepares the map and
 * system environment, binds layout widgets and layers to numeric ids, sets five emulator speed
 * levels, starts emulation and syncs the speed and pause buttons. Each onUpdate redraws the map
 * and uses changeUI to show or hide layers by junction-view display, highway, tunnel and pause
 * state. Clicks go to HMIOnCtrlClickListener, posted messages to HMIWorkerHandler or
 * HMIOnMessageListener, and the satellite panel is refreshed once a second by a Timer that posts
 * to handlerGps. MirrorReflect draws the lane images.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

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
import cnv.hf.widgets.HFWidgetBound;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;

import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.Timer;
import java.util.TimerTask;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_A2 extends BaseHFModeFragment {

    /** 触摸导航按钮和返回按钮 */
    private static final int WIDGET_SM_BTN_EMUSTOP = 1;
    /**
     * Ids 1 to 8 are given to buttons in initControls and matched in
     * HMIOnCtrlClickListener.onClick. WIDGET_SM_BTN_EMUPAUSE is also looked up by id to swap its
     * state drawables, and id 6 (the junction-view show button) is toggled in changeUI.
     */
    private static final int WIDGET_SM_BTN_EMUPAUSE = 2;
    private static final int WIDGET_SM_BTN_EMUDES = 3;
    private static final int WIDGET_SM_BTN_EMUINC = 4;
    private static final int WIDGET_SM_BTN_JVHIDE = 5;
    private static final int WIDGET_SM_BTN_JVSHOW = 6;
    private static final int WIDGET_SM_BTN_FUNCTION = 7;
    private static final int WIDGET_SM_BTN_FUNCTION_ = 8;
    private static final int WIDGET_ID_BTN_RIGHT_VIEWSWITCH = 13;
    /**
     * Not a widget id: this is the message code that the Timer task posts to handlerGps to refresh
     * the satellite panel.
     */
    private final int WIDGET_ID_UPDATE_GPS = 100;
    public static final int WIDGET_ID_IMG_FROSTING = 9;
    /**
     * Upper bound on lanes drawn by MirrorReflect; extra lanes reported by guidance are not drawn.
     */
    private static final int LANE_MAX_NUMS = 6;
    private static final int WIDGET_ID_LAY_SATELLITE = 18;
    private static final int WIDGET_ID_LAY_ALL_GRAY = 10;
    private static final int WIDGET_ID_LAY_CENTER_CTROL = 11;
    private static final int WIDGET_ID_LAY_RIGHT_FUNCTION = 12;
    private static final int WIDGET_ID_IMG_LANE_SHOWBG = 14;
    private static final int WIDGET_ID_IMG_LANE_BG = 15;
    private static final int WIDGET_ID_LAY_BOTTOM_POIRODE = 16;
    private static final int WIDGET_ID_IMG_LANE_SHOWBG_T = 17;
    private static final int WIDGET_ID_IMG_LANE_SHOWBG_TT = 19;

    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Created in initMapView; sendMessage returns 0 and posts nothing while it is null.
     */
    private HMIWorkerHandler mWorkerHandler = null;

    private Resources resources = null;
    /**
     * True while the satellite/control panel is open; changeUI shows the center control, function
     * layer and frosting image only when this is set and the junction view is hidden.
     */
    private boolean isShowCenterCtrl = false;
    /**
     * The one pending one-shot refresh task, or null; startTask replaces it and cancelTask clears
     * it.
     */
    private TimerTask gpsGask = null;
    /**
     * Shared by every refresh task; onDestroy cancels it, and Timer.schedule throws
     * IllegalStateException after that.
     */
    private Timer timer = new Timer();
    HFImageWidget img, img_t, img_tt;
    /**
     * Left edge of "layScale" as laid out, captured by initControlsPos and restored by
     * updateWidgetPos whenever the junction view is hidden.
     */
    private int scalLeft_src = 0;
    HFLayerWidget pLayScal;

    /**
     * Junction type seen by the previous changeUI call; lets the junction view be switched on only
     * when the type changes from 0 to non-zero.
     */
    private int lastType = 0;
    private boolean isDispJv;
    /**
     * Set in initLayersId; onUpdate reads its height on every call, so initLayersId has to run
     * before the first onUpdate.
     */
    private HFLayerWidget hfLayerInducedInfo;

    // 导引信息区高度
    public static int layInducedInfoHeight = 0;

    @Override
    protected String getModeName() {
        return "A2.lay";
    }

    /**
     * Order matters: initMapView sets mSysEnv and mMapView, which the later steps use;
     * initControls registers the pause button that changeButtonStatus looks up; initControlsPos
     * records the original zoom-layer position before any repositioning; emulator levels are set
     * before start.
     */
    @Override
    protected boolean onInit() {
        initMapView();
        initControls();
        initLayersId();
        initControlsPos();
        initWidgtVisible();
        setEmuLevel(mSysEnv);
        startEmu(mSysEnv);
        changeButtonStatus(mSysEnv);
        NaviAppUtil.onUmengEvent("CMRP_EMU");
        HMIModeUtils.displaySatelliteInfo(this);
        return true;
    }

    /**
     * The three arrays are read in parallel by level index, with five levels (max level = array
     * length = 5) and start level 2. For example, level 2 pairs speed 25, sleep time 500 and step
     * 15. changeButtonStatus and showSpeedTip assume the same range, 0 to 4.
     */
    protected void setEmuLevel(HPSysEnv sysEnv) {
        HPEmuAPI.HPEmuSysSettings sysSettings;
        sysSettings = new HPEmuAPI.HPEmuSysSettings();
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        short[] sleepTimeArray = new short[] {2000, 1000, 500, 450, 400};
        sysSettings.setSpeedArray(new short[] {5, 15, 25, 50, 90});
        sysSettings.setSleepTimeArray(sleepTimeArray);
        sysSettings.setStepArray(new short[] {5, 10, 15, 20, 25});
        sysSettings.setMaxLevel(sleepTimeArray.length);
        sysSettings.setStartedLevel(2);
        emuApi.setSysSettings(sysSettings);
    }

    protected void startEmu(HPSysEnv sysEnv) {
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        emuApi.start();
    }

    protected void stopEmu(HPSysEnv sysEnv) {
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        emuApi.stop();
    }

    protected void pauseEmu(HPSysEnv sysEnv, boolean paused) {
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        emuApi.pause(paused);
    }

    /**
     * Called from HMIWorkerHandler on message 1025; resumes the emulator and then refreshes the
     * whole screen.
     */
    protected void continueEmu() {
        HPEmuAPI emuApi = mSysEnv.getEmuAPI();
        emuApi.continueWith();
        onUpdate();
    }

    /**
     * 控制界面左侧放大缩小的位置
     */
    private void initControlsPos() {
        // Must run before updateWidgetPos first moves the layer, otherwise the shifted position
        // would be saved as the original.
        HFLayerWidget pScal = getLayer("layScale");
        HFWidgetBound bound_src = pScal.getBound();
        scalLeft_src = bound_src.getLeft();
    }

    /**
     * With the junction view shown, the zoom layer is moved so its right edge lines up with
     * btnZoomOut's right edge: left = zoomOutLeft + zoomOutWidth - layerWidth. For example, left
     * 200, width 60 and layer width 100 give 160. Otherwise the saved scalLeft_src is restored.
     */
    private void updateWidgetPos() {
        HFWidgetBound bound_dst = new HFWidgetBound();
        HPMapView pMapView = sysEnv.getMapView();
        isDispJv = pMapView.isDisplayJV();
        HFLayerWidget pLayScal = getLayer("layScale");
        HFButtonWidget pbtnZoomOut = getButton("btnZoomOut");
        // Starts from the current bound so that only the left coordinate changes.
        bound_dst.setBound(pLayScal.getBound());
        bound_dst.setLeft(scalLeft_src);
        if (isDispJv) {
            int left = pbtnZoomOut.getBound().getLeft() + pbtnZoomOut.getBound().getWidth()
                    - pLayScal.getWidth();
            bound_dst.setLeft(left);
        }
        pLayScal.setBound(bound_dst);
        pLayScal.invalidate();
    }

    /**
     * Reads the current emulator level and redraws the speed controls. When paused, both speed
     * buttons are disabled and the paused variant of the speed image is shown. When running,
     * reduce is disabled only at level 0 and increase only at level 4. A level outside 0 to 4
     * leaves imgSpeed and the enabled states unchanged. The pause button's four state drawables
     * are swapped between two sets.
     */
    protected void changeButtonStatus(HPSysEnv sysEnv) {
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        HPDefine.HPIntResult maxlevel = new HPDefine.HPIntResult();
        HPDefine.HPIntResult Currentlevel = new HPDefine.HPIntResult();
        // Fills both result holders in place; only the current level is read below.
        emuApi.getLevel(maxlevel, Currentlevel);
        if (emuApi.isPaused()) {
            HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", false);
            HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", false);
            if (Currentlevel.getData() == 0) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11221);
            }
            else if (Currentlevel.getData() == 1) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11311);
            }
            else if (Currentlevel.getData() == 2) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11231);
            }
            else if (Currentlevel.getData() == 3) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11321);
            }
            else if (Currentlevel.getData() == 4) {
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11241);
            }
            HMIModeUtils.setWidgetDrawable(this, 0, "btnSpeed", 42421);
            HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_SM_BTN_EMUPAUSE);
            buttonWidget.setStateDrawable(2, 42390, 2, 42391, 2, 42391, 2, 42391);
        } else {
            if (Currentlevel.getData() == 0) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", false);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11220);
            }
            else if (Currentlevel.getData() == 1) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11310);
            }
            else if (Currentlevel.getData() == 2) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11230);
            }
            else if (Currentlevel.getData() == 3) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", true);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11320);
            }
            else if (Currentlevel.getData() == 4) {
                HMIModeUtils.setWidgetEnabled(this, 0, "btnReduce_", true);
                HMIModeUtils.setWidgetEnabled(this, 0, "btnIncrease", false);
                HMIModeUtils.setWidgetDrawable(this, 0, "imgSpeed", 11240);
            }
            HMIModeUtils.setWidgetDrawable(this, 0, "btnSpeed", 42420);
            HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_SM_BTN_EMUPAUSE);
            buttonWidget.setStateDrawable(2, 42380, 2, 42381, 2, 42381, 2, 42381);
        }
    }

    /**
     * 展示速度级别提示框
     */
    private void showSpeedTip() {
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        HPDefine.HPIntResult maxlevel = new HPDefine.HPIntResult();
        HPDefine.HPIntResult Currentlevel = new HPDefine.HPIntResult();
        emuApi.getLevel(maxlevel, Currentlevel);
        if (Currentlevel.getData() == 0) {
            Toast.makeText(getContext(), "已是最小级别", Toast.LENGTH_SHORT).show();
        } else if (Currentlevel.getData() == 4) {
            Toast.makeText(getContext(), "已是最大级别", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the whole-view flag, marks mode id 2, takes the system environment from the
     * application and creates the worker handler. The saved rc mode goes into isDrawTmc and rc
     * mode is turned off while this screen is active; onClose sets it back from isDrawTmc.
     */
    protected boolean initMapView() {
        if (HMIMapSurround.isWholeView) {
            HMIMapSurround.isWholeView = false;
        }
        HMIModeUtils.currentModeId = 2;
        this.setModeId(2);
        mSysEnv = ((NaviApplication) getApplication()).getSysEnv();
        mWorkerHandler = new HMIWorkerHandler(this);
        mMapWidget = getMapWidget();
        mMapView = mMapWidget.getMapView();

        resources = getContext().getResources();
        // The shared settings object; the view-mode button later writes the chosen map view mode
        // into it.
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        isDrawTmc = initializationBeansKey.getRcmode();
        if (isDrawTmc) {
            KClanKTMCHelper.setRcMode(false);
        }
        return true;
    }

    /**
     * Binds each layout widget name to the numeric id used by changeUI, the click switch and the
     * id lookups. Only widgets that react to taps get the listener; display-only widgets get null.
     */
    protected void initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // 初始化通用按钮
        HMIModeUtils.initCommonControls(this, listener);
        this.setModeId(2);
        HMIModeUtils.initControl(10500, this, "lblCurRoad", null,
                true, true);
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG, this, "imgBGLane_Information", null,
                false, true);// 右侧-车道矢量图背景
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_BG, this, "imgBGLane_Information_", null,
                false, true);// 右侧-道路名称底色
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG_T, this, "imgDirection", null, false,
                true);// 右侧-车道矢量图
        HMIModeUtils.initControl(WIDGET_ID_IMG_LANE_SHOWBG_TT, this, "imgBGDirection", null, false,
                true);// 右侧-车道矢量图与下方阴影
        HMIModeUtils.initControl(100170, this,
                "imgDirectionArrow", listener);// 方向箭头
        HMIModeUtils.initControl(100171, this, "imgInduce", listener);// 诱导矢量图
        HMIModeUtils.initControl(100173, this, "lblsz", listener);// 左侧-城市名称
        HMIModeUtils.initControl(100174, this, "lblla", listener);// 左侧-时间
        HMIModeUtils.initControl(100177, this, "lblDIS", listener);// 左侧-距离
        HMIModeUtils.initControl(100290, this, "imgBGHalfJv", null);// 半立交底图
        HMIModeUtils.initControl(100294, this, "pgbJVProgress",
                null);// 进度
        HMIModeUtils.initControl(100296, this, "lbljvdis", null);// 距离
        HMIModeUtils.initControl(100203, this,
                "pgbDigital_Progress_Bar", null);// 进度条
        HMIModeUtils.initControl(100202, this, "imgCamera", null);// 摄像头图标
        HMIModeUtils.initControl(100298, this,
                "imgNextIntersection", null);// 下一路口图标

        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUPAUSE, this, "btnSuspended", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUSTOP, this, "btnReturn", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUDES, this, "btnReduce_", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_EMUINC, this, "btnIncrease", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_JVSHOW, this, "btnBGNJvRdInfo", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_JVHIDE, this, "btnBGNJvRdInfo_O", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_FUNCTION, this, "btnSatellite", listener);
        HMIModeUtils.initControl(WIDGET_SM_BTN_FUNCTION_, this, "btnSatelliteBit", listener);
        HMIModeUtils.initControl(WIDGET_ID_IMG_FROSTING, this, "imgFrosting", listener, false, true);

        HMIModeUtils.initControl(100198, this, "lblszone", null);
        HMIModeUtils.initControl(100199, this, "lbllatwo",
                null);
        HMIModeUtils.initControl(100191, this, "lblSmallName", null);// 小。名称
        HMIModeUtils.initControl(100192, this, "lblSmallDis", null);// 小。距离
        HMIModeUtils.initControl(100193, this, "lblMiddleName",
                null);// 中。名称
        HMIModeUtils.initControl(100194, this, "lblMiddleDis", null);// 中。距离
        HMIModeUtils.initControl(100196, this, "lblLargeDis", null);// 大。
        HMIModeUtils.initControl(100188, this, "imgHWSmallIcon",
                null);// 小。图标
        HMIModeUtils.initControl(100189, this, "imgHWMiddleIcon",
                null);// 中。图标
        HMIModeUtils.initControl(100190, this, "imgHWLargeIcon",
                null);// 大。图标
        HMIModeUtils.initControl(100185, this,
                "imgBGBackground", null);// 大。底
        HMIModeUtils.initControl(100186, this,
                "imgBGBackground_", null);// 中。底
        HMIModeUtils.initControl(100187, this,
                "imgBGBackground_T", null);// 小。底

        HMIModeUtils.initControl(100300, this,
                "imgService_Arrow3", null);// 箭头三
        HMIModeUtils.initControl(100301, this,
                "imgService_Arrow2", null);// 箭头二
        HMIModeUtils.initControl(100302, this,
                "imgService_Arrow1", null);// 箭头一

        HMIModeUtils.initControl(2014030301, this,
                "lblServiceArea_One", null, false, true);// 服务区
        HMIModeUtils.initControl(2014030302, this,
                "lblServiceArea_One2", null, false, true);// 服务区 距离
        HMIModeUtils.initControl(2014030303, this,
                "lblServiceArea_Two_", null, false, true);// 货车位
        HMIModeUtils.initControl(2014030304, this,
                "lblServiceArea_Two_1", null, false, true);// 货车位 距离
        HMIModeUtils.initControl(2014030305, this,
                "lblServiceArea_Two__", null, false, true);// 卫生间
        HMIModeUtils.initControl(2014030306, this,
                "lblServiceArea_Two__1", null, false, true);// 卫生间 距离
        HMIModeUtils.initControl(2014030307, this,
                "lblServiceArea_TO", null, false, true);// 服务区名称
        HMIModeUtils.initControl(2014030308, this,
                "lblServiceArea_TO1", null, false, true);// 服务区距离
        HMIModeUtils.initControl(2014030309, this,
                "lblServiceArea_TW", null, false, true);// 距离复数
        HMIModeUtils.initControl(2014030310, this,
                "lblServiceArea_TW1", null, false, true);// 复数距离
        HMIModeUtils.initControl(2014030311, this,
                "lblServiceArea_TT", null, false, true);// 出口
        HMIModeUtils.initControl(2014030312, this,
                "lblServiceArea_TT1", null, false, true);// 出口距离

        HMIModeUtils.initControl(2014030313, this,
                "imgServiceArea_Two_L", null, true, true);// 货车位、卫生间按钮
        HMIModeUtils.initControl(2014030314, this,
                "imgServiceArea_Line", null, true, true);// 分割线
        HMIModeUtils.initControl(2014030315, this,
                "imgServiceArea_Lines", null, true, true);// 分割线

        HMIModeUtils.initControl(2014030318, this,
                "imgBGServiceArea_One", null);// 一个服务区显示时底
        HMIModeUtils.initControl(2014030317, this,
                "imgBGServiceArea_Two", null);// 两行服务区显示时底
        HMIModeUtils.initControl(2014030316, this,
                "imgBGServiceArea_TT", null);// 多行服务区显示时底

        // 右侧放大，全览控制按钮
        HMIModeUtils.initControl(WIDGET_ID_BTN_RIGHT_VIEWSWITCH, this, "btnFuck", listener, true,
                true);
        // 初始化卫星图层
        HMIModeUtils.initLayer(WIDGET_ID_LAY_SATELLITE, this, "laySatellite", true);

        // The two lane-image widgets draw their contents through MirrorReflect rather than a fixed
        // drawable.
        img = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBGLane_Information");
        if (img != null) {
            img.setOnDrawListener(new MirrorReflect());
        }
        img_t = (HFImageWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_IMG_LANE_SHOWBG_T);
        if (img_t != null) {
            img_t.setOnDrawListener(new MirrorReflect());
        }

        // Gives the pause button its running-state drawables; changeButtonStatus swaps them on
        // every pause toggle.
        HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_SM_BTN_EMUPAUSE);
        buttonWidget.setStateDrawable(2, 42380, 2, 42381, 2, 42381, 2, 42381);

        pLayScal = getLayer("layScale");
        // Routes mode messages to HMIOnMessageListener: 1027 and 10000 redraw the map and 1030
        // runs a full onUpdate.
        setOnMessageListener(new HMIOnMessageListener());

    }

    /**
     * These layers start out hidden; changeUI shows them later only while isShowCenterCtrl is
     * true.
     */
    private void initWidgtVisible() {
        HMIModeUtils.initLayer(WIDGET_ID_LAY_CENTER_CTROL, this, "layCenterControl", false);// 展开
        HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_FUNCTION, this, "layFunction", false);
    }

    /**
     * Registers the layer ids that changeUI passes to setLayerVisible; a layer not registered here
     * cannot be toggled by id.
     */
    protected void initLayersId() {
        HMIModeUtils.initLayer(100219, this, "layicon");// 右侧区域
        HMIModeUtils.initLayer(100225, this, "layToolbarONE");// 左上角放大缩小悬浮区
        HMIModeUtils.initLayer(100227, this,
                "layInducedInformation");// 显示车道及诱导区域(背景图)
        // Kept right after the layer is registered so onUpdate can publish its height.
        hfLayerInducedInfo = findLayerByName("layInducedInformation");

        HMIModeUtils.initLayer(100229, this, "layInducedInformation");// 显示车道及诱导区域(方向箭头区域)
        HMIModeUtils.initLayer(100228, this, "layInducedInformation_");// 显示车道及诱导区域(方向箭头文字区域)

        HMIModeUtils.initLayer(100230, this, "layLeftHighway",
                false);// 左上角高速区域
        HMIModeUtils.initLayer(100231, this, "layLeftHighway_", false);
        HMIModeUtils.initLayer(100232, this, "layTopPrintJV");// 半立交
        HMIModeUtils.initLayer(100233, this, "layTopPrintJV_");// 全文字立交
        HMIModeUtils.initLayer(100235, this, "layCamera");// 摄像头区域
        HMIModeUtils.initLayer(100237, this,
                "layServiceArea_One1", false);// 服务区一行单独显示
        HMIModeUtils.initLayer(100238, this,
                "layServiceArea_Two", false);// 服务区两行显示
        HMIModeUtils.initLayer(100239, this,
                "layServiceArea_TT", false);// 服务区多行显示
        HMIModeUtils.initLayer(1990, this, "layRoad", false);// 道路切换提示区域
        HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_POIRODE, this, "layCurRoad", false);// 出现异常道路名称显示
    }

    /**
     * 更新地图
     */
    public void updateMap() {
        if (mMapWidget != null)
            mMapWidget.update(true);
    }

    /**
     * Resyncs the speed and pause buttons when the screen is shown again, since the emulator state
     * may have changed meanwhile.
     */
    @Override
    protected boolean onReEnter() {
        HPEmuAPI emuApi = mSysEnv.getEmuAPI();
        emuApi.isPaused();
        changeButtonStatus(mSysEnv);
        return false;
    }

    /**
     * Full refresh: rebinds and redraws the map, recomputes visibility in changeUI, then draws the
     * guidance arrow, road name and camera info. Pause, speed and junction-view clicks, message
     * 1030 and continueEmu all end here.
     */
    @Override
    protected boolean onUpdate() {
        if (mMapWidget != null) {
            mMapWidget.bindMapView();
        }
        updateMap();
        changeUI(mSysEnv);

        HMIMapSurround.drawGuideInfo(mSysEnv, this);// 右上角诱导箭头
        HMIMapSurround.drawRoadName(mSysEnv, this);
        HMIMapSurround.drawCameraAndSafety(mSysEnv, this);
        layInducedInfoHeight = hfLayerInducedInfo.getHeight();
        return true;
    }

    /**
     * Reads the current guidance info and sets the visibility of every mode layer. The junction
     * view is turned on automatically only when the junction type changes from 0 to non-zero. For
     * example, with types 0, 3, 3 and the user hiding the view after the first 3, the second 3
     * sees lastType 3 and leaves it hidden.
     */
    protected void changeUI(HPSysEnv sysEnv) {
        HPMapView pMapView = sysEnv.getMapView();
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPLocAPI pLocApi = sysEnv.getLocAPI();
        HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
        int laneNums = gdInfo.getJv().getNumOfLanes();
        int type = gdInfo.getJv().getType();
        isDispJv = pMapView.isDisplayJV();
        if (type != 0 && lastType == 0 && isDispJv == false) {
            pMapView.setDisplayJV(true);
            isDispJv = true;
        }

        lastType = type;
        boolean isTunnel = pLocApi.isTunnel();
        boolean isPaused = mSysEnv.getEmuAPI().isPaused();
        // Id 6 is the junction-view show button: visible only when a junction exists, its view is
        // hidden and emulation is running.
        HMIModeUtils.setWidgetVisible(this, 6, (type > 0 && isDispJv == false) && !isPaused);
        HMIModeUtils.setLayerVisible(this, 100236, isTunnel);
        // The guidance area layers are hidden while the junction view is shown, on a highway, or
        // while paused.
        HMIModeUtils.setLayerVisible(this, 100227,
                (isDispJv == false && !pLocApi.isHighWay() && !isPaused));
        HMIModeUtils.setLayerVisible(this, 100229,
                (isDispJv == false && !pLocApi.isHighWay() && !isPaused));
        HMIModeUtils.setLayerVisible(this, 100228,
                (isDispJv == false && !pLocApi.isHighWay() && !isPaused));
        HMIModeUtils.setLayerVisible(this, 100219, isDispJv == false);
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_RIGHT_FUNCTION, isDispJv == false
                && isShowCenterCtrl);
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_CENTER_CTROL, isDispJv == false
                && isShowCenterCtrl);
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_FROSTING, isDispJv == false
                && isShowCenterCtrl);
        HMIModeUtils.setLayerVisible(this, 100235,
                (isDispJv == false && !isPaused));
        HMIModeUtils.setLayerVisible(this, 100230, isDispJv == false
                && !isPaused);
        HMIModeUtils.setLayerVisible(this, 100231, (isDispJv == false
                && !isPaused));
        // The junction-view layers appear only while the view is displayed and emulation is
        // running.
        HMIModeUtils.setLayerVisible(this, 100232,
                (isDispJv == true && mSysEnv.getEmuAPI().isPaused() == false));// 半立交
        HMIModeUtils.setLayerVisible(this, 100233,
                (isDispJv == true && mSysEnv.getEmuAPI().isPaused() == false));// 多文字立交
        // The lane background widgets need both a shown junction view and at least one lane; the
        // lane image itself stays visible and MirrorReflect draws nothing when there are no lanes.
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_BG, (isDispJv == true && laneNums>0));
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_SHOWBG, (isDispJv == true && laneNums>0));
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_SHOWBG_T, true);
        HMIModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_LANE_SHOWBG_TT, laneNums>0);
        HMIModeUtils.setLayerVisible(this, 10500, isDispJv == false);
        HMIModeUtils.setLayerVisible(this, 100218, isDispJv == false);
        HMIModeUtils.setLayerVisible(this, 100224,
                isDispJv == false);
        HMIModeUtils.setLayerVisible(this, 100221,
                isDispJv == false);
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_SATELLITE, isDispJv == false);
        // Highway service info is hidden when off the highway with no planned route, or whenever
        // emulation is paused.
        if ((!pLocApi.isHighWay() && !HMIMapSurround.isPlanedRoute(mSysEnv)) || isPaused) {
            HMIModeUtils.hideHWService(this);
        }

        // Forces the lane image to redraw through MirrorReflect with the latest lane states.
        img_t.update();
        // The bottom road-name layer is shown only when label 10500 holds non-blank text; for
        // example, "  " trims to empty and hides it.
        HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_POIRODE,
                !TextUtils.isEmpty(((TextView) HMIModeUtils.findWidgetById(this,
                        10500).getObject()).getText().toString()
                        .trim()) ? true : false);

        // Runs last so the zoom layer is placed for the junction-view state decided above.
        updateWidgetPos();
    }

    /**
     * Prepares the shared map state before leaving: drops the whole-route view, sets the master
     * rectangle to the full display and its center to the midpoint, then centers the map on the
     * route start. On a 1280x720 display this gives right 1279, bottom 719 and center (639, 359).
     * The whole block is skipped when the activity or window manager is null.
     */
    protected void restoreScene() {
        HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        HPMapView pMapView = sysEnv.getMapView();
        mMapWidget.cancelWholeRoute();
        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();

        FragmentActivity act = getActivity();
        if (act != null && act.getWindowManager() != null) {
            Display display = act.getWindowManager().getDefaultDisplay();
            hmi_gvp.getMaster().setTop(0);
            hmi_gvp.getMaster().setLeft(0);
            hmi_gvp.getMaster().setRight(display.getWidth() - 1);
            hmi_gvp.getMaster().setBottom(display.getHeight() - 1);
            hmi_gvp.getCenter().setX((short) ((display.getWidth() - 1) / 2));
            hmi_gvp.getCenter().setY((short) ((display.getHeight() - 1) / 2));
            pRpApi.getStarted(startPos);
            pMapView.setCenter(0, startPos.getPoint());
        }
    }

    /**
     * 关闭当前场景
     */
    @Override
    protected boolean onClose() {
        mMapWidget.cancelWholeRoute();
        KClanKTMCHelper.setRcMode(isDrawTmc);
        return true;
    }

    /**
     * Posts msgId with params1 to the worker handler; in_Handle and params2 are not passed on.
     * Returns msgId when posted and 0 when there is no handler.
     */
    @Override
    public int sendMessage(Object in_Handle, int msgId, Object params1, Object params2) {
        if (mWorkerHandler != null) {
            Message msg = mWorkerHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = params1;
            mWorkerHandler.sendMessage(msg);
        } else {
            msgId = 0;
        }
        return msgId;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            int widgetId = sender.getId();
            // Clicks are acted on only when NaviAppUtil.isFastDoubleClick() returns true. Shared
            // controls are handled by onCommClickHandler first, then the mode-specific ids below.
            if (NaviAppUtil.isFastDoubleClick()) {
                HMIModeUtils.onCommClickHandler(CM_Mode_A2.this, sender.getId(), mSysEnv, resources, getApplication());
                switch (widgetId) {
                    case WIDGET_SM_BTN_EMUSTOP:
                        // Records "A2" as the mode being left, then stops emulation, restores the
                        // scene and exits, in that order.
                        HMIModeUtils.HMIGlobalVars mHMIGlobalVars = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
                        mHMIGlobalVars.fromModeName = "A2";
                        HPEmuAPI emuApi = mSysEnv.getEmuAPI();
                        emuApi.stop();
                        restoreScene();
                        HFModesManager.exitMode();
                        break;
                    case WIDGET_SM_BTN_EMUPAUSE:
                        emuApi = mSysEnv.getEmuAPI();
                        // Toggles pause, then refreshes the buttons and the full UI, because many
                        // layers in changeUI depend on the paused state.
                        emuApi.pause(!emuApi.isPaused());
                        changeButtonStatus(mSysEnv);
                        onUpdate();
                        break;
                    case WIDGET_SM_BTN_EMUDES:
                        emuApi = mSysEnv.getEmuAPI();
                        // The emulator changes the level; the buttons are redrawn and the toast
                        // reports the new level.
                        emuApi.decreaseLevel();
                        changeButtonStatus(mSysEnv);
                        showSpeedTip();
                        break;
                    case WIDGET_SM_BTN_EMUINC:
                        emuApi = mSysEnv.getEmuAPI();
                        emuApi.increaseLevel();
                        changeButtonStatus(mSysEnv);
                        showSpeedTip();
                        break;
                    case WIDGET_SM_BTN_JVHIDE:
                        // Hiding or showing the junction view needs a full onUpdate so that
                        // changeUI and updateWidgetPos react to the new state.
                        mMapWidget.getMapView().setDisplayJV(false);
                        onUpdate();
                        break;
                    case WIDGET_SM_BTN_JVSHOW:
                        mMapWidget.getMapView().setDisplayJV(true);
                        onUpdate();
                        break;
                    case WIDGET_SM_BTN_FUNCTION:
                        // Opens the panel, fills it and starts the one-second refresh loop.
                        // Removing any pending 10026 first restarts the 10-second auto-close
                        // countdown on each tap.
                        HMIModeUtils.showMapCtrlInfo(CM_Mode_A2.this, true);
                        displayGPS();
                        isShowCenterCtrl = true;
                        handlerGps.removeMessages(10026);
                        handlerGps.sendEmptyMessageDelayed(10026,
                                10000);
                        break;
                    case WIDGET_SM_BTN_FUNCTION_:
                    case WIDGET_ID_IMG_FROSTING:
                        // Either button closes the panel: the flag is cleared, the pending
                        // auto-close is dropped and the refresh loop is stopped.
                        isShowCenterCtrl = false;
                        handlerGps.removeMessages(10026);
                        HMIModeUtils.showMapCtrlInfo(CM_Mode_A2.this, false);
                        cancelTask();
                        break;
                    case WIDGET_ID_BTN_RIGHT_VIEWSWITCH:
                        // Cycles the view mode 0 → 1 → 2 → 0 and stores the choice in
                        // initializationBeansKey; any other mode value is left as it is, and the
                        // map and icon are still refreshed.
                        int currentViewMode = mMapView.getViewMode();
                        if (currentViewMode == 0) {// 当前为2D
                            mMapView.setViewMode(1);// 切换到3D地图
                            initializationBeansKey.setCurrentViewMode(1);
                            mMapWidget.update(true);
                        } else if (1 == currentViewMode) {// 3D
                            mMapView.setViewMode(2);// 切换到鹰眼
                            initializationBeansKey.setCurrentViewMode(2);
                        } else if (2 == currentViewMode) {// 鹰眼
                            mMapView.setViewMode(0);// 切换到2D地图
                            initializationBeansKey.setCurrentViewMode(0);
                        }

                        mMapWidget.update(true);
                        setViewModeDrawable();
                        break;
                }
            }
        }
    }

    /**
     * Only the release of the back key is consumed, stopping emulation and leaving the mode; the
     * key press and all other events return false.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        boolean bConsume = false;

        // 返回键抬起时停止模拟导航并退出
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode()
                    && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HPEmuAPI emuApi = mSysEnv.getEmuAPI();
                emuApi.stop();
                HFModesManager.exitMode();
                bConsume = true;
            }
        }
        return bConsume;
    }

    /**
     * Static handler that keeps a reference to the fragment passed in. handleMessage casts it to
     * CM_Mode_A2, which holds because initMapView passes this.
     */
    private static class HMIWorkerHandler extends Handler {
        private HFModeFragment mContext = null;

        public HMIWorkerHandler(HFModeFragment context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            CM_Mode_A2 emuMode = (CM_Mode_A2) this.mContext;
            switch (msg.what) {
                // 1025 continues emulation with a full refresh, 1027 and 10000 only redraw the
                // map, and 1030 updates satellite info on whatever mode is current.
                case 1025:
                    emuMode.continueEmu();
                    break;
                case 1027:
                case 10000:
                    emuMode.updateMap();
                    break;
                case 1030:
                    HMIModeUtils.displaySatelliteInfo(HFModesManager.getCurrentMode());
                    break;
                default:
                    break;
            }
        }
    }

    protected class OnCursorChangedListener implements HPMapEvent.HPOnCursorChangedInterface {
        @Override
        public boolean OnCursorChanged() {

            return false;
        }
    }

    /** 提供主线程和子线程的消息传递 */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 1027:
                case 10000:
                    updateMap();
                    break;
                case 1030:
                    onUpdate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the satellite panel from HMIModeUtils.getGPSdate: index 0 goes to the satellite-count
     * label, 1 to the GPS label, 2 to the speed label and 3 is the satellite image drawable id. It
     * then schedules the next refresh, so the loop timer → handlerGps → displayGPS → startTask
     * runs until cancelTask. Nothing happens if layCenterControl is missing.
     */
    private void displayGPS() {
        HFLayerWidget layCenterControl = findLayerByName("layCenterControl");
        HFImageWidget imgSatellite = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
                "imgSatellite");
        if (layCenterControl != null) {
            HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblGPS");
            HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeed");
            HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                    "lblSatellitesNumber");
            Object[] gpsDates = HMIModeUtils.getGPSdate();
            lblwxs.setText(gpsDates[0].toString());
            lblgpstime.setText(gpsDates[1].toString());
            lblsd.setText(gpsDates[2].toString());
            HMIModeUtils.setWidgetDrawable(imgSatellite, (Integer) gpsDates[3]);
            startTask();
        }
    }

    /**
     * Created with the Looper of the thread that builds the fragment, so displayGPS runs there
     * rather than on the Timer thread. Code 100 refreshes the panel, 10044 hides highway service
     * info and 10026 auto-closes the panel.
     */
    Handler handlerGps = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WIDGET_ID_UPDATE_GPS) {
                displayGPS();
                System.out.println("handlerhandler what");
            }else if(msg.what == 10044) {
    			HMIModeUtils.hideHWService(CM_Mode_A2.this);
    		}else if( msg.what == 10026){
    			isShowCenterCtrl = false;
    		    HMIModeUtils.showMapCtrlInfo(CM_Mode_A2.this, false);
    			cancelTask();
    		}
        }
    };

    /**
     * Stops the refresh loop while the screen is not visible.
     */
    @Override
    public void onPause() {
        cancelTask();
        super.onPause();
    }

    /**
     * Safe to call repeatedly: a null task is skipped and the field is cleared after cancelling.
     */
    public void cancelTask() {
        if (gpsGask != null) {
            gpsGask.cancel();
            gpsGask = null;
        }
    }

    /**
     * Cancels any previous task first so at most one refresh is pending. The task only posts to
     * handlerGps and removes an earlier unprocessed refresh so they do not pile up.
     */
    public void startTask() {
        cancelTask();
        gpsGask = new TimerTask() {
            @Override
            public void run() {
                handlerGps.removeMessages(WIDGET_ID_UPDATE_GPS);
                handlerGps.sendEmptyMessage(WIDGET_ID_UPDATE_GPS);
            }
        };
        timer.schedule(gpsGask, 1000);
    }

    /**
     * Draws up to LANE_MAX_NUMS lane bitmaps in a row centered in the widget. The spacing is the
     * width of drawable 50240 times the smaller mode scale factor, and left = (width - space *
     * lanes) / 2. For example, width 400, space 50 and 4 lanes start at 100 and place lanes at
     * 100, 150, 200 and 250. A null drawable is skipped without moving left. Both branches return
     * false.
     */
    public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface {
        @Override
        public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
            HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
            HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
            int laneNums = gdInfo.getJv().getNumOfLanes();
            if (laneNums > 0) {
                if (laneNums > LANE_MAX_NUMS) {
                    laneNums = LANE_MAX_NUMS;
                }

                HFModeWidget mode = getCurrentMode();
                float scale = 1;
                Matrix matirx = new Matrix();
                // Identity scale; the real scaling is added below only when a current mode exists.
                matirx.postScale(1, 1);

                if (mode != null) {
                    scale = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
                    matirx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());
                }

                int space = (int) (HFModesManager.getDrawable(50240)
                        .getBounds().width() * scale);
                int left = (sender.getBound().getWidth() - space * laneNums) / 2;
                for (int i = 0; i < laneNums; i++) {
                    byte type = gdInfo.getJv().getByteLaneStates(i);
                    int laneImage = HMIMapSurround.getLaneImage(type);
                    Drawable drawable = HFModesManager.getDrawable(laneImage);

                    if (drawable != null) {
                        // Each lane drawable is taken as a BitmapDrawable; a different drawable
                        // type would make this cast throw ClassCastException.
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();

                        // Only scaled when the factor differs from 1, which avoids a new bitmap
                        // per lane per draw in the common case.
                        if (scale != 1) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matirx, true);
                        }
                        canvas.drawBitmap(bitmap, left, 0, new Paint());
                        left += space;
                    }
                }
                return false;
            }

            return false;
        }
    }

    /**
     * Both fields are overwritten in initMapView; isDrawTmc keeps the rc mode that onClose
     * restores.
     */
    private InitializationBeansKey initializationBeansKey = null;
    private boolean isDrawTmc = true;

    /**
     * TMC icons are turned off while this screen is in front; onDestroy turns them back on.
     */
    @Override
    public void onResume() {
        KClanKTMCHelper.isDrawTMCIcon = false;
        super.onResume();
        updateImgDH();
    }

    /**
     * Shuts down the refresh loop for good: the task is cancelled, the queued refresh removed and
     * the Timer cancelled, so startTask cannot be used afterwards.
     */
    @Override
    public void onDestroy() {
        KClanKTMCHelper.isDrawTMCIcon = true;
        cancelTask();
        handlerGps.removeMessages(WIDGET_ID_UPDATE_GPS);
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Debounced: each call drops the pending hide and restarts the 10-second countdown before
     * highway service info is hidden.
     */
    private void hideTools() {
    	 handlerGps.removeMessages(10044);
    	 handlerGps.sendEmptyMessageDelayed(10044, 10000);
    }

    /**
     * Starts the hide countdown only while a route is planned.
     */
    public void onTouchEvent() {
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        }
    }

    /**
     * Sets the view-mode icon for 2D, 3D or the third mode and enables the icon and button; an
     * unknown mode leaves both untouched.
     */
    private void setViewModeDrawable() {
        HFImageWidget viewMode = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
        int currentViewMode = mMapView.getViewMode();
        if (currentViewMode == 0) {// 当前为2D
            HMIModeUtils.setWidgetDrawable(viewMode, 40840);
            HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
        } else if (1 == currentViewMode) {// 3D
            HMIModeUtils.setWidgetDrawable(viewMode, 40850);
            HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
        } else if (2 == currentViewMode) {// 鹰眼
            HMIModeUtils.setWidgetDrawable(viewMode, 41020);
            HMIModeUtils.setWidgetEnabled(this, -1, "imgDH", true);
            HMIModeUtils.setWidgetEnabled(this, -1, "btnFuck", true);
        }
    }

    /**
     * Like setViewModeDrawable, but both widgets are enabled before the mode check, so they end up
     * enabled even for an unknown mode.
     */
    private void updateImgDH() {
        HFImageWidget viewMode = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgDH");
        HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnFuck");
        int currentViewMode = mMapView.getViewMode();
        viewMode.setEnabled(true);
        btnFuck.setEnabled(true);
        if (currentViewMode == 0) {// 当前为2D
            HMIModeUtils.setWidgetDrawable(viewMode, 40840);
        } else if (1 == currentViewMode) {// 3D
            HMIModeUtils.setWidgetDrawable(viewMode, 40850);
        } else if (2 == currentViewMode) {// 鹰眼
            HMIModeUtils.setWidgetDrawable(viewMode, 41020);
        }
    }
}
