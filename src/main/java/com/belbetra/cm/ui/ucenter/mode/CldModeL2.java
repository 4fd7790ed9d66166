/*
 * Runs a login screen with two panels. One panel requests an SMS verification code and logs in
 * with it; the other logs in with a user name and password, or through Sina Weibo, QQ or WeChat.
 * onInit picks the starting panel from the stored last login type, binds the layers and widgets,
 * and then creates the handler that redraws the code countdown. Clicks go through
 * HMIOnCtrlClickListener, which checks input and calls CldKAccountAPI. Results come back as
 * numbered messages to HMIOnMessageListener, which dismisses the progress dialog, shows a toast
 * and, on success, returns to mode "M". A Timer thread drives the countdown by posting to that
 * handler, and a static field keeps its start time so a later instance can resume it.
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
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.more.mode.CldModeM35;
import com.belbetra.cm.ui.travel.mode.CldModeG17;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldTencentSupport;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.belbetra.thirdpartlogin.ICldThirdSupportListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Panel state lives in curShowLay and the two agreement flags. The account panel, its fields and
 * the third-party buttons are bound only when CldNvBaseEnv.getProjectType() returns 1. Project
 * type 2 shows only the phone panel.
 */
public class CldModeL2 extends BaseHFModeFragment {

    /**
     * Widget and layer ids. Each one is paired with a layout name through bindLayer or
     * bindControl, and the click listener switches on them, so every value must stay distinct.
     */
    private final int LAY_ID_TITLEBAR = 1;

    private final int BTN_ID_PHONE = 2;
    private final int BTN_ID_ACCOUNT = 3;

    private final int BTN_ID_RETURN = 4;

    private final int LAY_ID_MOBILE = 5; //快速登录

    private final int EDIT_ID_MOBILE = 6; //手机号
    private final int EDIT_ID_VERIFYCODE = 7;//验证码

    private final int BTN_ID_GET_VERIFYCODE = 8;
    private final int BTN_ID_PHONE_LOGIN = 9;

    private final int LBL_ID_ARGEEMENT_HEAD = 10;
    private final int LBL_ID_ARGEEMENT_CONTENT = 11;
    private final int IMG_ID_ARGEEMENT = 12;
    private final int BTN_ID_ARGEEMENT = 13;

    private final int LBL_ID_TIME = 14; //重发时间
    private final int LBL_ID_SHOW_TIME = 15;

    private final int LAY_ID_ACCOUNT = 16;

    private final int EDIT_ID_USERNAME = 17;//用户名
    private final int EDIT_ID_PASSWORD = 18;//密码

    private final int BTN_ID_ACCOUNT_LOGIN = 19;

    private final int BTN_ID_SINA_LOGIN = 20;
    private final int BTN_ID_QQ_LOGIN = 21;
    private final int BTN_ID_WEIXIN_LOGIN = 22;

    private final int LBL_ID_VAR = 23;
    private final int BTN_ID_FORGOT_PWD = 24;
    private final int LBL_ID_ARGEEMENT_HEAD2 = 25;
    private final int LBL_ID_ARGEEMENT_CONTENT2 = 26;
    private final int IMG_ID_ARGEEMENT2 = 27;
    private final int BTN_ID_ARGEEMENT2 = 28;
    private final int LBL_ID_PRIVACY_CONTENT = 29;
    private final int LBL_ID_PRIVACY_CONTENT2 = 30;
    private final int LBL_ID_ARGEEMENT_AND = 31;

    /**
     * These texts are set at runtime on the forgot-password button and the lblVia label, and only
     * in the project-type-1 branch of initControls.
     */
    private final String STR_LBL_BAR = "通过以下方式登录";
    private final String STR_BTN_FORGOT_PWD = "忘记密码";

    /**
     * A one-shot request shared by all instances. After setReturnMode(true), the next onResume
     * leaves this mode and then sets the field to null, so a later resume does not leave again.
     */
    private static Boolean returnMode = false;

    /**
     * 0 shows the phone panel and 1 the account panel. onInit sets it from the stored
     * last_login_type, the two tab buttons change it through changeCurLay, and showCurLay reads
     * it.
     */
    private int curShowLay = 0;
    /**
     * Agreement state for the phone panel. It is false in every new instance and flipped by
     * BTN_ID_ARGEEMENT; phone login is refused while it is false.
     */
    private boolean isArgeementChecked = false;

    /**
     * Separate agreement state for the account panel, flipped by BTN_ID_ARGEEMENT2. Password login
     * and all three third-party logins check this flag, not isArgeementChecked.
     */
    private boolean isArgeementChecked2 = false;


    /**
     * Android views behind the HF edit widgets, used for key listeners, text watchers and the
     * password mask. Each stays null when its widget is not found or not bound.
     */
    private EditText eTextMobile;
    private EditText eTextVericode;
    private EditText eTextUserName;
    private EditText eTextPWD;

    /**
     * HF wrappers looked up after binding. Field text is set and read through these.
     */
    private HFEditWidget edtWidgetMobile;
    private HFEditWidget edtWidgetVericode;
    private HFEditWidget edtWidgetUserName;
    private HFEditWidget edtWidgetPassword;
    /**
     * 验证码60s有效时长
     */
    private final static int GET_CODE_TIMEOUT = 60;

