package com.belbetra.kclan.statistics;

/**
 * 路径规划统计数据包
 */
public class CldStatisticsRoutePlanItem {
	/** 起点POI类型 */
	public int StartPOIType;
	/** 起点选择方式 */
	public int StartSelType;
	/** 途经点POI类型 */
	public int PassbyPOIType;
	/** 途经点选择方式 */
	public int PassbySelType;
	/** 终点POI类型 */
	public int EndPOIType;
	/** 终点选择方式 */
	public int EndSelType;
	/** 规划ID */
	public String pszID = "";
	/** 导航ID */
	public String pszNaviID = "0";
	/** 规划原因 */
	public int Reason;
	/** 规划结果(1 成功) */
	public int Result;
	/** 路线距离 */
	public long RouteDis;
	/** 路线时间 */
	public long RouteTime;
	/** 规划流量 */
	public int Flow;
	/** 规划耗时(毫秒) */
	public int Time;
	/** 时间戳(服务器时间) */
	public long TimeStamp;
}
