/*
 * A walking leg of a scheme: its distance, its time and the shape points used to draw it, readable
 * through getters only.
 */
package com.belbetra.ols.module.bus.bean;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/** 步行段 */
public class CldWalkSegment {
	private long distance;
	/** 耗时，分钟 */
	private int time;
	private List<CldShapeCoords> listOfShapeCoords;

	public long getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public List<CldShapeCoords> getListOfShapeCoords() {
		return listOfShapeCoords;
	}
}