    /**
     * 获取验证码更新剩余时间
     */
    private final static int UPDATE_CODE_RAMAIN_TIME = 101;


    /**
     * Set the first time a different 11-digit number replaces an earlier one. Nothing in this
     * class clears it, so only that first change resets a running countdown.
     */
    private boolean mIsChangePhoneNum = false;
    /**
     * Seconds left in the countdown. The handler shows the value and then decrements it, and
     * resetGetCodeTimer restores it to GET_CODE_TIMEOUT once it reaches 0.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    /**
     * The first 11-digit number typed into the phone field. Later 11-digit entries are compared
     * with it to detect a changed number.
     */
    private String mLastNumber = "";
    /**
     * Uptime in milliseconds from SystemClock.uptimeMillis when a code was last requested, or 0
     * when no countdown is pending. It is static so a new instance can resume a countdown under 60
     * s old; resetGetCodeTimer sets it back to 0.
     */
    private static long LastTimeend = 0;
    /**
     * 获取验证码定时器
     */
    private Timer timer = new Timer("cld-l2-get-code-timer");

    /**
     * Cancels the instance's Timer, which discards any scheduled countdown task and stops its
     * thread.
     */
    @Override
    protected boolean onClose() {
        timer.cancel();
        return super.onClose();
    }

    /**
     * Chooses the layout file: the truck-mode variant when CldModeUtils.isTruckCarMode() is true,
     * the standard one otherwise. Every widget name bound later must exist in whichever file is
     * loaded.
     */
    @Override
    protected String getModeName() {
        if (CldModeUtils.isTruckCarMode()) {
            return "L2_h.lay";
        } else {
            return "L2.lay";
        }
    }

