/*
 * Describes one avoided road item: an id, a fromType code, the HPRoadUID list for the road, a
 * CldHmiRDBean road record and a CldEventInfo event. Every reference field starts non-null, so
 * each getter returns an object even before any setter runs.
 */
package com.belbetra.navicm.entity;

import com.belbetra.cm.navi.api.CldHmiRDBean;
import com.belbetra.kclan.ktmc.CldEventInfo;

import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.io.Serializable;
import java.util.ArrayList;

public class CldAvoidBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String avoidId = "";
	/**
	 * Defaults to 0, which equals AvoidType.FROM_TMC, so a fresh bean reads as coming from TMC.
	 */
	private int fromType = 0;
	private ArrayList<HPRoadUID> mHPRoadUIDLst = new ArrayList<HPRoadUID>();
	private CldHmiRDBean mCldRoadInfo = new CldHmiRDBean();
	private CldEventInfo cldEventInfo = new CldEventInfo();

	public CldEventInfo getCldEventInfo() {
		return cldEventInfo;
	}

	public void setCldEventInfo(CldEventInfo cldEventInfo) {
		this.cldEventInfo = cldEventInfo;
	}

	public ArrayList<HPRoadUID> getmHPRoadUIDLst() {
		return mHPRoadUIDLst;
	}

	public void setmHPRoadUIDLst(ArrayList<HPRoadUID> mHPRoadUIDLst) {
		this.mHPRoadUIDLst = mHPRoadUIDLst;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public CldHmiRDBean getmCldRoadInfo() {
		return mCldRoadInfo;
	}

	public void setmCldRoadInfo(CldHmiRDBean mCldRoadInfo) {
		this.mCldRoadInfo = mCldRoadInfo;
	}

	public String getAvoidId() {
		return avoidId;
	}

	public void setAvoidId(String avoidId) {
		this.avoidId = avoidId;
	}

	/**
	 * Int codes for fromType; no setter checks that fromType holds one of these two values.
	 */
	public static class AvoidType {
		public static final int FROM_TMC = 0;
		public static final int FROM_RD = 1;
	}
}
