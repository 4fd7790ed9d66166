/*
 * Holds what the account requests write back. Each request sets its own fields through the
 * setters, and the caller reads them once the request returns. Login, SMS registration and the
 * name check keep their kuids in separate fields so that one does not overwrite another; the
 * exception is that isRegisterUser and register share kuid_reg_user.
 */
package com.belbetra.navicm.sap.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the account requests (ids, session, server time, user details, K friends, K beans).
 * The user and K-friend types are those of the online-service layer.
 */
public class CldSapKAParm extends com.belbetra.ols.sap.bean.CldSapKAParm {
	private long duid;
	private long kuid_reg_user;
	private long kuid_reg_sms;
	/**
	 * The text fields start as "", so a getter never returns null before a request has set them,
	 * though a setter can still store null.
	 */
	private String loginname_reg_sms = "";
	private long kuid_login;
	private long crc_session;
	private String session_login = "";
	/**
	 * Stays null until a user-info answer arrives.
	 */
	private CldUserInfo userInfo;
	private long svr_time;
	private int kUserCount;
	/**
	 * Starts as an empty list; setkFellows replaces it with the list it is given, and the getter
	 * then returns that same list.
	 */
	private List<KFellow> kFellows = new ArrayList<KFellow>();
	private int kBeans;

	public long getDuid() {
		return duid;
	}

	public void setDuid(long duid) {
		this.duid = duid;
	}

	public long getKuid_reg_user() {
		return kuid_reg_user;
	}

	public void setKuid_reg_user(long kuid_reg_user) {
		this.kuid_reg_user = kuid_reg_user;
	}

	public long getKuid_reg_sms() {
		return kuid_reg_sms;
	}

	public void setKuid_reg_sms(long kuid_reg_sms) {
		this.kuid_reg_sms = kuid_reg_sms;
	}

	public String getLoginname_reg_sms() {
		return loginname_reg_sms;
	}

	public void setLoginname_reg_sms(String loginname_reg_sms) {
		this.loginname_reg_sms = loginname_reg_sms;
	}

	public long getKuid_login() {
		return kuid_login;
	}

	public void setKuid_login(long kuid_login) {
		this.kuid_login = kuid_login;
	}

	public long getCrc_session() {
		return crc_session;
	}

	public void setCrc_session(long crc_session) {
		this.crc_session = crc_session;
	}

	public String getSession_login() {
		return session_login;
	}

	public void setSession_login(String session_login) {
		this.session_login = session_login;
	}

	public CldUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(CldUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public long getSvr_time() {
		return svr_time;
	}

	public void setSvr_time(long svr_time) {
		this.svr_time = svr_time;
	}

	public int getkUserCount() {
		return kUserCount;
	}

	public void setkUserCount(int kUserCount) {
		this.kUserCount = kUserCount;
	}

	public List<KFellow> getkFellows() {
		return kFellows;
	}

	public void setkFellows(List<KFellow> kFellows) {
		this.kFellows = kFellows;
	}

	public int getkBeans() {
		return kBeans;
	}

	public void setkBeans(int kBeans) {
		this.kBeans = kBeans;
	}
}
