/*
 * Runs the screen for changing the account's bound mobile number: the user types the current
 * number, a new number and a verification code, and the screen asks the account API to send the
 * code and then to make the change. onInit reads the launch intent and calls initControls.
 * initControls binds the widgets, adds text watchers that enable the two buttons, and may resume a
 * countdown. The click listener validates input and calls the account API, whose replies arrive as
 * messages handled by HMIOnMessageListener. A one-second Timer posts ticks to codeHandler, which
 * counts mCodeTime down while a time label replaces the get-code button. The static LastTimeend
 * lets a reopened screen resume a countdown begun less than 60 seconds earlier.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：更换绑定手机
 *
 */
public class CldModeL12 extends BaseHFModeFragment {
    /**
     * Widget ids given to bindControl; click handling and getButton/getLabel look widgets up by
     * these values, so each must stay distinct.
     */
    private final int BTN_ID_RETURN = 1;
    private final int LBL_ID_TITLE = 2;
    private final int LBL_ID_GUIDE = 3;
    private final int EDIT_ID_MOBILE_OLD = 4;
    private final int EDIT_ID_MOBILE_NEW = 5;
    private final int EDIT_ID_VERIFYCODE = 6;
    private final int BTN_ID_GET_VERIFYCODE = 7;
    private final int LBL_ID_TIME = 8;//60秒
    private final int LBL_ID_SHOW_TIME = 9;
    private final int BTN_ID_CONFIRM = 10;
    private EditText eTextMobileOld;
    private EditText eTextMobileNew;
    private EditText eTextVericode;
    private HFEditWidget edtWidgetMobileOld;
    private HFEditWidget edtWidgetMobileNew;
    private HFEditWidget edtWidgetVericode;
    /**
     * Set in onInit when the launch intent's fromMode extra maps to fromAKeyCall; initControls
     * uses it to decide where the number shown in the guide text comes from.
     */
    private boolean isFromAkeyCall = false;

    private static final int UPDATE_CODE_RAMAIN_TIME = 101; // 刷新收到的验证码剩余时间
    private static final int GET_CODE_TIMEOUT = 60; // 获取验证码的剩余时间
    /**
     * Uptime in milliseconds when a code was last requested, or 0 when no countdown should resume.
     * Because it is static it outlives this screen, so a new instance opened within 60 seconds
     * picks the countdown back up.
     */
    private static long LastTimeend;
    /**
     * Its single background thread runs codeTask. Once onClose cancels it, a Timer cannot schedule
     * again, so each screen instance needs its own.
     */
    private Timer timer = new Timer("cld-l12-get-code-timer"); // 获取验证码倒计时
    private TimerTask codeTask = null; // 验证码刷新任务
    /**
     * Seconds shown on the next tick; the handler shows it, then decrements it, and restores the
     * button once it reaches 0 or below.
     */
    private int mCodeTime = GET_CODE_TIMEOUT; // 获取验证码的剩余时间
    /**
     * Receives the timer's ticks so that widget updates run on the thread that created it in
     * onInit, not on the timer thread.
     */
    private Handler codeHandler;

