package com.belbetra.navicm.entity;

import com.belbetra.kclan.ktmc.CldEventInfo;

/**
 * One entry of the traffic bar along the route: a road segment (type 10000, level from its
 * traffic state) or a point event, at a distance and with a length in km.
 */
public class CTMCentity {
	private int type;
	private int level;
	private double length;
	private double distance;
	private int iconId;
	private CldEventInfo cldEventInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/** Icon drawn for the entry; 0 for none. */
	public int getIconId() {
		return iconId;
	}

	public CldEventInfo getCldEventInfo() {
		return cldEventInfo;
	}

	public void setCldEventInfo(CldEventInfo cldEventInfo) {
		this.cldEventInfo = cldEventInfo;
	}
}
