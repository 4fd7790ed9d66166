/*
 * Wraps the account service's singleton API and turns its asynchronous callbacks into login-state
 * changes, KClanListener codes and UI messages. A caller starts an operation such as login,
 * register, revisePwd or retrievePwd, and most of them arm a single 40-second CheckTimeoutTask on
 * a scheduled pool. When the account API later calls back into CldKAccountListener, the timer is
 * stopped, loginstatus or a success flag is updated and a numeric code goes to the KClanListener.
 * If no callback arrives first, the timer checks that state itself and reports the timeout code.
 * After a successful login, onLoginSuccess pushes the new session into the user center and starts
 * the dependent services, data upload and sync.
 */
package com.belbetra.cm.online.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSlideMenu;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.file.CldIniFile;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.uc.CldSession;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CM_Mode_Menu;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.kclan.listener.KClanListener;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.navicm.service.CldPushService;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKCallNaviAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.api.CldKMessageAPI;
import com.belbetra.ols.api.CldKPubAPI;
import com.belbetra.ols.api.CldKRtinforAPI;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton; the instance, its login state and its single pending timeout timer are
 * shared by every screen that calls it.
 */
public class CldUserCenterUtil {
	
	private static final String TAG = "CldUserCUtil";
	
	/**
	 * Created lazily under lockObject by getInstance(Application).
	 */
	private static CldUserCenterUtil clduseutil;
	
	/**
	 * Receives every numeric result code from this class and may be called on the timer pool
	 * thread as well as on the account API's threads.
	 */
	private KClanListener listener;
	
	/**
	 * Login state as used here and in onAutoLoginResult: 0 not logged in, 1 logging in, 2 logged
	 * in, 3 expired or failed, and 4 as reported by auto-login.
	 */
	private int loginstatus = 0;
	
	/**
	 * This flag and the three below are set by the matching callbacks and read by CheckTimeoutTask
	 * when its timer fires, so a timeout is reported only while the flag is false.
	 */
	private boolean isSaveUserInfo = false ;//修改用户是否成功
	
	private boolean isRevisePwd = false ;//重置密码是否成功
	
	private boolean isRegister = false ;//注册是否成功
	
	private Boolean isFindPwd = false ;//找回密码是否成功
	
	/**
	 * The four *_TIMEOUT values below are passed as msg_failed and reach the listener when an
	 * operation's timer expires unanswered.
	 */
	public static final int LOGIN_TIMEOUT = 873;
	
	public static final int SAVEINFO_TIMEOUT = 874;

	public static final int REVISEPWD_TIMEOUT = 875;
	
	public static final int REGISTER_TIMEOUT = 876;
	
	public static final int FINDPWD_TIMEOUT = 877;
	
	private static volatile Object lockObject = new Object();
	
	private String userName = null;
	
	private Application application;
	
	public static final int MSG_LOGIN_SUCCESS = 40001;// 登录成功
	
	public static final int MSG_QRCODE_USED = 40002;// 二维码已被使用

	public static final int MSG_LOGIN_INVALID = 40003;// 二维码已失效

	public static final int MSG_RELOGIN = 40004;// 扫描成功登录失败

	public static final int MSG_LOGIN_FAILED = 40005;// 登录失败
	
	public static final int MSG_TIMEOUT = 40006;// 时间超时
	
	public static final int MSG_NET_NOCONECTED = 40007;// 网络异常
	
	public static final int MSG_OPEN_QRCODE_MODE = 40008;
	
	public static final int UPDATE_MODE = 40009;// 更新界面
	
	/**
	 * Timeout in milliseconds passed to every startCheckTimeoutTask call in this class.
	 */
	public static final int WAIT_TIME_DEFAULT = 40000;// 超时等待时长(毫秒)
		
	public static boolean isPassByM24 = false;

	public void setKClanListener(KClanListener listener){
		this.listener = listener;
	}

	private CldUserCenterUtil(){}
	
	/**
	 * Wiring the account listener here means every account API result from then on lands in
	 * CldKAccountListener.
	 */
	private CldUserCenterUtil(Application application) {
		this.application = application;
		setKClanListener(new KClanListener());
		CldUserCenter.getInstance().setListener(KClanUCHelper.getInstance(application).getUserCenterListener());
		CldKAccountAPI.getInstance().setCldKAccountListener(new CldKAccountListener());
	}
	
