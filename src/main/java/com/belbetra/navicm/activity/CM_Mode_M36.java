/*
 * Runs the forgotten-password reset screen: the user enters a phone number, asks for a
 * verification code, types a new password twice and submits. The code request goes through
 * CldKAccountAPI.getVerifyCode with type 105, and the reset goes through
 * cldUserCenterUtil.retrievePwd while a progress dialog shows. Reply codes reach
 * HMIOnMessageListener, which closes that dialog and turns each code into a toast, a register
 * prompt or a return to M23. A 180-second countdown on the code button is driven by a Timer
 * posting to handlerAuthCode, and the static LastTimeend lets a newly opened page resume a running
 * countdown.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：找回密码--忘记密码
 */
@SuppressLint("HandlerLeak")
public class CM_Mode_M36 extends BaseHFModeFragment {

    /**
     * Message id that the timer task posts to handlerAuthCode once per second; closeTimeTips and
     * onDestroy also use it to purge ticks already queued.
     */
    private static final int SEND_UPDATE_AUHCODE_RAMAIN_TIME = 1275424;

    public static final int              END_STAUTS                 =9;
    

    public static final int MSG_ID_MODIDY_FAILED = 100;

    public static final int MSG_ID_MODIDY_SUCCESS = 101;

    /**
     * Request type passed with the phone number to getVerifyCode, so the code is requested for
     * password recovery.
     */
    private static final int            FINDPASS_TYPE              = 105;                   // 找回密码

    /**
     * Widget ids given to controls through HMIModeUtils.initControl and matched in
     * HMIOnCtrlClickListener.onClick; only return (1), reset (2) and get-code (7) are registered
     * in initControls.
     */
    private static final int            WIDGET_ID_BTN_M36_RETURN       = 1;                      // 返回

    private static final int            WIDGET_ID_BTN_M36_MODIFY       = 2;

    private static final int WIDGET_ID_BTN_M36_FIND_PASSWORD_EMAIL = 3; // 邮箱找回

    private static final int WIDGET_ID_BTN_M36_FIND_PASSWORD_WEB = 4; // 网页找回

    private static final int WIDGET_ID_BTN_M36_USEMAIL = 5;

    private static final int WIDGET_ID_BTN_M36_SHOWURL = 6;

    private static final int WIDGET_ID_BTN_M36_GETVERIFICATION = 7;
    
    public static final int            START_STAUTS               = 8;
    
    public static final int            WIDGET_ID_BTN_M36_FINSH    = 10;

    /**
     * The repeating countdown task, or null when none is scheduled; cancelTask relies on the null
     * to know there is nothing to cancel.
     */
    private TimerTask                   authCodeTimer              = null;

    /**
     * One Timer per page instance; onDestroy cancels it, and a cancelled java.util.Timer accepts
     * no further schedule calls.
     */
    private Timer                       timer                      = new Timer();

    private HFButtonWidget              btnWidgetModify;

    private HFButtonWidget               butnWidget3;

    private ProgressDialog              pgDlg;

    /**
     * Seconds still shown on the code button; each tick decrements it, and it is put back to 180
     * when the countdown ends or closeTimeTips runs.
     */
    private int                         TimeStart                  = 180;

    private EditText                    phoneNum;

    private EditText                    verification;

    private EditText                    newEdtPassword;

    private EditText                    yesEdtPassword;

    private CldUserCenterUtil           cldUserCenterUtil;

    private String                      callNumber;

    private String                      verificationCt;

    private String                      newPassword;

    private String                      yesPassword;

    HFLayerWidget                       layerWidget;

    HFLayerWidget                       layRegistered;

    HFLayerWidget                       layRegisteredNext;

    protected AlertDialog               dlgModifyAlert;

    private TextView                    textWeb;

    private TextView                    textWeb1;

    /**
     * Length limit handed to the watchers of both password fields; their message gives the allowed
     * range as 6 to 14.
     */
    private int                         MAXLENGTH                  = 14;

