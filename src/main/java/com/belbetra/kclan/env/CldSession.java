package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldSession.java
 * </p>
 * <p>
 * Description: 服务器session信息
 * </p>
 */
public class CldSession {
	/** 用户ID(KUID) */
	public long UserID;
	/** session */
	public long Session;
	/** 字符串形式的session */
	public String StrSession = "";
	/** 设备ID(DUID) */
	public long DeviceID;
}