    /**
     * Order matters here. curShowLay is set before initControls, whose showCurLay call reads it.
     * codeHandler is created last, after initControls may already have started a resumed
     * countdown; the timer task's null check drops ticks that fire before the handler exists.
     */
    @Override
    protected boolean onInit() {
        // 根据上次登录方式选择显示的页面（手机快速登录，密码登录）
        if (CldSetting.getInt("last_login_type", 0) == 0) {
            curShowLay = 0;
        } else {
            curShowLay = 1;
        }
        initLayers();
        initControls();
        // Created with the no-argument constructor, so it binds to the looper of the thread
        // running onInit. The Timer thread posts here so that widget updates run on that thread.
        codeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_CODE_RAMAIN_TIME) {
                    // The countdown has finished, so the get-code button is restored and the time
                    // labels hidden. Example: starting from 60, the label shows 60秒 down to 1秒
                    // over 60 ticks, and the next tick, with mCodeTime at 0, resets.
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                    } else {
                        // Repeated on every tick because the phone text watcher can enable the
                        // button between ticks; the button stays hidden while counting.
                        getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                        getLabel(LBL_ID_TIME).setVisible(true);
                        getLabel(LBL_ID_SHOW_TIME).setVisible(true);
                        getLabel(LBL_ID_TIME).setText(mCodeTime + "秒");
                        mCodeTime--;
                    }
                }
            }
        };
        return super.onInit();
    }

    /**
     * Static so a caller can ask for a return before this mode resumes. Passing true makes the
     * next onResume of any instance leave the mode once.
     */
    public static void setReturnMode(Boolean returnMode) {
        CldModeL2.returnMode = returnMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the mode only when CldActivitySwiUtil flags L2 for closing and the no-argument
        // close check also holds. The L2 tag is removed before returning from the mode.
        if (CldActivitySwiUtil.isNeedClose("L2")) {
            if (CldActivitySwiUtil.isNeedClose()) {
                CldActivitySwiUtil.removeTag("L2");
                HFModesManager.returnMode();
            }
        }
        CldLog.i("L2", "onResume");
        // Declared as Boolean rather than boolean so it can be set to null after use. A null value
        // skips this branch.
        if (returnMode != null && returnMode){
            CldLog.i("CldModeM12", "onResume");
            HFModesManager.returnMode();
            returnMode = null;
        }

    }

    /**
     * The title bar and phone layers are bound visible. The account layer is bound hidden, and
     * only when the project type is 1, since the compound condition reduces to getProjectType() ==
     * 1.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
        bindLayer(LAY_ID_MOBILE, "layMobile", true);
        if (CldNvBaseEnv.getProjectType() != 2 && CldNvBaseEnv.getProjectType() == 1) {
            bindLayer(LAY_ID_ACCOUNT, "layAccount", false);
        }
        return true;
    }

    /**
     * Binds every widget, attaches the text watchers, pre-fills fields and restores any running
     * countdown. It runs once from onInit; onReEnter only calls showCurLay again.
     */
    @Override
    protected boolean initControls() {
        // One listener instance serves every clickable widget and dispatches on the widget id.
        final HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        this.setOnMessageListener(new HMIOnMessageListener());

        bindControl(BTN_ID_RETURN, "btnLeft", clickListener);
        bindControl(BTN_ID_PHONE, "btnPhone", clickListener);
        bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", clickListener);
        bindControl(LBL_ID_TIME, "lblTime", null);
        bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);
        bindControl(BTN_ID_PHONE_LOGIN, "btnLogin", clickListener, true, false);
        bindControl(EDIT_ID_MOBILE, "edtNumber", clickListener);
        setRoundBackground("btnLogin");
        setImgRoundBackground("imgBGMobile");
        // Null when the layout has no edtNumber; the phone field's pre-fill and listeners are then
        // skipped.
        edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
        if (edtWidgetMobile != null) {

            //指定项目下自动填入手机号码，其他不填入
            if(CldNvBaseEnv.getProjectType() == 2){
                // Project type 2 fills the phone field from the launching intent's phone extra
                // when it passes isPhoneNum. Otherwise it uses the stored fast-login number when
                // that passes; if neither is valid, nothing is filled in.
                Intent intent = getIntent();
                String mobile = "";
                if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("phone"))){
                    mobile = intent.getStringExtra("phone");
                }
                if(!TextUtils.isEmpty(mobile) && CldKConfigAPI.getInstance().isPhoneNum(mobile)){
                    edtWidgetMobile.setText(intent.getStringExtra("phone"));
                } else {
                    mobile = CldKAccountAPI.getInstance().getFastLoginMobile();
                    if (!TextUtils.isEmpty(mobile) && CldKConfigAPI.getInstance().isPhoneNum(mobile)) {
                        edtWidgetMobile.setText(mobile);
                    }
                }
            }

            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            eTextMobile = (EditText) edtWidgetMobile.getObject();
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign
            // character.
            eTextMobile.setKeyListener(new DigitsKeyListener(false, true));

        }

       // The verification-code field gets the same clear behavior and the same digit key listener
       // as the phone field.
       bindControl(EDIT_ID_VERIFYCODE, "edtValidation", clickListener);
        edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
        if (edtWidgetVericode != null) {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
            eTextVericode = (EditText) edtWidgetVericode.getObject();
            eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
        }
        // The watchers are attached only when both views exist, because each watcher reads both
        // fields.
        if (eTextMobile != null && eTextVericode != null) {
            eTextMobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Exactly 11 characters enables the get-code button, and any other length
                    // disables it. The first 11-digit entry is only remembered. A later, different
                    // 11-digit entry, for example number A followed by number B, resets the
                    // countdown and sets mIsChangePhoneNum.
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && eTextMobile
                            .getText().toString().length() == 11) {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
                        if (TextUtils.isEmpty(mLastNumber)) {
                            mLastNumber = eTextMobile.getText().toString();
                        } else {
                            if (!mLastNumber.equals(eTextMobile.getText().toString()) && !mIsChangePhoneNum) {
                                resetGetCodeTimer();
                                mIsChangePhoneNum = true;
                                mLastNumber = eTextMobile.getText().toString();
                            }
                        }
                    } else {
                        getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                    }
                    // Phone login needs both fields non-empty. The code-field watcher below
                    // applies the same rule, so an edit to either field updates the button.
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
                    } else {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            eTextVericode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
                    } else {
                        getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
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
        // Agreement widgets for both panels are bound whatever the project type. The clickable
        // labels open the agreement or privacy page, and the two buttons toggle the agreement
        // flags.
        bindControl(LBL_ID_ARGEEMENT_HEAD, "lblAgreement", null, true, true);
        bindControl(LBL_ID_ARGEEMENT_CONTENT, "lblAgreement1", clickListener, true, true);
        bindControl(IMG_ID_ARGEEMENT, "imgAgreement", null, true, true);
        bindControl(BTN_ID_ARGEEMENT, "btnAgreement", clickListener, true, true);
        //添加协议
        bindControl(LBL_ID_ARGEEMENT_AND, "lblAgreement2", null, true, true);
        bindControl(LBL_ID_PRIVACY_CONTENT, "lblAgreement3", clickListener, true, true);
        //账号登录协议
        bindControl(LBL_ID_ARGEEMENT_HEAD2, "lblAgreement4", null, true, true);
        bindControl(LBL_ID_ARGEEMENT_CONTENT2, "lblAgreement5", clickListener, true, true);
        bindControl(IMG_ID_ARGEEMENT2, "imgAgreement1", null, true, true);
        bindControl(BTN_ID_ARGEEMENT2, "btnAgreement1", clickListener, true, true);
        bindControl(LBL_ID_PRIVACY_CONTENT2, "lblAgreement7", clickListener, true, true);
        // This condition is equivalent to getProjectType() == 1. Only then are the account tab,
        // the account fields, password login and the three third-party buttons bound.
        if (CldNvBaseEnv.getProjectType() != 2 && CldNvBaseEnv.getProjectType() == 1) {

                bindControl(BTN_ID_ACCOUNT, "btnAccount", clickListener);

                bindControl(EDIT_ID_USERNAME, "edtImport", clickListener);
                setRoundBackground("btnLogin1");
                setImgRoundBackground("imgBGAccount");
                edtWidgetUserName = (HFEditWidget) findWidgetById(EDIT_ID_USERNAME);
                if (edtWidgetUserName != null) {
                    CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_USERNAME);
                    // Pre-fills the stored user name, and below the stored password, when they are
                    // non-empty. showCurLay fills them again each time the account panel is shown.
                    String accountUserName = CldKAccountAPI.getInstance().getLoginName();
                    if (!TextUtils.isEmpty(accountUserName)) {
                        edtWidgetUserName.setText(accountUserName);
                    }
                    eTextUserName = (EditText) edtWidgetUserName.getObject();
                }
                bindControl(EDIT_ID_PASSWORD, "edtPassword", clickListener);
                edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
                if (edtWidgetPassword != null) {
                    CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_PASSWORD);
                    String accountPWD = CldKAccountAPI.getInstance().getLoginPwd();
                    if (!TextUtils.isEmpty(accountPWD)) {
                        edtWidgetPassword.setText(accountPWD);
                    }
                    eTextPWD = (EditText) edtWidgetPassword.getObject();
                    // PasswordTransformationMethod masks the typed password.
                    eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                bindControl(BTN_ID_ACCOUNT_LOGIN, "btnLogin1", clickListener, true, false);
                // Password login stays disabled until both the user name and the password are
                // non-empty. Both watchers apply this same check.
                if (eTextUserName != null && eTextPWD != null) {
                    eTextUserName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!TextUtils.isEmpty(eTextUserName.getText().toString())
                                    && !TextUtils.isEmpty(eTextPWD.getText().toString())) {
                                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
                            } else {
                                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    eTextPWD.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!TextUtils.isEmpty(eTextUserName.getText().toString())
                                    && !TextUtils.isEmpty(eTextPWD.getText().toString())) {
                                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
                            } else {
                                getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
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
                // The third-party buttons check the network and isArgeementChecked2 before
                // starting an SDK login.
                bindControl(BTN_ID_SINA_LOGIN, "btnSina", clickListener);
                bindControl(BTN_ID_QQ_LOGIN, "btnQQ", clickListener);
                bindControl(BTN_ID_WEIXIN_LOGIN, "btnWeChat", clickListener);

                bindControl(LBL_ID_VAR, "lblVia", null);
                bindControl(BTN_ID_FORGOT_PWD, "btnPassword", clickListener);
                // The forgot-password button and lblVia get their text from the constants. Each
                // step is skipped if its widget is missing.
                HFButtonWidget btnFullMapWidget = (HFButtonWidget) findWidgetById(BTN_ID_FORGOT_PWD);
                if (btnFullMapWidget != null) {
                    btnFullMapWidget.setText(STR_BTN_FORGOT_PWD);
                }
                HFLabelWidget lblVar = (HFLabelWidget)findWidgetById(LBL_ID_VAR);
                if (lblVar != null){
                    lblVar.setText(STR_LBL_BAR);
                }
        }

        // Applies the starting panel chosen in onInit.
        showCurLay(false);
        //已发送验证码继续计时
        long now = SystemClock.uptimeMillis();
        // Resumes a countdown started less than 60 s ago by this instance or an earlier one.
        // Example: a request made 25,400 ms ago gives 60 - 25 = 35 seconds left, because the
        // integer division drops the fraction. A LastTimeend of 0 means no request has been made,
        // or the countdown was reset.
        if (now - LastTimeend < 60*1000L && LastTimeend != 0) {
            mCodeTime = (int) (GET_CODE_TIMEOUT - (now - LastTimeend) / 1000);
            startCodeTask();
        } else {
            // With no countdown, the time labels are hidden and the get-code button is shown. The
            // button is disabled only when the phone widget exists and its text is empty.
            getLabel(LBL_ID_SHOW_TIME).setVisible(false);
            getLabel(LBL_ID_TIME).setVisible(false);
            if (edtWidgetMobile != null && TextUtils.isEmpty(edtWidgetMobile.getText().toString())) {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            } else {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            }
            getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        }
        return true;
    }

    /**
     * Sets the named button's background to a drawable that HFModesManager returns for a fixed id.
     */
    private void setRoundBackground(String name) {
        ((Button) getButton(name).getObject()).setBackgroundDrawable(HFModesManager.getDrawable(43740));
    }

    /**
     * Clears the image's drawable first, then passes its ImageView to
     * CldModeUtils.setCornerListItem.
     */
    private void setImgRoundBackground(String name) {
        getImage(name).setImageDrawable(null);
        CldModeUtils.setCornerListItem(0, (ImageView) getImage(name).getObject(), false);
    }

    /**
     * On return to this mode the panel is redrawn, which also refills the account fields when the
     * account panel is current.
     */
    @Override
    protected boolean onReEnter() {
        showCurLay(false);
        return true;
    }

    /**
     * Only records the index; callers follow up with showCurLay to update the widgets.
     */
    private void changeCurLay(int layIndex) {
        curShowLay = layIndex;
        CldLog.d("L2", "change!,curShowLay:" + curShowLay);
    }

    /**
     * Applies curShowLay to the tabs and layers. Project type 2 ignores curShowLay and shows the
     * phone panel. Otherwise the chosen tab is selected and bold and its layer shown, while the
     * other tab is cleared and its layer hidden.
     */
    private void showCurLay(boolean isShow) {
        if (CldNvBaseEnv.getProjectType() == 2) {
            getButton(BTN_ID_PHONE).setSelected(true);
            getLayer(LAY_ID_MOBILE).setVisible(true);
            CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
        }else {
                if (curShowLay == 0) {
                    getButton(BTN_ID_PHONE).setSelected(true);
                    getLayer(LAY_ID_MOBILE).setVisible(true);

                    getButton(BTN_ID_ACCOUNT).setSelected(false);
                    getLayer(LAY_ID_ACCOUNT).setVisible(false);


                    CldRouteUtil.setBold(getButton(BTN_ID_PHONE), true);
                    CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), false);
                } else {
                    getButton(BTN_ID_ACCOUNT).setSelected(true);
                    getLayer(LAY_ID_ACCOUNT).setVisible(true);

                    getButton(BTN_ID_PHONE).setSelected(false);
                    getLayer(LAY_ID_MOBILE).setVisible(false);

                    CldRouteUtil.setBold(getButton(BTN_ID_PHONE), false);
                    CldRouteUtil.setBold(getButton(BTN_ID_ACCOUNT), true);


                    // Each time the account panel is shown, the stored user name and password
                    // replace whatever was typed, but only when the stored values are non-empty.
                    String accountUserName = CldKAccountAPI.getInstance().getLoginName();
                    if (!TextUtils.isEmpty(accountUserName)) {
                        if (edtWidgetUserName != null) {
                            edtWidgetUserName.setText(accountUserName);
                        }
                    }
                    String accountPWD = CldKAccountAPI.getInstance().getLoginPwd();
                    if (!TextUtils.isEmpty(accountPWD)) {
                        if (edtWidgetPassword != null) {
                            edtWidgetPassword.setText(accountPWD);
                        }
                    }
                }
            }

    }


    /**
     * Each activity result goes first to CldSinaSupport and then to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CldSinaSupport.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    // 重新获取定时器
    private TimerTask codeTask = null;
    /**
     * Set when the back key goes down on this mode; the key-up branch acts only when it is set.
     */
    private boolean isKeyDown = false;
    /**
     * Assigned in onInit and null until then, which the timer task checks before posting.
     */
    private Handler codeHandler;

    /**
     * Cancels any earlier task first, so two tasks never tick the same countdown. The new task
     * fires at once and then every 1000 ms on the Timer thread, posting UPDATE_CODE_RAMAIN_TIME to
     * codeHandler, which does the counting. Callers set mCodeTime before calling.
     */
    public void startCodeTask() {
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        timer.schedule(codeTask, 0, 1000L);
    }

    /**
     * Does nothing when no task is scheduled. Cancelling stops future runs, but a message already
     * posted to codeHandler is still delivered.
     */
    public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * Ends the countdown. Setting LastTimeend to 0 stops a later instance from resuming it, the
     * task is cancelled, and mCodeTime goes back to 60. The get-code button is then shown and
     * enabled only when the phone field has text. Both the handler at zero and the phone watcher
     * on a changed number call this.
     */
    public void resetGetCodeTimer() {
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
        } else {
            getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
        }
        getLabel(LBL_ID_TIME).setVisible(false);
        getLabel(LBL_ID_SHOW_TIME).setVisible(false);

    }


    /**
     * Both back-key events are consumed, so the base class never handles back on this mode. A
     * key-up with no recorded key-down does nothing. With no login listener in CldKAccountUtil the
     * screen returns to mode M; otherwise the listener's onReturnResult decides.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
        // 返回键：按下时记录，抬起时返回
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEventArgs = argument.getKeyEventArgs();
            // The down event is only recorded and consumed.
            if (keyEventArgs.keyCode == KeyEvent.KEYCODE_BACK
                    && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                isKeyDown = true;
                return true;
            } else if (keyEventArgs.keyCode == KeyEvent.KEYCODE_BACK
                    && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (isKeyDown) {
                    isKeyDown = false;
                    if (CldKAccountUtil.getInstance().getLoginListener() == null) {
                        HFModesManager.returnToMode("M");
                    } else {
                        CldKAccountUtil.getInstance().getLoginListener().onReturnResult();
                    }
                }
                return true;
            }
        }
        return super.onMessageProc(argument);
    }

    private void hideAgreeMent() {
    }

    private void showAgreeMent() {
    }


    /**
     * Receives account results as Message.what codes. Failure codes carry an Integer error code in
     * msg.obj, and a null obj returns without a toast. In every failure branch, codes 10001 to
     * 10005 and 10100 share the network-error toast.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2116: //获取动态码成功
                    Toast.makeText(getContext(), R.string.kaccount_get_vericode_success, Toast.LENGTH_SHORT).show();
                    break;
                case 2117: //获取动态码失败
                    // No progress dialog is shown for a code request, so this branch only shows a
                    // toast.
                    if (msg.obj == null) return;
                    int errorCode = (int) msg.obj;
                    switch (errorCode) {
                        case 903: //重复获取
                            Toast.makeText(getContext(), R.string.kaccount_vericode_repeat_get, Toast.LENGTH_SHORT).show();
                            break;
                        case 906: //超次数
                            Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100: //网络异常
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getContext(), R.string.kaccount_get_vericode_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 2118: //手机快速登录成功
                    // Dismisses the progress dialog from the phone-login click, then leaves for
                    // mode M. Unlike the 2120 and 2122 successes, no toast is shown here.
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    HFModesManager.returnToMode("M");
                    break;
                case 2119: //手机快速失败
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    // Progress is cancelled before the null check, so a failure without an error
                    // code still clears the dialog but shows no toast.
                    if (msg.obj == null) return;
                    int loginErrorCode = (int) msg.obj;
                    switch (loginErrorCode) {
                        case 907:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT).show();
                            break;
                        case 908:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_err_l2, Toast.LENGTH_SHORT).show();
                            break;
                        case 909:
                            Toast.makeText(getContext(), R.string.kaccount_vericode_has_used, Toast.LENGTH_SHORT).show();
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100: //网络异常
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getContext(), R.string.kaccount_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 2120: //密码登录成功
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT).show();
                    HFModesManager.returnToMode("M");
                    break;
                case 2121: //密码登录失败
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    if (msg.obj == null) return;
                    int userErrorCode = (int) msg.obj;
                    switch (userErrorCode) {
                        // Codes 102 and 104 show the same user-name or password error text.
                        case 102:
                            Toast.makeText(getContext(), R.string.kaccount_login_userpwd_err, Toast.LENGTH_SHORT).show();
                            break;
                        case 104:
                            Toast.makeText(getContext(), R.string.kaccount_login_userpwd_err, Toast.LENGTH_SHORT).show();
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100: //网络异常
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getContext(), R.string.kaccount_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                // Handled like 2120: dismiss progress, show the success toast and return to mode
                // M.
                case 2122:
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT).show();
                    HFModesManager.returnToMode("M");
                    break;
                // Handled like the other login failures, but with only the network-error toast and
                // the generic failure toast.
                case 2123:
                    if (CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    if (msg.obj == null) return;
                    int sinaErrorCode = (int) msg.obj;
                    switch (sinaErrorCode) {
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10100: //网络异常
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getContext(), R.string.kaccount_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                // Dismisses progress without checking isShowProgress and opens CldModeG17. It has
                // no break, so it then runs into the empty default case.
                case 2327:
                    CldProgress.cancelProgress();
                    HFModesManager.createMode(CldModeG17.class);
                default:
                    break;
            }
        }


    }


    /**
     * Dispatches widget clicks by id. Each login path checks its inputs and preconditions in order
     * and stops with a toast at the first failure. Only then does it show progress and call
     * CldKAccountAPI; HMIOnMessageListener handles the outcome.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widgetWidget) {
            int nWidgetID = widgetWidget.getId();
            // A new Intent is built on every click, but only the agreement and privacy cases use
            // it.
            Intent intent = new Intent();
            switch (nWidgetID) {
                case BTN_ID_PHONE:
                    changeCurLay(0);
                    showCurLay(true);
                    break;
                case BTN_ID_PHONE_LOGIN: //快速登录
                    // The checks run in order: network, phone agreement flag, both fields
                    // non-empty, then phone format. The progress cancel listener does nothing, so
                    // the dialog stays up until a result message dismisses it.
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    } else if (!isArgeementChecked) {
                        Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree, Toast.LENGTH_SHORT).show();
                    } else {
                        // The widgets are looked up again in the current mode rather than read
                        // through the cached fields.
                        HFEditWidget phoneEdit = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE);
                        HFEditWidget verifyEdit = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_VERIFYCODE);
                        if (phoneEdit != null && verifyEdit != null) {
                            String mobile = phoneEdit.getText().toString();
                            String verifycode = verifyEdit.getText().toString();
                            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifycode)) {
                                Toast.makeText(getContext(), R.string.kaccount_ensure_input_empty, Toast.LENGTH_SHORT).show();
                            } else {
                                if (!CldKConfigAPI.getInstance().isPhoneNum(mobile)) {
                                    Toast.makeText(getContext(), R.string.kaccount_login_mobile_err, Toast.LENGTH_SHORT).show();
                                } else {
                                    CldProgress.showProgress(getContext().getResources().getString(R.string.kaccount_loading), new CldProgress.CldProgressListener() {
                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                    CldKAccountAPI.getInstance().fastLogin(mobile, verifycode);
                                }
                            }
                        }
                    }
                    break;
                case BTN_ID_ACCOUNT:
                    changeCurLay(1);
                    showCurLay(true);
                    break;
                case BTN_ID_GET_VERIFYCODE:
                    // Phone format is checked before the network here, the reverse of the order
                    // used by the login button.
                    HFEditWidget phoneEdit = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_MOBILE);
                    if (phoneEdit != null) {
                        final String mobile = phoneEdit.getText().toString();
                        if (!CldKConfigAPI.getInstance().isPhoneNum(mobile)) {
                            Toast.makeText(getContext(), R.string.kaccount_login_mobile_err, Toast.LENGTH_SHORT).show();
                        } else if (!CldPhoneNet.isNetConnected()) {
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                        } else {
                            // Records the start time and begins the 60-second countdown before the
                            // request is sent. The 2117 failure branch only shows a toast and does
                            // not reset the countdown.
                            LastTimeend = SystemClock.uptimeMillis();
                            mCodeTime = GET_CODE_TIMEOUT;
                            startCodeTask();

                            // Moves focus to the code field.
                            if (eTextVericode != null) {
                                eTextVericode.requestFocus();
                            }
                            CldKAccountAPI.getInstance().getMobileVeriCode(mobile, CldKAccountAPI.CldBussinessCode.FAST_LOGIN);

                            // A separate registration check for the same number. Its callback
                            // returns early when the fragment has no activity, and otherwise runs
                            // showAgreeMent for status 0 or hideAgreeMent for any other status on
                            // the UI thread through runOnUiThread.
                            CldKAccountAPI.getInstance().isRegisterUser(mobile, new CldKAccountAPI.ICldIsRegListener() {
                                @Override
                                public void onResult(int status, boolean isOk, long time, String msg) {

                                    if (getActivity() == null) return;
                                    if (status == 0) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showAgreeMent();
                                            }
                                        });
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideAgreeMent();
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                    break;
                // Hides the soft keyboard if it is showing, then leaves the same way a back-key
                // release does.
                case BTN_ID_RETURN:
                    if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                    }

                    if (CldKAccountUtil.getInstance().getLoginListener() == null) {
                        HFModesManager.returnToMode("M");
                    } else {
                        CldKAccountUtil.getInstance().getLoginListener().onReturnResult();
                    }
                    break;
                // Toggles the phone agreement flag and mirrors it in the button's selected state.
                case BTN_ID_ARGEEMENT:
                    isArgeementChecked = !isArgeementChecked;
                    findWidgetById(BTN_ID_ARGEEMENT).setSelected(isArgeementChecked);
                    CldLog.d("L2", isArgeementChecked + "");
                    break;
                // The agreement label opens CldModeM35 with isService false; the privacy labels
                // below pass true.
                case LBL_ID_ARGEEMENT_CONTENT:
                    intent.setClass(getContext(), CldModeM35.class);
                    intent.putExtra("isService", false);
                    HFModesManager.createMode(intent, 0);
                    break;
                case BTN_ID_ACCOUNT_LOGIN: //账号登录
                    // Checks the account-panel agreement flag. When it is off, the soft keyboard
                    // is hidden before the toast.
                    if (!isArgeementChecked2) {
                        if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                            CldInputMethodHelper.hideSoftInput(getActivity());
                        }
                        Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree, Toast.LENGTH_SHORT).show();
                    } else {
                        CldLog.d("L2", "duid:" + CldKAccountAPI.getInstance().getDuid());
                        HFEditWidget userNameEdit = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_USERNAME);
                        HFEditWidget pwdEdit = (HFEditWidget) CldModeUtils.findWidgetById(getCurrentMode(), EDIT_ID_PASSWORD);
                        if (userNameEdit != null && pwdEdit != null) {
                            String username = userNameEdit.getText().toString();
                            String pwd = pwdEdit.getText().toString();
                            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                                Toast.makeText(getContext(), R.string.kaccount_ensure_input_empty, Toast.LENGTH_SHORT).show();
                            } else {
                                // Input containing any space is rejected rather than trimmed:
                                // removing the spaces and comparing the result with the raw text
                                // detects them. Example: "ab c" becomes "abc", the two strings
                                // differ, and the check-input toast is shown with no login call.
                                username = username.replaceAll(" ", "");
                                pwd = pwd.replaceAll(" ", "");
                                if (!userNameEdit.getText().toString().equals(username) || !pwdEdit.getText().toString().equals(pwd)) {
                                    Toast.makeText(getContext(), R.string.kaccount_login_ensure_userpwd, Toast.LENGTH_SHORT).show();
                                } else {
                                    CldProgress.showProgress(getContext().getResources().getString(R.string.kaccount_loading), new CldProgress.CldProgressListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    // The progress cancel listener is empty, so the dialog stays
                                    // until the 2120 or 2121 branch dismisses it.
                                    CldKAccountAPI.getInstance().login(username, pwd);
                                }
                            }
                        }
                    }
                    break;
                // Opens CldModeL6.
                case BTN_ID_FORGOT_PWD:
                    HFModesManager.createMode(CldModeL6.class);
                    break;
                // Sina checks the network, then that the Weibo client is installed, then the
                // account-panel agreement flag, in that order.
                case BTN_ID_SINA_LOGIN:
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    } else if (!CldWBManager.isWBInstall(HFModesManager.getContext())) {
                        CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
                    } else if (!isArgeementChecked2) {
                        Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree, Toast.LENGTH_SHORT).show();
                    } else {
                        // initWeiboShareAPI runs on every click, before the SDK login starts.
                        CldWBManager.getInstance().initWeiboShareAPI();
                        CldSinaSupport.getInstance().login(getContext(), new ICldThirdSupportListener() {


                            public void onCancel() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastDialog.showToast(HFModesManager.getContext(), "登录失败");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onInstallApp(boolean arg0) {

                            }

                            // The SDK's auth id is passed to CldKAccountAPI.thirdLogin with the
                            // Sina type. The progress shown here is cancelled by the 2122 and 2123
                            // branches of HMIOnMessageListener.
                            @Override
                            public void onThirdLoginResult(String authId) {
                                CldLog.d("tLogin", "sina:authId");
                                CldProgress.showProgress();
                                CldKAccountAPI.getInstance().thirdLogin(authId, CldKAccountAPI.CldThirdLoginType.SINALOGIN);
                            }

                            // Passes the third-party avatar and nickname on to CldKAccountUtil.
                            @Override
                            public void onThirdLoginUserPortrait(String headPortrait,
                                                                 String nickName) {
                                CldKAccountUtil.getInstance().thirdLoginUserInfo(headPortrait, nickName);
                            }

                        });
                    }
                    break;
                // QQ has no client-installed pre-check. Instead, onInstallApp(false) shows a
                // not-installed toast on the UI thread.
                case BTN_ID_QQ_LOGIN:
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    } else if (!isArgeementChecked2) {
                        Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree, Toast.LENGTH_SHORT).show();
                    } else {
                        CldTencentSupport.getInstance().login(getActivity(), new ICldThirdSupportListener() {


                            public void onCancel() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastDialog.showToast(HFModesManager.getContext(), "登录失败");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onInstallApp(boolean arg0) {
                                if (getActivity() == null) return;
                                if (!arg0) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.kaccount_no_install_qq, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onThirdLoginResult(String authId) {
								CldLog.d("tLogin", "qq:authId");
                                CldProgress.showProgress();
                                CldKAccountAPI.getInstance().thirdLogin(authId, CldKAccountAPI.CldThirdLoginType.QQLOGIN);
                            }

                            @Override
                            public void onThirdLoginUserPortrait(String headPortrait,
                                                                 String nickName) {// 获取用户信息
                                CldKAccountUtil.getInstance().thirdLoginUserInfo(headPortrait, nickName);
                            }
                        });
                    }
                    break;
                // WeChat shows progress as soon as it is clicked, before the SDK responds, unlike
                // Sina and QQ.
                case BTN_ID_WEIXIN_LOGIN:
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    } else if (!isArgeementChecked2) {
                        Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree, Toast.LENGTH_SHORT).show();
                    } else {
                        CldProgress.showProgress();
                        // A fallback on a background task: after 10 seconds, if progress is still
                        // showing and the current mode is named L2, the dialog is dismissed. It
                        // leaves the dialog alone once another mode is current.
                        CldTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                CldTask.sleep(10*1000l);
                                final HFModeWidget currMode = HFModesManager.getCurrentMode();
                                if (CldProgress.isShowProgress()) {
                                    if(currMode.getName().equals("L2")){
                                        CldProgress.cancelProgress();
                                    }
                                }
                            }
                        });
                        CldWeixinSupport.getInstance().login(getContext(), new ICldThirdSupportListener() {

                            public void onCancel() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CldProgress.cancelProgress();
											ToastDialog.showToast(HFModesManager.getContext(), "登录失败");
                                        }
                                    });
                                }
							}

                            @Override
                            public void onInstallApp(boolean arg0) {
                                // Client not installed: the early progress dialog is dismissed and
                                // a toast is shown.
                                if (!arg0) {
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            CldProgress.cancelProgress();
                                            Toast.makeText(getContext(), R.string.kaccount_no_install_weixin, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onThirdLoginResult(String authId) {
                                CldLog.d("tLogin", "wx:authId");
                                CldProgress.showProgress();
                                CldKAccountAPI.getInstance().thirdLogin(authId, CldKAccountAPI.CldThirdLoginType.WEIXLOGIN);
                            }

                            @Override
                            public void onThirdLoginUserPortrait(String headPortrait,
                                                                 String nickName) {
                                // Unlike the Sina and QQ versions, WeChat's user-info callback
                                // also dismisses progress.
                                CldProgress.cancelProgress();
                                CldKAccountUtil.getInstance().thirdLoginUserInfo(headPortrait, nickName);
                            }

                        });
                    }
                    break;
                // The account-panel agreement toggle, which governs password, Sina, QQ and WeChat
                // logins.
                case BTN_ID_ARGEEMENT2:
                    isArgeementChecked2 = !isArgeementChecked2;
                    findWidgetById(BTN_ID_ARGEEMENT2).setSelected(isArgeementChecked2);
                    CldLog.d("L2", isArgeementChecked2 + "");
                    break;
                // Both privacy labels open CldModeM35 with isService true.
                case LBL_ID_PRIVACY_CONTENT:
                case LBL_ID_PRIVACY_CONTENT2:
                    intent.setClass(getContext(), CldModeM35.class);
                    intent.putExtra("isService", true);
                    HFModesManager.createMode(intent, 0);
                    break;
                // The account-panel agreement text opens CldModeM35 with isService false, the same
                // as the phone-panel agreement label.
                case LBL_ID_ARGEEMENT_CONTENT2:
                    intent.setClass(getContext(), CldModeM35.class);
                    intent.putExtra("isService", false);
                    HFModesManager.createMode(intent, 0);
                    break;
                default:
                    break;
            }
        }
    }


}
