/*
 * Full parameter set for a city or area search, from which CldPoiCitySearchOption's copy
 * constructor takes its fields. Location and range fields start as non-null, empty objects, while
 * the category, key-value and menu fields start null. The search pattern defaults to online with
 * offline fallback.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市或范围内搜索的完整参数
 */
public class CldPoiSearchOption extends AbsSearchOption {
    /** 城市名称或行政区ID，为空时按范围搜索 */
    public String city = "";
    /** 当前城市 */
    public String cityTX = "";
    /** 搜索中心 */
    public LatLng location = new LatLng();
    /** 搜索范围 */
    public LatLngBounds latLngBounds = new LatLngBounds();
    /** 范围的各个角点 */
    public List<LatLng> lstOfLatLng = new ArrayList<LatLng>();
    /** 是否跳转详情 */
    public boolean noJump = false;
    /** 搜索模式 */
    public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
    /**
     * Null until set, and copied by reference when a city option is built from this one.
     */
    public List<String> lstOfCatgory;
    /** 是否同时使用关键字和分类 */
    public boolean useKeyAndCatgory = false;
    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
    /** 搜不到时是否自动扩大范围 */
    public boolean isAutoExpand = false;
    /** 是否为算路终点 */
    public boolean isRoutEnd = false;
    /** 是否水平展示 */
    public boolean isHorizontal = false;
    /**
     * These two stay null until set and are shared, not copied, when a CldPoiCitySearchOption is
     * built from this option.
     */
    public List<ProtCommon.KVPair> lstOfKv;
    public ProtSearch.FilterMenu menu;
    /** 是否需要腾讯搜索 */
    public boolean searchTXData = true;
    /** 是否查询公交站 */
    public boolean isBusline = true;
    /** 是否正在算路或已算路 */
    public boolean isRouting = true;
    /** 是否自动刷新 */
    public boolean autoRefresh = true;
    /** 是否打开精拼 */
    public boolean isFastPinyin = false;
}
