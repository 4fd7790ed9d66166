/*
 * Store position held as two int coordinates, x and y.
 */
package com.belbetra.ols.module.delivery.bean;

/** 网点位置 */
public class MtqStorePos {
	public int x;
	public int y;
}
