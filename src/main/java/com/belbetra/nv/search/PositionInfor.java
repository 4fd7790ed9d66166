/*
 * Read-only copy of a reverse-geocoding result's district id, district name and POI name. It can
 * only be built inside this package, from the search library's result.
 */
package com.belbetra.nv.search;

/**
 * 逆向坐标结果：行政区与POI名
 */
public class PositionInfor {
	private int districtId;
	private String districtName;
	private String poiName;

	PositionInfor(com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor infor) {
		districtId = infor.districtId;
		districtName = infor.districtName;
		poiName = infor.poiName;
	}

	public int getDistrictId() {
		return districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getPoiName() {
		return poiName;
	}
}
