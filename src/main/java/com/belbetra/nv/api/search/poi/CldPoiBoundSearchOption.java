/*
 * Parameters for a search inside an area given by corner points, with optional categories and the
 * entry source.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域内搜索参数
 */
public class CldPoiBoundSearchOption extends AbsSearchOption {
	/** 区域的角点，至少两个；两个点时为矩形的对角 */
	public List<CldSapKRpsParm.CldShapeCoords> lstOfPoint = new ArrayList<CldSapKRpsParm.CldShapeCoords>();
	/**
	 * Null until set, unlike the corner list, which starts empty.
	 */
	public List<String> lstOfCatgory;
	/** 进入搜索界面的来源 */
	public Search.SearchFrom searchFrom = Search.SearchFrom.FROM_UNKNOWN;
}
