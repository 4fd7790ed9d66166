package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldOKCUserInfo.java
 * </p>
 * <p>
 * Description: 一键通用户信息
 * </p>
 */
public class CldOKCUserInfo {
	public String mMobile;
	public String mUserName;
	public String mPassword;
	/** 服务器状态 */
	public int mSvrStatus;
}
