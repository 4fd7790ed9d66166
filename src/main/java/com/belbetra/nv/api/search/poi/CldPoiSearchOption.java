/*
 * Parameters for a keyword search: search mode, area by district or city, a center point, optional
 * bounds or corner points, filters and flags.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.nv.api.model.CldLatLngBounds;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Search;

import java.util.List;

/**
 * 关键字搜索参数
 */
public class CldPoiSearchOption extends AbsSearchOption {
	/** 搜索模式 */
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	/** 行政区ID，大于0时优先于城市名 */
	public int districtId = 0;
	public String cityName = "";
	/** 搜索点，为0时取地图中心 */
	public long x = 0;
	public long y = 0;
	/** 搜索范围 */
	public CldLatLngBounds latLngBounds;
	/** 区域搜索的角点 */
	public List<CldSapKRpsParm.CldShapeCoords> lstOfPoint;
	/**
	 * Both filter lists, like latLngBounds and lstOfPoint, stay null until set.
	 */
	public List<String> lstOfCatgory;
	public List<Common.KVPair> lstOfKv;
	/** 是否为算路终点 */
	public boolean isRoutEnd = false;
	/** 是否跳转详情 */
	public boolean noJump = false;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
