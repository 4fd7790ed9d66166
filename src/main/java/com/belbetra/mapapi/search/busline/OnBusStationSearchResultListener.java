/*
 * Callback for a station search: an error code and the result.
 */
package com.belbetra.mapapi.search.busline;

/**
 * 公交站点搜索结果回调
 */
public interface OnBusStationSearchResultListener {

	void onGetBusStationResult(int errorCode, BusStationResult result);
}
