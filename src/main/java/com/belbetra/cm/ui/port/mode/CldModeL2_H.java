/*
 * Runs a login screen with two layouts: phone number plus verification code, and account name plus
 * password. initControls binds every widget by numeric id, wires one shared text watcher and click
 * listener, then shows the phone layout. Edits drive checkEditTextStatus, which enables the
 * get-code and login buttons for whichever layout curLay marks as current. A get-code request
 * starts a Timer whose ticks reach the UI through a weakly referenced Handler; the ticks count
 * mCodeTime down on a label until resetGetCodeTimer restores the button. Results of requests sent
 * through CldKAccountAPI come back as messages to HMIOnMessageListener, which closes the progress
 * dialog, shows a toast and may leave the mode.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The same instance holds both layouts, so the countdown state and the current layout survive
 * switching between them.
 */
public class CldModeL2_H extends BaseHFModeFragment {

    private HFEditWidget edtWidgetMobile;
    private EditText eTextMobile;
    private HFEditWidget edtWidgetVericode;
    private EditText eTextVericode;
    private HFEditWidget edtWidgetUserName;
    private EditText eTextUserName;
    private HFEditWidget edtWidgetPassword;
    private EditText eTextPWD;
    private HFLabelWidget lblToObtain;
    private HFLabelWidget lblTime;
    /**
     * Length of the get-code countdown in seconds; initControls also uses it to work out how much
     * of an earlier countdown is left.
     */
    private static final int GET_CODE_TIMEOUT = 60;
    /**
     * The message what value that Timer ticks post to codeHandler; dealMsg acts only on this
     * value.
     */
    private static final int UPDATE_CODE_RAMAIN_TIME = 101;
    /**
     * Seconds still to show on lblTime. Each tick displays it and then lowers it by one, so a
     * fresh 60 shows 60 down to 0 over 61 ticks before the reset.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    /**
     * The tick task now scheduled. startCodeTask cancels it before making a new one, so at most
     * one task posts ticks at a time.
     */
    private TimerTask codeTask = null;
    /**
     * A single background thread that runs the tick tasks. onClose cancels it, after which
     * java.util.Timer accepts no further schedule calls.
     */
    private Timer timer = new Timer("cld-l2-get-code-timer");
    /**
     * Created as a field initializer, so the no-argument Handler constructor binds it to the
     * Looper of the thread that builds this mode. Ticks sent from the timer thread are then
     * handled on that thread.
     */
    private MyHandler codeHandler = new MyHandler(this);

    /**
     * Holds the mode only through a WeakReference, so pending tick messages do not keep a closed
     * mode in memory. Once the mode has been collected, handleMessage drops the message.
     */
    static class MyHandler extends Handler {
        private WeakReference<CldModeL2_H> mWeakRe;

        public MyHandler(CldModeL2_H mode) {
            mWeakRe = new WeakReference<CldModeL2_H>(mode);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeL2_H mode = mWeakRe.get();
            if (mode != null) {
                mode.dealMsg(msg);
            }
        }
    }

    private final String TAG = "CldModeL2_H";

    @Override
    protected boolean onInit() {
        CldLog.p("CldModeL2_H---onInit");
        initLayers();
        initControls();
        return super.onInit();
    }

