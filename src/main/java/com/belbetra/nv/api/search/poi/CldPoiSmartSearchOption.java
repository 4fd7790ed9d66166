/*
 * Parameters for a smart search around a point or within bounds, with optional categories,
 * key-value filters and a route-end flag.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.nv.api.model.CldLatLngBounds;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Search;

import java.util.List;

/**
 * 智能搜索参数
 */
public class CldPoiSmartSearchOption extends AbsSearchOption {
	/** 搜索点，为0时取地图中心 */
	public long x = 0;
	public long y = 0;
	/** 搜索范围 */
	public CldLatLngBounds latLngBounds;
	/**
	 * Null until set, as is latLngBounds.
	 */
	public List<String> lstOfCatgory;
	public List<Common.KVPair> lstOfKv;
	/** 是否为算路终点 */
	public boolean isRoutEnd = false;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
