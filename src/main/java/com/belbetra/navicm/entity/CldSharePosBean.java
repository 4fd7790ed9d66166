/*
 * Serializable payload for sharing a point: POI name, city name, the city's kCode and the intended
 * receiver, all Strings that stay null until set. CldShareTypeFactory returns a new empty instance
 * for share type 1.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class CldSharePosBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**POI名称*/
	private String posName;
	/**所在城市*/
	private String areaName;
	/**所在城市K码*/
	private String kCode;
	/**了解真正的接收者是谁*/
	private String toWho;
	public String getToWho() {
		return toWho;
	}
	public void setToWho(String toWho) {
		this.toWho = toWho;
	}
	public String getPosName() {
		return posName;
	}
	public void setPosName(String posName) {
		this.posName = posName;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getkCode() {
		return kCode;
	}
	public void setkCode(String kCode) {
		this.kCode = kCode;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
