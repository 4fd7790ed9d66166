/*
 * Callback for a path lookup: an error code and the segment.
 */
package com.belbetra.mapapi.search.busline;

/**
 * 路段信息结果回调
 */
public interface OnPathInfoResultListener {

	void onPathInfoResult(int errorCode, PathInfo path);
}
