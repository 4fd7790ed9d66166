/*
 * Runs the lost-password screen. The user enters a new password of at least six characters. A
 * worker thread asks the native layer to wrap it into SMS content, the UI handler sends that SMS,
 * and a second worker polls the native layer for the outcome every five seconds. Both workers
 * report only by posting status codes to handler, which closes the progress dialog, re-enables the
 * buttons and shows a dialog for each result. On success the user name and new password are handed
 * to MainActivity; pausing the screen stops polling, and resuming restarts it if a request is
 * still pending.
 */
package com.cynolor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

public class CldLostPassword extends Activity {
	//找回密码
	public class MessageStatus {
		public static final int LOSTPWD_GETCONFIG = 13; //获得配置信息
		public static final int LOSTPWD_SUCCEED = 1; //密码更新成功
		public static final int LOSTPWD_FAILED = -2; //密码更新失败
		public static final int LOSTPWD_NOSMS = -3; //短信发送失败（未安装此模块）
		public static final int LOSTPWD_NOREGISTED = -4; //手机号未注册
		public static final int LOSTPWD_TIMEOUT = -5; //超时未收到短信
		public static final int LOSTPWD_OPERATED = -1; //进行其他操作
		public static final int LOSTPWD_SMSFAILED = 12; //短信发送失败（已安装此模块但发送失败）
		public static final int LOSTPWD_SENDSMS = 10;	//发送短信
		public static final int LOSTPWD_CHECKSRV = 11;	//校验服务器地址
	}

	private Button btnReturn;
	private Button btnLostPassword;
	private EditText edtPassword; // 新密码
	/**
	 * Filled in by obtainResult on the poll thread, then read on the UI thread for status and
	 * userName.
	 */
	RegisterUserInfo registerUserInfo;  // 注册用户信息
	/**
	 * Captured on each click, then read by sendsmsThread for wrapping, by the register dialog and
	 * by the success dialog.
	 */
	private String password; // 新密码

