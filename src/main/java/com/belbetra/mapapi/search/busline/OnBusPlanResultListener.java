/*
 * Callback for a bus plan: an error code and the plan result.
 */
package com.belbetra.mapapi.search.busline;

/**
 * 公交规划结果回调
 */
public interface OnBusPlanResultListener {

	void onBusPlanResult(int errorCode, BusPlanResult result);
}
