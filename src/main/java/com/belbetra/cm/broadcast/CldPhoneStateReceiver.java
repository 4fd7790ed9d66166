/*
 * Tracks the phone's call state so navigation voice is turned off while a call rings or is active,
 * and back on when the line goes idle. startListener registers CldPhoneStateListener with the
 * system TelephonyManager, and closeListener unregisters it. When a call ends while the click flag
 * is set, requestCallNavi shows a progress dialog and posts a delayed handler message. The handler
 * checks the network and hands CallNaviRunnable to a background task, which triggers a cloud
 * destination sync, waits, then sends message 2214. The flags are shared between the main thread
 * and that worker through synchronized accessors.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;

public class CldPhoneStateReceiver extends BroadcastReceiver {
	private static CldPhoneStateListener	listener;
	private static TelephonyManager			tm;
	private static CldPhoneStateReceiver	cldPhoneStateReceiver;
	private static final String				TAG						= "CldPhoneStateReceiver";

	private static boolean					outcallFlag;
	private static boolean					offHookFlag;
	private static long						lastClickTime;
	/**
	 * Latest call state seen by the listener; it starts at 0, which equals
	 * TelephonyManager.CALL_STATE_IDLE, and ScreenChangeReceiver reads it to decide whether voice
	 * may play.
	 */
	public static int						phoneState				= 0;
	public static Object					syncLock				= new Object();
	private boolean							isClickAKey				= false;
	private boolean							isAkeyOver				= false;
	private boolean							mIsWaitMsg				= false;
	public static final int					MSG_ID_GET_CALLNAVI = 1;
	public static final int					MSG_ID_GET_CALLNAVI_FAILED = 2;
	
	private static final String				TEXT_PROGRESS			= "正在接收消息，请稍候...";
	// 一键通请求次数
	private final int						COUNT_REQUEST_CALLNAVI	= 1;

	/**
	 * Lazily builds the shared instance, checking again inside syncLock so two threads past the
	 * first null check cannot both create one.
	 */
	public static CldPhoneStateReceiver getInstance() {
		if (null == cldPhoneStateReceiver) {
			synchronized (syncLock) {
				if (null == cldPhoneStateReceiver) {
					cldPhoneStateReceiver = new CldPhoneStateReceiver();
				}
			}
		}

		return cldPhoneStateReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	private class CldPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			super.onCallStateChanged(state, phoneNumber);
			phoneState = state;
			switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					printLog("CldPhoneStateReceiver[CALL_STATE_OFFHOOK]");
					CldNvSetting.setPlayVoice(false);
					offHookFlag = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					printLog("CldPhoneStateReceiver[CALL_STATE_RINGING]");
					CldNvSetting.setPlayVoice(false);
					outcallFlag = false;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					printLog("CldPhoneStateReceiver[CALL_STATE_IDLE]");
					CldNvSetting.setPlayVoice(true);
					boolean isOut = outcallFlag;
					printLog("CldPhoneStateReceiver挂断--offHookFlag--" + offHookFlag);
					// A request starts only on an idle report with the click flag set;
					// isFastDoubleClick drops a report arriving within 800 ms of the last accepted
					// one.
					if (getIsClickAKey()) {
						if (!isFastDoubleClick()) {
							requestCallNavi();
						}
					}
					break;
			}
		}
	}

	public synchronized boolean getIsClickAKey() {
		return isClickAKey;
	}

	public synchronized void setIsClickAKey(boolean isClick) {
		isClickAKey = isClick;
	}

	public synchronized boolean getIsAkeyOver() {
		return isAkeyOver;
	}

	public synchronized void setIsAkeyOver(boolean over) {
		isAkeyOver = over;
	}

	public synchronized boolean getIsWaitMsg() {
		return mIsWaitMsg;
	}

	public synchronized void setIsWaitMsg(boolean isWaitMsg) {
		mIsWaitMsg = isWaitMsg;
	}

	public void closeListener() {
		printLog("CldPhoneStateReceiver---closeListener");
		// Both stay null until startListener has run, so calling this first does nothing.
		if (null != listener && null != tm) {
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void startListener() {
		printLog("CldPhoneStateReceiver---startListener");
		// Listener and TelephonyManager live in static fields, so repeated calls reuse them and
		// register the same listener again.
		if (null == listener) {
			listener = new CldPhoneStateListener();
		}
		if (null == tm) {
			tm = (TelephonyManager) CldNaviCtx.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (null != listener && null != tm) {
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void showProgress(String msg) {
		// The dialog already showing is dismissed first so only one is on screen; a null or empty
		// message becomes an empty string.
		CldProgress.cancelProgress();
		CldProgress prog = CldProgress.showProgress(TextUtils.isEmpty(msg) ? "" : msg,
				new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
					}
				});
		if(!CldModeUtils.isPortraitScreen()){
			TextView tvMsg = (TextView) prog.findViewById(R.id.id_tv_loadingmsg) ;
			if(tvMsg != null){
				tvMsg.setTextColor(Color.WHITE);
				tvMsg.setTextSize(17);
			}
			
			LinearLayout ll = (LinearLayout) prog.findViewById(R.id.progress_line);
			if (ll != null) {
				ll.setBackgroundDrawable(HFModesManager.getDrawable(14960));
			}
		}
	}

	private void requestCallNavi() {
		printLog("CldPhoneStateReceiver一键通REQUEST_CALLNAVI_SUCCESS");
		// 如果处于云端目的地获取状态，不进行此动作
		if (CldCallNaviUtil.getPushCallNaviStatus()) {
		} else {
			if (getIsClickAKey()) {
				// The click flag is cleared at once so a later idle report cannot start a second
				// request, while isAkeyOver stays true for CallNaviRunnable.
				setIsAkeyOver(true);
				setIsClickAKey(false);
				setIsWaitMsg(true);
				CldPromptDialog.canclePromptDialog();
				showProgress(TEXT_PROGRESS);

				if (handler != null) {
					// Removing any pending message keeps one scheduled check, firing 4000 ms after
					// the latest request.
					handler.removeMessages(MSG_ID_GET_CALLNAVI);
					handler.sendEmptyMessageDelayed(MSG_ID_GET_CALLNAVI, 1000 * 4);
				}
			}
		}
	}

	Handler	handler	= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// This message starts the check. Offline closes the dialogs and
				// shows a toast; online runs the sync off this thread.
				case MSG_ID_GET_CALLNAVI:
					printLog("CldPhoneStateReceiver" + "--CallNaviReceive");
					if (!CldNaviUtil.isNetConnected()) {// 判断当前网路是否通畅，如果不通关闭进度条，显示“没有收到一键通消息”
						CldProgress.cancelProgress();
						CldPromptDialog.canclePromptDialog();
						CldModeUtils.showToast("没有收到一键通消息");
					} else {
						CldTask.execute(new CallNaviRunnable());
					}

					break;

				case MSG_ID_GET_CALLNAVI_FAILED:
					CldProgress.cancelProgress();
					break;
			}
		}

	};

	/**
	 * With COUNT_REQUEST_CALLNAVI at 1 the loop runs once: it syncs, sets count to 1, sleeps 15000
	 * ms, then breaks; the last block finishes only if isAkeyOver is still true.
	 */
	class CallNaviRunnable implements Runnable {
		private int	count	= 0;

		@Override
		public void run() {
			while (true) {
				if (count < COUNT_REQUEST_CALLNAVI && getIsAkeyOver()) {
					CldCloudDestination.getInstance().sync();
					try {
						// count grows before the sleep, so an interrupted sleep still reaches the
						// limit and leaves the loop after posting the failure message.
						count++;
						Thread.sleep(15000);
						printLog("CldPhoneStateReceiver" + "CallNaviRunnable---count" + count);
					} catch (InterruptedException e) {
						setIsWaitMsg(false);
						if (handler != null)
							handler.sendEmptyMessage(MSG_ID_GET_CALLNAVI_FAILED);
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			if (COUNT_REQUEST_CALLNAVI == count && getIsAkeyOver()) {
				count = 0;
				CldProgress.cancelProgress();
				setIsWaitMsg(false);
				CldCallNaviUtil.sendCallNaviMsg(2214);
			}
		}
	};

	/**
	 * 防止短时间连点两次以上
	 */
	public boolean isFastDoubleClick() {
		// Example: with lastClickTime 10000, a call at 10500 gives timeD 500 and returns true
		// without updating; a call at 11000 gives 1000, stores 11000 and returns false.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/***
	 * 一键通日志
	 */
	private void printLog(String logInfo) {
		CldLog.p(logInfo);
		// Each entry also goes to callnavi.log with the class name removed from the text.
		SpeachUIUtils.saveTestLog("callnavi.log", logInfo.replace("CldPhoneStateReceiver", ""));
	}
}