    private String                      url                        = "www.navi.example";


    /**
     * Uptime in milliseconds when the current code countdown began, or 0 when none is running;
     * being static, it outlives a destroyed page so the next instance can resume.
     */
    private static long LastTimeend = 0L;
    @Override
    protected boolean onInit() {
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    @Override
    protected String getModeName() {
        return "M36.lay";
    }
    
    /** 界面初始化 */
    private void initControls() {

        cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        layerWidget = findLayerByName("layNotRegistered");
        layRegistered = findLayerByName("layRegistered");
        // 返回
        HMIModeUtils.initControl(WIDGET_ID_BTN_M36_RETURN, this, "btnReturn", listener, true, true);

        HMIModeUtils.initControl(WIDGET_ID_BTN_M36_MODIFY, this, "btnRegistered", listener, true,
                true);

        // Looked up after initControl so its label can be changed to the reset caption.
        btnWidgetModify = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnRegistered");

        btnWidgetModify.setText("重  置");

        HFEditWidget edtwWidget = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
                "edtPassword_T");

        phoneNum = (EditText) edtwWidget.getObject();

        phoneNum.setTextSize(14);
        phoneNum.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));// 提示文字颜色
        phoneNum.setInputType(InputType.TYPE_CLASS_PHONE);

        // The watcher is given 11 and a matching message as its limit arguments, plus the
        // btnDelete widget next to the field.
        phoneNum.addTextChangedListener(new MyTextWatcher(getContext(), phoneNum,
                HMIModeUtils.findWidgetByName(this, "btnDelete").getObject(), 11,"手机号码为11个字符", new MyOnTextChangeListener()));
        
        
        HFEditWidget edtwWidget2 = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
                "edtSetCellphone2");

        verification = (EditText) edtwWidget2.getObject();

        verification.setTextSize(14);
        verification.setHint("请输入验证码");
        verification.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));// 提示文字颜色
        verification.setInputType(InputType.TYPE_CLASS_NUMBER);

        verification.addTextChangedListener(new MyTextWatcher(getContext(), verification,
                HMIModeUtils.findWidgetByName(this, "btnDelete3").getObject(), 6, "验证码最多输入6位!",
                new MyOnTextChangeListener()));

        // 获取验证码
        butnWidget3 = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnVerificationCode");

		 // Resume check: uptimeMillis is the clock used when LastTimeend was stored, and the 0
		 // test skips a cleared countdown. Example: 40,500 ms elapsed gives 180 - 40 = 140 seconds
		 // left, since integer division drops the fraction.
		 long Timenow = SystemClock.uptimeMillis();
		if (Timenow - LastTimeend < 3 * 60 * 1000 && LastTimeend != 0) {
			TimeStart = (int) (180 - (Timenow - LastTimeend) / 1000);
			// Registered with false as the last argument, unlike the else branch; startTask then
			// disables the button and starts ticking from the resumed TimeStart.
			HMIModeUtils.initControl(WIDGET_ID_BTN_M36_GETVERIFICATION, this, "btnVerificationCode", listener, true, false);
			startTask();// 以刚一进页面开始倒计时
		} else {
			HMIModeUtils.initControl(WIDGET_ID_BTN_M36_GETVERIFICATION, this, "btnVerificationCode", listener, true, true);

		}

        HFEditWidget newEdtwPass = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtAccount");
        newEdtPassword = (EditText) newEdtwPass.getObject();
        newEdtPassword.setTextSize(14);
        newEdtPassword.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        newEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newEdtPassword.addTextChangedListener(new MyTextWatcher(getContext(),
                newEdtPassword, HMIModeUtils.findWidgetByName(this, "btnDelete1").getObject(),
                MAXLENGTH, "密码在6~14个字符内", new MyOnTextChangeListener()));

        HFEditWidget yesEdtwPass = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
                "edtRetrieve_Password");
        yesEdtPassword = (EditText) yesEdtwPass.getObject();
        yesEdtPassword.setTextSize(14);
        yesEdtPassword.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        yesEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        yesEdtPassword.addTextChangedListener(new MyTextWatcher(getContext(),
                yesEdtPassword, HMIModeUtils.findWidgetByName(this, "btnDelete2").getObject(),
                MAXLENGTH, "密码在6~14个字符内", new MyOnTextChangeListener()));

        HFLabelWidget labelWeb = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblRegistered2");
        textWeb = (TextView) labelWeb.getObject();
        String txt = (String) labelWeb.getText();

		 // The label text must contain url; the span covers its first occurrence from start to
		 // start plus the url length, and LinkMovementMethod is what makes the span receive taps.
		 int start = txt.indexOf(url);
        SpannableString sp = new SpannableString(txt);
        sp.setSpan(new ClickURLSpan(url),start,start+url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textWeb.setText(sp);
        textWeb.setMovementMethod(LinkMovementMethod.getInstance());

        HFLabelWidget labelWeb1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblNotRegistered1");
        textWeb1 = (TextView) labelWeb1.getObject();
        String txtw = (String) labelWeb1.getText();

        // Same link setup for the second label, whose text must also contain url.
        int startw = txtw.indexOf(url);
        SpannableString spw = new SpannableString(txtw);
        spw.setSpan(new ClickURLSpan(url), startw, startw+url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textWeb1.setText(spw);
        textWeb1.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the reset layer is shown; the layNotRegistered layer stays hidden on this screen.
        layRegistered.setVisible(true);
        layerWidget.setVisible(false);

        edtwWidget.setCursorResource(R.drawable.input_cursor);// 设置EditText光标修改设置
        edtwWidget2.setCursorResource(R.drawable.input_cursor);// 设置EditText光标修改设置
        newEdtwPass.setCursorResource(R.drawable.input_cursor);// 设置EditText光标修改设置
        yesEdtwPass.setCursorResource(R.drawable.input_cursor);// 设置EditText光标修改设置
    }

    /**
     * The dialog is built on first use with the current context of that moment and reused later;
     * its positive button opens mode M25, and the negative button just closes it.
     */
    private void showRegisterDlg() {

        if (dlgModifyAlert == null) {
            dlgModifyAlert = new AlertDialog.Builder(NaviAppCtx.getCurrentContext())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.mode_m36_phone_not_registered_title)
                    .setMessage(R.string.mode_m36_phone_not_registered_content)
                    .setPositiveButton("注册", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            HFModesManager.createMode(CM_Mode_M25.class);

                        }
                    }).setNegativeButton("取消", null).create();
        }

        dlgModifyAlert.show();

    }

    /** 点击事件对象 */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {

                case WIDGET_ID_BTN_M36_RETURN:
                    /** 关闭输入法 **/
					InputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnToMode("M23");

                    break;
                case WIDGET_ID_BTN_M36_GETVERIFICATION: // 获取验证码
                    // Checks run in order (network, empty number, number format), and each failure
                    // toasts and returns before LastTimeend is set, so the button stays usable.
                    if (!HMIModeUtils.isNetworkConnected()) {
                        Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    callNumber = phoneNum.getText().toString().trim();
                    if (TextUtils.isEmpty(callNumber)) {
                        Toast.makeText(NaviAppCtx.getCurrentContext(),
                                R.string.mode_m36_input_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(!CldKConfigAPI.getInstance().isPhoneNum(callNumber)){
                        Toast.makeText(NaviAppCtx.getCurrentContext(), "手机号码格式不正确!", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // The timestamp and countdown start before the request goes out; a 10109 reply
                    // undoes both through closeTimeTips.
                    LastTimeend = SystemClock.uptimeMillis();
                    startTask();// 开始倒计时
                    CldKAccountAPI.getInstance().getVerifyCode(callNumber, FINDPASS_TYPE);
                    break;

                case WIDGET_ID_BTN_M36_MODIFY: // 重置密码
                    mRetrievePwd();
                    break;

                default:
                    break;

            }
        }

    }

    /** 处理信息 */
    class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Every incoming message closes a showing progress dialog, including code-send replies
            // that arrive while no reset is pending.
            if (pgDlg != null && pgDlg.isShowing()) {
                pgDlg.dismiss();
            }

            switch (msg.what) {

                case 10108: // 验证码发送成功
                    Toast.makeText(getActivity(), R.string.mode_m36_vcode_send_succeed,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 10109: // 验证码发送失败
                    Toast.makeText(getActivity(), R.string.mode_m36_vcode_send_fail,
                            Toast.LENGTH_SHORT).show();
                    closeTimeTips();
                    break;
                // After the timeout toast, the timeout check in cldUserCenterUtil is stopped with
                // false.
                case 877: // 找回密码超时
                    Toast.makeText(getActivity(), "找回密码超时，请稍后再试!", Toast.LENGTH_SHORT).show();
                    cldUserCenterUtil.stopCheckTimeoutTask(false);
                    break;
                case 210: // 重置密码失败
                    Toast.makeText(getContext(), R.string.mode_m36_reset_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;

                // On success the page returns to M23.
                case 211: // 设置成功返回M23界面
                    Toast.makeText(getContext(), R.string.mode_m36_reset_password_succeed, Toast.LENGTH_SHORT).show();
                    HFModesManager.returnToMode("M23");
                    break;

                case 503: // 密码格式错误
                    Toast.makeText(getContext(), R.string.mode_m36_password_format, Toast.LENGTH_SHORT)
                            .show();
                    break;
                // An unregistered number gets the dialog that offers registration instead of a
                // toast.
                case 504: // 手机号未注册
                    showRegisterDlg();
                    break;

                case 106:
                    // 验证码错误
                    Toast.makeText(getContext(), "验证码不对!", Toast.LENGTH_SHORT).show();

                    break;
                case 105:
                    // 验证码过期
                    Toast.makeText(getContext(), "验证码过期", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Cancels any earlier task first so only one task posts ticks, then disables the button; delay
     * 0 makes the first tick show TimeStart at once. The task runs on the Timer thread, so widget
     * changes go through handlerAuthCode.
     */
    public void startTask() {
        cancelTask();
        butnWidget3.setEnabled(false);

        authCodeTimer = new TimerTask() {

            @Override
            public void run() {

                handlerAuthCode.sendEmptyMessage(SEND_UPDATE_AUHCODE_RAMAIN_TIME);

            }
        };
        timer.schedule(authCodeTimer, 0, 1000);
    }

    /**
     * Stops future ticks only; messages already queued in handlerAuthCode stay there, which is why
     * closeTimeTips and onDestroy also remove them.
     */
    public void cancelTask() {
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
            authCodeTimer = null;
        }
    }

    /**
     * Full countdown reset used when the code request fails: stops the task, drops queued ticks,
     * clears LastTimeend so a reopened page does not resume, and restores the button.
     */
    public void closeTimeTips() {

        cancelTask();

        handlerAuthCode.removeMessages(SEND_UPDATE_AUHCODE_RAMAIN_TIME);
        LastTimeend = 0;
        butnWidget3.setEnabled(true);
        butnWidget3.setText("获取验证码");
        TimeStart = 180;
    }

    /**
     * The timer's thread ends with the page; a countdown still running resumes from LastTimeend
     * when the page is opened again.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        handlerAuthCode.removeMessages(SEND_UPDATE_AUHCODE_RAMAIN_TIME);
        super.onDestroy();
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * page. Trace from 180: the first tick shows "180秒" and sets 179; the tick near 179 s shows
     * "1秒" and sets 0; the next tick briefly sets "0秒", then restores the button caption and
     * resets to 180.
     */
    Handler handlerAuthCode = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_UPDATE_AUHCODE_RAMAIN_TIME) {
                String playText = TimeStart + "秒";
                butnWidget3.setText(playText);
                // The end case clears LastTimeend as well, so a page opened afterwards starts with
                // an enabled button.
                if (TimeStart <= 0) {
                	LastTimeend = 0;
                    cancelTask();
                    butnWidget3.setEnabled(true);// 恢复界面样式
                    butnWidget3.setText("获取验证码");
                    TimeStart = 180;
                } else {
                    TimeStart--;
                }
            }
        }
    };
    


    /**
     * Fields are only trimmed here; format, code and match errors come back as message codes 503,
     * 106, 105 or 210. The progress dialog stays up until the next message reaches
     * HMIOnMessageListener.
     */
    public void mRetrievePwd() {

        callNumber = phoneNum.getText().toString().trim();

        verificationCt = verification.getText().toString().trim();

        newPassword = newEdtPassword.getText().toString().trim();

        yesPassword = yesEdtPassword.getText().toString().trim();

        // ProgressDialog.show already displays the dialog; pgDlg is kept so the message listener
        // can dismiss it.
        pgDlg = ProgressDialog.show(getContext(), "重置密码", "正在重置修改后的密码，请稍候...");
        pgDlg.show();

        cldUserCenterUtil.retrievePwd(callNumber, verificationCt, newPassword, yesPassword);

    }

    // 点击事件
    private class ClickURLSpan extends ClickableSpan {

        ClickURLSpan(String clickString) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.tab_text_color_M25_mail));
        }

        @Override
        public void onClick(View widget) {
            // startActivity throws when no activity handles the VIEW intent; the catch then opens
            // mode M38 with extra "modeNmae" set to "M36".
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://" + url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(getContext(), CM_Mode_M38.class);
                intent.putExtra("modeNmae", "M36");
                HFModesManager.createMode(intent);

            }

        }
    }

    /** 输入框内容变化时调整字号与颜色 **/
    class MyOnTextChangeListener implements MyTextWatcher.OnTextChangeListener {

        /**
         * Accepts every input, so any limits come from the length and message given to each
         * MyTextWatcher.
         */
        @Override
        public boolean isInputValid(EditText editText, String newInput) {
            return true;
        }

        /**
         * Each field switches between an empty style (14 sp, hint color) and a filled style (18
         * sp, content color) depending on whether it has text; the equals checks pick which of the
         * four fields changed.
         */
        @Override
        public void onTextChange(EditText editText) {
            if (editText.equals(phoneNum)) {
                if (phoneNum.getText().toString().length() != 0) {
                    phoneNum.setTextSize(18);
                    phoneNum.setTextColor(getResources().getColor(R.color.text_color_content));
                } else {
                    phoneNum.setTextSize(14);
                    phoneNum.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                }
            }
            if (editText.equals(verification)) {
                if (verification.getText().toString().length() != 0) {
                    verification.setTextSize(18);
                    verification.setTextColor(getResources().getColor(R.color.text_color_content));
                } else {
                    verification.setTextSize(14);
                    verification.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                }
            }
            if (editText.equals(newEdtPassword)) {
                if (newEdtPassword.getText().toString().length() != 0) {
                    newEdtPassword.setTextSize(18);
                    newEdtPassword.setTextColor(getResources().getColor(R.color.text_color_content));
                } else {
                    newEdtPassword.setTextSize(14);
                    newEdtPassword.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                }
            }
            if (editText.equals(yesEdtPassword)) {
                if (yesEdtPassword.getText().toString().length() != 0) {
                    yesEdtPassword.setTextSize(18);
                    yesEdtPassword.setTextColor(getResources().getColor(R.color.text_color_content));
                } else {
                    yesEdtPassword.setTextSize(14);
                    yesEdtPassword.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                }
            }
        }
    }
}
