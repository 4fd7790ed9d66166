package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldPoint.java
 * </p>
 * <p>
 * Description: KTMC坐标点
 * </p>
 */
public class CldPoint {
	private long x;
	private long y;

	public long getX() {
		return x;
	}

	public void setX(long x) {
		this.x = x;
	}

	public long getY() {
		return y;
	}

	public void setY(long y) {
		this.y = y;
	}
}
