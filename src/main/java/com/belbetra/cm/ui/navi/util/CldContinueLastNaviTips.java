/*
 * Offers to resume navigation to the destination of the last planned route. showLastDstTips calls
 * checkContinueLastNavi, which recentres the map on the route start and records a usable
 * destination name. If one is found, a prompt opens; confirming redisplays the route, enters
 * navigation mode and may reactivate a saved team, while cancelling clears all routes and the
 * saved team records. Otherwise the tips are only marked as shown. One shared instance holds
 * lastDstName and the showLastDstDlg flag, and cancleContinueNavi clears the route and resets that
 * flag.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.Context;
import android.text.TextUtils;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.SwitchShareOnlineBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPRoutePlanAPI;

/**
 * 显示继续导航tips
 */
public class CldContinueLastNaviTips {
    /** 是否弹出上次终点提示信息 */
    private boolean showLastDstDlg = false;
    /** 上次导航终点名称 */
    private String lastDstName;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CldContinueLastNaviTips tips;
    /**
     * Set true by showLastDstTips only when no resume prompt is needed; otherwise it changes only
     * through setShow.
     */
    private boolean isShow = false;

    public boolean isShowLastDstDlg() {
        return showLastDstDlg;
    }

    public String getLastDstName() {
        return lastDstName;
    }

    public static CldContinueLastNaviTips getInstance() {
        if (null == tips) {
            tips = new CldContinueLastNaviTips();
        }
        return tips;
    }

    /** 是否已经显示Tips */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Clears the planned route, persists the planner parameters, redraws the current mode's map if
     * it has one, and drops the prompt flag. The current mode must be an HFModeFragment for the
     * cast.
     */
    public void cancleContinueNavi() {
        HPRoutePlanAPI routeAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        routeAPI.clearRoute();
        routeAPI.saveParams();
        HFModeFragment curMode = (HFModeFragment) HFModesManager.getCurrentMode();
        HFMapWidget mapWidget = curMode.getMapWidget();
        if (null != mapWidget) {
            mapWidget.update(true);
        }
        showLastDstDlg = false;
    }

    private void showContinueNaviDlg() {
        HFModesManager.getCurrentMode();
        Context context = HFModesManager.getContext();
        // lastDstName must already have been filled by checkContinueLastNavi.
        String promTxt = "是否继续导航到" + lastDstName + "?";
        CldPromptDialog.createPromptDialog(context, null, promTxt, "继续导航", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        HPRoutePlanAPI curRoute = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
                        // The selected condition is read before the road UIDs are reset, so the
                        // same condition is displayed again.
                        int curSelectedCondition = curRoute.getCurSelectedCondition();

                        curRoute.setARoadUIDs(null, (short) 0, (short) 0);
                        // Project type 2 selects freight routing here and also triggers creation
                        // of vehicle restrictions below.
                        CldRoute.routeType = CldNvBaseEnv.getProjectType() == 2 ? RouteType.FREIGHT
                                : RouteType.CAR;
                        curRoute.display(curSelectedCondition);

                        CldModeUtils.enterNaviGationMode(1);

                        /* 拉取车队 */
                        CldTravelMsgUtil.checkCurTeamInfo();

                        if (CldNvBaseEnv.getProjectType() == 2) {
                            CldRouteLimit.getIns().createLmt(null);// 创建车辆限行
                        }
                        // -1 means there is no team to reactivate.
                        int teamID = -1;
                        SwitchShareOnlineBean onlineBean = null;
                        try {
                            // Loads one saved online-team record, ordered on its time column. A
                            // database error is only printed and leaves onlineBean null, so no
                            // team is reactivated.
                            onlineBean = (SwitchShareOnlineBean) CldDbUtils
                                    .getDbInstance()
                                    .findFirst(
                                            Selector.from(SwitchShareOnlineBean.class).orderBy(
                                                    "time", true));
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        if (null != onlineBean) {
                            CldLog.i("登录",
                                    "登录账号后数据库查询车队ID--" + teamID);
                            teamID = onlineBean.getTeamid();

                            // 保存的在线状态时间超过一天则清空数据库
                            long curTime = System.currentTimeMillis();
                            long onlineTime = onlineBean.getTime();
                            long dTime = curTime - onlineTime;
                            // The threshold is 86,400,000 ms, which is one day. An older record is
                            // deleted and the handler returns early, after navigation has already
                            // started but before any team is reactivated.
                            if (dTime > 1 * 24 * 60 * 1000 * 60) { // 一天
                                try {
                                    CldDbUtils.getDbInstance().deleteAll(SwitchShareOnlineBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        // Reached only with a fresh record. The result callback just logs on
                        // errCode 0 and does nothing on failure.
                        if (teamID != -1) {
                            CldLog.i("登录", "登录账号后重新设置在线车队ID--" + teamID);
                            CldKTeamAPI.getInstance().setTeamActive(teamID, true,
                                    new ICldResultListener() {
                                        @Override
                                        public void onGetResult(int errCode) {
                                            if (errCode == 0) {
                                                CldLog.i("登录", "登录账号后重新设置在线车队返回--");
                                            }
                                        }
                                    });
                        }

                    }

                    // 取消
                    @Override
                    public void onCancel() {
                        // hasRoute is used only for the log line.
                        boolean hasRoute = CldRoute.isPlannedRoute();
                        CldLog.i("RP", "CldRoute.isPlannedRoute():" + hasRoute);
                        CldRouteUtil.clearAllRoute();

                        CldMapController mapCtrl = CldMapController.getInstatnce();
                        mapCtrl.updateMap(true);
                        // Removes the saved team records so a later resume cannot reactivate a
                        // stale team.
                        try {
                            CldDbUtils.getDbInstance().deleteAll(SwitchShareOnlineBean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }

                );
        // The flag is set as soon as the dialog is created, before the user answers.
        showLastDstDlg = true;
    }

    /**
     * Returns true only for a planned route whose destination name is neither empty nor the
     * literal text "null". The map is recentred on the start even when the name check then fails.
     */
    private boolean checkContinueLastNavi() {
        HPMapView mapAPI = CldNvBaseEnv.getHpSysEnv().getMapView();
        CldLog.i("CN", "CldRoute.isPlannedRoute()" + CldRoute.isPlannedRoute());
        if (CldRoute.isPlannedRoute()) {
            HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
            HPRoutePlanAPI.HPRPPosition target = new HPRoutePlanAPI.HPRPPosition();

            start = CldRoute.getStart();
            target = CldRoute.getDestination();
            mapAPI.setCenter(0, start.getPoint());
            if (TextUtils.isEmpty(target.uiName) || target.uiName.equals("null")) {
                return false;
            }

            lastDstName = target.uiName;
            CldLog.i("CN", "lastDstName" + lastDstName);
            return true;
        }

        return false;
    }

    /**
     * Marks the tips as shown only on the path where no dialog opens.
     */
    public void showLastDstTips() {
        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        if (checkContinueLastNavi()) {
            showContinueNaviDlg();
        } else {
            setShow(true);
        }
    }
}
