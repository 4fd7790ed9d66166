/*
 * Runs the screen that binds a mobile number. It shows either a reminder layer for an already
 * bound number or an entry layer for a new number and verification code. A code request goes
 * through cldCallNaviUtil, and the send button then counts down through a shared Timer whose
 * TimerTask posts to a Handler once per second. The static LastTimeend lets a recreated screen
 * resume that countdown. Complete checks the number and a 6-character code, then calls
 * bindToOtherMobile. Replies arrive as mode messages that restart or reset the countdown, or, on
 * success, store the bound number and open CM_Mode_C1.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.ols.api.CldKCallNaviAPI;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPOffenUsedAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its widgets through integer ids registered with HMIModeUtils, and the click listener
 * below switches on those same ids.
 */
public class CM_Mode_C2 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{

	public static String CurrentCategory = "";
	
	private int operateType = -1;
	private static final int WIDGET_ID_BTN_GET_AUTHCODE   = 4;//获取验证码
	private static final int WIDGET_ID_BTN_GET_COMPLETE = 5; // 完成
	private static final int WIDGET_ID_BTN_SUBMIT = 6; // 确认
	private static final int WIDGET_ID_BTN_CHANGEPHONE = 7; // 修改电话
	
    private HFButtonWidget	btnGetAuthCode = null;
    /**
     * One Timer serves every countdown task for this instance; onDestroy cancels it, after which
     * it accepts no more schedules.
     */
    private Timer timer = new Timer();
    private TimerTask authCodeTimer = null;
    private final static int SEND_UPDATE_AUHCODE_RAMAIN_TIME = 0x5678;	
    /**
     * Full countdown length in seconds after a code is sent; the literal 180 in initControls must
     * stay equal to it.
     */
    private static final int GET_ANTHCODE_TIMEOUT = 180;
    /**
     * Seconds still shown on the button; the handler decrements it once per tick.
     */
    private int TimeStart = GET_ANTHCODE_TIMEOUT;
	
	private final static int WIDGET_ID_EDIT_PHONENO = 2;//输入的手机号码
	private final static int WIDGET_ID_EDIT_AUTHCODE = 3;//验证码
	private final static int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_LAY_NOT_BINDCLDPHONE = 8;
    private static final int WIDGET_ID_LAY_BINDCLDPHONE = 9;
	 
	private String BindCldphone = "";//已经注册的手机号
	private String cldAKeyCallButtonLogin = "";
	private String userinputphoneno = "";
	String userinputauthcode = "";
    /**
     * Static, so it outlives this instance: the uptime in milliseconds of the last code request,
     * or 0 when no countdown is pending.
     */
    private static long LastTimeend = 0;
	private HFEditWidget editWidget = null;
	private HFEditWidget editWidget1 = null;
	private HFAnimationWidget registeAnimation = null;
	
	private CldCallNaviUtil cldCallNaviUtil;

