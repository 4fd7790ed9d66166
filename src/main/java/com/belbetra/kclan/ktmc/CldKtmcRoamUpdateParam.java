package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldKtmcRoamUpdateParam.java
 * </p>
 * <p>
 * Description: 漫游广播更新参数
 * </p>
 */
public class CldKtmcRoamUpdateParam {
	/** 位置点个数 */
	public int NumOfPos;
	/** 位置点(最新的在前) */
	public CldRoamParamPosition[] pPositions;
	/** 设备ID */
	public long ulDeviceID;
	/** 认证Key */
	public String szAuthKey;
}
