/*
 * Carries an upgrade-check request for a navigation peripheral. The constructor fills only sn and
 * ver, and every other field stays null until set.
 */
package com.belbetra.ols.module.pub.bean;

/** 导航外设升级检测参数: sn and ver are required. */
public class CldKpndCheckUpParam {
	public String sn;
	public String ver;
	public String ano;
	public String safecode;
	public String bluetooth;
	public String wifi;
	public String iccid;
	public String spno;
	public String camerano;

	public CldKpndCheckUpParam(String sn, String ver) {
		this.sn = sn;
		this.ver = ver;
	}
}
