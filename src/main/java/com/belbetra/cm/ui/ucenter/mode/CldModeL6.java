/*
 * Lets the user reset a forgotten password by first proving control of a mobile number or an email
 * address. initControls binds the layout widgets and text watchers, and it restores any countdown
 * still running from an earlier request. Clicking "get code" starts a 60-second countdown and asks
 * CldKAccountAPI for a code. Clicking "next step" asks the same API to check that code. The
 * account layer's results come back as messages to HMIOnMessageListener, which shows toasts or
 * opens CldModeL5. A java.util.Timer posts a tick to codeHandler each second, and the handler
 * updates the countdown widgets.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL6 extends BaseHFModeFragment {

    /**
     * Widget ids passed to bindControl and later used to look controls up again through
     * findWidgetById, getButton, getLabel and the click switch, so each id must stay distinct.
     */
    private final int              LAY_ID_TITLEBAR          = 1;
    private final int              LBL_ID_TITLE             = 2;
    private final int              BTN_ID_RETURN            = 3;
    private final int              EDIT_ID_MOBILE           = 4;
    private final int              BTN_ID_GET_VERIFYCODE    = 5;
    private final int              EDIT_ID_VERICODE         = 6;
    private final int              BTN_ID_NEXT_STEP         = 7;

    private final int              IMG_ID_EMAIL             = 8;
    private final int              LBL_ID_EMAIL             = 9;
    private final int              BTN_ID_BY_MOBILE         = 10;
    private final int              BTN_ID_BY_EMAIL          = 11;
    /**
     * The switch buttons and the phone/email images are cached at the end of initControls, and the
     * toggle cases in the click listener use them without null checks.
     */
    private HFImageWidget          imgEmail;

    private final int              LBL_ID_TIME              = 12;
    private final int              LBL_ID_SHOW_TIME         = 13;

    private HFButtonWidget         btnEmail_Password;
    private HFButtonWidget         btnPhone_Password;
    private HFImageWidget          imgPhone;

    /**
     * Set only when the matching edit widget is found; the text watchers are attached only when
     * both are non-null.
     */
    private EditText               eTextMobile              = null;
    private EditText               eTextVericode            = null;

    private HFEditWidget           edtWidgetMobile;
    private HFEditWidget           edtWidgetVericode;

    private final String           STR_TITLE                = "找回密码";

    /**
     * Captured from the fields when "next step" is clicked, before the check request is sent, and
     * read back by the 2139 handler to forward to CldModeL5; in email mode mobile holds the email
     * address.
     */
    private String                 mobile;
    private String                 vercode;
    
    /**
     * Countdown length in seconds between two code requests.
     */
    private static final int GET_CODE_TIMEOUT = 60;
    /**
     * Message id that the timer task posts to codeHandler for each one-second tick.
     */
    private static final int UPDATE_CODE_RAMAIN_TIME = 0x65;
    /**
     * Uptime in milliseconds of the last code request; 0 means no countdown. Being static, it
     * outlives this instance, so a newly created instance can resume the countdown.
     */
    private static long LastTimeend;

    private Handler                codeHandler;
    
	/**
     * 邮箱/手机找回密码标记
     */
    private String isemail_phone = "phone";
    
    /**
     * Seconds still to show; the handler decrements it once per tick.
     */
    private int mCodeTime = GET_CODE_TIMEOUT;
    
	@Override
	protected boolean onInit() {

		// 初始化图层
		initLayers();

        // 初始化控件
		initControls();

		// Created with the no-argument constructor, so it is bound to the looper of the thread
		// running onInit; the TimerTask runs on the Timer's own thread and touches widgets only
		// through this handler.
		codeHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case UPDATE_CODE_RAMAIN_TIME:
		            // When the count reaches 0, the countdown widgets are restored. For example,
		            // starting from 60, labels show 60秒 down to 1秒, and the 61st tick, about 60 s
		            // later, resets them.
		            if (mCodeTime <=  0) {	//倒计时结束,重置时间
		                resetGetCodeTimer();
		                
		            } else {
		                // While counting, the get-code button is hidden and disabled and the time
		                // labels take its place.
		                getButton(BTN_ID_GET_VERIFYCODE).setVisible(false);
		                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
		                getLabel(LBL_ID_TIME).setVisible(true);
		                getLabel(LBL_ID_SHOW_TIME).setVisible(true);
		                getLabel(LBL_ID_TIME).setText(mCodeTime + "秒");
		                mCodeTime--;
		            }
		            
		            break;

		        default:
		            break;
		        }
		    };
		};
		
		// The layers and controls are bound before the base class init runs.
		return super.onInit();
	}

    @Override
    protected boolean initLayers() {
        
        // Only the title bar layer is bound; the other widgets are bound individually in
        // initControls.
        bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
        
        return false;
    }

    @Override
    protected boolean initControls() {
        
        // Results of the account requests arrive through this listener as messages with the ids
        // handled in HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());
        
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        bindControl(LBL_ID_TITLE, "lblTitle");
        HFLabelWidget lblTitle = (HFLabelWidget) findWidgetById(LBL_ID_TITLE);
        if (lblTitle != null) {
            lblTitle.setText(STR_TITLE);
        }
        
        // 返回按钮
        bindControl(BTN_ID_RETURN, "btnLeft", clickListener);

        // 手机号编辑框
        bindControl(EDIT_ID_MOBILE, "edtNumber", clickListener);
        // The background drawable is cleared before the corner style is applied to the account
        // field's image.
        getImage("imgBGAccount").setImageDrawable(null);
        CldModeUtils.setCornerListItem(0,(ImageView)getImage("imgBGAccount").getObject(), false);
        edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
        if(edtWidgetMobile!=null)
        {
            CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
            eTextMobile = (EditText) edtWidgetMobile.getObject();
            eTextMobile.setHint(getResources().getString(
                    R.string.retrieve_password_text));
            // A DigitsKeyListener with sign=false and decimal=true accepts only digits and a
            // decimal point.
            eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
        }
        

        // 获取验证码按钮
        bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", clickListener);

        // 验证码编辑框
        bindControl(EDIT_ID_VERICODE, "edtValidation", clickListener);
        edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERICODE);
        if(edtWidgetVericode!=null){        	
        	eTextVericode = (EditText)edtWidgetVericode.getObject();
        	CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERICODE);
        	eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
        }
        // 下一步按钮
        bindControl(BTN_ID_NEXT_STEP, "btnNextStep", clickListener, true, false);
        ((Button) getButton("btnNextStep").getObject()).setBackgroundDrawable(HFModesManager.getDrawable(43740));

        
        
        // Both watchers read both fields, so they are attached only when both EditTexts exist.
        if (eTextMobile != null && eTextVericode != null) {
            eTextMobile.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(final CharSequence s,
                        final int start, final int before, final int count) {
                    // In phone mode, the get-code button is enabled only for exactly 11
                    // characters; in email mode, only when checkMail accepts the text.
                    if(isemail_phone.equals("phone"))
                    	{
                          if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && eTextMobile.getText().toString().length() == 11) {
                              (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(true);
                          } else {
                              (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(false);
                          }
                          // "Next step" only needs both fields non-empty; format checks happen
                          // again on click.
                          if (!TextUtils.isEmpty(eTextMobile.getText().toString())
                                  && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                              (getButton(BTN_ID_NEXT_STEP)).setEnabled(true);
                          } else {
                              (getButton(BTN_ID_NEXT_STEP)).setEnabled(false);
                          }
                    	}else{
                        if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && CldCallNaviUtil.checkMail(eTextMobile.getText().toString())) {
                          (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(true);
                          } else {
                              (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(false);
                          }
                          if (!TextUtils.isEmpty(eTextMobile.getText().toString())
                                  && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
                              (getButton(BTN_ID_NEXT_STEP)).setEnabled(true);
                          } else {
                              (getButton(BTN_ID_NEXT_STEP)).setEnabled(false);
                          }
                    	}
                }

                public void beforeTextChanged(final CharSequence s,
                        final int start, final int count, final int end) {
                }

                public void afterTextChanged(final Editable s) {

                }

            });
        	
            eTextVericode.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					  // Typing in the code field re-evaluates only the next-step button; get-code
					  // availability depends on the first field alone.
					  if (!TextUtils.isEmpty(eTextMobile.getText().toString())
	                                  && !TextUtils.isEmpty(eTextVericode.getText().toString())) {
	                              (getButton(BTN_ID_NEXT_STEP)).setEnabled(true);
	        	                } else {
	        	                    (getButton(BTN_ID_NEXT_STEP)).setEnabled(false);
	        	                }
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
            	
            });
        }
		
		// The time labels are bound with no click listener because they only display the
		// countdown.
		bindControl(LBL_ID_TIME, "lblTime", null);
		bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);

		//比较发送验证码的时间间隔
		long lastTime = SystemClock.uptimeMillis() - LastTimeend;
		if(lastTime < GET_CODE_TIMEOUT * 1000 && LastTimeend != 0){
            mCodeTime = (int)(GET_CODE_TIMEOUT - lastTime/1000);
            startCodeTask();
        }else{
            //发送验证码按钮不显示倒计时,输入框有字符就可用
            getLabel(LBL_ID_SHOW_TIME).setVisible(false);
            getLabel(LBL_ID_TIME).setVisible(false);
            // With no countdown, get-code is enabled for any non-empty text here, which is looser
            // than the 11-digit rule the watcher applies once typing starts.
            if(TextUtils.isEmpty(edtWidgetMobile.getText().toString())){
                (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(false);
            }else{
                (getButton(BTN_ID_GET_VERIFYCODE)).setEnabled(true);
            }
            getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
        }

       //邮箱
       bindControl(IMG_ID_EMAIL, "imgEmail", null, false, false);
       bindControl(LBL_ID_EMAIL, "lblEmail", null, false, false);
       bindControl(BTN_ID_BY_MOBILE, "btnPhone_Password", clickListener, false, false);
       bindControl(BTN_ID_BY_EMAIL, "btnEmail_Password", clickListener, true, true);
       btnEmail_Password = getButton(BTN_ID_BY_EMAIL);
       btnPhone_Password = getButton(BTN_ID_BY_MOBILE);
       imgPhone = getImage("imgPhone");
       imgEmail = getImage("imgEmail");
        
        return false;
    }

    @Override
    protected boolean onClose() {
        // Cancelling the Timer ends its thread, and it cannot schedule tasks again; LastTimeend is
        // left as it is so that a later instance can resume the countdown.
        timer.cancel();
        return super.onClose();
    }

    @Override
    protected String getModeName() {

        // Name of the layout file this mode loads.
        return "L6.lay";
    }
    
    /**
     * Dispatches the result messages from the account layer by msg.what; for the failure ids,
     * msg.obj carries an Integer return code.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // The success toast text depends on whether the code was sent by SMS or by email.
            case 2137: // 获取验证码成功
                if("phone".equals(isemail_phone)){                                 	
                	ToastDialog.showToast(getContext(), getString(R.string.kaccount_get_vericode_success));
                }else{
                	ToastDialog.showToast(getContext(), getString(R.string.kaccount_email_getvericode));
                }
                break;

                case 2138: // 获取验证码失败
                {                                                                               
                    // The countdown is reset before the null check, so the get-code button comes
                    // back even when no return code is attached.
                    resetGetCodeTimer();	//重置时间
                    if(msg.obj == null)
                        return;
                    int retCode = (Integer) msg.obj;
                    switch (retCode) {
                    case 903: // 重复获取验证码
                        ToastDialog.showToast(getContext(), getString(R.string.kaccount_vericode_repeat_get));
                        break;
                        
    
                    case 906: // 获取验证码次数过多
                       if("phone".equals(isemail_phone)){ 
                       	ToastDialog.showToast(getContext(), getString(R.string.kaccount_vericode_timer_more));                            
                     	}else{
                     	ToastDialog.showToast(getContext(), getString(R.string.kaccount_mail_vericode_timer_more));
  		             }
                        break;
    
                    // This group of return codes is reported as a network problem.
                    case 10001:
                    case 10002://网络连接失败
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:                    
                        ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                        break;
                        
                    case 202: // 手机号未绑定
                     	ToastDialog.showToast(getContext(), getString(R.string.kaccount_retrive_pwd_mobile_unbind));
                        break;
                        
                    case 206: // 邮箱未绑定
                     	ToastDialog.showToast(getContext(), getString(R.string.kaccount_retrive_pwd_mail_unbind));
                        break;
                    // Any other return code gets the generic failure toast.
                    default:
                    	ToastDialog.showToast(getContext(), getString(R.string.kaccount_get_vericode_failed));
                    } 
                	
                }
                    break;
                                                    
            case 2139:// 验证码正确
                if(CldProgress.isShowProgress())
                    CldProgress.cancelProgress();
                // mobile and vercode are set just before the check request, so an empty one means
                // no check was started from this screen.
                if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(vercode)){  
                    // 进入下页面
                    Intent intentL5 = new Intent();
					// CldModeL5 receives the flow type, the account string and the verified code
					// as extras.
					intentL5.putExtra("isphone", isemail_phone);
					intentL5.putExtra("strMobile", mobile);
                    intentL5.putExtra("strVerCode", vercode);
                    intentL5.setClass(getActivity(), CldModeL5.class);
                    // The network is checked again before switching modes, and the switch is
                    // skipped when offline.
                    if(CldPhoneNet.isNetConnected() == false){
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HFModesManager.createMode(intentL5);                  
                }
                break;

            case 2140:// 验证码不正确
            {
                // The progress shown on the next-step click is dismissed for both check results.
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // Network-type codes get the network toast; every other code is treated as a wrong
                // code.
                int retCode = (Integer) msg.obj;
                switch (retCode) {
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10100:
                    ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                    break;
                    
                default:
                    Toast.makeText(getContext(), R.string.kaccount_vericode_has_err, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
                break;

            default:
                break;

            }
        }

    }

    /**
     * Routes clicks by widget id; each id must match one passed to bindControl with this listener.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(final HFBaseWidget self) {
            int widgetId = self.getId();
            
            switch (widgetId) {
            case BTN_ID_NEXT_STEP://下一步
            {
                HFEditWidget mobEdit = (HFEditWidget)findWidgetById(EDIT_ID_MOBILE);
                HFEditWidget vericodeEdit = (HFEditWidget)findWidgetById(EDIT_ID_VERICODE);
                // The next-step checks run in a fixed order: fields non-empty, then format, then
                // hide the keyboard, then network, then progress and the request. Each failure
                // shows a toast and returns before any state changes.
                if(mobEdit != null && vericodeEdit != null){
                    String phoneNum = mobEdit.getText().toString();
                    String strVeicode = vericodeEdit.getText().toString();

                    if("phone".equals(isemail_phone)){
                     	if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(strVeicode)) {
	                        Toast.makeText(getContext(), R.string.kaccount_retrive_pwd_mobvericode, Toast.LENGTH_SHORT).show();
	                        return;
                    	}
	                    // Phone numbers are validated by CldKConfigAPI here, while the watcher
	                    // only checks the length.
	                    if (!(CldKConfigAPI.getInstance().isPhoneNum(phoneNum))) {
	                        Toast.makeText(getContext(), R.string.kaccount_input_mobile_err, Toast.LENGTH_SHORT).show();
	                        return;
	                    }
	                    if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                            CldInputMethodHelper.hideSoftInput(getActivity());
                            
                        }
	                    if(CldPhoneNet.isNetConnected() == false){
	                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
	                        return;
	                    }
	                    CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
	                    // These are stored before the asynchronous check so that the 2139 handler
	                    // can forward them.
	                    mobile = phoneNum;
	                    vercode = strVeicode;
	                    CldKAccountAPI.getInstance().checkMobileVeriCode(phoneNum, strVeicode,CldKAccountAPI.CldBussinessCode.RESET_PWD);
                    }else{
                    	if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(strVeicode)) {
                            ToastDialog.showToast(getContext(), getString(R.string.kaccount_retrive_pwd_emailvericode));
                            return;
                        }
                        if (!(CldCallNaviUtil.checkMail(phoneNum))) {
                            ToastDialog.showToast(getContext(), getString(R.string.kaccount_input_email_err));
                            return;
                        }
                        if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                            CldInputMethodHelper.hideSoftInput(getActivity());
                            
                        }
                        if(!CldPhoneNet.isNetConnected()){
                            ToastDialog.showToast(getContext(), getString(R.string.common_network_abnormal));
                            return;
                        }
                        CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
                        mobile = phoneNum;
                        vercode = strVeicode;
                        CldKAccountAPI.getInstance().checkEmailVeriCode(phoneNum, strVeicode, CldKAccountAPI.CldBussinessCode.RESET_PWD);
                    }
                }
            }
                break;
                
            case BTN_ID_GET_VERIFYCODE://获取验证码
            {
                
                // The mobile widget is looked up through CldModeUtils in the current mode, unlike
                // the next-step case.
                HFEditWidget mobEdit = (HFEditWidget)CldModeUtils.findWidgetById(getCurrentMode(),EDIT_ID_MOBILE);
                if(mobEdit != null){
                    String phoneNum = mobEdit.getText().toString();
                    
                    if("phone".equals(isemail_phone)){
                    	if (!(CldKConfigAPI.getInstance().isPhoneNum(phoneNum))) {
	                        Toast.makeText(getContext(), R.string.kaccount_input_mobile_err, Toast.LENGTH_SHORT).show();
	                        return;
                    	}
                    	if(CldPhoneNet.isNetConnected() == false){
	                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
	                        return;
	                    }
	                    // The countdown starts before the request is sent; a 2138 failure message
	                    // resets it through resetGetCodeTimer.
	                    LastTimeend = SystemClock.uptimeMillis();
	                    mCodeTime = GET_CODE_TIMEOUT;
	                    startCodeTask();
	                    if (eTextVericode != null) {
	                        // Focus moves to the code field so the user can type the code as soon
	                        // as it arrives.
	                        eTextVericode.requestFocus();
	                    }
	                    CldKAccountAPI.getInstance().getMobileVeriCode(phoneNum, CldKAccountAPI.CldBussinessCode.RESET_PWD);                    	
                    }else{
                        if (!(CldCallNaviUtil.checkMail(phoneNum))) {
                            ToastDialog.showToast(getContext(), getString(R.string.kaccount_input_email_err));
                            return;
                        }
                        if(CldPhoneNet.isNetConnected() == false){
                            Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The email path records the time and starts the same 60-second countdown
                        // as the phone path.
                        LastTimeend = SystemClock.uptimeMillis();
                        mCodeTime = GET_CODE_TIMEOUT;
                        startCodeTask();
                        if (eTextVericode != null) {
                            eTextVericode.requestFocus();
                        }
                        CldKAccountAPI.getInstance().getEmailVeriCode(phoneNum, CldKAccountAPI.CldBussinessCode.RESET_PWD);  
                    }
                }
                
                
            }
                break;
                
            case BTN_ID_RETURN: {
                // The soft keyboard is hidden before leaving so that it does not stay over the
                // previous mode.
                if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    
                }
                HFModesManager.returnMode();
            }
                break;
            // Switching back to phone mode shows the email switch button and hides this one, so
            // only one switch button is visible at a time.
            case BTN_ID_BY_MOBILE:
            	isemail_phone = "phone";
                imgPhone.setVisible(true);
                imgEmail.setVisible(false);
                btnEmail_Password.setVisible(true);
                btnEmail_Password.setEnabled(true);
                btnPhone_Password.setVisible(false);
				eTextMobile
                        .setHint(getResources().getString(R.string.retrieve_password_text));
				
			break;

            case BTN_ID_BY_EMAIL:
                // Any non-"phone" value selects the email branches.
                isemail_phone = "eamil";
                imgPhone.setVisible(false);
                imgEmail.setVisible(true);
                btnEmail_Password.setVisible(false);
                btnPhone_Password.setVisible(true);
                btnPhone_Password.setEnabled(true);
            	eTextMobile
                        .setHint(getResources().getString(R.string.email_retrieve_password_text));
                // The input type is changed so that the keyboard offers email characters.
                eTextMobile.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);                                                  
        	break;         
                
            default:
                break;
            }
        }

    }
    
    /**
     * The hardware back key is handled on key-up only and consumed, with the same effect as the
     * return button.
     */
    @Override
    protected boolean onMessageProc(final HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // 系统返回键
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            HFModesManager.returnMode();
            return true;
        }
        return super.onMessageProc(eventArgument);
    }
   
   /**
    * Any running task is cancelled first so that repeated requests never run two tick sources at
    * once.
    */
   public void startCodeTask(){
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler
                            .sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        // 以后每隔1000ms调用一次
        timer.schedule(codeTask, 0, 1*1000);

    }
    
   /**
    * Cancelling only the task keeps the shared Timer usable for the next startCodeTask.
    */
   public void cancelCodeTask() {
	   
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }

    /**
     * Clears the saved request time, stops ticking and restores the get-code button with the same
     * enabling rules as the text watcher.
     */
    public void resetGetCodeTimer() {
    	
        // Zero makes a newly created instance skip the resume branch in initControls.
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
         (getButton(BTN_ID_GET_VERIFYCODE)).setVisible(true);
         if("phone".equals(isemail_phone)){
                if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && eTextMobile.getText().toString().length() == 11) {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
                } else {
                getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
                }

         }else{
            if (!TextUtils.isEmpty(eTextMobile.getText().toString()) && CldCallNaviUtil.checkMail(eTextMobile.getText().toString())) {
            	getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
            } else {
            	getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
            }
        }

        // The countdown labels are hidden again, since the get-code button is visible in their
        // place.
        getLabel(LBL_ID_TIME).setVisible(false);
        getLabel(LBL_ID_SHOW_TIME).setVisible(false);
    }

    /**
     * A single Timer thread per instance; it is created when the field is initialized and
     * cancelled in onClose.
     */
    private Timer timer = new Timer("cld-l6-get-code-timer");
    private TimerTask codeTask = null;
}
