/*
 * Plain serializable holder for one nearby-search result. Callers fill it through the setters and
 * read it back through the getters, and no method checks or converts a value, so whatever a setter
 * receives, null included, comes back unchanged. Distance and direction are kept as text, while
 * the map position is kept as two ints.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

/**
 * One result of a nearby or along-route search: the POI, its district, distance and direction from
 * the search centre, and whether it offers booking, coupons or group buys.
 */
public class CldNearByentity implements Serializable {
	/**
	 * Fixed at 1, so a serialized result stays readable after compatible field changes; change it
	 * only when older serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String districtName;
	private String distance;
	private String direction;
	private int poiX;
	private int poiY;
	private String kuid;
	private int typeCode;
	/**
	 * book is a yes/no flag, while coupons and groupons are held as ints; all three read false or
	 * 0 until their setters are called.
	 */
	private boolean book;
	private int coupons;
	private int groupons;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getPoiX() {
		return poiX;
	}

	public void setPoiX(int poiX) {
		this.poiX = poiX;
	}

	public int getPoiY() {
		return poiY;
	}

	public void setPoiY(int poiY) {
		this.poiY = poiY;
	}

	public String getKuid() {
		return kuid;
	}

	public void setKuid(String kuid) {
		this.kuid = kuid;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public boolean isBook() {
		return book;
	}

	public void setBook(boolean book) {
		this.book = book;
	}

	public int getCoupons() {
		return coupons;
	}

	public void setCoupons(int coupons) {
		this.coupons = coupons;
	}

	public int getGroupons() {
		return groupons;
	}

	public void setGroupons(int groupons) {
		this.groupons = groupons;
	}
}
