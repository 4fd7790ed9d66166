/*
 * Receives geocoding and reverse geocoding results through a separate method for each direction.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 地理编码与反地理编码结果回调
 */
public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
