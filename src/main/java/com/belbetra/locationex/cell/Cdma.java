/*
 * Value holder for one CDMA cell: country and network codes, system, network and base-station ids,
 * signal strength and integer station coordinates.
 */
package com.belbetra.locationex.cell;

/**
 * CDMA基站
 */
public class Cdma {
	private String mcc;
	private String mnc;
	private int sid;
	private int nid;
	private int bid;
	private int sig;
	/** 基站坐标 */
	private int lat;
	private int lon;

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public int getSig() {
		return sig;
	}

	public void setSig(int sig) {
		this.sig = sig;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}
}
