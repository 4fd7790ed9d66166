/*
 * Runs as a background service that polls a message server on a Timer and hands the received
 * messages either to notifications or to the running app. onCreate calls init, which sets up the
 * base and service APIs from the project parameters and starts the timer with a 30-second period.
 * On each tick CldRecMsgTask checks whether a process named after the package is running: if it
 * is, it calls recMsg every tick, otherwise only every eleventh tick. recMsg reloads the stored
 * registration values, fetches messages, broadcasts an invalid session, and passes the list to
 * messageDeal. ServiceBinder returns this instance to bound clients.
 */
package com.belbetra.cm.util.ucenter;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldProjectParam;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.ols.api.CldKServiceAPI.CldServiceParam;
import com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldPushService extends Service {
	
	private String TAG = "CldPushService";

	private Timer mGetMsgTimer = null;
	/**
	 * Period in milliseconds: 30 seconds between polls.
	 */
	private static final int CLDNAVI_RUNNING_GETMSG_INTERVAL = 30*1000;
	private CldRecMsgTask msgTask;

	/**
	 * Registration values loaded from CldSetting by getDataFromPrefer before each fetch.
	 */
	private long regMsg_x = 0;
	private long regMsg_y = 0; 
	private int regMsg_id = 0;
	
	/**
	 * 应用上下文
	 */
	private static Context appContext = null;
	
	/**
	 * CldRecMsgTask timer执行时app未运行的次数，超过10次后接收一次消息
	 */
	private static int naviNoRunCount = 0;

	/**
	 * Binder handed to every client in onBind; it exposes the service itself.
	 */
	private ServiceBinder mBinder = new ServiceBinder();
	
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// init runs before super.onCreate, so appContext is set before the timer's first tick
		// reads it.
		init();
		super.onCreate();
	}


	public void init() {
		appContext = CldNaviCtx.getAppContext();
			CldBaseParam param = new CldBaseParam();
			param.ctx = appContext;
			CldBase.init(param);

		CldProjectParam projectParm = CldNaviCtx.getProjectParam();
		final CldServiceParam parm = new CldServiceParam();
		parm.appid = projectParm.appid;
		parm.apptype = projectParm.apptype;
		parm.bussinessid = projectParm.bussinessid;
		parm.isTestVer = CldNaviUtil.isTestVerson();
		parm.appPath = CldNaviCtx.getAppPath();

		CldKServiceAPI.getInstance().init(parm);
		startGetMsgTimer();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand!!!");
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind!!!");
		return super.onUnbind(intent);
	}

	public void onDestroy() {
		// 关闭线程
		stopGetMsgTimer();
		// The timer is stopped first, so no tick runs after the service is destroyed.
		super.onDestroy();
	}

	/**
	 * Returns the pid of the process with the given name, or 0 if it is not running.
	 * @param strPackageName process name
	 * @return pid or 0
	 */
	private int getAppProcessId(String strPackageName) {
		// A pid of 0 means the process was not found, and the callers treat that as not running.
		int npid = 0;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> ral = am.getRunningAppProcesses();
			if (ral != null) {
				Iterator<ActivityManager.RunningAppProcessInfo> iter = ral.iterator();
				if (iter != null) {
					while (iter.hasNext()) {
						ActivityManager.RunningAppProcessInfo rapi = iter.next();
						if (rapi.processName.equals(strPackageName)) {
							npid = rapi.pid;
							break;
						}
					}
				}
			}
		}
		return npid;
	}

	private void startGetMsgTimer() {
		// Stopping first means a repeated call leaves only one timer; a cancelled TimerTask cannot
		// be scheduled again, so a fresh task is made.
		stopGetMsgTimer();
		if (mGetMsgTimer == null)
			mGetMsgTimer = new Timer();
		if(msgTask == null){
			msgTask = new CldRecMsgTask();
		}
		// Zero delay makes the first poll run right away.
		mGetMsgTimer.schedule(msgTask, 0, CLDNAVI_RUNNING_GETMSG_INTERVAL);
	}

	private void stopGetMsgTimer() {
		if (mGetMsgTimer != null) {
			mGetMsgTimer.cancel();
			mGetMsgTimer = null;
		}
		if (msgTask != null){
			msgTask.cancel();
			msgTask = null;
		}
	}

	private class CldRecMsgTask extends TimerTask {
		@Override
		public void run() {
			// While the app is not running the counter goes 0 to 10 over ten ticks and the
			// eleventh tick resets it and polls, which is about every 330 seconds.
			if (getAppProcessId(appContext.getPackageName()) == 0) {
				if(naviNoRunCount < 10){ 
					naviNoRunCount++;
				}else{
					naviNoRunCount = 0;
					recMsg();
				}
			}else{
				naviNoRunCount = 0;
				recMsg();
			}
		}
	};

	public boolean isAppRunning() {
		int appId = getAppProcessId(appContext.getPackageName());
		if (appId != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从本地存储中获取数据
	 */
	public void getDataFromPrefer() {
		regMsg_x = CldSetting.getLong("regmsg_x");
		regMsg_y = CldSetting.getLong("regmsg_y");
		regMsg_id = CldSetting.getInt("regmsg_id");
	}
	/**
	 * 接收消息
	 * @return ：返回接收到的条数，小于0则为失败
	 */
	public int recMsg() {
		// -1 is returned with no network or a nonzero errCode; otherwise the message count.
		int rst=-1;
		// The running state is sampled once, so the server request and messageDeal both see the
		// same value.
		boolean naviIsRunning = isAppRunning();
		if (!CldPhoneNet.isNetConnected()) {
			return rst;
		}
		CldSetting.init();
		getDataFromPrefer();

		List<CldSysMessage> lstSysMsgs = new ArrayList<CldSysMessage>();
		int errCode = CldKServiceAPI.getInstance().recMessage(lstSysMsgs,
				CldPackage.getAppVersion(), regMsg_id, regMsg_x, regMsg_y,
				naviIsRunning);

		// Session validity is checked before errCode, so an invalid session is broadcast even when
		// the fetch failed.
		checkSession(errCode, CldKServiceAPI.getInstance().getSession());
		if (errCode != 0) {
			return rst;
		}
		if (!naviIsRunning && (lstSysMsgs.size() > 0)) {
			messageDeal(lstSysMsgs, false);
		}
		Log.d(TAG, "rec msg" + lstSysMsgs.size());

		if (naviIsRunning && (lstSysMsgs.size() > 0))
			messageDeal(lstSysMsgs, true);
		return lstSysMsgs.size();
	}

	/**
	 * 消息处理
	 * @param lstRec：接受到的结果
	 * @param isAppRunning：app是否在运行   true：运行，false：没运行
	 */
	public void messageDeal(List<CldSysMessage> lstRec, boolean isAppRunning) {
		if (!isAppRunning) {
			ArrayList<CldSysMessage> lstEggs = new ArrayList<CldSysMessage>();
			ArrayList<CldSysMessage> lstH5Act = new ArrayList<CldSysMessage>();
			if ((lstRec != null) && (lstRec.size() > 0)) {
				for (int i = 0; i < lstRec.size(); i++) {
					// Type 4 messages are collected only when isRcOpen; type 21 messages go to the
					// H5 list.
					if (lstRec.get(i).getMsgType() == 4) {
						if (CldKclanSetting.isRcOpen()) {
							lstEggs.add(lstRec.get(i)); // 彩蛋消息
						}

					} else if (lstRec.get(i).getMsgType() == 21) {
						lstH5Act.add(lstRec.get(i)); 
					}
				}
			}
			if (lstH5Act.size() > 0) {
				CldKMessageUtil.getInstance().createH5ActNotification(this, lstH5Act, isAppRunning);
			}
			// Example: 3 messages, one of type 21, give an H5 notification for that one and a
			// new-message notification for all 3.
			if (lstH5Act.size() != lstRec.size()) {
				CldKMessageUtil.getInstance().createNewMsgNotification(this, lstRec, isAppRunning);
			}
		} else {
			// 发送一个广播
			Bundle b = new Bundle();
			// The cast holds because recMsg always passes an ArrayList.
			b.putSerializable("lstOfSysMsg", (ArrayList<CldSysMessage>) lstRec);
			final Intent intent = new Intent(CldKMessageUtil.SYSMSG);
			// setPackage limits the broadcast to receivers in this app.
			intent.setPackage(getPackageName());
			intent.putExtras(b);
			sendBroadcast(intent);
		}

	}

	/**
	 * 检查session 是否失效
	 * @param errCode：接受到errCode
	 * @param session：接受后的SESSION
	 */
	public void checkSession(int errCode, String session) {
		if (CldKServiceAPI.getInstance().isSessionInValid(errCode)) {
			// 发送一个广播
			final Intent intent = new Intent(CldKMessageUtil.SESSIONRECEIVER);
			intent.setPackage(getPackageName());
			intent.putExtra("errCode", errCode);
			intent.putExtra("session", session);
			sendBroadcast(intent);
		}
	}

	public class ServiceBinder extends Binder {
		public CldPushService getService() {
			return CldPushService.this;
		}
	}
}
