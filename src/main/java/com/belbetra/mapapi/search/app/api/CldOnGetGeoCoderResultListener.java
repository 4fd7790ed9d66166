/*
 * Callback with one method for geocoding and one for reverse geocoding results; neither method
 * takes a separate error code.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;

/**
 * 地理编码与反地理编码结果回调
 */
public interface CldOnGetGeoCoderResultListener {

    void onGetGeoCodeResult(CldGeoCodeResult result);

    void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result);
}
