/*
 * One transfer scheme from startP to destP, delivered in the list that getBusRoutePlan returns. It
 * holds a label, the fare, the total distance, walking distance and time, and keeps the riding
 * legs and the walking legs in two separate lists. Callers can only read the values through
 * getters; there are no setters.
 */
package com.belbetra.ols.module.bus.bean;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/** 公交换乘方案 */
public class CldPtsChangeScheme {
	private CldShapeCoords startP;
	private CldShapeCoords destP;
	/** 方案标签，如"最快" */
	private String label;
	/** 总票价 */
	private float price;
	/** 总距离，米 */
	private long totalDis;
	/** 总步行距离，米 */
	private long totalWalkDis;
	/** 总耗时，分钟 */
	private int totalTime;
	/** 乘车段 */
	private List<CldChangeSegment> listOfCScheme;
	/** 步行段 */
	private List<CldWalkSegment> listOfWScheme;

	public CldShapeCoords getStartP() {
		return startP;
	}

	public CldShapeCoords getDestP() {
		return destP;
	}

	public String getLabel() {
		return label;
	}

	public float getPrice() {
		return price;
	}

	public long getTotalDis() {
		return totalDis;
	}

	public long getTotalWalkDis() {
		return totalWalkDis;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public List<CldChangeSegment> getListOfCScheme() {
		return listOfCScheme;
	}

	public List<CldWalkSegment> getListOfWScheme() {
		return listOfWScheme;
	}
}
