package com.belbetra.cm.huddefine;

import java.io.Serializable;

/**
 * A POI along the route, handed to HudNaviInterface.sendRoutePoi: name, kind, position in
 * degrees and the distance ahead in metres.
 */
public class CldNearByPoiBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int type;
	private double longitude;
	private double latitude;
	private int distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
