/*
 * Adapts the older layer's account calls onto the account module's store, so both layers share one
 * login. kuid, session, login name, password and password type are forwarded to that store, and
 * duid comes from the device API. The sms-registration, phone-registration and QR-login values are
 * kept directly in the settings. No login state is held in this object.
 */
package com.belbetra.ols.dal;

import com.belbetra.gson.Gson;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.sap.bean.CldSapKAParm;
import com.belbetra.setting.CldSetting;

import java.util.UUID;

/**
 * The older layer's view of the K account. The login lives in the account module's store, so both
 * layers see the same user.
 */
public class CldDalKAccount {
	private static CldDalKAccount instance;
	/**
	 * Bound once at construction; every login field read or write passes through it.
	 */
	private final com.belbetra.ols.module.account.CldDalKAccount dal = com.belbetra.ols.module.account.CldDalKAccount
			.getInstance();

	private CldDalKAccount() {
	}

	public static synchronized CldDalKAccount getInstance() {
		if (instance == null) {
			instance = new CldDalKAccount();
		}
		return instance;
	}

	public long getDuid() {
		return CldKDeviceAPI.getDuid();
	}

	public long getKuid() {
		return dal.getKuid();
	}

	public void setKuid(long kuid) {
		dal.setKuid(kuid);
	}

	public String getSession() {
		return dal.getSession();
	}

	public void setSession(String session) {
		dal.setSession(session);
	}

	public String getLoginName() {
		return dal.getLoginName();
	}

	public void setLoginName(String loginName) {
		dal.setLoginName(loginName);
	}

	public String getLoginPwd() {
		return dal.getLoginPwd();
	}

	public void setLoginPwd(String loginPwd) {
		dal.setLoginPwd(loginPwd);
	}

	public int getPwdtype() {
		return dal.getPwdtype();
	}

	/** A copy of the user's profile. */
	public CldSapKAParm.CldUserInfo getCldUserInfo() {
		Gson gson = new Gson();
		// Makes the copy by a json round trip, which costs a full serialise and parse on every
		// call.
		return gson.fromJson(gson.toJson(dal.getCldUserInfo()), CldSapKAParm.CldUserInfo.class);
	}

	/** 短信注册得到的kuid和登录名 */
	public long getKuidRegSms() {
		// 0 when no sms registration has been recorded.
		return CldSetting.getLong("ols_ka_kuid_regsms", 0);
	}

	public String getLoginNameRegSms() {
		return CldSetting.getString("ols_ka_loginname_regsms", "");
	}

	public void setRegSms(long kuid, String loginName) {
		// kuid and login name are written as a pair, so both describe the same registration.
		CldSetting.put("ols_ka_kuid_regsms", kuid);
		CldSetting.put("ols_ka_loginname_regsms", loginName);
	}

	/** 手机注册的登录名 */
	public String getLoginNameReg() {
		return CldSetting.getString("ols_ka_loginname_reg", "");
	}

	public void setLoginNameReg(String loginName) {
		CldSetting.put("ols_ka_loginname_reg", loginName);
	}

	/** 设备的二维码登录标识, made once. */
	public String getGuid() {
		String guid = CldSetting.getString("ols_ka_guid", "");
		// Made on first use from a random UUID with its four dashes removed, giving 32 hex
		// characters. It is stored so later calls return the same value.
		if (guid.length() == 0) {
			guid = UUID.randomUUID().toString().replace("-", "");
			CldSetting.put("ols_ka_guid", guid);
		}
		return guid;
	}
}
