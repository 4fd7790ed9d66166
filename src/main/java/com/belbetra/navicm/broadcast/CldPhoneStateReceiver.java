/*
 * Watches call state through a PhoneStateListener kept in static fields, so
 * StartPhoneStateListener and ClosePhoneStateListener act on one shared listener whichever
 * instance calls them. When a call ends while CldCallNaviUtil.isClickAKey is set, isAkeyOver is
 * set, a non-cancelable progress dialog appears, and GET_AKEY_MSG_ID is posted after 4 s. The
 * handler then either polls CldCloudDestination.sync on a new thread or, when offline, cancels at
 * once and shows a toast. Ringing and off-hook set HMIModeUtils.isPlayVoice to false and idle sets
 * it back to true. show and cancle share syncLock and the static dialog.
 */
package com.belbetra.navicm.broadcast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.navicm.activity.CldDialogActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;

public class CldPhoneStateReceiver extends BroadcastReceiver {
	public static final int GET_AKEY_MSG_ID = 0x01;
	public static final int GET_AKEY_MSG_EXP = 0x02;

	public static ProgressDialog mProgressDialog;
	public volatile static boolean isAkeyOver = false;

	private static TelephonyManager tm = null;
	private static PhoneStateListener listener = null;
	private static CldPhoneStateReceiver cldPhoneStateReceiver = null;
	
	public static boolean isShowing = false;
	public static Object syncLock = new Object();

    /**
     * Counts sync attempts; it is an instance field shared by every polling thread this handler
     * starts, and it is reset to 0 only after the third attempt.
     */
    int i = 0;
	/**
	 * new Handler() binds to the Looper of the thread that creates the instance, so that thread
	 * must have one, as the main thread does.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_AKEY_MSG_EXP:
				cancle();
				break;
			case GET_AKEY_MSG_ID:
				if (NaviAppUtil.isNetConnected()) {
				    Thread th = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// 最多同步3次，每次间隔15秒
							while (i < 3 && isAkeyOver) {
								CldCloudDestination.getInstance().sync();
								try {
									i++;
									Thread.sleep(15000);
								} catch (InterruptedException e) {
									handler.sendEmptyMessage(GET_AKEY_MSG_EXP);
									e.printStackTrace();

								}
							}
							// Only a full run of three attempts with isAkeyOver still true closes
							// the dialog and posts message 10084; i returns to 0 so the next run
							// starts fresh.
							if (i == 3 && isAkeyOver) {
								i = 0;
								cancle();
								HFModesManager.sendMessage(null,
										10084, null, null);
							}
							
						}
					});
				    th.start();
				} else {
					cancle();
					Toast.makeText(HFModesManager.getCurrentContext(),
							"没有收到一键通消息", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}

	};

	/**
	 * Stops call-state callbacks; the listener and TelephonyManager stay cached, so a later
	 * StartPhoneStateListener reuses them.
	 */
	public static void ClosePhoneStateListener() {
		if (listener != null && tm != null) {
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);// 取消监听
		}
	}

	public static CldPhoneStateReceiver getInstance() {
		if (cldPhoneStateReceiver == null) {
			cldPhoneStateReceiver = new CldPhoneStateReceiver();
		}
		return cldPhoneStateReceiver;
	}

	/**
	 * Creates the listener once and fetches TelephonyManager once through the "phone" service
	 * name; every call registers again for LISTEN_CALL_STATE.
	 */
	public void StartPhoneStateListener(Context context) {
		if (listener == null) {
			listener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);

					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						if (CldCallNaviUtil.isClickAKey) {
							// 挂断一键通电话
							CldCallNaviUtil.isClickAKey = false;
							isAkeyOver = true;
							// 如果挂断电话时，导航弹出出发途中的dialog，则不显示进度框
							if(!CldDialogActivity.isShowingDialog){
								show("正在接收消息，请稍候...", false);
								handler.sendEmptyMessageDelayed(
										GET_AKEY_MSG_ID, 4000);
							}
						}
						HMIModeUtils.isPlayVoice = true;
						
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK://接听电话
						HMIModeUtils.isPlayVoice = false;
					    break;
					case TelephonyManager.CALL_STATE_RINGING://响铃
						HMIModeUtils.isPlayVoice = false;
						break;
					}

				}
			};
		}

		if (tm == null) {
			tm = (TelephonyManager) context.getSystemService("phone");
		}
		if (listener != null && tm != null) {
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);// 开启监听
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	/**
	 * Returns without effect when no mode is current. With isLine true the dialog is built on the
	 * UI thread and the user can cancel it; with false it is built on the caller's thread and
	 * cannot be cancelled. Any earlier dialog is dismissed first, so only one stays referenced.
	 */
	public static void show(final  String msg, boolean isLine) {
		
		HFModeFragment mode = (HFModeFragment) HFModesManager.getCurrentMode();
		if (null == mode){
			return;
		}
		synchronized (syncLock) {
			final  Activity activity = mode.getActivity();
			if (isLine){
			    activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = new ProgressDialog(activity);
						mProgressDialog.setMessage(msg);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setCancelable(true);
						mProgressDialog.show();
						isShowing = true;
					}
				});
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = new ProgressDialog(activity);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				isShowing = true;
			}
			
			
		}
	}

	/**
	 * 关闭对话框
	 */
	public static void cancle() {
		
		// Clears isShowing even when no dialog exists; cancel() leaves the reference in place, so
		// a later show dismisses that dialog again.
		synchronized (syncLock) {
			isShowing = false;
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
		
	}

}
