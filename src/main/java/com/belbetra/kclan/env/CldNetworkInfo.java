package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldNetworkInfo.java
 * </p>
 * <p>
 * Description: 网络信息,供C层读取
 * </p>
 */
public class CldNetworkInfo {
	/** 连接状态(1 已连接) */
	public int Status;
	/** 网络类型 */
	public int NetType;
	/** 运营商 */
	public int Provider;
	/** 代理地址 */
	public String Proxy = "";

	public CldNetworkInfo(int status, int netType, int provider) {
		this.Status = status;
		this.NetType = netType;
		this.Provider = provider;
	}

	public void setProxy(String proxy) {
		this.Proxy = proxy;
	}
}
