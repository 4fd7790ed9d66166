/*
 * Identifies a POI for a detail lookup by ID, name, district and coordinates, all defaulting to
 * empty or zero.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.ols.search.bean.Search;

/**
 * POI详情检索参数；无网络或无ID时由这些字段生成结果
 */
public class CldPoiDetailOption {
	public long poiId = 0;
	public String poiName = "";
	public String districtName = "";
	public int x = 0;
	public int y = 0;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
