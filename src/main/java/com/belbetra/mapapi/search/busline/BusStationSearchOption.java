package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.poi.AbsSearchOption;

/**
 * 公交站点搜索参数
 */
public class BusStationSearchOption extends AbsSearchOption {

	/** 城市名称或行政区ID */
	public String city = "";
}
