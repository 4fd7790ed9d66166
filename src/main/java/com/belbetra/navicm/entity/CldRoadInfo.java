/*
 * Describes one road segment's traffic state: a TMC entry count, an icon type, two text fields, a
 * passed flag and an array of CldEventInfo. It does not implement Serializable, and tmcCount is
 * not tied to the array length.
 */
package com.belbetra.navicm.entity;

import com.belbetra.kclan.ktmc.CldEventInfo;

public class CldRoadInfo {
	private int tmcCount = 0;// 此道路段TMC信息个数
	private int iconType = 0;// 图标类型
	private String tmcInfo = null;
	private String startedInfo = null;// 附带信息
	/**
	 * Null until set, so callers must null-check before iterating.
	 */
	private CldEventInfo[] arrEvnetInfos;

	public String getStartedInfo() {
		return startedInfo;
	}

	public void setStartedInfo(String startedInfo) {
		this.startedInfo = startedInfo;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	/**
	 * Declared among the methods; defaults to false until setPassed runs.
	 */
	private boolean isPassed;// 是否越过

	public String getTmcInfo() {
		return tmcInfo;
	}

	public void setTmcInfo(String tmcInfo) {
		this.tmcInfo = tmcInfo;
	}

	public boolean isPassed() {
		return isPassed;
	}

	public void setPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public int getTmcCount() {
		return tmcCount;
	}

	public void setTmcCount(int tmcCount) {
		this.tmcCount = tmcCount;
	}

	public CldEventInfo[] getArrEvnetInfos() {
		return arrEvnetInfos;
	}

	public void setArrEvnetInfos(CldEventInfo[] arrEvnetInfos) {
		this.arrEvnetInfos = arrEvnetInfos;
	}

}
