/*
 * Shows an invitation screen for joining a team and lets the user join it. initDatas reads the
 * team id, name and destination from the launching Intent and fills the labels. It marks the team
 * as already joined when the id matches the cached current team or appears in the server's list of
 * the user's teams. The join button runs a chain: requestTeamInfo, then switchHeart (an optional
 * share heartbeat), then joinTeam, setTeamActive and finally the G5 jump. A local broadcast sets
 * isFinish, so the mode closes itself the next time it is re-entered.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldDalKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队邀请欢迎页面
 */
public class CldModeG12 extends BaseHFModeFragment {

    /**
     * Widget ids that initControls binds to layout control names; the click listener switches on
     * these same values.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_JOIN = 2;
    private final int WIDGET_ID_LBL_TEAM_NAME = 3;
    private final int WIDGET_ID_LBL_TEAM_PASSWORD = 4;
    private final int WIDGET_ID_LBL_TEAM_DEST = 5;

    /**
     * Read from the "id" extra in initDatas; it stays 0 when the extra is absent, and the same
     * number is shown to the user as the team password.
     */
    private int teamId = 0;
    private String teamName = null;
    private CldKTeamInfo teamInfo;

    /**
     * Set to true only by systemReceiver and reset by initFilter; onReEnter reads it to close the
     * mode.
     */
    private boolean isFinish = false;
    private boolean isJoined = false;

    /**
     * Replaced wholesale by the server's list when requestMyTeamList succeeds.
     */
    private List<ProtGetMyTeam.ProtTeamData> teamList = new ArrayList<ProtGetMyTeam.ProtTeamData>();

    @Override
    protected boolean onInit() {
        super.onInit();
        // Controls must be bound before initDatas runs, because initDatas looks the labels up by
        // the widget ids assigned here.
        initControls();
        initLayers();
        initDatas();
        initFilter();
        return true;
    }

