/*
 * Runs the account registration screen, which offers two forms: a phone number, SMS verification
 * code and password form, and an SMS form that asks only for a password; links on both open
 * CM_Mode_M38. onInit wires widgets from the M25 layout. Clicks then go through
 * HMIOnCtrlClickListener to mRegister or to the verification-code request, and results come back
 * as integer codes to HMIOnMessageListener. updateBtnStatus and updateBtnStatus2 set and clear a
 * busy state for each form. A one-second Timer posts ticks to handlerAuthCode, which counts
 * TimeStart down on the code button, and the static LastTimeend lets a new instance resume an
 * unfinished countdown.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint suppression covers handlerAuthCode, an anonymous Handler subclass held by this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class CM_Mode_M25 extends BaseHFModeFragment {
    public static final String TAG                     = "M25";
    /**
     * Ids handed to HMIModeUtils.initControl and matched against sender.getId() in
     * HMIOnCtrlClickListener, so each id wired to a control must differ from the others.
     */
    private static final int   WIDGET_ID_BTN_M25_RETURN      = 1;
    private static final int   WIDGET_ID_LABEL_M25_TITLE     = 2;
    private static final int   WIDGET_ID_LAYER_M25_OLDLAYER  = 11;
    private static final int   WIDGET_ID_BTN_M25_LBLOTHER    = 12;
    private static final int   WIDGET_ID_BTN_M25_LBLOTHER_  = 13;
    private static final int   WIDGET_ID_BTN_M25_UP_LAL      = 14;
    private static final int   WIDGET_ID_BTN_M25_REGISTER    = 7; // 提交手机号码和验证码进行注册
    private static final int   WIDGET_ID_BTN_M25_VERIFYCODE  = 9;
    private static final int   WIDGET_ID_EDT_M25_PASSWORD    = 6;
    private static final int   WIDGET_ID_EDT_M25_PHONENUMBER = 10;
    private static final int   WIDGET_ID_EDT_M25_VERIFICATIONCODE = 8;
    private static final int   WIDGET_ID_LABEL_M25_NOSIM_WEBSITE  = 4;
    private static final int   WIDGET_ID_LAYOUT_M25_HASIM         = 5;
    private static final int   WIDGET_ID_LAYOUT_M25_NOSIM         = 3;
    private static final int   WIDGET_ID_BTN_M25_SMESBTN          = 15;
    private static final int   WIDGET_ID_BTN_M25_MAILBOX          = 16;
    /**
     * Passed as the type argument of CldKAccountAPI.getVerifyCode when a registration code is
     * requested.
     */
    private static final int   RESIGER_TYPE                       = 101;
    private HFButtonWidget  btnWidgetRegister;
    private CldUserCenterUtil cldUserCenterUtil;
    
    /**
     * Animation1 is bound to the layout widget named Animation2 and is driven by updateBtnStatus
     * for the code-based form. Animation2 is bound to the widget named Animation1 and is driven by
     * updateBtnStatus2 for the SMS form.
     */
    private HFAnimationWidget Animation1;
    private HFAnimationWidget Animation2;
    private EditText edtPassword;
    /**
     * Values last read from the edit boxes; mRegister and the code-button click refresh them on
     * every submit.
     */
    private String password = "";
    private String userInputPhone = "";
    private String verification = "";
    /**
     * Length limit given to the watcher of the code-based password box.
     */
    int maxLenth = 14;
    private TextView textWeb;
    
    /**
     * One Timer per fragment instance. Because startTask cancels any previous task before
     * scheduling, at most one tick task runs on it at a time.
     */
    private Timer timer = new Timer();
    /**
     * What-code of countdown tick messages. handlerAuthCode tells ticks apart from other messages
     * by this value alone.
     */
    private static final int SEND_UPDATE_AUHCODE_RAMAIN_TIME = 354185;
    /**
     * Seconds left on the verification-code button. It drops by one per tick and returns to 180
     * when the countdown ends or is aborted.
     */
    private int TimeStart = 180;
    private TimerTask authCodeTimer = null;
    private HFEditWidget editWidget = null;
    private EditText editWidget_s = null;
    private HFEditWidget editWidget1 = null;
    private EditText editWidget_v = null;
    private HFButtonWidget btnGetAuthCode = null;
    /**
     * Used both as the text of the email link label and as the substring searched for in
     * lblFindPassword2 when placing the clickable span.
     */
    private String url = "使用邮箱注册";
    private String url_D = "没有收到验证码短信？发送短信注册";
    private HFLayerWidget yes_phoneCard = null; // 有SIM卡时的布局
    private HFLayerWidget sendMess		= null;
    private HFButtonWidget sendMes_Register = null; // 发送短信注册按钮
    private HFLabelWidget mailbox_Register  = null; // 使用邮箱注册
    private EditText password_Smes = null;	 // 短信注册提交密码界面
    private String pass_smes = "";
    /**
     * Countdown length in seconds; it matches the 180 used when TimeStart is reset.
     */
    private static final int  GET_ANTHCODE_TIMEOUT = 180;
    /**
     * Static, so it outlives this fragment and lets a new instance resume the countdown. It holds
     * the SystemClock.uptimeMillis value from the moment a code was requested, and 0 means no
     * countdown is running.
     */
    private static long LastTimeend = 0;						//最近结束时间
    @Override
    protected String getModeName() {
        return "M25.lay";
    }

    @Override
    protected boolean onInit() {

        // initControls runs before cldUserCenterUtil is assigned; nothing inside it uses that
        // utility.
        initControls();
        cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
        // Result codes from the registration and verification-code requests arrive through this
        // listener.
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    protected void initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // 返回
        HMIModeUtils.initControl(WIDGET_ID_BTN_M25_RETURN, this, "btnReturn", listener, true, true);
        // 标题
        HMIModeUtils.initControl(WIDGET_ID_LABEL_M25_TITLE, this, "lblSystemSettings", listener, true, true);
        HFLabelWidget widgetTitle = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSystemSettings");
        widgetTitle.setText("注册");
        // 检测首次登录窗口 布局和布局切换
        HMIModeUtils.setLayerVisible(this, -1, "layRegistered1", true); 		// 判断是否有sim卡
        HMIModeUtils.setLayerVisible(this, -1, "layRegistered", false); 		// 短信发送成功界面
        HMIModeUtils.setLayerVisible(this, -1, "layRegistered_Not", false); 	// 没有限卡
        
        // 有sim卡
        yes_phoneCard = HMIModeUtils.findLayerByName(this, "layRegistered1");
        
        // 短信手机提交界面
        sendMess	  = HMIModeUtils.findLayerByName(this, "layRegistered");
        
        // 手机输入
        editWidget = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtAccount");
        // getObject exposes the underlying EditText. It is kept so that hint colour, watchers and
        // the identity checks in MyOnEditTextHasTextListener can use it.
        editWidget_s = (EditText) editWidget.getObject();
        editWidget_s.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        editWidget.getObject().setEnabled(true);
        ((EditText)(editWidget.getObject())).setTextSize(14);
        editWidget.setInputType(InputType.TYPE_CLASS_DATETIME);
        // Each watcher gets its box, the matching delete button, a length and a prompt, and
        // reports changes to MyOnEditTextHasTextListener, which only restyles the text.
        editWidget_s.addTextChangedListener(new MyTextWatcher(getContext(), editWidget_s, HMIModeUtils.findWidgetByName(this, "btnDelete1").getObject(),
                11, "请输入11位手机号码!", new MyOnEditTextHasTextListener()));
     
        //password
        HFEditWidget editWidget_Smes = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtPassword_T");
        password_Smes = (EditText) editWidget_Smes.getObject();
        password_Smes.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        password_Smes.setHint("请输入密码");
        password_Smes.addTextChangedListener(new MyTextWatcher(getContext(), password_Smes, 
        		HMIModeUtils.findWidgetByName(this, "btnDelete").getObject(), 14, "密码在6-14个字符内!", new MyOnEditTextHasTextListener()));		 // 密码监听
        password_Smes.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 点击注册
        HMIModeUtils.initControl(WIDGET_ID_BTN_M25_SMESBTN, this, "btnRegistered", listener, true, true);
        sendMes_Register = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnRegistered");
        sendMes_Register.setText("注 册");
        sendMes_Register.setEnabled(true);
        //使用邮箱注册相关
        HMIModeUtils.initControl(WIDGET_ID_BTN_M25_MAILBOX, this, "lblFindPassword1", listener, true, true);
         mailbox_Register =  (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindPassword1"); // 注册
         mailbox_Register.setText(Html.fromHtml("<u><font color=\"rgb(59,138,204)\">" + url
                 + "</font></u>"));
         
         //动画
        Animation2=(HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation1"); // 等待动画
        // Puts the SMS form into its idle state, which also stops and hides its waiting animation.
        updateBtnStatus2(false);
        
        // 短信提示标签控件
        HFLabelWidget showTips   = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblText");
        TextView show = (TextView) showTips.getObject();
        show.setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
        show.setLineSpacing(2, (float) 1.3);
        // 验证码输入编辑框
        editWidget1 = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtVerificationCode1");
        ((EditText)(editWidget1.getObject())).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        editWidget1.getObject().setEnabled(true);
        ((EditText)(editWidget1.getObject())).setTextSize(14);
        editWidget_v = (EditText)(editWidget1.getObject());
        editWidget1.setInputType(InputType.TYPE_CLASS_DATETIME);
        editWidget_v.addTextChangedListener(new MyTextWatcher(getContext(), editWidget_v, HMIModeUtils.findWidgetByName(this, "btnDelete2").getObject(), 6, "请输入6位验证码!", new MyOnEditTextHasTextListener()));		// 验证码验证码监听
        
        btnGetAuthCode = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnVerificationCode");
        
        
        // 获取验证码按钮，倒计时未结束时继续计时
        long Timenow = SystemClock.uptimeMillis();
        // Resume check for a code requested less than 180 s ago. Example: 45,300 ms elapsed gives
        // 45,300/1000 = 45 by integer division, so TimeStart becomes 135 and the tick task
        // restarts from there.
        if((Timenow - LastTimeend < GET_ANTHCODE_TIMEOUT*1000) && LastTimeend != 0)
        {
        	TimeStart = (int) (GET_ANTHCODE_TIMEOUT - (Timenow - LastTimeend)/1000);
        	// The two initControl calls differ only in their last argument; only the resume branch
        	// restarts the tick task.
        	HMIModeUtils.initControl(WIDGET_ID_BTN_M25_VERIFYCODE, this, "btnVerificationCode", listener, true, false);
        	startTask();
        }
        else
        {
        	HMIModeUtils.initControl(WIDGET_ID_BTN_M25_VERIFYCODE, this, "btnVerificationCode", listener, true, true);
        }
        // 没限卡
        HMIModeUtils.initControl(WIDGET_ID_BTN_M25_UP_LAL, this, "lblFindPassword3", listener, true, true);
        HFLabelWidget labelWidget =  (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindPassword3"); // 注册
        labelWidget.setText(Html.fromHtml("<u><font color=\"rgb(59,138,204)\">" + url_D
                + "</font></u>"));
        // 跳转 发送短信
        
  
        // 邮箱注册链接
        HFLabelWidget labelWeb = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindPassword2");
        textWeb = (TextView) labelWeb.getObject();
        // The layout text of lblFindPassword2 must contain url. Otherwise indexOf returns -1 and
        // setSpan rejects the range.
        String text = (String)labelWeb.getText();
        int start = text.indexOf(url);
        SpannableString sp = new SpannableString(text);
        ClickURLSpan myURLSpan = new ClickURLSpan(url);
        sp.setSpan(myURLSpan, start, start + url.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        textWeb.setText(sp); 
        // LinkMovementMethod routes taps on the span to ClickURLSpan.onClick; without it the span
        // would not react.
        textWeb.setMovementMethod(LinkMovementMethod.getInstance());

        // 密码输入框
        HFEditWidget edtWidgetPassword = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtRetrieve_Password");
        edtPassword = ((EditText) (edtWidgetPassword).getObject());
        edtPassword.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        edtPassword.setTextSize(14);
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // This watcher guards the code-based password box, using maxLenth as its limit.
        edtPassword.addTextChangedListener(new MyTextWatcher(getContext(), edtPassword, HMIModeUtils.findWidgetByName(this, "btnDelete3").getObject(), maxLenth, "密码在6~14个字符内", new MyOnEditTextHasTextListener()));		 // 密码监听
        
        btnWidgetRegister = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnRegistered1");
        btnWidgetRegister.setText("注 册");
        // The register button goes through mRegister(1) on click.
        HMIModeUtils.initControl(WIDGET_ID_BTN_M25_REGISTER, this, "btnRegistered1", listener, true, true);
        
        HMIModeUtils.isPromptNoNet();
        
        Animation1=(HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation2"); // 等待动画
        // The code-based form starts idle with its waiting animation hidden. onKeyUp relies on
        // that hidden animation to let the back key through.
        updateBtnStatus(false);
        
        editWidget_Smes.setCursorResource(R.drawable.input_cursor);
        edtWidgetPassword.setCursorResource(R.drawable.input_cursor);
        editWidget.setCursorResource(R.drawable.input_cursor);
        editWidget1.setCursorResource(R.drawable.input_cursor);
    }

    /**
     * Clickable span over the email link text. A tap hides the keyboard and opens CM_Mode_M38, and
     * drawing keeps ClickableSpan's default styling except for the colour.
     */
    private class ClickURLSpan extends ClickableSpan {
        ClickURLSpan(String url) {
        }
        @Override
        public void onClick(View view) {
            InputMethodHelper.hideSoftInput(getActivity());
            HFModesManager.createMode(CM_Mode_M38.class);
        }
        /**
         * super.updateDrawState applies the link colour and underline; the colour set afterwards
         * overrides only the colour.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources()
                    .getColor(R.color.tab_text_color_M25_mail));
        };
    } 

    /**
     * 注册帐号
     */
    private void mRegister(int type) {
    	
    	
    	// Type 1 submits the code-based form (phone, code and password, none of them trimmed)
    	// through register. Type 2 submits only the SMS password through registerBySms, and any
    	// other type does nothing. The busy state is set after the call returns and is cleared by
    	// the result handlers.
    	if(1 == type)
    	{
	        password = edtPassword.getText().toString();
	        verification = editWidget1.getText().toString();
	        userInputPhone = editWidget.getText().toString();
	    	cldUserCenterUtil.register(userInputPhone, verification, password);
	        updateBtnStatus(true);
    	}
    	else if(2 == type)
    	{
    		pass_smes = password_Smes.getText().toString();
    		cldUserCenterUtil.registerBySms(pass_smes);
    		updateBtnStatus2(true);
    	}
    }

    /**
     * Busy state of the code-based form. While doing is true the waiting animation runs, the
     * button reads 正在注册, and both the button and the password box are disabled; false restores all
     * of them. Animation1's visibility also decides whether onKeyUp lets the back key through.
     */
    private void updateBtnStatus(boolean doing) {
        if (doing) {
        	Animation1.start();
        	Animation1.setVisible(true);
            btnWidgetRegister.setText("正在注册");
            btnWidgetRegister.setEnabled(false);
            edtPassword.setEnabled(false);
        } else {
        	Animation1.stop();
        	Animation1.setVisible(false);
            btnWidgetRegister.setText("注 册");
            btnWidgetRegister.setEnabled(true);
            edtPassword.setEnabled(true);
        }
    }
    
    /**
     * Same busy toggle for the SMS form, using Animation2, sendMes_Register and password_Smes.
     */
    private void updateBtnStatus2(boolean doing) {
        if (doing) {
        	Animation2.start();
        	Animation2.setVisible(true);
            sendMes_Register.setText("正在注册");
            sendMes_Register.setEnabled(false);
            password_Smes.setEnabled(false);
        } else {
        	Animation2.stop();
        	Animation2.setVisible(false);
        	sendMes_Register.setText("注 册");
        	sendMes_Register.setEnabled(true);
        	password_Smes.setEnabled(true);
        }
    }
    
    /**
     * Schedules the first tick with no delay and then one every 1000 ms. The TimerTask runs on the
     * Timer thread and only posts a message, so the button text changes on the handler's thread.
     */
    public void startTask() {
        cancelTask();
        authCodeTimer = new TimerTask() {
            public void run() {
                handlerAuthCode.sendEmptyMessage(SEND_UPDATE_AUHCODE_RAMAIN_TIME);
            }
        };
        timer.schedule(authCodeTimer, 0, 1000);
    }
    
    /**
     * Cancelling stops future runs but leaves tick messages that were already posted in the queue;
     * closeTimeTips removes those as well.
     */
    public void cancelTask() {
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
            authCodeTimer = null;
        }
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Dispatches on the ids given to initControl in initControls.
            switch (sender.getId()) {
            case WIDGET_ID_BTN_M25_RETURN:
                InputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            // Both link ids open CM_Mode_M38.
            case WIDGET_ID_BTN_M25_MAILBOX:
            case WIDGET_ID_BTN_M25_LBLOTHER_:
            	HFModesManager.createMode(CM_Mode_M38.class);
            	break;
            case WIDGET_ID_BTN_M25_REGISTER:
                InputMethodHelper.hideSoftInput(getActivity());
                mRegister(1);
                break;
            case WIDGET_ID_BTN_M25_VERIFYCODE:
            	// Without a network connection a toast is shown and no countdown starts.
            	if(!HMIModeUtils.isNetworkConnected()){	
            		Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            		break;
            	}else
            	{
            		 // The phone number is trimmed here, unlike in mRegister, and must be exactly
            		 // 11 characters before the format check runs.
            		 userInputPhone = editWidget.getText().toString().trim();
	                if(userInputPhone.length() != 11 || userInputPhone == null)
	                {
	                	Toast.makeText(getActivity(), "请输入11位手机号码", Toast.LENGTH_SHORT).show();
	                	break;
	                }
                
	                boolean isMatche = cldUserCenterUtil.matcherPhone(userInputPhone);
	                if(isMatche)
	                {
	                    // The button is disabled and the countdown starts before the server
	                    // answers. The 10107 and 222 results undo this through closeTimeTips.
	                    // LastTimeend is stamped here so that a new instance can resume the
	                    // countdown.
	                    btnGetAuthCode.setEnabled(false);
	                    LastTimeend = SystemClock.uptimeMillis();
	                    startTask();
	                    CldKAccountAPI.getInstance().getVerifyCode(userInputPhone,RESIGER_TYPE);
	                }else
	                { // 手机号码不正确
	                	Toast.makeText(NaviAppCtx.getCurrentContext(), "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
	                	break;
	                }
            	}
                
                break;
                
                
            // Submits the SMS form; the password is read without trimming.
            case WIDGET_ID_BTN_M25_SMESBTN: // 短信注册的注册按钮
            	InputMethodHelper.hideSoftInput(getActivity());
                mRegister(2);

                break;
            case WIDGET_ID_BTN_M25_UP_LAL: // 点击手机号码行
            	yes_phoneCard.setVisible(false); // 有SIM卡时的布局
				sendMess.setVisible(true); // 短信手机提交界面
                break;
            default:
                break;
            }
        }
    }

    /**
     * Handles result codes posted to this mode. Every message first clears the code-based busy
     * state, each listed case then closes the progress dialog, and several also clear the SMS busy
     * state. Codes that are not listed reach default and do nothing more.
     */
    class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
        	updateBtnStatus(false);
            switch (msg.what) {
            case 101:
                // 注册失败
                HFModesManager.closeProgress();
                updateBtnStatus2(false);
                Toast.makeText(getContext(), R.string.mode_m25_register_fail, Toast.LENGTH_SHORT).show();
                break;
            case 220:
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), "注册成功，请登录...", Toast.LENGTH_SHORT).show();
                // Success returns to the existing M23 mode by name. The SMS success case below
                // opens a new M23 through an intent instead.
                HFModesManager.returnToMode("M23");
                break;
            case 221:
                // 注册失败
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), R.string.mode_m25_register_fail, Toast.LENGTH_SHORT).show();
                break;
                
            case 876://注册超时，请稍后再试
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	Toast.makeText(getActivity(),"注册超时，请稍后再试!",Toast.LENGTH_SHORT).show();
            	cldUserCenterUtil.stopCheckTimeoutTask(false);
            	break;
            	
            case 506://短信注册成功
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	Toast.makeText(getActivity(),"注册成功!",Toast.LENGTH_SHORT).show();
            	// The login name comes from CldKAccountAPI. When it is empty, the success toast is
            	// shown but the screen stays here.
            	String UserName = CldKAccountAPI.getInstance().getLoginNameRegSms(); // 返回用户名
            	if(!TextUtils.isEmpty(UserName))
            	{
            		Intent intent = new Intent();
            		intent.putExtra("UserName", UserName);
            		intent.setClass(getActivity(), CM_Mode_M23.class);

                    HFModesManager.createMode(intent);
            	}
            	break;
            case 508://短信接收延迟，服务器暂未收到
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	Toast.makeText(getActivity(),"接收短信延迟，服务器暂未收到!",Toast.LENGTH_SHORT).show();
            	break;
            case 509://短信发送失败，SIM卡异常
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	Toast.makeText(getActivity(),"SIM卡异常!",Toast.LENGTH_SHORT).show();
            	break;
            case 510://短信发送失败，网络中途异常
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	Toast.makeText(getActivity(),"网络中途异常!",Toast.LENGTH_SHORT).show();
            	break;
            case 511://手机号码已经被注册
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	// For this result and the next, the SMS password box is also emptied.
            	password_Smes.setText("");
            	Toast.makeText(getActivity(),"该手机号码已经被注册!",Toast.LENGTH_SHORT).show();
            	break;
            case 512://短信没有发送，原因：服务器未收到短信
            	HFModesManager.closeProgress();
            	updateBtnStatus2(false);
            	password_Smes.setText("");
            	Toast.makeText(getActivity(),"服务器未收到短信!",Toast.LENGTH_SHORT).show();
            	break;
            	
            case 103:
                // 验证码参数错误
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), R.string.mode_m25_vcode_param_error, Toast.LENGTH_SHORT).show();
                break;
            case 112:
                // 验证码错误
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), R.string.mode_m25_vcode_error, Toast.LENGTH_SHORT).show();
                break;
            case 113:
                // 验证码失败
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), R.string.mode_m25_vcode_failure, Toast.LENGTH_SHORT).show();
                break;
            case 105:
                // 服务器繁忙
                HFModesManager.closeProgress();
                Toast.makeText(getContext(), R.string.mode_m25_service_busy, Toast.LENGTH_SHORT).show();
                updateBtnStatus(false);
                break;
            case 10106:
                // 验证码发送成功
                HFModesManager.closeProgress();
                Toast.makeText(getActivity(), R.string.mode_m25_vcode_send_succeed, Toast.LENGTH_SHORT).show();
                break;
            case 10107:
                // 验证码发送失败
                HFModesManager.closeProgress();
                Toast.makeText(getActivity(), R.string.mode_m25_vcode_send_fail, Toast.LENGTH_SHORT).show();
                // A failed send restores the code button, so the user can ask again at once
                // instead of waiting out the countdown.
                closeTimeTips();
                break;
            case 222:
            	//手机号已经被注册
            	closeTimeTips();
            	HFModesManager.closeProgress();
            	Toast.makeText(getActivity(),"该手机号码已经被注册!",Toast.LENGTH_SHORT).show();
            	break;
        	// This code only resets both busy states and closes the progress dialog, with no
        	// toast.
        	case 40009:
        		updateBtnStatus(false);
        		updateBtnStatus2(false);
                HFModesManager.closeProgress();
                break;
            default:
                break;
            }
        }

    }
    
    /**
     * Aborts the countdown. It cancels the tick task, removes queued ticks so none can overwrite
     * the restored label, re-enables the button and resets TimeStart to 180.
     */
    public void closeTimeTips() {
    	cancelTask();
	    	 handlerAuthCode.removeMessages(SEND_UPDATE_AUHCODE_RAMAIN_TIME);
	    	btnGetAuthCode.setEnabled(true);
	    	btnGetAuthCode.setText("获取验证码");
	    	TimeStart = 180;
    }
    
	/**
	 * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handlerAuthCode = new Handler() {
        public void handleMessage(Message msg) {
        	// Every message to this handler other than a countdown tick resets the
        	// SMS-registration controls and closes any progress dialog.
        	if (msg.what != SEND_UPDATE_AUHCODE_RAMAIN_TIME) {
        		updateBtnStatus2(false);
        		HFModesManager.closeProgress();
        	}
        	if (msg.what == SEND_UPDATE_AUHCODE_RAMAIN_TIME) {
                // Tick trace: with TimeStart at 180 the button shows 180秒 and TimeStart becomes
                // 179. The tick that finds 0 shows 0秒, then at once restores 获取验证码, clears
                // LastTimeend and stops the task, so the visible count runs 180 down to 1 over
                // about 180 seconds.
                String timeStr = TimeStart + "秒";
                btnGetAuthCode.setText(timeStr);
                if (TimeStart <= 0) {
                	LastTimeend = 0;
                    cancelTask();
                    btnGetAuthCode.setEnabled(true);
                    btnGetAuthCode.setText("获取验证码");
                    TimeStart = 180;
                } else {
                    TimeStart--;
                }
            }
        	else if (msg.what != 0) {
        		Toast.makeText(getActivity(),"注册失败!",Toast.LENGTH_SHORT).show();
        	}
        };
    };
    
    /**
     * Restyles whichever of the four watched edit boxes changed. Non-empty text gets size 18 and
     * the content colour, and empty text goes back to size 14 and the hint colour c_d8d8d8.
     */
    class MyOnEditTextHasTextListener implements MyTextWatcher.OnTextChangeListener {


        public MyOnEditTextHasTextListener() {
            super();
        }

        @Override
        public void onTextChange(EditText e) {
            // getResources needs the fragment to be attached, so changes that arrive while it is
            // detached are ignored.
            if(isAdded())
            {
                // Matched by identity against the EditText references stored in initControls.
                if(e.equals(editWidget_s))
                {
                    if(editWidget_s.getText().toString().length() != 0)
                    {
                        //如果长度不为零，修改字号属性
                        editWidget_s.setTextSize(18);
                        editWidget_s.setTextColor(getResources().getColor(R.color.text_color_content));
                    }else
                    {
                        editWidget_s.setTextSize(14);
                        editWidget_s.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                    }
                }	
                if(e.equals(editWidget_v))
                {
                    if(editWidget_v.getText().toString().length() != 0)
                    {
                        //如果长度不为零，修改字号属性
                        editWidget_v.setTextSize(18);
                        editWidget_v.setTextColor(getResources().getColor(R.color.text_color_content));
                    }
                    else
                    {
                        editWidget_v.setTextSize(14);
                        editWidget_v.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                    }
                }
                
                if(e.equals(edtPassword))
                {
                    if(edtPassword.getText().toString().length() != 0)
                    {
                        //如果长度不为零，修改字号属性
                        edtPassword.setTextSize(18);
                        edtPassword.setTextColor(getResources().getColor(R.color.text_color_content));
                    }
                    else
                    {
                        edtPassword.setTextSize(14);
                        edtPassword.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                    }
                }
                
                if(e.equals(password_Smes))
				{
					if(password_Smes.getText().toString().length() != 0)
					{
						password_Smes.setTextSize(18);
						password_Smes.setTextColor(getResources().getColor(R.color.text_color_content));
					}else
					{
						password_Smes.setTextSize(14);
						password_Smes.setTextColor(getResources().getColor(R.color.c_d8d8d8));
					}
				}
            }

        }

        @Override
        public boolean isInputValid(EditText e, String str) {
            // Accepts every string, so this listener never rejects input.
            return true;
        }
    }
    
    /**
     * Returns true in every case, so the key is always consumed here. Back returns only while
     * Animation1 is missing or hidden, which updateBtnStatus controls; other keys do nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 注册进行中时不响应返回键
        if (KeyEvent.KEYCODE_BACK == keyCode && (Animation1 == null || !Animation1.getVisible())) {
        	HFModesManager.returnMode();
        }
        return true;
    }
    
    
}
