package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.geocode.GeoCodeResult;

/**
 * 地理编码结果，结果项为{@link CldSearchGeo.CldGeoInfo}
 */
public class CldGeoCodeResult extends GeoCodeResult {
}
