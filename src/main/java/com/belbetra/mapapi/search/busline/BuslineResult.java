package com.belbetra.mapapi.search.busline;

/**
 * 公交线路搜索结果
 */
public class BuslineResult extends AbsBuslineResult {
}