	/**
	 * Only the first call's application is kept; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static CldUserCenterUtil getInstance(Application application){
		synchronized (lockObject) {
			if(clduseutil == null){
				clduseutil = new CldUserCenterUtil(application);
			}
		}
		return clduseutil;
		
	}
	
	public int getLoginstatus() {
		return loginstatus;
	}

	public void setLoginstatus(int loginstatus){
		this.loginstatus = loginstatus;
		
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * 自动登录
	 */
	public void startAutoLogin() {
		// Reads the stored name and password before starting, and logs the event only when both
		// are non-empty; the result arrives later through onAutoLoginResult.
		setUserName(CldKAccountAPI.getInstance().getLoginName());
		String password = CldKAccountAPI.getInstance().getLoginPwd();
		CldKAccountAPI.getInstance().startAutoLogin();
		if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(getUserName())){
			NaviAppUtil.onUmengEvent("CMUC_LOGIN");
		}
	}
	
	/**
	 * True only for status 2, which is set by a successful login or auto-login callback.
	 */
	public boolean isLogined(){
		return  getLoginstatus() == 2;
	}
	
	/**
	 * 是否在登录中状态
	 * @return
	 */
	public boolean isLogining(){
		return 1 == getLoginstatus();
	}
	
	/**
	 * 登录
	 * @param uername
	 * @param password
	 */
	public void login(String uername,String password){
		// Without a network, the current mode gets UPDATE_MODE so it can refresh its controls, and
		// no timer is started.
		if(!HMIModeUtils.isNetworkConnected()){
			Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
		}else{
			// The timer starts before the credentials are checked, so if either credential is
			// empty no request is sent and, unless the status is already 2, LOGIN_TIMEOUT is
			// reported after 40 seconds.
			startCheckTimeoutTask(CheckTimeoutTask.CHECK_LOGIN, 0, LOGIN_TIMEOUT,WAIT_TIME_DEFAULT,false);
			if(!TextUtils.isEmpty(uername) && !TextUtils.isEmpty(password)){
				setUserName(uername);
				CldKAccountAPI.getInstance().login(uername, password);
			}
			NaviAppUtil.onUmengEvent("CMUC_LOGIN");
		}
	}
	
	/**
	 * Shows a toast and returns false for null or empty names; any other string passes.
	 */
	public boolean isUserNameValid(String name){
		boolean b = false;
		if(TextUtils.isEmpty(name)){
			Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入用户名!", Toast.LENGTH_SHORT).show();
		}else{
			b = true;
		}
		return b;
	}
	
	/**
	 * Accepts any non-empty string of six or more characters; for example "abc12" fails and
	 * "abc123" passes.
	 */
	public boolean isPasswordValid(String pwd){
		boolean b = false;
		if(TextUtils.isEmpty(pwd) || pwd.length() < 6){
			Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入6-50位密码", Toast.LENGTH_SHORT).show();
		}else{
			b = true;
		}
		
		return b;
	}
	
	/**
	 * 获取用户文件路径
	 * @param type	0--photo.jpg路径， 1--uer_photo.jpg路径 ， 2--address.txt路径
	 * @return
	 */
	public String getUserPhotoPath(int type) {
		// Builds <param path>/cache/user/<login name> and creates that directory even when type
		// turns out to be invalid. For example, a param path "/data/x" with type 0 gives
		// "/data/x/cache/user/<name>/photo.jpg".
		String photopath = NaviAppCtx.getAppParamFilePath();

		if (!photopath.endsWith("/")) {
			photopath += "/";
		}
		String username = CldKAccountAPI.getInstance().getLoginName();
		photopath += "cache/user/" + username;

		File pathfile = new File(photopath);
		if (!pathfile.exists()) {
			pathfile.mkdirs();
		}
		if (type == 0) {
			photopath += "/photo.jpg";
		}else if(1 == type){
			photopath += "/uer_photo.jpg";
		}else if(2 == type){
			photopath += "/address.txt";
		}else{
			// Any type other than 0, 1 or 2 returns null.
			photopath = null;
		}
		return photopath;
	}
	
	/**
	 * 是否只包含数字
	 */
	public boolean matcherString(String str){
		// The star also accepts an empty string, so "" matches, while "12a" does not.
		String check1 = "^[0-9]*$";
		Pattern num = Pattern.compile(check1);
		Matcher phoneNum = num.matcher(str);
		return phoneNum.matches();
	}
	
	/**
	 * Measures the name in bytes, not characters, with Android's default UTF-8 charset. A
	 * 22-character Chinese name takes 66 bytes and is rejected, while a 64-letter ASCII name
	 * passes. A null name throws NullPointerException.
	 */
	public boolean isUserNameLength(String userName){
		  String tmp;
		try {
			tmp = new String(userName.getBytes(), "UTF-8");
			int tmpLength = tmp.getBytes().length;
			if(tmpLength > 64) return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			  
		return true;
	}
	
	/**
	 * 注销
	 */
	public void loginOut(){
		// Two paths reset the state: onLogouted below clears the session and shuts down the timer
		// pool at once, while the thread sets status 0 and reports 208 three seconds later if a
		// listener is set.
		CldKAccountAPI.getInstance().loginOut();
		 new Thread() { 
			    public void run() { 
			     try { 
			      sleep(3000); 
			      if(listener != null){
			    	  setLoginstatus(0);
			    	  listener.onCallBack(208);
			      }
			     } catch (InterruptedException e) { 
			      e.printStackTrace(); 
			     } 
			     super.run();
			    } 
			   }.start(); 
		onLogouted();
	}
	
	/**
	 * 注销后重置会话
	 */
	private void onLogouted(){
		// A session with zero user and session ids but the current device id leaves the user
		// center with only the device identity.
		CldSession session=new CldSession();
		session.UserID=0;
		session.Session=0;
		session.DeviceID=CldKAccountAPI.getInstance().getDuid();
		CldUserCenter.getInstance().setSession(session);
		setLoginstatus(0);
		// Message storage is switched to the path keyed with id 0, the same call startPushService
		// makes with the logged-in kuid.
		CldNewsApi.getinstance().setMsgFilePath(CldNewsApi.getinstance().getMsgNewsFilePath(),0);
		// Passing true also shuts down the scheduled pool; the next startCheckTimeoutTask creates
		// a new one.
		stopCheckTimeoutTask(true);
	}
	
	/**
	 * 注册
	 * @param phoneNum	手机号
	 * @param vCode		验证码
	 * @param password	密码
	 */
	public void register(String phoneNum,String vCode,String password){
		// The checks run in order and stop at the first failure, each showing its own toast and
		// sending UPDATE_MODE so the screen can reset. The phone must pass isPhoneNum and have at
		// least 11 characters, and the code and password at least 6.
		if(!HMIModeUtils.isNetworkConnected()){
			Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
		}else if(TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m25_input_phone_number, Toast.LENGTH_SHORT).show();
            HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
       }else if(!CldKConfigAPI.getInstance().isPhoneNum(phoneNum) || phoneNum.length() < 11){
    	   Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m25_input_phone_error, Toast.LENGTH_SHORT).show();
    	   HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
       }else if(TextUtils.isEmpty(vCode) || vCode.length() < 6){
    	   Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m25_input_vcode_correct, Toast.LENGTH_SHORT).show();
    	   HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
       }else if(TextUtils.isEmpty(password) || password.length() < 6){
    	   Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m25_input_password_max6, Toast.LENGTH_SHORT).show();
    	   HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
       }else{
    	   HFModesManager.showProgress("正在注册中...");
    	   // The timer is armed before the request so a reply can cancel it; if no reply comes,
    	   // REGISTER_TIMEOUT is reported unless isRegister is already true.
    	   startCheckTimeoutTask(CheckTimeoutTask.CHECK_REGISTER, 0, REGISTER_TIMEOUT,WAIT_TIME_DEFAULT,false);
    	   CldKAccountAPI.getInstance().register(phoneNum, password, vCode);
       }
	}
	
	
	/**
	 * 密码验证码方式注册
	 * @param pass_smes
	 */
	public  void registerBySms(String pass_smes){
		// The telephony service is taken from the current mode's application, so a current mode
		// must exist when this runs.
		TelephonyManager tm = (TelephonyManager)
				HFModesManager.getCurrentMode().getApplication().getSystemService
				(Context.TELEPHONY_SERVICE);
		if(TextUtils.isEmpty(pass_smes) || pass_smes.length() < 6){
			Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m25_input_password_max6, Toast.LENGTH_SHORT).show();
			HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
		}else if(TelephonyManager.SIM_STATE_READY != tm.getSimState()){
			Toast.makeText(NaviAppCtx.getCurrentContext(), "手机卡不正常，无法注册!", Toast.LENGTH_SHORT).show();
			HFModesManager.getCurrentMode().sendEmptyMessage(UPDATE_MODE);
		}else{
			HFModesManager.showProgress("正在注册中...");
			startCheckTimeoutTask(CheckTimeoutTask.CHECK_REGISTER, 0, REGISTER_TIMEOUT,WAIT_TIME_DEFAULT,false);
			CldKAccountAPI.getInstance().registerBySms(pass_smes);
		}
	}
	
	
	 
	/**
	 * 重置密码
	 * @param oldpassword
	 * @param newpassword
	 */
	public void revisePwd(String oldpassword,String newpassword){
		// No input checks are made here; the callers must validate both passwords.
		startCheckTimeoutTask(CheckTimeoutTask.CHECK_RESET_PWD, 0, REVISEPWD_TIMEOUT,WAIT_TIME_DEFAULT,false);
		CldKAccountAPI.getInstance().revisePwd(oldpassword, newpassword);
	}
	
	/**
	 * 找回密码按钮
	 * @param phone
	 * @param VerfityCode
	 * @param newPassword
	 * @param yesPassword
	 */
	public  void  retrievePwd(String phone,String VerfityCode,String newPassword,String yesPassword){
		// Validation stops at the first failure. The phone must be exactly 11 characters and pass
		// isPhoneNum, the code exactly six digits, and both passwords six or more characters and
		// equal. Unlike register, failures only toast and send no UPDATE_MODE.
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(NaviAppCtx.getAppContext(), R.string.mode_m36_input_phone_number, Toast.LENGTH_SHORT).show();
		}else if (!(CldKConfigAPI.getInstance().isPhoneNum(phone))|| !(11 == phone.length())) {
			Toast.makeText(NaviAppCtx.getAppContext(), R.string.mode_m36_input_phone_correct, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(VerfityCode)) {
			Toast.makeText(NaviAppCtx.getAppContext(), R.string.mode_m36_input_vcode, Toast.LENGTH_SHORT).show();
		}else if (!matcherString(VerfityCode) || !(VerfityCode.length() == 6)) {
		    Toast.makeText(NaviAppCtx.getAppContext(), R.string.mode_m36_input_vcode_correct, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
			Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m36_input_password_max6, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(yesPassword) || yesPassword.length() < 6) {
			Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m36_input_password_max6_equal, Toast.LENGTH_SHORT).show();
		}else if(newPassword!= null && !newPassword.equals(yesPassword)){
			Toast.makeText(NaviAppCtx.getCurrentContext(), R.string.mode_m36_input_password_max6_notequal, Toast.LENGTH_SHORT).show();
		}else{
			// The timer uses the CHECK_RESET_PWD type, so on expiry it reads isRevisePwd and
			// reports FINDPWD_TIMEOUT.
			startCheckTimeoutTask(CheckTimeoutTask.CHECK_RESET_PWD, 0, FINDPWD_TIMEOUT,WAIT_TIME_DEFAULT,false);
			// Only the confirmation password is sent, since it has just been checked equal to
			// newPassword.
			CldKAccountAPI.getInstance().retrievePwd(phone,yesPassword,VerfityCode);
		}
	}
	
	public boolean matcherPhone(String str){
		// Requires a 1 followed by exactly ten digits; for example "12345678901" matches, and
		// "2345678901" or a twelve-digit string does not.
		String check2 = "^((1))[0-9]{10}$";  //验证手机号(11位)
		Pattern num = Pattern.compile(check2);
		Matcher phoneNum = num.matcher(str);
		return phoneNum.matches();
	}
	
	/**
	 * Runs after both manual and automatic login succeed, once loginstatus is already 2.
	 */
	private void onLoginSuccess(){
		CldKPubAPI.getInstance().getUserKbeans();
		NaviAppUtil.onUmengEvent("CMUC_LOGIN_SUC");
		// Must come before the push service and sync below, because it installs the logged-in
		// session those services rely on.
		startKUService(true);
		startPushService();
		//上报日志
		if(isLogUpSwitchOpen()){
			CldKclanEnv.getInstanc().reportLogData();
		}
		//设置同步记录文件名
		if(!TextUtils.isEmpty(CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).userName)){
			// The sync record name is the current time as yyyyMMddHHmmss, an underscore and the
			// user name; a failure to set it is printed and ignored.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); 		    	
			Date curDate = new Date(System.currentTimeMillis());
			String dateStr = formatter.format(curDate);
			dateStr = dateStr + "_" + CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).userName;
			try {
				NaviAppCtx.settSynchTxtFile(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		if(NaviAppUtil.isTestVerson()){
			CldIniFile.setCloudTime();
		}
		// Cloud destination sync runs for every login; the two test-version checks only add the
		// cloud time setting and a log line.
		CldCloudDestination.getInstance().sync();
		if(NaviAppUtil.isTestVerson()){
			CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), "云消息有效期为：" + CldSysSetting.getCloudDestDuration());
		}
	}
	
	/**
	 * Builds the user center session from the account API: the login kuid and session string when
	 * bLogin is true, user id 0 and an empty session otherwise. It then sets the current UTC from
	 * the server time and starts the config update, traffic city update, KU task and data upload.
	 * The device id is set in both cases.
	 */
	protected void startKUService(boolean bLogin) {
		CldSession session = new CldSession();
		if (bLogin) {
			session.UserID=CldKAccountAPI.getInstance().getKuidLogin();
			session.StrSession=CldKAccountAPI.getInstance().getSession();
		}else {
			session.UserID = 0;
			session.StrSession="";
		}
		
		session.DeviceID=CldKAccountAPI.getInstance().getDuid();
		// The session must be set before the calls below so they run under the right identity.
		CldUserCenter.getInstance().setSession(session);
        //更新UTC
		long utc = CldKAccountAPI.getInstance().getSvrTime();
		Log.i(TAG,"setCurUTC:" + utc + ",UserID:" + session.UserID + ",Session:" + 
				session.StrSession + ",DeviceID:" + session.DeviceID);
		// Server time is pushed into the environment so later requests use the server clock.
		CldKclanEnv.getInstanc().setCurUTC(utc);
		
        CldUserCenter.getInstance().UpdateUserConfig();

        // 启动路况更新
        CldKRtinforAPI.getInstance().updateCityIds();
        
        // 启动KU任务
        CldKUserUtil.startKUTask();
        
        // 启动数据上传
        CldKPubAPI.getInstance().uploadData();
        

	}
	
	protected void startPushService () {
		// Stopping before starting restarts the push service, so it picks up the session set just
		// before.
		Intent intent = new Intent(application, CldPushService.class);
		application.stopService(intent);
		application.startService(intent);
		// Message storage is keyed by the service kuid, replacing the 0 set by onLogouted.
		CldNewsApi.getinstance().setMsgFilePath(CldNewsApi.getinstance().getMsgNewsFilePath(),CldKServiceAPI.getInstance().getKuid());
	}
	
	/**
	 * 是否打开日志上传和配置开关
	 * 
	 * @return
	 */
	private boolean isLogUpSwitchOpen() {
		// Logs are reported when server switch 18 equals 1 or when the login kuid is on the
		// whitelist; either condition is enough.
		long kuid = CldKAccountAPI.getInstance().getKuidLogin();
		return 1 == CldKConfigAPI.getInstance().getSvrSwitch(18) ||
				CldKConfigAPI.getInstance().isInWhiteList(kuid);
	}
	 
	
	/**
	 * 启动检测超时定时器
	 * @param checkType
	 * @param msg_success
	 * @param msg_failed
	 * @param timeout
	 * @param sendMsgWhenCancel
	 */
	private void startCheckTimeoutTask(int checkType, int msg_success,
			int msg_failed, int timeout,boolean sendMsgWhenCancel) {
		synchronized (lockForScheduledTask) {
			stopCheckTimeoutTask(false);
			if(scheduledThreadPool == null){
				scheduledThreadPool = Executors.newScheduledThreadPool(3);
			}
			checkTimeTask = new CheckTimeoutTask(checkType, msg_success,
					msg_failed,sendMsgWhenCancel);
			// The task runs once after timeout milliseconds on a pool thread, so listener
			// callbacks from it do not run on the UI thread.
			scheduledFuture = scheduledThreadPool.schedule(checkTimeTask,
					timeout, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * 停止检测超时定时器
	 * @param shutdown
	 */
	public void stopCheckTimeoutTask(boolean shutdown) {
		synchronized (lockForScheduledTask) {
			if(scheduledFuture != null){
				Log.d(TAG,"停止超时检测任务");
				// cancel reports msg_failed only when sendMsgWhenCancel is true; every caller here
				// passes false, so cancelling is silent.
				checkTimeTask.cancel();
				scheduledFuture.cancel(true);
				scheduledFuture = null;
			}
			if (shutdown && scheduledThreadPool != null) {
				stopScheduledService(scheduledThreadPool);
				scheduledThreadPool = null;
			}
		}
		
	}
	
	/**
	 * shutdown stops new tasks and shutdownNow then interrupts the running ones and drops the
	 * queued ones; an exception is printed and not rethrown.
	 */
	public static void stopScheduledService(ScheduledExecutorService scheduledPool) {
		if(scheduledPool != null){
			try {
				scheduledPool.shutdown();
				scheduledPool.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 清理资源
	 */
	public void cleanUp() {
		Log.d(TAG,"cleanUp");
		stopCheckTimeoutTask(true);
	}
	
	
	/**
	 * One-shot check that runs when an operation has had no reply in time. It reads the login
	 * status or a success flag and, if the operation has not succeeded, sends msg_failed to the
	 * listener.
	 */
	public  class CheckTimeoutTask implements Runnable{
		/**
		 * The operation type chooses which state run() reads.
		 */
		public static final int CHECK_LOGIN = 0;
		public static final int CHECK_LOGOUT = 1;
		public static final int CHECK_UPLOAD = 2;
		public static final int CHECK_RESET_PWD = 3;
		public static final int CHECK_REGISTER = 4;
		public static final int CHECK_FIND_PWD = 5;
		//控制时长的定时器操作
		
		 private int checkType = 0;
		
		 /**
		  * Stays false for every task created by startCheckTimeoutTask in this class.
		  */
		 private boolean sendMsgWhenCancel; //在停止定时器的时候是否也进行检测
		
		 /**
		  * Stored with the other values but not read by run() or cancel().
		  */
		 private int msg_success = 0;
		
		 private int msg_failed = 0;
		 
		 public CheckTimeoutTask() {
			super();
		}
		 
		public CheckTimeoutTask(int checkType, int msg_success,
					int msg_failed,boolean sendMsgWhenCancel) {
				super();
				this.checkType = checkType;
				this.msg_success = msg_success;
				this.msg_failed = msg_failed;
				this.sendMsgWhenCancel = sendMsgWhenCancel;
		}

		
		 
		@Override
		public void run() {
			CldLog.d("检查超时业务类型",String.valueOf(checkType));
			switch (checkType) {
			case CHECK_LOGIN:// 登录检测单独处理
				CldLog.d(TAG,String.valueOf(getLoginstatus()));
				// When the login has not reached status 2, the status becomes 3 and msg_failed is
				// reported, but only if a listener exists.
				if(isLogined()){
					setLoginstatus(2);
					CldLog.d("登录成功",String.valueOf(getLoginstatus()));
				}else{
					if(listener != null){
						setLoginstatus(3);
						listener.onCallBack(msg_failed);
					}
				}
				break;
			// A logout check does nothing when it fires.
			case CHECK_LOGOUT:
					break;
			case CHECK_UPLOAD:
				CldLog.d(TAG,String.valueOf(CHECK_UPLOAD));
				// The upload, reset, register and find-password checks each send msg_failed only
				// while their success flag is still false.
				if(!isSaveUserInfo){
					listener.onCallBack(msg_failed);
				}
				break;
			case CHECK_RESET_PWD:
				CldLog.d(TAG,String.valueOf(CHECK_RESET_PWD));
				if(!isRevisePwd){
					listener.onCallBack(msg_failed);
				}
				break;
			case CHECK_REGISTER:
				CldLog.d(TAG,String.valueOf(CHECK_REGISTER));
				if(!isRegister){
					listener.onCallBack(msg_failed);
				}
				break;
			case CHECK_FIND_PWD:
				CldLog.d(TAG,String.valueOf(CHECK_FIND_PWD));
				if(!isFindPwd){
					listener.onCallBack(msg_failed);
				}
				break;
			// Any unknown type is reported as failed without checking any state.
			default:
				listener.onCallBack(msg_failed);
				break;
			}
		}
		
		public void cancel(){
			if(sendMsgWhenCancel){
				Log.d(TAG,"cancel time out task");
				listener.onCallBack(msg_failed);
			}
		}
		
	}
	
	/**
	 * scheduledFuture is non-null only while a timer is pending. It, checkTimeTask and the pool
	 * are guarded by lockForScheduledTask.
	 */
	private ScheduledExecutorService scheduledThreadPool;
	public CheckTimeoutTask checkTimeTask;
	private ScheduledFuture<?> scheduledFuture;
	private volatile Object lockForScheduledTask = new Object();
	
	
	/**
     * 二维码登录
     * @param handler
     * @param guid
     */
	public void loginByQRcode(final Handler handler,String guid){
		// The 15-second MSG_TIMEOUT message is queued even when guid is empty, so with no request
		// sent the handler still gets MSG_TIMEOUT.
		Message msg= new Message();
		msg.what=MSG_TIMEOUT;
		handler.sendMessageDelayed(msg, 15000);
		HFModesManager.showProgress("正在登录...");
		if (!TextUtils.isEmpty(guid)) {
			CldKAccountAPI.getInstance().loginByQRcode(guid, new CldKAccountAPI.IQRLoginResultListener() {
				
				@Override
				public void onLoginByQRcodeResult(int nRet) {
					// Removing the pending timeout first means the handler gets only one of the
					// result messages, not a late timeout as well.
					handler.removeMessages(MSG_TIMEOUT);
					Message msg = new Message();
				    // Result codes map to handler messages: 0 is success, -2 no network, 500 an
				    // expired code, 501 a scan that failed to log in, 801 an already-used code,
				    // and any other value a general failure.
				    switch (nRet) {
					case 0://登录成功
						msg.what = MSG_LOGIN_SUCCESS;
						handler.sendMessage(msg);
						break;
                    case -2://无网络
                    	msg.what=MSG_NET_NOCONECTED;
                    	handler.sendMessage(msg);
						break;
                    case 500://二维码已失效
                    	msg.what = MSG_LOGIN_INVALID;
						handler.sendMessage(msg);
						break;
                    case 501://登录失败
                    	msg.what=MSG_RELOGIN;
                    	handler.sendMessage(msg);
						break;
					case 801:
						msg.what = MSG_QRCODE_USED;
						handler.sendMessage(msg);
						break;
					default://登录失败
						msg.what=MSG_LOGIN_FAILED;
						handler.sendMessage(msg);
						break;
					}
				}
			});
			
		}
	}
	
	/**
	 * Receives every account API callback once the constructor registers it. Most handlers stop
	 * the pending timer, update state and send a numeric code to the listener.
	 */
	class CldKAccountListener implements CldKAccountAPI.ICldKAccountListener{

		public void onLoginResult(int nErr, boolean isFastLogin) {
			// Stopping the timer first keeps a late timeout from reporting failure after this
			// result.
			stopCheckTimeoutTask(false);
			CldKMessageAPI.getInstance().dropAreaEggs(true);
			if (nErr == 0) {
				setLoginstatus(2);
				CldKCallNaviAPI.getInstance().init();
				CldSynchUtil.getInstance().switchCollectDataDir(true);
				// Code 204 reaches the listener before onLoginSuccess starts the services.
				listener.onCallBack(204);
				onLoginSuccess();
			} else {
				setLoginstatus(3);
				listener.onCallBack(202);
				CldSynchUtil.getInstance().switchCollectDataDir(true);
			}
		}

		@Override
		public void onAutoLoginResult(int nLoginStatus, int nError) {
			CldKMessageAPI.getInstance().dropAreaEggs(true);
			// loginstatus takes the given value for 0 to 4; any other status leaves it unchanged.
			switch (nLoginStatus) {
			case 0:// 未登录
				setLoginstatus(nLoginStatus);
				if(-1 == nError){
					// A not-logged-in result with error -1 still starts the KU services with an
					// anonymous session and restarts the push service.
					startKUService(false);
					startPushService();
				}
				break;
			case 1:// 登录中
				setLoginstatus(nLoginStatus);
				break;
			case 2: // 登录成功
				setLoginstatus(nLoginStatus);
				// The menu screen is notified directly with 204 only if it and its handler exist.
				if(CM_Mode_Menu.mode_Menu != null && CM_Mode_Menu.mode_Menu.getMesHandler() != null){
					CM_Mode_Menu.mode_Menu.getMesHandler().sendEmptyMessage(204);
				}
				CldSynchUtil.getInstance().switchCollectDataDir(true);
				onLoginSuccess();
				// 自动同步全部数据
				CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ALL);
				break;
			case 4:
				setLoginstatus(nLoginStatus);
				break;
			case 3://登录已经过期
				setLoginstatus(nLoginStatus);
				listener.onCallBack(202);
				break;
			}
		}
		
		/**
		 * 注册回调
		 * @param nErr error code
		 */
		@Override
		public void onRegister(int nErr,long nKuid,String strLoginName) {
			stopCheckTimeoutTask(false);
			// Success is reported only when a listener exists; otherwise the error branch runs.
			// Errors 101 and 201 have their own codes, and 503 and all others report 221.
			if(nErr == 0 && listener != null){
				isRegister = true;
				listener.onCallBack(220);
			}else{
				isRegister = false;
				switch (nErr) {
				case 101:
					listener.onCallBack(105);
					break;
				case 201:
					listener.onCallBack(112);
					break;
				case 503:
					listener.onCallBack(221);
					break;
				default:
					listener.onCallBack(221);
					break;
				}
			}
		}
		
		/**
		 * 短信方式的注册回调
		 * @param nErr
		 * @param nKuid
		 * @param strLoginName
		 */
		@Override
		public void onRegBySms(int nErr,long nKuid,String strLoginName) {
			stopCheckTimeoutTask(false);
			// Each known error code maps to its own listener code; any other value reports 101.
			switch (nErr) {
            case 0:
            	listener.onCallBack(506);
				break;
			case-1:		
				listener.onCallBack(508);
				break;
			case-2:
				listener.onCallBack(509);
				break;
			case-3:
				listener.onCallBack(510);
				break;
            case 201:
            	listener.onCallBack(511);
            	    break;
            case 911:
            	listener.onCallBack(512);
            	break;
			default:
				listener.onCallBack(101);
				break;
			}
		}

		public void onIsRegUser(int nErr, long nKuid, String strLoginName) {
			// Sends the result to the UI layer as a delayed message 10148 after 200 ms instead of
			// calling the listener.
			Bundle bundle = new Bundle();
			bundle.putInt("errCode", nErr);
			bundle.putLong("kuid", nKuid);
			bundle.putString("loginName", strLoginName);
			HFModesManager.sendMessageDelayed(null, 10148, bundle, null, 200L);
		}

		@Override
		public void onRevisePwd(int nErr) {
			stopCheckTimeoutTask(false);
			// Errors 104, 105 and 500 map to 105, 210 and 106; any other error reports 210.
			if (nErr == 0 && listener != null) {
				isRevisePwd = true;
				listener.onCallBack(211);
			} else {
				isRevisePwd = false;
				switch (nErr) {
				case 104:
					listener.onCallBack(105);
					break;
				case 105:
					listener.onCallBack(210);
					break;
				case 500:
					listener.onCallBack(106);
					break;
				default:
					listener.onCallBack(210);
					break;
				}
			}
		}
		/**
		 * 找回密码回调
		 * @param nError
		 */
		public void onRetrievePwd(int nError) {
			stopCheckTimeoutTask(false);
			// Mobile and email retrieval both arrive here. Success reports 211, the same code as
			// revisePwd, and errors 202, 907 and 908 map to 504, 105 and 106, others to 210.
			if (nError == 0 && listener != null) {
				isFindPwd = true;
				listener.onCallBack(211);
			} else {
				isFindPwd = false;
				switch (nError) {
				    case 202:
				    	listener.onCallBack(504);
				    	break;
				    case 907:
				    	listener.onCallBack(105);
				    	break;
				    case 908:
				    	listener.onCallBack(106);
				    	break;
				    default:
					    listener.onCallBack(210);
					break;
				}
			}
		}
			
		@Override
		public void onUpdateUserInfo(int nErr) {
			stopCheckTimeoutTask(false);
			// Nothing is reported or stored without a listener. Error 501 maps to 103, 500 to 104,
			// and 106 and all other errors to 216.
			if (listener != null) {
				if (nErr == 0) {
					isSaveUserInfo = true;
					listener.onCallBack(217);
				} else {
					isSaveUserInfo = false;
					switch (nErr) {
					case 501:
						listener.onCallBack(103);
						break;
					case 500:
						listener.onCallBack(104);
						break;
					case 106:
						listener.onCallBack(216);
						break;
					default:
						listener.onCallBack(216);
						break;
					}
				}
			}
		}

		@Override
		public void onLoginOutResult(int nErr) {
			// On success only the sync flag and the collect-data folder change; loginstatus and
			// the 208 report come from the delayed thread in loginOut. On failure the status is
			// reset and 208 is reported at once.
			if (nErr == 0) {
				String userName = CldKAccountAPI.getInstance().getLoginName();
				CldSynchUtil.getInstance().setSynchingFlag(0);
				CldLog.d("OnLoginStatusChanged 退出登录-" + userName);
				if (!TextUtils.isEmpty(userName)) {
					CldLog.d("OnLoginStatusChanged userName-" + userName);
					CldSynchUtil.getInstance().switchCollectDataDir(true);
				} 
			} else {
				setLoginstatus(0);
				listener.onCallBack(208);
			}
		}
	
		public void onGetVerifyCode(int nErr,int nBussinessid) {
		   if(listener != null){
			   // Only a successful result for business 105 or 101 reports a single success code.
			   // Every other case, including success for any other business id, reports 10109 and
			   // then 222 for error 201 or 10107 for other errors.
			   if (nErr == 0 && 105 == nBussinessid) {
				   listener.onCallBack(10108);
			   }else if(nErr == 0 && 101 == nBussinessid){
				    listener.onCallBack(10106);
			   }else{
				   listener.onCallBack(10109);
				   if(201 == nErr){
					   listener.onCallBack(222);
				   }else{
					   listener.onCallBack(10107);
				   }
			   }
		   }
		}
		
		@Override
		public void onInValidSession(int nBussiness) {
				// The session is cleared first, and then the user is sent to M23 unless that
				// screen is already showing.
				onLogouted();
				String modeNameString = HFModesManager.getCurrentMode().getName();
				if(!modeNameString.equals("M23")){
					// On the A1 and B1 screens the slide menu is changed on the UI thread: the
					// menu's user controls are refreshed if the main screen is showing, otherwise
					// the frosting layer is hidden and the menu closed.
					if(modeNameString.equals("A1") || modeNameString.equals("B1")){
						((HFModeFragment)HFModesManager.getCurrentMode()).getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								HFSlideMenu mSlideMenu = HFModesManager.getCurrentMode().getSlideMenu();
								HFLayerWidget layMenu = HMIModeUtils.findLayerByName(HFModesManager.getCurrentMode(), "layFrosting1");
								if(mSlideMenu != null){
									if(mSlideMenu.isMainScreenShowing()){
										CM_Mode_Menu.mode_Menu.updateUserControls();
									} else{
										if(layMenu != null)
											layMenu.setVisible(false);
										mSlideMenu.closeMenu();
									}
								}
							}
						});
					}
					Intent intent_23 = new Intent();
					intent_23.putExtra("modeName",HFModesManager.getCurrentMode().getName());
					intent_23.putExtra("isInvalidSession", true);
					CldLog.p(" onInValidSession bussiness = " + nBussiness);
					// Only business 100 adds the "mode" extra, holding the same mode name as
					// "modeName".
					if (nBussiness == 100) {
						intent_23.putExtra("mode", HFModesManager.getCurrentMode().getName());
					}
					
					intent_23.setClass(NaviAppCtx.getAppContext(), CM_Mode_M23.class);
					HFModesManager.createMode(intent_23);
				}
		}

		@Override
		public void onGetQRLoginStatusResult(int nError) {
			
		}

		@Override
		public void onGetUserInfoResult(int nError) {
			
		}

		@Override
		public void onGetQRcodeResult(int nError) {
		}

		@Override
		public void onBindMobile(int nError) {
		}

		@Override
		public void onUnbindMobile(int nError) {
		}

		@Override
		public void onRevisePwdByFastLogin(int nError) {
		}

		@Override
		public void onUpdateMobile(int nError) {
		}

		// The account API's callbacks below pass on to the handlers above.

		@Override
		public void onLoginResult(int errCode, CldKAccountAPI.CldLoginType loginType) {
			// Only FASTLOGIN is passed on as a fast login; every other login type gives false.
			onLoginResult(errCode, loginType == CldKAccountAPI.CldLoginType.FASTLOGIN);
		}

		@Override
		public void onRetrievePwdByMobile(int errCode) {
			onRetrievePwd(errCode);
		}

		@Override
		public void onRetrievePwdByEmail(int errCode) {
			onRetrievePwd(errCode);
		}

		@Override
		public void onGetMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
			// The business code enum is turned into its int so onGetVerifyCode can compare it with
			// 105 and 101.
			onGetVerifyCode(errCode, CldKAccountAPI.CldBussinessCode.valueOf(bussinessCode));
		}

		@Override
		public void onGetEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
			onGetVerifyCode(errCode, CldKAccountAPI.CldBussinessCode.valueOf(bussinessCode));
		}

		@Override
		public void onCheckMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
		}

		@Override
		public void onCheckEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
		}

		@Override
		public void onBindEmail(int errCode) {
		}

		@Override
		public void onUnbindEmail(int errCode) {
		}

		@Override
		public void onUpdateEmail(int errCode) {
		}
	}

	/**
	 * 上传反馈信息
	 * @param parm 
	 */
	public void userFeedBack(CldSapKPubParm.CldFeedBackParm parm) {
		// The result code is passed to submintTips, which shows the outcome in a notification.
		CldKPubAPI.getInstance().userFeedBack(parm,new CldKPubAPI.ICldResultListener() {
			@Override
			public void onGetResult(final int resultCode) {
				submintTips(resultCode);
			}
		});
	}

	/**
	 * 提交地图纠错信息
	 * @param parm
	 */
	public void reportMapErr(CldSapKPubParm.CldMapErrParm parm){
		CldKPubAPI.getInstance().reportMapErr(parm,new CldKPubAPI.ICldResultListener() {
            @Override
            public void onGetResult(final int resultCode) {
				submintTips(resultCode);
            }
        });
	}
	
	/**
	 * Both delays count from this call, so the notification with id 1002 appears at 5 seconds and
	 * is cleared at 7 seconds, leaving it visible for about 2 seconds. A result code of 0 shows
	 * the success text, and any other value the failure text.
	 */
	private void submintTips(final int resultCode){
		//提交后显示的提示条
        // 5秒后出现结果notifaction
        Handler Handler = new Handler(application.getMainLooper());
        Handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (resultCode == 0) {
                    CldTipsNotifactionHelper.showNotification(application.getApplicationContext(), "√ 提交成功", 1002);
                } else {
                    CldTipsNotifactionHelper.showNotification(application.getApplicationContext(), "! 提交失败,请稍候再试！", 1002);
                }

            }
        }, 5000);
        //7秒后隐藏结果框
        Handler HandlerHide = new Handler(application.getMainLooper());
        HandlerHide.postDelayed(new Runnable() {
            @Override
            public void run() {
                CldTipsNotifactionHelper.clearNotification(application.getApplicationContext(), 1002);

            }
        }, 7000);
        
	}
}
