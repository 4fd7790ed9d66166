/*
 * Runs phone-number registration from a password the user types. Tapping register prepares SMS
 * content natively on a worker thread, sends the SMS on the main thread, then polls for the
 * outcome. The polling thread polls up to ten times, five seconds apart, and posts the resulting
 * status code to the handler, which shows the matching dialog. The handler, the threads and the
 * dialog callbacks share password, registerUserInfo and isExitThread. The onPause method sets
 * isExitThread and onResume clears it. A mailbox fallback opens WebBrowse with request code 0, and
 * returning from it closes this screen.
 */
package com.cynolor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.WebBrowse;

public class CldRegister extends CMActivity {

	/**
	 * Codes 10 to 13 are steps that the worker threads post. The others arrive as
	 * registerUserInfo.status and go straight to the handler as msg.what.
	 */
	public class MessageStatus {
		public static final int REGISTER_FAILED = -2;
		public static final int REGISTER_OPERATED = -1;
		public static final int REGISTER_SUCCEED = 1;
		public static final int REGISTER_NOSMS = -3;
		public static final int REGISTER_REGISTED = -4;
		public static final int REGISTER_TIMEOUT = -5;
		
		public static final int REGISTER_SENDSMS = 10;
		public static final int REGISTER_CHECKSRV = 11;
		public static final int REGISTER_SMSFAILED = 12;
		public static final int REGISTER_GETCONFIG = 13;
	}
	
	private Button btnReturn;
	private Button btnRegisterPassword;
	private EditText edtPassword;
	private TextView texMailBox;
	private String password;
	/**
	 * The two Runnables are reused, so each register tap starts a new Thread over the same object.
	 */
	private obtainResultThread myUpdateThread = null;
	private sendsmsThread mySendThread = null;
	/**
	 * Filled on the polling thread by CldNativeUsers.obtainResult and read on the main thread in
	 * the dialog callbacks.
	 */
	RegisterUserInfo registerUserInfo;
	private ProgressDialog progressDialog = null;
	/**
	 * While this is true, the handler drops every message and the polling loop stops at its next
	 * pass.
	 */
	private boolean isExitThread = false;
	
	private String indexURL = "http://www.register.example/member.php?mod=register&mobile=2&navione=1";
	
