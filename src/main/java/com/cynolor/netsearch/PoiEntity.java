/*
 * Holds one search result: name, address, integer X and Y coordinates, icon type, source type,
 * city name and a code; analyzingPoiData fills every field except the city name.
 */
package com.cynolor.netsearch;

import java.io.Serializable;

/**
 * 搜索地理位置对象
 * 
 */
public class PoiEntity implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;
	/** 本方的POI */
	public static final int KAILDPOI = 1;
	/** 百度的POI */
	public static final int BAIDUPOI = 2;

	private String name; // 名字
	/**
	 * Parsed to int from the x and y strings under a result's "p" object; 0 until set.
	 */
	private int iX = 0;
	private int iY = 0;
	/**
	 * 0 until set; analyzingPoiData sets KAILDPOI, and BAIDUPOI is the other defined value.
	 */
	private int poiType = 0;// POI类型
	private String adress = null; // 地址
	/**
	 * Parsed to int from a result's "tc" string.
	 */
	private int poiPicType = 0; // POI图标类型
	private String cityname;
	private String kcode;

	/** 获取kcode */
	public String getKcode() {
		return kcode;
	}

	/** 设置kcode */
	public void setKcode(String kcode) {
		this.kcode = kcode;
	}

	/** 获取POI类型 */
	public int getPoitype() {
		return poiType;
	}

	/** 设置POI类型 */
	public void setPoitype(int pOITYPE) {
		poiType = pOITYPE;
	}

	/** 获取POI图标类型 */
	public int getPoiPicType() {
		return poiPicType;
	}

	/** 设置POI图标类型 */
	public void setPoiPicType(int pOITYPE) {
		poiPicType = pOITYPE;
	}

	/** 获取地址 */
	public String getAdress() {
		return adress;
	}

	/** 获取城市名称 */
	public String getCityname() {
		return cityname;
	}

	/** 设置城市名称 */
	public void setCityname(String pCityname) {
		cityname = pCityname;
	}

	/** 设置地址 */
	public void setAdress(String pAdress) {
		adress = pAdress;
	}

	/** 获取名称 */
	public String getName() {
		return name;
	}

	/** 设置名称 */
	public void setName(String inName) {
		name = inName;
	}

	/** 专用坐标X */
	public int getCldX() {
		return iX;
	}

	/** 专用坐标X */
	public void setCldX(int in_iX) {
		iX = in_iX;
	}

	/** 专用坐标Y */
	public int getCldY() {
		return iY;
	}

	/** 专用坐标Y */
	public void setCldY(int in_iY) {
		iY = in_iY;
	}
}
