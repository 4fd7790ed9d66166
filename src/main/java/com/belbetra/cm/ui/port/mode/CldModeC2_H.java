/*
 * Drives a screen for binding or changing the account's mobile number: the user types a number,
 * requests a verification code, then submits the number and code. initControls binds the widgets
 * from the "C2.lay" layout, initDatas fills them, and a text watcher keeps the two buttons enabled
 * only while the fields they need are non-empty. Clicks send requests through CldKAccountAPI.
 * Results come back later as messages to HMIOnMessageListener, which shows toasts, starts the
 * 60-second resend countdown or returns to the previous mode. The countdown uses a Timer that
 * posts a tick each second to MyHandler, which updates the widgets through dealMsg; LastTimeend
 * and mCodeTime hold the countdown state that these paths share.
 */
package com.belbetra.cm.ui.port.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 * 
 */
public class CldModeC2_H extends BaseHFModeFragment {
    private final String TAG = CldModeC2_H.class.getSimpleName();
    /**
     * Widget ids passed to bindControl and compared in HMIOnCtrlClickListener.onClick; each must
     * be distinct so the switch can route clicks correctly.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_GETCODE = 2;// 获取验证码
    private final int WIDGET_ID_BTN_CONFIRM = 3;// 登录
    private final int EDIT_ID_MOBILE = 4; // 手机
    private final int EDIT_ID_VERIFYCODE = 5;// 验证码

    private HFButtonWidget  butGain;                    // 获取验证码按钮
    private HFButtonWidget  btnLogin;                   // 登录按钮
    private HFEditWidget    edtNumber;
    private HFEditWidget    edtValidation;

    private HFLabelWidget   lblTitle;
    private HFLabelWidget   lblTime;
    private HFLabelWidget   lblToObtain;
    private HFLabelWidget   lblGuide1;

    /**
     * Uptime in ms when the last code request succeeded; 0 means no countdown is running, and
     * initDatas uses a non-zero value to resume a countdown instead of restarting it.
     */
    private long            LastTimeend     = 0L;        // 记录上次发送验证码的时间
    private final int       GET_CODE_TIMEOUT          = 60;   // 获取验证码间隔时长
    /**
     * dealMsg shows this value before decrementing it, so the label runs 60, 59, ... 0 over 61
     * ticks before the button is restored.
     */
    private int             mCodeTime       = GET_CODE_TIMEOUT; // 验证码倒计时剩余秒数

    /**
     * What-value for countdown ticks; onClose removes pending messages with this value.
     */
    private final int       SEND_UPDATE_CODE_RAMAIN_TIME    = 0x5678;
    /**
     * One Timer serves the whole screen; onClose cancels it permanently, and a cancelled Timer
     * accepts no new tasks.
     */
    private Timer           timer           = new Timer("cld-c2-get-code-timer");

    /**
     * The tick task currently scheduled, or null; startCodeTask cancels the old one first, so at
     * most one is ticking.
     */
    private TimerTask       codeTask        = null;
    /**
     * Read from the intent; when true, a successful bind or change calls
     * CldCallNaviUtil.openCallNavi before returning.
     */
    private boolean         isQuickCallNavi = false;
    private boolean isModifyMobile = false;

    /**
     * Receives the ticks posted from the Timer thread, so widget updates run on the thread this
     * handler was created on.
     */
    private MyHandler codeHandler = new MyHandler(this);

    /**
     * Holds the screen through a WeakReference so queued ticks don't keep a closed screen alive;
     * once the screen has been collected, ticks are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CldModeC2_H> mRe;

        public MyHandler(CldModeC2_H re) {
            mRe = new WeakReference<CldModeC2_H>(re);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeC2_H tmpRe = mRe.get();
            if (tmpRe != null) {
                tmpRe.dealMsg(msg);
            }
        }
    }

    /**
     * Handles one countdown tick: hides the get-code button, shows the remaining seconds, and at 0
     * calls resetGetCodeTimer to restore the button instead of decrementing.
     */
    private void dealMsg(Message msg) {
        if (msg.what == SEND_UPDATE_CODE_RAMAIN_TIME) {
            butGain.setEnabled(false);
            butGain.setVisible(false);
            lblToObtain.setVisible(true);
            lblTime.setVisible(true);
            lblTime.setText(mCodeTime + "秒");
            if (mCodeTime <= 0) {
                // 倒计时结束
                resetGetCodeTimer();
            } else {
                mCodeTime--;
            }
        }
    }

    @Override
    protected boolean onInit() {
        // Order matters: the intent flags are read before initDatas checks isModifyMobile, and the
        // controls must be bound before initDatas fills them.
        initIntent();

        initParams();

        initControls();

        initDatas();

        return super.onInit();
    }
    
