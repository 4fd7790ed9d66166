/*
 * Runs the screen that binds an email address to the user's account. It sends a verification code
 * to that address, then submits the address and the code. Button clicks go through
 * HMIOnCtrlClickListener, and the results come back as numbered messages to HMIOnMessageListener.
 * A code-sent message stamps the static LastTimeend and starts a one-second Timer task. That task
 * posts ticks to codeHandler on the UI thread, which counts mCodeTime down and shows it. Because
 * LastTimeend outlives the instance, reopening the screen within 60 seconds resumes the countdown
 * instead of re-enabling the get-code button.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定邮箱
 */
public class CldModeL11_1 extends BaseHFModeFragment {
    /**
     * Countdown length in seconds; initDatas multiplies it by 1000 to compare against uptime
     * milliseconds.
     */
    private static final int GET_CODE_TIMEOUT = 60; // 获取验证（倒计时）
    private HFButtonWidget butGain; // 获取验证码
    /**
     * These IDs are passed to bindControl in initControls and matched against object.getId() in
     * onClick, so each must stay unique within this mode.
     */
    private final int WIDGET_ID_BTN_BACK = 1; // 返回
    private final int WIDGET_ID_BTN_GETCODE = 2; // 获取验证
    private final int WIDGET_ID_BTN_CONFIRM = 3; // 确定
    private final int EDIT_ID_MOBILE = 4; // 邮箱
    private final int EDIT_ID_VERIFYCODE = 5; // 验证码
    private HFLabelWidget lblTitle; // 标题
    private HFLabelWidget lblToObtain; // 获取验证码文字
    private HFLabelWidget lblTime; // 获取验证码剩余时间
    private HFImageWidget imgPhone; // 输入框图标
    private HFEditWidget edtNumber; // 邮箱
    private HFEditWidget edtValidation; // 验证码
    private CldModeL11_1 mMode;
    /**
     * Static, so it is shared by every instance of this screen: the uptimeMillis at which a code
     * was last sent, with 0 meaning no countdown is running.
     */
    private static long LastTimeend;
    /**
     * Used only as the what value of countdown ticks, so codeHandler can ignore any other message.
     */
    private static final int SEND_UPDATE_CODE_RAMAIN_TIME = 22136; // 获取验证码剩余时间
    /**
     * Remaining seconds; codeHandler displays it and then decrements it once per tick.
     */
    private int mCodeTime = GET_CODE_TIMEOUT; // 获取验证码倒计时
    /**
     * Timer runs its tasks on one background thread; onClose cancels it, after which scheduling a
     * new task would throw IllegalStateException.
     */
    private Timer timer = new Timer("cld-l11-get-code-timer");
    /**
     * At most one task is held here, because startCodeTask cancels the previous one before
     * creating another.
     */
    private TimerTask codeTask = null;
    Handler codeHandler;
    private boolean isRester = false;
    /**
     * Passed to CldProgress.showProgress when binding; its onCancel does nothing here.
     */
    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
        }
    };

    /**
     * initControls must run before initDatas, because initDatas dereferences the widgets it looks
     * up; the no-argument Handler binds to the Looper of the thread running onInit.
     */
    protected boolean onInit() {
        initParams();
        initControls();
        initDatas();
        setOnMessageListener(new HMIOnMessageListener());

        // 获取验证码 剩余时间时处理
        codeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick hides the get-code button, shows the remaining time, then decrements
                // the counter. Starting from 60, the ticks at 0 s, 1 s and so on show 60, 59 and
                // so on. The tick at 60 s shows 0 and resets, so 61 ticks run in all.
                if (msg.what == SEND_UPDATE_CODE_RAMAIN_TIME) {
                    butGain.setEnabled(false);
                    butGain.setVisible(false);
                    lblToObtain.setVisible(true);
                    lblTime.setVisible(true);
                    lblTime.setText(mCodeTime + "秒");
                    if (mCodeTime <= 0) {
                        // 时间已到，可以重新获取验证码了
                        resetGetCodeTimer();
                    } else {
                        mCodeTime--;
                    }
                }
            }
        };
        return true;
    }

    public void initParams() {
        mMode = this;
    }

    /**
     * Each ID is bound to its layout name first, so getButton can then look the get-code button up
     * by ID.
     */
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
        bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", listener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnNextStep", listener);
        bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation", listener);
        butGain = getButton(WIDGET_ID_BTN_GETCODE);
        imgPhone = getImage("imgPhone");
        // These lookups can return null, which is why initDatas checks both edit widgets before
        // configuring them.
        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
        lblTitle = getLabel("lblTitle");
        lblToObtain = getLabel("lblToObtain");
        lblTime = getLabel("lblTime");
        return true;
    }

    private void initDatas() {
        CldModeUtils.setWidgetDrawable(imgPhone, 0xAE56);
        if (edtNumber != null && edtValidation != null) {
            ((EditText) edtNumber.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            edtNumber.getObject().setEnabled(true);
            ((EditText) edtNumber.getObject()).setHint(getString(R.string.callnavi_editmail));
            // The email field takes default text, while the code field below is set to numeric
            // input.
            edtNumber.setInputType(HFEditWidget.HFEditInputType.eInputType_Default);
            ((EditText) edtValidation.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            edtValidation.getObject().setEnabled(true);
            ((EditText) edtValidation.getObject()).setHint(getString(R.string.callnavi_editcode));
            edtValidation.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
            // Clear buttons are attached by edit-widget ID, so these must match the IDs bound in
            // initControls.
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
        }
        if (edtNumber != null && edtValidation != null) {
            ((EditText) edtNumber.getObject()).addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Recomputed on every edit, so get-code is enabled only while the field holds
                    // an address that passes checkMail.
                    if (!TextUtils.isEmpty(edtNumber.getText().toString()) && CldCallNaviUtil.checkMail(edtNumber.getText().toString())) {
                        getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
                    } else {
                        getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((EditText) edtValidation.getObject()).addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Confirm needs only both fields non-empty here; onClick repeats the stricter
                    // format and length checks.
                    if (!TextUtils.isEmpty(edtNumber.getText().toString()) && !TextUtils.isEmpty(edtValidation.getText().toString())) {
                        getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
                    } else {
                        getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        lblTitle.setText("绑定邮箱");
        // Resumes a countdown started by an earlier instance. For example, if a code was sent 25
        // 400 ms ago, 25 400 / 1000 = 25, so mCodeTime becomes 60 - 25 = 35.
        long now = SystemClock.uptimeMillis();
        // The LastTimeend != 0 test skips the idle state that resetGetCodeTimer marks with 0.
        if ((now - LastTimeend) < GET_CODE_TIMEOUT * 1000 && LastTimeend != 0) {
            mCodeTime = (int) (GET_CODE_TIMEOUT - (now - LastTimeend) / 1000);
            butGain.setEnabled(false);
            butGain.setVisible(false);
            lblToObtain.setVisible(true);
            lblTime.setVisible(true);
            startCodeTask();
        } else {
            // In the idle state, get-code is enabled when the field is non-empty, without the
            // checkMail test the text watcher applies.
            if (TextUtils.isEmpty(edtNumber.getText().toString())) {
                butGain.setEnabled(false);
            } else {
                butGain.setEnabled(true);
            }
            getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
            butGain.setVisible(true);
            lblToObtain.setVisible(false);
            lblTime.setVisible(false);
        }
    }

    /**
     * Returns the screen to idle: LastTimeend = 0 stops a reopened screen from resuming, and the
     * counter goes back to 60 for the next send.
     */
    public void resetGetCodeTimer() {
        LastTimeend = 0; // 标记当前为空闲状态
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        if (butGain != null) {
            butGain.setEnabled(true);
            butGain.setVisible(true);
            butGain.setText("获取验证码");
        }
        lblToObtain.setVisible(false);
        lblTime.setVisible(false);
    }

    /**
     * Cancelling the task stops further ticks but leaves the Timer usable for the next
     * startCodeTask.
     */
    public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * Cancelling first keeps a single task running; two tasks would tick twice a second and halve
     * the countdown. With delay 0, the first tick fires at once.
     */
    public void startCodeTask() {
        cancelCodeTask();
        codeTask = new TimerTask() {

            @Override
            public void run() {
                // The null check drops ticks that arrive before onInit has assigned codeHandler,
                // which can happen when initDatas resumes a countdown.
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        timer.schedule(codeTask, 0, 1000);
    }

    protected String getModeName() {

        return "L11.lay";
    }

    protected boolean onReEnter() {
        return super.onReEnter();
    }

    protected boolean initLayers() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        /**
         * This is a field, so the async onResult reads whatever the most recent click stored, not
         * a value captured per request.
         */
        String curmail = "";

        @Override
        public void onClick(HFBaseWidget object) {
            switch (object.getId()) {
                case WIDGET_ID_BTN_BACK: // 返回
                    // If a bind listener is registered, it is notified and cleared instead of
                    // leaving the mode, so the next back press returns normally.
                    CldProgress.cancelProgress();
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    if (CldKAccountUtil.getInstance().getBindMListener() == null) {
                        HFModesManager.returnMode();
                    } else {
                        CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
                        CldKAccountUtil.getInstance().setBindMListener(null);
                    }
                    break;
                case WIDGET_ID_BTN_GETCODE: // 获取验证码
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        return;
                    }
                    if (edtNumber != null) {
                        // If edtNumber is null, curmail keeps the address from the previous click.
                        curmail = edtNumber.getText().toString().trim();
                    }
                    if (!CldCallNaviUtil.checkMail(curmail)) {
                        CldModeUtils.showToast(R.string.callnavi_please_editmail);
                        return;
                    }
                    // A code is requested only for an address not already registered. The
                    // countdown starts later, when message 2259 arrives, not here.
                    CldKAccountAPI.getInstance().isRegisterUser(curmail, new CldKAccountAPI.ICldIsRegListener() {

                        @Override
                        public void onResult(int taskId, boolean isReg, long lTick, String cookie) {
                            if (isReg == false) {
                                CldCallNaviUtil.getMailIdentifyCode(curmail);
                            } else {
                                ToastDialog.showToast(getContext(), "该邮箱已被其他帐号绑定，请重新输入");
                            }
                        }
                    });

                    break;
                case WIDGET_ID_BTN_CONFIRM: // 确定
                    // The checks run in order: network, address format, empty code, then exact
                    // length. For example, "12345" fails only the length-6 test and shows the
                    // error-code toast.
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        return;
                    }
                    String account = "";
                    String code = "";
                    if (edtNumber != null && edtValidation != null) {
                        account = edtNumber.getText().toString().trim();
                        code = edtValidation.getText().toString().trim();
                    }
                    if (!CldCallNaviUtil.checkMail(account)) {
                        CldModeUtils.showToast(R.string.callnavi_please_editmail);
                        return;
                    }
                    if (code.length() == 0) {
                        CldModeUtils.showToast(R.string.callnavi_editcode);
                        return;
                    }
                    if (code.length() != 6) {
                        CldModeUtils.showToast(R.string.callnavi_errorcode);
                        return;
                    }
                    // The progress dialog stays up until OnHandleMessage cancels it on the next
                    // incoming message.
                    CldProgress.showProgress(R.string.callnavi_bindmail_loading, mProgressListener);
                    CldKAccountAPI.getInstance().bindEmail(account, code);
                    break;

            }
        }
    }

    /**
     * Only the key-up event is handled, so a single press does not act twice.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // 返回键
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key && args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // The hardware back key leaves the page the same way as the back button,
            // but does not hide the soft keyboard.
            CldProgress.cancelProgress();
            if (CldKAccountUtil.getInstance().getBindMListener() == null) {
                HFModesManager.returnMode();
            } else {
                CldKAccountUtil.getInstance().getBindMListener().onReturnResult();
                CldKAccountUtil.getInstance().setBindMListener(null);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onClose() {
        // Cancelling the Timer discards every scheduled task and ends its thread, so no tick
        // outlives the screen.
        timer.cancel();
        return super.onClose();
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {

            // Progress is cancelled for every message, including ones no case below matches.
            CldProgress.cancelProgress();
            String email = "";
            switch (msg.what) {
                // The screen is left only if the field still holds a valid address; otherwise it
                // stays open after the toast.
                case 2257: // 绑定邮箱成功
                    resetGetCodeTimer();
                    if (edtNumber != null) {
                        email = edtNumber.getText().toString().trim();
                    }
                    if (CldCallNaviUtil.checkMail(email)) {
                        CldModeUtils.showToast(R.string.callnavi_bindmail_success);
                        HFModesManager.returnMode();
                    }
                    break;
                case 2258: // 绑定邮箱失败
                    resetGetCodeTimer();
                    // msg.obj is expected to carry an Integer error code.
                    int errcode = (Integer) msg.obj;
                    // Every case below returns, so control never falls through into the 2259 case.
                    switch (errcode) {

                        // 验证码失效
                        case 907:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT).show();
                            return;

                        // 验证码错误
                        case 908:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_err_l2, Toast.LENGTH_SHORT).show();
                            return;

                        // 网络异常情况
                        case -1:
                        case -2:
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100:
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            return;
                        default:
                            CldModeUtils.showToast(R.string.kaccount_bind_email_failed);
                            return;
                    }
                case 2259: // 验证码已发送
                    CldModeUtils.showToast(R.string.callnavi_hassendcode);
                    // Stamping LastTimeend lets a reopened screen resume this countdown, which
                    // restarts from 60.
                    LastTimeend = SystemClock.uptimeMillis();
                    mCodeTime = GET_CODE_TIMEOUT;
                    startCodeTask();
                    break;
                case 2260: // 验证码发送失败
                    // Without an error code the message is ignored, and the countdown state stays
                    // as it is.
                    if (msg.obj == null) {
                        return;
                    }
                    int iResult = (Integer) msg.obj;
                    switch (iResult) {
                        // 网络异常
                        case -1:
                        case -2:
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100:
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            return;
                        // 903 shows a retry toast and starts the countdown exactly as a successful
                        // send does.
                        case 903:
                            CldModeUtils.showToast(R.string.callnavi_tryagain);
                            LastTimeend = SystemClock.uptimeMillis();
                            mCodeTime = GET_CODE_TIMEOUT;
                            startCodeTask();
                            return;
                        // 906 only shows a toast; like the network cases, it leaves the countdown
                        // unchanged.
                        case 906:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
                            return;
                        // Any other failure resets the countdown so a new code can be requested at
                        // once.
                        default:
                            CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
                            resetGetCodeTimer();
                            return;
                    }

            }
        }
    }

}
