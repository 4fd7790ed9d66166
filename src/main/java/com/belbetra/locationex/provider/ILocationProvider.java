/*
 * Contract for a network location source: build a request string from a LocationRequest, encrypt a
 * request string, and fetch a LocationInfo, which may throw.
 */
package com.belbetra.locationex.provider;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.protocol.LocationRequest;

/**
 * 网络定位提供者:组请求、加密、向定位服务取位置
 */
public interface ILocationProvider {

	public LocationInfo getNetworkLocation(String reqJson) throws Exception;

	public String getRequest(LocationRequest locRequest);

	public String getEncrptRequest(String request);
}