    @Override
    protected boolean onInit() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which goes through CldFromMode.value like any other value.
            int fromMode = intent.getIntExtra("fromMode",
                    0);
            CldKAccountUtil.CldFromMode mode = CldKAccountUtil.CldFromMode.value(fromMode);
            if (mode == CldKAccountUtil.CldFromMode.fromAKeyCall) {
                isFromAkeyCall = true;
            }
        }
        // initControls runs before codeHandler is assigned, so a countdown it resumes may fire its
        // first tick while codeHandler is still null; the task's null check drops that tick.
        initLayers();
        initControls();
        codeHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case UPDATE_CODE_RAMAIN_TIME: {
                    // Example: a fresh request sets 60, so the ticks show 60 down to 1 over 59
                    // seconds, and the tick at 60 seconds finds 0 and restores the button.
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                    } else {
                        // Hiding and disabling again on every tick overrides any enabling the text
                        // watchers did during the countdown.
                        getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                        getLabel(LBL_ID_SHOW_TIME)
                        .setVisible(true);
                        getLabel(LBL_ID_TIME).setVisible(true);

                        getLabel(LBL_ID_TIME).setText(
                                mCodeTime + "秒");
                        mCodeTime--;
                    }
                    break;
                }
                }
            }
        };


        return super.onInit();
    }

    @Override
    protected boolean onClose() {
        // Stops the countdown thread but leaves LastTimeend set, which is what lets a reopened
        // screen resume the countdown.
        timer.cancel();
        return super.onClose();
    }

    @Override
    protected String getModeName() {
        return "L12.lay";
    }

    @Override
    protected boolean initLayers() {


        return true;

    }

    @Override
    protected boolean initControls() {
        // One listener serves every clickable widget and dispatches on widget id; replies from the
        // account API go to a separate HMIOnMessageListener.
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        this.setOnMessageListener(new HMIOnMessageListener());

        bindControl(LBL_ID_TITLE, "lblTitle", null);
        ((HFLabelWidget) findWidgetById(LBL_ID_TITLE))
        .setText("修改绑定手机");

        bindControl(LBL_ID_GUIDE, "lblGuide1", null);
        String followStr;
        String oldPhoneNum = "";
        if (isFromAkeyCall) {
            oldPhoneNum = "";
            if (!TextUtils.isEmpty(oldPhoneNum)) {
                String header = oldPhoneNum.substring(0, 3);
                String end = oldPhoneNum.substring(7, 11);
                followStr = header + "****"
                + end;
            } else {
                followStr = "";
            }

        } else {
            CldKAccountAPI kapi = CldKAccountAPI.getInstance();
            String phone = kapi.getBindMobile();
            if (!TextUtils.isEmpty(phone)) {
                // Masks the bound number as its first three characters, four asterisks and
                // characters 7 to 10. For example, 12345678901 becomes 123****8901. This expects
                // at least 11 characters.
                String header = phone.substring(0, 3);
                String end = phone.substring(7, 11);
                followStr = header + "****"
                + end;
            } else {
                followStr = "";
            }
        }

        String str = "输入新手机号,才能修改已绑定手机号" + followStr;

        ((HFLabelWidget) findWidgetById(LBL_ID_GUIDE)).setText(str);
        bindControl(EDIT_ID_MOBILE_OLD, "edtNumber", listener);
        bindControl(EDIT_ID_MOBILE_NEW, "edtValidation", listener);
        bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", listener, true, false);
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation1",
                listener);
        bindControl(BTN_ID_CONFIRM, "btnSubmit", listener, true,
                false);
        ((HFButtonWidget) findWidgetById(BTN_ID_CONFIRM))
        .setText("提交");
        bindControl(BTN_ID_RETURN, "btnLeft", listener);
        bindControl(LBL_ID_TIME, "lblTime", null);
        bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);

        getImage("imgBGMobile").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0,
                (ImageView) getImage("imgBGMobile").getObject(), false);


        Button btnConfirm = (Button) getButton("btnSubmit").getObject();
        btnConfirm.setBackgroundDrawable(HFModesManager.getDrawable(43740));

        edtWidgetMobileOld = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE_OLD);
        if (edtWidgetMobileOld != null) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE_OLD);
            eTextMobileOld = (EditText) edtWidgetMobileOld.getObject();
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so
            // only those characters can be typed into the field.
            eTextMobileOld.setKeyListener(new DigitsKeyListener(false, true));
        }
        edtWidgetMobileNew = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE_NEW);
        if (edtWidgetMobileNew != null) {
            CldUcenterUiUtils
            .setEditWightClear(getContext(), EDIT_ID_MOBILE_NEW);
            eTextMobileNew = (EditText) edtWidgetMobileNew.getObject();
            eTextMobileNew.setKeyListener(new DigitsKeyListener(false, true));
        }
        edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
        if (edtWidgetVericode != null) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
            eTextVericode = (EditText) edtWidgetVericode.getObject();
            eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
        }
        // The watchers read all three fields, so they are added only when every EditText was
        // found.
        if (eTextMobileOld != null && eTextMobileNew != null
                && eTextVericode != null) {
            eTextMobileOld.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {

                    // Get-code needs both numbers to be exactly 11 characters, while submit needs
                    // only all three fields to be non-empty. The same rules repeat in the other
                    // watchers because any field change can flip either button.
                    if (TextUtils.isEmpty(eTextMobileOld.getText().toString())
                            || eTextMobileOld.getText().toString().length() != 11
                            || TextUtils.isEmpty(eTextMobileNew.getText().toString())
                            || eTextMobileNew.getText().toString().length() != 11) {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(
                                false);
                    } else {

                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(
                                true);

                    }

                    if (TextUtils.isEmpty(eTextMobileOld.getText().toString())
                            || TextUtils.isEmpty(eTextMobileNew.getText().toString())
                            || TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                false);
                    } else {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                true);


                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
            // Same checks as the old-number watcher, run when the new number changes.
            eTextMobileNew.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    if (TextUtils.isEmpty(eTextMobileOld.getText().toString())
                            || eTextMobileOld.getText().toString().length() != 11
                            || TextUtils.isEmpty(eTextMobileNew.getText().toString())
                            || eTextMobileNew.getText().toString().length() != 11) {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(
                                false);

                    } else {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(
                                true);


                    }

                    if (TextUtils.isEmpty(eTextMobileOld.getText().toString())
                            || TextUtils.isEmpty(eTextMobileNew.getText().toString())
                            || TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                false);

                    } else {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                true);


                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
            // The code field affects only submit, so this watcher skips the get-code check.
            eTextVericode.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    if (TextUtils.isEmpty(eTextMobileOld.getText().toString())
                            || TextUtils.isEmpty(eTextMobileNew.getText().toString())
                            || TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                false);


                    } else {
                        getButton(BTN_ID_CONFIRM).setEnabled(
                                true);


                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
        }
        // LastTimeend was recorded with the same uptime clock. Example: a code requested 25,000 ms
        // ago gives mCodeTime = 60 - 25 = 35, and integer division drops any partial second.
        long timeEnd = SystemClock.uptimeMillis();
        if (timeEnd - LastTimeend < 60000 && LastTimeend != 0) {
            // The 60000 here must stay in step with GET_CODE_TIMEOUT, or a resumed
            // countdown will not match a fresh one.
            mCodeTime = (int) (GET_CODE_TIMEOUT - (timeEnd - LastTimeend) / 1000);
            startCodeTask();
        } else {

            // No countdown to resume: hide the time labels and enable get-code only if both number
            // fields already hold text.
            getLabel(LBL_ID_SHOW_TIME).setVisible(false);
            getLabel(LBL_ID_TIME).setVisible(false);


            if (TextUtils.isEmpty(edtWidgetMobileNew.getText().toString())
                    || TextUtils.isEmpty(edtWidgetMobileOld.getText().toString())) {

                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            } else {

                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            }

            getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);

        }

        return true;
    }

    /**
     * 机制:由一个计数器单位为秒，由定时器减1,并发信息
     */
    public void startCodeTask() {
        // Cancelling first keeps a single task ticking; two tasks would decrement mCodeTime twice
        // per second.
        cancelCodeTask();
        codeTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer thread, so it only posts a message; codeHandler does the
                // widget work.
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);

                }
            }
        };

        // The first tick runs at once, then one runs every 1000 ms.
        timer.schedule(codeTask, 0, 1000);
    }

    public void cancelCodeTask() {
        if (codeTask != null) {
            // Stops further runs; nulling the field lets a later cancel skip this step.
            codeTask.cancel();
            codeTask = null;
        }

    }

    public void resetGetCodeTimer() {
        // Clearing LastTimeend stops a later screen from resuming this finished countdown;
        // mCodeTime goes back to 60 for the next request.
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;

        getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);

        // Re-enables get-code only when both number fields hold text.
        if (TextUtils.isEmpty(edtWidgetMobileNew.getText().toString()) || TextUtils.isEmpty(edtWidgetMobileOld.getText().toString())) {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
        } else {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
        }
        getLabel(LBL_ID_TIME).setVisible(false);

        getLabel(LBL_ID_SHOW_TIME).setVisible(false);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpWidgetEventArgument) {
        // 返回键抬起时退出当前界面
        if (hpWidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Only the release, subtype 2, leaves the screen, so
            // one press does not leave twice.
            if (hpWidgetEventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (hpWidgetEventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    // Returning true here skips super.onMessageProc, so the back release is
                    // handled only by this screen.
                    HFModesManager.returnMode();
                    return true;
                }
            }
        }
        return super.onMessageProc(hpWidgetEventArgument);
    }

    protected class HMIOnCtrlClickListener implements
    HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {
            int wId = hfWidget.getId();
            switch (wId) {
            case BTN_ID_RETURN:
                // Hides an open soft keyboard before leaving the screen.
                if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                    CldInputMethodHelper.hideSoftInput(getActivity());
                }
                HFModesManager.returnMode();
                break;

            case BTN_ID_CONFIRM:
                // The network is checked before any field, so an offline tap shows only the
                // network message.
                if (!CldPhoneNet.isNetConnected()) {
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    return;
                }
                // The widgets are looked up again through the current mode instead of using the
                // cached fields; if any is missing, the click ends without a message.
                HFEditWidget mobileOld = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(),
                        EDIT_ID_MOBILE_OLD);
                HFEditWidget mobileNew = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(),
                        EDIT_ID_MOBILE_NEW);
                HFEditWidget vericode = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(),
                        EDIT_ID_VERIFYCODE);
                if (mobileNew == null || mobileOld == null || vericode == null) {
                    return;
                }
                String phoneStrOld = mobileOld.getText().toString();
                String phoneStrNew = mobileNew.getText().toString();
                String vericodeStr = vericode.getText().toString();
                // The checks run in order and stop at the first failure: the old number must be
                // valid and equal the bound mobile, the new number must be valid and different
                // from the old one, and the code must be non-empty.
                if (!CldKConfigAPI.getInstance().isPhoneNum(phoneStrOld)
                        || !phoneStrOld.equals(CldKAccountAPI.getInstance().getBindMobile())) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_old_err));
                } else if (!CldKConfigAPI.getInstance()
                        .isPhoneNum(phoneStrNew)) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_new_err));
                } else if (phoneStrOld.equals(phoneStrNew)) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_same));
                } else if (TextUtils.isEmpty(vericodeStr)) {
                    CldModeUtils.showToast(getString(R.string.kaccount_ensure_input_empty));
                } else {
                    // The progress dialog stays up until message 2135 or 2136 cancels it.
                    CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
                    // The arguments go new number first, then old number, then the code.
                    CldKAccountAPI.getInstance().reviseMobile(phoneStrNew,
                            phoneStrOld, vericodeStr);
                }
                break;
            case BTN_ID_GET_VERIFYCODE:
                if (!CldPhoneNet.isNetConnected()) {
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    return;
                }
                HFEditWidget mobileOld1 = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(),
                        EDIT_ID_MOBILE_OLD);

                HFEditWidget mobileNew1 = (HFEditWidget) CldModeUtils
                .findWidgetById(getCurrentMode(),
                        EDIT_ID_MOBILE_NEW);
                if (mobileNew1 == null || mobileOld1 == null) {
                    return;
                }
                String phoneStrOld1 = mobileOld1.getText().toString();
                String phoneStrNew1 = mobileNew1.getText().toString();
                // Same number checks as submit, without the code.
                if (!CldKConfigAPI.getInstance().isPhoneNum(phoneStrOld1) || !phoneStrOld1.equals(CldKAccountAPI.getInstance().getBindMobile())) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_old_err));

                } else if (!CldKConfigAPI.getInstance().isPhoneNum(phoneStrNew1)) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_new_err));
                } else if (phoneStrOld1.equals(phoneStrNew1)) {
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_same));
                } else {
                    // The countdown starts and LastTimeend is recorded before the request is sent.
                    // A failure reply (2134) shows a toast but does not reset the countdown. Focus
                    // then moves to the code field.
                    LastTimeend = SystemClock.uptimeMillis();
                    mCodeTime = GET_CODE_TIMEOUT;
                    startCodeTask();
                    if (eTextVericode != null) {
                        eTextVericode.requestFocus();
                    }
                    CldKAccountAPI.getInstance().getVerCodeToReviseMobile(
                            phoneStrNew1, phoneStrOld1);
                }
                break;
            }
        }
    }

    /**
     * Receives account API results by message id. Only the submit replies touch the progress
     * dialog, because only submit shows it.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context hfContext, Message msg) {
            switch (msg.what) {
            case 2133: // 获取修改手机验证码成功
                CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_success));
                break;
            case 2134: // 获取修改手机验证码失败

                // Without a status code, a failure shows no toast at all.
                if (msg.obj == null) {
                    return;
                }
                // obj must be an Integer status. Each listed status picks its own toast, and any
                // other status falls through to the generic failure message; 10100 and 10001 to
                // 10005 all show the network message.
                int status = (Integer) msg.obj;
                switch (status) {
                case 201:
                    CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
                    break;
                case 906:
                    CldModeUtils.showToast(getString(R.string.kaccount_vericode_timer_more));
                    break;
                case 903:
                    CldModeUtils.showToast(getString(R.string.kaccount_vericode_repeat_get));
                    break;
                case 10100:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));

                    break;
                default:
                    CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_failed));
                    break;
                }
                break;
            case 2135: // 修改手机成功
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();

                }
                CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_success));
                // Returns to L1_h in truck mode and to L1 otherwise.
                if (CldModeUtils.isTruckCarMode()) {
                    HFModesManager.returnToMode("L1_h");
                }else {
                    HFModesManager.returnToMode("L1");
                }
                break;
            case 2136: // 修改手机失败
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();

                }
                // Progress is cancelled before the null check, so the dialog is dismissed even
                // when no status arrived.
                if (msg.obj == null) {
                    return;
                }
                // Reuses the status variable declared in the 2134 case, which works because the
                // whole switch body is one scope; moving that declaration breaks this line.
                status = (Integer) msg.obj;
                switch (status) {
                case 10100:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));

                    break;
                case 203:
                    CldModeUtils.showToast(getString(R.string.kaccount_mobile_has_binded));
                    break;
                case 907:
                    CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_invalid));
                    break;
                case 908:
                    CldModeUtils.showToast(getString(R.string.kaccount_vericode_err));
                    break;
                case 909:
                    CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_used));

                    break;

                default:
                    CldModeUtils.showToast(getString(R.string.kaccount_revise_mobile_failed));
                    break;
                }
                break;

            }
        }
    }

}
