/*
 * Read-only holder of a reply's status code and its LocationResult.
 */
package com.belbetra.locationex.protocol;

/**
 * 网络定位应答
 */
public class LocationResponse {
	/** 1 成功 */
	private int status;
	private LocationResult result;

	public int getStatus() {
		return status;
	}

	public LocationResult getResult() {
		return result;
	}
}
