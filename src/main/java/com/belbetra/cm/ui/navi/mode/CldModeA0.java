/*
 * Home screen mode: it binds its buttons to one shared click listener, and each button opens
 * another mode by name through CldNaviCtx and HFModesManager, sets the header line colour and logs
 * a statistics event. Every entry point (init, re-enter, resume) resets the shared route and
 * POI-search state, so the screen starts from a clean state. A private Handler shows or hides
 * update tips and checks call-navi messages, while HMIOnMessageListener reacts to framework
 * message ids. Pressing back twice within two seconds shuts the app down.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.mode.CldModeR12;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.SwitchShareOnlineBean;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPGLRenderer;

import java.util.List;

/**
 * 首页
 * 
 */
public class CldModeA0 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
    private Resources mReources;
    //语音
    private final int WIDGET_ID_BTN_VOICE = 1;
    //搜索
    private final int WIDGET_ID_BTN_SEARCH = 2;
    //A.CALL
    private final int WIDGET_ID_BTN_KEYCALL = 3;
    //定位
    private final int WIDGET_ID_BTN_POSTION = 4;
    //横屏
    private final int WIDGET_ID_BTN_HS = 5;
    //更多
    private final int WIDGET_ID_BTN_MORE = 6;
    //附近
    private final int WIDGET_ID_BTN_NEAR = 7;
    private final int WIDGET_ID_BTN_NAVIGATION = 8;
    /**
     * Stays null until initLayers creates it, so onInit must call initLayers before initControls,
     * or bindControl would receive a null listener.
     */
    private HMIONCtrlClickListener mClickListener = null;
    /**
     * Holds the orientation guide bubble while it is showing. Its dismiss listener sets this back
     * to null, and onPause dismisses it if it is still set.
     */
    private PopupWindow popWin;
    /**
     * Message ids for the private mHandler only. They are separate from the framework message ids
     * handled in HMIOnMessageListener.
     */
    private final int MSG_ID_UPDATE_SHOW = 100;
    private final int MSG_ID_UPDATE_SHOW_CANCEL = 101;
    private final int MSG_ID_CHECK_CALLNAVIMSG = 102;
    /**
     * Built with the no-argument constructor, so it runs its messages on the looper of the thread
     * that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_UPDATE_SHOW:
                    CldUpdateUtil.showUpdateTips(getContext());
                    break;
                case MSG_ID_UPDATE_SHOW_CANCEL:
                    // Drops any pending delayed show before hiding, so tips scheduled 2000 ms
                    // after onResume do not appear once the mode has paused.
                    mHandler.removeMessages(MSG_ID_UPDATE_SHOW);
                    CldUpdateUtil.hideUpdateTips();
                    break;
                case MSG_ID_CHECK_CALLNAVIMSG:
                    CldCallNaviUtil.checkoutCallNaviMsg();
                    break;
                default:
                    break;
            }
        }
    };
    // time of the first back press, used for the double-press exit
    private long firstClickTime = 0;

    @Override
    protected boolean onInit() {
        // Order matters here: initData resets search state and reads resources, initLayers creates
        // mClickListener, and only then does initControls bind widgets to it.
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Re-entering the home screen discards any planned routes and the route cache, and resets
        // POI selection the same way as initData and onResume.
        CldRouteUtil.clearAllRoute();
        CldRouteCacheUtil.clearData();
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(9);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        // Widget ids are paired with layout widget names here. The onClick switch in
        // HMIONCtrlClickListener matches the same ids.
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_VOICE, "btnVoice", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        bindControl(WIDGET_ID_BTN_POSTION, "btnPostion", mClickListener);
        bindControl(WIDGET_ID_BTN_HS, "btnHS", mClickListener);//横屏
        bindControl(WIDGET_ID_BTN_MORE, "btnMore", mClickListener);
        bindControl(WIDGET_ID_BTN_NEAR, "btnNear", mClickListener);
        bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation", mClickListener);
        return true;
    }

    @Override
    protected boolean initLayers() {
        mClickListener = new HMIONCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        // onInit ignores this result and the one from initControls, and returns super.onInit()
        // instead.
        return false;
    }

    private void initData() {
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(9);
        // getActivity() must be non-null at this point; initData runs only from onInit.
        mReources = getActivity().getResources();
        // The phone state listener is started on every onInit.
        CldLocationUtil.updateBuildVisible();
        //开启电话监听
        CldPhoneStateReceiver.getInstance().startListener();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // firstClickTime starts at 0, so the first press always gives a difference far above
            // 2000 and shows the toast. For example, a press at t=10000 stores 10000. A second
            // press at t=11500 gives 1500, which is within 2000, so the app exits. A press at
            // t=12500 instead gives 2500, which stores a new time and shows the toast again.
            if (System.currentTimeMillis() - firstClickTime <= 2000) {
                // Shutdown order: release the navigation manager, stop map updates, log out of the
                // EC account, finish the activity, and then kill the process. The process kill
                // comes last because nothing after it runs.
                CldNaviManager.getInstance().unInit();
                HPGLRenderer.setMapUpdateEnable(false);
                CldLog.i("cldec","modeA0--KEYCODE_BACK--容联注销登出");
                CldEcHelper.outToLog("modeA0--KEYCODE_BACK--容联注销登出");
                CldEcHelper.logout(false);//退出程序后，需要注销下容联账号。
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                
            } else {
                firstClickTime = System.currentTimeMillis();
                ToastDialog.showToast(getContext(), CldNaviUtil.getString(R.string.click_again_to_exit_app));
            }
            // Back is consumed in both branches, so the base class never handles it on this
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        CldLog.p("onResume---");
        CldRouteUtil.clearAllRoute();
        CldRouteCacheUtil.clearData();
        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            CldPoiSearchUtil.setSelectOldObject(null);
        }
        CldPoiSearchUtil.setType(9);
        
        // While the orientation guide has not been shown, framework message 2226 is posted with a
        // 2000 ms delay. The handler checks the flag again because it may have been set in the
        // meantime.
        if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.Orientation_Guide)) {
            sendMessageDelayed(null, 2226, null, null, 2000);
        }
        
        if (mHandler != null) {
            // Update tips appear 2000 ms after each resume unless onPause cancels them first. The
            // call-navi check is queued with no delay.
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
            mHandler.sendEmptyMessage(MSG_ID_CHECK_CALLNAVIMSG);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (popWin != null) {
            popWin.dismiss();
        }
        if (mHandler != null) {
            // The cancel goes through the handler queue, so it runs after onPause returns. It then
            // removes any still-pending show message and hides the tips.
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
        }
        // Saves the current map angle view into the shared CldModeUtils field when leaving this
        // screen.
        CldModeUtils.backMapAngleView = CldMapApi.getMapAngleView();
        super.onPause();
    }

    @Override
    protected String getModeName() {
        return "A0.lay";
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context ctx, Message msg) {
            // Dispatches on framework message ids; ids not listed here are ignored.
            switch (msg.what) {
                case 2226:
                    FragmentActivity activity = getActivity();
                    // The bubble needs a live activity; after detach there is none, and the guide
                    // stays unshown.
                    if (activity == null) {
                        return;
                    }
                    if (GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.Orientation_Guide)) {
                        return;
                    }
                    // The flag is set before the bubble is shown, so the guide appears once even
                    // if several 2226 messages arrive.
                    GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.Orientation_Guide, true);
                    HFButtonWidget param = getButton(WIDGET_ID_BTN_HS);
                    // The bubble is anchored to the button's underlying object. The popup is kept
                    // in popWin so that onPause can dismiss it.
                    popWin = BubbleTipsUtils.showBubble(activity, param.getObject(),
                            R.string.guide_tips_turn_to_portrait, 1, new PopupWindow.OnDismissListener() {

                                @Override
                                public void onDismiss() {
                                    popWin = null;
                                }
                            });
                    break;
                case 2214:
                    // Message 2214 resets the header colour to the main colour, closes any
                    // progress dialog and binds the call-navi mobile number.
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_MAIN);
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.setCallNaviBindMobile();
                    break;
                case 2212:
                	CldCallNaviUtil.PushCallNaviMsg();
                	break;
                case 2100:
                    // msg.obj is expected to be a List of CldPoiInfo. Only the first entry is
                    // used, and a null or empty list does nothing. Its coordinates, name and
                    // address are passed as extras to the B52_S mode.
                    List locPois = (List) msg.obj;
                    if (locPois != null && locPois.size() > 0) {
                        CldSearchSpec.CldPoiInfo locPoi = (CldSearchSpec.CldPoiInfo) locPois.get(0);
                        Intent infoIntent = new Intent();
                        infoIntent.putExtra("x", locPoi.getX());
                        infoIntent.putExtra("y", locPoi.getY());
                        infoIntent.putExtra("name", locPoi.name);
                        infoIntent.putExtra("address", locPoi.address);
                        infoIntent.setClass(getContext(), CldNaviCtx.getClass("B52_S"));
                        HFModesManager.createMode(infoIntent);
                    }
                    break;
                case 2093:
                    // Message 2093: if the user is in a team and a share code is pending, a status
                    // 4 share heartbeat is sent. Shared online switch rows are then deleted
                    // whether or not a code was pending. CldModeR12 is added in every case, team
                    // or not.
                    CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
                    if (team != null) {
                        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
                            CldTravelUtil.isShare = false;
                            CldKSendShareHeartParm shareParm = new CldKSendShareHeartParm();
                            shareParm.tid = team.tid;
                            shareParm.kuid = (int) CldKAccountAPI.getInstance()
                                    .getKuid();
                            shareParm.status = 4;
                            // The report time is in whole seconds; for example, 12345 ms becomes
                            // 12 s through integer division.
                            shareParm.reporttime = System.currentTimeMillis() / 1000;
                            shareParm.scode = CldShareUtil.scode;
                            shareParm.prefer = CldRoutePreUtil.getPreference();
                            // Both share codes are cleared before the asynchronous send, so a
                            // repeated 2093 message finds the code empty and does not send again.
                            CldShareUtil.scode = null;
                            CldTravelUtil.scode = null;
                            CldKTeamAPI.getInstance().sendShareHeart(shareParm,
                                    new ICldResultListener() {
                                        @Override
                                        public void onGetResult(int result) {
                                            CldLog.i("clp", "共享心跳返回码--" + result);
                                            // Only a result of 0 continues the cleanup; any other
                                            // code is just logged.
                                            if (result == 0) {
                                                CldLog.i("clp", "导航到达中止心跳成功");

                                                // The joined team is read again inside the callback
                                                // instead of using the captured team. The check uses
                                                // the team state at the moment the result arrives,
                                                // and the room is left only if it has a non-empty
                                                // group id.
                                                if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                                                        && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
                                                    CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                                                }
                                                CldKJoinTeam joined = CldKTeamAPI.getInstance().getMyJoinedTeam();
                                                if (joined != null) {
                                                CldKTeamAPI
                                                        .getInstance()
                                                        .setTeamActive(
                                                                joined.tid,
                                                                false, new ICldResultListener() {

                                                                    @Override
                                                                    public void onGetResult(
                                                                            int resultCode) {
                                                                        // Any of these four result codes clears the team
                                                                        // destination and member overlays; other codes leave
                                                                        // the overlays on the map.
                                                                        if (resultCode == 0
                                                                                || resultCode == 1020
                                                                                || resultCode == 1027
                                                                                || resultCode == 1032) {
                                                                            // 清除车队目的地
                                                                            CldTravelOverlayUtil
                                                                                    .clearTeamDest();
                                                                            // 清除车队成员
                                                                            CldTravelOverlayUtil
                                                                                    .clearTeamMembers();
                                                                        }
                                                                    }
                                                                });
                                                }
                                               
                                            }
                                        }
                                    });
                            
                        }
                        try {
                            // A database failure is only printed; the mode switch below still
                            // happens.
                            CldDbUtils.getDbInstance().deleteAll(SwitchShareOnlineBean.class);
                          
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    HFModesManager.addMode(CldModeR12.class);
                    break;
                case 2243:
                    // Message 2243 reschedules the update tips 2000 ms later, the same way
                    // onResume does.
                    if (mHandler!=null) {
                        mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_SHOW, 2000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Each case below sets the header line colour, opens the target mode, and records
            // statistics events.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_VOICE://语音
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_MAIN);
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Speech_Value");
                    // The current mode name is captured before the speech mode opens. On success,
                    // the app returns to this mode and then opens S1_H with the recognised text
                    // and isVoice set to true. Failure and cancel leave the speech flow without
                    // any further action.
                    final String modeName = HFModesManager.getCurrentMode().getName();
                    CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {

                        @Override
                        public void onSuccess(String result) {
                            HFModesManager.returnToMode(modeName);
                            Intent intent = new Intent();
                            intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("S1_H"));
                            intent.putExtra("isVoice", true);
                            intent.putExtra("searchContent", result);
                            HFModesManager.createMode(intent);
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case WIDGET_ID_BTN_SEARCH://搜索
                    // Resets the second-entry flag and the POI selection so that the S1_H search
                    // opens without a selection left from an earlier search.
                    CldModeUtils.secondComeIn = false;
                    CldPoiSearchUtil.setmPoiSelectedListner(null);
                    CldPoiSearchUtil.setSelectOldObject(null);
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_SEARCH_ADDR);
                    HFModesManager.createMode(new Intent(getContext(), CldNaviCtx.getClass("S1_H")),
                            0);
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Search_Value");
                    CldNvStatistics.onEvent("eLandscapeSearchGo_Event", "eLandscapeSearchGo_SearchValue");
                    break;
                case WIDGET_ID_BTN_KEYCALL://ACALL
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_AKEYCALL);
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.createQuickCallNavi(true);
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Akey_Value");
                    CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_A0Value");
                    break;
                case WIDGET_ID_BTN_POSTION://定位
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_LOCATION);
                    HFModesManager.createMode(CldNaviCtx
                            .getClass("B51"));
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Location_Value");
                    break;
                case WIDGET_ID_BTN_HS://横屏
                    // Pending update tips are cancelled before the mode switch, because this mode
                    // is cleared from the mode list.
                    if (mHandler!=null) {
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
                    }
                    // Switches to portrait, clears the mode list, and opens mode A with isFromA0
                    // set to true.
                    CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
                    HFModesManager.clearModes();
                    Intent myTeamIntent = new Intent();
                    myTeamIntent.setClass(getContext(), CldNaviCtx.getClass("A"));
                    myTeamIntent.putExtra("isFromA0", true);
                    HFModesManager.createMode(myTeamIntent);
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Landscape_Value");
                    break;
                case WIDGET_ID_BTN_MORE://更多
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_NAVI);
                    HFModesManager.createMode(CldNaviCtx
                            .getClass("R4"));
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Navi_Value");
                    break;
                case WIDGET_ID_BTN_NEAR://附近
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_SEARCH_NEAR);
                    
                    HFModesManager.createMode(CldNaviCtx.getClass("N1_H"));
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Near_Value");
                    break;
                case WIDGET_ID_BTN_NAVIGATION:
                    CldModeUtils.setHBGLineColor(CldModeUtils.HBGLineColor.COLOR_ROUTE_PLAN);
                    HFModesManager.createMode(CldNaviCtx.getClass("R5"));
                    CldNvStatistics.onEvent("eLandscape_Event", "eA0Route_Value");
                    break;
                default:
                    break;
            }
        }
    }
}
