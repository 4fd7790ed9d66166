/*
 * Single entry point that returns LocationService's instance as an ILocationService.
 */
package com.belbetra.locationex;

/**
 * 网络定位服务的获取入口
 */
public class LocationServiceFactory {

	public static ILocationService getInstance() {
		return LocationService.getInstance();
	}
}
