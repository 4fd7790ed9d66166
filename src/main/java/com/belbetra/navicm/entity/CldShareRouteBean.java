/*
 * Serializable payload for a shared route, created empty by CldShareTypeFactory for share type 2.
 * Reference fields start null and numbers at 0, so a bean fresh from the factory has no start,
 * destination or pass points until its setters run.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class CldShareRouteBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 起点K码 */
	private String startKCode;
	/** 终点K码 */
	private String desKCode;
	/** 途经点K码 */
	private String[] passKCode;
	/** 路线类型 */
	private int chooseRouteType;
	/** 路线总里程 */
	private float totalDistance;
	/** 该方案请求时的地图版本号 */
	private int mapVersion;

	/** 了解真正的接收者是谁 */
	private String toWho;

	public String getToWho() {
		return toWho;
	}

	public void setToWho(String toWho) {
		this.toWho = toWho;
	}

	public String getStartKCode() {
		return startKCode;
	}

	public void setStartKCode(String startKCode) {
		this.startKCode = startKCode;
	}

	public String getDesKCode() {
		return desKCode;
	}

	public void setDesKCode(String desKCode) {
		this.desKCode = desKCode;
	}

	public String[] getPassKCode() {
		return passKCode;
	}

	/**
	 * Keeps the caller's array reference, so later changes to that array show through this bean.
	 */
	public void setPassKCode(String[] passKCode) {
		this.passKCode = passKCode;
	}

	public int getChooseRouteType() {
		return chooseRouteType;
	}

	public void setChooseRouteType(int chooseRouteType) {
		this.chooseRouteType = chooseRouteType;
	}

	public float getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	public int getMapVersion() {
		return mapVersion;
	}

	public void setMapVersion(int mapVersion) {
		this.mapVersion = mapVersion;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
