/*
 * Lets the user type a numeric team code and join that team. onInit binds the back and confirm
 * buttons and the code box, and each text change re-runs refreshState so confirm is enabled only
 * while the box has text. Confirm runs a chain: check the input, ask before leaving a currently
 * shared team, fetch the team's info in clickConfirm, optionally send a share heartbeat in
 * switchHeart, then join in joinTeam. clickConfirm stores the fetched team in teamInfo, which
 * joinTeam later reads. A local broadcast sets isFinish, and onReEnter then closes the screen.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Description:车队模块--输入口令加入车队
 */
public class CldModeG9 extends BaseHFModeFragment {
	/**
	 * Widget ids are local to this mode; bindControl and CldModeUtils.initEdit tie them to the
	 * named layout widgets, and the click and lookup code switches on them.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_CONFIRM = 2;
	private final int WIDGET_ID_EDIT_NUMBER = 3;
    /**
     * Set only by a successful team info reply in clickConfirm, and read by joinTeam for the team
     * id, so joinTeam must not run before that reply.
     */
    private CldKTeamInfo teamInfo;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    
    
    /**
     * Order matters: controls must be bound before refreshState looks up the edit widget and
     * confirm button by id, and the receiver is registered last so isFinish starts as false.
     */
    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        refreshState();
        initFilter();
        return super.onInit();
    }
    private boolean isFinish = false;
    /**
     * Only flags the event here; the screen is closed later in onReEnter rather than inside the
     * broadcast callback.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CldLog.i("clp", "systemReceiver G9");
            if (intent.getAction().equals("cld.team.create.sucess")) {
                isFinish = true;
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent in-process through that
     * manager reach systemReceiver; onDestroy unregisters it with the same activity.
     */
    private void initFilter() {
    	isFinish = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("cld.team.create.sucess");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(systemReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(systemReceiver);
    	super.onDestroy();
    }
    
    /**
     * isFinish stays true once set, so every later re-entry also calls finish.
     */
    @Override
    protected boolean onReEnter() {
        // 车队已创建成功时关闭本界面
        if (isFinish) {
            finish();
        }
        return super.onReEnter();
    }

    private void initDatas() {
    }
    @Override
    protected String getModeName() {
        return "G9.lay";
    }

    /**
     * @Description:绘制layer图层
     */
    @Override
    protected boolean initLayers() {

        return true;
    }

    /**
     * @Description:绑定事件，初始化孩子控件
     */
    @Override
    protected boolean initControls() {
        // Messages are routed to HMIOnMessageListener, which currently acts on no message code.
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm");
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");

        // 口令输入框
        CldModeUtils.initEdit(WIDGET_ID_EDIT_NUMBER, this, "edtNumber",
                new CMOnTextChangedListener());
        // Fetched again after initEdit so the underlying EditText can be enabled, focused and
        // given the soft keyboard right away.
        HFEditWidget editGroupNum = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(), WIDGET_ID_EDIT_NUMBER);
        ((EditText) editGroupNum.getObject()).setEnabled(true);
        ((EditText) editGroupNum.getObject()).setFocusable(true);
        ((EditText) editGroupNum.getObject()).requestFocus();
        CldInputMethodHelper.showSoftInput(getActivity(), (EditText) editGroupNum.getObject());
        CldModeUtils.editDeleteInit(editGroupNum, getContext()); // 加图标
        CldModeUtils.displayEditClear(editGroupNum);
        editGroupNum.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
        // Nine characters keep the code convertible by Integer.valueOf in clickConfirm: the
        // largest nine-digit value, 999999999, is below 2147483647.
        editGroupNum.setMaxLength(9); // 最大长度
        return true;
    }

    /**
     * @Description:初始化数据 (刷新界面入口)
     */
    private void refreshDatas() {
    }

    /**
     * Enables confirm only when the code box is non-empty; for example an empty box gives length 0
     * and disables it, while "12" gives length 2 and enables it.
     */
    private void refreshState() {
        HFEditWidget editGroupNum = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(), WIDGET_ID_EDIT_NUMBER);
        int length = editGroupNum.getText().toString().length();
        HFButtonWidget btnNext = getButton(WIDGET_ID_BTN_CONFIRM);
        if (length < 1) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 0:
                break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            // Hides the keyboard before leaving so it does not stay on screen over the previous
            // mode.
            case WIDGET_ID_BTN_BACK:
                HFEditWidget editGroupNum = (HFEditWidget) CldModeUtils
                        .findWidgetById(getCurrentMode(), WIDGET_ID_EDIT_NUMBER);
                CldInputMethodHelper.hideSoftInput(getActivity(),
                        (EditText) editGroupNum.getObject());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CONFIRM:
                final HFEditWidget edt = (HFEditWidget) CldModeUtils.findWidgetById(
                        getCurrentMode(), WIDGET_ID_EDIT_NUMBER);
                // Guards against an empty code even though refreshState normally keeps confirm
                // disabled in that case.
                if (TextUtils.isEmpty(edt.getText().toString())) {
                    ToastDialog.showToast("请输入群号");
                    return;
                }
                final String editNum = edt.getText().toString();
                if (editNum.length() > 9) {
                    ToastDialog.showToast("请输入有效口令");
                	return;
                }
                CldInputMethodHelper.hideSoftInput(getActivity(), (EditText) edt.getObject());
                
                // When the user already has a joined team, the prompt is shown unless the stored
                // Switch_OnlineTeam flag is true, in which case the join goes ahead at once.
                if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                    if (CldSetting.getBoolean("Switch_OnlineTeam", false)) {
                        clickConfirm(editNum);
                    } else {
                    	CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                                "当前已有车队正在共享，该操作会停止当前共享，是否继续？", "继续", "取消",
                                new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        // The dialog's checkbox state is saved as the new value of
                                        // the flag, so a checked box skips this prompt next time.
                                        if (CldPromptDialog.hasCheck()) {
                                            CldSetting.put("Switch_OnlineTeam", true);
                                        } else {
                                            CldSetting.put("Switch_OnlineTeam", false);
                                        }
                                        clickConfirm(editNum);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                    
                                }, true);
                    }
                } else {
                    clickConfirm(editNum);
                }

                break;
            }
        }
    }

    /**
     * Converts the code to an int and asks the server for that team's info under a progress
     * dialog; the join chain only continues from the reply.
     */
    private void clickConfirm(String teamNumber) {
        int tid = Integer.valueOf(teamNumber);
        CldProgress.showProgress("正在加载...");
        CldKTeamAPI.getInstance().requestTeamInfo(tid,
                new CldBllKTeam.ICldKGetTeamInfoListener() {

                    @Override
                    public void onGetTeamInfo(int resultCode, CldKTeamInfo info) {
                        CldProgress.cancelProgress();
                        // Results 0 and 1014 both count as found; any other result is reported as
                        // an invalid code.
                        if(resultCode == 0 || resultCode == 1014) {
                            teamInfo = info;
                            // The member limit is checked only for result 0; with 1014 the join
                            // proceeds even when usercount has reached limituser, e.g. 10 of 10.
                            if (info.usercount >= info.limituser && resultCode != 1014) {
                                ToastDialog.showToast(HFModesManager.getContext(), "车队人数已达上限");
                            } else {
                                switchHeart();
                            }
                        }else{
                            CldModeUtils.showToast("请输入有效口令");
                        }
                        
                    }
                });
    }

    /**
     * @Description: 输入框文字变化监听
     */
    protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
        @Override
        public void onTextChanged(HFEditWidget widget, Editable newText) {
            refreshState();
        }
    }

    /**
     * Pairs the back key's down and up events: the mode is left only on an up that follows a down
     * seen here, and both events are consumed so nothing else handles them.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument wgtMsg) {
        // 返回键监听
        if (wgtMsg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && wgtMsg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            int keyId = wgtMsg.getKeyEventArgs().keyCode; // 若是所有键，则用keyCode
            // Key code 4 is the back key this method listens for, as its opening comment says.
            if (keyId == 4) {
                isClickBackDown = true;
                return true;
            }
        } else if (wgtMsg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && wgtMsg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            int keyId = wgtMsg.getKeyEventArgs().keyCode;
            if (keyId == 4) {
                if (isClickBackDown) {
                	CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                }
                isClickBackDown = false;
                return true;
            }
        }
        return false;
    }
    private boolean isClickBackDown = false;


    @Override
    protected boolean onClose() {
        return super.onClose();
    }
    
    
    /**
     * Clears CldTravelUtil.scode, then, if CldShareUtil holds a share code, sends a heartbeat
     * carrying it before joining; with no share code it joins directly.
     */
    private void switchHeart() {
    	CldTravelUtil.scode = null;
        if (!TextUtils.isEmpty(CldShareUtil.scode)) {
            CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
            if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                // tid stays at its default when no team is currently joined.
                parm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
            }
            parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            parm.status = 2;
            HPDefine.HPWPoint point = CldLocator.getLocationPosition();
            // When the locator has no position, the map center is reported instead, so reportx and
            // reporty are always filled.
            if (null == point) {
                point = new HPDefine.HPWPoint();
                point.x = CldMapApi.getNMapCenter().x;
                point.y = CldMapApi.getNMapCenter().y;
            }
            parm.reportx = (int) point.x;
            parm.reporty = (int) point.y;
            // Report time is in whole seconds, e.g. 1700000000500 ms becomes 1700000000.
            parm.reporttime = System.currentTimeMillis() / 1000;
            parm.scode = CldShareUtil.scode;
            parm.prefer = CldRoutePreUtil.getPreference();
            // The share code is cleared before the request is sent, so it is used for one
            // heartbeat only, whatever the result.
            CldShareUtil.scode = null;
            CldKTeamAPI.getInstance().sendShareHeart(parm, new ICldResultListener() {
                @Override
                public void onGetResult(int result) {
                    CldLog.i("clp", "F81--共享心跳返回码--" + result);
                    // joinTeam runs only when the heartbeat returns 0; any other result ends the
                    // flow without joining and without a message.
                    if (result == 0) {
                        joinTeam();
                    }
                }
            });
        } else {
            joinTeam();
        }
    }
    
    /**
     * Joins teamInfo's team with the account alias as nickname, falling back to the user name when
     * the alias is empty.
     */
    private void joinTeam() {
    	CldKJoinTeamParm parm = new CldKJoinTeamParm();
        parm.tid = teamInfo.tid;
        parm.nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias())?CldKAccountUtil.getInstance().getUserName():CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        
        CldProgress.showProgress("正在加载...");
        CldTravelUtil.getInstance().joinTraTeam(parm, new CldTravelUtil.ITraJoinTeamListener() {

            /**
             * 加入车队时的回调
             */
            @Override
            public void onJoinTeam(int result, int tid, String groupid, int duration) {
                CldProgress.cancelProgress();
                // As in clickConfirm, 1014 is treated the same as 0.
                if (result == 0 || result == 1014) {
                	
                    // Leaves the voice room of whatever team getMyJoinedTeam reports at this
                    // point, if it has a groupid, before the new team is made active.
                    if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
                        if (!TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
                            CldEcHelper.getInstance().leaveEcRoom(
                                    CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
                        }
                    }
                    CldLog.i("cldec", "G9输入口令加车队--车队口令--"
                            + teamInfo.tid);
                    CldEcHelper.outToLog("G9输入口令加车队--车队口令--" + teamInfo.tid);
                    // The screen is left only after the team is marked active with result 0; on
                    // any other result the user stays here with no message.
                    CldKTeamAPI.getInstance().setTeamActive(teamInfo.tid, true,
                            new ICldResultListener() {

                                @Override
                                public void onGetResult(int result) {
                                    if (result == 0) {
                                        CldLog.i("cldec",
                                                "G9	切换在线车队，groupid--"
                                                        + CldKTeamAPI
                                                                .getInstance()
                                                                .getMyJoinedTeam().groupid);
                                        CldEcHelper.outToLog("G9	切换在线车队，groupid--"
                                                + CldKTeamAPI.getInstance()
                                                        .getMyJoinedTeam().groupid);
                                        
                                        // Resets the G5 helper's counter to -1 before returning
                                        // and opening G5.
                                        CldModeG5Util.getInstance().count = -1;
                                        
                                        HFModesManager.returnMode();
                                        CldUiTravel.getInstance().jumpToG5(false);
                                        
                                    }
                                }
                            });
                } else {
                	CldUiTravel.getInstance().dealErrorMsg(result);
                	CldPndAppUpgradeUtil.trace("login.log", "login");
                }
                // The progress dialog was already cancelled at the top of this callback; this
                // second cancel only runs if one is still shown.
                if(CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
            }
        });
    }

}
