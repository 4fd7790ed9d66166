/*
 * Keeps one shared account object that wraps CldSapKAccount requests and holds device and login
 * state, persisting the key, duid, hardware hash, user name, password, kuid and session through a
 * PreferencesHelper. initData must run first, because nearly every method reads or writes
 * preferencesHelper. initKey loads or creates the ksn and hands it to CldSapKAccount before most
 * requests, and any request that returns 402 clears the stored key so the next initKey asks for a
 * new one. login depends on initDuid having a registered duid, and startAutoLogin repeats login
 * with stored credentials, reporting progress through its listener. getSvrTime lazily caches a
 * local-to-server clock offset that other requests use as a timestamp.
 */
package com.belbetra.navicm.bll;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.navicm.sap.CldSapKAccount;
import com.belbetra.navicm.sap.CldSapUtil;
import com.belbetra.navicm.sap.bean.CldSapKAParm;
import com.belbetra.navicm.util.PreferencesHelper;

import java.util.List;

/**
 * 账户类
 * @ClassName: CldKAccount
 *
 */
public class CldKAccount {

	/**
	 * 登录状态的回调监听
	 * @ClassName: AutoLoginListener
	 *
	 */
	public interface AutoLoginListener{
		/**
		 * In startAutoLogin, state 0 comes with -2 after duid setup or -1 when credentials are
		 * missing. State 1 comes with -3 before each attempt, or with the failure code afterwards.
		 * State 2 means success, 3 follows error 104, and 4 means the wait was interrupted.
		 */
		void onLoginStateChange(int state, int errCode);
	}

	/**
	 * 安心行查询结果的回调监听
	 * @ClassName: KFellowListener
	 *
	 */
	public interface KFellowListener{
		/**
		 * Receives the raw error code and whatever count and list the parm holds, even when the
		 * request failed.
		 */
		void gotKFellows(int errCode, int userCount, List<CldSapKAParm.KFellow> kFellows);
	}

	/**
	 * Null until initData runs, so calling almost any method before initData throws.
	 */
	private PreferencesHelper preferencesHelper;
	// 机器码ksn
	private String deviceKsn;
	// 经过服务器注册的duid
	private long duid;

	// 已登录 kuid
	private long kuid_login;
	// 短信注册kuid
	private long kuid_reg_sms;
	// 注册用户kuid
	private long kuid_reg_user;

	// 短信注册登录名
	private String loginname_reg_sms;
	// 登录名
	private String loginName;
	// 登录密码
	private String loginPwd;
	// 登录会话校验码
	private long crc_session;
	// 登录临时凭证
	private String session_login;
	// 用户扩展信息
	private CldSapKAParm.CldUserInfo cldUserInfo = new CldSapKAParm.CldUserInfo();
	// 流量
	private int kBeans;

	// 标识当前是否已登录
	private boolean isLogined = false;
	// 是否中断自动登录
	private boolean interruptLogin = false;
	/**
	 * Set by initData; registerBySms needs its context for the SIM check, the guid and sending the
	 * SMS.
	 */
	private Application application;

	// 单例
	private static CldKAccount cldKAccount;

	/**
	 * Private, so getInstance is the only way to get the object, and every caller shares these
	 * fields.
	 */
	private CldKAccount() {
		isLogined = false;
		isInitTime = false;
		duid = 0;
		deviceKsn = "";
		kuid_login = 0;
		crc_session = 0;
		session_login = "";
		kuid_reg_user = 0;
		kuid_reg_sms = 0;
		loginname_reg_sms = "";
	}

	/**
	 * Created on the first call; every later call returns the same object with its accumulated
	 * login state.
	 */
	public static CldKAccount getInstance() {
		if(cldKAccount == null){
			cldKAccount = new CldKAccount();
		}
		return cldKAccount;
	}

	/**
	 * 初始化数据
	 *
	 * @param application
	 */
	public void initData(Application application) {
		this.application = application;
		preferencesHelper = new PreferencesHelper(application);
	}

	/**
	 * 初始化ksn
	 * 内部调用
	 * void
	 */
	public void initKey() {
		String ksn = preferencesHelper.getString("CldKAKey");
		// A stored key that is empty, whether unset or cleared after a 402, asks CldSapKAccount
		// for a new one; it is saved only when initKeyCode returns 0.
		if (ksn.length() == 0 && CldSapKAccount.getInstance().initKeyCode() == 0) {
			ksn = CldSapKAccount.getInstance().getKeyCode();
			preferencesHelper.put("CldKAKey", ksn);
		}
		// If generation failed, the empty ksn is still set here and passed on.
		deviceKsn = ksn;
		CldSapKAccount.getInstance().setKeyCode(ksn);
	}

