/*
 * Geocoding item pairing an address, empty by default, with a non-null LatLng.
 */
package com.belbetra.mapapi.model;

/**
 * 地理编码结果项：地址与坐标
 */
public class GeoInfo {

    public String address = "";

    public LatLng location = new LatLng();
}
