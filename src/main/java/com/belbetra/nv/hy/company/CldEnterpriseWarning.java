/*
 * Data record for one enterprise route warning point: ids, road, voice text, coordinates and
 * distance.
 */
package com.belbetra.nv.hy.company;

/**
 * 企业路线警告点
 */
public class CldEnterpriseWarning {
	public long cellid;
	public String corpid;
	public String roadName;
	public long uid;
	public String voiceContent;
	public long x;
	public long y;
	/** 距路线起点的距离(米) */
	public int distance;
}
