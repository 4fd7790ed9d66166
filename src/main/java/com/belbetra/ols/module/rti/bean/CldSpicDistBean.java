/*
 * One city entry, built field by field by ProtGetDistList.protParse.
 */
package com.belbetra.ols.module.rti.bean;

/** 支持图块的城市 */
public class CldSpicDistBean {
	public int distId;
	public String distName;
	/** 城市图块的区域ID */
	public int spicId;
}
