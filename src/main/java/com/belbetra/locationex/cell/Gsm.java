/*
 * Value holder for one GSM-family cell: country and network codes, location area, cell id and
 * signal strength.
 */
package com.belbetra.locationex.cell;

/**
 * GSM(含WCDMA/LTE)基站
 */
public class Gsm {
	private String mcc;
	private String mnc;
	private int lac;
	private int cid;
	private int sig;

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

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSig() {
		return sig;
	}

	public void setSig(int sig) {
		this.sig = sig;
	}
}
