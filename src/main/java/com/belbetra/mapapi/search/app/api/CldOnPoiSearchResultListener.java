/*
 * Callback for a POI search that receives an error code and the result.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * POI搜索结果回调
 */
public interface CldOnPoiSearchResultListener {

    void onGetPoiSearchResult(int errorCode, CldSearchResult result);
}
