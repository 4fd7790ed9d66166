/*
 * Shared fields of reverse geocoding results: an error code and message, and the queried point.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.LatLng;

/**
 * 反地理编码结果的公共部分
 */
public abstract class AbsReverseGeoCodeResult {

    public int errorCode;

    public String errorMsg = "";

    /** 查询的坐标 */
    public LatLng location = new LatLng();
}