    private void initIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
        	// Without an intent both flags stay false, meaning a plain bind that was not opened
        	// for quick call navi.
        	isModifyMobile = intent.getBooleanExtra("isModify", false);
            isQuickCallNavi = intent.getBooleanExtra("isQuickCallNavi", false);
        }
    }

    // 初始化控件
    @Override
    protected boolean initControls() {
        // One listener instance serves every bound widget and dispatches on the widget id.
        HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
        // 绑定控件到状态
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", onCtrlClickListener);
        bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", onCtrlClickListener); // 获取验证码
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnLogin", onCtrlClickListener);
        bindControl(EDIT_ID_MOBILE, "edtNumber", onCtrlClickListener);
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation", onCtrlClickListener);

        butGain = getButton(WIDGET_ID_BTN_GETCODE);
        btnLogin = getButton(WIDGET_ID_BTN_CONFIRM);
        lblGuide1 = getLabel("lblGuide1");
        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
        lblToObtain = getLabel("lblToObtain");
        lblTime = getLabel("lblTime");

        // 隐藏layInput层
        getLayer("layInput").setVisible(false);

        // Hooks up the shared landscape controls with the same listener; onCommClickLandHandler
        // handles their clicks first.
        CldModeUtils.initCommonLandControls(getCurrentMode(), onCtrlClickListener);
        setEditInput(getActivity(), edtNumber);
        setEditInput(getActivity(), edtValidation);
        // Results of the account requests arrive through this listener.
        setOnMessageListener(new HMIOnMessageListener());// 消息监听
        
        // Both buttons start disabled; checkEditTextStatus enables them once the fields contain
        // text.
        getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
        getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
        // 背景
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        return true;
    }

    // 初始化数据
    private void initDatas() {
        lblGuide1.setText(getString(R.string.callnavi_lblGuide));
        if (btnLogin != null) {
            btnLogin.setText(getString(R.string.callnavi_confirm));
        }
        if (edtNumber != null && edtValidation != null) {
            edtNumber.setAutoSetText(false);
            edtValidation.setAutoSetText(false);
            edtNumber.getObject().setEnabled(true);
            ((EditText) edtNumber.getObject()).setHint(getString(R.string.callnavi_editphone));
            edtNumber.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
            edtValidation.getObject().setEnabled(true);
            ((EditText) edtValidation.getObject()).setHint(getString(R.string.callnavi_editcode));
            edtValidation.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
        }
        // One watcher is shared by both fields because checkEditTextStatus re-reads both fields on
        // any change.
        EditTextWatcher watcher = new EditTextWatcher();
        if (edtNumber != null) {
            ((EditText) edtNumber.getObject()).addTextChangedListener(watcher);
        }
        if (edtValidation != null) {
            ((EditText) edtValidation.getObject()).addTextChangedListener(watcher);
        }
        if(isModifyMobile){
        	if(lblTitle != null){
        		lblTitle.setText("修改手机");
        	}
        }

        butGain.setEnabled(false);
        // Resume case: if a code was sent less than 60 s ago on this instance, the countdown
        // continues. For example, 25 000 ms elapsed gives mCodeTime = 60 - 25 = 35. Monotonic
        // uptime keeps the interval independent of wall-clock changes.
        long current = SystemClock.uptimeMillis();
        if (current - LastTimeend < 60 * 1000 && LastTimeend != 0) {
            mCodeTime = (int) (GET_CODE_TIMEOUT - ((current - LastTimeend) / 1000));

            butGain.setEnabled(false);
            butGain.setVisible(false);
            lblToObtain.setVisible(true);
            lblTime.setVisible(true);
            startCodeTask();
        } else {
            // No countdown is running, so the button is shown and enabled only if a number has
            // already been typed.
            String msisdn = edtNumber == null ? "" : edtNumber.getText().toString().trim();
            butGain.setVisible(true);
            if (TextUtils.isEmpty(msisdn)) {
                butGain.setEnabled(false);
            } else {
                butGain.setEnabled(true);
            }
            lblToObtain.setVisible(false);
            lblTime.setVisible(false);
        }
    }

    // 重置获取验证码计时器，并且恢复原来按钮
    public void resetGetCodeTimer() {
        // Clears the countdown state and hides the seconds labels; the button is re-enabled only
        // if the number field is non-empty. Called when the count reaches 0, after an unlisted
        // send error, and after a successful bind or change.
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        if (butGain != null) {
            butGain.setVisible(true);
            butGain.setText("获取验证码");
            String msisdn = edtNumber == null ? "" : edtNumber.getText().toString();
            butGain.setEnabled(!TextUtils.isEmpty(msisdn));
        }
        lblToObtain.setVisible(false);
        lblTime.setVisible(false);
    }

    // 取消timer任务
    public void cancelCodeTask() {
        if (codeTask != null) {
            // Cancelling stops future ticks, but a tick already posted to the handler can still
            // arrive.
            codeTask.cancel();
            codeTask = null;
        }
    }

    // 启动timer任务
    public void startCodeTask() {
        // Cancelling first keeps only one task ticking; two tasks would decrement mCodeTime twice
        // per second.
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        // The first tick fires immediately, so the starting value shows at once, then one tick
        // follows every 1000 ms.
        timer.schedule(codeTask, 0, 1000); // 每隔1秒执行一次
    }

    private void checkEditTextStatus() {
        CldLog.p("checkEditTextStatus---");
        // Runs on every text change. Get-code needs only a non-empty trimmed number, while confirm
        // needs both number and code. Format checks happen later, on click.
        String msisdn = edtNumber == null ? "" : edtNumber.getText().toString().trim();
        String code = edtValidation == null ? "" : edtValidation.getText().toString().trim();

        if (!TextUtils.isEmpty(msisdn)) {
            getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
        } else {
            getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
        }
        if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(code)) {
            getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
        } else {
            getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
        }

    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEventArgument) {
        // 返回键抬起
        if (widgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && widgetEventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && widgetEventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            // 关闭progress
            CldProgress.cancelProgress();
            // A back-key release closes any progress dialog and returns to the previous mode; true
            // marks the event consumed, and every other event falls through with false.
            HFModesManager.returnMode();
            return true;
        }

        return false;
    }

    @Override
    protected boolean onReEnter() {
        CldLog.p("CldModeC2_H---onReEnter");
        return super.onReEnter();
    }

    @Override
    public boolean onClose() {
        CldLog.p("CldModeC2_H---onClose");
        // Stops the task, the Timer itself and any queued ticks, so no tick touches the widgets
        // after close.
        cancelCodeTask();
        timer.cancel();
        codeHandler.removeMessages(SEND_UPDATE_CODE_RAMAIN_TIME);
        return super.onClose();
    }

    @Override
    public void onPause() {
        CldLog.p("CldModeC2_H---onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.p("CldModeC2_H---onResume");
        super.onResume();

    }

    @Override
    protected String getModeName() {
        // Names the layout whose widgets bindControl and findWidgetByName look up.
        return "C2.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected void changeOrientation(int screenOrientation) {
        CldLog.p("CldModeC2_H---changeOrientation");
        super.changeOrientation(screenOrientation);
        // On rotation onInit rebinds every widget; LastTimeend survives on this instance, so
        // initDatas resumes a countdown that is still running.
        if (isAdded()) {
            onInit();
            onResume();
        }
    }

    public void initParams() {
    }

    private void setEditInput(final Activity activity, HFEditWidget mEditText) {
        // Gives the keyboard a Done action that only hides it; returning true consumes every
        // editor action.
        if (null != mEditText) {
            ((EditText) mEditText.getObject()).setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((EditText) mEditText.getObject()).setTextColor(Color.WHITE);
            ((EditText) mEditText.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        CldInputMethodHelper.hideSoftInput(activity);
                    }
                    return true;
                }
            });
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // The shared landscape controls are handled first; if that handler claims the id,
            // nothing below runs.
            if (CldModeUtils.onCommClickLandHandler(CldModeC2_H.this, widget.getId(),
                    CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {// 公共的事件处理
                return;
            }
            int id = widget.getId();
            switch (id) {

            case WIDGET_ID_BTN_BACK:
                // 关闭progress
                CldProgress.cancelProgress();
                CldInputMethodHelper.hideSoftInput(CldModeC2_H.this.getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_GETCODE:
                // Both request buttons stop with a toast when offline, before any field is read.
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                String mobile = "";
                if (edtNumber != null) {
                    mobile = edtNumber.getText().toString().trim();
                }
                // An invalid number only shows a toast. A valid one requests a code: the
                // revise-mobile request is sent when the account already has a bound mobile,
                // otherwise the bind-mobile request.
                if (CldCallNaviUtil.checkMobileNum(mobile)) {
                	String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
                	// 判断是绑定手机还是更换手机
                	if(!TextUtils.isEmpty("") || !TextUtils.isEmpty(bindMobile)){
                		CldKAccountAPI.getInstance().getVerCodeToReviseMobile(mobile, "");
                	} else {
                		CldKAccountAPI.getInstance().getMobileVeriCode(mobile, CldKAccountAPI.CldBussinessCode.BIND_MOBILE);
                	}
                } else {
                    CldModeUtils.showToast(R.string.callnavi_please_editphone);
                }
                break;
            case WIDGET_ID_BTN_CONFIRM:
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                String msisdn = "";
                String code = "";
                if (edtNumber != null && edtValidation != null) {
                    msisdn = edtNumber.getText().toString().trim();
                    code = edtValidation.getText().toString().trim();
                }

                if (!CldCallNaviUtil.checkMobileNum(msisdn)) {
                    CldModeUtils.showToast(R.string.callnavi_please_editphone);
                } else {
                    // After trimming, the code must be exactly 6 characters: empty asks for a
                    // code, "12345" gets the error toast, and "123456" proceeds.
                    if (code.length() == 0) {
                        CldModeUtils.showToast(R.string.callnavi_editcode);
                    } else if (code.length() != 6) {
                        CldModeUtils.showToast(R.string.callnavi_errorcode);
                    } else {
                        // 绑定手机
                        CldProgress.showProgress(R.string.callnavi_bindmobile_loading, mProgressListener);
                		// The progress dialog stays until the next listener message or the back
                		// key. The same rule as for code requests applies here: an existing bound
                		// mobile selects reviseMobile, otherwise bindMobile.
                		String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
                		if(TextUtils.isEmpty("") && TextUtils.isEmpty(bindMobile)){
                			CldKAccountAPI.getInstance().bindMobile(msisdn, code);
                		} else {
                			CldKAccountAPI.getInstance().reviseMobile(msisdn, "", code);
                		}
                    }
                }
                break;
            case EDIT_ID_MOBILE:
            	break;
            case EDIT_ID_VERIFYCODE:
            	break;
            default:
                break;
            }

        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Any incoming message closes the progress dialog, including messages this switch
            // ignores.
            CldProgress.cancelProgress();
            String mobile = "";
            switch (msg.what) {
            case 2127: // 已获取验证码
                CldModeUtils.showToast(R.string.callnavi_hassendcode);
                // Records the start of the 60-second resend lock so initDatas can resume it, then
                // starts the ticks.
                LastTimeend = SystemClock.uptimeMillis();
                mCodeTime = GET_CODE_TIMEOUT;
                startCodeTask();
                break;
            case 2128: // 发送验证码失败
            case 2134: // 更换绑定发送验证码失败
                // Failure messages carry an Integer error code in obj; without one, nothing is
                // shown.
                if(msg.obj == null) return;
                int errCode = (Integer)msg.obj;
                switch (errCode) {
                // These codes all share the network-error toast.
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10100:
                    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    break;
                case 201:// 手机已经注册过
                	CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
                    break;
                // Shows a try-again toast but still starts the full countdown, as a successful
                // send does.
                case 903:
                    CldModeUtils.showToast(R.string.callnavi_tryagain);
                    LastTimeend = SystemClock.uptimeMillis();
                    mCodeTime = GET_CODE_TIMEOUT;
                    startCodeTask();
                    break;
                case 906:
                    Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
                    break;
                // Codes not listed show a generic failure toast and unlock the button at once.
                default:
                    CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
                    resetGetCodeTimer();
                    break;
                }
                break;
            case 2129:// 绑定成功
                // The countdown is cleared first. The screen returns only if the field still holds
                // a valid number; otherwise it stays open with no toast.
                resetGetCodeTimer();
                mobile = edtNumber == null ? "" : edtNumber.getText().toString().trim();
                if (CldCallNaviUtil.checkMobileNum(mobile)) {
                    CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                    if (isQuickCallNavi) {
                        CldCallNaviUtil.openCallNavi();
                    }
                    HFModesManager.returnMode();
                }
                break;
            case 2130: // 绑定失败
                CldModeUtils.showToast(R.string.callnavi_errorcode);
                break;
            case 2135:// 更换绑定成功
                // Same flow as a successful bind: the countdown is cleared, then the screen
                // returns only for a valid number.
                resetGetCodeTimer();
                mobile = edtNumber == null ? "" : edtNumber.getText().toString().trim();
                if (CldCallNaviUtil.checkMobileNum(mobile)) {
                    CldModeUtils.showToast(R.string.callnavi_bindmobile_success);
                    if (isQuickCallNavi) {
                        CldCallNaviUtil.openCallNavi();
                    }
                    HFModesManager.returnMode();
                }
                break;
            case 2136: // 更换绑定失败
            	CldModeUtils.showToast(R.string.callnavi_errorcode);
            	break;
            case 2133: // 已获取验证码
                // Handled the same way as a sent bind code: toast, record the time, start the
                // countdown.
                CldModeUtils.showToast(R.string.callnavi_hassendcode);
                LastTimeend = SystemClock.uptimeMillis();
                mCodeTime = GET_CODE_TIMEOUT;
                startCodeTask();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only onTextChanged does anything; TextWatcher requires the other two callbacks.
     */
    class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkEditTextStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    }

    /**
     * Passed to showProgress on confirm; this screen takes no action when the progress dialog is
     * cancelled.
     */
    private CldProgress.CldProgressListener       mProgressListener = new CldProgress.CldProgressListener() {
        @Override
        public void onCancel() {
        }
    };

}
