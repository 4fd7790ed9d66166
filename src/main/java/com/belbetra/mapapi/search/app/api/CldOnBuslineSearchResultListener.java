/*
 * Callback that receives the busline search error code and its result.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldBuslineResult;

/**
 * 公交线路搜索结果回调
 */
public interface CldOnBuslineSearchResultListener {

    void onGetBuslineSearchResult(int errorCode, CldBuslineResult result);
}
