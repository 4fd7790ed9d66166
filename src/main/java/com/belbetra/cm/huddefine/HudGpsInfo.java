package com.belbetra.cm.huddefine;

import java.io.Serializable;

/**
 * GPS state handed to HudNaviInterface.sendGpsInfo: position in degrees, speed in km/h,
 * heading in degrees from north, satellites in use and the fix time in ms.
 */
public class HudGpsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private double longitude;
	private double latitude;
	private float speed;
	private float direction;
	private int satelliteNum;
	private long time;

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

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public int getSatelliteNum() {
		return satelliteNum;
	}

	public void setSatelliteNum(int satelliteNum) {
		this.satelliteNum = satelliteNum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
