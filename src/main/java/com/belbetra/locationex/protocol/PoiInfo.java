/*
 * Holds a nearby POI's name and address; only the address can be read back.
 */
package com.belbetra.locationex.protocol;

/**
 * 定位结果附近的POI
 */
public class PoiInfo {
	private String name;
	private String address;

	public String getAddress() {
		return address;
	}
}
