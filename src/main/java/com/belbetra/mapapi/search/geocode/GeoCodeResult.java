/*
 * Geocoding result that gathers matches one at a time; getGeoInfos returns the internal list
 * itself, which is empty when nothing was added.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.GeoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码结果（地址->坐标）
 */
public class GeoCodeResult extends AbsGeoCodeResult {

    private List<GeoInfo> geoInfos = new ArrayList<GeoInfo>();

    public void addGeoInfo(GeoInfo info) {
        geoInfos.add(info);
    }

    public List<GeoInfo> getGeoInfos() {
        return geoInfos;
    }
}
