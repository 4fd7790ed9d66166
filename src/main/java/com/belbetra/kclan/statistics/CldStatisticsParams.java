package com.belbetra.kclan.statistics;

/**
 * 统计模块参数
 */
public class CldStatisticsParams {
	/** 巡航时速度过滤 */
	public int LowSpeed;
}
