/*
 * Plain holder for one location result with coordinates, motion, time, type codes and
 * administrative names. NetworkLocationManager copies it field by field into a MapLocation. String
 * fields start empty rather than null.
 */
package com.belbetra.locationex;

/**
 * 定位结果(网络定位服务或GPS)
 */
public class LocationInfo {
	/**
	 * Defaults to "lbs", the same name LocationProviderProxy treats as this library's network
	 * location.
	 */
	private String provider = "lbs";
	private double lon;
	private double lat;
	private float accuracy;
	private float speed;
	private float bearing;
	/**
	 * Copied unchanged into MapLocation.setTime by NetworkLocationManager.
	 */
	private long time;
	/** 定位类型 */
	private String type = "";
	/** 结果类型,5和6为不可用结果 */
	private String retype = "";
	private String adcode = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRetype() {
		return retype;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
