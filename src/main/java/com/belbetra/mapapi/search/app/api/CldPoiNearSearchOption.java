/*
 * Parameters for near search, adding filters, categories, entry source and flags to
 * PoiNearSearchOption. This is the option type that near-search plug-ins receive.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 周边搜索参数
 */
public class CldPoiNearSearchOption extends PoiNearSearchOption {
    /**
     * The key-value list, filter menu and category list have no default and stay null until set.
     */
    public List<ProtCommon.KVPair> lstOfKv;
    public ProtSearch.FilterMenu menu;
    public List<String> lstOfCatgory;
    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
    /** 是否需要腾讯搜索 */
    public boolean searchTXData = true;
    /** 是否查询公交站 */
    public boolean isBusline = true;
    /** 是否正在算路或已算路 */
    public boolean isRouting = true;
    /** 是否自动刷新 */
    public boolean autoRefresh = true;
}
