package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.LatLng;

/**
 * 反地理编码参数
 */
public class ReverseGeoCodeOption {

    /** 要查询的坐标 */
    public LatLng location = new LatLng();
}
