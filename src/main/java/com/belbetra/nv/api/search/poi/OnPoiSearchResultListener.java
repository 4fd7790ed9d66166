/*
 * Callback that receives a POI search's error code and its result.
 */
package com.belbetra.nv.api.search.poi;

/**
 * POI搜索结果回调
 */
public interface OnPoiSearchResultListener {

	void onGetPoiSearchResult(int errorCode, CldPoiResult result);
}
