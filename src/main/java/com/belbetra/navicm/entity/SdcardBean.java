package com.belbetra.navicm.entity;

/**
 * A storage card offered for the navigation data, and whether it is the one chosen.
 */
public class SdcardBean {
	private String path;
	private boolean check;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