	/**
	 * One Runnable instance of each kind is reused for every attempt, and each start wraps it in a
	 * new Thread.
	 */
	private obtainResultThread myUpdateThread = null;
	private sendsmsThread mySendThread = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set in onPause and cleared in onResume. While true, running polls return and handler
	 * drops every message.
	 */
	private boolean isExitThread = false;
	/**
	 * Cleared by sendsmsThread when it starts and set by handler on a wrap error, so the poll loop
	 * returns at its next check; volatile because the UI thread and the worker threads both read
	 * and write it.
	 */
	private volatile boolean isStopPoll = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set only
		// after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.cld_lostpassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cld_find_password_title);
		btnInit();
		registerUserInfo = new RegisterUserInfo();
		myUpdateThread = new obtainResultThread();
		mySendThread = new sendsmsThread();
	}

	private void btnInit() {
		// 返回
		btnReturn = (Button) findViewById(R.id.cld_lostpassword_btn_return);
		btnReturn.setOnClickListener(mClickListener);
		// 密码丢失
		btnLostPassword = (Button) findViewById(R.id.cld_lostpassword_btn_lostpassword);
		btnLostPassword.setOnClickListener(mClickListener);
		// 密码
		edtPassword = (EditText) findViewById(R.id.cld_lostpassword_edt_password);
		edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_new_password, 0, 0, 0);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cld_lostpassword_btn_lostpassword:
				// 密码丢失
				password = edtPassword.getText().toString();
				// An empty entry or one shorter than six characters shows an error and stops here;
				// for example "12345" is rejected and "123456" goes on.
				if (password.length() < 6) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CldLostPassword.this);
					builder.setMessage(getString(R.string.input_message_tips));
					builder.setTitle("错误");
					builder.setNegativeButton("确定", null);
					builder.show();
					break;
				}
				// The buttons stay disabled until handler reports a result, and onResume reads
				// this disabled state to tell that a request is still pending.
				btnEnable(false);
				progressDialog = CreateProgressDialog(getString(R.string.reset_message_tips));
				progressDialog.show();
				// Sending starts first, and the UI thread waits one second before polling starts,
				// so the wrap step runs ahead of the first poll.
				new Thread(mySendThread).start(); //向服务器下短信配置
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new Thread(myUpdateThread).start(); //循环验证结果
				break;
			case R.id.cld_lostpassword_btn_return:
				finish();
				break;
			}
		}
	};

	//发送短信内容给服务器
	public void sendSMS(String phone_number, String message_text) {
		SmsManager sms_manager = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the SMS outcome is never reported here; only
		// polling learns the result.
		sms_manager.sendTextMessage(phone_number, null, message_text, null, null);
	}

	/**
	 * Closes the progress dialog on every exit path, including the dialog buttons and
	 * onActivityResult.
	 */
	public void finish() {
		super.finish();
		ClosePregressDialog();
	}

	private ProgressDialog CreateProgressDialog(String mess) {
		ProgressDialog temp = new ProgressDialog(this);
		temp.setMessage(mess);
		temp.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return temp;
	}

	/**
	 * Accepts a null dialog, so finish and onPause can call it after handler has already closed
	 * the dialog.
	 */
	private void ClosePregressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	class obtainResultThread implements Runnable {
		/**
		 * Together with the five-second sleep, ten rounds give about 50 seconds (10 × 5000 ms)
		 * before LOSTPWD_TIMEOUT is posted.
		 */
		private final static short MAX_LOOP_NUM = 10;
		@Override
		public void run() {
			int ret;
			int i;
			for (i = 0; i < MAX_LOOP_NUM; ++i) {
				// Returns without posting anything once the screen has been paused or the SMS
				// content could not be wrapped.
				if(isExitThread || isStopPoll){
					return;
				}
				// Operation tag 2 matches the one passed to WrapSmsContent. A zero return with any
				// status other than LOSTPWD_NOSMS ends the loop; a non-zero return or
				// LOSTPWD_NOSMS waits and polls again.
				ret = CldNativeUsers.obtainResult(registerUserInfo,2);
					if (0 == ret) {
						if (registerUserInfo.status != MessageStatus.LOSTPWD_NOSMS){
							break;
						}
					}
					 try {
						Thread.sleep(5000);//循环验证结果 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			// i equals MAX_LOOP_NUM only when every round finished without a break.
			if (MAX_LOOP_NUM == i) { //验证结果获取超时
				handler.sendEmptyMessage(MessageStatus.LOSTPWD_TIMEOUT);
			}else{
			// The status is sent as the message code. A code with no case in handler is shown as a failure.
			handler.sendEmptyMessage(registerUserInfo.status);
			}
		}
	}

	class sendsmsThread implements Runnable {
		int ret = 0;
		@Override
		public void run(){
			isStopPoll = false;
			// A non-zero return means the content could not be wrapped. Zero asks handler to fetch
			// the address and content and send the SMS on the UI thread.
			ret = CldNativeUsers.WrapSmsContent(password, 2);
			if(ret != 0){	// 发送过程出错，返回LOSTPWD_GETCONFIG消息码
				handler.sendEmptyMessage(MessageStatus.LOSTPWD_GETCONFIG);
			}else{	// 执行发送
				handler.sendEmptyMessage(MessageStatus.LOSTPWD_SENDSMS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the started activity returns, this screen reports RESULT_OK with the same data
		// to its own caller and closes. The only activity started here is CldRegister, with
		// request code 100.
		setResult(RESULT_OK, data);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void btnEnable(boolean btnStatus) {
		btnLostPassword.setEnabled(btnStatus);
		btnReturn.setEnabled(btnStatus);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isExitThread){
				return;
			}
			switch (msg.what) {
			case MessageStatus.LOSTPWD_SENDSMS:	// 向服务器发短信
					// The address and content come from the native layer after a successful wrap
					// has posted this code.
					String strAddress = CldNativeUsers.getSmsAddress();
					String strContent = CldNativeUsers.getSmsContent();
					sendSMS(strAddress,strContent);	// 发送短信步骤
					break;
			case MessageStatus.LOSTPWD_CHECKSRV:	// 反馈发送短信步骤结果
				new Thread(myUpdateThread).start(); //循环验证结果
				break;
			case MessageStatus.LOSTPWD_GETCONFIG:	// 出错消息
				// Stops the poll thread that the click already started, so it returns without
				// posting a timeout over this error dialog.
				isStopPoll = true;
				ClosePregressDialog();
				btnEnable(true);
				AlertDialog.Builder buildererr = new AlertDialog.Builder(CldLostPassword.this);
				buildererr.setMessage(getString(R.string.server_message_tips));
				buildererr.setTitle("错误提示");
				buildererr.setNegativeButton("重试", null);
				buildererr.show();
				break;
			case MessageStatus.LOSTPWD_SUCCEED:	// 密码重置成功	
				ClosePregressDialog(); //关闭进度条
				btnEnable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CldLostPassword.this);
				builder.setMessage(getString(R.string.enter_navi_tips));
				builder.setTitle("重置成功");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both values are read when the button is pressed, then handed to
								// MainActivity's login info after this screen finishes.
								String myUserName = registerUserInfo.userName;
								String myPassWord = password;
								//返回注册界面
								Intent intent = new Intent();
								intent.putExtra("exit_parent",true);
								setResult(RESULT_OK, intent);
								finish();
								Log.e("user","myUserName="+myUserName);
								
								//通知主线程（导航）恢复页面
								MainActivity.mMainActivity.getUserLoginInfo().setUser(myUserName);
								MainActivity.mMainActivity.getUserLoginInfo().setPassword(myPassWord);
								// Message 31 goes from the app thread id to the main thread id
								// with no payload; the skip button below sends 32 instead.
								MainActivity.mMainActivity.packAndSendMessage(
										31,
										MainActivity.mMainActivity.getAppThreadId(),
										MainActivity.mMainActivity.getMainThreadId(),
										null);
							}
						});
				builder.show();
				break;
			case MessageStatus.LOSTPWD_SMSFAILED:
			// default sits among these cases, so any code without its own case, such as
			// LOSTPWD_NOSMS or an unknown native status, shows this failure dialog.
			default:
			case MessageStatus.LOSTPWD_FAILED: // 密码找回失败(两个)
			case MessageStatus.LOSTPWD_OPERATED:
				ClosePregressDialog(); //关闭进度条
				btnEnable(true);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						CldLostPassword.this);
				builder1.setMessage(getString(R.string.find_password_failure));
				builder1.setTitle("密码找回失败");
				builder1.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Repeats the click handler's send-then-poll sequence, including
								// the one-second wait before polling.
								progressDialog = CreateProgressDialog(getString(R.string.reset_message_tips));
								progressDialog.show();
								new Thread(mySendThread).start(); //向服务器下短信配置
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								new Thread(myUpdateThread).start(); //循环验证结果
							}
						});
				builder1.setNegativeButton("取消", null);
				builder1.show();
				break;
			case MessageStatus.LOSTPWD_NOREGISTED : //用户未注册
				ClosePregressDialog(); //关闭进度条
				btnEnable(true);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						CldLostPassword.this);
				builder2.setMessage(getString(R.string.unregister_tips));
				builder2.setTitle("该手机号尚未注册");
				builder2.setPositiveButton("注册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										CldLostPassword.this,
										CldRegister.class);
								Bundle bundle = new Bundle();
					    		// The register screen receives the from_lostPassword flag and the
					    		// typed password. Its result comes back through onActivityResult,
					    		// which closes this screen.
					    		bundle.putBoolean("from_lostPassword", true);
					    		bundle.putString("PassWord", password);
					    		intent.putExtras(bundle);
					    		startActivityForResult(intent,100);
							}
						});
				builder2.setNegativeButton("跳过",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//返回注册界面
								Intent intent = new Intent();
								intent.putExtra("exit_parent",true);
								setResult(RESULT_OK, intent);
								finish();
								//通知主线程（导航）恢复页面
								MainActivity.mMainActivity.packAndSendMessage(
										32,
										MainActivity.mMainActivity.getAppThreadId(),
										MainActivity.mMainActivity.getMainThreadId(),
										null);
							}
						});
				builder2.show();
				break;
			case MessageStatus.LOSTPWD_TIMEOUT :	//超时未收到短信
				ClosePregressDialog(); //关闭进度条
				btnEnable(true);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						CldLostPassword.this);
				builder3.setMessage(getString(R.string.unreceivie_reset_tips));
				builder3.setTitle("错误提示");
				builder3.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressDialog = CreateProgressDialog(getString(R.string.reset_message_tips));
								progressDialog.show();
								new Thread(mySendThread).start(); //向服务器下短信配置
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								new Thread(myUpdateThread).start(); //循环验证结果
							}
						});
				builder3.setNegativeButton("取消", null);
				builder3.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is closed here and recreated in onResume if a request is still pending.
		ClosePregressDialog();
		// While set, running poll threads return without posting and handler drops messages until
		// onResume clears it.
		if(!isExitThread){
			isExitThread = true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		isExitThread = false;
		// A disabled button means a request was pending when the screen paused. Its poll thread
		// has already quit, so a new one starts here; the send step is not repeated.
		if (!btnLostPassword.isEnabled()) {
			progressDialog = CreateProgressDialog(getString(R.string.reset_message_tips));
			progressDialog.show();
			new Thread(myUpdateThread).start(); //循环验证结果
		}
	}
	@Override
	public void onAttachedToWindow() {
		// Below API level 14 the window type is switched to TYPE_KEYGUARD before the window
		// attaches.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	};
}
