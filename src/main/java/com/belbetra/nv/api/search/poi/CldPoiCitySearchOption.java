/*
 * Parameters for a search within one city, chosen by ID or name, with optional categories,
 * key-value filters and a route-end flag.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Search;

import java.util.List;

/**
 * 城市内搜索参数
 */
public class CldPoiCitySearchOption extends AbsSearchOption {
	/** 城市ID，大于0时优先于城市名 */
	public int cityid = 0;
	public String cityName = "";
	/**
	 * Both filter lists are null until set.
	 */
	public List<String> lstOfCatgory;
	public List<Common.KVPair> lstOfKv;
	/** 是否为算路终点 */
	public boolean isRoutEnd = false;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
