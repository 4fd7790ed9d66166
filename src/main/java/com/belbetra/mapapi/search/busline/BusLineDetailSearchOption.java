package com.belbetra.mapapi.search.busline;

/**
 * 公交线路详情参数
 */
public class BusLineDetailSearchOption {

	/** 线路ID */
	public String id = "";
}
