/*
 * The screen shows either a team-ended notice or a team invitation, chosen by the launching
 * intent's "type" extra. Types 1 to 4 fill the failure layer; any other value fills the invitation
 * layer and checks whether the user is already in the team. Tapping join runs a chain of
 * callbacks: login if needed, then clickJoinTeam fetches team info, then an optional prompt about
 * stopping current sharing, then switchHeart, joinTeam, setTeamActive, and finally navigation to
 * the travel screens. teamId, msgType, teamName and teamInfo are set early and read later inside
 * these asynchronous callbacks.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队邀请及车队失效提示
 */
public class CldModeG11 extends BaseHFModeFragment {
    /**
     * Widget ids are bound to layout names in initControls. getLabel and getButton look widgets up
     * by these ids, and the click listener switches on ids 1 and 4.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_LBL_FAIL = 2;
    private final int WIDGET_ID_LBL_TITLE = 3;
    private final int WIDGET_ID_BTN_JOIN = 4;
    private final int WIDGET_ID_LBL_TEAM_NAME = 5;
    private final int WIDGET_ID_LBL_TEAM_PASSWORD = 6;
    private final int WIDGET_ID_LBL_TEAM_DEST = 7;
    private final int WIDGET_ID_LBL_TEAM_INVITED = 8;

    /**
     * showLayFailure and showTeamInvited each set all five of these layers, so only the intended
     * group stays visible.
     */
    private HFLayerWidget layFailure;
    private HFLayerWidget layJoin;
    private HFLayerWidget layNoNetwork;
    private HFLayerWidget layTeamInvited;
    private HFLayerWidget layLoading;
    /**
     * The login callback posts this code to mMyHandler, which shows the login-failure toast.
     */
    private final int MSG_LOGIN_FAIL = 100;
    /**
     * Stays 0 when the intent has no "id" extra. It is compared with the G5 util's team id and
     * with the tids in the server list, and is sent as tid in requestTeamInfo and joinTeam.
     */
    private int teamId = 0;
    private String caruser = null;
    private String teamName = null;
    /**
     * Set in clickJoinTeam on result codes 0 or 1014, and read later in joinTeam's setTeamActive
     * callback for its teamtype.
     */
    private CldKTeamInfo teamInfo;
    private boolean isFinish = false;
    private List<ProtGetMyTeam.ProtTeamData> teamList = new ArrayList<ProtGetMyTeam.ProtTeamData>();
    private boolean isJoined = false;
    /**
     * Stays -1 when the intent has no "msg" extra. 2 selects the return-to-team invitation, 3
     * selects the fellow-traveller invitation, and any other value selects the plain team
     * invitation. It also picks the wording of the dissolved notice in clickJoinTeam.
     */
    private int msgType = -1;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment, so the login-failure toast runs on that thread and not inside the login callback.
     */
    private Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOGIN_FAIL:
                ToastDialog.showToast(HFModesManager.getContext(), "登录失败");
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected boolean onInit() {
        // Controls are bound and layers fetched before initDatas, because initDatas reads labels
        // by widget id and calls the show methods that use the layer fields.
        super.onInit();
        initControls();
        initLayers();
        initDatas();
        return true;
    }

