package com.belbetra.kclan.uc;

/**
 * <p>
 * Title: CldNaviServiceInfo.java
 * </p>
 * <p>
 * Description: 导航服务(包月)信息
 * </p>
 */
public class CldNaviServiceInfo {
	/** 服务状态(1 正常包月, 2 未包月, 3 服务过期) */
	public int ServieStatus;
	/** 自动续订状态 */
	public int AutoStatus;
	/** 过期时间(UTC秒) */
	public long ExpireTime;
}
