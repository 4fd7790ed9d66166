/*
 * Runs the screen where a user asks for a password reset by email. The user fills three edit
 * widgets with an email, a verification code and a new password. Button clicks go through
 * HMIOnCtrlClickListener into getVerifyCode or resetPWD. Each of those checks the input, shows a
 * toast on the first problem, and otherwise starts a worker thread that waits one second and then
 * sends a numeric message code. HMIOnMessageListener, registered in onInit, turns those codes into
 * toasts, a jump to another mode, or the "not registered" dialog.
 */
package com.belbetra.navicm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;
import com.belbetra.navicm.util.RegexHelper;

/**重置密码*/
public class CM_Mode_M40 extends BaseHFModeFragment {
	/**
	 * These ids are the cases HMIOnCtrlClickListener switches on. Id 2 is bound to the layout
	 * widget "btnVerify" and id 3 to "btnVerificationCode".
	 */
	private static final int WIDGET_ID_BTN_M40_RETURN = 1;	//重置密码返回
	private static final int WIDGET_ID_BTN_M40_RESET_PWD = 2;	//重置密码按钮
	private static final int WIDGET_ID_BTN_M40_VERIFY = 3;	//获取验证码按钮
	public static final String TAG = "M40";
	
	/**
	 * Holds the email address: it is prefilled from the intent and is what resetPWD and
	 * getVerifyCode read as the email.
	 */
	private HFEditWidget edtOld_Password;
	/**
	 * resetPWD reads this widget as the verification code.
	 */
	private HFEditWidget edtNew_Password;
	/**
	 * Starts hidden and stopped with its image alpha at 60; a reset-button click raises the alpha
	 * to 255.
	 */
	private HFAnimationWidget Animation1;
	private HFButtonWidget btnVerificationCode;
	/**
	 * resetPWD reads this widget as the new password, and its watcher limits input to 14 word
	 * characters.
	 */
	private HFEditWidget edtConfirm_Password;
	/**
	 * Created on the first message 223 and then reused, so repeated lookups show the same dialog
	 * instead of building a new one.
	 */
	public AlertDialog dlgNOTRegisterAlert;

	
	@Override
	protected String getModeName() {
		
		return "M40.lay";
	}
	
