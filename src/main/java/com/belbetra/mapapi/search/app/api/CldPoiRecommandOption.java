package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 推荐搜索参数
 */
public class CldPoiRecommandOption extends AbsSearchOption {
    /** 搜索中心 */
    public LatLng location = new LatLng();
    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
}
