package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldOnlineStatItem.java
 * </p>
 * <p>
 * Description: 独立上线统计项
 * </p>
 */
public class CldOnlineStatItem {
	public int kuid;
	public int apptype;
	public String prover;
	public int accountflag;
	/** 请求类型 */
	public int reqtype;
	/** 请求流量 */
	public int reqflowrate;
	/** 请求次数 */
	public int reqtime;
}
