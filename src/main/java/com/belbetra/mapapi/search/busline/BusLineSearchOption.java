package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.poi.AbsSearchOption;

/**
 * 公交线路搜索参数
 */
public class BusLineSearchOption extends AbsSearchOption {

	/** 城市名称或行政区ID */
	public String city = "";
}
