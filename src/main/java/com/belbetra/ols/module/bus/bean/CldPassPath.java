/*
 * Describes a line that stops at a station: its name, distance, number of stations, and its first
 * and last run times, exposed through getters only.
 */
package com.belbetra.ols.module.bus.bean;

/** 经过站点的线路 */
public class CldPassPath {
	private String pathName;
	private long distance;
	/** 首、末班时间，当天的分钟数 */
	private int sTime;
	private int eTime;
	private int numOfStation;

	public String getPathName() {
		return pathName;
	}

	public long getDistance() {
		return distance;
	}

	public int getsTime() {
		return sTime;
	}

	public int geteTime() {
		return eTime;
	}

	public int getNumOfStation() {
		return numOfStation;
	}
}
