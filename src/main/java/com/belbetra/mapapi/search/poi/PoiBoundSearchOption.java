package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLngBounds;

/**
 * 矩形范围内搜索参数
 */
public class PoiBoundSearchOption extends AbsSearchOption {

    /** 搜索范围 */
    public LatLngBounds latLngBounds;
}
