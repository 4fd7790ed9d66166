/*
 * Callback receiving a POI search's error code and result.
 */
package com.belbetra.mapapi.search.poi;

/**
 * POI搜索结果回调
 */
public interface OnPoiSearchResultListener {

    void onGetPoiSearchResult(int errorCode, PoiResult result);
}
