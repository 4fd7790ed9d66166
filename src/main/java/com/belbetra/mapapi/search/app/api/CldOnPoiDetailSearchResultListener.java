/*
 * Callback for a POI detail lookup that receives an error code and the detail result.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;

/**
 * POI详情结果回调
 */
public interface CldOnPoiDetailSearchResultListener {

    void onGetPoiDetailResult(int errorCode, CldPoiDetailResult result);
}
