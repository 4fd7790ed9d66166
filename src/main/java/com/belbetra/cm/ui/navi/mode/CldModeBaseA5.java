/*
 * Runs a simulated-navigation screen over a planned route. On init it binds the widgets and saves
 * map, overlay and TMC-voice settings. It then frames the route and starts a chain on a5Handler:
 * after 1000 ms the map pans to the route start, after 200 ms more a rotate/scale animation runs,
 * and after a further 200 ms the simulator starts. Progress comes back as message 1025 from the
 * simulator listener and leads to onUpdate, which redraws the map, the guidance and the
 * current-road label. The close button, back key, finish message and onDestroy all reach
 * exitNavigation, which puts back the state saved on entry.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldCmGuideCommon;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldCurRoadNameApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.anim.CldMapRotateScalBothAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateListener;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.guide.simulate.SimulateStatus;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.assist.CldMap3DRoadDispalyType;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;

/**
 * Abstract base for the simulated-navigation mode. A subclass supplies only the guide presenter
 * through getGuidePresenter, which initData calls before any guidance is drawn.
 */
public abstract class CldModeBaseA5 extends BaseHFModeFragment implements ICldMessageCallBack {

    /**
     * Handles clicks in a fixed order: common handling first, then the guide presenter, then this
     * mode's own buttons. The first handler that claims the click ends the search.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {
            // When the common handler reports the click as handled, none of the buttons below are
            // checked.
            if (CldModeUtils.onCommClickHandler(CldModeBaseA5.this, hfWidget.getId(), mSysEnv, getResources(),
                    getApplication())
                    == true) {
                return;
            } else if (guidePresenter.onGuideWidgetClick(hfWidget) == true) {
                onUpdate();
                return;
            }
            switch (hfWidget.getId()) {
                case WIDGET_ID_BTN_SHUT: {// 关闭按扭
                    // Ignored while isAnimationWork is set, which lasts from the start of the pan
                    // until the rotate/scale animation ends.
                    if (isAnimationWork) {
                        return;
                    }
                    if (guider != null) {
                        guider.doCancle(null);
                    }
                    // oncloseA5 restores the entry state and shows the end toast before returnMode
                    // leaves the mode.
                    oncloseA5();
                    HFModesManager.returnMode();
                    break;
                }
                case WIDGET_ID_BTN_PAUSE: {// 暂停按钮
                    // Only the PAUSE status resumes; any other status pauses.
                    if (CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE) {
                        CldSimulate.getInstance().resume();
                    } else {
                        CldSimulate.getInstance().pause();
                    }
                    HFImageListWidget imgLstPause = getImageList(WIDGET_ID_IMG_PAUSE);
                    // The icon is chosen from the status read after the toggle. Only PAUSE and
                    // WORKING change it, so any other status leaves the old icon in place.
                    if (CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE) {
                        HFDynamicDrawable dynamicDrawable = new HFDynamicDrawable(imgLstPause, 41870, false, null);
                        imgLstPause.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable,
                                dynamicDrawable);
                    } else if (CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.WORKING) {
                        HFDynamicDrawable dynamicDrawable = new HFDynamicDrawable(imgLstPause, 41860, false, null);
                        imgLstPause.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable,
                                dynamicDrawable);
                    }
                    onUpdate();
                    break;
                }
                case WIDGET_ID_BTN_SEE: {// 速度设置
                    // Speed changes are blocked during the entry animation, like the close button.
                    if (isAnimationWork) {
                        return;
                    }
                    // The else-if chain moves one step per click, SLOW to NORMAL to FAST and back
                    // to SLOW. Any other level is left unchanged.
                    if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW) {
                        CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.NORMAL);
                    } else if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL) {
                        CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.FAST);
                    } else if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FAST) {
                        CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.SLOW);
                    }
                    // Brings the speed icon and its text label into line with the level just set.
                    updateEmuBtnStatus();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles mode-wide messages sent through HFModesManager. After the switch, every message,
     * handled or not, is also passed to onHanderPrimaryMsg.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context arg0, Message msg) {
            switch (msg.what) {
                case 1025: {// 刷新导航信息
                    // Fresh guide info is requested on every 1025 message. In smooth mode it
                    // drives only the layer toggles in the throttled branch.
                    HPGuidanceAPI.HPGDInfo gdinfo = guider.requestNewGuideInfomation();
                    // In smooth mode, full updates are limited to one per EMU_UPDATE_GUIDE_RATE
                    // (800 ms). For messages at 0, 300 and 900 ms: the first goes through because
                    // the count is 0, the one at 300 only toggles layers, and the one at 900 goes
                    // through since 900 ≥ 800.
                    if (CldSimulate.getInstance().isUseSmoothMode()) {
                        mMapWidget.update(true);
                        // 如果是平滑模式导航，则控制界面更新速率（平滑模式导航绘图大大加快，但是界面更新较慢）
                        long curTimeMills = SystemClock.uptimeMillis();
                        if (guideUpdateCount == 0 || (curTimeMills - lastUpdateStartTime) >= EMU_UPDATE_GUIDE_RATE) {
                            lastUpdateStartTime = curTimeMills;
                            // Removing any queued MSG_A5_UPDATE_GUIDE before sending merges a
                            // burst of requests into a single onUpdate.
                            a5Handler.removeMessages(MSG_A5_UPDATE_GUIDE);
                            a5Handler.sendEmptyMessage(MSG_A5_UPDATE_GUIDE);
                            guideUpdateCount++;
                        } else {
                            // A throttled message with no guide info changes nothing.
                            if (gdinfo == null) {
                                return;
                            }
                            CldGuideUtils.GuideSHOW show = CldGuideUtils.getGuideType(gdinfo);
                            // In landscape, layer 5007 is shown only for FULL_JVPIC and layer 5001
                            // only for HALF_JVPIC. In portrait, layer 5001 covers every type other
                            // than NORMAL.
                            if (!CldModeUtils.isPortraitScreen()) {
                                CldModeUtils.setLayerVisible(CldModeBaseA5.this, 5007,
                                        show == CldGuideUtils.GuideSHOW.FULL_JVPIC);
                                CldModeUtils.setLayerVisible(CldModeBaseA5.this, 5001,
                                        show == CldGuideUtils.GuideSHOW.HALF_JVPIC);
                            } else {
                                CldModeUtils.setLayerVisible(CldModeBaseA5.this, 5001,
                                        show != CldGuideUtils.GuideSHOW.NORMAL);
                            }
                            // Layer 5000 is shown only for the NORMAL type, in both orientations.
                            CldModeUtils.setLayerVisible(CldModeBaseA5.this, 5000,
                                    show == CldGuideUtils.GuideSHOW.NORMAL);
                        }
                    } else {
                        // Without smooth mode, every 1025 message asks for a full update, still
                        // merged through the handler queue.
                        a5Handler.removeMessages(MSG_A5_UPDATE_GUIDE);
                        a5Handler.sendEmptyMessage(MSG_A5_UPDATE_GUIDE);
                    }
                    break;
                }
                case 2037: {
                    // Message 2037 schedules MSG_A1_NV_FINISH_EMU 600 ms later. That handler does
                    // nothing while looping is on.
                    a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_FINISH_EMU, 600);
                    break;
                }
                case 2010:
                case 2011: {
                    onUpdate();
                    break;
                }
                case 1027: {
                    mMapWidget.update(true);
                    break;
                }
                case 2002: {
                    mMapWidget.update(true);
                    break;
                }
                case 2077: {
                    // Message 2077 turns off the overpass JV before redrawing.
                    CldMapApi.setSugRouteOverpassJVIsEnabled(false);
                    onUpdate();
                    break;
                }
                default:
                    break;
            }
            // The result is ignored; the call is made only for its effect.
            if (onHanderPrimaryMsg(arg0, msg)) {
                ;
            }
        }

    }

    /**
     * Local widget keys, linked to names in the layout by bindControl in initControls. getImage,
     * getButton and the like work only after that binding.
     */
    private final int WIDGET_ID_BTN_SHUT = 1;// 关闭按扭
    private final int WIDGET_ID_BTN_PAUSE = 2;// 暂停按钮
    private final int WIDGET_ID_BTN_SEE = 3;// 速度按钮
    private final int WIDGET_ID_IMG_PAUSE = 4;// 暂停按钮
    private final int WIDGET_ID_IMG_SPEED = 5;// 速度按钮
    private final int WIDGET_ID_IMG_TOOLBAR_BG = 6;
    private final int WIDGET_ID_LAY_BOTTOM = 7;
    private final int WIDGET_ID_LAY_TOOLBAR = 8;

