/*
 * Plain holder that pairs a district id with its restriction text.
 */
package com.belbetra.nv.hy.limit;

/**
 * 城市区域限行信息
 */
public class CldDistrictLimitInfoBean {
	public String disLimitInfo;
	public long disTrictId;
}
