/*
 * Pairs a district code with its region name for a city holding shared maps.
 */
package com.belbetra.ols.module.sharemap.bean;

/** 有共享地图的城市 */
public class CldSMapDistrictInfo {
	public int district;
	public String region_name;
}
