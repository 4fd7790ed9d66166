/*
 * Holds the display state of a single guidance item: turn text, road name, distance both as an int
 * and as text, icon type, traffic count and status, and up to five event infos. It adds traffic
 * and event fields to the CldBaseRDBean accessors.
 */
package com.belbetra.cm.util.route;

import com.belbetra.kclan.ktmc.CldEventInfo;

import hmi.packages.HPGuidanceAPI;

public class CldHmiRDBean extends CldBaseRDBean {
	
	private int tmcCount = 0;
	private int iconType = 0;
	/**
	 * Distance as a number; distance holds the formatted text for the same value.
	 */
	private int ldistance = 0;
	private String distance = null;// 段的剩余距离 eg:100米
	private String turnContent = null;// 下一段内容 eg:向左转
	private String itemContent = null;// 下一段内容 eg:北京五环
	private String startedInfo = null;// 下一段内容 eg:北京五环
	private HPGuidanceAPI.HPGDRDInfo hpRDinfo;
	
	private CldEventInfo[] arrEvnetInfos;

	private int tmsStatus = 0;

	/**
	 * Strings start as "" and the event array as five fresh objects, so those getters return
	 * non-null values before any setter runs. hpRDinfo stays null until it is set.
	 */
	public CldHmiRDBean() {
		tmcCount = 0;
		iconType = 0;
		ldistance = 0;
		distance = "";
		turnContent = "";
		itemContent = ""; 
		startedInfo=""; 
		arrEvnetInfos = new CldEventInfo[5]; 
		for(int i=0;i<arrEvnetInfos.length;i++){
			arrEvnetInfos[i]=new CldEventInfo();
		}
	}
	
	public int getDistanceVaule() {
		return ldistance;
	}
	
	public void setDistanceVaule(int ldistance) {
		this.ldistance = ldistance;
	}
	
	@Override
	public String getDistance() {
		return distance;
	}

	@Override
	public void setDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public String getTurnContent() {
		return turnContent;
	}

	@Override
	public void setTurnContent(String turnContent) {
		this.turnContent = turnContent;
	}

	@Override
	public String getStartedInfo() {
		return startedInfo;
	}

	@Override
	public void setStartedInfo(String startedInfo) {
		this.startedInfo = startedInfo;
	}

	@Override
	public int getIconType() {
		return iconType;
	}

	@Override
	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	@Override
	public String getItemContent() {
		return itemContent;
	}

	@Override
	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

	@Override
	public HPGuidanceAPI.HPGDRDInfo getHpRDinfo() {
		return hpRDinfo;
	}

	@Override
	public void setHpRDinfo(HPGuidanceAPI.HPGDRDInfo hpRDinfo) {
		this.hpRDinfo = hpRDinfo;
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

	/**
	 * Replaces the whole array, so its length is then whatever the caller passes rather than five.
	 */
	public void setArrEvnetInfos(CldEventInfo[] arrEvnetInfos) {
		this.arrEvnetInfos = arrEvnetInfos;
	}

	public int getTmsStatus() {
		return tmsStatus;
	}

	public void setTmsStatus(int tmsStatus) {
		this.tmsStatus = tmsStatus;
	}

	/**
	 * Starts as "" so callers can display it before any setter runs.
	 */
	private String tmcLength = "";

	public void setTmcLength(String length) {
		tmcLength = length;
	}

	public String getTmcLength() {
		return tmcLength;
	}
	


}
