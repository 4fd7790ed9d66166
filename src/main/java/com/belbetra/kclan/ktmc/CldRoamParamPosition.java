package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldRoamParamPosition.java
 * </p>
 * <p>
 * Description: 漫游更新位置点
 * </p>
 */
public class CldRoamParamPosition {
	public int x;
	public int y;
	/** 方向(度) */
	public int direction;
	/** 速度 */
	public int speed;
	/** GPS时间 */
	public long gpstime;
}
