/*
 * Parameters for a recommendation search around a center point with the entry source; the center
 * defaults to 0, 0.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.search.bean.Search;

/**
 * 推荐搜索参数
 */
public class CldPoiRecommandOption extends AbsSearchOption {
	/** 搜索中心 */
	public long x = 0;
	public long y = 0;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
