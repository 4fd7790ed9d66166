package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;

/**
 * 城市内搜索参数
 */
public class PoiCitySearchOption extends AbsSearchOption {

    /** 城市名称或行政区ID */
    public String city = "";

    /** 搜索中心 */
    public LatLng location = new LatLng();

    /** 是否跳转详情 */
    public boolean noJump = false;

    /** 搜索模式 */
    public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
}
