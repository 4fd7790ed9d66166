/*
 * Connects the app to the user-center callbacks and acts on some of them. The constructor
 * registers an inner listener with the user-center singleton. It also stores the context and
 * handler that the callbacks need later. A successful login saves the session fields to
 * preferences, and system messages are shown as notifications. Some receive-result codes start a
 * new login when no process with the app's package name is found. Activity-code verification
 * results are passed to the handler as a message. Most other callbacks are left empty.
 */
package com.belbetra.navicm.listener;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.uc.CldKcloudSyncStatus;
import com.belbetra.kclan.uc.CldSession;
import com.belbetra.kclan.uc.CldSysMsg;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.kclan.uc.CldUserCenterListener;
import com.belbetra.navicm.notice.CldNotifacitionAPI;
import com.belbetra.navicm.util.CldLog;
import com.belbetra.navicm.util.PreferencesHelper;

import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: UserCenterListener 
 * 监听消息管理器 
 * @Description: 监听系统消息，各类事件
 */
public class UserCenterListener {
	
	private String TAG = "UserCenterListener";
	/**
	 * One shared instance, created by the first getInstance call; every later call returns it with
	 * the context and handler from that first call.
	 */
	private static UserCenterListener userCenterListener = null;
	private Handler handler = null;
	private Context context = null;
	/**
	 * Registers a new inner listener whose callbacks read the context and handler stored below.
	 */
	public  UserCenterListener(Context context,Handler handler) {
		CldUserCenter.getInstance().setListener(new MyUserCenterListener());	
		this.handler = handler;
		this.context = context;
	}
	
	/**
	 * Lazy creation with no locking; the arguments take effect only on the call that builds the
	 * instance.
	 */
	public static UserCenterListener getInstance(Context context,Handler handler) {
		if (userCenterListener == null) {
			userCenterListener = new UserCenterListener(context,handler);
		}
		return userCenterListener;
	}
	
	/**
	 * Walks the running processes and returns the pid of the first one whose processName equals
	 * the given name exactly. It returns 0 when the system service or the process list is
	 * unavailable, or when nothing matches. For example, a process named "pkg:remote" does not
	 * match "pkg".
	 */
	private int getAppProcessId(String strPackageName)
	{
		int iAppProcessId = 0;	
		
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) 
			return iAppProcessId;
		
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		if (procList == null)
			return iAppProcessId;
		
		Iterator<ActivityManager.RunningAppProcessInfo> iter = procList.iterator();
		if (iter == null)
			return iAppProcessId;
		
		while (iter.hasNext())
		{
			ActivityManager.RunningAppProcessInfo rapi = iter.next();
			if (rapi.processName.equals(strPackageName))
			{
				iAppProcessId = rapi.pid;
				break;
			}
		}
		return iAppProcessId;
	}
	
	/**
	 * A non-static inner class, so each callback can use the outer context, handler, TAG and
	 * getAppProcessId.
	 */
	class MyUserCenterListener implements CldUserCenterListener {

		@Override
		public void OnLoginStatusChanged(int CurLoginStatus, int LoginType) {
		}

		@Override
		public void OnLoginResult(int ResultCode, int SvrStatus, int LoginType) {
			CldLog.Logd(TAG,"-----------OnLoginResult----ResultCode " + ResultCode + ",SvrStatus " + SvrStatus + ",LoginType" + LoginType);
			// The session is saved only when ResultCode is 0 and SvrStatus is 1; any other outcome
			// leaves the stored values unchanged.
			if(ResultCode == 0) {
				if(1 == SvrStatus){						
					CldSession session = new CldSession();
					// getSession fills the fields of the object passed in rather than returning a
					// new one.
					CldUserCenter.getInstance().getSession(session);
					if(session!=null) { 
						PreferencesHelper preferencesHelper=new PreferencesHelper(context);
						// Values are stored under the keys "UserID", "Session" and "DeviceID";
						// code that reads them back must use the same strings.
						preferencesHelper.put("UserID", session.UserID);
						preferencesHelper.put("Session", session.Session);
						preferencesHelper.put("DeviceID", session.DeviceID);
					}
				}
			}
		}

		@Override
		public void OnFastRegisterResult(int ResultCode, int SvrStatus,
				String UserName, String Alias) {
		}

		@Override
		public void OnResetPasswordResult(int ResultCode, int SvrStatus,
				String UserName, String Alias) {
		}

		@Override
		public void OnModifyUserSettingResult(int ResultCode, int SvrStatus) {
		}

		@Override
		public void onOrderServiceResult(int ResultCode, int SvrStatus,
				int ServiceID) {
		}

		@Override
		public void OnAutoOrderResult(int ResultCode, int SvrStatus,
				int ServiceID, int AutOrderFlag) {
		}

		@Override
		public void OnSysMsg(CldSysMsg sysMsg) {
			CldKclanEnv.getInstanc().log(1, "---------------------------sysMsg");
			// A new notification helper is built for each message and given the raw CldSysMsg.
			CldNotifacitionAPI notifacitionAPI = new CldNotifacitionAPI(context);
			notifacitionAPI.showNotifaciton(sysMsg);
		}
		
		@Override
		public void OnRecvSysMsgResult(int ResultCode, int SvrStatus){
			// Either condition alone is enough to enter this branch.
			if((-254 == SvrStatus)||(115006 == ResultCode)){	
			
				int iAppProcessID = getAppProcessId(context.getPackageName());
				// A result of 0 means the lookup found no process with this package name, or could
				// not read the list; only then is login called with all-null arguments.
				if(0 == iAppProcessID){
					CldUserCenter.getInstance().login(null, null, null);
				}
			}	
		}

		@Override
		public void OnReportMapErrorResult(int ResultCode, int SvrStatus) {
			
		}

		@Override
		public void OnUserFeedbackResult(int ResultCode,
				int SvrStatus) {

		}

		@Override
		public void OnGetCouponTipResult(int ResultCode,int SvrStatus) {

		}

		@Override
		public void OnVerifyActivityCodeResult(int ResultCode,
				int SvrStatus) {
			// Only arg1 and arg2 are set, so 'what' keeps its default of 0 and the handler must
			// read the result from arg1 and arg2.
			Message msg = Message.obtain();
			msg.arg1 = ResultCode;
			msg.arg2 = SvrStatus;
			handler.sendMessage(msg);
		}

		@Override
		public void OnInvalidSession(int SvrStatus) {			
			
		}

		@Override
		public void OnKcloudSyncResult(CldKcloudSyncStatus result) {			
			
		}

		@Override
		public void OnGetVerfityCodeResult(int resultCode,int svrStatus) {
			
		}

		@Override
		public void OnRegisterByVerfityCodeResult(int resultCode, int svrStatus,
				String userName) {
			
		}

		@Override
		public void OnResetPWDByVerfityCodeResult(int resultCode, int svrStatus) {
			
		}

		@Override
		public void OnModifyPasswordResult(int resultCode, int svrStatus) {
			
		}
	}
}
