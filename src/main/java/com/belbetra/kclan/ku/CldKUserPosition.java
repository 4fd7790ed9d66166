package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldKUserPosition.java
 * </p>
 * <p>
 * Description: K友位置
 * </p>
 */
public class CldKUserPosition {
	public long UTCTime;
	public long X;
	public long Y;
	public int GpsSpeed;
	public long AvgSpeed;
	public int Direction;
	public int StarNum;
}
