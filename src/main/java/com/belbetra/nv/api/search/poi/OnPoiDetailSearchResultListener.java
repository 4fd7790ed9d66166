/*
 * Callback that receives a detail lookup's error code and the resulting POI spec.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.ols.search.bean.Spec;

/**
 * POI详情结果回调
 */
public interface OnPoiDetailSearchResultListener {

	void onGetPoiDetailResult(int errorCode, Spec.PoiSpec poiSpec);
}
