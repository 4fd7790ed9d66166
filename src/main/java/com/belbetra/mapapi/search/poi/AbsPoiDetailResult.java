/*
 * Common POI detail fields; every string starts empty and the location starts non-null, plus an
 * error message.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;

/**
 * POI详情的公共部分
 */
public abstract class AbsPoiDetailResult {

    public String name = "";

    public String uid = "";

    public String address = "";

    /** 类型名称 */
    public String type = "";

    public String telephone = "";

    public LatLng location = new LatLng();

    public String errorMsg = "";
}
