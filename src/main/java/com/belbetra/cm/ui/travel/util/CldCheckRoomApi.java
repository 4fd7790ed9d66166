/*
 * Periodically checks that the user's joined team is connected to its chat room, using a singleton
 * that drives one shared scheduled task. start cancels any earlier task and schedules check with a
 * 1000 ms delay and the 30000 ms interval, and stop cancels it. A check does nothing when there is
 * no joined team or its group flag is zero. When the group id is missing, it requests the team
 * again. Once an id returns, it joins the room if connected and broadcasts message 2052. Otherwise
 * it only logs the id and the connection state.
 */
package com.belbetra.cm.ui.travel.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.utils.CldTask;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * 检查群组连接状态
 */
public class CldCheckRoomApi {

    /**
     * Static, so at most one check task is held at a time, whichever start call scheduled it last.
     */
    private static ScheduledFuture<?> checkTimer;
    private static CldCheckRoomApi mApi = new CldCheckRoomApi();
    private static final int UPDATE_INTERVAL = 30 * 1000;

    private CldCheckRoomApi() {
    }

    public static CldCheckRoomApi getInstance() {
        return mApi;
    }

    public void start() {
        if (checkTimer != null) {
            // Cancelling first keeps repeated start calls from stacking several periodic checks.
            checkTimer.cancel(true);
            checkTimer = null;
        }
        checkTimer = CldTask.schedule(new TimerTask() {
            @Override
            public void run() {
                   check();
            }
        }, 1000, UPDATE_INTERVAL);
    }

    public void stop() {
        if (checkTimer != null) {
            checkTimer.cancel(true);
            checkTimer = null;
        }
    }

    private void check() {
        if(CldKTeamAPI.getInstance().getMyJoinedTeam()==null || CldKTeamAPI.getInstance().getMyJoinedTeam().groupflag == 0){
            return;
        }
        // A joined team with an empty group id has its team info fetched again before any room
        // join.
        if(TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
            CldKTeamAPI.getInstance().requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {
                @Override
                public void onGetMyTeamInfo(int recode, CldKJoinTeam myTeam) {
                    if(recode == 0 && myTeam!=null && !TextUtils.isEmpty(myTeam.groupid)){

                        // While disconnected, only a forced-login note is logged and the room is
                        // not joined.
                        if (!CldEcHelper.mConnectState){
                            CldEcHelper.outToLog("容联登录--FORCE_LOGIN");
                        }else {
                            CldEcHelper.getInstance().joinEcRoom(myTeam.groupid);
                        }
                        HFModesManager.sendMessage(null, 2052, null, null);
                    }
                }
            });
        }else {
            CldLog.i("cldec","groupid--" + CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
            if (!CldEcHelper.mConnectState){
                CldEcHelper.outToLog("容联登录--FORCE_LOGIN");
            }
        }
    }
}
