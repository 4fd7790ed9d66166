/*
 * Flat area record built by ProtGetSpicAreaList.protParse; cityId comes from the request, not from
 * the reply entry.
 */
package com.belbetra.ols.module.rti.bean;

/** 图块区域（行政区或景区等） */
public class CldSpicAreaBean {
	public int areaId;
	/** 0为行政区 */
	public int areaType;
	public int cityId;
	public int distId;
	public String distName;
	public int centerX;
	public int centerY;
}
