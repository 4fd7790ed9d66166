/*
 * Mutable holder for one route-detail row shown in the UI: icon type, text, start info, a traffic
 * count, the engine route-detail item and a set of traffic events. Fields are read and written
 * only through plain getters and setters.
 */
package com.belbetra.cm.navi.api;

import com.belbetra.kclan.ktmc.CldEventInfo;

import hmi.packages.HPGuidanceAPI;

public class CldHmiRDBean {

	private int tmcCount;
	private int iconType;
	private String itemContent;
	private HPGuidanceAPI.HPGDRDInfo hpRDinfo;
	private String startedInfo;
	private CldEventInfo[] arrEvnetInfos;

	/**
	 * Starts with empty strings and five preallocated event objects, so callers can fill them in
	 * place; hpRDinfo stays null until it is set.
	 */
	public CldHmiRDBean() {
		tmcCount = 0;
		iconType = 0;
		itemContent = new String();
		startedInfo = new String();
		arrEvnetInfos = new CldEventInfo[5];
		for (int i = 0; i < 5; i++) {
			arrEvnetInfos[i] = new CldEventInfo();
		}
	}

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

	public String getItemContent() {
		return itemContent;
	}

	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

	public HPGuidanceAPI.HPGDRDInfo getHpRDinfo() {
		return hpRDinfo;
	}

	public void setHpRDinfo(HPGuidanceAPI.HPGDRDInfo hpRDinfo) {
		this.hpRDinfo = hpRDinfo;
	}

	public int getTmcCount() {
		return tmcCount;
	}

	public void setTmcCount(int tmcCount) {
		this.tmcCount = tmcCount;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes show up in this bean.
	 */
	public CldEventInfo[] getArrEvnetInfos() {
		return arrEvnetInfos;
	}

	public void setArrEvnetInfos(CldEventInfo[] arrEvnetInfos) {
		this.arrEvnetInfos = arrEvnetInfos;
	}

}