    /**
     * 手机、账号号登录分别为布局，默认打开手机登录
     */
    private final int LAY_ID_TITLEBAR = 1, BTN_ID_PHONE = 2,
            BTN_ID_ACCOUNT = 3, BTN_ID_RETURN = 4, IMG_ID_SWITCH = 5,
            LAY_ID_MOBILE = 6, EDIT_ID_MOBILE = 7, EDIT_ID_VERIFYCODE = 8,
            BTN_ID_GET_VERIFYCODE = 9, BTN_ID_PHONE_LOGIN = 10,
            LAY_ID_ACCOUNT = 11, EDIT_ID_USERNAME = 12, EDIT_ID_PASSWORD = 13,
            BTN_ID_ACCOUNT_LOGIN = 14;

    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
        bindLayer(LAY_ID_MOBILE, "layMobile", true);
        bindLayer(LAY_ID_ACCOUNT, "layAccount", false);
        return true;
    }
   

    @Override
    protected boolean initControls() {
        // One listener instance and one watcher instance serve every control and field, so their
        // callbacks must work out the source from widget ids or from curLay.
        HMIOnCtrlClickListener mHMIOnCtrlClickListener = new HMIOnCtrlClickListener();
        EditTextWatcher textWatcher = new EditTextWatcher();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(BTN_ID_RETURN, "btnLeft", mHMIOnCtrlClickListener);
        bindControl(BTN_ID_PHONE, "btnPhone", mHMIOnCtrlClickListener);
        bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", mHMIOnCtrlClickListener);
        bindControl(BTN_ID_PHONE_LOGIN, "btnLogin", mHMIOnCtrlClickListener);
        bindControl(EDIT_ID_MOBILE, "edtNumber", mHMIOnCtrlClickListener);
        lblToObtain = getLabel("lblToObtain");
        lblTime = getLabel("lblTime");
        // Each edit block runs only if the widget exists, which leaves its EditText field null
        // otherwise; the later helpers check for that null.
        edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
        if (edtWidgetMobile != null) {
            edtWidgetMobile.setAutoSetText(false);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            eTextMobile = (EditText) edtWidgetMobile.getObject();
            // DigitsKeyListener(false, true) accepts digits and a decimal point with no sign, for
            // both the mobile field and the code field.
            eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
            // 为输入框添加文本变化的监听器
            eTextMobile.addTextChangedListener(textWatcher);
            // Gives the field a Done action that closes the soft keyboard, as setEditInput sets
            // up.
            setEditInput(eTextMobile);
        }
        bindControl(EDIT_ID_VERIFYCODE, "edtValidation",
                mHMIOnCtrlClickListener);
        edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
        if (edtWidgetVericode != null) {
            edtWidgetVericode.setAutoSetText(false);
            CldUcenterUiUtils
                    .setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
            eTextVericode = (EditText) edtWidgetVericode.getObject();
            eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
            // 为输入框添加文本变化的监听器
            eTextVericode.addTextChangedListener(textWatcher);
            setEditInput(eTextVericode);
        }
        bindControl(IMG_ID_SWITCH, "imgSwitch", null, true, true);
        // The indicator image slides by exactly one phone-button width, so it moves from under the
        // phone tab to under the account tab. Both animations take 200 ms and use fill-after, so
        // the image stays where it stopped.
        float width = getButton(BTN_ID_PHONE).getBound().getWidth();
        switchAnim = new TranslateAnimation(0, width, 0, 0);
        switchAnim.setDuration(200);
        switchAnim.setFillAfter(true);
        switchBackAnim = new TranslateAnimation(width, 0, 0, 0);
        switchBackAnim.setDuration(200);
        switchBackAnim.setFillAfter(true);
        bindControl(BTN_ID_ACCOUNT, "btnAccount", mHMIOnCtrlClickListener);
        bindControl(EDIT_ID_USERNAME, "edtImport", mHMIOnCtrlClickListener);
        edtWidgetUserName = (HFEditWidget) findWidgetById(EDIT_ID_USERNAME);
        if (edtWidgetUserName != null) {
            edtWidgetUserName.setAutoSetText(false);
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_USERNAME);
            // Prefills the name from the account API only when it is non-empty; the watcher is
            // attached later in this block, so this prefill does not run checkEditTextStatus.
            String loginName = CldKAccountAPI.getInstance().getLoginName();
            if(!TextUtils.isEmpty(loginName)){
                edtWidgetUserName.setText(loginName);
            }
            eTextUserName = (EditText) edtWidgetUserName.getObject();
            eTextUserName.addTextChangedListener(textWatcher);
            setEditInput(eTextUserName);
        }
        bindControl(EDIT_ID_PASSWORD, "edtPassword", mHMIOnCtrlClickListener);
        edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
        if (edtWidgetPassword != null) {
            edtWidgetPassword.setAutoSetText(false);
            CldUcenterUiUtils
                    .setEditWightClear(getContext(), EDIT_ID_PASSWORD);
            String pwd = CldKAccountAPI.getInstance().getLoginPwd();
            if(!TextUtils.isEmpty(pwd)){
                edtWidgetPassword.setText(pwd);
            }
            eTextPWD = (EditText) edtWidgetPassword.getObject();
            // The transformation only masks what is shown; the text read back for login is still
            // the plain password.
            eTextPWD.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());// 输入框内容设置为密文
            eTextPWD.addTextChangedListener(textWatcher);
            setEditInput(eTextPWD);
        }
        bindControl(BTN_ID_ACCOUNT_LOGIN, "btnLogin1", mHMIOnCtrlClickListener);
        // All three action buttons start disabled; checkEditTextStatus or the countdown branch
        // below enables them again as input allows.
        getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
        getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
        // 通用横屏
        CldModeUtils.initCommonLandControls(getCurrentMode(),
                mHMIOnCtrlClickListener);
        // Hides the layer named layInput1, which is not used by this screen's login flow.
        getLayer("layInput1").setVisible(false);// 隐藏虚拟键盘

        long curtime = SystemClock.uptimeMillis();
        // 上次获取验证码的倒计时未结束，继续倒计时
        if (curtime - LastTimeend < 60 * 1000 && LastTimeend != 0) {
            mCodeTime = (int) (GET_CODE_TIMEOUT - ((curtime - LastTimeend) / 1000));
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            CldModeUtils.setWidgetVisible(false,
                    getButton(BTN_ID_GET_VERIFYCODE));
            CldModeUtils.setWidgetVisible(true, lblToObtain, lblTime);
            startCodeTask();
        } else {
            // With no countdown running, the get-code button is usable only when the mobile field
            // has text after trimming; a missing widget counts as empty.
            if (TextUtils.isEmpty(edtWidgetMobile==null?"":edtWidgetMobile.getText().toString().trim())) {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            } else {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            }
            CldModeUtils.setWidgetVisible(true,
                    getButton(BTN_ID_GET_VERIFYCODE));
            CldModeUtils.setWidgetVisible(false, lblToObtain, lblTime);
        }
        CldModeUtils.setHBGlineBackColor(this, "layNavBg2");
        // curLay is still 0 here, so this shows the phone layout without playing the slide-back
        // animation.
        switchLay(curLay);// 默认打开手机登录
        return true;
    }

    /**
     * Sets the IME action to Done and closes the soft keyboard when Done is pressed. A null field
     * is ignored, matching the null checks on the widgets in initControls.
     */
    private void setEditInput(final EditText et) {
        if (et==null) {
            return;
        }
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CldInputMethodHelper.hideSoftInput(getActivity());
                }
                // Returns true for every action id, so the editor never falls back to its default
                // action handling, even for actions other than Done.
                return true;
            }
        });
    }
    /**
     * 0 means the phone layout is shown and 1 means the account layout; switchLay sets it and
     * checkEditTextStatus reads it.
     */
    private int curLay = 0;//当前界面
    private boolean isArgeementChecked = true;
    // 切换到账号登录的动画
    private TranslateAnimation switchAnim;
    // 切回手机登录的动画
    private TranslateAnimation switchBackAnim;
    /**
     * 切换布局
     */
    private void switchLay(int lay) {
        // Any non-zero lay selects the account layout and 0 selects the phone layout. The
        // indicator animation plays only on a real change, so pressing the tab that is already
        // selected does not move the image.
        CldLog.p(TAG+"---switchLay-"+lay);
        CldInputMethodHelper.hideSoftInput(getActivity());
        if (0 != lay) {// 由手机登录切换到账号登录
            if (0 == curLay) {
                ImageView imgSwitch = (ImageView) getImage(IMG_ID_SWITCH).getObject();
                imgSwitch.startAnimation(switchAnim);
            }
            curLay = 1;
            findWidgetById(BTN_ID_ACCOUNT).setSelected(true);
            findWidgetById(BTN_ID_PHONE).setSelected(false);
            CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_MOBILE, false);
            CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_ACCOUNT, true);

            // On each switch to the account layout, the stored name and password from the account
            // API are written into the fields again, but only when they are non-empty, so typed
            // text stays if nothing is stored.
            String name = CldKAccountAPI.getInstance().getLoginName();
            if (!TextUtils.isEmpty(name)) {
                if (edtWidgetUserName != null) {
                    edtWidgetUserName.setText(name);
                }
            }

            String pwd = CldKAccountAPI.getInstance().getLoginPwd();
            
            if (!TextUtils.isEmpty(pwd)) {
                if (edtWidgetPassword != null) {
                    edtWidgetPassword.setText(pwd);
                }
            }
        } else {// 由账号登录切换到手机登录
            // Mirrors the forward branch: the slide-back animation plays only when coming from the
            // account layout.
            if (1 == curLay) {
                ImageView imgSwitchBack = (ImageView) getImage(IMG_ID_SWITCH)
                        .getObject();
                imgSwitchBack.startAnimation(switchBackAnim);
            }
            curLay = 0;
            if(findWidgetById(BTN_ID_PHONE)!=null)
            findWidgetById(BTN_ID_PHONE).setSelected(true);
            findWidgetById(BTN_ID_ACCOUNT).setSelected(false);
            CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_MOBILE, true);
            CldModeUtils
                    .setLayerVisible(getCurrentMode(), LAY_ID_ACCOUNT, false);

        }
    }
    /**
     * 检测输入是否完全
     */
    private void checkEditTextStatus() {
        // Called on every text change in any of the four fields, so it re-checks only the layout
        // curLay marks as current. Fields read as empty after trimming, or when their widget is
        // missing, count as empty.
        String strPhone = "";// 手机号码
        String strVerifyCode = "";// 验证码
        String strAccName = ""; // 用户名
        String strAccPwd = ""; // 密码
        if (0==curLay) {
            strPhone = edtWidgetMobile==null?"":edtWidgetMobile.getText().toString().trim();
            strVerifyCode = edtWidgetVericode==null?"":edtWidgetVericode.getText().toString().trim();

            // Typing during a countdown can enable the get-code button here, but the next tick in
            // dealMsg disables and hides it again.
            if (!TextUtils.isEmpty(strPhone)) {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            } else {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            }
            if (!TextUtils.isEmpty(strPhone) && !TextUtils.isEmpty(strVerifyCode)) {
                getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
            } else {
                getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
            }
        } else if (1==curLay) {
            strAccName = edtWidgetUserName==null?"":edtWidgetUserName.getText().toString().trim();
            // The password is read from the EditText rather than from the widget, and both sources
            // must be non-empty before account login is enabled.
            strAccPwd = eTextPWD==null?"":eTextPWD.getText().toString().trim();
            if (!TextUtils.isEmpty(strAccName) && !TextUtils.isEmpty(strAccPwd)) {
                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
            } else {
                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
            }
        }
    }

    /**
     * Uptime in milliseconds when the last code request was sent; 0 means no countdown to resume.
     * SystemClock.uptimeMillis keeps it unaffected by wall-clock changes.
     */
    private long LastTimeend = 0;

    @Override
    protected void changeOrientation(int orientation) {
    }

    @Override
    protected boolean onReEnter() {
        CldLog.p(TAG + "---onReEnter");
        return super.onReEnter();
    }

    @Override
    public boolean onClose() {
        CldLog.p(TAG + "---onClose");
        // Stops the timer thread so no more ticks are posted after the mode closes.
        timer.cancel();
        return super.onClose();
    }

    @Override
    public void onPause() {
        CldLog.p(TAG + "---onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.p(TAG + "---onResume");
        super.onResume();
    }

    // 返回键处理
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
        // Acts only on the key-up of the back key, so the matching key-down passes to the
        // superclass. It closes the keyboard before returning to the previous mode and consumes
        // the event.
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            CldInputMethodHelper.hideSoftInput(getActivity());
            HFModesManager.returnMode();
            return true;
        }
        return super.onMessageProc(argument);
    }
  

    @Override
    protected String getModeName() {
        return "L2.lay";
    }

    /**
     * Receives results of the requests made through CldKAccountAPI. Every login result closes the
     * progress dialog if it is showing; success messages leave the mode; failures map msg.obj
     * error codes to toasts.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context mContext, Message msg) {
            switch (msg.what) {
            // 获取验证码成功
            case 2116: {
                // A successful code request only shows a toast; the countdown is already running,
                // since the click handler starts it before sending the request.
                Toast.makeText(getContext(),
                        R.string.kaccount_get_vericode_success,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // 获取验证码失败
            case 2117: {
                // A failure without an error code shows nothing at all. msg.obj is cast to
                // Integer, so any other object type would throw here.
                if (msg.obj == null) {
                    break;
                }
                int errCode = (Integer) msg.obj;
                switch (errCode) {
                case 903:
                    Toast.makeText(getContext(),
                            R.string.kaccount_vericode_repeat_get,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 906:
                    Toast.makeText(getContext(),
                            R.string.kaccount_vericode_timer_more,
                            Toast.LENGTH_SHORT).show();
                    break;

                // These six codes share the network-problem message; any code not listed falls
                // through to the generic failed-to-get-code message.
                case 10100:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                    Toast.makeText(getContext(),
                            R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(),
                            R.string.kaccount_get_vericode_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            // 填写验证码快速登录成功
            case 2118: {
                // The progress dialog opened by the phone-login click is closed whether the login
                // succeeded or failed.
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // On this success the screen goes back one mode, while the cases for 2120 and 2122
                // return to the mode named "M".
                HFModesManager.returnMode();

                break;
            }
            // 填写验证码快速登录失败
            case 2119: {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // As with the code request, a missing error code means no toast, although the
                // progress dialog has already been closed.
                if (msg.obj==null) {
                    break;
                }
                int errCode = (Integer) msg.obj;
                switch (errCode) {
                case 907:
                    Toast.makeText(getContext(),
                            R.string.kaccount_vericode_has_invalid,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 908:
                    Toast.makeText(getContext(),
                            R.string.kaccount_vericode_err,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 909:
                    Toast.makeText(getContext(),
                            R.string.kaccount_vericode_has_used,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 10100:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                    Toast.makeText(getContext(),
                            R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }

            // 账号登录成功
            case 2120: {

                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // After a toast, leaves for the mode named "M", skipping any modes in between.
                Toast.makeText(getContext(),
                        R.string.kaccount_login_success, Toast.LENGTH_SHORT)
                        .show();
                HFModesManager.returnToMode("M");
                break;
            }
            // 账号登录失败
            case 2121: {

                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // Account-login failures recognise only two network codes and the codes 102 and
                // 104, which get the wrong name or password message; everything else gets the
                // generic login failure.
                if(msg.obj==null){
                    break;
                }
                int errCode = (Integer) msg.obj;
                switch (errCode) {
                case 10001:
                case 10002:
                    Toast.makeText(getContext(),
                            R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Codes 102 and 104 both map to the kaccount_login_userpwd_err message.
                case 102:
                case 104:
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_userpwd_err,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }

            // 通过校验码快速登录 //一键登录
            case 2122: {
                // Handled the same way as the 2120 case: close progress, toast success, return to
                // "M".
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                Toast.makeText(getContext(),
                        R.string.kaccount_login_success, Toast.LENGTH_SHORT)
                        .show();
                HFModesManager.returnToMode("M");
                break;
            }
            // 通过校验码快速登录 失败
            case 2123: {
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if(msg.obj==null){
                    break;
                }
                // Only 10001 and 10002 count as network errors here; other codes get the generic
                // login failure.
                int errCode = (Integer) msg.obj;
                switch (errCode) {
                case 10001:
                case 10002:
                    Toast.makeText(getContext(),
                            R.string.common_network_abnormal,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            default:
                break;
            }

        }
    }

    /**
     * Only onTextChanged does any work; the other two callbacks are empty because a recheck after
     * every change is enough.
     */
    class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Recomputes the button states from the current field contents rather than from the
            // change arguments.
            checkEditTextStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
    }

    /**
     * Cancels any earlier task first, then ticks immediately and every 1000 ms after that, so the
     * label updates with no one-second delay.
     */
    public void startCodeTask() {
        // Without this cancel, two tasks would each lower mCodeTime, so the countdown would run
        // twice as fast.
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if(codeHandler!=null){
                    codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
                }
                
            }

        };
        // The task only posts a message; all widget changes happen in dealMsg on the handler's
        // thread, not on the timer thread.
        timer.schedule(codeTask, 0, 1000);
    }

    /**
     * Cancelling a TimerTask leaves the Timer itself usable, so a new task can be scheduled
     * afterwards.
     */
    public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * Ends the countdown. Clearing LastTimeend keeps initControls from resuming it, and the button
     * is shown, enabled and relabelled even if the mobile field is empty.
     */
    public void resetGetCodeTimer(){
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        CldModeUtils.setWidgetVisible(true, getButton(BTN_ID_GET_VERIFYCODE));
        CldModeUtils.setWidgetVisible(false, lblToObtain, lblTime);
        ((HFButtonWidget) findWidgetById(BTN_ID_GET_VERIFYCODE)).setEnabled(true);
        ((HFButtonWidget) findWidgetById(BTN_ID_GET_VERIFYCODE)).setText("获取验证码");
    }
    
    /**
     * Every tick disables and hides the get-code button and shows the countdown labels, then shows
     * mCodeTime with the seconds suffix. When the value shown is 0, it resets instead of
     * decrementing.
     */
    private void dealMsg(Message msg) {
        switch (msg.what) {
        case UPDATE_CODE_RAMAIN_TIME: {
            ((HFButtonWidget) findWidgetById(BTN_ID_GET_VERIFYCODE)).setEnabled(false);
            CldModeUtils.setWidgetVisible(false, getButton(BTN_ID_GET_VERIFYCODE));
            CldModeUtils.setWidgetVisible(true, lblToObtain, lblTime);
            lblTime.setText(mCodeTime + "秒");
            // The reset happens on the tick that showed 0, so the final 0 appears only until
            // resetGetCodeTimer hides lblTime in the same call.
            if (mCodeTime <= 0) {
                resetGetCodeTimer();
            } else {
                mCodeTime--;
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 按键处理类
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        /**
         * The shared landscape handler gets first pick of every click; only ids it does not
         * consume reach the switch below.
         */
        @Override
        public void onClick(HFBaseWidget hWidget) {
            // 通用按钮处理
            if (CldModeUtils.onCommClickLandHandler(CldModeL2_H.this,
                    hWidget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
                    getApplication())) {
                return;
            }

            switch (hWidget.getId()) {
            case BTN_ID_PHONE:
                switchLay(0);// 切换到手机登录
                break;
            case BTN_ID_ACCOUNT: // 账号登录
                switchLay(1);// 切换到账号登录
                break;
            case BTN_ID_RETURN: // 左键
                CldInputMethodHelper.hideSoftInput(getActivity());//隐藏软键盘
                HFModesManager.returnMode();
                break;
            case BTN_ID_GET_VERIFYCODE:// 获取验证码按钮
                // This local shadows the field of the same name and looks the widget up again from
                // the current mode.
                HFEditWidget edtWidgetMobile = (HFEditWidget) CldModeUtils
                        .findWidgetById(CldModeL2_H.this.getCurrentMode(),
                                EDIT_ID_MOBILE);
                if(edtWidgetMobile!=null){
                    String strMobile = edtWidgetMobile.getText().toString();
                    // The number is checked with CldKConfigAPI.isPhoneNum and then for a network
                    // connection; either failure shows a toast, and no request or countdown
                    // starts.
                    if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
                        Toast.makeText(getContext(),
                                R.string.kaccount_login_mobile_err,
                                Toast.LENGTH_SHORT).show();
                    } else if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(getContext(),
                                R.string.common_network_abnormal,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The start time and the countdown are set before the request is sent, so
                        // the button locks for 60 seconds whatever the request's result.
                        LastTimeend = SystemClock.uptimeMillis();
                        mCodeTime = GET_CODE_TIMEOUT;
                        startCodeTask(); 
                        CldKAccountAPI.getInstance().getMobileVeriCode(strMobile,
                                CldKAccountAPI.CldBussinessCode.FAST_LOGIN);
                    } 
                }
                break;

            case BTN_ID_PHONE_LOGIN:// 手机登录按钮
                // Login is refused with a toast while isArgeementChecked is false.
                if(!isArgeementChecked) {
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_mobile_agree,
                            Toast.LENGTH_SHORT).show(); 
                    break;
                }
                HFEditWidget edtWidgetMobile2 = (HFEditWidget) CldModeUtils
                        .findWidgetById(CldModeL2_H.this.getCurrentMode(),
                                EDIT_ID_MOBILE);
                HFEditWidget edtWidgetVericode = (HFEditWidget) CldModeUtils
                        .findWidgetById(CldModeL2_H.this.getCurrentMode(),
                                EDIT_ID_VERIFYCODE);
                // Either widget missing ends the click without any message.
                if(edtWidgetMobile2==null||edtWidgetVericode==null){
                    break;
                }
                String strMobile2 = edtWidgetMobile2.getText().toString();
                String strVericode = edtWidgetVericode.getText().toString();
                // Unlike checkEditTextStatus, these checks do not trim, so a field holding only
                // spaces passes this test.
                if (TextUtils.isEmpty(strMobile2)
                        || TextUtils.isEmpty(strVericode)) {
                    Toast.makeText(getContext(),
                            R.string.kaccount_ensure_input_empty,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The number's format is checked only at this point; a bad number shows a toast
                // and no progress dialog opens.
                if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile2)) {
                    Toast.makeText(getContext(),
                            R.string.kaccount_input_mobile_err,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog stays up until a fast-login result message reaches
                    // HMIOnMessageListener and cancels it.
                    CldProgress.showProgress("正在登录...");
                    CldKAccountAPI.getInstance().fastLogin(strMobile2,
                            strVericode);
                }
                break;

            case BTN_ID_ACCOUNT_LOGIN:// 账号登录登录
                HFEditWidget edtWidgetUserName2 = (HFEditWidget) CldModeUtils
                        .findWidgetById(CldModeL2_H.this.getCurrentMode(),
                                EDIT_ID_USERNAME);
                HFEditWidget edtWidgetPassword2 = (HFEditWidget) CldModeUtils
                        .findWidgetById(CldModeL2_H.this.getCurrentMode(),
                                EDIT_ID_PASSWORD);
                // Repeats the lookup and empty-field checks of the phone branch, using the name
                // and password edit ids.
                if(edtWidgetUserName2==null||edtWidgetPassword2==null){
                    break;
                }
                String strUserName2 = edtWidgetUserName2.getText().toString();
                String strPassword2 = edtWidgetPassword2.getText().toString();
                if (TextUtils.isEmpty(strUserName2)
                        || TextUtils.isEmpty(strPassword2)) {
                    Toast.makeText(getContext(),
                            R.string.kaccount_ensure_input_empty,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Stripping spaces and comparing the result detects any space character; for
                // example "ab c" becomes "abc", which differs, so the toast is shown. Only the
                // plain space character is caught, not tabs.
                String formaterUserName = strUserName2.replaceAll(" ", "");
                String formaterPassWord = strPassword2.replaceAll(" ", "");
                if (!strUserName2.equals(formaterUserName)
                        || !strPassword2.equals(formaterPassWord)) {
                    Toast.makeText(getContext(),
                            R.string.kaccount_login_ensure_userpwd,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The untouched strings are sent to login; the result comes back as the
                // account-login success or failure message, and either one closes this dialog.
                CldProgress.showProgress("正在登录...");
                CldKAccountAPI.getInstance().login(strUserName2, strPassword2);
                break;
            default:
                break;
            }

        }
    }
}
