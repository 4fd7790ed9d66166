/*
 * Write-only holder of one cell's ids, coordinates and signal for a location request. It has no
 * getters, so keep the field names and their sorted order when changing it.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的基站信息。字段按名称排序,与请求JSON的字段顺序一致。
 */
public class CellInfoBean {
	private int cellid;
	private int lac;
	private double lat;
	private double lng;
	private short mcc;
	private short mnc;
	private short signal;

	public void setCellid(int cellid) {
		this.cellid = cellid;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMcc(short mcc) {
		this.mcc = mcc;
	}

	public void setMnc(short mnc) {
		this.mnc = mnc;
	}

	public void setSignal(short signal) {
		this.signal = signal;
	}
}
