package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldEventDetail.java
 * </p>
 * <p>
 * Description: 事件详细信息
 * </p>
 */
public class CldEventDetail {
	/** 来源方式(10 用户报料) */
	public int Source;
	/** 事件时间(UTC) */
	public long EventTime;
	/** 长度(米) */
	public int Distance;
	/** 方向描述 */
	public String Direction = "";
	/** 区域描述 */
	public String DistDesc = "";
	/** 道路描述 */
	public String RoadDesc = "";
	/** 起点描述 */
	public String StartDesc = "";
	/** 终点描述 */
	public String EndDesc = "";
	/** 事件描述 */
	public String EventDesc = "";
	/** 用户描述 */
	public String UserDesc = "";
	/** 用户名 */
	public String UserName = "";
}
