/*
 * Holds one user's profile as plain fields behind getters and setters, with no logic of its own.
 * Every String field starts as an empty string, sex starts at 1 and the other numbers start at
 * zero. A new instance therefore reads as blank, not null, until a setter stores something else.
 * The driving and vehicle licence review data sits in a nested CldLicenceInfo object rather than
 * in flat fields.
 */
package com.belbetra.ols.module.account.bean;

/** 用户资料 as the account server reports it. */
public class CldUserInfo {
	private String loginName = "";
	private String userName = "";
	private String userAlias = "";
	private String email = "";
	private int emailBind;
	private String mobile = "";
	private int mobileBind;
	/**
	 * Defaults to 1, not 0, so an instance whose sex was never set still reports 1 through getSex.
	 */
	private int sex = 1;
	private String qq = "";
	private int cardType;
	private String cardCode = "";
	private String userLevel = "";
	private int vip;
	private int status;
	/**
	 * Registration and last login times are longs, while updateTime below is a String, so
	 * comparing them means converting one form to the other first.
	 */
	private long regTime;
	private long lastLoginTime;
	private String regIp = "";
	private int regAppid;
	private String updateTime = "";
	private String lastLoginIp = "";
	private int lastLoginAppid;
	private String photoPath = "";
	private String address = "";
	private String driving_licence = "";
	/**
	 * Stays 0 until setBirthday is called, so 0 is also what getBirthday returns when no birthday
	 * was ever stored.
	 */
	private int birthday;
	private int kBeans;
	/**
	 * Created eagerly so that getLicenceInfo returns a usable object before any licence data
	 * arrives. setLicenceInfo replaces the reference outright, so passing null there makes the
	 * getter return null.
	 */
	private CldLicenceInfo licenceInfo = new CldLicenceInfo();

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmailBind() {
		return emailBind;
	}

	public void setEmailBind(int emailBind) {
		this.emailBind = emailBind;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getMobileBind() {
		return mobileBind;
	}

	public void setMobileBind(int mobileBind) {
		this.mobileBind = mobileBind;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRegTime(long regTime) {
		this.regTime = regTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}

	public void setRegAppid(int regAppid) {
		this.regAppid = regAppid;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public void setLastLoginAppid(int lastLoginAppid) {
		this.lastLoginAppid = lastLoginAppid;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDriving_licence(String driving_licence) {
		this.driving_licence = driving_licence;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public int getkBeans() {
		return kBeans;
	}

	public void setkBeans(int kBeans) {
		this.kBeans = kBeans;
	}

	public CldLicenceInfo getLicenceInfo() {
		return licenceInfo;
	}

	public void setLicenceInfo(CldLicenceInfo licenceInfo) {
		this.licenceInfo = licenceInfo;
	}
}
