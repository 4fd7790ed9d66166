package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.busline.BusLineSearchOption;

/**
 * 公交线路搜索参数
 */
public class CldBusLineSearchOption extends BusLineSearchOption {

    /** 搜索中心 */
    public LatLng location = new LatLng();

    /** 搜索范围 */
    public LatLngBounds latLngBounds;
}
