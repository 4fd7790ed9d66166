package com.belbetra.ols.env.base.bean;

/** Start parameters of the online services. */
public class CldOlsInitParam {
	/** 是否测试版本 */
	public boolean isTestVersion = false;
	/** 应用id */
	public int appid = 9;
	/** 应用类型 */
	public int apptype = 1;
	/** 应用名称 */
	public String appname = "";
	public int bussinessid = 1;
	/** 渠道Id */
	public int cid = 1;
	/** 授权码 */
	public String key = "";
	/** 应用数据目录 */
	public String appPath = "";
}