	/**
	 * 数据初始化
	 * 包括key值、 注册
	 * 获取最新duid
	 * long
	 * @return long 初始化的结果 ，0表示初始化失败， 其它表示成功
	 */
	public long initDuid() {
		// Returns 0 on failure and otherwise the duid, so callers such as login test for non-zero.
		long result = 0;
		initKey();
		// preferToLong yields 0 when nothing is stored, which sends the flow into device
		// registration.
		duid = preferToLong("duid");
		// 本地id未设置过，发送注册设备请求
		if (duid == 0) {
			int errCode = deviceRegister();
			// Both 0 and 301 count as success; deviceRegister has already saved the new duid, so
			// it is reread here.
			if (errCode == 0 || errCode == 301) {
				duid = preferToLong("duid");
				result = duid;
			}
		} else {
			// 已有注册记录
			String str = duid + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getWifiMac()) + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getBlueMac())
					+ CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getImei()) + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getImsi());
			// Hashes the duid plus the Wi-Fi MAC, Bluetooth MAC, IMEI and IMSI, using the same
			// formula as deviceRegister. A mismatch with the stored MD5duid means one of these
			// identifiers changed.
			str = CldSapUtil.MD5(str);
			// 手机硬件发生变动
			if (!str.equals(preferencesHelper.getString("MD5duid"))) {
				int errCode = deviceRegister();
				if (errCode == 0 || errCode == 301) {
					duid = preferToLong("duid");
					// 设备已注册过，更新硬件信息
					if (errCode == 301) {
						updateDeviceInfo();
					}
					result = duid;
				}
			} else {
				result = duid;
			}

		}
		return result;
	}

	/**
	 * 设备注册
	 *
	 * int
	 */
	public int deviceRegister() {
		// 初始化标记
		isLogined = false;

		// 先判断网络再加
		if (!CldSapUtil.isNetConnected())
			return -2;

		// Filled in by CldSapKAccount; its duid is read only after a 0 or 301 result.
		CldSapKAParm parm = new CldSapKAParm();
		int errCode = -1;
		// Up to 3 attempts with a 5-second sleep after each failure, including the last, so a full
		// failure blocks the calling thread for about 15 seconds.
		for (int i = 0; i < 3; i++) {
			// Re-running initKey on each pass lets a key cleared by a 402 on the previous pass be
			// regenerated before retrying.
			initKey();
			errCode = CldSapKAccount.getInstance().deviceRegister(CldBllUtil.getInstance().getDeviceCode(), CldBllUtil.getInstance().getDeviceName(),
					CldBllUtil.getInstance().getOsType(), CldBllUtil.getInstance().getApptype(), parm, CldBllUtil.getInstance().getOSversion(),
					CldBllUtil.getInstance().getModel(), CldBllUtil.getInstance().getWifiMac(), CldBllUtil.getInstance().getBlueMac(), CldBllUtil.getInstance()
							.getImei(), CldBllUtil.getInstance().getSN(), CldBllUtil.getInstance().getProver(), null,
					CldBllUtil.getInstance().getAppver(), CldBllUtil.getInstance().getMapver());

			if (errCode == 0 || errCode == 301) {
				break;
			} else {
				if (errCode == 402) {
					preferencesHelper.put("CldKAKey", "");
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the retry loop carries on.
					e.printStackTrace();
				}
				continue;
			}
		}

		// 成功
		if (errCode == 0 || errCode == 301) {
			duid = parm.getDuid();
			// Stored as a decimal string so that preferToLong can parse it back.
			preferencesHelper.put("duid", new StringBuilder().append(duid).toString());
			// Must stay identical to the hash in initDuid, or every initDuid call would see
			// changed hardware and register again.
			String MD5duid = duid + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getWifiMac()) + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getBlueMac())
					+ CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getImei()) + CldSapUtil.isStrParmRequest("", CldBllUtil.getInstance().getImsi());
			MD5duid = CldSapUtil.MD5(MD5duid);
			preferencesHelper.put("MD5duid", MD5duid);
		}
		return errCode;
	}

	/**
	 * 机器码更新
	 * 硬件信息等非mac变更情况下，需调用该接口更新云端设备的硬件信息
	 *
	 * int
	 */
	public int updateDeviceInfo() {

		// Sends the current duid field, so it assumes initDuid or deviceRegister has already set
		// it.
		int errCode = CldSapKAccount.getInstance().updateDeviceInfo(duid, CldBllUtil.getInstance().getDeviceName(), CldBllUtil.getInstance().getOsType(),
				CldBllUtil.getInstance().getApptype(), CldBllUtil.getInstance().getOSversion(),
				CldBllUtil.getInstance().getModel(), CldBllUtil.getInstance().getWifiMac(), CldBllUtil.getInstance().getBlueMac(), CldBllUtil.getInstance()
						.getImei(), CldBllUtil.getInstance().getSN(), CldBllUtil.getInstance().getProver(), null,
				CldBllUtil.getInstance().getAppver(), CldBllUtil.getInstance().getMapver());
		if (errCode == 402) {
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 判断用户名是否能注册接口
	 * @return int 服务器错误码
	 */
	public int isRegisterUser(String username) {
		initKey();
		CldSapKAParm parm = new CldSapKAParm();
		// getSvrTime may itself make a config request if the time offset is not yet known.
		int errCode = CldSapKAccount.getInstance().isRegisterUser(username, getSvrTime(), parm);
		// kuid_reg_user is taken from the response only when the code is 101.
		if (errCode == 101) {
			kuid_reg_user = parm.getKuid_reg_user();
		}
		if (errCode == 402) {
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 一键注册接口
	 * @return int 服务器错误码，-2为SIM卡不可用，-3为无网络
	 */
	public int registerBySms(String pwd) {
		int errCode = -1;
		initKey();
		CldSapKAParm parm = new CldSapKAParm();
		// The guid ties the SMS sent below to the polling requests that follow.
		String guid = CldSapUtil.getGuid(application.getApplicationContext(), getSvrTime());
		String lip = CldSapUtil.getLocalIpAddress();
		int uimtype =CldBllUtil.getInstance().getUimtype();
		// The SMS destination is chosen from the uimtype.
		String svrType = CldSapUtil.getSvrAddr(uimtype);
		// The SIM check runs first, so -2 wins when both the SIM and the network are unavailable.
		if (!CldSapUtil.isSIMOK(application.getApplicationContext())) {
			errCode = -2;
		} else if (!CldSapUtil.isNetConnected()) {
			errCode = -3;
		} else {
			// SMS body is "3|", the guid, "|" and the MD5 of the password.
			String msg = "3|" + guid + "|" + CldSapUtil.MD5(pwd);
			CldSapUtil.sendSMS(svrType, msg,application.getApplicationContext());
			// Polls up to 6 times, sleeping 5 seconds after each other result, so a failure can
			// take about 30 seconds.
			for (int i = 0; i < 6; i++) {
				errCode = CldSapKAccount.getInstance().registerBySms(guid, lip, parm);
				// 成功或已注册直接返回
				if (errCode == 0) {
					kuid_reg_sms = parm.getKuid_reg_sms();
					// An empty login name from the server keeps the previous loginname_reg_sms.
					if (parm.getLoginname_reg_sms().length() > 0) {
						loginname_reg_sms = parm.getLoginname_reg_sms();
					}
					return errCode;

				} else if (errCode == 201) {
					// 201 ends polling at once, without a sleep.
					return errCode;
				} else {
					if (errCode == 402) {
						preferencesHelper.put("CldKAKey", "");
					}
					try {
						Thread.sleep(5000);// 没成功休息等待下一次
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached only when the SIM or network check fails or all 6 polls fail.
		Log.i("errCode", new StringBuilder().append(errCode).append("_bll_reg_sms").toString());
		return errCode;
	}

	/**
	 * 普通登录方式
	 * @return int
	 */
	public int login(String loginName, String pwd) {
		int errCode = -1;
		// initDuid may register the device, with its retries and sleeps, before every login. This
		// local variable hides the duid field.
		long duid = initDuid();
		if (duid != 0) {
			// 先判断网络再加
			if (CldSapUtil.isNetConnected()) {
				CldSapKAParm parm = new CldSapKAParm();
				errCode = CldSapKAccount.getInstance().login(loginName, pwd, CldBllUtil.getInstance().getApptype(), parm);
				// Success keeps the credentials and session in memory only; getUserInfo is what
				// writes them to preferences.
				if (errCode == 0) {
					isLogined = true;
					this.loginName = loginName;
					loginPwd = pwd;
					kuid_login = parm.getKuid_login();
					crc_session = parm.getCrc_session();
					session_login = parm.getSession_login();
				} else {
					if (errCode == 402) {
						preferencesHelper.put("CldKAKey", "");
					}
					isLogined = false;
					kuid_login = 0;
					crc_session = 0;
					session_login = "";
					// 不能保存密码了 这样相当于直接取消自动登录了
					preferencesHelper.put("password", "");
					preferencesHelper.put("kuid", "");
					preferencesHelper.put("session", "");
				}
			} else {
				// -2 means no network; -1 from the else branch means no duid could be obtained.
				errCode = -2;
			}
		} else {
			errCode = -1;
		}
		return errCode;
	}

	/**
	 * 登出消息
	 * int
	 */
	public int loginOut() {
		initKey();
		// Uses the in-memory kuid and session; local state and stored credentials are cleared only
		// when the server returns 0.
		int errCode = CldSapKAccount.getInstance().loginOut(kuid_login, session_login, CldBllUtil.getInstance().getBussinessid());
		if (errCode == 0) {
			kuid_login = 0;
			isLogined = false;
			crc_session = 0;
			session_login = "";
			preferencesHelper.put("kuid", "");
			preferencesHelper.put("password", "");
			preferencesHelper.put("session", "");
		} else {
			if (errCode == 402) {
				preferencesHelper.put("CldKAKey", "");
			}

		}
		return errCode;
	}

	/**
	 * 自适应登录初始化
	 * void
	 */
	public void startAutoLogin(AutoLoginListener listener) {
		// Reset so that an interrupt from an earlier run does not stop this one at once.
		interruptLogin = false;

		// 可以在子线程中直接调这个试下
		initDuid();

		// Reported after initDuid whatever its result, before credentials are checked.
		listener.onLoginStateChange(0, -2);

		String loginName = preferencesHelper.getString("userName");
		String loginPwd = preferencesHelper.getString("password");
		// Credentials come from preferences; the password is whatever getUserInfo or setLoginPwd
		// wrote last.
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
            listener.onLoginStateChange(0, -1);
			return;
		}
		// Blocks the caller until login succeeds, the server answers 104, or interruptLogin is
		// called; other errors retry roughly every 15 seconds.
		while (!interruptLogin) {
            listener.onLoginStateChange(1, -3);

			int errCode = login(loginName, loginPwd);
			if (errCode == 104) {
                listener.onLoginStateChange(3, errCode);
				interruptLogin = true;
			} else {
				if (errCode == 0) {
                    listener.onLoginStateChange(2, errCode);
					interruptLogin = true;
				} else {
                    listener.onLoginStateChange(1, errCode);

					// Sleeps in 1-second steps and checks the flag each time, so an interrupt is
					// noticed within about a second.
					for (int j = 0; j < 15; j++) {
						try {
							Thread.sleep(1000);
							if (interruptLogin) {
                                listener.onLoginStateChange(4, errCode);
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Only leaves the wait; the outer loop then tries login again unless
							// the flag was set.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 * @return int 服务器错误码，未登录时为504
	 */
	public int getUserInfo() {
		// Returned without any request when isLogined is false.
		int errCode = 504;
		initKey();
		if (isLogined) {
			CldSapKAParm parm = new CldSapKAParm();
			errCode = CldSapKAccount.getInstance().getUserInfo(kuid_login, session_login, CldBllUtil.getInstance().getBussinessid(), parm);
			// Success persists user name, kuid, session and password, which is what lets
			// startAutoLogin find credentials later. Failure blanks them.
			if (errCode == 0) {
				cldUserInfo = parm.getUserInfo();
				preferencesHelper.put("userName", loginName);
				preferencesHelper.put("kuid", new StringBuilder().append(kuid_login).toString());
				preferencesHelper.put("session", new StringBuilder().append(session_login).toString());
				preferencesHelper.put("password", loginPwd);
			} else {
				if (errCode == 402) {
					preferencesHelper.put("CldKAKey", "");
				}
				// 不能保存密码了 这样相当于直接取消自动登录了
				preferencesHelper.put("password", "");
				preferencesHelper.put("kuid", "");
				preferencesHelper.put("session", "");
			}
		}
		return errCode;
	}

	/**
	 * 使用安心行前的数据上报接口
	 *
	 * void
	 */
	public void uploadData() {
		// The result is discarded, and initKey is not called first, so it relies on a key set by
		// an earlier call.
		CldSapKAccount.getInstance().uploadData(kuid_login,CldBllUtil.getInstance().getApptype(),duid,
				CldBllUtil.getInstance().getProver(),CldBllUtil.getInstance().getScreenW(),CldBllUtil.getInstance().getScreenH(),CldBllUtil.getInstance().getOsType(),
				CldBllUtil.getInstance().getUimtype(),CldBllUtil.getInstance().getWifiMac(),CldBllUtil.getInstance().getImei(),
				CldBllUtil.getInstance().getBlueMac(),CldBllUtil.getInstance().getAppver(),CldBllUtil.getInstance().getModel(),
				CldBllUtil.getInstance().getSN(),CldBllUtil.getInstance().getOSversion(), CldBllUtil.getInstance().getOSrelease());
	}

	/**
	 * @return int 错误码
	 */
	public int initSvrTime() {
		initKey();
		CldSapKAParm parm = new CldSapKAParm();
		int errCode = CldSapKAccount.getInstance().getKAconfig(parm);
		if (errCode == 0) {
			svr_time = parm.getSvr_time();
			// Offset is local minus server time; for example, local 1000 and server 940 give 60,
			// and getSvrTime then returns local time minus 60.
			time_dif = CldSapUtil.getLocalTime() - svr_time;
			isInitTime = true;
		} else {
			// Leaving the flag false makes the next getSvrTime call try the config request again.
			isInitTime = false;
			if (errCode == 402) {
				preferencesHelper.put("CldKAKey", "");
			}
		}
		return errCode;
	}

	/**
	 * 查询安心行接口
	 * 结果通过监听者的gotKFellows方法返回
	 * void
	 */
	public void getRoadKFellows(String ktags, KFellowListener listener) {
		CldSapKAParm parm = new CldSapKAParm();
		initKey();
		int errCode = CldSapKAccount.getInstance().getRoadKFellows(kuid_login, ktags, crc_session, parm);
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		// The listener runs on the calling thread, and it is called on failure too.
		listener.gotKFellows(errCode, parm.getkUserCount(), parm.getkFellows());
	}

	/**
	 * 获取用户流量信息
	 * @return int 错误码
	 */
	public int getUserKbeans() {
		CldSapKAParm parm = new CldSapKAParm();
		// Stays -1 when not logged in, and no request is made.
		int errCode = -1;
		if (isLogined) {
			initKey();
			errCode = CldSapKAccount.getInstance().getUserKbeans(kuid_login, session_login, CldBllUtil.getInstance().getApptype(), parm);
			if(errCode == 0){
				kBeans = parm.getkBeans();
			}
			if(errCode == 402){
				preferencesHelper.put("CldKAKey", "");
			}
		}
		return errCode;
	}

	/**
	 * 获取验证码
	 * @param bussinessType 业务类型，101和105无需登录，102、103、104需登录
	 * @return int 错误码 0 成功
	 */
	public int getVerifyCode(String phoneNum, int bussinessType) {
		int errCode = -1;
		long timeStamp = getSvrTime();
		// Types 101 and 105 send no login (0, null, -1); 102 to 104 send the current kuid and
		// session; any other type makes no request and returns -1.
		switch (bussinessType) {
		case 101:
		case 105:
			errCode = CldSapKAccount.getInstance().getVerifyCode(phoneNum, bussinessType, timeStamp, 0, null, -1);
			break;
		case 102:
		case 103:
		case 104:
			errCode = CldSapKAccount.getInstance().getVerifyCode(phoneNum, bussinessType, timeStamp, kuid_login, session_login, CldBllUtil.getInstance().getBussinessid());
			break;
		default:
			break;
		}
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 普通注册接口
	 * @return int 错误码 0 成功
	 */
	public int register(String loginName, String pwd, String smsCode) {
		String lip = CldSapUtil.getLocalIpAddress();
		CldSapKAParm parm = new CldSapKAParm();
		// initKey is not called here, so the key set by an earlier call is used.
		int errCode = CldSapKAccount.getInstance().register(loginName, pwd, smsCode, null, lip, parm);
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 找回密码
	 * @return int 错误码 0 成功
	 */
	public int retrievePwd(String userName, String newPwdEncode, String verifyCode) {
		int errCode = CldSapKAccount.getInstance().retrievePwd(userName, newPwdEncode, verifyCode);
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 修改密码
	 * @param oldMd5   旧密码
	 * @param newMd5  新密码
	 * @return int 错误码  0代表成功
	 */
	public int revisePwd(String oldMd5, String newMd5) {
		// Sends the in-memory kuid and session, so it only works after a successful login.
		int errCode = CldSapKAccount.getInstance().revisePwd(oldMd5, newMd5, kuid_login, session_login, CldBllUtil.getInstance().getBussinessid());
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 完善用户信息
	 * @param username	用户名
	 * @param useralias 昵称
	 * @param mail		邮箱
	 * @param mobile	电话号码
	 * @param sex		性别
	 * @return 错误码  0代表成功
	 */
	public int updateUserInfo(String username, String useralias,
			String mail, String mobile, int sex) {
		// The last three arguments are always -1, null and null.
		int errCode = CldSapKAccount.getInstance().updateUserInfo(kuid_login, session_login, CldBllUtil.getInstance().getBussinessid(),
				username, useralias, mail, mobile, sex, -1, null, null);
		if(errCode == 402){
			preferencesHelper.put("CldKAKey", "");
		}
		return errCode;
	}

	/**
	 * 设置登陆密码到本地
	 * void
	 */
	public void setLoginPwd(String newPwd) {
		// Stores an MD5 hash, whereas getUserInfo stores the password exactly as it was passed to
		// login.
		String MD5pwd = CldSapUtil.MD5(newPwd);
		preferencesHelper.put("password", MD5pwd);
	}

	/**
	 * 获取登陆密码MD5值
	 * @return String
	 */
	public String getLoginPwd() {
		return preferencesHelper.getString("password");
	}

	/**
	 * 获取服务器注册过的duid
	 * @return long
	 */
	public long getServiceDuid() {
		return preferToLong("duid");
	}

	/**
	 * 获取服务器注册过的kuid
	 * @return long
	 */
	public long getServiceKuid() {
		return preferToLong("kuid");
	}

	/**
	 * 中断自动登录
	 * void
	 */
	public void interruptLogin() {
		interruptLogin = true;
	}

	private long preferToLong(String key) {
		// Empty stored text gives 0; non-numeric text makes Long.parseLong throw
		// NumberFormatException, which propagates.
		return preferencesHelper.getString(key).length() == 0 ? 0: Long.parseLong(preferencesHelper.getString(key));
	}

	private long time_dif;
	private long svr_time;
	private boolean isInitTime;
	/**
	 * Uses the cached offset when set; otherwise it tries initSvrTime once, and if that fails it
	 * returns plain local time.
	 */
	public long getSvrTime() {
		long localtime = 0;
		if(isInitTime){
			localtime = (CldSapUtil.getLocalTime()-time_dif);
			Log.i("time", new StringBuilder().append(localtime).append("_inited").toString());
		}else{
			if (initSvrTime()==0){
				localtime = CldSapUtil.getLocalTime()-time_dif;
				Log.i("time", new StringBuilder().append(localtime).append("_initing").toString());
			}else{
				// The flag stays false, so every later call repeats the config request until one
				// succeeds.
				localtime = CldSapUtil.getLocalTime();
				Log.i("time", new StringBuilder().append(localtime).append("_toinit").toString());
			}
		}
		return localtime;
	}

	public String getDeviceKsn() {
		return deviceKsn;
	}
	public long getKuid_reg_sms() {
		return kuid_reg_sms;
	}
	public long getKuid_login() {
		return kuid_login;
	}
	public long getKuid_reg_user() {
		return kuid_reg_user;
	}
	public CldSapKAParm.CldUserInfo getCldUserInfo() {
		return cldUserInfo;
	}
	public String getLoginname_reg_sms() {
		return loginname_reg_sms;
	}
	public long getDuid() {
		return duid;
	}
	public boolean isLogined() {
		return isLogined;
	}
	public String getSession_login() {
		return session_login;
	}
	public long getCrcSession() {
		return crc_session;
	}
	public int getkBeans() {
		return kBeans;
	}

}
