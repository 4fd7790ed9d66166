/*
 * A share screen for a driving, bus or walking route or a single point, extended to set that place
 * as a car-team destination or to create a new team around it. In portrait, initControls binds a
 * team button, and a click on it runs clickTravel, then login if needed, then dealclickTra, then
 * setDes. setDes either updates the destination of the team already joined, or goes through
 * switchHeart to clickCreateTeam. dealclickTra fills destName, desAdrr, x and y from the inherited
 * share data, and the later steps read those fields. A loading progress is shown across the
 * asynchronous calls and cancelled in each callback.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldShareUtil.SHARETYPE;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam.ICldKCreateTeamListener;
import com.belbetra.ols.module.team.CldBllKTeam.ICldKTeamInitlistener;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine.HPWPoint;

import java.util.Random;

/**
 * 开车（公交、步行）分享、创建车队界面
 */
public class CldModeF2 extends CldModeLibF2 {

    /**
     * Local widget ids passed to bindControl; they must not clash with ids bound by the
     * superclass.
     */
    private final int WIDGET_ID_LBL_TEAM = 100;
    private final int WIDGET_ID_LBL_LOC = 101;
    private final int WIDGET_ID_LBL_SETDES = 102;
    private final int WIDGET_ID_BTN_TEAM = 103;
    private final int WIDGET_ID_IMG_RED = 104;
    /**
     * Captured once in initControls, so setDes chooses between the "modified" and "set" toast by
     * the state at screen creation, not at click time.
     */
    private boolean isHasDes;
    /**
     * Destination coordinates held as long and cast to int when sent in setDes.
     */
    long x;
    long y;
    String destName;
    String desAdrr;
    /**
     * Pool of team names; clickCreateTeam picks one at random as the default name of a new team.
     */
    private String[] teamName = new String[]{"彼岸流年", "圆梦旅途", "一沙一石", "说走就走", "自游人",
            "北京遇上西雅图", "咫尺天涯", "烟花三月", "时光旅程", "热带雨林", "春风拂面", "寻一方村落", "斗转星移", "鹏程万里",
            "金色海洋", "十里桃花", "旅行向右", "北纬光晕", "自由不羁", "一路向北", "咫尺邂逅", "紫阳花开", "山城印象", "踏浪而行",
            "寻味旧时光", "逐月之旅", "从全世界路过", "仗剑走天涯", "海角七号", "心向暖阳", "诗和远方", "面朝大海", "下一站花开",
            "等风来", "95号茅台加满", "世界那么大", "背包客", "走天下", "足迹", "万里自由行", "在路上", "远梦", "窗外的风景",
            "走过远方", "超能陆战队", "辉煌战车", "快乐风暴","狂野飓风","潇洒先锋","绝版苍狼","传奇风暴","烈火幻影","无双方程式",
            "飞鹰", "战狼", "周游列国", "无双", "大黄疯", "狼群", "大圣归来", "煎饼摊", "自由吃瓜基地", "皮皮虾我们走", "废墟探险团", 
            "小黄人", "三年二班", "六扇门", "星际穿越", "盗梦空间"
        };
    @Override
    protected boolean initControls() {
        // Widgets are bound only in portrait, so every other method that reads these ids first
        // returns early on a non-portrait screen.
        super.initControls();
        if (CldModeUtils.isPortraitScreen()) {
            bindControl(WIDGET_ID_LBL_TEAM, "lblTheTeam", null);
            bindControl(WIDGET_ID_LBL_LOC, "lblLocation", null);
            bindControl(WIDGET_ID_LBL_SETDES, "lblTheTeam1", null);
            bindControl(WIDGET_ID_BTN_TEAM, "btnTheTeam");
            bindControl(WIDGET_ID_IMG_RED, "imgBluetooth");
            isHasDes = CldTravelUtil.getInstance().isHasDes();
            HFImageWidget imgRed = getImage(WIDGET_ID_IMG_RED);
            // The red marker is visible while shareShowRed() is false; clickTravel sets that flag
            // to true, so after the first tap the marker stays hidden on the next creation of this
            // screen.
            if(!CldUiTravel.getInstance().shareShowRed()){
                imgRed.setVisible(true);
            }else{
                imgRed.setVisible(false);
            }
        }
        // Returns false whether or not the portrait widgets were bound.
        return false;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        int wdgId = widget.getId();
        // Only the team button is handled here; clicks on any other widget fall through and return
        // false.
        if(wdgId == WIDGET_ID_BTN_TEAM) {// 车队按钮
            clickTravel();
        }
        return false;
    }
    
