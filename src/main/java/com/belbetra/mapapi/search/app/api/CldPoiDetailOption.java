package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiDetailOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * POI详情查询参数
 */
public class CldPoiDetailOption extends PoiDetailOption {

    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
}
