/*
 * Callback receiving a POI detail query's error code and result.
 */
package com.belbetra.mapapi.search.poi;

/**
 * POI详情结果回调
 */
public interface OnPoiDetailSearchResultListener {

    void onGetPoiDetailResult(int errorCode, PoiDetailResult result);
}
