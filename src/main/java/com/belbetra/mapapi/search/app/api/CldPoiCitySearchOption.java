/*
 * Parameters for searching within a city. They can start from the field defaults, or be built from
 * a CldPoiSearchOption by copying the fields the two classes share.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 城市内搜索参数
 */
public class CldPoiCitySearchOption extends PoiCitySearchOption {
    /** 当前城市 */
    public String cityTX = "";
    /**
     * Has no default, so it stays null until set or copied.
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
     * The key-value list and the filter menu below it start null.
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

    public CldPoiCitySearchOption() {
        // Keeps every field at its declared default.
        super();
    }

    /**
     * 复制CldPoiSearchOption的城市搜索部分
     */
    public CldPoiCitySearchOption(CldPoiSearchOption opt) {
        // Field initializers run before this body, so any value copied below replaces its default.
        super();
        // A null source leaves every field at its default. The lists, menu and location are copied
        // by reference, so the new option shares those objects with opt. opt's latLngBounds and
        // lstOfLatLng are not carried over.
        if (opt != null) {
            this.keyword = opt.keyword;
            this.pageNum = opt.pageNum;
            this.pageCapacity = opt.pageCapacity;
            this.sortType = opt.sortType;
            this.city = opt.city;
            this.cityTX = opt.cityTX;
            this.location = opt.location;
            this.noJump = opt.noJump;
            // searchPattern is not declared in this class, so it is the inherited field, filled
            // from opt's SEARCH_ONLINE_TO_OFFLINE default unless opt changed it.
            this.searchPattern = opt.searchPattern;
            this.lstOfCatgory = opt.lstOfCatgory;
            this.useKeyAndCatgory = opt.useKeyAndCatgory;
            this.searchFrom = opt.searchFrom;
            this.isAutoExpand = opt.isAutoExpand;
            this.isRoutEnd = opt.isRoutEnd;
            this.isHorizontal = opt.isHorizontal;
            this.lstOfKv = opt.lstOfKv;
            this.menu = opt.menu;
            this.searchTXData = opt.searchTXData;
            this.isBusline = opt.isBusline;
            this.isRouting = opt.isRouting;
            this.autoRefresh = opt.autoRefresh;
            this.isFastPinyin = opt.isFastPinyin;
        }
    }
}