	private String progress_text = "页面加载中,请稍候...";
	private String web_title = "邮箱注册";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置窗口标题可为非字符串形式    
		setContentView(R.layout.cld_register);   
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.cld_register_titel);
		btnInit();
		registerUserInfo = new RegisterUserInfo();
		myUpdateThread = new obtainResultThread();
		mySendThread = new sendsmsThread();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// When opened with from_lostPassword set, the password is prefilled and the click runs the
		// normal length check and SMS flow at once.
		if(intent != null && bundle != null && bundle.getBoolean("from_lostPassword")) {
			password = bundle.getString("PassWord");
			edtPassword.setText(password);
			btnRegisterPassword.performClick();
		}
	}

	private void btnInit() {
		btnReturn = (Button) findViewById(R.id.cld_register_btn_return);
		btnReturn.setOnClickListener(mClickListener);		
		btnRegisterPassword = (Button) findViewById(R.id.cld_register_btn_register);
		btnRegisterPassword.setOnClickListener(mClickListener);	
		edtPassword = (EditText) findViewById(R.id.cld_register_edt_password);		

		edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_password,0, 0, 0);
		
		texMailBox = (TextView) findViewById(R.id.cld_register_mailbox);
		texMailBox.setOnClickListener(mClickListener);		
	}

	/**
	 * No sent or delivery intents are passed, so the outcome is learned only by polling.
	 */
	public void sendSMS(String tel, String content) {
		SmsManager manager = SmsManager.getDefault();
		manager.sendTextMessage(tel, null, content, null, null);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The dialog is dismissed on finish as well as in onPause, so it does not outlive the
		// screen.
		ClosePregressDialog();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A result that arrives while paused is lost. The user must tap register again after
			// onResume re-enables the buttons.
			if(isExitThread) {
				return;
			}
			switch (msg.what) {
			case MessageStatus.REGISTER_SENDSMS:
				// Address and content were prepared by WrapSmsContent in sendsmsThread just before
				// this message was posted.
				String address = CldNativeUsers.getSmsAddress();
				String message = CldNativeUsers.getSmsContent();				
				sendSMS(address, message);
				break;
			case MessageStatus.REGISTER_GETCONFIG:
				ClosePregressDialog();
				btnEnable(true);
				AlertDialog.Builder getConfigBuilder = new AlertDialog.Builder(
					CldRegister.this);
				getConfigBuilder.setMessage(getString(R.string.server_message_tips));
				getConfigBuilder.setTitle("错误提示");
				getConfigBuilder.setNegativeButton("重试", null);
				getConfigBuilder.show();
				break;
			case MessageStatus.REGISTER_CHECKSRV:
				// Arrives 1000 ms after REGISTER_SENDSMS and starts the polling loop.
				new Thread(myUpdateThread).start();
				break;
			default:
			// With default placed here, any status not listed, such as an unexpected code from
			// obtainResult, shows this failure dialog.
			case MessageStatus.REGISTER_FAILED:
				ClosePregressDialog();
				btnEnable(true);
				AlertDialog.Builder build_failed = new AlertDialog.Builder(
					CldRegister.this);
				build_failed.setMessage(getString(R.string.register_failure_tips));
				build_failed.setTitle("注册失败");
				build_failed.setPositiveButton("邮箱注册", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//register with mailbox
						startMailBoxRegister(CldRegister.this, indexURL, progress_text, web_title,0);
					}
				});
				// Skipping returns RESULT_OK with exit_parent and posts message 32 to the main
				// activity without storing any credentials.
				build_failed.setNegativeButton("跳过", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
	    				i.putExtra("exit_parent", true);
	    				setResult(Activity.RESULT_OK,i);
						finish();			
						MainActivity.mMainActivity.packAndSendMessage(32,
								MainActivity.mMainActivity.getAppThreadId(), 
								MainActivity.mMainActivity.getMainThreadId(), null);
					}
				});
				build_failed.show();
				break;
			// Posted when all ten polls pass without an accepted result.
			case MessageStatus.REGISTER_TIMEOUT:
				ClosePregressDialog();
				btnEnable(true);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(CldRegister.this);            
				builder1.setMessage(getString(R.string.unreceive_register_message_tips));
				builder1.setTitle("错误提示");
				builder1.setPositiveButton("邮箱注册", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//register with mailbox
						startMailBoxRegister(CldRegister.this, indexURL, progress_text, web_title,0);
					}
				}); 
				builder1.setNegativeButton("取消", null);
				builder1.show();
				break;
			case MessageStatus.REGISTER_REGISTED:
				ClosePregressDialog();
				btnEnable(true);
				AlertDialog.Builder build_registed = new AlertDialog.Builder(
					CldRegister.this);
				build_registed.setMessage(getString(R.string.have_register_tips));
				build_registed.setTitle("该手机号已经注册");
				build_registed.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						// The user name comes from the polled result and the password from the
						// field. Both are stored in the login info before message 31 is posted.
						String myUserName = registerUserInfo.userName;
						String myPassWord = password;				
						Intent i = new Intent();
	    				i.putExtra("exit_parent", true);
	    				setResult(Activity.RESULT_OK,i);
						finish();	
											
						MainActivity.mMainActivity.getUserLoginInfo().setUser(myUserName);
						MainActivity.mMainActivity.getUserLoginInfo().setPassword(myPassWord);
						MainActivity.mMainActivity.packAndSendMessage(31,
								MainActivity.mMainActivity.getAppThreadId(), 
								MainActivity.mMainActivity.getMainThreadId(), null);
					}
				});
				build_registed.setNegativeButton("跳过", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
	    				i.putExtra("exit_parent", true);
	    				setResult(Activity.RESULT_OK,i);
						finish();			
						MainActivity.mMainActivity.packAndSendMessage(32,
								MainActivity.mMainActivity.getAppThreadId(), 
								MainActivity.mMainActivity.getMainThreadId(), null);
					}
				});
				build_registed.show();
				break;
			// Nothing changes on screen for this status.
			case MessageStatus.REGISTER_OPERATED:
				break;
			case MessageStatus.REGISTER_SUCCEED:
				ClosePregressDialog();
				btnEnable(true);
				
				AlertDialog.Builder builder_succeed = new AlertDialog.Builder(
					CldRegister.this);
				builder_succeed.setMessage(getString(R.string.enter_navi_tips));
				builder_succeed.setTitle("注册成功");
				builder_succeed.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						String myUserName = registerUserInfo.userName;
						String myPassWord = password;				
						Intent i = new Intent();
	    				i.putExtra("exit_parent", true);
	    				setResult(Activity.RESULT_OK,i);
						finish();		
						
						Log.e("user", "myUserName="+ myUserName);
						MainActivity.mMainActivity.getUserLoginInfo().setUser(myUserName);
						MainActivity.mMainActivity.getUserLoginInfo().setPassword(myPassWord);
						MainActivity.mMainActivity.packAndSendMessage(31,
								MainActivity.mMainActivity.getAppThreadId(), 
								MainActivity.mMainActivity.getMainThreadId(), null);
					}
				}); 
				builder_succeed.show();
				break;
			}
			super.handleMessage(msg);
		}	
	};
	
	/**
	 * 普通的按妞监听设置
	 */

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cld_register_btn_return:
				finish();
				break;
			case R.id.cld_register_btn_register:
				password = edtPassword.getText().toString();
				
				// Six characters is the minimum. For example, "12345" shows the error dialog and
				// starts no thread.
				if(password.length() < 6) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CldRegister.this);
					builder.setMessage(getString(R.string.input_message_tips));
					builder.setTitle("错误");
					builder.setNegativeButton("确定", null);
					builder.show();
				} else {	
					if (!isExitThread) {
						// Disabling both buttons keeps a second tap from starting an overlapping
						// run until a result dialog turns them back on.
						btnEnable(false);
						progressDialog = CreateProgressDialog(getString(R.string.register_wait_tips));
						progressDialog.show();
						new Thread(mySendThread).start();
					}
				}
				break;
			case R.id.cld_register_mailbox:
				//With Mail box register.
				startMailBoxRegister(CldRegister.this, indexURL, progress_text, web_title,0);
				break;
			default:
				break;
			}
		}
	};


	class sendsmsThread implements Runnable {
		int ret = 0;
		public void run() {
			// A nonzero return means the SMS content could not be prepared, and the user sees the
			// config error dialog instead.
			ret = CldNativeUsers.WrapSmsContent(password, 1);
			if(ret != 0) {
				handler.sendEmptyMessage(MessageStatus.REGISTER_GETCONFIG);
			} else {
				handler.sendEmptyMessage(MessageStatus.REGISTER_SENDSMS);
				// The poll is delayed one second so it starts after the send message has been
				// handled.
				handler.sendEmptyMessageDelayed(MessageStatus.REGISTER_CHECKSRV, 1000);
			}
		}
	}
	
	
	class obtainResultThread implements Runnable {
		/**
		 * Ten passes with a 5000 ms sleep give about fifty seconds before a timeout is posted.
		 */
		private static final short MAX_LOOP_NUM = 10;

		@Override
		public void run() {
			int i = 0;
			for (i = 0; i < MAX_LOOP_NUM; i++) {
				if (isExitThread) {
					break;
				}
				// A result counts only when the call returns 0 and the status is not
				// REGISTER_NOSMS. A status of -3 keeps the loop waiting.
				if (CldNativeUsers.obtainResult(registerUserInfo, 1) == 0 && registerUserInfo.status != MessageStatus.REGISTER_NOSMS) {
					handler.sendEmptyMessage(registerUserInfo.status);
					return;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// The counter reaches 10 only when the loop runs out. A break on isExitThread leaves
			// it lower, so nothing is posted.
			if (MAX_LOOP_NUM == i) {
				handler.sendEmptyMessage(MessageStatus.REGISTER_TIMEOUT);
			}
		}
	}
	
	private ProgressDialog CreateProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(CldRegister.this);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}

	/**
	 * Can be called repeatedly. The field is cleared so a later call does nothing.
	 */
	private void ClosePregressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	private void btnEnable(boolean enable) {
		btnRegisterPassword.setEnabled(enable);
		btnReturn.setEnabled(enable);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ClosePregressDialog();
		// Stops any running poll and makes the handler ignore messages already queued.
		if(!isExitThread) {
			isExitThread = true;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any run in flight was abandoned while paused, so the buttons are turned back on here.
		if (isExitThread) {
			isExitThread = false;
			btnEnable(true);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		// window type 2004 (keyguard)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(2004);
		}
		super.onAttachedToWindow();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Request code 0 is the mailbox browser, and returning from it closes this screen whatever
		// the result code.
		case 0:
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The context must be an Activity because it is cast for startActivityForResult. The request
	 * code is also passed as an extra, and REORDER_TO_FRONT reuses a browser already in the task.
	 */
	public static void startMailBoxRegister(Context context, String indexURL,String progress_text,String web_title, int requestCode) {
		Intent intent_BrowserWeb = new Intent(context,WebBrowse.class);
		intent_BrowserWeb.putExtra(WebBrowse.OPEN_URL, indexURL);
		intent_BrowserWeb.putExtra(WebBrowse.PROGRESS_TEXT, progress_text);
		intent_BrowserWeb.putExtra(WebBrowse.WEB_TITLE, web_title);
		intent_BrowserWeb.putExtra(WebBrowse.WEB_RESULTCODE, requestCode);
		//bring an existing browser to the front
		intent_BrowserWeb.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		((Activity) context).startActivityForResult(intent_BrowserWeb,requestCode);
	}

}
