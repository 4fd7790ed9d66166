/*
 * A popup mode that runs in one of two roles, chosen by the "Frommode" intent extra. Opened from
 * G16, it offers to create a new shared-trip team or to invite the friend described by the intent
 * extras into the current team. Creating a team first ends the old share heartbeat, then creates
 * and activates the team, then continues the same invite path. That path posts message 2335 for a
 * registered friend, who gets a share-trip request, or 2336 for an unregistered one, who is
 * offered an SMS with a link to the team share page. In any other role, each button returns a
 * result code to the caller and closes the mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKShareTripMsgParm;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPDefine;

import io.reactivex.functions.Consumer;

import java.util.Random;

public class CldModeF81 extends BaseHFModeFragment {
    private HFImageWidget imgAshes;
    private HFLabelWidget lblStars;

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String            TAG                    = this.getClass().getSimpleName();
    /**
     * Widget ids passed to bindControl; HMIOnCtrlClickListener switches on the same values through
     * widget.getId().
     */
    private final int         WIDGET_ID_BTN_TAKEPHOTO      = 1;
    private final int         WIDGET_ID_BTN_SELECTPHOTO    = 2;
    private final int         WIDGET_ID_BTN_CANCEL = 3;
    private final int         WIDGET_ID_LAY_IMAGEASHES     = 4;
    private final int         WIGET_ID_LBSTAR              = 5;
    /**
     * Result codes given to setResult outside the G16 role, so the caller can tell take-photo,
     * pick-photo and cancel apart.
     */
    private final int RESULT_PHOTO_TAKE = 1;
    private final int RESULT_PHOTO_PICK = 2;
    private final int RESULT_PHOTO_CANCEL = 3;
    /**
     * Set in onInit to paramsPath plus "/addphoto1.jpg"; the value is only logged in this class.
     */
    public String photoPath = null;
    public String paramsPath = CldNaviCtx.getAppParamFilePath();

    /**
     * Never null after onInit, because a missing extra becomes "". The bare equals calls later
     * rely on that.
     */
    private String frommode = "";
    /**
     * Read from the "isreg" extra. It decides whether createTeamSuccess posts 2335 (invite) or
     * 2336 (SMS dialog).
     */
    private boolean isReg = false;
    /**
     * Set only after a team is created here. It gates the join and broadcast steps in
     * createTeamSuccess and picks the toast wording in sendInviteMessage.
     */
    private boolean clickCreate = false;
    /**
     * Target account for the invite; -1 when the extra is absent. Cast to int when placed in the
     * share request.
     */
    private long kuid =-1;
    private String kuName = "";
    private String kuNum = "";

    /**
     * Pool of team names. createtTeam picks one at random with nextInt(69), an index from 0 to 68.
     */
    private String[] teamName = {"彼岸流年", "圆梦旅途", "一沙一石", "说走就走", "自游人", "北京遇上西雅图", "咫尺天涯", "烟花三月",
            "时光旅程", "热带雨林", "春风拂面", "寻一方村落", "斗转星移", "鹏程万里", "金色海洋", "十里桃花", "旅行向右", "北纬光晕",
            "自由不羁", "一路向北", "咫尺邂逅", "紫阳花开", "山城印象", "踏浪而行", "寻味旧时光", "逐月之旅", "从全世界路过", "仗剑走天涯",
            "海角七号", "心向暖阳", "诗和远方", "面朝大海", "下一站花开", "等风来", "95号茅台加满", "世界那么大", "背包客",
            "走天下", "足迹", "万里自由行", "在路上", "远梦", "窗外的风景", "走过远方", "超能陆战队", "辉煌战车",
            "快乐风暴", "狂野飓风", "潇洒先锋", "绝版苍狼", "传奇风暴", "烈火幻影", "无双方程式", "飞鹰", "战狼",
            "周游列国", "无双", "大黄疯", "狼群", "大圣归来", "煎饼摊","自由吃瓜基地","皮皮虾我们走",
            "废墟探险团", "小黄人", "三年二班", "六扇门", "星际穿越", "盗梦空间"};

    /**
     * Team that was joined when the mode opened. switchHeart reports the old share as ended
     * against this id.
     */
    private int lastTeamId = -1;

    public CldModeF81() {
    }

    @Override
    protected boolean onInit() {
        // getIntent may be null. frommode then keeps its initial "".
        if (getIntent()!=null){
            frommode = getIntent().getStringExtra("Frommode");
            if (frommode == null) {
                frommode = "";
            }
        }
        // The friend extras are read only in the G16 role. In other roles isReg stays false and
        // kuid stays -1.
        if ("G16".equals(frommode)){
            Intent intent = getIntent();
            isReg = intent.getBooleanExtra("isreg",false);
            kuid = intent.getLongExtra("kuid",-1);
            kuName = intent.getStringExtra("kuname");
            kuNum = intent.getStringExtra("kunum");
            // Runs before any team is created here, so lastTeamId holds the team joined on entry,
            // not the one createtTeam will make.
            initDatas();
        }
        initControls();

        // The assignment inside the log call is what sets photoPath; removing the log line would
        // leave it null.
        CldLog.d("F81",(photoPath = paramsPath+"/addphoto1.jpg").toString());
        return super.onInit();
    }

    private void initDatas(){
        if (frommode.equals("G16")){
            // With no joined team, lastTeamId stays -1, and a later end heartbeat carries tid -1.
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                lastTeamId = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
        }
    }
    @Override
    protected boolean initControls() {
        // Messages posted through HFModesManager reach HMIOnMessageListener, which drives the
        // invite, SMS and close steps.
        setOnMessageListener(new HMIOnMessageListener());
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_TAKEPHOTO, "btnTaking", listener, true, true);
        bindControl(WIDGET_ID_BTN_SELECTPHOTO, "btnSelect", listener, true, true);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", listener, true, true);
        bindControl(WIDGET_ID_LAY_IMAGEASHES, "imgAshes", listener);
        // In the G16 role the three buttons are relabelled for create, invite and cancel. imgAshes
        // and lblStars are never fetched, so those fields stay null in that role.
        if (frommode.equals("G16")){
            getButton("btnTaking").setText("创建新的共享");
            getButton("btnSelect").setText("邀请TA加入当前共享");
            getButton("btnCancel").setText("取消");
        }else{
            bindControl(WIGET_ID_LBSTAR, "lblStars", listener);
            this.imgAshes = getImage(WIDGET_ID_LAY_IMAGEASHES);
            this.lblStars = getLabel(WIGET_ID_LBSTAR);

            // Only the Y18 caller hides the star label; every other non-G16 caller shows it.
            if (!TextUtils.isEmpty(frommode) && frommode.equals("Y18")) {
                lblStars.setVisible(false);
            }else{
                lblStars.setVisible(true);
            }
        }

        return true;
    }

    public void clickCreateTeam() {
        // With no network it closes any progress dialog and stops, so nothing is created.
        if (!CldModeUtils.checkNet()) {
            CldProgress.cancelProgress();
            return;
        } else {
            CldLog.i(TAG, "clickCreateTeam--checkNet");
            // Shows the loading progress only once. Every later failure branch and
            // createTeamSuccess cancel it.
            if (!CldProgress.isShowProgress()) {
                CldProgress.showProgress(CldNaviUtil
                        .getString(R.string.common_loading));
            }
        }
        //先结束前一个共享的心跳
        switchHeart();

    }

    private void switchHeart(){
        // Clears the travel scode first. The later invite steps compare CldShareUtil.scode against
        // it, and a null value makes them send a new start heartbeat.
        CldTravelUtil.scode = null;
        // An active share code means a share is running. It is ended on the server before the new
        // team is created; with no code, creation starts at once.
        if (!TextUtils.isEmpty(CldShareUtil.scode)){
            CldKSendShareHeartParm heartParm = new CldKSendShareHeartParm();
            heartParm.tid = lastTeamId;
            heartParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            // Status 2 is used when ending the old share; the invite paths send status 1 for a new
            // one.
            heartParm.status = 2;
            HPDefine.HPWPoint p = CldLocator.getLocationPosition();
            // Without a location fix, the current map centre stands in as the reported point. The
            // int casts truncate any fraction.
            if (p == null) {
                p = new HPDefine.HPWPoint();
                p.x = CldMapApi.getNMapCenter().x;
                p.y = CldMapApi.getNMapCenter().y;
            }
            heartParm.reportx = (int) p.x;
            heartParm.reporty = (int) p.y;
            // Report time is in whole seconds; for example 12,345 ms gives 12.
            heartParm.reporttime = System.currentTimeMillis() / 1000;

            heartParm.scode = CldShareUtil.scode;
            heartParm.prefer = CldRoutePreUtil.getPreference();
            // Cleared before the request returns, so sendInviteMessage or doSendSMS will draw a
            // fresh scode for the new team.
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(heartParm, new ICldResultListener() {
                @Override
                public void onGetResult(int errCode) {
                    CldLog.i("clp","F81--共享心跳返回码--"+errCode);
                    // Creation continues only when the end heartbeat succeeds. Otherwise the
                    // progress closes and the error code goes to dealErrorMsg.
                    if (errCode==0) {
                        createtTeam();
                    } else {
                        CldProgress.cancelProgress();
                        CldUiTravel.getInstance().dealErrorMsg(errCode);
                    }
                }
            });
        }else{
            createtTeam();
        }


    }

    private void createtTeam(){
        CldKCreateTeamParm parm = new CldKCreateTeamParm();
        Random random = new Random();
        // nextInt(69) returns 0 to 68, so teamName must keep at least 69 entries.
        int index = random.nextInt(69);
        parm.name = teamName[index];
        parm.createmode = 1;
        parm.groupflag = 1;
        // Uses the account alias as the member nickname, falling back to the user name when the
        // alias is empty.
        parm.nickname = !TextUtils.isEmpty(CldKAccountAPI
                .getInstance().getUserInfoDetail().getUserAlias()) ? CldKAccountAPI
                .getInstance().getUserInfoDetail().getUserAlias()
                : CldKAccountUtil.getInstance().getUserName();
        // Leaves the talk room of the team currently joined, if it has a group id, before the new
        // team replaces it.
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                && !TextUtils.isEmpty(CldKTeamAPI.getInstance()
                .getMyJoinedTeam().groupid)) {
            CldEcHelper.getInstance().leaveEcRoom(
                    CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
        }
        // On success the new team is made active and then createTeamSuccess runs. Any error code
        // closes the progress and is passed to dealErrorMsg.
        CldTravelUtil.getInstance().createTraTeam(parm,
                new CldBllKTeam.ICldKCreateTeamListener() {

                    @Override
                    public void onCreateTeam(int errCode, int teamId,
                                             int existTeamId, String existTeamName,
                                             int existTeamRule) {
                        if (errCode == 0) {
                            CldLog.i(TAG, "onCreateTeam--errCode--"
                                    + errCode + "--teamId--" + teamId
                                    + "--existTeamId--" + existTeamId
                                    + "--existTeamName--" + existTeamName
                                    + "--existTeamRule--" + existTeamRule);
                            // Set before activation, so createTeamSuccess runs its join and
                            // broadcast steps for this team.
                            clickCreate = true;
                            // Uses getMyJoinedTeam().tid, not the callback's teamId, as the team
                            // to activate. This expects the create call to have already made the
                            // new team the joined one.
                            CldKTeamAPI.getInstance().setTeamActive(
                                    CldKTeamAPI.getInstance().getMyJoinedTeam().tid,
                                    true, new ICldResultListener() {

                                        @Override
                                        public void onGetResult(int errCode) {
                                            CldLog.i(TAG, "切换车队成功返回码--"
                                                    + errCode);
                                            if (errCode == 0) {
                                                createTeamSuccess();
                                            } else {
                                                CldProgress.cancelProgress();
                                                CldUiTravel.getInstance().dealErrorMsg(errCode);
                                            }
                                        }
                                    });
                            // Reported as soon as creation succeeds, without waiting for the
                            // activation result.
                            CldKfriendsReportApi.getInstance().reportTask(
                                    1008);
                        }else {
                            // Creation failure closes the progress, shows the error and writes a
                            // trace entry to login.log.
                            CldProgress.cancelProgress();
                            CldUiTravel.getInstance().dealErrorMsg(errCode);
                            CldPndAppUpgradeUtil.trace("login.log",
                                    "onCreateTeam");
                        }
                    }
                });
    }

    public void createTeamSuccess(){
        // When reached from the invite button without creating a team, clickCreate is false. The
        // join, progress and broadcast steps are skipped, and only the invite message below is
        // posted.
        if (clickCreate) {
            CldTeamUtil.onJoinTeam();
            CldProgress.cancelProgress();
            Intent i = new Intent();
            i.setAction("cld.team.create.sucess");
            i.putExtra("mContent" ,"F81");
            LocalBroadcastManager.getInstance(HFModesManager.getContext())
                    .sendBroadcast(i);
        }

        // A registered friend goes to sendInviteMessage through 2335; otherwise 2336 opens the SMS
        // prompt dialog.
        if (isReg){
            HFModesManager.sendMessage(null,2335,null,null);
        }else {
            HFModesManager.sendMessage(null, 2336, null, null);
        }
    }

    private void sendInviteMessage() {

        CldKJoinTeam currentTeam = CldKTeamAPI.getInstance()
                .getMyJoinedTeam();
        // With no joined team nothing is sent and no message is posted, so the mode stays open.
        if (null != currentTeam) {
            CldKShareTripMsgParm parm = new CldKShareTripMsgParm();
            parm.tp = 3;
            parm.duid = (int) CldKDeviceAPI.getDuid();
            HPDefine.HPWPoint p = CldLocator.getLocationPosition();
            if (p == null) {
                p = new HPDefine.HPWPoint();
                p.x = CldMapApi.getNMapCenter().x;
                p.y = CldMapApi.getNMapCenter().y;
            }
            // The long kuid is cast to int here.
            parm.to_kuid = (int)kuid;
            parm.tid = currentTeam.tid;
            parm.name = CldKTeamAPI.getInstance()
                    .getMyJoinedTeam().nickName;
            parm.destination = currentTeam.destname;
            // Reuses the live share code, or asks the team API for a new one when none is set.
            if (TextUtils.isEmpty(CldShareUtil.scode)) {
                CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
                CldLog.i("scode", "更新scode--" + CldShareUtil.scode);
            }
            parm.scode = CldShareUtil.scode;
            // A start heartbeat (status 1) is sent only when this share code is not already the
            // one CldTravelUtil tracks. This covers the code fresh after switchHeart cleared both
            // values.
            if(!TextUtils.isEmpty(CldShareUtil.scode) && !CldShareUtil.scode.equals(CldTravelUtil.scode)){
                CldKSendShareHeartParm heartParm = new CldKSendShareHeartParm();
                heartParm.tid = currentTeam.tid;
                heartParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                heartParm.status = 1;
                heartParm.reportx = (int) p.x;
                heartParm.reporty = (int) p.y;
                heartParm.reporttime = System.currentTimeMillis() / 1000;

                heartParm.scode = CldShareUtil.scode;
                heartParm.prefer = CldRoutePreUtil.getPreference();
                CldTravelUtil.getInstance().sendShareHeart(heartParm);
            }

            // Whatever the result, 2337 is posted, and HMIOnMessageListener closes the mode on it.
            CldKTeamAPI.getInstance().shareTrip(parm, new CldKTeamAPI.ICldKShareTripListener() {
                @Override
                public void onShareTrip(int errCode, String message) {
                    CldLog.i(TAG,"发送共享返回码--"+errCode);
                    HFModesManager.sendMessage(null, 2337, null,
                            null);
                    // Only success shows a toast; the wording says whether a team was also
                    // created. It then posts 2338, which this class does not handle.
                    if (errCode==0){
                        if (clickCreate){
                            ToastDialog.showToast(getContext(), "已创建车队并发送共享请求");
                        }else{
                            ToastDialog.showToast(getContext(),"已发送共享请求");
                        }

                        HFModesManager.sendMessage(null, 2338, null,
                                null);
                    }
                }
            });
        }
    }

    private void sendSMS2UnRegister(final String name, final String phone) {
        // Asks for SEND_SMS at runtime through RxPermissions, tied to the map mode's activity.
        RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
        rxPermissions.requestEach("android.permission.SEND_SMS")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Denied with rationale shows a hint toast. A denial without rationale
                        // does nothing, and the mode stays open.
                        if (permission.granted) {
                            doSendSMS(name, phone);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            CldModeUtils.showToast(R.string.perm_need_sms);
                        }
                    }
                });
    }

    /**
     * Message body and share link built up by doSendSMS; url keeps its last value between calls
     * and starts as "".
     */
    String sms = "";
    String url = "";

    // Sends the team share SMS to the name/phone carried in the message data
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 2309 is handled; with a missing bundle or empty phone, no SMS is sent.
            if (msg.what == 2309) {
                Bundle data = msg.getData();
                String name = "";
                String phone = "";
                if (data != null) {
                    name = data.getString("name");
                    phone = data.getString("phone");
                }
                if (!TextUtils.isEmpty(phone)) {
                    doSendSMS(name, phone);
                }
            }
        }
    };

    private void doSendSMS(final String name, final String phone) {
        // Fetches the base SMS text first, so an SMS can still go out without a team, with url
        // holding its last value.
        sms = CldShareContentMgr.getKTeamSMSContent(new CldShareBean.CldKTeamShareBean(),true);
        CldKJoinTeam currentTeam = CldKTeamAPI.getInstance()
                .getMyJoinedTeam();
        // The H5 share link and start heartbeat are built only when a team is joined.
        if (null != currentTeam) {
            CldKTeamH5ShareParam local_team = new CldKTeamH5ShareParam();
            local_team.tp = 3;
            local_team.kuid = (int) CldKAccountAPI.getInstance()
                    .getKuid();
            local_team.duid = (int) CldKDeviceAPI.getDuid();
            local_team.itemid = "" + currentTeam.tid;
            local_team.name = currentTeam.name;
            HPDefine.HPWPoint p = CldLocator.getLocationPosition();
            if (p == null) {
                p = new HPDefine.HPWPoint();
                p.x = CldMapApi.getNMapCenter().x;
                p.y = CldMapApi.getNMapCenter().y;
            }
            // Same scode rule as sendInviteMessage: reuse the live code or fetch a new one.
            if (TextUtils.isEmpty(CldShareUtil.scode)){
                CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
            }
            local_team.scode = CldShareUtil.scode;

            // Long H5 URL for the team share. It is shortened below when the network is up.
            url = CldKTeamAPI.getInstance().getShareNaviH5(local_team);

            // Same condition as in sendInviteMessage: a start heartbeat goes out only for a share
            // code CldTravelUtil does not already track.
            if (!TextUtils.isEmpty(CldShareUtil.scode) && !CldShareUtil.scode.equals(CldTravelUtil.scode)) {
                CldKSendShareHeartParm heartParm = new CldKSendShareHeartParm();
                heartParm.tid = currentTeam.tid;
                heartParm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                heartParm.status = 1;
                heartParm.reportx = (int) p.x;
                heartParm.reporty = (int) p.y;
                heartParm.reporttime = System.currentTimeMillis() / 1000;

                heartParm.scode = CldShareUtil.scode;
                heartParm.prefer = CldRoutePreUtil.getPreference();
                CldTravelUtil.getInstance().sendShareHeart(heartParm);
            }
        }

        // Offline, the SMS goes out with the base text alone, no link appended, and the mode
        // closes through 2337.
        if (!CldPhoneNet.isNetConnected()){
            CldShareKUtil.sendSMS2UnRegister(name, phone, sms,1);
            HFModesManager.sendMessage(null, 2337, null,
                    null);
        }else{
            // Online, the link is shortened first. Sending and closing happen in the callback,
            // whatever errCode is.
            CldKUrlTransAPI.getInstance().long2shortUrl(url, new CldKUrlTransAPI.ICldUrlTransListener() {
                @Override
                public void onGetResult(int errCode, String shorturl) {
                    // An empty short URL leaves the long URL in place, so the link is still
                    // appended.
                    if (!TextUtils.isEmpty(shorturl)){
                        url = shorturl;
                    }
                    // Appends to the shared sms field, which doSendSMS resets on each call.
                    sms +=url;
                    CldShareKUtil.sendSMS2UnRegister(name, phone, sms, 1);

                    HFModesManager.sendMessage(null, 2337, null,
                            null);
                }
            });
        }

    }

    private void showDialog(){
        // Offered to a friend without a registered account. Confirming goes through the SMS
        // permission check using the kuname and kunum extras.
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "共享行程", "该好友未注册示例导航账户将通过短信进行共享，是否继续共享", "共享",
                "取消", new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        //发短信
                        sendSMS2UnRegister(kuName,kuNum);
                    }

                    // Cancelling just closes the dialog; the mode stays open and no message is
                    // posted.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected String getModeName() {
        // Name of the layout file loaded for this mode.
        return "F81.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }


    /**
     * Handles the step messages this mode posts to itself: 2335 invite, 2336 SMS dialog, 2337
     * close. Other codes are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2335:
                    sendInviteMessage();
                    break;
                case 2336:
                    showDialog();
                    break;
                // Posted after every share or SMS attempt that is reached, so the mode closes once
                // the request is done.
                case 2337:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // An empty intent is returned with each result code; the code alone carries the
            // choice.
            Intent intent = new Intent();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_TAKEPHOTO:
                    // In G16 this button starts the full create, heartbeat, activate and invite
                    // chain instead of returning a result.
                    if (frommode.equals("G16")){
                        clickCreateTeam();
                    }else {
                        setResult(RESULT_PHOTO_TAKE, intent);
                        finish();
                    }
                    break;
                case WIDGET_ID_BTN_SELECTPHOTO:
                    // In G16 it invites straight into the current team, skipping creation.
                    if (frommode.equals("G16")){
                        createTeamSuccess();
                    }else {
                        setResult(RESULT_PHOTO_PICK, intent);
                        finish();
                    }
                    break;
                // Cancel returns RESULT_PHOTO_CANCEL in both roles, including G16.
                case WIDGET_ID_BTN_CANCEL:
                    setResult(RESULT_PHOTO_CANCEL, intent);
                    finish();
                    break;
                // A tap on the background image also counts as cancel.
                case WIDGET_ID_LAY_IMAGEASHES:
                    setResult(RESULT_PHOTO_CANCEL, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
