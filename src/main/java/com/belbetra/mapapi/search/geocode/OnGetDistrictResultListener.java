/*
 * Callback that receives a district search's error code and result.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 行政区域搜索结果回调
 */
public interface OnGetDistrictResultListener {

    void onGetDistrictResult(int errorCode, DistrictResult result);
}
