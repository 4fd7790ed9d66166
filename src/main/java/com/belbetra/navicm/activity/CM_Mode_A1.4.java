package com.belbetra.navicm.activity;
import android.content.res.Resources;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.extended.ExtendedFunction;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.wifiap.WifiApOp;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import java.util.Observer;

/**
 * Map mode screen. It wires the map widgets and switches layers between browsing, route guidance
 * and the junction view.
 */
public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {
    HFImageWidget imgZoomIn, imgZoomOut;
    HFButtonWidget zoomIn, zoomOut;
    public HFBaseWidget widgetImgUpdate;
    private HPSysEnv mSysEnv = null;
    private static CldAKeyCall cldAKeyCall = null;
    private CldNewsApi cldNewsApi;

    private HFMapWidget mMapWidget = null;
    private InitializationBeansKey initializationBeansKey = null;
    private boolean isShowControls = true;
    private HFImageWidget imgFunction = null;
    private HFLabelWidget lblStarNum = null;
    private HFLayerWidget layOfflineMaps = null;
    private HFLabelWidget lblOfflineMaps = null;
    private HFLabelWidget lblCloudShare = null;
    private HFImageWidget imgPioneer = null;
    private HFImageWidget imgWireless = null;
    private boolean isDialogShow = false;
    private int willHidedLayers[] = null;
    private Resources resources = null;
    private int lastType = 0;

    @Override
    protected void initControls() {
        HMIOnCtrlClickListener llistener = new HMIOnCtrlClickListener();

        HMIModeUtils.initCommonControls(CM_Mode_A1.this, llistener);

        // 当前道路名称
        HMIModeUtils.initControl(10500, this, "lblCurRoad", null, true, true);
        HMIModeUtils.initControl(10501, this, "lblCurRoadone", null, true, true);
        HMIModeUtils.initControl(2, this, "imgFrosting", llistener, true, true);
        // 功能菜单按钮
        HMIModeUtils.initControl(8, this, "btnFunction", llistener, true, true);
        HMIModeUtils.initControl(9, this, "btnFunction_", llistener, true, true);
        // 下一道路信息
        HMIModeUtils.initControl(10, this, "btnBGNJvRdInfo", llistener, true, true);
        HMIModeUtils.initControl(11, this, "btnBGNJvRdInfo_O", llistener, true, true);
        // 功能按钮
        HMIModeUtils.initControl(16, this, "btnFuck", llistener, true, true);
        HMIModeUtils.initControl(17, this, "btnRoad", llistener, true, true);
        HMIModeUtils.initControl(18, this, "btnSearch", llistener, true, true);
        HMIModeUtils.initControl(19, this, "btnAmbitus", llistener, true, true);
        HMIModeUtils.initControl(20, this, "btnPathProgram", llistener, true, true);
        HMIModeUtils.initControl(21, this, "btnmore", llistener, true, true);
        HMIModeUtils.initControl(22, this, "btnbtnFour_", llistener, true, true);
        // 服务按钮
        HMIModeUtils.initControl(70, this, "btnService", llistener, true, true);
        HMIModeUtils.initControl(71, this, "btnSource", llistener, false, true);
        HMIModeUtils.initControl(72, this, "btnSource1", llistener, true, true);
        // 局部放大
        HMIModeUtils.initControl(100290, this, "imgBGHalfJv", null);
        HMIModeUtils.initControl(100294, this, "pgbJVProgress", null);
        HMIModeUtils.initControl(100296, this, "lbljvdis", null);
        HMIModeUtils.initControl(100298, this, "imgNextIntersection", null);
        // 放大图 导航信息面板
        HMIModeUtils.initControl(100170, this, "imgDirectionArrow", llistener); // 方向箭头
        HMIModeUtils.initControl(100171, this, "imgInduce", llistener);
        HMIModeUtils.initControl(100173, this, "lblsz", null);
        HMIModeUtils.initControl(100174, this, "lblla", null);
        HMIModeUtils.initControl(100177, this, "lblDIS", null); // 距离
        HMIModeUtils.initControl(100203, this, "pgbDigital_Progress_Bar", null);
        HMIModeUtils.initControl(100202, this, "imgCamera", null); // 电子眼图标
        HMIModeUtils.initControl(23, this, "btnPushButton", llistener, true, true);
        HMIModeUtils.initControl(24, this, "btnPath_Planning", llistener, true, true);
        HMIModeUtils.initControl(25, this, "btnSpeech", llistener, true, true);
        HMIModeUtils.initControl(26, this, "btnFour", llistener, true, true);
        HMIModeUtils.initControl(27, this, "btnbtnFour_", llistener, true, true);
        HMIModeUtils.initControl(34, this, "btnFull_Screen_Guide", llistener, true, true);
        HMIModeUtils.initControl(35, this, "btnAlong_Way_Search", llistener, true, true);
        HMIModeUtils.initControl(36, this, "btnRemove_Through", llistener, true, true);
        HMIModeUtils.initControl(73, this, "btnChangeDestination", llistener, true, true);
        HMIModeUtils.initControl(38, this, "btnSchedule", llistener, true, true);
        HMIModeUtils.initControl(39, this, "btnSimulation_Navigation", llistener, true, true);
        // logo位置按钮
        HMIModeUtils.initControl(51, this, "btnLogoLocation", llistener, true, true);
        HMIModeUtils.initControl(53, this, "btnShareLlocation", llistener, true, true);

        HMIModeUtils.initControl(100198, this, "lblszone", null);
        HMIModeUtils.initControl(100199, this, "lbllatwo", null);
        // 高速口预告面板
        HMIModeUtils.initControl(100191, this, "lblSmallName", null);
        HMIModeUtils.initControl(100192, this, "lblSmallDis", null);
        HMIModeUtils.initControl(100193, this, "lblMiddleName", null);
        HMIModeUtils.initControl(100194, this, "lblMiddleDis", null);
        HMIModeUtils.initControl(100196, this, "lblLargeDis", null);
        HMIModeUtils.initControl(100188, this, "imgHWSmallIcon", null);
        HMIModeUtils.initControl(100189, this, "imgHWMiddleIcon", null);
        HMIModeUtils.initControl(100190, this, "imgHWLargeIcon", null);
        HMIModeUtils.initControl(100185, this, "imgBGBackground", null);
        HMIModeUtils.initControl(100186, this, "imgBGBackground_", null);
        HMIModeUtils.initControl(100187, this, "imgBGBackground_T", null);

        // 服务区面板
        HMIModeUtils.initControl(100300, this, "imgService_Arrow3", null);
        HMIModeUtils.initControl(100301, this, "imgService_Arrow2", null);
        HMIModeUtils.initControl(100302, this, "imgService_Arrow1", null);
        HMIModeUtils.initControl(63, this, "btnRoadSwitch", llistener);
        HMIModeUtils.initControl(2014030301, this, "lblServiceArea_One", null, false, true);
        HMIModeUtils.initControl(2014030302, this, "lblServiceArea_One2", null, false, true);
        HMIModeUtils.initControl(2014030303, this, "lblServiceArea_Two_", null, false, true);
        HMIModeUtils.initControl(2014030304, this, "lblServiceArea_Two_1", null, false, true);
        HMIModeUtils.initControl(2014030305, this, "lblServiceArea_Two__", null, false, true);
        HMIModeUtils.initControl(2014030306, this, "lblServiceArea_Two__1", null, false, true);
        HMIModeUtils.initControl(2014030307, this, "lblServiceArea_TO", null, false, true);
        HMIModeUtils.initControl(2014030308, this, "lblServiceArea_TO1", null, false, true);
        HMIModeUtils.initControl(2014030309, this, "lblServiceArea_TW", null, false, true);
        HMIModeUtils.initControl(2014030310, this, "lblServiceArea_TW2", null, false, true);
        HMIModeUtils.initControl(2014030311, this, "lblServiceArea_TT", null, false, true);
        HMIModeUtils.initControl(2014030312, this, "lblServiceArea_TT1", null, false, true);

        HMIModeUtils.initControl(2014030313, this, "imgServiceArea_Two_L", null, true, true);
        HMIModeUtils.initControl(2014030314, this, "imgServiceArea_Line", null, true, true);
        HMIModeUtils.initControl(2014030315, this, "imgServiceArea_Lines", null, true, true);
        // 服务区面板
        HMIModeUtils.initLayer(100237, this, "layServiceArea_One1", false);
        HMIModeUtils.initLayer(100238, this, "layServiceArea_Two", false);
        HMIModeUtils.initLayer(100239, this, "layServiceArea_TT", false);
        // 背景图
        HMIModeUtils.initControl(2014030318, this, "imgBGServiceArea_One", null);
        HMIModeUtils.initControl(2014030317, this, "imgBGServiceArea_Two", null);
        HMIModeUtils.initControl(2014030316, this, "imgBGServiceArea_TT", null);
        // 路况开关
        HMIModeUtils.initControl(64, this, "imgRoadSwitch", null);

        HMIModeUtils.initControl(60, this, "imgRoadNone_", llistener);
        HMIModeUtils.initControl(61, this, "imgRoadNone_1", llistener);
        HMIModeUtils.initControl(59, this, "imgRoadNone1", llistener);
        HMIModeUtils.initControl(58, this, "imgRoadNone", llistener);
        // 附加功能 离线地图更新
        HMIModeUtils.initControl(65, this, "imgUpdate_", null, CldOffLineMapHelper.offlinemapTaskState(), false);
        widgetImgUpdate = HMIModeUtils.findWidgetByName(this, "imgUpdate1");
        widgetImgUpdate.setVisible(false);
        // The extended-function entry (widget 65) is shown when a new extended function exists for
        // the current native version. This overrides the task-state visibility set above.
        if (ExtendedFunction.getInstance().getHaveNewExtendedFunction(CldAppUtilJni.getVersion())) {
            HMIModeUtils.setWidgetVisible(this, 65, true);
        }
        HMIModeUtils.initControl(68, this, "lblOfflineMaps2", llistener);
        HMIModeUtils.initControl(69, this, "lblOfflineMaps1", llistener);

        HMIModeUtils.initControl(52, this, "btnSuspended", llistener);

        layOfflineMaps = HMIModeUtils.findLayerByName(this, "layOfflineMaps");
        lblOfflineMaps = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblOfflineMaps1");
        if (lblOfflineMaps != null) {
            layOfflineMaps.setVisible(false);
        }
        displayOfflineContext();
        // 初始化NewsApi
        cldNewsApi = CldNewsApi.getinstance();
        HMIModeUtils.initControl(74, this, "lblServiceToast", llistener, true, true);

        HMIModeUtils.initLayer(75, this, "layServiceToast", false);

        HMIModeUtils.initControl(75, this, "btnCollection_Site1", llistener, true, true);

        HMIModeUtils.initControl(76, this, "lblNavigation", llistener, true, true);
        HMIModeUtils.initControl(77, this, "btnNavigation", llistener, true, true);
        HMIModeUtils.initControl(78, this, "imgLine", null, true, true);
        HMIModeUtils.initControl(79, this, "lblGroup_Discount", llistener);
        HMIModeUtils.initControl(80, this, "btnTrue", llistener);
        lblCloudShare = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblServiceToast");
        // These ids include the toolbar layer (100225) and the icon layer (100219) set up in
        // initLayersId.
        willHidedLayers = new int[] { 46, 100225, 100219 };
        imgWireless = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgWireless");
        wifiApOpSwitchIcon();
        imgPioneer = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgPioneer");
        // 先锋基座图标
        XianfengBaseSwitchIcon();
        // The key-call helper is static, so it is built once and then shared by every instance of
        // this mode. Later instances reuse the first one's application and context.
        if (cldAKeyCall == null) {
            cldAKeyCall = new CldAKeyCall(getApplication(), getContext());
            cldAKeyCall.SetAKeyCallurl("203.0.113.40", 7000);
        }

        HMIModeUtils.initControl(66, this, "btnKeyCall", llistener, true, true); // 一键呼叫
        // 车道信息图标的绘制监听
        HFImageWidget img = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBGLane_Information");
        // The lane image gets a custom draw listener. Without the widget, lane drawing keeps its
        // default behaviour.
        if (img != null) {
            img.setOnDrawListener(new MirrorReflect());
        }
        // 工具条
        HFBaseWidget ctrl = HMIModeUtils.findWidgetByName(this, "imgBGToolbar");
        if (ctrl != null) {
            // The toolbar bounds are published through a static field on HMICoreRecall. A layout
            // without imgBGToolbar leaves the previous value in place.
            HMICoreRecall.mToolbarBound = ctrl.getBound();
        }
        zoomIn = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomIn");
        zoomOut = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomOut");
        imgZoomIn = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomIn");
        imgZoomOut = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomOut");
        // 功能
        imgFunction = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgFunction");
        lblStarNum = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblStarNum");
        // initLayersId must come after the toolbar and other widgets are set up, because it may
        // call hideTools when a route is already planned.
        getCurrentKcode();
        initLayersId();
    }

    /**
     * Registers the layers this mode toggles in changeUI. Layers passed false start hidden, and
     * the road-switch layer starts visible only when rc is supported for the user.
     */
    protected void initLayersId() {
        HMIModeUtils.initLayer(100219, this, "layicon"); // 图标
        HMIModeUtils.initLayer(6, this, "layScale");

        HMIModeUtils.initLayer(100218, this, "layCompassAndGps");
        HMIModeUtils.initLayer(100220, this, "layCamera"); // 电子眼图标
        // 工具条
        HMIModeUtils.initLayer(100225, this, "layToolbarONE");

        // 高速口预告
        HMIModeUtils.initLayer(100227, this, "layInducedInformation");
        HMIModeUtils.initLayer(100228, this, "layInducedInformation_");
        HMIModeUtils.initLayer(100230, this, "layLeftHighway", false);
        HMIModeUtils.initLayer(100231, this, "layLeftHighway_", false);
        // 路口放大图
        HMIModeUtils.initLayer(100232, this, "layTopPrintJV");
        HMIModeUtils.initLayer(100233, this, "layTopPrintJV_");
        HMIModeUtils.initLayer(100235, this, "layCamera");
        // 功能菜单面板
        HMIModeUtils.initLayer(7, this, "layFunction", false);
        // 服务区面板
        HMIModeUtils.initLayer(100237, this, "layServiceArea_One", false);
        HMIModeUtils.initLayer(100238, this, "layServiceArea_Two", false);
        HMIModeUtils.initLayer(100239, this, "layServiceArea_TT", false);
        // 路况信息显示开关
        HMIModeUtils.initLayer(54, this, "layRoad", false);
        HMIModeUtils.initLayer(55, this, "layRoad1", false);
        HMIModeUtils.initLayer(56, this, "layRoad_", false);
        HMIModeUtils.initLayer(57, this, "layRoad_1", false);
        HMIModeUtils.initLayer(62, this, "layRoadSwitch", NaviAppCtx.isSupportRcKuser());
        // With a route already planned when the layers are built, the tools are hidden straight
        // away, so the first frame does not flash them.
        if (HMIMapSurround.isPlanedRoute(sysEnv)) {
            hideTools();
        }
    }

    /**
     * Redraws the map only once the map widget reference is set. Before that, the call is ignored.
     */
    @Override
    protected void updateMap() {
        if (mMapWidget != null) {
            mMapWidget.update(true);
        }
    }

    /**
     * Recomputes every layer's visibility from three inputs: whether a route is planned, whether
     * the junction view is displayed, and whether the user is on a highway. It runs on each UI
     * refresh, so each layer's last rule wins.
     */
    @Override
    protected void changeUI() {
        setViewModeDrawable();
        HPMapView pMapView = sysEnv.getMapView();
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPLocAPI pLocApi = sysEnv.getLocAPI();
        HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);

        int type = gdInfo.getJv().getType();
        boolean isDispJv = pMapView.isDisplayJV();
        boolean isPlaned = HMIMapSurround.isPlanedRoute(mSysEnv);

        isMapMaxOrMin();
        // The map view's junction view is switched on automatically only on the edge where the
        // guidance type goes from 0 to non-zero. If the view is closed while the type stays
        // non-zero, it is not reopened until the type has returned to 0 and risen again.
        if (type != 0 && lastType == 0 && !isDispJv) {
            pMapView.setDisplayJV(true);
            // The local flag is updated too, so every visibility rule below already sees the
            // junction view as shown in this same pass.
            isDispJv = true;
        }
        // This must be stored after the edge check, or the next pass would compare against the
        // current type and never detect the rise from 0.
        lastType = type;

        // This is shown only when there is a junction view to offer (type > 0) but it is not on
        // screen. It gives a way to open it after it was closed.
        HMIModeUtils.setWidgetVisible(this, 10, type > 0 && !isDispJv);

        // The scale is hidden both under the junction view and on highways.
        HMIModeUtils.setWidgetVisible(this, 6, !isDispJv && !pLocApi.isHighWay());
        HMIModeUtils.setLayerVisible(this, 44, !isPlaned);

        // The induced-information panels need a planned route and are hidden on highways and under
        // the junction view.
        HMIModeUtils.setLayerVisible(this, 100227, !isDispJv && !pLocApi.isHighWay() && isPlaned);
        HMIModeUtils.setLayerVisible(this, 100228, !isDispJv && !pLocApi.isHighWay() && isPlaned);
        HMIModeUtils.setLayerVisible(this, 100225, isPlaned && isShowControls);
        // The icon layer hides under the junction view. Otherwise it shows whenever controls are
        // shown, and also with no planned route, whatever isShowControls holds.
        HMIModeUtils.setLayerVisible(this, 100219, !isDispJv && (isShowControls || !isPlaned));
        HMIModeUtils.setLayerVisible(this, 100235, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100230, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 100231, !isDispJv);

        // Junction-view layers are the exact complement of the layers hidden above under the same
        // flag.
        HMIModeUtils.setLayerVisible(this, 100232, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100233, isDispJv);

        // The two current-road labels swap places depending on whether the junction view is
        // displayed.
        HMIModeUtils.setLayerVisible(this, 10500, !isDispJv);
        HMIModeUtils.setLayerVisible(this, 10501, isDispJv);

        HMIModeUtils.setLayerVisible(this, 100218, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100224, isDispJv);
        HMIModeUtils.setLayerVisible(this, 100221, isDispJv);

        HMIModeUtils.setLayerVisible(this, 100221, isDispJv);

        HMIModeUtils.setLayerVisible(this, 62, !isPlaned && NaviAppCtx.isSupportRcKuser());
        // Layer 49 stands in for the toolbar when a route is planned but the controls are hidden.
        HMIModeUtils.setLayerVisible(this, 49, isPlaned && !isShowControls);

        // The service area panels are forced hidden only when neither on a highway nor on a route.
        // In every other case their visibility is left as it was.
        if (!pLocApi.isHighWay() && !isPlaned) {
            HMIModeUtils.setLayerVisible(this, 100237, false);
            HMIModeUtils.setLayerVisible(this, 100238, false);
            HMIModeUtils.setLayerVisible(this, 100239, false);
        }
        // These four blocks run in order and the last one that matches decides between widgets 71
        // and 72. With a route, controls shown and rc mode on, 71 is shown, unless the junction
        // view is displayed, which turns it back to 72.
        if (!isPlaned) {
            // 无规划线路
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        if (isPlaned && isShowControls && initializationBeansKey.getRcmode()) {
            HMIModeUtils.setWidgetVisible(this, 71, true);
            HMIModeUtils.setWidgetVisible(this, 72, false);
        }
        if (isDispJv && isShowControls) {
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        if (isPlaned && !initializationBeansKey.getRcmode() && isShowControls) {
            HMIModeUtils.setWidgetVisible(this, 71, false);
            HMIModeUtils.setWidgetVisible(this, 72, true);
        }
        // While a dialog is up, opening the junction view also conceals the shown layer.
        if (isDispJv && isDialogShow) {
            concealShowedLayer(0);
        }
        // The CTMC widget is shown only with a planned route and no junction view on screen.
        showCTMCWidget(isDispJv || !isPlaned ? false : true);
        XianfengBaseSwitchIcon();
        wifiApOpSwitchIcon();
    }

    /**
     * Flips rc mode, but only when rc is supported for the user. Turning it off sets the closed
     * icon and redraws the map. Turning it on picks the icon by network state.
     */
    private void switchCTMC() {
        if (NaviAppCtx.isSupportRcKuser()) {
            HFBaseWidget baseWidget = HMIModeUtils.findWidgetById(this, 64);
            if (initializationBeansKey.getRcmode()) {
                HMIModeUtils.setWidgetDrawable(baseWidget, 44770);
                Toast.makeText(getContext(), resources.getString(R.string.ctmc_closed), Toast.LENGTH_SHORT).show();
                KClanKTMCHelper.setRcMode(false);
                mMapWidget.update(true);
                NaviAppUtil.onUmengEvent("CMRC_CLOSE");
            } else {
                String content = resources.getString(R.string.ctmc_showed);
                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                KClanKTMCHelper.setRcMode(true);
                drawNoRouteSwitchStatus();
                if (NaviAppUtil.isNetConnected()) {
                    HMIModeUtils.setWidgetDrawable(baseWidget, 44780);
                    NaviAppUtil.onUmengEvent("CMRC_OPEN");
                    KClanKTMCHelper.forceUpdateRc();
                } else {
                    HMIModeUtils.setWidgetDrawable(baseWidget, 44800);
                    String contents = resources.getString(R.string.ctmc_init_ctmc_failed);
                    Toast.makeText(getContext(), contents, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the wireless icon only while the AP is enabled. Its drawable reflects whether a client
     * is connected. This does nothing when the widget was not found in the layout.
     */
    private void wifiApOpSwitchIcon() {
        if (imgWireless != null) {
            if (!WifiApOp.isEnable()) {
                imgWireless.setVisible(false);
            } else {
                imgWireless.setVisible(true);
                HMIModeUtils.setWidgetDrawable(imgWireless, (WifiApOp.isConnected() ? 42190
                        : 42191));
            }
        }
    }
}
