/*
 * Lets the user replace the account's bound email by entering a new address, requesting a
 * verification code for it and then submitting that code. onInit saves the current bound email,
 * binds the widgets, adds text watchers that enable the two buttons, and creates codeHandler.
 * Clicks start the account requests, and their results come back as messages to
 * HMIOnMessageListener, which shows toasts and starts or resets a 60-second countdown. During the
 * countdown a TimerTask on the timer's thread posts a tick to codeHandler each second, and
 * codeHandler updates the remaining-time label. The static LastTimeend outlives each instance, so
 * reopening the screen resumes a countdown still in progress.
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
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL12_1 extends BaseHFModeFragment{
	private CldModeL12_1 mMode;
	/**
	 * These IDs link each bindControl call to its case in HMIOnCtrlClickListener.onClick.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_GETCODE = 2;
	private final int WIDGET_ID_BTN_CONFIRM = 3;
	private final int EDIT_ID_MOBILE = 4;
	private final int EDIT_ID_VERIFYCODE = 5;
	private HFImageWidget imgPhone;
	private HFEditWidget edtNumber;
	private HFLabelWidget lblTitle;
	private HFLabelWidget lblTime, lblToObtain;
	private HFButtonWidget butGain;
	private HFEditWidget edtValidation;
	/**
	 * Countdown length in seconds; initDatas multiplies it by 1000 to compare against uptime
	 * milliseconds.
	 */
	private static final int GET_CODE_TIMEOUT = 60;
	/**
	 * The what value for countdown ticks; it only has to match between startCodeTask and
	 * codeHandler.
	 */
	private static final int SEND_UPDATE_CODE_RAMAIN_TIME = 22136;
	/**
	 * Uptime in milliseconds when a code was last sent; 0 means no countdown is running. It is
	 * static so a new instance of this screen can restore the remaining time.
	 */
	private static long LastTimeend = 0;
	/**
	 * Seconds still shown on the label; codeHandler lowers it once per tick.
	 */
	private int mCodeTime = GET_CODE_TIMEOUT;;
	/**
	 * One timer thread per instance. onClose cancels it, and a cancelled java.util.Timer throws
	 * IllegalStateException on schedule, so startCodeTask must not run after onClose.
	 */
	private Timer timer = new Timer("cld-l12-get-code-timer");
	private TimerTask codeTask = null;
	Handler codeHandler;
	/**
	 * Captured before any change and passed to reviseEmail as the previous address.
	 */
	private String oldemail = "";
	private boolean isRester = false;
	@Override
	protected boolean onInit() {
		oldemail = CldKAccountAPI.getInstance().getBindEmail();
		initParams();
		initControls();
		initDatas();
		setOnMessageListener(new HMIOnMessageListener());
		
		// Ticks are posted from the timer thread, so widget changes happen here on the handler's
		// thread, not in the TimerTask.
		codeHandler = new Handler() {
        	@Override
            public void handleMessage(Message msg) {
        		switch (msg.what) {
                case SEND_UPDATE_CODE_RAMAIN_TIME:
                    butGain.setEnabled(false);
                    butGain.setVisible(false);
            		lblToObtain.setVisible(true);
            		lblTime.setVisible(true);
                    lblTime.setText(mCodeTime + "秒");
                    // Trace: the first tick shows "60秒". Each later tick shows one less, so about
                    // 60 s on the tick that shows "0秒" resets the timer and brings back the
                    // get-code button.
                    if (mCodeTime <= 0) {
                        resetGetCodeTimer();
                    } else {
                        mCodeTime--;
                    }
                    break;
                default:
                    break;
                }
            }
        };
		return true;
	}

	public void initParams() {
		mMode = this;
	}
	@Override
	protected String getModeName() {
		return "L11.lay";
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", ctrlClickListener);
		bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", ctrlClickListener, true, false);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnNextStep", ctrlClickListener, true, false);
		bindControl(EDIT_ID_MOBILE, "edtNumber", ctrlClickListener);
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", ctrlClickListener);
		butGain = getButton(WIDGET_ID_BTN_GETCODE);
		imgPhone = getImage("imgPhone");
		// The edit widgets are found by name and may be null, so initDatas and onClick check them
		// before use.
		edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
		edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
		lblTitle = getLabel("lblTitle");
		lblToObtain =getLabel("lblToObtain");
		lblTime = getLabel("lblTime");
		return true;
	}
	private void initDatas() {
		CldModeUtils.setWidgetDrawable(imgPhone, 44630);
		if(edtNumber!=null&&edtValidation!=null){
			((EditText)edtNumber.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtNumber.getObject().setEnabled(true);
			((EditText)edtNumber.getObject()).setHint(getString(R.string.callnavi_editmail));
			edtNumber.setInputType(HFEditWidget.HFEditInputType.eInputType_Default);
			
			((EditText)edtValidation.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtValidation.getObject().setEnabled(true);
			((EditText)edtValidation.getObject()).setHint(getString(R.string.callnavi_editcode));
			edtValidation.setInputType(HFEditWidget.HFEditInputType.eInputType_Numberic);
			CldUcenterUiUtils.setEditWightClear(getContext(),EDIT_ID_MOBILE);
			CldUcenterUiUtils.setEditWightClear(getContext(),EDIT_ID_VERIFYCODE);
		}
		if(edtNumber!=null&&edtValidation!=null){
			((EditText)edtNumber.getObject()).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Re-evaluated on every edit, so the get-code button stays enabled only while
					// the text is non-empty and passes checkMail.
					if(!TextUtils.isEmpty(edtNumber.getText().toString())&&CldCallNaviUtil.checkMail(edtNumber.getText().toString())){
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
					}else{
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			((EditText)edtValidation.getObject()).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs only on edits to the code field and enables confirm when both fields
					// have text. The format and length checks happen later, in onClick.
					if(!TextUtils.isEmpty(edtNumber.getText().toString()) && !TextUtils.isEmpty(edtValidation.getText().toString())){
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
					}else{
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		lblTitle.setText("修改绑定邮箱");
		// Restores a running countdown: if a code was sent 25 s ago, 25000 < 60000, so mCodeTime
		// becomes 60 - 25 = 35 and ticking resumes from 35.
		long nowTime = SystemClock.uptimeMillis();
		if (nowTime - LastTimeend < GET_CODE_TIMEOUT * 1000
			&& LastTimeend != 0) {
			mCodeTime = GET_CODE_TIMEOUT - (int) ((nowTime - LastTimeend) / 1000);
			butGain.setEnabled(false);
			butGain.setVisible(false);
    		lblToObtain.setVisible(true);
    		lblTime.setVisible(true);
			startCodeTask();
		} else {
			// No countdown is running, so the get-code button depends on whether the email field
			// already has text.
			if(TextUtils.isEmpty(edtNumber.getText().toString())){
				butGain.setEnabled(false);
			}else{
				butGain.setEnabled(true);
			}
			getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
			butGain.setVisible(true);
    		lblToObtain.setVisible(false);
    		lblTime.setVisible(false);
		}
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		String curmail = "";

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK: // 返回
				//清除dialog
				CldProgress.cancelProgress();
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_GETCODE:
				//判断网络
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					return;
				}
				// Stored in the listener field, and the isRegisterUser callback reads it when the
				// callback fires.
				if(edtNumber!=null)curmail = edtNumber.getText().toString().trim();
				if(!CldCallNaviUtil.checkMail(curmail)){
					CldModeUtils.showToast(R.string.callnavi_please_editmail);
					return;
				}
				// A code is requested only when the address is not yet registered to any account;
				// status, userId and mail are not read.
				CldKAccountAPI.getInstance().isRegisterUser(curmail, new CldKAccountAPI.ICldIsRegListener() {
					
					@Override
					public void onResult(int status, boolean isRegister, long userId,
							String mail) {
						if (!isRegister) {
							// The outcome comes back later as message 2272 or 2273 to
							// HMIOnMessageListener.
							CldCallNaviUtil.getModifyMailCode(curmail);
						} else {
							ToastDialog.showToast(getContext(), "该邮箱已被其他帐号绑定，请重新输入");
						}
					}
				});
				break;
			case WIDGET_ID_BTN_CONFIRM:
				//判断网络
				if(!CldNaviUtil.isNetConnected()){
					CldModeUtils.showToast(R.string.common_network_abnormal);
					return;
				}
				String mail = "";
				String code = "";
				if(edtNumber!=null&&edtValidation!=null){
					mail = edtNumber.getText().toString().trim();
					code = edtValidation.getText().toString().trim();
				}
				if(!CldCallNaviUtil.checkMail(mail)){
					CldModeUtils.showToast(R.string.callnavi_please_editmail);
					return;
				}
				// An empty code gets its own prompt, and any other length than 6 gets the error
				// toast.
				if (code.length() == 0) {
					CldModeUtils.showToast(R.string.callnavi_editcode);
					return;
				}
				if( code.length() != 6){
					CldModeUtils.showToast(R.string.callnavi_errorcode);
					return;
				}
				// The progress dialog stays up until OnHandleMessage cancels it for the next
				// message that arrives.
				CldProgress.showProgress(R.string.callnavi_bindmail_loading,
						mProgressListener);
				// The outcome comes back as message 2261 or 2262.
				CldKAccountAPI.getInstance().reviseEmail(mail, oldemail, code);
				break;
			default:
				break;
			}

		}
	}
	
	public void resetGetCodeTimer() {
        // Clearing the static value stops the next initDatas from restoring a countdown.
        LastTimeend = 0;
        cancelCodeTask();
        mCodeTime = GET_CODE_TIMEOUT;
        if (null != butGain) {
        	butGain.setEnabled(true);
        	butGain.setVisible(true);
        	butGain.setText("获取验证码");
        }
		lblToObtain.setVisible(false);
		lblTime.setVisible(false);
    }
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Every incoming message dismisses the progress dialog, whatever its what value.
			CldProgress.cancelProgress();
			switch (msg.what) {
			case 2272: // mail code sent
				CldModeUtils.showToast(R.string.callnavi_hassendcode);
				// Records the send time so reopening the screen within 60 s resumes the countdown.
				LastTimeend = SystemClock.uptimeMillis();
				mCodeTime = GET_CODE_TIMEOUT;
				startCodeTask();
				break;
			case 2273: // sending mail code failed
				// The failure code comes as an Integer in obj. If obj is null, nothing is shown
				// and the countdown is left as it was.
				if (msg.obj != null) {
					int code = (Integer) msg.obj;
					switch (code) {
					case -1:
					case -2:
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
						Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT)
								.show();
						break;
					// With 903 the user is asked to try again, yet a full countdown still starts
					// and blocks new requests for 60 s.
					case 903:
						CldModeUtils.showToast(R.string.callnavi_tryagain);
						LastTimeend = SystemClock.uptimeMillis();
						mCodeTime = GET_CODE_TIMEOUT;
						startCodeTask();
						break;
					// With 906 only a toast is shown, and any running countdown keeps going.
					case 906:
						Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT)
								.show();
						break;
					// Any other code lets the user request again right away.
					default:
						CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
						resetGetCodeTimer();
						break;
					}
				}
				break;
			case 2261: // mail bound
				LastTimeend = 0;
				resetGetCodeTimer();
				// The screen closes only if the field still holds a valid address when the success
				// message arrives.
				String mail = edtNumber!=null? edtNumber.getText().toString().trim():"";
				if(CldCallNaviUtil.checkMail(mail)){
					CldModeUtils.showToast(R.string.callnavi_bindmail_modify);
					HFModesManager.returnMode();
				}
				
				break;
			case 2262: // binding mail failed
				// Any bind failure ends the countdown, so the user can ask for a new code at once.
				resetGetCodeTimer();
				// The failure code comes as an Integer in obj.
				int reqCode = (Integer) msg.obj;
				switch (reqCode) {
				case -1:
				case -2:
				case 10001:
				case 10002:
				case 10003:
				case 10004:
				case 10005:
				case 10100:
					Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT)
							.show();
					break;
				case 907:
					Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT)
							.show();
					break;
				case 908:
					Toast.makeText(getContext(), R.string.kaccount_vericode_err_l2, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					CldModeUtils.showToast(R.string.kaccount_bind_email_failed);
					break;
				}
				break;
			}

		}
	}
	
	public void cancelCodeTask() {
        if (codeTask != null) {
            codeTask.cancel();
            codeTask = null;
        }
    }
	
	public void startCodeTask() {
        // Cancelling first keeps a single task ticking, so repeated calls never make the countdown
        // run faster.
        cancelCodeTask();
        codeTask = new TimerTask() {
            @Override
            public void run() {
                if (codeHandler != null) {
                    codeHandler
                            .sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
                }
            }
        };
        // A delay of 0 makes the first tick show the current mCodeTime at once, and then it
        // repeats every 1000 ms.
        timer.schedule(codeTask, 0, 1000);
    }
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
		// The Back key is handled like the back button, and returning
		// true consumes it.
		if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// Only key-up acts, so one press returns once; key-down falls through and returns
			// false.
			if (arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				return true;
			}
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
		// Stops the timer thread and drops any scheduled tick. The static LastTimeend keeps its
		// value, so a later instance can resume the countdown.
		timer.cancel();
		return super.onClose();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	/**
	 * Dismissing the dialog does not stop the request, and its result message is still delivered
	 * to HMIOnMessageListener.
	 */
	private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {
		@Override
		public void onCancel() {
			// 取消 不回调接口
		}
	};
	

}