    private final int WIDGET_ID_IMG_INFO_BG = 9; // 信息背景图
    private final int WIDGET_ID_LBL_AFTERWORDS = 10; // 结束说明
    private final int WIDGET_ID_IMG_DREECTIONS = 11;// 导航行进方向（上、下）

    private HPSysEnv mSysEnv = null;

    private HFMapWidget mMapWidget = null;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Protected so subclasses can reach the current-road label and its background layer. Both are
     * bound only in portrait, non-truck mode.
     */
    protected final int WIDGET_ID_LBL_CUR_ROAD = 12;// 道路label
    protected final int WIDGET_ID_LAYER_CUR_ROAD = 13;// 道路背景

    private final int WIDGET_ID_IMG_CLOSE = 14;// 关闭按扭

    protected CldGuidePresenter guidePresenter;

    /**
     * Kclan overlay switches read from CldKclanSetting in initData. changeKRTmc(true) restores
     * them when the mode pauses or closes.
     */
    private boolean isRcEventOpen = false;
    private boolean isKFellowOpen = false;
    private boolean isTmcOpen = false;
    /**
     * TMC voice state on entry. It is turned off for the simulation and restored in
     * exitNavigation; neither happens in E mode.
     */
    private boolean enterA5IsPlayTmc = false;
    /**
     * Set when the pan to the route start begins and cleared when the rotate/scale animation ends.
     * While set, all widget events and the shut/speed clicks are ignored.
     */
    private boolean isAnimationWork = false;// 动画正在执行
    /**
     * what-codes for a5Handler only. They are a separate space from the codes handled in
     * HMIOnMessageListener.
     */
    private final int MSG_A1_NV_START = 2;// 动画结束
    private final int MSG_A1_NV_START_DELAY = 3;// 减速后开始导航
    private final int MSG_A1_NV_START_EMU = 4;// 开始模拟导航
    private final int MSG_A1_NV_FINISH_EMU = 5;// 模拟导航结束
    private final int MSG_A5_UPDATE_GUIDE = 6;// 更新导航数据
    /**
     * Milliseconds between full guidance updates in smooth mode.
     */
    private final int EMU_UPDATE_GUIDE_RATE = 800;// 平滑模式控制界面更新时间
    /**
     * Only compared with zero, so the first smooth-mode update is never throttled.
     */
    private int guideUpdateCount = 0;// 记录更新导航数据的次数
    private long lastUpdateStartTime = 0; // 上一次更新的时间
    CldGuider guider;