	@Override
	protected boolean onInit() {
		// The controls are wired before the message listener so the widget fields are set by the
		// time any message arrives.
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * Binds the three buttons to the shared click listener, then looks up the edit widgets, the
	 * delete buttons and the animation by layout name.
	 */
	private void initControls() {
		HMIOnCtrlClickListener lOnCtrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_M40_RETURN, this, "btnReturn", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M40_RESET_PWD, this, "btnVerify", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M40_VERIFY, this, "btnVerificationCode", lOnCtrlClickListener, true, true);
		//重置密码
		edtOld_Password = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtOld_Password");
		edtNew_Password = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtNew_Password");
		edtConfirm_Password = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtConfirm_Password");
		if(edtConfirm_Password!=null&&edtNew_Password!=null&&edtConfirm_Password!=null){
			edtOld_Password.setCursorResource(R.drawable.input_cursor);
			edtNew_Password.setCursorResource(R.drawable.input_cursor);
			edtConfirm_Password.setCursorResource(R.drawable.input_cursor);
		}
		btnVerificationCode = (HFButtonWidget)HMIModeUtils.findWidgetByName(this, "btnVerificationCode");
		// The verification button's label is set in code, not taken from the layout.
		btnVerificationCode.setText("获取验证码");
		// When the mode was opened with an "email" extra, that address is placed in the email
		// field so the user need not type it again.
		final Intent intent = this.getIntent();
		if (intent != null) {
			// 根据传过来的邮箱预先填入
			String email = intent.getStringExtra("email");
			if (email != null) {
				edtOld_Password.setText(email);
			}
		}
		// The email field's watcher is tied to "btnDelete" and gets -1 and no callback.
		EditText oldEditText = (EditText) edtOld_Password.getObject();
		oldEditText.addTextChangedListener(new MyTextWatcher(getContext(), oldEditText, HMIModeUtils.findWidgetByName(this, "btnDelete").getObject(), -1, null, null));
		
		EditText newEditText = (EditText) edtConfirm_Password.getObject();
		// The password field's watcher gets a limit of 14 together with the matching "6~14"
		// message, and a callback that checks each input.
		newEditText.addTextChangedListener(new MyTextWatcher(getContext(), newEditText, HMIModeUtils.findWidgetByName(this, "btnDelete2").getObject(), 14, "密码在6~14个字符内", new MyTextWatcher.OnTextChangeListener() {
			
			@Override
			public void onTextChange(EditText v) {
				
			}
			
			// Returns whether the input is allowed and shows a toast when it is not; MyTextWatcher
			// gets the result.
			@Override
			public boolean isInputValid(EditText editText, String input) {
				// 输入的字符为英文字母、数字、下划线中的一种
				String format = "^\\w+$";
				// Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits
				// and underscore, so "abc_12" passes and "ab-c" fails.
				boolean match = input.matches(format);
				if (!match) {
					Toast.makeText(getContext(), "输入字符非法", Toast.LENGTH_SHORT).show();
				}
				return match;
			}
		}));
				
		Animation1 = ((HFAnimationWidget)HMIModeUtils.findWidgetByName(this, "Animation1"));
		Animation1.setVisible(false);
		Animation1.stop();
		ImageView rotateImg=(ImageView) Animation1.getObject();
		// ImageView.setAlpha(int) takes a value from 0 to 255, so 60 draws the image mostly
		// transparent.
		rotateImg.setAlpha(60);	
	}
	/**重置密码*/
	private void resetPWD() {
		// Nothing happens unless HMIModeUtils.isPromptNoNet() returns false. After that, the
		// checks run in order and only the first failure shows a toast.
		if(!HMIModeUtils.isPromptNoNet()){
			String email = edtOld_Password.getText().toString();
			String verifyCode = edtNew_Password.getText().toString();
			String pwd = edtConfirm_Password.getText().toString(); 
			if(email==null||email.length()==0){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入邮箱", Toast.LENGTH_SHORT).show();
			}else if(!RegexHelper.isEmailFormat(email)){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "邮箱格式错误", Toast.LENGTH_SHORT).show();
			}else if(verifyCode==null||verifyCode.length()==0){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			}else if(pwd==null||pwd.length()==0 ){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			}else if(pwd.length() < 6 || pwd.length() > 14){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "密码在6~14个字符内", Toast.LENGTH_SHORT).show();
			}else{
				// The soft keyboard is hidden before the request starts.
				InputMethodHelper.hideSoftInput(getActivity());
				// The wait runs off the calling thread, and the result comes back as message 210,
				// which is handled under case 210 of HMIOnMessageListener.
				new Thread() {
					public void run() {
						try {
							sleep(1000);
							// 重置密码结果
							sendEmptyMessage(210);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		
	}
	/**
	 * Checks the email field like resetPWD does, then sends message 223 after one second on a
	 * worker thread, which opens the not-registered dialog.
	 */
	public void getVerifyCode() {
		if(!HMIModeUtils.isPromptNoNet()){
			String email = edtOld_Password.getText().toString();
			if(email==null||email.length()==0){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入邮箱", Toast.LENGTH_SHORT).show();
			}else if(!RegexHelper.isEmailFormat(email)){
				Toast.makeText(NaviAppCtx.getCurrentContext(), "邮箱格式错误", Toast.LENGTH_SHORT).show();
			}else{
				new Thread() {
					public void run() {
						try {
							sleep(1000);
							// 邮箱未注册提示
							sendEmptyMessage(223);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		
	}
	
	
	/**
	 * Sends each bound widget id to its action; any id not listed is ignored.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfWidget) {
			switch (hfWidget.getId()) {
			case WIDGET_ID_BTN_M40_RETURN:
				//重置密码返回
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_M40_RESET_PWD:
				//重置密码
				((ImageView)Animation1.getObject()).setAlpha(255); 
				resetPWD();
				break;
			case WIDGET_ID_BTN_M40_VERIFY:
				getVerifyCode();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the codes sent by the worker threads: 202, 211 and 210 show toasts, 204 opens
	 * CM_Mode_M24, and 223 opens the dialog.
	 */
	class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 202:
				Toast.makeText(getContext(), "登录失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case 204:
				HFModesManager.createMode(CM_Mode_M24.class);
				break;
			case 211:
				Toast.makeText(getContext(), "找回密码成功", Toast.LENGTH_SHORT).show();
				break;
			case 210:
				// A message with no obj shows the generic failure toast and returns before the
				// Integer cast below.
				if (msg.obj == null) {
					Toast.makeText(getContext(), "找回密码失败，请稍候再试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only result codes 101, 103 and 106 show a toast; any other value is dropped
				// silently.
				int obj = (Integer) msg.obj;
				switch (obj) {
				case 101:
					Toast.makeText(getContext(), "找回密码失败，请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				case 103:
					Toast.makeText(getContext(), "参数不符合，请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				case 106:
					Toast.makeText(getContext(), "未注册邮箱，请先注册", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			case 223:
				// The builder takes the current app context. Its positive button opens
				// CM_Mode_M38, and the negative button only closes the dialog.
				if (dlgNOTRegisterAlert == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NaviAppCtx.getCurrentContext());
					dlgNOTRegisterAlert = builder
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("该邮箱未注册")
							.setMessage("该邮箱未注册，是否现在注册？")
							.setPositiveButton("注册", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									HFModesManager.createMode(CM_Mode_M38.class);
								}

							})
							.setNegativeButton("取消", null).create();
				}
				dlgNOTRegisterAlert.show();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Hides the soft keyboard before the fragment pauses, so it does not stay on screen after this
	 * mode leaves.
	 */
	@Override
	public void onPause() {
		InputMethodHelper.hideSoftInput(getActivity());
		super.onPause();
	}
}
