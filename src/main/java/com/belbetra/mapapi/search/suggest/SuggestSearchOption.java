/*
 * Input for a suggestion search: keyword, city, a location that is null by default, and a data
 * source flag.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.LatLng;

/**
 * 联想搜索参数
 */
public class SuggestSearchOption {

    public String keyword = "";

    /** 城市名称或行政区ID */
    public String city = "";

    /** 当前位置，用于计算距离 */
    public LatLng location;

    /** 是否需要腾讯搜索 */
    public boolean searchTXData = true;
}