    /**
     * Loop mode is on when a file named emuLoop exists under the app path. In loop mode the finish
     * message does not close the screen.
     */
    private boolean isLoop = false;
    /**
     * Set only by oncloseA5. When it is false, onDestroy also clears the route.
     */
    private boolean isExitByUser = false;// 是否手动退出导航

    /**
     * Set when the simulation finishes. onResume then calls returnMode once more and clears it.
     */
    private boolean shouldReturn = false;

    /**
     * Map center captured while the whole route was framed in initData.
     */
    private HPDefine.HPWPoint wholeRouteCenter;

    @Override
    protected boolean onInit() {
        initControls();
        initData();
        initLayers();
        // With smooth mode off, each 1025 message takes the unthrottled branch of the message
        // listener.
        CldSimulate.getInstance().setUseSmoothMode(false);
        isLoop = new File(CldNaviCtx.getAppPath() + "/emuLoop").exists();
        CldSimulate.getInstance().setLoop(isLoop);
        // Read-modify-write: the current engine settings are fetched, only b14Interval is changed,
        // and the rest is written back as it was.
        HPEmuAPI engineEmu = CldNvBaseEnv.getHpSysEnv().getEmuAPI();// 获取仿真功能接口对象
        HPEmuAPI.HPEmuUserSettings settings = new HPEmuAPI.HPEmuUserSettings();
        engineEmu.getUserSettings(settings);
        settings.b14Interval = 200;
        // 更新仿真设置值
        engineEmu.setUserSettings(settings);
        CldLog.i("A5", "isLoop:" + isLoop);
        // The simulator callback posts message 1025 through HFModesManager, so guidance refresh
        // goes through HMIOnMessageListener and not through a direct call.
        CldSimulate.getInstance().setSimulateListener(new SimulateListener() {
            @Override
            public void onNeedRenewGuide() {
                HFModesManager.sendMessage(null, 1025, null, null);
            }
        });
        setOnMessageListener(new HMIOnMessageListener());

        // Hides the Kclan overlays for the simulation whatever the saved switches say.
        changeKRTmc(false);
        // Route show mode 1 lasts for the simulation; exitNavigation sets it back to 0.
        CldRoute.setRouteShowMode(1);

        if (!CldNvBaseEnv.isEMode()) {
            enterA5IsPlayTmc = getPlayTmc();
            if (enterA5IsPlayTmc) {
                setPlayTmc(false);
            }
        }

        // Day/night mode 0 runs the automatic check and mode 1 forces render mode 2; other values
        // leave rendering as it is. exitNavigation later sets render mode 1.
        int mode = CldNvSetting.getNaviDayNightMode();
        if (mode == 0) {
            CldModeUtils.checkDayNight(true);
        } else if (mode == 1) {
            CldMapSetting.setMapRenderMode(2);
        }
        // The bound of widget 11037 is adjusted together with widgets 11042 and 11067, then stored
        // for map updates. resetLayout repeats the same steps after a layout change.
        HFBaseWidget jvBound = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11037);

