/*
 * Shared base for e-dog map modes. onInit wires up the map widget, the control listeners and the
 * displayer that subclasses supply through getEDogDisplayer, and onUpdate redraws the map, the
 * displayer UI and the scale. Clicks go first to a common handler and then to the subclass hook
 * onClickPrimary. Messages go first to onHanderPrimaryMsg, and either hook can return true to stop
 * the base handling. mHandler runs a timed sequence: on resume it plays a start prompt once,
 * glides the map and enters absorb mode, while a click or map move leaves absorb and schedules a
 * return after RESETTIME. isAbsorbInNv and isShowContinue are passed to the displayer on each UI
 * update.
 */
package com.belbetra.cm.ui.edog.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.displayer.CldEDogBaseDisplayer;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogCtrlId;
import com.belbetra.cm.ui.edog.util.CldEDogNetApi;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.edog.util.CldEdogTmcApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

/**
 * 描述：电子狗Base模式
 *
 */
public abstract class CldModeBaseEDog extends BaseHFModeFragment implements ICldMessageCallBack {
    /**
     * Created in onInit from getEDogDisplayer. Several later methods call it without a null check,
     * so they expect onInit to have run and the subclass to have returned a displayer.
     */
    protected CldEDogBaseDisplayer mBaseDisplayer;
    
    /**
     * The same instance is passed to the common control setup and to setListener, so every control
     * click reaches one handler chain.
     */
    protected HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

    /** 地图组件 */
    protected HFMapWidget mMapWidget = null;
    /** 地图控件 */
    protected HPMapView mMapView = null;
    /** 仿真导航环境 */
    protected HPSysEnv mSysEnv = null;
    /** 资源实例对象 */
    protected Resources mResource = null;
    /** 消息 进入吸附 */
    protected final int MSG_A1_NV_GOIN_ABSORB = 1;
    /**
     * Handler step that plays the start prompt and glides the map; changeNaviMode also uses this
     * value to request cursor mode 1.
     */
    protected final int MSG_A1_NV_START_M = 2;
    /**
     * Handler step run 200 ms after the glide ends; it finishes the start sequence.
     */
    protected final int MSG_A1_NV_START_DELAY = 3;

    /** 吸附导航 */
    protected boolean isAbsorbInNv = false;
    /** 是否显示 "继续" */
    protected boolean isShowContinue = false;

    /**
     * Once true, the message listener returns before dispatching anything, including to subclass
     * hooks.
     */
    protected boolean isCloseMode = false;

    /** 切换复位时间 */
    protected final int RESETTIME = 8000;
    
    
    public CldModeBaseEDog() {
    }

    @Override
    protected boolean onInit() {
        // The map view and controls are set up before the displayer is created, and the displayer
        // is prepared before its first UI update with the current absorb and continue state.
        CldEDogUtil.init();
        initMapView(true);
        initControls();

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mBaseDisplayer = getEDogDisplayer();
        if (mBaseDisplayer != null) {
            mBaseDisplayer.prepare();
            mBaseDisplayer.updateEDogUi(isAbsorbInNv, isShowContinue);
        }
        if (CldEDogUtil.isHalfVoice()) {
            ToastDialog.showToast("音量过小，请放大音量");
        }
        CldLocationUtil.updatePostionDrawable(this);

        return super.onInit();
    }

    @Override
    public void onResume() {
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        // Removing a pending start message keeps repeated resumes from queuing the start sequence
        // twice; once the start animation has finished, a resume only clears map animations.
        mHandler.removeMessages(MSG_A1_NV_START_M);
        if (!CldGuideRecord.getInStance().isNvStartAnimationFinish) {
            mHandler.sendEmptyMessageDelayed(MSG_A1_NV_START_M, 500);
        } else {
            CldMapAnimationPresenter.clearAllAnimation();
        }
        super.onResume();
    }

