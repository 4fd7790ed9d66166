/*
 * Shows the detail page for one pushed fleet or freight message, configured entirely from Intent
 * extras. onInit reads the extras, binds the widgets and layers, picks a layout by msgType, and
 * then applies the cached join or refuse status. The join and refuse buttons call CldKDeliveryAPI
 * asynchronously and rewrite the labels when the result arrives. Dispatch messages decode a key
 * code into map coordinates in poiX and poiY. The start button uses them to calculate a route, and
 * a tap on layStart uses them to return to mode A with a point.
 */
package com.belbetra.hy.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.hy.CldDeliUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.HashMap;
import java.util.List;

/**
 * 消息通知详情
 */
public class CldModeY30 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Bound to widget "btnCollection" and used as the join button; it is hidden once a join or
     * refuse succeeds or is found in the cache.
     */
    private HFButtonWidget btnCollection;

    /**
     * Bound to widget "btnShare" but used as the refuse button (WIDGET_ID_BTN_NOAGREEN).
     */
    private HFButtonWidget btnShare;

    /**
     * These map to lblContent2 (company name), lblContent1 (body text) and lblContent (invite
     * sentence). refreshPosition shifts other labels by the height of lb_joingroup.
     */
    private HFLabelWidget lblcommpanyname, lb_default, lb_joingroup;

    /**
     * The "" defaults only hold when there is no Intent; a missing extra replaces them with null.
     */
    private String companyName = "";

    private String mobileNumber = "";

    private String motorcadeName = "";

    private String dispatchCorpName;

    private String lockId = "";

    private String code = "";

    /**
     * Numeric form of lockId, parsed in joinGroup. A value above 0 sends the join through a
     * confirmation dialog instead of a direct request.
     */
    private int mlockid = 0;

    private String poiName;

    private HFLabelWidget lblKwords;

    private HFLabelWidget lblDistance;

    private HFLabelWidget lblTime;

    private HFLabelWidget lblName;

    private HFLabelWidget lblTitle, lblKwords1, lblDistance1, lblName1, lblCollection1;

    private long messageid;

    private String taskId;

    private int waybillCount;

    /**
     * Selects the layout in setMsgDetail; 0 when the extra is absent, which matches no case.
     */
    private int msgType = 0;

    private static final int WIDGET_ID_BTN_BACK = 1;

    private static final int WIDGET_ID_BTN_COLLECTION = 2;

    private static final int WIDGET_ID_BTN_NOAGREEN = 3;

    private static final int WIDGET_ID_BTN_START = 4;

    private static final int WIDGET_ID_LAY_START = 5;

    private HFLayerWidget layStart, layToolbar, layUpdate, layMyNews;

    private HFImageWidget imgSLine3;

    private String poiAddress;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    private String enterprise_msg_time = null;

    private String enterprise_msg_content = null;

    /**
     * Key under which the join or refuse status is read from and written to CldDeliUtil.
     */
    private long enterprise_msg_id = 0 ;

    /**
     * Sent with both join and refuse requests; when empty, those paths only load it from the
     * enterprise location map and send nothing.
     */
    private String inviteCode = null;

    /**
     * Dispatch position, filled only for msgType 1006 from the decoded key code; otherwise it
     * stays 0,0.
     */
    private long poiX = 0;

    private long poiY = 0;

    private String msgTitle,msgTime,keyCode,dispatchContent,corpId;
    
    private HPDefine.HPWPoint kcode;

    /**
     * Handles route-calculation messages posted to this mode while a route is being planned.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
            case 2022:// 计算路线成功
                // The route result can arrive after the page has lost its activity; in that case
                // navigation is not entered.
                if (getActivity() == null) {
                    return;
                }
                CldProgress.cancelProgress();
                // Cancels the progress indicator before switching to navigation mode 1 and
                // recording the guide usage count.
                CldModeUtils.enterNaviGationMode(1);
                CldGuideCommentUtils.addRecodeTimes();
                break;
            case 2021:// 开始计算路线
                CldUiRouteUtil.showCalStartToast(CldModeY30.this);
                break;
            case 2023:// 计算路线失败
                CldUiRouteUtil.showCalFailToast(CldModeY30.this.getContext(), message);
                break;
            }
        }
    }

    /**
     * Routes widget clicks by the ids given to bindControl in initControls.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK: {
                HFModesManager.returnMode();
            }
                break;
            case WIDGET_ID_BTN_COLLECTION: {
                // Join and refuse both need the network; offline, only a toast is shown and no
                // request is made.
                if (CldPhoneNet.isNetConnected()) {
                    joinGroup();
                } else {
                    ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                }
            }
                break;
            case WIDGET_ID_BTN_NOAGREEN: {
                if (CldPhoneNet.isNetConnected()){
                refuseJoin();
                } else {
                    ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                }
            }
                break;
            case WIDGET_ID_BTN_START: {
                startNavi();
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Attached to layStart in initLayers. It builds a POI from the dispatch name, address and
     * poiX/poiY, with poiX as longitude and poiY as latitude. It then returns to mode "A" and
     * posts message 2294 carrying that POI.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CldSearchSpec.CldPoiInfo startPoi = new CldSearchSpec.CldPoiInfo();
            startPoi.name = poiName;
            startPoi.address = poiAddress;
            startPoi.location.longitude = poiX;
            startPoi.location.latitude = poiY;
            // Cleared before leaving so the more-fragment flag does not survive the jump back to
            // mode A.
            CldMoreUtil.mIsShowMoreFragment = false;
            HFModesManager.returnToMode("A");
            HFModesManager
                    .sendMessageDelayed(null, 2294, startPoi, null, 0);
        }
    };

    /**
     * The order matters. initDatas fills the fields that initControls writes into labels, and
     * setMsgDetail needs both the widgets and the layers. refreshDatas runs last so the cached
     * status can hide the buttons that case 1008 has just shown.
     */
    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        setMsgDetail();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // Registers the route-message handler before any click can start a route calculation.
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mClickListener);
        bindControl(WIDGET_ID_BTN_NOAGREEN, "btnShare", mClickListener);
        bindControl(WIDGET_ID_BTN_START, "btnStart", mClickListener);
        // The buttons are fetched by id only after bindControl has assigned those ids.
        btnCollection = this.getButton(WIDGET_ID_BTN_COLLECTION);
        btnShare = this.getButton(WIDGET_ID_BTN_NOAGREEN);
        lblTitle = getLabel("lblTitle");
        lblCollection1 = getLabel("lblCollection1");
        lblName1 = getLabel("lblName1");
        lblDistance1 = getLabel("lblDistance1");
        lblKwords1 = getLabel("lblKwords1");
        lb_default = getLabel("lblContent1");
        lblcommpanyname = getLabel("lblContent2");
        lb_joingroup = getLabel("lblContent");
        lblName = getLabel("lblName");
        lblDistance = getLabel("lblDistance");
        lblKwords = getLabel("lblKwords");
        lblTime = getLabel("lblTime");
        imgSLine3 = getImage("imgSLine3");

        // The time label is hidden when no time extra was sent.
        if (TextUtils.isEmpty(enterprise_msg_time)) {
            lblTime.setVisible(false);
        } else {
            lblTime.setVisible(true);
            lblTime.setText(enterprise_msg_time);
        }
        lblCollection1.setVisible(false);
        lblcommpanyname.setText(companyName);
        // Built by string concatenation, so a missing company or fleet name shows as the text null
        // here.
        lb_joingroup.setText(companyName + "邀请您加入" + motorcadeName + ",确认通过后您将成为该车队的成员。");
        lb_default.setText(getString(R.string.msg_jointext));
        return true;
    }

    /**
     * Copies every extra into fields. Missing string extras become null, and the int and long
     * extras default to 0. enterprise_msg_time and msgTime are read from the same key.
     */
    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            companyName = intent.getStringExtra("companyName");
            mobileNumber = intent.getStringExtra("mobileNumber");
            motorcadeName = intent.getStringExtra("motorcadeName");
            dispatchCorpName = intent.getStringExtra("dispatchCorpName");
            poiName = intent.getStringExtra("poiName");
            lockId = intent.getStringExtra("lockId");
            taskId = intent.getStringExtra("taskId");
            code = intent.getStringExtra("code");
            waybillCount = intent.getIntExtra("waybillCount", 0);
            msgType = intent.getIntExtra("msgType", 0);
            poiAddress = intent.getStringExtra("poiAddress");
            enterprise_msg_time = intent.getStringExtra("enterprise_msg_time");
            enterprise_msg_content = intent.getStringExtra("enterprise_msg_content");
            inviteCode = intent.getStringExtra("enterprise_msg_invitecode");
            msgTitle = intent.getStringExtra("enterprise_msg_title");
            msgTime = intent.getStringExtra("enterprise_msg_time");
            keyCode = intent.getStringExtra("keyCode");
            corpId = intent.getStringExtra("enterprise_id");
            dispatchContent = intent.getStringExtra("dispatchContent");
            enterprise_msg_id = intent.getLongExtra("enterprise_msg_id", 0);
            messageid = intent.getLongExtra("messageid", 0);
        }
    }

    /**
     * Looks up the earlier decision for this message. Status 1 (joined) and status 2 (refused)
     * replace the buttons and separator with a status label. Any other value leaves the layout
     * that setMsgDetail chose.
     */
    private void refreshDatas() {
       int statu = CldDeliUtil.getJoinStatusFromCach(enterprise_msg_id);
       switch (statu) {
       case 1: // 已加入
           lblCollection1.setVisible(true);
           lblCollection1.setText(getString(R.string.msg_alreadyjoin));
           btnCollection.setVisible(false);
           btnShare.setVisible(false);
           imgSLine3.setVisible(false);
           break;
       case 2: // 已拒绝
           lblCollection1.setVisible(true);
           lblCollection1.setText(getString(R.string.msg_alreadyrefuse));
           btnCollection.setVisible(false);
           btnShare.setVisible(false);
           imgSLine3.setVisible(false);
           break;
       default:
           break;
       }
    }

    /**
     * Fetches the four layers that setMsgDetail and showHideLay toggle, and makes layStart
     * clickable.
     */
    @Override
    protected boolean initLayers() {
        layStart = getLayer("layStart");
        layToolbar = getLayer("layToolbar");
        layUpdate = getLayer("layUpdate");
        layMyNews = getLayer("layMyNews");
        layStart.setOnClickListener(onClickListener);
        return true;
    }

    /**
     * Starts a route calculation toward poiX/poiY. These hold the decoded dispatch position for
     * msgType 1006 and stay at 0,0 for other types.
     */
    private void startNavi() {
        HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
        HPRoutePlanAPI.HPRPPosition startPostion = new HPRoutePlanAPI.HPRPPosition();
        hpPoint.x = poiX;
        hpPoint.y = poiY;
        // The name is set only when present, so an empty poiName leaves uiName at whatever
        // HPRPPosition holds by default.
        if(!TextUtils.isEmpty(poiName)){
            startPostion.uiName = poiName;
        }
        startPostion.setPoint(hpPoint);
        CldDriveRouteUtil.calRoute(startPostion);
    }
    
    /**
     * Asks for confirmation first; nothing is sent if the user cancels.
     */
    private void refuseJoin(){
        String title = "";
        String message = "确认不加入车队？";
        
        CldPromptDialog.createPromptDialog(getContext(), title, message, "确认", "取消",
                new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        HashMap<String, String> keyValue = CldShareParse.getEnterpriseHTTPLocation();
                        // With no invite code, the code is taken from the enterprise location map
                        // and the method stops without a request, so the request goes out only on
                        // a later confirmation.
                        if(TextUtils.isEmpty(inviteCode)){
                            inviteCode = keyValue.get("code");
                        } else {
                            CldProgress.showProgress("加载中...");
                            CldKDeliveryAPI.getInstance().unJoinGroup(inviteCode, new ICldResultListener() {
                                
                                @Override
                                public void onGetResult(int result) {
                                    // The progress indicator is cancelled before the result is
                                    // checked, so it closes on both success and failure.
                                    CldProgress.cancelProgress();
                                    CldLog.i("--joinGroup--" + result);
                                    // Result 0 shows the refused state at once and records it
                                    // under enterprise_msg_id, the same key refreshDatas reads.
                                    // Any other code goes to dealErrorMsg.
                                    if (result == 0) {
                                        lblCollection1.setVisible(true);
                                        lblCollection1.setText(getString(R.string.msg_alreadyrefuse));
                                        btnCollection.setVisible(false);
                                        btnShare.setVisible(false);
                                        imgSLine3.setVisible(false);
                                        ToastDialog.showToast(getContext(), getString(R.string.msg_alreadyrefuse)); 
                                        CldDeliUtil.onUnJoinGroupSuccess(enterprise_msg_id);
                                    } else {
                                        CldModeUtils.dealErrorMsg(result);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                       
                    }

                });
    }

    /**
     * Chooses a path from the user's current groups and mlockid. For example, lockId "3" with one
     * group opens joinTips. lockId "0" with one group joins directly, passing that group's name.
     * With no groups, "3" opens notjoinTips and "0" joins directly with motorcadeName.
     */
    private void joinGroup() {
        List<CldSapKDeliveryParam.CldDeliGroup> myGroups = CldKDeliveryAPI.getInstance().getMyGroups();
        mlockid = CldNumber.parseInt(lockId);
        HashMap<String, String> keyValue = CldShareParse.getEnterpriseHTTPLocation();
        // As in refuseJoin, an empty inviteCode is only filled from the location map here; the
        // join itself needs another tap.
        if(TextUtils.isEmpty(inviteCode)){
            inviteCode = keyValue.get("code");
            return;
        } else {
            if (myGroups != null && myGroups.size() > 0) {
                if (mlockid > 0) {
                    joinTips(motorcadeName);
                } else {
                    join(myGroups.get(0).groupName);
                }
            } else {
                if (mlockid > 0) {
                    notjoinTips();
                } else {
                    join(motorcadeName);
                }
            }
        }
        

    }

    /**
     * Warns that joining limits the user to one enterprise fleet; confirming calls join with
     * motorcadeName.
     */
    private void notjoinTips() {
        String title = "加入" + motorcadeName + "后将不能加入其他企业车队";
        String message = companyName + "只允许您同时加入一个企业车队";

        CldPromptDialog.createPromptDialog(getContext(), title, message, "加入", "取消",
                new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        join(motorcadeName);
                    }

                    @Override
                    public void onCancel() {
                    }

                });

    }

    /**
     * The parameter shadows the field of the same name, and the title is built from the parameter.
     */
    private void joinTips(String motorcadeName) {

        String title = "加入" + motorcadeName + "车队时要先退出其他企业车队，确认要加入" + motorcadeName + "车队？";
        String message = companyName + "只允许您同时加入一个企业车队";

        CldPromptDialog.createPromptDialog(getContext(), title, message, "继续加入", "取消",
                new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        // Confirming does not join here; it opens mode F4A.
                        HFModesManager.addMode(CldNaviCtx.getClass("F4A"));
                    }

                    @Override
                    public void onCancel() {
                    }

                });

    }

    /**
     * Sends the join request with inviteCode under a progress indicator. Result 0 shows the joined
     * state, records it under enterprise_msg_id, and then requests the store list. Result 1301
     * reroutes the user to a confirmation.
     */
    private void join(String groupName) {

        CldProgress.showProgress("加载中...");
        CldKDeliveryAPI.getInstance().joinGroup(inviteCode, new ICldResultListener() {

            @Override
            public void onGetResult(int result) {
                CldLog.i("--joinGroup--" + result);
                CldProgress.cancelProgress();
                if (result == 0) {
                    lblCollection1.setVisible(true);
                    lblCollection1.setText(getString(R.string.msg_alreadyjoin));
                    btnCollection.setVisible(false);
                    btnShare.setVisible(false);
                    imgSLine3.setVisible(false);
                    CldModeUtils.showToast(getString(R.string.msg_joinsuccess));
                    CldDeliUtil.onJoinGroupSuccess(enterprise_msg_id);
                    // A second asynchronous call made only after a successful join; message 2151
                    // is posted only if it also returns 0.
                    CldKDeliveryAPI.getInstance().requestAuthStoreList(new ICldResultListener() {                                
                        @Override
                        public void onGetResult(int result) {
                            if(result == 0) // 请求接口成功
                                HFModesManager.sendMessage(null, 2151, null, null);
                        }
                    });
                }else if (result == 1301) {
                    // For 1301 the group list is read again and the choice is made on mlockid.
                    // With mlockid above 0, joinTips opens if groups exist; otherwise a failure
                    // toast is shown.
                    List<CldSapKDeliveryParam.CldDeliGroup> myGroups = CldKDeliveryAPI.getInstance().getMyGroups();
                    if (mlockid > 0) {
                        if (myGroups != null && myGroups.size() > 0) {
                            joinTips(motorcadeName);
                        } else {
                            ToastDialog.showToast(getContext(), "加入车队失败");
                        }
                    } else {
                        if (myGroups != null && myGroups.size() > 0) {
                            // With mlockid of 0 or below, companyName is replaced by the first
                            // group's corpName before joinTips, so the dialog message names that
                            // company.
                            companyName = myGroups.get(0).corpName;
                        }
                        joinTips(motorcadeName);
                    }
                }
                CldModeUtils.dealErrorMsg(result);
            }

        });

    }

    /**
     * Runs after initControls and overwrites lblTime with msgTime, which comes from the same
     * extra. Each msgType sets its own visibility for the toolbar, start and update layers. Types
     * 1008, 1010 and 1006 are handled here; 1001, 1011, 1012 and 1004 go to showHideLay.
     */
    private void setMsgDetail() {
        if (!TextUtils.isEmpty(companyName)) {
            lblcommpanyname.setText(companyName);
        }
        if (!TextUtils.isEmpty(msgTime)) {
            lblTime.setText(msgTime);
            lblKwords1.setText(msgTime);
        }
        
        switch (msgType) {
        // Only the invite type shows the toolbar with the join and refuse buttons.
        case 1008: // 车队邀请加入。
            layMyNews.setVisible(true);
            layUpdate.setVisible(false);
            lb_joingroup.setVisible(true);
            btnCollection.setVisible(true);
            btnShare.setVisible(true);
            layStart.setVisible(false);
            layToolbar.setVisible(true);
            lblTitle.setText("加入车队");
            break;
        case 1010: // 用户已退出车队。
            layMyNews.setVisible(true);
            layUpdate.setVisible(false);
            layStart.setVisible(false);
            btnCollection.setVisible(false);
            btnShare.setVisible(false);
            layToolbar.setVisible(false);
            lb_joingroup.setVisible(false);
            lblTitle.setText("退出车队");
            // A missing fleet name is replaced with "" so the exit sentence does not contain null.
            if (TextUtils.isEmpty(motorcadeName))
                motorcadeName = "";
            lb_default.setText("您已退出" + motorcadeName + "。(由星河货运解除关系，如有疑问请联系企业管理员。");
            break;
        case 1006: { // 调度消息
            // Formats the key code for display; the same code is decoded into coordinates below.
            String kcodeText = CldRouteUtil.cld2KcodeWithSpace(keyCode);
            // The invite sentence is hidden for dispatch messages, so the body and time labels
            // move up by its height.
            refreshPosition(true);
            layMyNews.setVisible(true);
            layUpdate.setVisible(false);
            btnCollection.setVisible(false);
            btnShare.setVisible(false);
            layStart.setVisible(true);
            layToolbar.setVisible(false);
            lb_joingroup.setVisible(false);
            lblTitle.setText("调度消息");
            lblName.setText(poiName);
            lblKwords.setText(kcodeText);
            lblDistance.setText(poiAddress);
            lb_default.setText(dispatchContent);
            // An empty keyCode falls back to a fixed key code, so a dispatch message without one
            // still gets coordinates.
            if(!TextUtils.isEmpty(keyCode)){
                kcode = CldCoordUtil.kcodeToCLD(keyCode);
            } else {
                kcode = CldCoordUtil.kcodeToCLD("8v598a42g");
            }
            
            // When decoding gives null, poiX and poiY keep their earlier values, which are 0 on a
            // fresh page.
            if (kcode != null) {
                poiX = kcode.x;
                poiY = kcode.y;
            }
        }
            break;
        case 1001: // 用户收到新运货单。
            showHideLay(1001);
            break;
        case 1011: // 更新运货单。
            showHideLay(1011);
            break;
        case 1012: // 取消运货单。
            showHideLay(1012);
            break;
        case 1004: // 企业的调度消息通知。
            showHideLay(1004);
        default:
            break;
        }
    }

    /**
     * Hides the invite sentence, both buttons, the start layer and the toolbar before the per-type
     * layout. None of these waybill and freight types can trigger join, refuse or navigation.
     */
    private void showHideLay(int msgType) {
        lb_joingroup.setVisible(false);
        btnCollection.setVisible(false);
        btnShare.setVisible(false);
        layStart.setVisible(false);
        layToolbar.setVisible(false);
        switch (msgType) {
        case 1001: // 用户收到新运货单。
        {
            refreshPosition(true);
            layMyNews.setVisible(true);
            layUpdate.setVisible(false);
            lblTitle.setText("运货单消息");
            // For example, taskId "T1" with waybillCount 3 gives "收到运货单T1(共3个送货点)", followed by
            // where to open the waybill.
            String line = "收到运货单" + taskId + "(共" + waybillCount + "个送货点)";
            lb_default.setText(line + ",在地图主页或者  ”更多-货车服务“ 中点击”运货单“ 入口，查看运货单详情。");
            break;
        }
        case 1011: // 更新运货单。
        {
            // Update and cancel use the separate layUpdate layer, whose labels show the task id
            // and company name.
            layMyNews.setVisible(false);
            layUpdate.setVisible(true);
            lblTitle.setText("更新运货单");
            lblDistance1.setText("运货单" + taskId + "已更新");
            lblName1.setText(companyName);
            break;
        }
        case 1012: // 取消运货单。
        {
            layMyNews.setVisible(false);
            layUpdate.setVisible(true);
            lblTitle.setText("取消运货单");
            lblDistance1.setText("运货单" + taskId + "已取消");
            lblName1.setText(companyName);

            break;
        }
        // Only 1001 and 1004 call refreshPosition, because they show layMyNews with the invite
        // sentence hidden.
        case 1004: {
            refreshPosition(true);
            layMyNews.setVisible(true);
            layUpdate.setVisible(false);
            lblTitle.setText("货运消息");
            lb_default.setText(dispatchContent);
            break;
        }
        default:
            break;
        }

    }

    /**
     * Moves lb_default and lblTime vertically by lb_joingroup's height: true moves them up, for
     * example -60 for a 60-pixel label, and false moves them back down. Every call shown passes
     * true.
     */
    private void refreshPosition(boolean ischean) {
        if(ischean){
            int height = lb_joingroup.getBound().getHeight();
            CldModeUtils.moveWidgetY(-height, true, false, lb_default, lblTime);
        } else {
            int height = lb_joingroup.getBound().getHeight();
            CldModeUtils.moveWidgetY(height, true, false, lb_default, lblTime);
        }
    }

    /**
     * Progress-listener cancel callback; it stops any route plan in progress.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Identifies this mode's layout as "Y30.lay".
     */
    @Override
    protected String getModeName() {
        return "Y30.lay";
    }
}