        CldAUtil.resetHalfJVBound(jvBound, CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11042),
                CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11067));

        if (jvBound != null) {
            CldMapUpdateListener.setmHaldJvBound(jvBound.getBound());
            if (guidePresenter != null && guidePresenter.getCldGuideDisplayer() != null
                    && jvBound.getBound() != null) {
                // The JV line sits 50 scaled units below the bottom of the bound; for top 100 and
                // height 200 it is 300 plus the scaled 50.
                guidePresenter.getCldGuideDisplayer()
                        .resetJVLineTop(jvBound.getBound().getTop() + jvBound.getBound().getHeight() + HFModesManager
                                .getScaleXY(false, 50));
            }
        }
        // Landscape only: the full bound starts at the bottom of imgBGNJvRdInfo1 and keeps its
        // width, takes its left from imgBGHalfJv1, and takes that widget's height minus the info
        // height. For info top 0, height 80, width 400 and JV left 20, height 500, it gives top
        // 80, left 20, width 400, height 420.
        if (!CldModeUtils.isPortraitScreen()) {
            HFImageWidget halfInfoBg = getImage("imgBGNJvRdInfo1");
            HFImageWidget jvBgImgWidget = getImage("imgBGHalfJv1");
            if (jvBound != null && jvBgImgWidget != null) {
                HFWidgetBound halfInfoBgBound = halfInfoBg.getBound();
                HFWidgetBound jvBound1 = jvBgImgWidget.getBound();
                HFWidgetBound fullJvBound = new HFWidgetBound();
                fullJvBound.setTop(halfInfoBgBound.getTop() + halfInfoBgBound.getHeight());
                fullJvBound.setLeft(jvBound1.getLeft());
                fullJvBound.setWidth(halfInfoBgBound.getWidth());
                fullJvBound.setHeight(jvBound1.getHeight() - halfInfoBgBound.getHeight());
                CldMapUpdateListener.setmFullJvBound(fullJvBound);
            }
        }
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // onPause restored the overlays, so returning to the mode hides them again.
        changeKRTmc(false);
        return super.onReEnter();
    }

    /**
     * 改变扩展功能的显示隐藏
     *
     * @param visible visible
     */
    private void changeKRTmc(boolean visible) {
        // false hides all three overlays whatever the settings say; true brings back the switches
        // saved in initData.
        if (!visible) {
            // 关闭扩展功能显示
            CldKclanUtil.setKFellowVisible(false);
            CldKclanUtil.setRcEventVisible(false);
            CldKclanUtil.setTmcVisible(false);
        } else {
            // 恢复扩展功能显示
            CldKclanUtil.setKFellowVisible(isKFellowOpen);
            CldKclanUtil.setRcEventVisible(isRcEventOpen);
            CldKclanUtil.setTmcVisible(isTmcOpen);
        }
    }

    private void initData() {
        // The navigator may be null; onUpdate and the animation callbacks check for that before
        // use.
        guider = CldGuide.getNavigator();
        CldUiGuideUtil.setmCurrentCity("");
        CldUiGuideUtil.setmStartCity("");
        CldGuide.setNaviRefreshType(1);
        CldMapApi.setMapCursorMode(1);
        isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        isTmcOpen = CldKclanSetting.isViewTmcOpen();

        // 记录地图视角
        enterA5BeforeMapViewMode = CldMapApi.getMapAngleView();
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();

        guidePresenter = getGuidePresenter();
        guidePresenter.createGuideDisplayer(this);
        // Whole-route view is entered only to capture its zoom and center. It is then cancelled
        // and the same zoom and center are reapplied, so the route stays framed without
        // whole-route mode staying on.
        if (!CldMapApi.isWholeRoute()) {
            CldMapApi.showWholeRoute();
        }
        int recordZoomLevel = CldMapApi.getZoomLevel();
        wholeRouteCenter = CldMapApi.getBMapCenter();
        if (CldMapApi.isWholeRoute()) {
            CldMapApi.cancelWholeRoute();
        }
        CldMapApi.setZoomLevel(recordZoomLevel);
        CldMapApi.setBMapCenter(wholeRouteCenter);

        CldMapApi.setSugRouteOverpassJVIsEnabled(false);// 不显示高架JV
        CldGuide.setJvVisible(false);
        CldNvSetting.setMute(false);// 设置语音播报开
        CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.UPRIGHT);
        CldMapApi.setMapAngleView(0);
        // Starts the pan, animate and start chain one second after init.
        a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START, 1000);
        // 中速
        HFImageListWidget imgLstSee = getImageList(WIDGET_ID_IMG_SPEED);
        HFButtonWidget btnSpeed = getButton(WIDGET_ID_BTN_SEE);
        HFDynamicDrawable dynamicDrawable = new HFDynamicDrawable(imgLstSee, 41820, false, null);
        imgLstSee.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable, dynamicDrawable);
        btnSpeed.setText("中速");
    }

    /**
     * 更新模拟导航按钮状态
     */
    private void updateEmuBtnStatus() {
        HFImageListWidget imgLstSee = getImageList(WIDGET_ID_IMG_SPEED);
        HFButtonWidget btnSpeed = getButton(WIDGET_ID_BTN_SEE);
        HFDynamicDrawable dynamicDrawable = null;
        // Three separate checks, so exactly one branch matches a known level. An unknown level
        // leaves the icon and text unchanged.
        if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW) {
            dynamicDrawable = new HFDynamicDrawable(imgLstSee, 41810, false, null);
            imgLstSee.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable, dynamicDrawable);
            btnSpeed.setText("低速");
        }

        if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL) {
            dynamicDrawable = new HFDynamicDrawable(imgLstSee, 41820, false, null);
            imgLstSee.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable, dynamicDrawable);
            btnSpeed.setText("中速");
        }

        if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FAST) {
            dynamicDrawable = new HFDynamicDrawable(imgLstSee, 41830, false, null);
            imgLstSee.resetStateListDrawable(dynamicDrawable, dynamicDrawable, dynamicDrawable, dynamicDrawable);
            btnSpeed.setText("高速");
        }
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonControls(this, mClickListener);
        setListener(mClickListener);// 设置监听器
        bindControl(WIDGET_ID_BTN_SHUT, "btnShut");
        bindControl(WIDGET_ID_BTN_SEE, "btnSee");
        bindControl(WIDGET_ID_BTN_PAUSE, "btnSuspended");
        bindControl(WIDGET_ID_IMG_PAUSE, "imgSuspended");
        bindControl(WIDGET_ID_IMG_SPEED, "imgSee");
        bindControl(WIDGET_ID_IMG_INFO_BG, "imgInformationBg");// 定义为背景区域的控件ID(显示导航信息的背景区域)
        bindControl(WIDGET_ID_LBL_AFTERWORDS, "lblAfterwards");
        bindControl(WIDGET_ID_IMG_DREECTIONS, "imgDirection2");// 行进方向
        bindControl(WIDGET_ID_IMG_CLOSE, "imgClose");// 关闭按钮
        getImage(WIDGET_ID_IMG_INFO_BG).setVisible(false);
        getLabel(WIDGET_ID_LBL_AFTERWORDS).setVisible(false);
        getImage(WIDGET_ID_IMG_DREECTIONS).setVisible(false);

        if (CldModeUtils.isPortraitScreen()) {
            if (CldModeUtils.isTruckCarMode() == false) {
                bindControl(WIDGET_ID_LBL_CUR_ROAD, "lblCurRoad");
            }
            bindControl(WIDGET_ID_IMG_TOOLBAR_BG, "imgBGToolbar");
        }
        // Stores the imgBGInformation bound for map updates; resetLayout refreshes it after a
        // layout change.
        CldMapUpdateListener.setmMapBoundportrait(getImage("imgBGInformation").getBound());
        return false;
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_BOTTOM, "layBottom", true);
        bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", true);

        // The road layer is bound under the same portrait, non-truck condition as its label.
        if (CldModeUtils.isPortraitScreen() && CldModeUtils.isTruckCarMode() == false) {
            bindLayer(WIDGET_ID_LAYER_CUR_ROAD, "layCurRoad", false);
        }
        return false;
    }

    @Override
    public boolean onUpdate() {
        // 地图控件更新
        mMapWidget.update(true);
        if (guider == null) {
            return super.onUpdate();
        }
        autoChangeUI();

        // 绘制导航信息
        guidePresenter.refreshAndDrawGuide(guider.getNavigationInfomation());
        updateCurRoad();
        CldMapSurround.drawScal();
        return super.onUpdate();
    }

    private void updateCurRoad() {
        // Same condition under which the label and layer were bound, so both lookups below find a
        // widget.
        if (CldModeUtils.isPortraitScreen() && CldModeUtils.isTruckCarMode() == false) {
            String roadname = CldCurRoadNameApi.getInstance().getRoadName();
            HFLabelWidget lblCurRoad = getLabel(WIDGET_ID_LBL_CUR_ROAD);
            HFLayerWidget layCurRoad = getLayer(WIDGET_ID_LAYER_CUR_ROAD);
            // The road bar is hidden when there is no name, when a JV picture is shown, or during
            // a pass-bridge JV.
            if (TextUtils.isEmpty(roadname) || CldGuide.isDisplayJvPic() || CldGuide.isPassBridgeJv()) {
                layCurRoad.setVisible(false);
                lblCurRoad.setVisible(false);
            } else {
                // Names longer than 11 characters keep their first 10 and gain "...", so a
                // 15-character name becomes 13 characters.
                int length = 11;
                if (roadname.length() > length) {
                    roadname = roadname.substring(0, length - 1) + "...";
                }
                TextView tvRoad = (TextView) lblCurRoad.getObject();
                float strLength = tvRoad.getPaint().measureText(roadname);
                // The label width is the measured text plus scaled 34 and is centered on screen.
                // For a screen of 720 and a width of 300, left is 210. The layer gets left 210
                // minus scaled 10 and width 300 plus scaled 20, and the label gets left 210 and
                // width 300.
                strLength = strLength + CldModeUtils.getScaleX(16 + 18);
                HFWidgetBound bound = lblCurRoad.getBound();
                if (bound != null) {
                    int left = (int) (HFModesManager.getScreenWidth() - strLength) / 2;
                    int right = (int) strLength;
                    bound.setWidth(right + CldModeUtils.getScaleX(20));
                    bound.setLeft(left - CldModeUtils.getScaleX(10));
                    layCurRoad.setBound(bound);
                    bound.setLeft(left);
                    bound.setWidth(right);
                    lblCurRoad.setBound(bound);
                    lblCurRoad.getObject().invalidate();
                }
                lblCurRoad.setText(roadname);
                layCurRoad.setVisible(true);
                lblCurRoad.setVisible(true);
            }
        }
    }

    private void autoChangeUI() {
        boolean isDisJVPic = CldGuide.isDisplayJvPic();
        // 显示导航信息
        CldHotSpotManager.getInstatnce().isDrawHotSpot = !CldGuide.isPassBridgeJv();
        if (CldModeUtils.isPortraitScreen()) {
            // In portrait, only the pass-bridge JV hides the bottom and toolbar layers; the speed,
            // shut and toolbar background stay visible.
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM, !CldGuide.isPassBridgeJv());
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, !CldGuide.isPassBridgeJv());
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SEE, true);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SHUT, true);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_IMG_TOOLBAR_BG, true);
        } else {
            // In landscape, missing guide info or JV data ends the method early, leaving
            // visibility as it was and skipping moveControlPosition.
            HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
            if (gdInfo == null) {
                return;
            }
            HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
            if (jv == null) {
                return;
            }
            // Java precedence reads this as (JV picture shown and eType 3) or pass-bridge JV;
            // either case hides both layers.
            if (CldGuide.isDisplayJvPic() && jv.eType == 3 || CldGuide.isPassBridgeJv()) {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, false);
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM, true);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, true);
            }
            // The speed and shut buttons and widgets 10011 and 10012 are hidden whenever a JV
            // picture is shown or a pass-bridge JV is active.
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SEE,
                    !(isDisJVPic || CldGuide.isPassBridgeJv()));
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SHUT,
                    !(isDisJVPic || CldGuide.isPassBridgeJv()));
            CldModeUtils.setWidgetVisible(this, 10011,
                    !(isDisJVPic || CldGuide.isPassBridgeJv()));
            CldModeUtils.setWidgetVisible(this, 10012,
                    isDisJVPic || CldGuide.isPassBridgeJv()? false : true);
            moveControlPosition();
        }
    }

    /**
     * 动态适配控件位置
     */
    public void moveControlPosition() {
        HFLayerWidget jvBound = getLayer(5002);
        HFImageWidget mapbound = getImage("imgBGInformation");
        HFLayerWidget jvRdInfoLayer = getLayer(5008);
        if (jvBound != null && mapbound != null && guider != null) {
            HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
            if (gdInfo == null) {
                return;
            }
            int jvLineTop = jvBound.getBound().getTop() + jvBound.getBound().getHeight();

            if (CldUiGuideUtil.isShowHighCol(gdInfo)) {
                // 如果两条信息线重叠，则向下偏移
                if (!CldModeUtils.isPortraitScreen()) {
                    HFWidgetBound jvbound = jvRdInfoLayer.getBound();
                    // For a line at 300 and a layer top of 250, the new top becomes 300 plus
                    // scaled 20.
                    if (jvbound.getTop() < jvLineTop) {
                        jvbound.setTop(jvLineTop + CldModeUtils.getScaleY(20));
                        jvRdInfoLayer.setBound(jvbound);
                    }
                }
            } else {
                if (!CldModeUtils.isPortraitScreen()) {
                    HFWidgetBound jvbound = jvRdInfoLayer.getBound();
                    // Uses the same bottom edge as jvLineTop; a layer lower than that returns to
                    // scaled 10 from the top.
                    if (jvbound.getTop() > jvBound.getBound().getTop() + jvBound.getBound().getHeight()) {
                        jvbound.setTop(CldModeUtils.getScaleY(10));
                        jvRdInfoLayer.setBound(jvbound);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // A finish handled while paused set shouldReturn, so returnMode is called again here. The
        // rest of onResume still runs afterwards.
        if (shouldReturn) {
            shouldReturn = false;
            HFModesManager.returnMode();
        }
        CldRSPoiUtil.changeVisible(true);
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        // Keeps the screen on while the simulation is visible; onPause clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onUpdate();
        super.onResume();
    }

    @Override
    public void onPause() {
        CldRSPoiUtil.changeVisible(false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Restores the overlays while the mode is not visible; onReEnter hides them again.
        changeKRTmc(true);
        super.onPause();
    }

    @Override
    protected boolean onClose() {
        changeKRTmc(true);
        return super.onClose();
    }

    /**
     * 关闭A5模式的一些处理
     */
    private void oncloseA5() {
        // Marks a user exit before cleanup so onDestroy keeps the route. The guider is destroyed
        // after exitNavigation has restored map state.
        isExitByUser = true;
        guidePresenter.destory();
        exitNavigation();
        if (guider != null) {
            guider.doDestroy();
        }
        Toast.makeText(CldNvBaseEnv.getAppContext(), "已结束模拟导航", Toast.LENGTH_LONG).show();
    }

    private void exitNavigation() {
        // Restores what onInit and initData changed: render mode, JV visibility, road name style,
        // map angle, route mode, overlay bounds and the TMC voice. It is called from both
        // oncloseA5 and onDestroy.
        if (CldMapApi.isWholeRoute()) {
            CldMapApi.cancelWholeRoute();
        }
        CldMapSetting.setMapRenderMode(1);// 设置地图渲染模式
        CldMapApi.setSugRouteOverpassJVIsEnabled(false);
        CldLog.i("jv", "显示JV");
        CldGuide.setJvVisible(true);
        CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.NORMAL);
        CldMapAnimationPresenter.clearAllAnimation();
        CldMapApi.setMapAngleView(enterA5BeforeMapViewMode);
        CldSimulate.getInstance().stop();// 停止模拟导航
        CldRoute.setRouteShowMode(0);
        CldGuideRecord.getInStance().setOverPass(false);
        CldMapUpdateListener.clearBounds();
        CldGuide.setNaviRefreshType(1);
        CldKclanSetting.setViewRcEventOpen(isRcEventOpen);
        if (!CldNvBaseEnv.isEMode()) {
            setPlayTmc(enterA5IsPlayTmc);
        }
    }

    /**
     * Read-modify-write of the voice settings, so only blTmc changes.
     */
    private void setPlayTmc(boolean blTmc) {
        HPGuidanceAPI nvAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        HPGuidanceAPI.HPGDVoiceSettings voice = new HPGuidanceAPI.HPGDVoiceSettings();
        nvAPI.getVoiceSettings(voice);
        voice.blTmc = blTmc;
        nvAPI.setVoiceSettings(voice);
    }

    private boolean getPlayTmc() {
        HPGuidanceAPI nvAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        HPGuidanceAPI.HPGDVoiceSettings voice = new HPGuidanceAPI.HPGDVoiceSettings();
        nvAPI.getVoiceSettings(voice);
        return voice.blTmc;
    }

    /**
     * 界面事件监听
     *
     * @param uiEventArgs UiEventArgument型参数
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument uiEventArgs) {
        // While the entry animation runs, every widget event is consumed, the back key included.
        if (isAnimationWork) {
            return true;
        }
        if (uiEventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (uiEventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HPWidgetEvent.HPWidgetKeyArgument key = uiEventArgs.getKeyEventArgs();
                switch (key.keyCode) {
                    case KeyEvent.KEYCODE_BACK:// 返回键
                        // After cancel and cleanup, break passes the key on to
                        // super.onMessageProc.
                        guider.doCancle(null);
                        oncloseA5();
                        break;
                    // 24 and 25 are the Android volume up and down key codes. They redraw and are
                    // consumed here.
                    case 24:// 音量键
                    case 25:
                        onUpdate();// 控件更新
                        return true;
                    default:
                        break;
                }
            }
        }
        return super.onMessageProc(uiEventArgs);
    }

    @Override
    public void onDestroy() {
        // The field is cleared first, so any later onUpdate skips guidance. The local variable
        // fetches the navigator afresh to destroy it.
        guider = null;
        CldGuider guider = CldGuide.getNavigator();
        if (guider != null) {
            guider.doDestroy();
        }
        // A destroy without a user exit also drops the planned route.
        if (!isExitByUser) {
            CldRoute.clearRoute();
        }
        exitNavigation();
        super.onDestroy();
    }

    @Override
    protected void resetLayout() {
        // Repeats the bound work from onInit after a relayout, then repositions the guide
        // displayer and resets its JV line to 50 scaled units below the 11037 bound.
        super.resetLayout();
        CldMapUpdateListener.setmMapBoundportrait(getImage("imgBGInformation").getBound());
        HFBaseWidget jvBound = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11037);

        CldAUtil.resetHalfJVBound(jvBound, CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11042),
                CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11067));

        if (jvBound != null) {
            CldMapUpdateListener.setmHaldJvBound(jvBound.getBound());
        }
        if (!CldModeUtils.isPortraitScreen()) {
            HFImageWidget halfInfoBg = getImage("imgBGNJvRdInfo1");
            HFImageWidget jvBgImgWidget = getImage("imgBGHalfJv1");
            if (jvBound != null && jvBgImgWidget != null) {
                HFWidgetBound halfInfoBgBound = halfInfoBg.getBound();
                HFWidgetBound jvBound1 = jvBgImgWidget.getBound();
                HFWidgetBound fullJvBound = new HFWidgetBound();
                fullJvBound.setTop(halfInfoBgBound.getTop() + halfInfoBgBound.getHeight());
                fullJvBound.setLeft(jvBound1.getLeft());
                fullJvBound.setWidth(halfInfoBgBound.getWidth());
                fullJvBound.setHeight(jvBound1.getHeight() - halfInfoBgBound.getHeight());
                CldMapUpdateListener.setmFullJvBound(fullJvBound);
            }
        }
        if (guidePresenter != null && guidePresenter.getCldGuideDisplayer() != null) {
            guidePresenter.getCldGuideDisplayer().resetPosition();
            CldCmGuideCommon.initlayers(guidePresenter.getCldGuideDisplayer());
            if (jvBound != null && jvBound.getBound() != null) {
                guidePresenter.getCldGuideDisplayer()
                        .resetJVLineTop(jvBound.getBound().getTop() + jvBound.getBound().getHeight() + HFModesManager
                                .getScaleXY(false, 50));
            }
        }
    }

    /**
     * Called once in initData; the presenter it returns is used by clicks, onUpdate, resetLayout
     * and oncloseA5.
     */
    protected abstract CldGuidePresenter getGuidePresenter();

    /**
     * Set in initData from the map angle in use when the mode opens.
     */
    private int enterA5BeforeMapViewMode;// 进入模拟导航前地图视角

    @Override
    protected String getModeName() {
        // Layout file the mode is built from.
        return "A5.lay";
    }

    /** 处理模拟导航的延时消息 */
    private Handler a5Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_A1_NV_START: {// 开始导航
                    // Input is blocked from here until the animation end callback clears the flag.
                    isAnimationWork = true;
                    // Pans from the current center to the route start, then waits 200 ms before
                    // the rotation step.
                    CldModeUtils.smoothMoveMap(CldModeBaseA5.this, CldMapApi.getBMapCenter(), CldRoute.getStart()
                            .getPoint(), true, new CldModeUtils.ISmoothMoveMapListener() {
                        @Override
                        public void onMoveEnd(HPDefine.HPWPoint point) {
                            a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                        }
                    });
                    break;
                }
                case MSG_A1_NV_START_DELAY: {// 动画消息，减速时模拟导航开始
                    // Starts the car at the map's current rotation, then reads the car icon's
                    // direction back as the target angle.
                    int recordZoomLeave = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
                    int recordRotAngleMap1 = CldMapApi.getMapRotationAngle();
                    CldMapApi.setCarDir(recordRotAngleMap1);
                    HPMapView mapView = sysEnv.getMapView();
                    HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
                    mapView.getCarIconInfo(true, false, carIconInfo);
                    int finalRotAngleMap = (int) carIconInfo.iCarDir;
                    int navAngleView = CldNavigatorManager.getNavigatorAngleView();
                    // For navigator view 2 the target is turned back 90 degrees within 0 to 359; a
                    // car direction of 30 gives (30 − 90 + 360) % 360 = 300.
                    if (navAngleView == 2) {
                        finalRotAngleMap = (finalRotAngleMap - 90 + 360) % 360;
                    }
                    CldMapApi.setMapAngleView(CldNavigatorManager.getNavigatorAngleView());
                    CldMapRotateScalBothAnimation anim =
                            new CldMapRotateScalBothAnimation(recordRotAngleMap1, finalRotAngleMap, recordZoomLeave, 2);
                    anim.mListener = new CldMapAnimation.ICldMapAnimationListener() {

                        @Override
                        public void onAnimationStart(CldMapAnimation animation) {
                            if (guider != null) {
                                // Plays the start prompt built from the current guide info when
                                // the animation begins.
                                String strPlayVoice = CldModeUtils.getEmuNvStartText(guider.getNavigationInfomation());
                                CldModeUtils.PlayVoice(strPlayVoice, -1);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(CldMapAnimation animation) {

                        }

                        @Override
                        public void onAnimationEnd(CldMapAnimation animation) {
                            // At the end the cursor mode is set to 0 and JV display is turned back
                            // on, since initData had turned it off. The simulator start is queued,
                            // and input is unblocked.
                            CldMapApi.setMapCursorMode(0);
                            CldMapApi.setSugRouteOverpassJVIsEnabled(true);
                            CldLog.i("jv", "显示JV");
                            CldGuide.setJvVisible(true);
                            a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_EMU, 200);
                            isAnimationWork = false;
                        }
                    };
                    anim.start(0);
                    break;
                }
                case MSG_A1_NV_START_EMU: {// 动画消息，开始模拟导航
                    HFModeWidget mode = HFModesManager.getCurrentMode();// 获取当前模式
                    // The simulator starts only if the screen is still A5 or A5_h, so leaving
                    // during the delays does not start it elsewhere.
                    if ("A5".equals(mode.getName()) || "A5_h".equals(mode.getName())) {
                        CldSimulate.getInstance().start();
                        // Every start resets the speed to NORMAL, and the button is synced to
                        // match.
                        CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.NORMAL);
                        updateEmuBtnStatus();
                        onUpdate();
                    }
                    break;
                }
                case MSG_A1_NV_FINISH_EMU: {// 动画消息，结束模拟导航
                    // In loop mode, finishing is ignored and the method returns before
                    // super.handleMessage.
                    if (isLoop) {
                        return;
                    }
                    oncloseA5();
                    // Set after cleanup so that, if returnMode does not take effect now, onResume
                    // tries again.
                    shouldReturn = true;
                    HFModesManager.returnMode();
                    break;
                }
                case MSG_A5_UPDATE_GUIDE: {
                    onUpdate();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    int posBtnTopSrc = -1;

}
