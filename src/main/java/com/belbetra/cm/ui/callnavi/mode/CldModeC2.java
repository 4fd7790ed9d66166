/*
 * Implements a screen where the user enters a mobile number, requests a verification code and then
 * binds the number to the account. Clicks go through HMIOnCtrlClickListener, which checks the
 * input and calls CldCallNaviUtil.getIdentifyCode or CldKAccountAPI.bindMobile. Results come back
 * as messages to HMIOnMessageListener, which shows toasts, starts or resets the resend countdown,
 * and leaves the mode after a successful bind. The 60-second countdown runs on a java.util.Timer
 * whose ticks are forwarded to codeHandler, and the static LastTimeend lets a new instance resume
 * a countdown started by an earlier one. Text watchers on both fields keep the get-code and
 * confirm buttons enabled only when the input passes the local checks.
 */
package com.belbetra.cm.ui.callnavi.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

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
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeC2 extends BaseHFModeFragment {

    private CldModeC2 mMode;
    // mode控件id
    /** 1-返回按钮 */
    private final int WIDGET_ID_BTN_BACK = 1;
    /** 2-获取验证码按钮 */
    private final int WIDGET_ID_BTN_GETCODE = 2;
    /** 3-登录按钮 */
    private final int WIDGET_ID_BTN_CONFIRM = 3;
    /** 4-手机号编号输入框 */
    private final int EDIT_ID_MOBILE = 4;
    /** 5-验证码输入框 */
    private final int EDIT_ID_VERIFYCODE = 5;
    // mode控件
    /** -获取验证码按钮 */
    private HFButtonWidget butGain;
    /** -登录按钮 */
    private HFButtonWidget btnLogin;

    /** -上方引导标题 */
    private HFLabelWidget lblGuide1;
    /** 手机号码输入框 */
    private HFEditWidget edtNumber;
    /** 验证码输入框 */
    private HFEditWidget edtValidation;
    
    private HFLabelWidget lblTitle;
    
    /** 获取验证码label */
    private HFLabelWidget lblToObtain;
    /** 倒计时控件 */
    private HFLabelWidget lblTime;

    // 发送验证码、延时相关
    private static final int SEND_UPDATE_CODE_RAMAIN_TIME = 22136;
    /**
     * Seconds left to show in lblTime. Each tick displays the current value and then decrements
     * it, and the tick that displays 0 resets everything, so a full countdown from 60 takes 61
     * ticks about one second apart.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    private static final int GET_CODE_TIMEOUT = 60;
    /**
     * Uptime in milliseconds when the last countdown began, or 0 when none is pending. Being
     * static, it outlives this instance, so initDatas on a later instance can resume the remaining
     * seconds; resetGetCodeTimer clears it.
     */
    private static long LastTimeend;
    /**
     * Ticks run on this Timer's background thread, which is why they only post a message to
     * codeHandler instead of touching widgets. onClose cancels the Timer, and a cancelled
     * java.util.Timer rejects any further schedule call.
     */
    private Timer timer = new Timer("cld-c2-get-code-timer");
    /**
     * At most one task is kept here; startCodeTask cancels the previous one first, so two tasks
     * never decrement mCodeTime at the same time.
     */
    private TimerTask codeTask = null;

    private boolean isQuickCallNavi = false; // true--绑定成功后打开一键通

    private boolean isModifyMobile = false; // 是否为修改手机号
    
    @Override
    protected boolean onInit() {
        // Order matters: initIntent must run before initDatas, which reads isModifyMobile, and
        // initControls must run before initDatas, which uses the widgets it looks up.
        initIntent();
        initParams();
        initControls();
        initDatas();
        // The no-argument Handler uses the Looper of the thread running onInit, so handleMessage
        // updates widgets there. codeHandler is assigned only after initDatas, which may already
        // have called startCodeTask; the task's first tick runs immediately on the timer thread
        // and is dropped if this assignment has not happened yet.
        codeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_UPDATE_CODE_RAMAIN_TIME:
                        // Every tick re-applies the countdown look, with the button hidden and
                        // disabled and the labels shown, which also undoes any enabling of butGain
                        // by the text watcher while the countdown runs.
                        butGain.setEnabled(false);
                        butGain.setVisible(false);
                        lblToObtain.setVisible(true);
                        lblTime.setVisible(true);
                        lblTime.setText(mCodeTime + "秒");
                        
                        // Example: starting at 60 the label shows 60秒, 59秒 and so on down to 0秒;
                        // on that tick resetGetCodeTimer hides the labels and restores the button.
                        if (mCodeTime <= 0) {
                            resetGetCodeTimer();
                        } else {
                            mCodeTime--;
                        }
                        break;
                }
            }
        };
        return super.onInit();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // isModify only changes the title in initDatas; isQuickCallNavi makes a successful
            // bind also call CldCallNaviUtil.openCallNavi before leaving.
            isModifyMobile = intent.getBooleanExtra("isModify", false);
            isQuickCallNavi = intent.getBooleanExtra("isQuickCallNavi", false);
        }
    }

    public void initParams() {
        mMode = this;
    }

    /**
     * Local check used only to enable buttons: true for any non-empty string of exactly 11
     * characters, untrimmed and with no digit test. Example: "12345678901" passes and so does "
     * 1234567890" with a leading space. The click handlers use CldCallNaviUtil.checkMobileNum on
     * trimmed text instead.
     */
    private boolean checkC2MobileNum(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        if (mobile.length() == 11) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
        // Every bound widget reports clicks to the same listener, which switches on the id given
        // here.
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", ctrlClickListener); // 1

        bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", ctrlClickListener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnLogin", ctrlClickListener);

        bindControl(EDIT_ID_MOBILE, "edtNumber", ctrlClickListener);
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation", ctrlClickListener);

        butGain = getButton(WIDGET_ID_BTN_GETCODE);
        btnLogin = getButton(WIDGET_ID_BTN_CONFIRM);
        lblGuide1 = getLabel("lblGuide1");
        // The edit widgets are found by name and cast to HFEditWidget; the rest of the class
        // null-checks edtNumber and edtValidation before use.
        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
        lblTitle = getLabel("lblTitle");
        
        lblToObtain = getLabel("lblToObtain");
        lblTime = getLabel("lblTime");

        // Messages delivered to this mode are handled by HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    private void initDatas() {
        lblGuide1.setText(getString(R.string.callnavi_lblGuide));
        if (btnLogin != null) {
            btnLogin.setText(getString(R.string.callnavi_confirm));
        }
        if (null != edtNumber && null != edtValidation) {
            // getObject yields the underlying EditText; a CallEditListener is attached to each
            // field, so a change in either re-evaluates both buttons.
            mEdit_Num = (EditText) edtNumber.getObject();
            mEdit_Num.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            mEdit_Num.setEnabled(true);
            mEdit_Num.setHint(getString(R.string.callnavi_editphone));
            edtNumber.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
            mEdit_Num.addTextChangedListener(new CallEditListener());
            
            mEdit_Code = (EditText) edtValidation.getObject();
            mEdit_Code.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            mEdit_Code.setEnabled(true);
            mEdit_Code.setHint(getString(R.string.callnavi_editcode));
            edtValidation.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
            mEdit_Code.addTextChangedListener(new CallEditListener());
            
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
        }
        if (isModifyMobile && lblTitle != null) {
            lblTitle.setText("修改手机");
        }
        // Resumes a countdown left by an earlier instance. Example: a code was sent 25000 ms ago,
        // so mCodeTime = 60 - 25000/1000 = 35 and the task resumes from 35; integer division
        // rounds down, so 25900 ms also gives 35. The LastTimeend != 0 test keeps an unset
        // timestamp from being read as a recent send.
        long cuTime = SystemClock.uptimeMillis();
        if (cuTime - LastTimeend < GET_CODE_TIMEOUT * 1000 && LastTimeend != 0) {
            mCodeTime = (int) (GET_CODE_TIMEOUT - ((cuTime - LastTimeend) / 1000));
            butGain.setEnabled(false);
            butGain.setVisible(false);
            lblToObtain.setVisible(true);
            lblTime.setVisible(true);
            
            startCodeTask();
        } else {
            butGain.setEnabled(true);
            butGain.setVisible(true);
            lblToObtain.setVisible(false);
            lblTime.setVisible(false);

            if (edtNumber != null) {
                String mobile = edtNumber.getText().toString();
                boolean flag = checkC2MobileNum(mobile);
                butGain.setEnabled(flag);
            }
        }
        // Confirm is enabled only with an 11-character number and a non-empty code; the
        // six-character code rule is enforced only on click.
        if (null != edtNumber && null != edtValidation) {
            String phoneNumber = edtNumber.getText().toString();
            String code = edtValidation.getText().toString();
            if (checkC2MobileNum(phoneNumber) && !TextUtils.isEmpty(code)) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
            btnLogin.setVisible(true);
        }
    }
    
    /**
     * Ends any countdown: clears the shared timestamp so later instances start fresh, stops the
     * task, restores mCodeTime to 60 and shows butGain again, enabled only when the current number
     * passes checkC2MobileNum. Called from the tick that reaches 0 and from the failure and bind
     * outcomes.
     */
    public void resetGetCodeTimer() {
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        if (butGain != null) {
            butGain.setEnabled(true);
            butGain.setVisible(true);
            butGain.setText("获取验证码");
            
            if (edtNumber != null) {
                String mobile = edtNumber.getText().toString();
                boolean flag = checkC2MobileNum(mobile);
                butGain.setEnabled(flag);
            }
        }
        
        lblToObtain.setVisible(false);
        lblTime.setVisible(false);
    }
    
    Handler codeHandler;
    
    /**
     * Does nothing when no task is scheduled; clearing the field lets a repeat call skip the
     * cancel.
     */
    public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }
    
    public void startCodeTask() {
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        // Fires immediately and then every 1000 ms, so the label updates at once rather than after
        // a one-second pause.
        timer.schedule(codeTask, 0, 1000);
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 返回键
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            CldProgress.cancelProgress();
            HFModesManager.returnMode();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onClose() {
        // Stops the Timer and all its tasks so no ticks reach codeHandler after close; because
        // LastTimeend is static, a reopened screen can still resume the countdown.
        timer.cancel();
        return super.onClose();
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context mContext, Message msg) {
            // Every message first dismisses the progress shown while a request was pending,
            // including messages this switch ignores.
            CldProgress.cancelProgress();
            switch (msg.what) {
                case 2127: // 验证码发送成功
                    CldModeUtils.showToast(R.string.callnavi_hassendcode);
                    // Recording the send time before starting lets a later instance resume the
                    // same countdown through initDatas.
                    LastTimeend = SystemClock.uptimeMillis();
                    mCodeTime = GET_CODE_TIMEOUT;
                    startCodeTask();
                    break;
                case 2128: // 验证码发送失败
                    // Without an error code the message is ignored; the progress has already been
                    // dismissed above.
                    if (msg.obj == null) {
                        return;
                    }
                    int errorCode = (Integer) msg.obj;
                    // -1 and -2 only show a network toast and leave the countdown state as it is.
                    if (errorCode == -2 || errorCode == -1) {
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                        break;
                    }
                    switch (errorCode) {
                        // 903 starts a full countdown just as a successful send does, so the user
                        // must wait before requesting again.
                        case 903:
                            CldModeUtils.showToast(R.string.callnavi_tryagain);
                            LastTimeend = SystemClock.uptimeMillis();
                            mCodeTime = GET_CODE_TIMEOUT;
                            startCodeTask();
                            break;
                        // 906 and 201 only show a toast; any running countdown continues and the
                        // button state is left unchanged.
                        case 906:
                            CldModeUtils.showToast(getString(R.string.kaccount_vericode_timer_more));
                            break;
                        case 201:
                            CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
                            break;
                        // Any other code shows a generic failure and resets, so the user can
                        // request a code again right away.
                        default:
                            CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
                            resetGetCodeTimer();
                            break;
                    }
                    break;
                case 2129: // 绑定手机成功
                    // The countdown is reset before the number is re-checked; if
                    // CldCallNaviUtil.checkMobileNum rejects the current text, the screen stays
                    // open and no toast is shown.
                    resetGetCodeTimer();
                    String mobile = "";
                    if (edtNumber != null) {
                        mobile = edtNumber.getText().toString().trim();
                    }
                    boolean flag = CldCallNaviUtil.checkMobileNum(mobile);
                    if (flag) {
                        CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                        if(isQuickCallNavi){
                            CldCallNaviUtil.openCallNavi();
                        }
                        HFModesManager.returnMode();
                    }
                    break;
                case 2130: // 绑定手机失败
                    resetGetCodeTimer();
                    CldModeUtils.showToast(R.string.callnavi_errorcode);
                    break;
                default:
                    break;
            }

        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    CldProgress.cancelProgress();
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_GETCODE:
                    // Both request buttons check the network first and stop with a toast when it
                    // is down.
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        break;
                    }
                    String mobile = "";
                    if (edtNumber != null) {
                        mobile = edtNumber.getText().toString().trim();
                    }
                    // Validation here uses the trimmed number with CldCallNaviUtil.checkMobileNum
                    // rather than checkC2MobileNum. The countdown is not started here; it starts
                    // when the send-succeeded message arrives.
                    boolean flag = CldCallNaviUtil.checkMobileNum(mobile);
                    if (flag) {
                        CldCallNaviUtil.getIdentifyCode(mobile);
                    } else {
                        CldModeUtils.showToast(R.string.callnavi_please_editphone);
                        break;
                    }
                    break;
                case WIDGET_ID_BTN_CONFIRM:
                    if (!CldNaviUtil.isNetConnected()) {
                        CldModeUtils.showToast(R.string.common_network_abnormal);
                        break;
                    }
                    String phoneText = "";
                    String codeText = "";
                    if (null != edtNumber && null != edtValidation) {
                        phoneText = edtNumber.getText().toString().trim();
                        codeText = edtValidation.getText().toString().trim();
                    }
                    boolean numFlag = CldCallNaviUtil.checkMobileNum(phoneText);
                    if (numFlag) {
                        // Example: code "" shows the enter-code toast, "12345" shows the
                        // error-code toast, and "123456" proceeds; only the length is checked, not
                        // the characters.
                        if (codeText.length() == 0) {
                            CldModeUtils.showToast(R.string.callnavi_editcode);
                            break;
                        }
                        if (codeText.length() != 6) {
                            CldModeUtils.showToast(R.string.callnavi_errorcode);
                            break;
                        }
                        // This progress is dismissed when HMIOnMessageListener receives its next
                        // message, or by the back key or back button.
                        CldProgress.showProgress(R.string.callnavi_bindmobile_loading, mProgressListener);
                        CldKAccountAPI.getInstance().bindMobile(phoneText, codeText);
                    } else {
                        CldModeUtils.showToast(R.string.callnavi_please_editphone);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected String getModeName() {
        return "C2.lay";
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Raw EditText views behind edtNumber and edtValidation, set in initDatas only when both
     * widgets were found.
     */
    private EditText mEdit_Num;
    private EditText mEdit_Code;

    /**
     * Recomputes both buttons from both fields on every change, whichever field fired, so one
     * listener type serves both fields.
     */
    private class CallEditListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (edtNumber != null) {
                String mobile = edtNumber.getText().toString();
                boolean flag = checkC2MobileNum(mobile);
                // This can enable butGain while it is hidden by a countdown; the next tick
                // disables it again.
                butGain.setEnabled(flag);
            }
            if (null != edtNumber && null != edtValidation) {
                String phoneNumber = edtNumber.getText().toString();
                String code = edtValidation.getText().toString();
                if (checkC2MobileNum(phoneNumber) && !TextUtils.isEmpty(code)) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
                btnLogin.setVisible(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
