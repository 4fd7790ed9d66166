package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldRoadStatus.java
 * </p>
 * <p>
 * Description: 路段状态(路况)
 * </p>
 */
public class CldRoadStatus {
	/** 路段UID */
	public long RoadUID;
	/** 分块ID */
	public int CellID;
	/** 路况状态 */
	public int Status;
	/** 拥堵程度 */
	public int Degree;
	/** 事件类型(0 无) */
	public int EventType;
	/** 长度(米) */
	public int Length;
	/** 距离(米) */
	public int Distance;
	/** 起点 */
	public CldPoint Start = new CldPoint();
	/** 终点 */
	public CldPoint End = new CldPoint();
	/** 城市名称 */
	public String CityName = "";
	/** 道路名称 */
	public String RoadName = "";
	/** 起点描述 */
	public String StartDesc = "";
	/** 终点描述 */
	public String EndDesc = "";
	/** 诱导描述 */
	public String GuideDesc = "";
}
