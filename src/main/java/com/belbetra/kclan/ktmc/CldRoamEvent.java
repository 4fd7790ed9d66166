package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldRoamEvent.java
 * </p>
 * <p>
 * Description: 漫游广播事件
 * </p>
 */
public class CldRoamEvent {
	/** 事件ID */
	public long ID;
	/** 事件原因 */
	public int Reason;
	/** 终点 */
	public CldPoint End = new CldPoint();
	/** 道路描述 */
	public String RoadDesc = "";
	/** 起点描述 */
	public String StartDesc = "";
	/** 终点描述 */
	public String EndDesc = "";
	/** 事件描述 */
	public String EventDesc = "";
}
