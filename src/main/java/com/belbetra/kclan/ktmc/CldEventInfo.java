package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldEventInfo.java
 * </p>
 * <p>
 * Description: TMC事件信息(路况/事件)
 * </p>
 */
public class CldEventInfo {
	/** 事件ID(路况为UID) */
	public long ID;
	/** 事件类型(1 线路上事件, 3 范围事件, 10000 线路上路况) */
	public int Type;
	/** 事件原因 */
	public int Reason;
	/** 事件等级 */
	public int Level;
	/** 方向 */
	public int Direction;
	/** 属性 */
	public int Property;
	/** 是否在交通流上 */
	public int IsOnRoad;
	/** 来源方式(0 路况, 10 用户报料) */
	public int Source;
	/** 分类 */
	public int SubSource;
	/** 参考计数 */
	public long RefCount;
	/** 起点 */
	public CldPoint Start = new CldPoint();
	/** 终点 */
	public CldPoint End = new CldPoint();
	/** 开始时间(UTC) */
	public long StartTime;
	/** 过期时间(UTC) */
	public long Expired;
	/** 长度(米) */
	public int Length;
	/** 距离(米) */
	public int Distance;
	/** 形状点数量 */
	public int ShapePointNum;
	/** UID个数 */
	public int UIDNum;
	/** 分块ID */
	public int CellID;
	/** 报料用户KUID */
	public long KUID;
	/** 事件描述 */
	public CldEventDesc eventDesc = new CldEventDesc();

	/**
	 * 重置事件内容
	 */
	public void Reset() {
		ID = 0;
		Type = 0;
		Reason = 0;
		Level = 0;
		Direction = 0;
		Property = 0;
		IsOnRoad = 0;
		Source = 0;
		SubSource = 0;
		RefCount = 0;
		Start = new CldPoint();
		End = new CldPoint();
		StartTime = 0;
		Expired = 0;
		Length = 0;
		Distance = 0;
		ShapePointNum = 0;
		UIDNum = 0;
		CellID = 0;
		KUID = 0;
		eventDesc = new CldEventDesc();
	}
}
