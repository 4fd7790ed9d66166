package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;

/**
 * 周边搜索参数
 */
public class PoiNearSearchOption extends AbsSearchOption {

    /** 搜索中心 */
    public LatLng location = new LatLng();

    /** 半径（米），-1表示默认 */
    public int radius = -1;

    /** 搜索模式 */
    public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
}
