package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldEventShape.java
 * </p>
 * <p>
 * Description: 事件形状(多边形点)
 * </p>
 */
public class CldEventShape {
	/** 实际点数 */
	public int PointNum;
	/** 形状点缓冲 */
	public CldPoint[] PointArray;

	/**
	 * @param maxPoints 形状点缓冲大小
	 */
	public CldEventShape(int maxPoints) {
		PointArray = new CldPoint[maxPoints];
		for (int i = 0; i < maxPoints; i++) {
			PointArray[i] = new CldPoint();
		}
	}
}
