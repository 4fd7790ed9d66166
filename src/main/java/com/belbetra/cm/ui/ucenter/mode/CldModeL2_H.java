/*
 * Drives a two-tab login screen: one tab logs in with a mobile number and an SMS verification
 * code, the other with a username and password. initControls binds the widgets and wires one text
 * watcher that recomputes which buttons are enabled, and switchLay decides which layer is shown. A
 * get-code click starts a java.util.Timer task that posts a message each second to codeHandler,
 * which updates the countdown labels until it reaches zero and calls resetGetCodeTimer. Requests
 * go through the account API, and their results return as numbered messages to
 * HMIOnMessageListener, which cancels the progress dialog, shows toasts and leaves the screen on
 * success.
 */
package com.belbetra.cm.ui.ucenter.mode;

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

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL2_H extends BaseHFModeFragment {

	private final String TAG = "CldModeL2_H";
	
	/**
	 * Widget and layer ids passed to bindLayer and bindControl and matched in the click switch, so
	 * each must stay distinct.
	 */
	private final int LAY_ID_TITLEBAR = 1;
	private final int BTN_ID_PHONE = 2;
	private final int BTN_ID_ACCOUNT = 3;
	private final int BTN_ID_RETURN = 4;
	private final int IMG_ID_SWITCH = 5;
	private final int LAY_ID_MOBILE = 6;
	private final int EDIT_ID_MOBILE = 7;
	private final int EDIT_ID_VERIFYCODE = 8;
	private final int BTN_ID_GET_VERIFYCODE = 9;
	private final int BTN_ID_PHONE_LOGIN = 10;
	private final int LAY_ID_ACCOUNT = 11;
	private final int EDIT_ID_USERNAME = 12;
	private final int EDIT_ID_PASSWORD = 13;
	private final int BTN_ID_ACCOUNT_LOGIN = 14;
	/**
	 * Index of the visible tab: 0 for phone login, 1 for account login; switchLay sets it and
	 * checkEditTextStatus branches on it.
	 */
	private int curLay = 0;
	/**
	 * Uptime in ms of the last code request, or 0 when no countdown is pending. Being static, it
	 * outlives this instance, so a reopened screen can resume the countdown in initControls.
	 */
	private static long LastTimeend = 0;

	private HFEditWidget edtWidgetMobile;
	private HFEditWidget edtWidgetVericode;
	private EditText eTextMobile;
	private EditText eTextVericode;

	private HFEditWidget edtWidgetUserName;
	private HFEditWidget edtWidgetPassword;
	private EditText eTextUserName;
	private EditText eTextPWD;

	/**
	 * Starts true; when false, the phone-login click shows a toast and sends nothing.
	 */
	private boolean isArgeementChecked = true;

	/**
	 * Slide the tab indicator image right by the phone button's width and back again; both are
	 * built in initControls.
	 */
	private TranslateAnimation switchAnim;
	private TranslateAnimation switchBackAnim;

	private static final int UPDATE_CODE_RAMAIN_TIME = 101;
	private HFLabelWidget lblToObtain;
	private HFLabelWidget lblTime;
	private Handler codeHandler;

	private static final int GET_CODE_TIMEOUT = 60;
	/**
	 * Seconds left on the countdown; each tick shows it and then decrements it.
	 */
	private int mCodeTime = GET_CODE_TIMEOUT;

	/**
	 * Runs codeTask on its own thread, which only posts messages; all widget changes happen in
	 * codeHandler.
	 */
	private Timer timer = new Timer();
	private TimerTask codeTask = null;

	@Override
	protected String getModeName() {
		return "L2.lay";
	}


    @Override
    protected boolean onInit() {
        CldLog.p("CldModeL2_H---onInit");
		initLayers();
        initControls();
        // 更新获取验证码倒计时时间
        codeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_CODE_RAMAIN_TIME:
                        ((HFButtonWidget)findWidgetById(BTN_ID_GET_VERIFYCODE)).setEnabled(false);
                        CldModeUtils.setWidgetVisible(false, getButton(BTN_ID_GET_VERIFYCODE));
                        CldModeUtils.setWidgetVisible(true, lblToObtain, lblTime);
                        lblTime.setText(mCodeTime + "秒");
                        if (mCodeTime <= 0) {
                            resetGetCodeTimer();
                        }else{
                            mCodeTime --;                            
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        
        return super.onInit();
    }


	@Override
	protected boolean initLayers() {
		// The third argument gives the starting visibility; the account layer stays hidden until
		// switchLay(1).
		bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
		bindLayer(LAY_ID_MOBILE, "layMobile", true);
		bindLayer(LAY_ID_ACCOUNT, "layAccount", false);
		return true;
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener	listener = new HMIOnCtrlClickListener();
		EditTextWatcher mTextWatcher = new EditTextWatcher();
		setOnMessageListener(new HMIOnMessageListener());

		// 标题栏
		bindControl(BTN_ID_RETURN, "btnLeft", listener);
		bindControl(BTN_ID_PHONE, "btnPhone", listener);

		// 手机号登录区
		bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", listener);
		bindControl(BTN_ID_PHONE_LOGIN, "btnLogin", listener);

		bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
		lblToObtain = getLabel("lblToObtain");
		lblTime = getLabel("lblTime");
		edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
		if (edtWidgetMobile != null) {
			edtWidgetMobile.setAutoSetText(false);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
			
			// 为输入框添加键盘回车按钮监听
			eTextMobile = (EditText)edtWidgetMobile.getObject();
			// Accepts only unsigned digits and a decimal point; the code field below uses the same
			// rule.
			eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
			// One watcher instance serves all four fields, so any edit recomputes the button
			// states of the current tab.
			eTextMobile.addTextChangedListener(mTextWatcher);
			setEditInput(eTextMobile);
		}
		
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", listener);
		
		edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
		if (edtWidgetVericode != null) {
			edtWidgetVericode.setAutoSetText(false);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
			
			// 为输入框添加键盘回车按钮监听
			eTextVericode = (EditText)edtWidgetVericode.getObject();
			eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
			eTextVericode.addTextChangedListener(mTextWatcher);
			setEditInput(eTextVericode);
		}

		// 图片切换及动画
		bindControl(IMG_ID_SWITCH, "imgSwitch", null, true, true);
		// The slide distance is the phone tab button's width, read after the buttons are bound.
		int moveLen = getButton(BTN_ID_PHONE).getBound().getWidth();
		switchAnim = new TranslateAnimation(0,
				moveLen, 0, 0);
		switchAnim.setDuration(200);
		switchAnim.setFillAfter(true);// 设置动画在动画结束后保持住结束时的位置
		
		switchBackAnim = new TranslateAnimation(moveLen, 0, 0, 0);
		switchBackAnim.setDuration(200);
		switchBackAnim.setFillAfter(true);

		// 账号登录区
		bindControl(BTN_ID_ACCOUNT, "btnAccount", listener);

		bindControl(EDIT_ID_USERNAME, "edtImport", listener);
		edtWidgetUserName = (HFEditWidget) findWidgetById(EDIT_ID_USERNAME);
		if (edtWidgetUserName != null) {
			edtWidgetUserName.setAutoSetText(false);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_USERNAME);
			// Prefills the saved login name from the account API; switchLay(1) fills it again each
			// time the account tab opens.
			String userName = CldKAccountAPI.getInstance().getLoginName();
			if (!TextUtils.isEmpty(userName)) {
				edtWidgetUserName.setText(userName);
			}
			
			// 为输入框添加键盘回车按钮监听
			eTextUserName = (EditText)edtWidgetUserName.getObject();
			eTextUserName.addTextChangedListener(mTextWatcher);
			setEditInput(eTextUserName);
		}
		
		bindControl(EDIT_ID_PASSWORD, "edtPassword", listener);
		edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
		if (edtWidgetPassword != null) {
			edtWidgetPassword.setAutoSetText(false);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_PASSWORD);
			String  passWord =	CldKAccountAPI.getInstance().getLoginPwd();
			if (!TextUtils.isEmpty(passWord)) {
				edtWidgetPassword.setText(passWord);
			}
			
			// 为输入框添加键盘回车按钮监听
			eTextPWD = (EditText)edtWidgetPassword.getObject();
			// Masks both the prefilled and the typed password.
			eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eTextPWD.addTextChangedListener(mTextWatcher);
			setEditInput(eTextPWD);
		}
		
		bindControl(BTN_ID_ACCOUNT_LOGIN, "btnLogin1", listener);
		
		// 设置按钮初始状态
		getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
		getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
		getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
		
		// 通用横屏控件
		CldModeUtils.initCommonLandControls(getCurrentMode(), listener);
		
		getLayer("layInput1").setVisible(false);

		// 距上次获取验证码不足60秒时，继续倒计时
		long Timenow = SystemClock.uptimeMillis();
		// Resumes a countdown begun less than 60 s ago, possibly by an earlier instance. Example:
		// 23,500 ms elapsed gives 23,500 / 1000 = 23 by integer division, so mCodeTime = 60 - 23 =
		// 37.
		if (Timenow - LastTimeend < 60 * 1000 && LastTimeend != 0) {
			mCodeTime = (int) (GET_CODE_TIMEOUT - (Timenow - LastTimeend) / 1000);
			getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			CldModeUtils.setWidgetVisible(false,  getButton(BTN_ID_GET_VERIFYCODE));
	        CldModeUtils.setWidgetVisible(true, lblToObtain, lblTime);
			// codeHandler is assigned only after initControls returns, so the task's null check
			// drops ticks until then, and mCodeTime is not decremented for them.
			startCodeTask();
		} else {
			// No pending countdown: the get-code button is enabled only if the number field is
			// non-blank after trim.
			String phoneNumber;
			if (edtWidgetMobile == null) {
				phoneNumber = "";
			} else {
				phoneNumber = edtWidgetMobile.getText().toString().trim();
			}
			
			if (TextUtils.isEmpty(phoneNumber)) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}else{
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			}
			
			 CldModeUtils.setWidgetVisible(true,  getButton(BTN_ID_GET_VERIFYCODE));
			 CldModeUtils.setWidgetVisible(false, lblToObtain, lblTime);

		}
		


		CldModeUtils.setHBGlineBackColor(this, "layNavBg2");

		// 切换至某一分页
		switchLay(curLay);

		return true;
	}
	
	// 为输入框绑定键盘回车按钮监听
	private void setEditInput(EditText edit) {
		if (edit != null) {
			// The listener returns true for every editor action, consuming it; only DONE also
			// hides the keyboard.
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if ((actionId == EditorInfo.IME_ACTION_DONE)) {
						CldInputMethodHelper.hideSoftInput(CldModeL2_H.this.getActivity());
					}
					return true;
				}
			});
		}
	}

	/**
	 * Shows tab 0 (phone) or, for any other value, the account tab, hiding the soft keyboard
	 * first. The indicator animates only when the tab really changes, since each animation starts
	 * from a fixed position and fillAfter holds the image at its end.
	 */
	private void switchLay(int layIndex) {
		CldLog.p("CldModeL2_H---switchLay-" + layIndex);
		CldInputMethodHelper.hideSoftInput(getActivity());
		switch (layIndex) {// 手机号登录
		case 0:
			if (curLay == 1) {
				((ImageView) getImage(IMG_ID_SWITCH).getObject()).startAnimation(switchBackAnim);// 开始动画
			}
			curLay = 0;
			findWidgetById(BTN_ID_PHONE).setSelected(true);
			findWidgetById(BTN_ID_ACCOUNT).setSelected(false);

			CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_MOBILE, true);
			CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_ACCOUNT, false);
			break;
		default:// 账号登录
			if (curLay == 0) {
				((ImageView) getImage(IMG_ID_SWITCH).getObject()).startAnimation(switchAnim);
			}
			curLay = 1;
			findWidgetById(BTN_ID_ACCOUNT).setSelected(true);
			findWidgetById(BTN_ID_PHONE).setSelected(false);

			CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_MOBILE, false);
			CldModeUtils.setLayerVisible(getCurrentMode(), LAY_ID_ACCOUNT, true);

			// Rewrites the saved credentials into the fields on every switch to this tab,
			// replacing anything typed there before.
			String userName = CldKAccountAPI.getInstance().getLoginName();
			if (!TextUtils.isEmpty(userName) && edtWidgetUserName != null) {
				edtWidgetUserName.setText(userName);
			}
			
			String  passWord =	CldKAccountAPI.getInstance().getLoginPwd();
			if (!TextUtils.isEmpty(passWord) && edtWidgetPassword != null) {
				edtWidgetPassword.setText(passWord);
			}
			break;
		}
	}
	
	// 检查输入框内容，设置按钮可用性
	private void checkEditTextStatus() {
		// Fields count as empty after trim, so "  " keeps buttons disabled; the click handlers
		// read the untrimmed text.
		if (curLay == 0) {// 手机号登录
			String phoneNumber;
			if (edtWidgetMobile == null) {
				phoneNumber = "";
			} else {
				phoneNumber = edtWidgetMobile.getText().toString().trim();
			}
			String authCode;
			if (edtWidgetVericode == null) {
				authCode = "";
			} else {
				authCode = edtWidgetVericode.getText().toString().trim();
			}

			// 验证按钮状态
			if (!TextUtils.isEmpty(phoneNumber)) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			} else {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			}
			
			// 登录按钮状态
			if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(authCode)) {
				getButton(BTN_ID_PHONE_LOGIN).setEnabled(true);
			} else {
				getButton(BTN_ID_PHONE_LOGIN).setEnabled(false);
			}
		} else if (curLay == 1){// 账号登录
			String userName;
			if (edtWidgetUserName == null) {
				userName = "";
			} else {
				userName = edtWidgetUserName.getText().toString().trim();
			}
			String passWord;
			if (eTextPWD == null) {
				passWord = "";
			} else {
				passWord = eTextPWD.getText().toString().trim();
			}
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
				getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(true);
			} else {
				getButton(BTN_ID_ACCOUNT_LOGIN).setEnabled(false);
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("CldModeL2_H---onReEnter");
		return super.onReEnter();
	}

	@Override
	public boolean onClose() {
		CldLog.p("CldModeL2_H---onClose");
		// Stops the timer thread so no further ticks reach codeHandler once the screen closes.
		timer.cancel();
		return super.onClose();
	}

	@Override
	public void onPause() {
		CldLog.p("CldModeL2_H---onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeL2_H---onResume");
		super.onResume();
	}

	@Override
	protected void changeOrientation(int curOrientation) {

	}

	public void startCodeTask(){
	    // Cancelling any earlier task first keeps two tasks from ticking together, which would
	    // decrement the countdown twice a second.
	    cancelCodeTask();
	    
	    codeTask = new TimerTask() {
            @Override
            public void run() {
                if(codeHandler!=null){
                    codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        // 第一次执行时无延迟 每次执行间隔一秒
        timer.schedule(codeTask, 0, 1000);
	}
	
	/**
	 * Setting the field to null makes repeated calls do nothing.
	 */
	public void cancelCodeTask(){
	    if(codeTask!=null){
	        codeTask.cancel();
	        codeTask = null;
	    }
	}
	
	public void resetGetCodeTimer(){
	    // Clearing LastTimeend keeps a reopened screen from resuming this countdown; the rest
	    // restores the full 60 s and the visible get-code button.
	    LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        CldModeUtils.setWidgetVisible(true, getButton(BTN_ID_GET_VERIFYCODE));
        CldModeUtils.setWidgetVisible(false, lblToObtain, lblTime);
        ((HFButtonWidget)findWidgetById(BTN_ID_GET_VERIFYCODE)).setEnabled(true);
        ((HFButtonWidget)findWidgetById(BTN_ID_GET_VERIFYCODE)).setText("获取验证码");
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	protected boolean onMessageProc(
			hmi.packages.HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {// 按键事件
			hmi.packages.HPWidgetEvent.HPWidgetKeyArgument keyEvent = event
					.getKeyEventArgs();
			// Acting only on the key-up subtype means one back press triggers one return.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {// 返回键
				CldInputMethodHelper.hideSoftInput(CldModeL2_H.this.getActivity());
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	/**
	 * Handles clicks for all bound controls; the shared landscape handler runs first, and a true
	 * result ends the click.
	 */
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// 1.公用的处理
			if (CldModeUtils.onCommClickLandHandler(CldModeL2_H.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(),
					getResources(), getApplication()))
				return;

			// 2.针对每个模块独立处理
			switch (sender.getId()) {
			// Reached only when onCommClickLandHandler returned false for this id.
			case BTN_ID_RETURN:
			{
				CldInputMethodHelper.hideSoftInput(CldModeL2_H.this.getActivity());
				HFModesManager.returnMode();
			}
				break;
			case BTN_ID_PHONE:
				switchLay(0);
				break;
			case BTN_ID_ACCOUNT:
				switchLay(1);
				break;
			case BTN_ID_PHONE_LOGIN:
			{
				if (!isArgeementChecked) {
					Toast.makeText(getContext(), R.string.kaccount_login_mobile_agree,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				HFEditWidget editMobile = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_MOBILE);
				HFEditWidget editVeriCode = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_VERIFYCODE);

				// Widgets are looked up again through the current mode; if either is missing, the
				// click does nothing.
				if (editMobile != null && editVeriCode != null) {
					String strMobile = editMobile.getText().toString();
					String strVeriCode = editVeriCode.getText().toString();
					if (TextUtils.isEmpty(strMobile)
							|| TextUtils.isEmpty(strVeriCode)) {
						Toast.makeText(getContext(),
								R.string.kaccount_ensure_input_empty,
								Toast.LENGTH_SHORT).show();

						return;
					}
					// The untrimmed text is both validated and sent.
					if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
						Toast.makeText(getContext(),
								R.string.kaccount_input_mobile_err,
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					// 手机号验证码登录
					CldProgress.showProgress("正在登录...");
					// The result arrives later as a message to HMIOnMessageListener, which cancels
					// this progress dialog.
					CldKAccountAPI.getInstance().fastLogin(strMobile, strVeriCode);

				}
			}
				break;
			case BTN_ID_GET_VERIFYCODE:
				HFEditWidget editMobile = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_MOBILE);
				
				if (editMobile != null) {
					String strMobile = editMobile.getText().toString();
					if (!CldKConfigAPI.getInstance().isPhoneNum(strMobile)) {
						Toast.makeText(getContext(),
								R.string.kaccount_login_mobile_err,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!CldPhoneNet.isNetConnected()) {
						Toast.makeText(getContext(),
								R.string.common_network_abnormal,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The countdown starts before the request and whatever its outcome, so after a
					// failed request the button stays hidden until the timer ends.
					LastTimeend = SystemClock.uptimeMillis();
					mCodeTime = GET_CODE_TIMEOUT;
					startCodeTask();
					
					// 请求验证码
					CldKAccountAPI
							.getInstance()
							.getMobileVeriCode(
									strMobile,
									CldKAccountAPI.CldBussinessCode.FAST_LOGIN);
				}
				break;
			case BTN_ID_ACCOUNT_LOGIN:
			{
				HFEditWidget editUsername = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_USERNAME);
				HFEditWidget editPassword = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_PASSWORD);
				if (editUsername != null && editPassword != null) {
					String strUsername = editUsername.getText().toString();
					String strPassword = editPassword.getText().toString();

					if (TextUtils.isEmpty(strUsername)
							|| TextUtils.isEmpty(strPassword)) {
						Toast.makeText(getContext(),
								R.string.kaccount_ensure_input_empty,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Rejects any space in either value. Example: "ab c" becomes "abc", the two
					// strings differ, and a toast appears instead of a login. The button can be
					// enabled for "abc " because the watcher trims, but this check still rejects
					// it.
					String tempName = strUsername.replaceAll(" ", "");
					String tempPwd = strPassword.replaceAll(" ", "");
					
					if (strUsername.equals(tempName) && strPassword.equals(tempPwd)) {
						// 显示进度，发送登录请求
						CldProgress.showProgress("正在登录...");
						CldKAccountAPI.getInstance().login(strUsername, strPassword);
					}else {
						Toast.makeText(getContext(),
								R.string.kaccount_login_ensure_userpwd,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			}
		}

	}

	/**
	 * Receives result messages for the requests sent from the click listener; each login outcome
	 * cancels a pending progress dialog first.
	 */
	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context cxt, Message msg) {
			// msg.obj carries an Integer result code; when it is null, the failure cases show no
			// toast.
			switch (msg.what) {
			case 2076:// 获取验证码成功
				Toast.makeText(getContext(),
						R.string.kaccount_get_vericode_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 2077:// 获取验证码失败
				if (msg.obj != null) {
					int result = (Integer) msg.obj;
					switch (result) {
					case 903:// 重复获取验证码
						Toast.makeText(getContext(),
								R.string.kaccount_vericode_repeat_get,
								Toast.LENGTH_SHORT).show();
						break;
					case 906:// 获取验证码次数过多
						Toast.makeText(getContext(),
								R.string.kaccount_vericode_timer_more,
								Toast.LENGTH_SHORT).show();
						break;
					// These result codes all map to the network-error toast.
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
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
				}
				break;
			// Closes any progress dialog and returns to the previous mode.
			case 2078:
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();
				HFModesManager.returnMode();
				break;
			case 2079:// 手机号快速登录失败
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();

				if (msg.obj != null) {
					int result = (Integer) msg.obj;
					switch (result) {
					case 907:// 验证码无效
						Toast.makeText(getContext(),
								R.string.kaccount_vericode_has_invalid,
								Toast.LENGTH_SHORT).show();
						break;
					case 908:// 验证码错误
						Toast.makeText(getContext(),
								R.string.kaccount_vericode_err,
								Toast.LENGTH_SHORT).show();
						break;
					case 909:// 验证码已经使用
						Toast.makeText(getContext(),
								R.string.kaccount_vericode_has_used,
								Toast.LENGTH_SHORT).show();
						break;
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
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
				}
				break;
			case 2080:// 手机号快速登录成功
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();
				Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT)
						.show();
				// Success returns to mode "M", not just to the previous mode.
				HFModesManager.returnToMode("M");
				break;
			case 2081:// 账号登录失败
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();

				if (msg.obj != null) {
					int result = (Integer) msg.obj;
					switch (result) {
					case 102:
					case 104:// 账号密码错误
						Toast.makeText(getContext(),
								R.string.kaccount_login_userpwd_err,
								Toast.LENGTH_SHORT).show();
						break;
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
				}
				break;
			case 2082:// 账号登录成功
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();
				Toast.makeText(getContext(), R.string.kaccount_login_success, Toast.LENGTH_SHORT)
						.show();
				HFModesManager.returnToMode("M");
				break;
			case 2083:// 登录失败
				if (CldProgress.isShowProgress())
					CldProgress.cancelProgress();
				if (msg.obj != null) {
					int result = (Integer) msg.obj;
					switch (result) {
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
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Only onTextChanged does work; it fires on each edit in any of the four fields.
	 */
	class EditTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkEditTextStatus();
		}

		public void afterTextChanged(Editable s) {
		}
	}

}
