/*
 * Single callback through which a location client hands out CldLocation results.
 */
package com.belbetra.location;

/**
 * 定位客户端的结果回调
 */
public interface ICldLocationListener {

	public void onReceiveLocation(CldLocation location);
}
