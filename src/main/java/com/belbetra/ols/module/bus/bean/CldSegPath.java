/*
 * One line that can serve a riding leg, with its id, name, transport type, and first and last run
 * times; callers can only read these through getters.
 */
package com.belbetra.ols.module.bus.bean;

/** 乘车段的一条可选线路 */
public class CldSegPath {
	private long pathID;
	private String pathName;
	private int type;
	/** 首、末班时间，当天的分钟数 */
	private int sTime;
	private int eTime;

	public long getPathID() {
		return pathID;
	}

	public String getPathName() {
		return pathName;
	}

	public int getType() {
		return type;
	}

	public int getsTime() {
		return sTime;
	}

	public int geteTime() {
		return eTime;
	}
}
