/*
 * Holds the signed-in user's details and service state in public fields that other code reads and
 * writes directly. ResetLogin returns the login part of that state to empty values on logout.
 */
package com.belbetra.navicm.kclan.uc;

import com.belbetra.kclan.uc.CldNaviServiceInfo;
import com.belbetra.kclan.uc.CldUserDetail;

public class HMILoginContext {

	public String userName;// 手机号
	public String password;// 密码
	public String nickName;// 昵称
	public int loginStatus;
	public boolean autoLogin;// 自动登录
	public int loginstatus_l = 0;

	public int servieStatus; 
    public String myName;
    public String address;
    public String IMEI = null;//手机串号
    public String IMSI = null;
    public int beans = 0;
    public CldUserDetail userdetail = new CldUserDetail();
    public CldNaviServiceInfo serviceInfo = new CldNaviServiceInfo();
    
	/**
	 * Only login fields are cleared; myName, address, IMEI, IMSI and beans keep their values.
	 * userdetail and serviceInfo get new objects, so code that kept a reference to the old ones
	 * still sees the old data.
	 */
	public void ResetLogin(){
		userName = "";
		password = "" ;
		nickName = "";
		loginStatus = 0;
		autoLogin = false;
		servieStatus = 0;
		loginstatus_l = 0;
		userdetail = new CldUserDetail();
		serviceInfo = new CldNaviServiceInfo();
	}	
}
