package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;

/**
 * POI详情查询参数
 */
public class PoiDetailOption {

    /** POI的ID */
    public String poiId = "";

    /** 参考位置 */
    public LatLng location;
}
