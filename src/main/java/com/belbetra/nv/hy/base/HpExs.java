package com.belbetra.nv.hy.base;

/**
 * 外部扩展接口和时间区间
 */
public class HpExs {

	/** 取时间：0 毫秒，1 UTC 时间，2 当天分钟数，3 Calendar */
	public interface IGetTimeListenter {
		Object getTimeData(int what);
	}

	/** 可躲避的时间区间 */
	public static class TimeRange {
	}

	/** 可躲避的日期区间 */
	public static class DateRange {
	}
}