    private void initDatas() {

        Intent intent = getIntent();

        // 车队ID
        teamId = intent.getIntExtra("id", 0);
        // 车队名称
        teamName = intent.getStringExtra("name");
        // 车队目的地
        String dest = intent.getStringExtra("dest");

        getLabel(WIDGET_ID_LBL_TEAM_NAME).setText("车队名称: " + teamName);

        // Without a destination, the password label is hidden and the destination label shows the
        // password instead. For example, dest null and id 123 makes lblDestination read "车队口令:
        // 123".
        if (TextUtils.isEmpty(dest)) {
            getLabel(WIDGET_ID_LBL_TEAM_DEST).setText("车队口令: " + teamId);
            getLabel(WIDGET_ID_LBL_TEAM_PASSWORD).setVisible(false);

        } else {

            getLabel(WIDGET_ID_LBL_TEAM_DEST).setText("车队目的地: " + dest);
            getLabel(WIDGET_ID_LBL_TEAM_PASSWORD).setText("车队口令: " + teamId);
        }

        // Fast path when the cached current team already has this id; otherwise the server list is
        // fetched, and a nonzero result code leaves the button text unchanged.
        if (CldModeG5Util.getInstance().getTeamId() == teamId) {

            alreadyJoin();

        } else {

            CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {

                @Override
                public void onGetMyTeamList(int resultCode, List<ProtGetMyTeam.ProtTeamData> dataList) {
                    if (resultCode == 0) {
                        teamList = dataList;

                        // No break after a match, so duplicate tids call alreadyJoin more than
                        // once; this is harmless because it only sets a flag and the button text.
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

    @Override
    protected boolean onReEnter() {
        // finish is requested, but the method still runs isHasTeam and the superclass call
        // afterwards.
        if (isFinish) {
            finish();
        }
        // Rechecks membership against the locally cached list, so the button text updates after
        // coming back from another mode.
        isHasTeam(teamId);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_JOIN, "btnJoin");
        bindControl(WIDGET_ID_LBL_TEAM_NAME, "lblName");
        bindControl(WIDGET_ID_LBL_TEAM_PASSWORD, "lblPassword");
        bindControl(WIDGET_ID_LBL_TEAM_DEST, "lblDestination");
        getLabel("lblTeamInvited").setText(getString(R.string.team_invite_msg));

        getLabel("lblPrompt").setText("记得更新到最新版的示例导航哦~");

        return true;
    }

    private void initFilter() {
        isFinish = false;
        IntentFilter filter = new IntentFilter();
        // Paired with the unregister in onDestroy, and both calls use the same activity's
        // LocalBroadcastManager.
        filter.addAction("cld.team.enter.jointeam");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(systemReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(systemReceiver);
        CldLog.i("clp", "G12 onDestroy");
        super.onDestroy();
    }

    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CldLog.i("clp", "systemReceiver G12");
            if (intent.getAction().equals("cld.team.enter.jointeam")) {
                // 收到进入车队的广播后，重新进入时finish当前Mode
                isFinish = true;
            }
        }
    };

    /**
     * Records that a back-key press began while this mode was receiving events, so that a lone
     * key-up does not trigger returnMode.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arguments) {

        // eventType 1: 按键事件; eventSubtype 1: 按下, 2: 抬起
        if (arguments.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arguments.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && arguments.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // The key-down is consumed, and the decision waits for the matching key-up.
            isClickBackDown = true;
            return true;
        } else if (arguments.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arguments.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && arguments.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {

            // Only a down followed by an up returns. The flag is cleared whether or not it was
            // set, and both key events are reported as handled.
            if (isClickBackDown) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;

            return true;
        }
        return false;
    }

    /**
     * Checks the data layer's cached team list without any network request, marking the team as
     * joined and returning true on the first tid match.
     */
    private boolean isHasTeam(int teamId) {
        List<ProtGetMyTeam.ProtTeamData> teamList = CldDalKTeam.getInstance().getTeamList();
        for (int i = 0; i < teamList.size(); i++) {
            if (teamId == teamList.get(i).tid) {
                alreadyJoin();
                return true;
            }
        }
        return false;
    }

    /**
     * Only changes the flag and the button label; a later click still runs the full join flow
     * below.
     */
    private void alreadyJoin() {
        isJoined = true;
        getButton(WIDGET_ID_BTN_JOIN).setText("已加入该车队,点击进入");
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget ctrl) {

            int widgetId = ctrl.getId();

            switch (widgetId) {
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_JOIN:

                // The progress dialog is dismissed at the start of the team-info callback,
                // whatever the result.
                CldProgress.showProgress("正在加载...");
                CldKTeamAPI.getInstance().requestTeamInfo(teamId, new CldBllKTeam.ICldKGetTeamInfoListener() {
                    @Override
                    public void onGetTeamInfo(int resultCode, CldKTeamInfo info) {
                        CldProgress.cancelProgress();
                        // Codes 0 and 1014 both continue, but the capacity check applies only to
                        // 0. For example, with usercount 10 and limituser 10, code 0 shows the
                        // full-team toast, while code 1014 goes on to switchHeart.
                        if (resultCode == 0 || resultCode == 1014) {
                            teamInfo = info;
                            if (info.usercount >= info.limituser && resultCode != 1014) {
                                if (CldProgress.isShowProgress()) {
                                    CldProgress.cancelProgress();
                                }
                                ToastDialog.showToast(HFModesManager.getContext(), "车队人数已达上限");
                            } else {
                                // 步骤： 1先共享心跳，成功回调后 2加入车队
                                switchHeart();
                            }
                        } else if (resultCode == 1020) {
                            // Code 1020 opens mode G11 and passes the team name with type 3.
                            Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("G11"));
                            intent.putExtra("name", teamName);
                            intent.putExtra("type", 3);
                            HFModesManager.createMode(intent);
                        } else {
                            // Any other code goes to the shared error handler and is also written
                            // to the login trace.
                            CldUiTravel.getInstance().dealErrorMsg(resultCode);
                            CldPndAppUpgradeUtil.trace("login.log", "login");
                        }
                    }
                });

                break;
            default:
                break;
            }
        }

    }

    private void switchHeart() {
        // CldTravelUtil.scode is cleared every time. A heartbeat is sent first only when
        // CldShareUtil holds a share code, and joinTeam runs only if that heartbeat returns 0.
        CldTravelUtil.scode = null;

        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            // 先发共享心跳
            CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
            // When the user is in no team, parm.tid keeps its default value.
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                parm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
            parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            parm.status = 2;

            HPDefine.HPWPoint hpwPoint = CldLocator.getLocationPosition();
            // Without a location fix, the current map centre is reported as the position instead.
            if (hpwPoint == null) {
                hpwPoint = new HPDefine.HPWPoint();
                hpwPoint.x = CldMapApi.getNMapCenter().x;
                hpwPoint.y = CldMapApi.getNMapCenter().y;
            }
            parm.reportx = (int) hpwPoint.x;
            parm.reporty = (int) hpwPoint.y;
            // Report time is in whole seconds since the epoch.
            parm.reporttime = System.currentTimeMillis() / 1000;
            parm.scode = CldShareUtil.scode;
            parm.prefer = CldRoutePreUtil.getPreference();

            // The share code is cleared before sending, so it is used for a single heartbeat; a
            // later click takes the direct join branch.
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(parm, new ICldResultListener() {

                @Override
                public void onGetResult(int result) {
                    CldLog.i("clp", "F81--共享心跳返回码--" + result);
                    if (result == 0) {
                        joinTeam();
                    }

                }
            });
        } else {
            // 直接加入车队
            joinTeam();
        }
    }

    private void joinTeam() {
        // 加入该车队
        CldKJoinTeamParm parm = new CldKJoinTeamParm();
        parm.tid = teamId;
        // The nickname is the account alias, or the account user name when the alias is empty.
        parm.nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias()) ? CldKAccountUtil.getInstance().getUserName()
                : CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        CldTravelUtil.getInstance().joinTraTeam(parm, new CldTravelUtil.ITraJoinTeamListener() {

            @Override
            public void onJoinTeam(int resultCode, int traSubErr, String groupId, int isLeader) {
                // Codes 0 and 1014 both count as joined. The talk room of the previously joined
                // team, if it has a group id, is left before the new team is made active.
                if (resultCode == 0 || resultCode == 1014) {
                    // 离开当前车队的Ec房间
                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
                        CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                    }
                    // 设置车队为活动车队
                    CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {

                        @Override
                        public void onGetResult(int resultCode) {
                            if (resultCode == 0) {
                                // 跳转到G5
                                CldUiTravel.getInstance().jumpToG5(false);
                            }
                        }
                    });
                } else {
                    // 加入车队失败
                    CldUiTravel.getInstance().dealErrorMsg(resultCode);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }

                // Any progress dialog still showing is dismissed on every join outcome, success or
                // failure.
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }

            }
        });
    }

    @Override
    protected String getModeName() {
        // Name of the layout file that the base fragment loads and whose controls are bound in
        // initControls.
        return "G12.lay";
    }

    @Override
    protected boolean initLayers() {
        return true;
    }
}
