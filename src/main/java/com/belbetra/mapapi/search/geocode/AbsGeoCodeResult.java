/*
 * Shared error fields of geocoding results: a code and a message.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 地理编码结果的公共部分
 */
public abstract class AbsGeoCodeResult {

    public int errorCode;

    public String errorMsg = "";
}
