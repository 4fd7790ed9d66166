/*
 * Carries an upgrade-result report for a navigation peripheral. The constructor sets sn, ver,
 * state and message, and the remaining fields stay null.
 */
package com.belbetra.ols.module.pub.bean;

/** 导航外设升级结果: sn, ver and message are required. */
public class CldKpndNoticeUpParam {
	public String sn;
	public String ver;
	public String ano;
	public int state;
	public String message;
	public String bluetooth;
	public String wifi;
	public String iccid;

	public CldKpndNoticeUpParam(String sn, String ver, int state, String message) {
		this.sn = sn;
		this.ver = ver;
		this.state = state;
		this.message = message;
	}
}
