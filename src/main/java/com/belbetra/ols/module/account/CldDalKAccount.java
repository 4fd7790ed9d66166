/*
 * Keeps the K account's login data in CldSetting under "ols_ka_" keys so that it outlives a
 * restart; the login status lives only in memory. The profile is read once from its JSON setting
 * and then cached. Edits to the object getCldUserInfo returns reach storage only when
 * saveCldUserInfo is called. clearLogin resets the session part and keeps what the next login
 * needs.
 */
package com.belbetra.ols.module.account;

import android.text.TextUtils;

import com.belbetra.gson.Gson;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.setting.CldSetting;

/**
 * What the client keeps about the K account: login, session and the user's profile. All of it is
 * kept in the settings so that a restart can log in again.
 */
public class CldDalKAccount {
	/**
	 * Lazily made single instance shared by the account classes; getInstance is synchronized so
	 * two threads cannot create two instances.
	 */
	private static CldDalKAccount instance;

	/**
	 * Null only until getCldUserInfo first runs; after that it always holds an object, and
	 * clearLogin swaps in an empty profile.
	 */
	private CldUserInfo cldUserInfo;
	/** 登录状态 {@link com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus} */
	private int loginStatus = 0;

	private CldDalKAccount() {
	}

	public static synchronized CldDalKAccount getInstance() {
		if (instance == null) {
			instance = new CldDalKAccount();
		}
		return instance;
	}

	public long getKuid() {
		return CldSetting.getLong("ols_ka_kuid", 0);
	}

	public void setKuid(long kuid) {
		CldSetting.put("ols_ka_kuid", kuid);
	}

	public String getSession() {
		return CldSetting.getString("ols_ka_session", "");
	}

	public void setSession(String session) {
		CldSetting.put("ols_ka_session", session);
	}

	/** 登录名，第三方登录时为openid */
	public String getLoginName() {
		return CldSetting.getString("ols_ka_loginname", "");
	}

	public void setLoginName(String loginName) {
		CldSetting.put("ols_ka_loginname", loginName);
	}

	/** 登录密码MD5 */
	public String getLoginPwd() {
		return CldSetting.getString("ols_ka_loginpwd", "");
	}

	public void setLoginPwd(String loginPwd) {
		CldSetting.put("ols_ka_loginpwd", loginPwd);
	}

	/** 登录方式: 1 帐号密码, 2 手机快速登录, 3 第三方 */
	public int getPwdtype() {
		return CldSetting.getInt("ols_ka_pwdtype", 0);
	}

	public void setPwdtype(int pwdtype) {
		CldSetting.put("ols_ka_pwdtype", pwdtype);
	}

	/** 第三方登录类型 */
	public int getThirdType() {
		return CldSetting.getInt("ols_ka_thirdtype", 0);
	}

	public void setThirdType(int type) {
		CldSetting.put("ols_ka_thirdtype", type);
	}

	public String getFastLoginMobile() {
		return CldSetting.getString("ols_ka_fastmobile", "");
	}

	public void setFastLoginMobile(String mobile) {
		CldSetting.put("ols_ka_fastmobile", mobile);
	}

	public String getCustomVehicleNum() {
		return CldSetting.getString("ols_ka_vehiclenum", "");
	}

	public void setCustomVehicleNum(String num) {
		CldSetting.put("ols_ka_vehiclenum", num);
	}

	public String getCustomVehicleType() {
		return CldSetting.getString("ols_ka_vehicletype", "");
	}

	public void setCustomVehicleType(String type) {
		CldSetting.put("ols_ka_vehicletype", type);
	}

	public synchronized CldUserInfo getCldUserInfo() {
		if (cldUserInfo == null) {
			// An absent or empty setting, or JSON that fails to parse, leaves an empty
			// CldUserInfo, so callers never get null.
			String json = CldSetting.getString("ols_ka_userinfo", "");
			if (!TextUtils.isEmpty(json)) {
				try {
					cldUserInfo = new Gson().fromJson(json, CldUserInfo.class);
				} catch (Exception e) {
					cldUserInfo = null;
				}
			}
			if (cldUserInfo == null) {
				cldUserInfo = new CldUserInfo();
			}
		}
		return cldUserInfo;
	}

	/** Keeps the profile as it now stands. */
	public synchronized void saveCldUserInfo() {
		// Serializes the cached object, so changes made in place on the result of getCldUserInfo
		// are stored; if nothing was loaded yet it loads first.
		CldSetting.put("ols_ka_userinfo", new Gson().toJson(getCldUserInfo()));
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	/** Forgets the logged-in user; login name and password stay for the next login. */
	public synchronized void clearLogin() {
		setKuid(0);
		setSession("");
		setCustomVehicleNum("");
		setCustomVehicleType("");
		// Setting an empty object before removing the key means later reads return that empty
		// profile without going back to settings; pwdtype, third type and fast-login mobile are
		// kept as well.
		cldUserInfo = new CldUserInfo();
		CldSetting.remove("ols_ka_userinfo");
		loginStatus = 0;
	}
}
