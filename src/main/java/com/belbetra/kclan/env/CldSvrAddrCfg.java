package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldSvrAddrCfg.java
 * </p>
 * <p>
 * Description: 服务器地址配置
 * </p>
 */
public class CldSvrAddrCfg {
	public String mKCloudSvr;
	public String mKPositionSvr;
	public String mKRTISvr;
	public String mStatisticSvr;
	public String mRoamingCamera;
	public String mOpenApiSvr;
	public String mOnlineNave;
}