    private void initDatas() {
        Intent intent = this.getIntent();
        teamName = intent.getStringExtra("name");
        // A missing "type" gives 0, which falls through to the invitation branch. For example,
        // type 2 with name "A" formats the kick-out string resource with "A".
        int failType = intent.getIntExtra("type", 0);
        if (failType == 1) {// 解散
            getLabel(WIDGET_ID_LBL_FAIL).setText("车队已解散");
            getLabel(WIDGET_ID_LBL_TITLE).setText("车队解散");
            showLayFailure();
        } else if (failType == 2) {// 移出
            getLabel(WIDGET_ID_LBL_FAIL).setText(getString(R.string.team_kick_out, teamName));
            getLabel(WIDGET_ID_LBL_TITLE).setText("移出提示");
            showLayFailure();
        } else if (failType == 3) {// 删除
            getLabel(WIDGET_ID_LBL_FAIL).setText(getString(R.string.team_dissolve, teamName));
            getLabel(WIDGET_ID_LBL_TITLE).setText("车队详情");
            showLayFailure();
        } else if (failType == 4) {// 过了组队时间->车队已解散
            getLabel(WIDGET_ID_LBL_FAIL).setText(getString(R.string.team_out_time, teamName));
            getLabel(WIDGET_ID_LBL_TITLE).setText("车队解散");
            showLayFailure();
        } else {
            showTeamInvited();
            // The team id, message kind and sender are read only for invitations. Failure notices
            // use nothing but teamName.
            teamId = intent.getIntExtra("id", 0);
            msgType = getIntent().getIntExtra("msg", -1);
            teamName = intent.getStringExtra("name");
            caruser = intent.getStringExtra("caruser");
            String destination = intent.getStringExtra("dest");
            String smg = intent.getStringExtra("content");
            if (msgType == 3) {
                getLabel(WIDGET_ID_LBL_TITLE).setText("同路人邀请");
                getLabel(WIDGET_ID_LBL_TEAM_INVITED).setText(smg);
            } else if (msgType == 2) {
                getLabel(WIDGET_ID_LBL_TITLE).setText("归队邀请");
                getLabel(WIDGET_ID_LBL_TEAM_NAME).setText("车队名称: " + teamName);
                if (TextUtils.isEmpty(smg)) {
                    getLabel(WIDGET_ID_LBL_TEAM_INVITED).setText(
                            caruser + "在车队向您发起归队邀请，一起快乐出行吧");
                } else {
                    // Only the return-to-team text has full-width exclamation marks stripped. The
                    // other invitation kinds show the server text unchanged.
                    String str = smg.replace("！", "");
                    getLabel(WIDGET_ID_LBL_TEAM_INVITED).setText(str);
                }
            } else {
                getLabel(WIDGET_ID_LBL_TITLE).setText("车队邀请");
                getLabel(WIDGET_ID_LBL_TEAM_NAME).setText("车队名称: " + teamName);
                if (TextUtils.isEmpty(smg)) {
                    getLabel(WIDGET_ID_LBL_TEAM_INVITED).setText(
                            caruser + "邀请您加入凯立德车队，一起快乐出行吧");
                } else {
                    getLabel(WIDGET_ID_LBL_TEAM_INVITED).setText(smg);
                }
            }
            // A fellow-traveller invitation hides the name, destination and password labels by
            // layout name and relabels the join button. It also skips the membership check below.
            if (msgType == 3) {
                getLabel("lblName").setVisible(false);
                getLabel("lblDestination").setVisible(false);
                getLabel("lblPassword").setVisible(false);
                getButton(WIDGET_ID_BTN_JOIN).setText("进入车队");
            } else {
                // Both branches show the team id as the password text. They differ only in the
                // destination label, which is hidden when "dest" is null or empty.
                if (TextUtils.isEmpty(destination)) {
                    getLabel(WIDGET_ID_LBL_TEAM_PASSWORD).setText("车队口令: " + teamId);
                    getLabel(WIDGET_ID_LBL_TEAM_DEST).setVisible(false);
                } else {
                    getLabel(WIDGET_ID_LBL_TEAM_PASSWORD).setText("车队口令: " + teamId);
                    getLabel(WIDGET_ID_LBL_TEAM_DEST).setText("车队目的地: " + destination);
                }
                // The local team id held by the G5 util is checked first. Only on a mismatch is
                // the server's team list requested.
                if (CldModeG5Util.getInstance().getTeamId() == teamId) {
                    alreadyJoin();
                } else {
                    CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {

                        @Override
                        public void onGetMyTeamList(int retCode, List<ProtGetMyTeam.ProtTeamData> list) {
                            // A nonzero retCode leaves teamList and the button text unchanged.
                            // Otherwise each entry whose tid equals teamId marks the team as
                            // joined.
                            if (retCode == 0) {
                                CldModeG11.this.teamList = list;
                                for (int i = 0; i < teamList.size(); i++) {
                                    if (teamId == teamList.get(i).tid) {
                                        alreadyJoin();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void showLayFailure() {
        layFailure.setVisible(true);
        layJoin.setVisible(false);
        layNoNetwork.setVisible(false);
        layTeamInvited.setVisible(false);
        layLoading.setVisible(false);
    }

    private void showTeamInvited() {
        layFailure.setVisible(false);
        layNoNetwork.setVisible(false);
        layLoading.setVisible(false);
        layJoin.setVisible(true);
        layTeamInvited.setVisible(true);
    }

    /**
     * Only the flag and the button text change. A click still goes through clickJoinTeam, where
     * result code 1014 is accepted the same way as 0.
     */
    private void alreadyJoin() {
        isJoined = true;
        getButton(WIDGET_ID_BTN_JOIN).setText("已加入该车队,点击进入");
    }

    @Override
    protected boolean initControls() {
        // The listener is set before binding, so each bound widget reports clicks to
        // HMIOnCtrlClickListener.
        this.setListener(new HMIOnCtrlClickListener());
        this.bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        this.bindControl(WIDGET_ID_LBL_FAIL, "lblFailure");
        this.bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
        this.bindControl(WIDGET_ID_BTN_JOIN, "btnJoin");
        this.bindControl(WIDGET_ID_LBL_TEAM_NAME, "lblName");
        this.bindControl(WIDGET_ID_LBL_TEAM_PASSWORD, "lblPassword");
        this.bindControl(WIDGET_ID_LBL_TEAM_DEST, "lblDestination");
        this.bindControl(WIDGET_ID_LBL_TEAM_INVITED, "lblTeamInvited");
        getLabel("lblPrompt").setText("记得更新到最新版的凯立德导航哦~");
        return true;
    }

    @Override
    protected boolean initLayers() {
        layFailure = getLayer("layFailure");
        layTeamInvited = getLayer("layTeamInvited");
        layJoin = getLayer("layJoin");
        layNoNetwork = getLayer("layNoNetwork");
        layLoading = getLayer("layLoading");
        // Network state is checked once, when the screen initialises.
        if (!CldPhoneNet.isNetConnected()) {
            layNoNetwork.setVisible(true);
            layFailure.setVisible(false);
            layTeamInvited.setVisible(false);
            layJoin.setVisible(false);
            layLoading.setVisible(false);
        }
        return true;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int widgetId = widget.getId();
            switch (widgetId) {
            // The left button leaves this screen without any request.
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_JOIN:

                // A user who is not logged in is sent to the login mode. Both listener results
                // first return from that mode. Only loginResult 0 continues to clickJoinTeam; any
                // other result posts the failure message.
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {
                        
                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }
                        
                        @Override
                        public void onLoginResult(int loginResult) {
                            HFModesManager.returnMode();
                            CldLog.i("clp", "登录返回--" + loginResult);
                            if (loginResult == 0) {
                                clickJoinTeam();
                            } else {
                                mMyHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                            }
                        }
                    });
                } else {
                    clickJoinTeam();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows a progress dialog, then fetches team info for teamId. Codes 0 and 1014 go on toward
     * joining, 1020 switches the screen to the dissolved notice, and any other code is passed to
     * dealErrorMsg.
     */
    private void clickJoinTeam() {
        CldProgress.showProgress("正在加载...");
        CldKTeamAPI.getInstance().requestTeamInfo(teamId, new CldBllKTeam.ICldKGetTeamInfoListener() {

            @Override
            public void onGetTeamInfo(int paramInt, CldKTeamInfo teamInfo) {
                CldProgress.cancelProgress();
                CldLog.i("G11", "加入车队--paramInt--" + paramInt);
                if (paramInt == 0 || paramInt == 1014) { // 已加入不能重复加入
                    // 判断车队人数是否已满
                    CldModeG11.this.teamInfo = teamInfo;
                    // The capacity check is skipped for 1014. For example, usercount 20 with
                    // limituser 20 shows the full-team toast on code 0, but continues on code
                    // 1014.
                    if (teamInfo.usercount >= teamInfo.limituser && paramInt != 1014) {
                        ToastDialog.showToast(HFModesManager.getContext(), "车队人数已达上限");
                    } else {
                        // The prompt matters only when the user is already in a different team.
                        // Once the "Switch_OnlineTeam" setting is true, the prompt is skipped and
                        // switching happens directly.
                        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                                && CldKTeamAPI.getInstance().getMyJoinedTeam().tid != teamId) {
                            boolean hasPrompt = CldSetting.getBoolean("Switch_OnlineTeam", false);
                            // 提示当前是否可以切换至在线车队
                            if (hasPrompt) {
                                switchHeart();
                            } else {
                                CldPromptDialog.createPromptDialog(getContext(), null, "当前已有车队正在共享,"
                                        + "该操作会停止当前共享,是否继续?", "继续", "取消",
                                        new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        // The dialog's checkbox state is saved, so ticking it
                                        // makes later joins bypass this prompt. Cancel does
                                        // nothing and leaves the invitation shown.
                                        if (CldPromptDialog.hasCheck()) {
                                            CldSetting.put("Switch_OnlineTeam", true);
                                        } else {
                                            CldSetting.put("Switch_OnlineTeam", false);
                                        }
                                        switchHeart();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }, true);
                            }
                        } else {
                            switchHeart();
                        }
                    }
                } else if (paramInt == 1020) {// 车队已解散
                    // The local named lblTitle holds the failure-message label. The title label is
                    // set separately on each branch.
                    HFLabelWidget lblTitle = getLabel(WIDGET_ID_LBL_FAIL);
                    if (msgType == 3) {
                        getLabel(WIDGET_ID_LBL_TITLE).setText("车队解散");
                        lblTitle.setText("车队已解散");
                    } else {
                        getLabel(WIDGET_ID_LBL_TITLE).setText("车队详情");
                        lblTitle.setText(getString(R.string.team_dissolve, teamName));
                    }
                    showLayFailure();
                } else { // 其他
                    CldUiTravel.getInstance().dealErrorMsg(paramInt);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }
            }
        });
    }
    
    /**
     * Clears the travel share code. If the share util holds a pending share code, it sends a
     * heartbeat with status 2 for the currently joined team and joins only when that call returns
     * 0. Otherwise it joins at once.
     */
    private void switchHeart() {
        CldTravelUtil.scode = null;
        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                // With no joined team, tid keeps the default value of a new
                // CldKSendShareHeartParm.
                parm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
            parm.kuid = (int)CldKAccountAPI.getInstance().getKuid();
            parm.status = 2;
            HPDefine.HPWPoint wPoint = CldLocator.getLocationPosition();
            // Without a location fix, the map centre coordinates are reported instead.
            if (wPoint == null) {// 没有定位时使用地图中心
                wPoint = new HPDefine.HPWPoint();
                wPoint.x = CldMapApi.getNMapCenter().x;
                wPoint.y = CldMapApi.getNMapCenter().y;
            }
            parm.reportx = (int)wPoint.x;
            parm.reporty = (int)wPoint.y;
            // The report time is in whole seconds. For example, 5999 ms becomes 5.
            parm.reporttime = System.currentTimeMillis() / 1000;
            parm.scode = CldShareUtil.scode;
            parm.prefer = CldRoutePreUtil.getPreference();
            // The code is copied into parm before the shared field is cleared, so it is sent once
            // and a repeated join skips the heartbeat.
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(parm, new ICldResultListener() {

                @Override
                public void onGetResult(int paramInt) {
                    CldLog.i("clp", "F81--共享心跳返回码--" + paramInt);
                    if (paramInt == 0) {
                        joinTeam();
                    }
                }
            });
        } else {
            joinTeam();
        }
    }

    private void joinTeam() {
        CldKJoinTeamParm parm = new CldKJoinTeamParm();
        parm.tid = teamId;
        // The account alias is used as the team nickname, falling back to the account user name
        // when the alias is empty.
        parm.nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias()) ? CldKAccountUtil.getInstance().getUserName() : CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        CldProgress.showProgress("正在加载...");
        CldTravelUtil.getInstance().joinTraTeam(parm, new CldTravelUtil.ITraJoinTeamListener() {

            @Override
            public void onJoinTeam(int paramInt1, int mTeamType, String groupId,
                    int isRealname) {
                CldProgress.cancelProgress();
                // Before activating the new team, the voice room of the group that getMyJoinedTeam
                // reports at this point is left, if it has a group id.
                if (paramInt1 == 0 || paramInt1 == 1014) { // 已加入不能重复加入
                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                            && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
                        CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                    }
                    CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {

                        @Override
                        public void onGetResult(int paramInt) {
                            if (paramInt == 0) {
                                // For team type 4, the first comma-separated part of the "content"
                                // extra becomes the G5 notice. For example, "x,y" stores "x".
                                if (teamInfo.teamtype == 4) {
                                    // 刷新通知信息
                                    String sMsg = getIntent().getStringExtra("content");
                                    if (sMsg != null) {
                                        String[] msgs = sMsg.split(",");
                                        CldModeG5Util.getInstance().fellowNotice = msgs[0];
                                    }
                                }
                                // During navigation, the app returns to mode A1 and opens travel
                                // through the travel button. Otherwise it leaves this screen, also
                                // leaves G5 if G5 is now current, and then jumpToG5 opens G5
                                // again.
                                if (CldGuide.isInNaviStatus()) {
                                    CldModeG5.flagToA = false;
                                    HFModesManager.returnToMode("A1");
                                    CldUiTravel.getInstance().clickTravelBtn(true);
                                } else {
                                    HFModesManager.returnMode();
                                    String name = HFModesManager.getCurrentMode().getName();
                                    if ("G5".equals(name)) {
                                        HFModesManager.returnMode();
                                    }
                                    CldUiTravel.getInstance().jumpToG5(false);
                                }
                            }
                        }
                    });
                } else { // 其他
                    // Join failures other than 0 and 1014 go to the shared error handler, as in
                    // clickJoinTeam.
                    CldUiTravel.getInstance().dealErrorMsg(paramInt1);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }
            }
        });
    }

    @Override
    protected String getModeName() {
        // Names the layout file whose widgets initControls and initLayers look up.
        return "G11.lay";
    }

    /**
     * Records that a back-key press began while this screen was handling keys.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argu) {
        // 返回键按下
        if (argu.eventType == HPWidgetEventType.eWidgetEventType_Key
                && argu.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && argu.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }

        // 返回键抬起
        if (argu.eventType == HPWidgetEventType.eWidgetEventType_Key
                && argu.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && argu.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key released without an earlier press here is consumed but does not leave the
            // screen. Down followed by up hides the soft keyboard and returns.
            if (isClickBackDown) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }

        // Every other event is reported as not handled by this method.
        return false;
    }
}
