package com.belbetra.mapapi.search.geocode;

/**
 * 行政区域搜索参数
 */
public class DistrictOption {

    /** 城市名称 */
    public String city = "";
}