    private void clickTravel() {
        // The network check comes first, so with no network the red-marker flag is not cleared and
        // no login is offered.
        if (!CldModeUtils.checkNet()) {
            return;
        }
        if(!CldUiTravel.getInstance().shareShowRed()){
            CldUiTravel.getInstance().setShowShareRed(true);
        }
        if (!CldKAccountAPI.getInstance().isLogined()) {
            // When not logged in, the login mode is opened and the flow continues only after a
            // successful result (code 0). returnMode is called in both callbacks so the login
            // screen is closed whatever the outcome.
            CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener() {
                @Override
                public void onLoginResult(int code) {
                    HFModesManager.returnMode();
                    if (code == 0) {
                        dealclickTra();
                    } else {
                        CldUiTravel.getInstance().dealErrorMsg(code);
                        CldPndAppUpgradeUtil.trace("login.log", "login");
                    }
                }

                @Override
                public void onReturnResult() {
                    HFModesManager.returnMode();
                }
            });
        } else {
            dealclickTra();
        }
    }
    
    private void dealclickTra(){
        // Guards the portrait-only flow, the same way initControls binds the team widgets only in
        // portrait.
        if (!CldModeUtils.isPortraitScreen()) {
            return;
        }
        // share_type 0 takes the end point of the shared route, with an empty address. Any other
        // value takes the shared point's name, district and coordinates. These fields must be set
        // here before setDes or clickCreateTeam reads them.
        if(share_type == 0){
            destName = cldShareRoute.getDesName();
            desAdrr = "";
            x = (long) cldShareRoute.getDesP().x;
            y = (long) cldShareRoute.getDesP().y;
        }else{
            destName = cldSharePos.getPoiName();
            desAdrr = cldSharePos.getDistrictName();
            x = cldSharePos.getPoiX();
            y = cldSharePos.getPoiY();
        }
        
        CldProgress.showProgress("正在加载...");
        // 获取自己车队信息
        CldKTeamAPI.getInstance().requestMyTeam(new ICldKTeamInitlistener() {
            @Override
            public void onGetMyTeamInfo(int error_code, CldKJoinTeam team) {
                // On success, a team that already has a destination needs confirmation before it
                // is replaced. The progress is cancelled first, so the dialog is not covered.
                if(error_code == 0) {
                    // 是否有目的地
                    if(CldTravelUtil.getInstance().isHasDes()){
                        CldProgress.cancelProgress();
                        String msg = "将" + destName + "设为车队目的地?";
                        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), msg, "确定后将替换原有的车队目的地", "确定", "取消", new PromptDialogListener() {
                            @Override
                            public void onSure() {
                                setDes();
                            }
                            @Override
                            public void onCancel() {
                                if(CldProgress.isShowProgress()){
                                    CldProgress.cancelProgress();
                                }
                            }
                        });
                    }else{
                        setDes();
                    }
                } else if(error_code == 24001 || error_code == 26001) {
                    setDes();
                }else{
                    CldProgress.cancelProgress();
                    CldUiTravel.getInstance().dealErrorMsg(error_code);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }
            }
        });
    }
    
    private void setDes(){
        // Called again after the dialog confirms, so the network is checked a second time before
        // showing a new progress.
        if (!CldModeUtils.checkNet()) {
            return;
        }
        CldProgress.showProgress("正在加载...");
        // A user in a team only changes that team's destination and then jumps to the team screen.
        // A user not in a team cancels the progress here, and clickCreateTeam shows its own.
        if(CldTravelUtil.getInstance().isJoinTravel()){
            CldTravelUtil.getInstance().updateTeamDes(destName, (int)x, (int)y, desAdrr, new ICldResultListener() {
                @Override
                public void onGetResult(int code) {
                    CldProgress.cancelProgress();
                    if(code == 0) {//修改车队目的地成功
                        if(isHasDes){
                            ToastDialog.showToast("修改成功");
                        } else {
                            ToastDialog.showToast("设置成功");
                        }
                        CldUiTravel.getInstance().jumpToG5(true);
                    }else{
                        CldUiTravel.getInstance().dealErrorMsg(code);
                        CldPndAppUpgradeUtil.trace("login.log", "login");
                    }
                }
            });
        }else{
            CldProgress.cancelProgress();
            switchHeart();
        }
    }

    @Override
    protected void refreshHeadView() {
        // Skipped outside portrait, since the labels are bound only there.
        if (!CldModeUtils.isPortraitScreen()) {
            return;
        }
        HFLabelWidget lbl_team = getLabel(WIDGET_ID_LBL_TEAM);
        HFLabelWidget lbl_local = getLabel(WIDGET_ID_LBL_LOC);
        HFLabelWidget lbl_setdes = getLabel(WIDGET_ID_LBL_SETDES);
        // In both branches the set-destination label is the only one shown. Its text depends on
        // team membership and share type, and share types other than 0 or 1 keep the existing text
        // while in a team.
        if (CldTravelUtil.getInstance().isJoinTravel()) {
            lbl_team.setVisible(false);
            lbl_local.setVisible(false);
            lbl_setdes.setVisible(true);
            if (share_type == 0) {
                lbl_setdes.setText("将终点设为车队目的地");
            } else if (share_type == 1) {
                lbl_setdes.setText("设为车队目的地");
            }
        } else {
            lbl_team.setVisible(false);
            lbl_local.setVisible(false);
            lbl_setdes.setVisible(true);
            lbl_setdes.setText("创建结伴车队");
        }
        int y = 0;
        // For route shares, the layout is stacked upward from the top of the route image. With a
        // top of 500, a scaled gap of 10 and a team layer 60 high, y is 490, the layer's top is
        // 430 and y becomes 430. A 40-high route label then gets top 390.
        if (share_type == 0) {// 驾车(公交、步行)分享
            HFImageWidget img = getImage("imgShareRoute");
            int h = CldModeUtils.getScaleY(10);
            y = img.getBound().getTop() - h;

            // 车队目的地
            HFLayerWidget layTra = getLayer("layTheTeam");
            HFWidgetBound bound = layTra.getBound();
            // Bus and walk shares hide the team layer and do not reduce y, so the route label sits
            // directly above the image gap.
            if (shareType == SHARETYPE.BUS || (shareType == SHARETYPE.WALK)) {
                layTra.setVisible(false);
            } else {
                bound.setTop(y - bound.getHeight());
                layTra.setBound(bound);
                layTra.setVisible(true);
                y = y - bound.getHeight();
            }

            HFLabelWidget lbl = getLabel("lblShareRoute");
            bound = lbl.getBound();
            bound.setTop(y - bound.getHeight());
            lbl.setBound(bound);
        }
    }
    
    private void switchHeart() {
        // The travel share code is cleared on every call. The share code, if present, is sent once
        // in a heartbeat and then cleared before the request, so a later call goes straight to
        // team creation.
        CldTravelUtil.scode = null;
        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            CldKSendShareHeartParm info = new CldKSendShareHeartParm();
            // tid is set only when a joined team exists; otherwise the value is whatever
            // CldKSendShareHeartParm starts with.
            if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null){
                info.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
            info.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            info.status = 2;
            // Without a located position, the current map center is reported instead.
            HPWPoint myCar = CldLocator.getLocationPosition();
            if(myCar == null){
                myCar = new HPWPoint();
                myCar.x = CldMapApi.getNMapCenter().x;
                myCar.y = CldMapApi.getNMapCenter().y;
            }
            info.reportx = (int) myCar.x;
            info.reporty = (int) myCar.y;
            // The report time is in whole seconds since the epoch, not milliseconds.
            info.reporttime = System.currentTimeMillis() / 1000;
            info.scode = CldShareUtil.scode;
            info.prefer = CldRoutePreUtil.getPreference();
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(info, new ICldResultListener() {
                @Override
                public void onGetResult(int code) {
                    CldLog.i("clp", "F81--共享心跳返回码--" + code);
                    // A team is created only after a successful heartbeat; on any other code the
                    // flow stops here, with the progress already cancelled by setDes.
                    if (code == 0) {
                        clickCreateTeam();
                    }
                }
            });
        }else{
            clickCreateTeam();
        }
    }

    public void clickCreateTeam(){
        if (!CldModeUtils.checkNet()) {
            CldProgress.cancelProgress();
            return;
        }
        CldLog.i("CldModeF2", "clickCreateTeam--checkNet");
        // A progress is shown only if none is showing, so a progress left by an earlier step is
        // reused rather than stacked.
        if(!CldProgress.isShowProgress()){
            CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
        }
        CldKCreateTeamParm parm = new CldKCreateTeamParm();
        Random ran = new Random();
        // nextInt(69) yields an index from 0 to 68 inclusive into teamName.
        int index = ran.nextInt(69);
        parm.name = teamName[index];
        parm.groupflag = 1;
        // The account alias is used as the nickname when it is not empty, and the account user
        // name otherwise.
        parm.nickname = (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias())) ? CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias() : CldKAccountUtil.getInstance().getUserName();
        // The destination is taken from the share type: POI uses the shared point, while drive,
        // bus and walk use the route end. Any other type leaves the destination fields unset.
        if (shareType == SHARETYPE.POI) {
            parm.destname = cldSharePos.getPoiName();
            parm.destx = (int) cldSharePos.getPoiX();
            parm.desty = (int) cldSharePos.getPoiY();
        }else if(shareType == SHARETYPE.DRIVE || shareType == SHARETYPE.BUS || (shareType == SHARETYPE.WALK)){
            parm.destname = cldShareRoute.getDesName();
            parm.destx = (int) cldShareRoute.getDesP().x;
            parm.desty = (int) cldShareRoute.getDesP().y;
        }
        // Before creating a team, the user leaves the voice room of the group of any team already
        // joined that has a group id.
        if(CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
            CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
        }
        CldTravelUtil.getInstance().createTraTeam(parm, new ICldKCreateTeamListener() {
            @Override
            public void onCreateTeam(int errCode, int teamId, int existTeamId, String existTeamName, int existTeamRule) {
                CldProgress.cancelProgress();
                if(errCode == 0) {
                    CldLog.i("CldModeF2","onCreateTeam--errCode--" + errCode + "--teamId--" + teamId + "--existTeamId--" + existTeamId + "--existTeamName--" + existTeamName
                            + "--existTeamRule--" + existTeamRule);
                    // After a successful creation, the joined team is read back from the team API
                    // to get its id, name and destination for the jump.
                    CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
                    // 跳转到车队(完成)
                    CldUiTravel.getInstance().jumpToG8(team.tid, team.name, team.destname);
                    
                    // 增加车队活跃度
                    CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {
                        @Override
                        public void onGetResult(int code) {
                        }
                    });
                    // 任务上报
                    CldKfriendsReportApi.getInstance().reportTask(1008);
                }else{
                    CldProgress.cancelProgress();
                    CldUiTravel.getInstance().dealErrorMsg(errCode);
                    CldPndAppUpgradeUtil.trace("login.log", "login");
                }
            }
        });
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        // No messages are consumed here; false is returned for all of them.
        return false;
    }
}
