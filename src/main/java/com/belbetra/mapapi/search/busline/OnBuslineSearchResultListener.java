/*
 * Callback for a line search: an error code and the result.
 */
package com.belbetra.mapapi.search.busline;

/**
 * 公交线路搜索结果回调
 */
public interface OnBuslineSearchResultListener {

	void onGetBuslineSearchResult(int errorCode, BuslineResult result);
}