    /**
     * 热点标签切换
     * @param isAbsorbInNv
     */
    public void enableAbsorbNv(boolean isAbsorbInNv) {
        // Entering absorb switches the cursor mode and cancels any pending return. Leaving absorb
        // schedules a return after RESETTIME; for example, enableAbsorbNv(false) at t = 0 queues
        // MSG_A1_NV_GOIN_ABSORB for t = 8000 ms, and its handler calls enableAbsorbNv(true).
        this.isAbsorbInNv = isAbsorbInNv;
        if (isAbsorbInNv) {
            changeNaviMode(MSG_A1_NV_GOIN_ABSORB);
        }
        if (mBaseDisplayer != null) {
            mBaseDisplayer.updateEDogUi(this.isAbsorbInNv, isShowContinue);//设置热点吸附相关的界面UI
        }
        // Any queued absorb message is removed on both paths, so at most the one sent below
        // remains.
        mHandler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        if (!isAbsorbInNv) {
            mHandler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, RESETTIME);
        }
    }

    /**
     * 地图的显示切换
     */
    private void changeNaviMode(int nMode) {
        // GOIN_ABSORB moves the cursor from mode 1 to 0, and START_M moves it from 0 to 1. Nothing
        // changes during a yaw replan, when the cursor is already in the target mode, or for any
        // other value.
        if (nMode == MSG_A1_NV_GOIN_ABSORB) {
            // 从放大切换到吸附时,如果之前是非吸附情况下时 (要排除正在画线过程中)
            if (CldMapApi.getMapCursorMode() == 1
                    && !CldRoute.isYawingReplanningRoute()) {
                mMapView.setCursorMode(0);
            }
        } else if (nMode == MSG_A1_NV_START_M) {
            if (CldMapApi.getMapCursorMode() == 0
                    && !CldRoute.isYawingReplanningRoute()) {
                mMapView.setCursorMode(1);
            }
        }
    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        if (mBaseDisplayer != null) {
            mBaseDisplayer.updateEDogUi(isAbsorbInNv, isShowContinue);
        }
        CldMapSurround.drawScal();
        return super.onUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the keep-screen-on flag set in onInit.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initMapView(boolean bCustomMap) {
        mResource = getActivity().getResources();
        mMapWidget = getMapWidget();
        // mMapView is taken from the map widget only when one exists.
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapWidget.update(true);
        }
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
    }

    /**
     * 功能描述：初始化控件事件
     * 
     * @return true初始化成功 fasle初始化失败
     */
    @Override
    protected boolean initControls() {
        // Common controls share the mode's own click listener; the base message listener forwards
        // to onHanderPrimaryMsg before running its own cases.
        CldModeUtils.initCommonControls(this, listener);
        setListener(listener);
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            
            // Common buttons are handled first and then the subclass hook; only ids that neither
            // claims reach the switch below.
            if (CldModeUtils.onCommClickHandler(CldModeBaseEDog.this, id, mSysEnv, mResource, getApplication())) {
                return;
            }
            if (onClickPrimary(widget)) {
                return;
            }
            
            switch (widget.getId()) {
                case CldEDogCtrlId.COMMON_BTN_CONTINUE:
                    // moveAndChangeScale queues the absorb message at RESETTIME, and this line
                    // queues another at 500 ms. When the 500 ms message fires,
                    // enableAbsorbNv(true) removes the 8000 ms one.
                    moveAndChangeScale(RESETTIME);
                    mHandler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 500);
                    break;
                case CldEDogCtrlId.COMMON_BTM_SETUP:
                    HFModesManager.addMode(CldModeF18.class);
                    break;
                default:
            }   
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            if (isCloseMode) {
                return;
            }
            if (onHanderPrimaryMsg(context, msg)) {
                return;
            }
            
            switch (msg.what) {
                case 1030:// 定位定时器
                    refreshLoc();
                    CldEdogTmcApi.getInstance().locRefresh();
                    // The location voice plays except when the current mode is A8 and the map
                    // activity is stopped.
                    if (!CldModeUtils.isCurrentMode("A8") || !CldActivitySwiUtil.isMapActivityStoped()) {
                        mSysEnv.getVoiceAPI().playGD();
                    }
                    break;
                case 2360:
                    CldEDogNetApi.getInstance().checkNet();
                    break;
                case 2002:// 地图更新消息
                    // Map redraws are skipped while a route is being planned or replanned.
                    if (!(CldRoute.isYawingReplanningRoute() || CldRoute.isPlanningRoute())) {
                        mMapWidget.update(true);
                    }
                    break;
                case 2004:
                    mMapView.setCursorMode(1);
                    CldLocationUtil.setPositionDrawable(CldModeBaseEDog .this, 0);
                    break;
                case 2090:
                    // The prompt flag is cleared right after prompting, so each request sent by
                    // the start sequence prompts only once.
                    CldModeUtils.promptOpenGpsSwitch();
                    CldModeUtils.setNeedPromoteOpenGps(false);
                    break;
                case 2079:
                    Object obj = msg.obj;
                    // Only a CldKtmcRoamEvent payload is used; its text goes to TMC playback and
                    // to the displayer before the UI is refreshed.
                    if (obj != null && (obj instanceof CldKtmcRoamEvent)) {
                        CldKtmcRoamEvent event = (CldKtmcRoamEvent) obj;
                        String str = event.wszContent;
                        CldEdogTmcApi.getInstance().setTmcPlayContent(str);
                        mBaseDisplayer.setTmcContent(str);
                        mBaseDisplayer.updateEDogUi(isAbsorbInNv, isShowContinue);
                    }
                    break;
                case 2320: {
                    // A null list is logged and still passed on to drawTeamMembers.
                    List lstData = (List) msg.obj;
                    if (msg.obj == null) {
                        CldLog.i("BaseEDog", "车队成员更新--null");
                    } else {
                        CldLog.i("BaseEDog", "车队成员更新--" + lstData.size());
                    }
                    CldTravelOverlayUtil.drawTeamMembers(lstData);
                }
                    break;
                default:
                    break;
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Entering absorb also hides the continue button.
            if (msg.what == MSG_A1_NV_GOIN_ABSORB) {
                isShowContinue = false;
                enableAbsorbNv(true);
            } else if (msg.what == MSG_A1_NV_START_M) {
                // The start voice plays only if the guide record has not marked it as played and
                // the subclass allows it through isPlayStart.
                if (!CldGuideRecord.getInStance().isPlayedNvStart() && isPlayStart()) {
                    CldVoiceApi.PlayVoice("将实时为您探测前方路况以及电子眼", -1);
                    CldGuideRecord.getInStance().setPlayedNvStart(true);
                }
                mSysEnv.getVoiceAPI().playGD();
                // Glides the map from the B center to the N center; the final step runs 200 ms
                // after the glide ends.
                CldModeUtils.smoothMoveMap(CldModeBaseEDog.this, CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(),
                        true, new CldModeUtils.ISmoothMoveMapListener() {
                            @Override
                            public void onMoveEnd(HPDefine.HPWPoint nowcenter) {
                                mHandler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                            }
                        });

            } else if (msg.what == MSG_A1_NV_START_DELAY) {
                // Marking the start animation as finished makes later resumes skip this sequence;
                // the cursor is then set to mode 1 and absorb is requested at once.
                CldGuideRecord.getInStance().isNvStartAnimationFinish = true;
                CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
                changeNaviMode(MSG_A1_NV_START_M);
                mHandler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 0);
                // Without GPS, the prompt is requested through message 2090, which the base
                // message listener handles.
                if(!CldLocationManager.getInstance().isGpsEnabled()){
                    CldModeUtils.setNeedPromoteOpenGps(true);
                    HFModesManager.sendMessage(null, 2090, null, null);
                }
                onUpdate();
            }
        }
    };

    /**
     * Subclasses call this on map interaction messages: it shows continue, leaves absorb and
     * restarts the return timer. For example, a move at t = 0 queues absorb for 8000 ms; another
     * move at t = 5000 removes that message and queues one for 13000 ms.
     */
    protected void clickOrMoving() {
        changeNaviMode(MSG_A1_NV_START_M);
        isShowContinue = true;
        if (isAbsorbInNv) {
            enableAbsorbNv(false);
        }
        mBaseDisplayer.updateEDogUi(isAbsorbInNv, isShowContinue);
        resetAbsorb(true, RESETTIME);
    }

    public void resetAbsorb(boolean isResete, int resetTime) {
        mHandler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        // A positive time delays the absorb message by that many milliseconds; zero or less sends
        // it at once.
        if (resetTime > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, resetTime);
        } else {
            mHandler.sendEmptyMessage(MSG_A1_NV_GOIN_ABSORB);
        }
    }

    /**
     * 功能描述：刷新车标位置
     */
    private void refreshLoc() {
        // The navigation refresh fills the result object; then the current position, if any,
        // becomes the location position and the screen is redrawn.
        HPLocAPI.HPLocRefreshResult LocResult = new HPLocAPI.HPLocRefreshResult();
        sysEnv.getLocAPI().refreshNavigation(LocResult);
        HPDefine.HPWPoint point = CldLocator.getCurrentPositionEx();
        if (point != null) {
            CldLocator.setLocationPosition(point);
        }
        onUpdate();
    }

    /**
     * 功能描述：地图移动并改变比例尺
     */

    private void moveAndChangeScale(int resetTime) {
        // Cancels the pending return, hides continue, moves the cursor back to mode 0 and restarts
        // the absorb timer before redrawing.
        mHandler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        isShowContinue = false;
        mBaseDisplayer.updateEDogUi(isAbsorbInNv, isShowContinue);
        changeNaviMode(MSG_A1_NV_GOIN_ABSORB);
        resetAbsorb(true, resetTime);
        onUpdate();
       
    }

    @Override
    protected boolean onClose() {
        // Releases the e-dog utilities and stops the TMC API that each location tick refreshes.
        CldEDogUtil.unInit();
        CldEdogTmcApi.getInstance().stop();
        return super.onClose();
    }

    /**
     * 功能描述：处理Back键点击事件 （得分两步）
     * 
     * @param event 事件消息参数
     * @return boolean true 已处理 false 未处理
     */
    private boolean isClickBackDown = false;  // 是否用户手动点击
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Back is handled in two steps: the press only records a flag, and the release shows the
        // exit confirmation if a press was recorded. Every back press and release is consumed.
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
           if (isClickBackDown) {
               CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "确认要退出电子狗吗?",
                       "确定", "取消", new CldPromptDialog.PromptDialogListener() {

                           @Override
                           public void onSure() {
                               mBaseDisplayer.onCloseEdog();
                           }

                           @Override
                           public void onCancel() {
                           }
                       });
               return true;
           }
           // Reached only for a release with no recorded press.
           isClickBackDown = false;
           return true;
       }

        return false;

    }

    protected void clearMessage() {
    }

    /**
     * 功能描述：获取电子狗界面
     */
    protected abstract CldEDogBaseDisplayer getEDogDisplayer();

    @Override
    protected String getModeName() {
        // Default layout name, which subclasses override.
        return "A7.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    protected boolean isPlayStart() {
        // The start step reads this hook; true lets the one-time start voice play.
        return true;
    }

}
