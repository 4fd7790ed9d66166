package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldDataFlow.java
 * </p>
 * <p>
 * Description: 流量统计结构
 * </p>
 */
public class CldDataFlow {
	/** 上行流量 */
	public long Send;
	/** 下行流量 */
	public long Recv;
}