	@Override
	protected String getModeName() {
		return "C2.lay";
	}

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();		
    	// Null when the extra is absent, and null picks the entry layer in initWidgtVisible, so
    	// this must be read before that call.
    	BindCldphone = intent.getStringExtra("BindCldphone");
    	cldAKeyCallButtonLogin = intent.getStringExtra("cldAKeyCallButtonLogin");
    	initWidgtVisible();
		cldCallNaviUtil = CldCallNaviUtil.getInstance(this);
		initControls();
		return true;
	}

	private boolean initControls() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sysEnv = NaviAppCtx.getHPSysEnv();
        
        //控件事件 
        HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
        
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnSetCellphone", ctrlClickListener, true, true);//返回
        HMIModeUtils.initControl(WIDGET_ID_BTN_GET_COMPLETE, this, "btnComplete", ctrlClickListener, true, true);//完成
        HMIModeUtils.initControl(WIDGET_ID_BTN_SUBMIT, this, "btnSubmit", ctrlClickListener, true, true);//确认按钮
        HMIModeUtils.initControl(WIDGET_ID_BTN_CHANGEPHONE, this, "btnChangePhone", ctrlClickListener, true, true);//修改电话
    	 
        registeAnimation = (HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation1");
		registeAnimation.setVisible(false);

		// The label is filled only when the extra is a valid phone number; a non-null but invalid
		// value still shows the reminder layer with its label untouched.
		if (BindCldphone != null && CldKConfigAPI.getInstance().isPhoneNum(BindCldphone))
		{
			//赋值
			HFLabelWidget lblCellphone = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblCellphone");
			if(lblCellphone != null)
			{    			
				lblCellphone.setText(BindCldphone);
			}
		}
		
		editWidget =(HFEditWidget)HMIModeUtils.findWidgetByName(this, "edtSetCellphone1");
		((EditText) editWidget.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
		editWidget.getObject().setEnabled(true);
		((EditText) editWidget.getObject()).setHint("请输入手机号");
		editWidget.setInputType(4);		
		
		editWidget1 =(HFEditWidget)HMIModeUtils.findWidgetByName(this, "edtSetCellphone2");
		((EditText) editWidget1.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
		editWidget1.getObject().setEnabled(true);
		((EditText) editWidget1.getObject()).setHint("请输入验证码");
		
		btnGetAuthCode = (HFButtonWidget)HMIModeUtils.findWidgetByName(this, "btnVerificationCode");        
		editWidget1.setInputType(4);
		editWidget.setCursorResource(R.drawable.input_cursor);
		editWidget1.setCursorResource(R.drawable.input_cursor);
        //重置button状态
        long Timenow = SystemClock.uptimeMillis();    		
		
		// Resumes a countdown started on an earlier visit: if 45,999 ms have passed, integer
		// division gives 45, so TimeStart = 180 - 45 = 135. The button is then registered with its
		// final flag false instead of true as in the else branch.
		if((Timenow - LastTimeend) < 1000*180 && LastTimeend != 0)
		{
			TimeStart = (int) (180 - ((Timenow - LastTimeend)/1000));
			HMIModeUtils.initControl(WIDGET_ID_BTN_GET_AUTHCODE, this, "btnVerificationCode", ctrlClickListener, true, false);
			startTask();
		}
		else
		{
			HMIModeUtils.initControl(WIDGET_ID_BTN_GET_AUTHCODE, this, "btnVerificationCode", ctrlClickListener, true, true);
		}

        //消息事件监听器
        setOnMessageListener(new HMIOnMessageListener());
        return true;
	}
	
    private void initWidgtVisible(){
        // Exactly one of the two layers is visible: a non-null bound number shows the reminder,
        // otherwise the entry form.
        if(BindCldphone != null){
            HMIModeUtils.initLayer(WIDGET_ID_LAY_NOT_BINDCLDPHONE, this, "laySetCellphone", false);
            HMIModeUtils.initLayer(WIDGET_ID_LAY_BINDCLDPHONE, this, "layRemind", true);
        } else {
            HMIModeUtils.initLayer(WIDGET_ID_LAY_BINDCLDPHONE, this, "layRemind", false);
            HMIModeUtils.initLayer(WIDGET_ID_LAY_NOT_BINDCLDPHONE, this, "laySetCellphone", true);
        }
    }
    
    protected void changeUI() {
    }

	/**
	 * Starts and shows, or stops and hides, the progress animation; it does nothing if the widget
	 * lookup failed.
	 */
	private void updateregisteAnimation(boolean val)
	{
		if (registeAnimation != null)
		{
			if (val)
			{
				registeAnimation.start();
				registeAnimation.setVisible(true);
			}
			else
			{
				registeAnimation.stop();
				registeAnimation.setVisible(false);
			}
		}
	}
	
    /**
     * 重置获取验证码按钮Timer
     */
	public void ResetGetAuthCodeTimer()
	{
		// Clearing the static time stops a later initControls from resuming a countdown.
		LastTimeend = 0;
		cancelTask();
		btnGetAuthCode.setEnabled(true);
		btnGetAuthCode.setText("获取验证码");
		TimeStart = GET_ANTHCODE_TIMEOUT;
	}
	
	public void cancelTask()
	{
    	if(authCodeTimer != null)
    	{
    		authCodeTimer.cancel();
    		authCodeTimer = null;
    	}
	}
	
	public void startTask()
	{
		// Cancelling first keeps a single task ticking; two live tasks would each decrement
		// TimeStart and halve the countdown.
		cancelTask();
		
		authCodeTimer = new TimerTask()
    	{
    		public void run()
    	    {
 		   		// Runs on the Timer thread, so it only posts a message; the Handler, built with
 		   		// the constructing thread's looper, does the widget work.
 		   		handlerAuthCode.sendEmptyMessage(SEND_UPDATE_AUHCODE_RAMAIN_TIME);
    	    }
    	};
		
    	// Zero delay makes the first tick show the current value at once, then every 1000 ms.
    	timer.schedule(authCodeTimer, 0,1000);//每整秒
	}
	
    Handler handlerAuthCode = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		if(msg.what == SEND_UPDATE_AUHCODE_RAMAIN_TIME)
    		{
                // The value is shown before it is decremented: from 2 the button reads 2秒, 1秒, 0秒,
                // and the tick that shows 0 also resets the button, so a 180-second run takes 181
                // ticks.
                String playText = String.valueOf(TimeStart) + "秒";
                btnGetAuthCode.setText(playText);
                
                if (TimeStart <= 0)
                {
                	ResetGetAuthCodeTimer();
                }
                else
                {
                	TimeStart--;
                }
    		}
    	}
    };


    
    private void beginRegistePhone() 
    {	
		Thread Getanthcode = new Thread(new Runnable() {
	        public void run(){  //获取验证码
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				int ret = 0;
				
				if(ret == 1)
				{
					HFModesManager.sendMessage(null, 10100, 0, null);
				}
				else if(ret == -4)
				{
					HFModesManager.sendMessage(null, 10110, 0, null);
				}
				else if(ret == -3)
				{
					HFModesManager.sendMessage(null, 10102, 0, null);
				}    			
				else if(ret == -10000)
				{
					HFModesManager.sendMessage(null, 10111, 0, null);
				} 
				else if(ret == -2)
				{
					HFModesManager.sendMessage(null, 10101, 0, null);
				} 
				else if(ret == -254)
				{
					HFModesManager.sendMessage(null, 10103, 0, null);
				}
				else
				{
					HFModesManager.sendMessage(null, 10099, 0, null);
				}
				
	        }
    	});
		Getanthcode.start();
    }
    
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
    
	@Override
	public void onResume() 
	{
		// Hides any animation left running when the screen comes back to the front.
		updateregisteAnimation(false);
		super.onResume();
	}
  
	@Override
    protected boolean onClose()
	{
		// Only the task stops here; LastTimeend is kept, so reopening within 180 seconds resumes
		// the countdown from the elapsed time.
		cancelTask();
		
		((EditText) editWidget.getObject()).clearFocus();
		((EditText) editWidget1.getObject()).clearFocus();
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) editWidget.getObject()).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText) editWidget1.getObject()).getWindowToken(), 0);

		updateregisteAnimation(false);
		return super.onClose();
	}

	@Override
	public void onDestroy()
	{
		// Ends the Timer thread itself, not just the current task.
		timer.cancel();
		super.onDestroy();
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface
	{
		
		@Override
		public void onClick(HFBaseWidget sender) 
		{
			switch (sender.getId()) 
			{
			// Only the two buttons that reach the server check the network, and a click is dropped
			// when the no-network prompt is shown.
			case WIDGET_ID_BTN_GET_COMPLETE:
			case WIDGET_ID_BTN_GET_AUTHCODE:
				if(HMIModeUtils.isPromptNoNet())
				{
					return ;
				}
				break;
			default:
				break;
			}
			
			switch (sender.getId()) 
			{
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_GET_AUTHCODE://获取验证码					
				// Stored in a field because message 8 reads it later to record the bound number.
				userinputphoneno = editWidget.getText().toString().trim();
				// Both an empty string and a value rejected by isPhoneNum lead to the wrong-number
				// toast.
				if(!TextUtils.isEmpty(userinputphoneno) && CldKConfigAPI.getInstance().isPhoneNum(userinputphoneno))
				{
					//获取验证码
					btnGetAuthCode.setEnabled(false);
					// The button stays disabled until a reply arrives: message 6 re-enables it,
					// while messages 5 and 7 start a countdown.
					cldCallNaviUtil.getIdentifyCode(userinputphoneno);
				}
				else
				{
					Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case WIDGET_ID_BTN_GET_COMPLETE://完成
				
				userinputphoneno = editWidget.getText().toString().trim();
				if(!TextUtils.isEmpty(userinputphoneno) && CldKConfigAPI.getInstance().isPhoneNum(userinputphoneno))
				{
					userinputauthcode = editWidget1.getText().toString().trim();
					// An empty code and a code of the wrong length give different toasts; any
					// length other than 6 is refused before the request.
					if(userinputauthcode.length() == 0)
					{
						Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
						return ;
					}
					if(userinputauthcode.length() != 6)
					{
						Toast.makeText(getActivity(), "验证码有误 ", Toast.LENGTH_SHORT).show();
						
						return ;
					}
					//隐藏键盘
					((EditText) editWidget.getObject()).clearFocus();
					((EditText) editWidget1.getObject()).clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditText) editWidget.getObject()).getWindowToken(), 0);
					imm.hideSoftInputFromWindow(((EditText) editWidget1.getObject()).getWindowToken(), 0);
					
					// The animation and progress dialog stay up until message 8 or 9 closes them.
					updateregisteAnimation(true);
					HFModesManager.showProgress("正在绑定手机...");//显示等待进度条
					// The current PPT mobile is passed only when it is a valid number; otherwise
					// an empty string goes in its place.
					if (TextUtils.isEmpty(CldKCallNaviAPI.getInstance().getPptMobile()) 
							|| !CldKConfigAPI.getInstance().isPhoneNum(CldKCallNaviAPI.getInstance().getPptMobile())) {
						cldCallNaviUtil.bindToOtherMobile(userinputauthcode, userinputphoneno, "");							
					} else {
						cldCallNaviUtil.bindToOtherMobile(userinputauthcode, userinputphoneno, CldKCallNaviAPI.getInstance().getPptMobile());							
					}
				}
				else
                {
					Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
				break;
				
            case WIDGET_ID_BTN_SUBMIT:
            	// Submit only copies the bound number into the field read on success; it sends no
            	// request itself.
            	userinputphoneno = BindCldphone;
                break;
            case WIDGET_ID_BTN_CHANGEPHONE:
            	//显示修改号码的界面
                HMIModeUtils.setLayerVisible(CM_Mode_C2.this, WIDGET_ID_LAY_BINDCLDPHONE, false);
                HMIModeUtils.setLayerVisible(CM_Mode_C2.this, WIDGET_ID_LAY_NOT_BINDCLDPHONE, true);
                break;
			default:
				break;
			}
		}
	}
	
	
	//UI更新
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
	{
		@Override
		public void OnHandleMessage(Context context, Message msg) 
		{
			switch (msg.what)
			{
			//获取验证码
			case 5: 
				//已经发送
				Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
				// Code sent: records the request time for resuming and starts the full 180-second
				// countdown.
				btnGetAuthCode.setEnabled(false);
				LastTimeend = SystemClock.uptimeMillis();
			    TimeStart = GET_ANTHCODE_TIMEOUT;
			    btnGetAuthCode.setText(String.valueOf(TimeStart) + "秒");
			    startTask();
				break;
			case 7: 
				//请稍后再试
				Toast.makeText(getActivity(), "请稍后再试...", Toast.LENGTH_LONG).show();
				btnGetAuthCode.setEnabled(false);
				LastTimeend = SystemClock.uptimeMillis();
		        // Try-later reply: a 60-second countdown, but LastTimeend is set as for a send, so
		        // a screen reopened later computes its remaining time from 180.
		        TimeStart = 60;
		        btnGetAuthCode.setText(String.valueOf(TimeStart) + "秒");
		        startTask();
				break;
			case 6: 
				//获取验证码失败
				Toast.makeText(getActivity(), "验证码发送失败", Toast.LENGTH_SHORT).show();
				// Send failed: clears the countdown state and re-enables the button right away.
				ResetGetAuthCodeTimer();
				break;
			case 8://绑定成功
			    // The progress dialog is closed only when one is showing, so a reply arriving with
			    // no dialog open is still handled.
			    if (HFModesManager.isShowingProgress())
			    {
			        HFModesManager.closeProgress();
			    }
			    updateregisteAnimation(false);
			    ResetGetAuthCodeTimer();
			    // Nothing is stored or opened unless the kept number is valid; the bound-number
			    // list is replaced by a single-element list holding it.
			    if (!TextUtils.isEmpty(userinputphoneno) && CldKConfigAPI.getInstance().isPhoneNum(userinputphoneno)) {
		            List<String> mobiles = new ArrayList<String>();
		            mobiles.add(userinputphoneno);
		            CldKCallNaviAPI.getInstance().updateBindMobile(mobiles);
		            Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
		            Intent intent = new Intent();
		            intent.setClass(getActivity(), CM_Mode_C1.class);
		            HFModesManager.createMode(intent);
	                NaviAppUtil.onUmengEvent("CMOK_REG");
		        }
				break;
			case 9://绑定服务失败
	             if (HFModesManager.isShowingProgress())
                 {
                     HFModesManager.closeProgress();
                 }
                updateregisteAnimation(false);
                // On a failed bind the countdown is reset too, so a fresh code can be requested at
                // once.
                ResetGetAuthCodeTimer();
                CldDialog.showToast(getContext(), "验证码有误"); // 自制的Toast
				break;
			default:
				break;
			}
		}
	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface
	{
		@Override
		public void OnClick(HFBaseWidget sender,
				HFLayerWidget layer, int groupIndex) 
		{
			new HPOffenUsedAPI.HPOffenUsedItem();
		}
	}
}
