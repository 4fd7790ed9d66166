/*
 * Parameters for searching along a route. They add categories, entry source, detail level, bus and
 * routing flags, current position, an offline route length defaulting to 10000 metres, and an
 * online-then-offline default pattern to JourneySearchOption.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.journey.JourneySearchOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 沿途搜索参数
 */
public class CldJourneySearchOption extends JourneySearchOption {
    /**
     * Has no default, so it stays null until set.
     */
    public List<String> lstOfCatgory;
    /** 进入搜索界面的来源 */
    public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
    /**
     * Defaults to the regular detail level.
     */
    public ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
    /** 是否查询公交站 */
    public boolean isBusline = true;
    /** 是否正在算路或已算路 */
    public boolean isRouting = true;
    /** 当前位置 */
    public LatLng location = new LatLng();
    /** 离线沿途搜索的路线长度（米），与在线取的路线形状长度一致 */
    public int offLineRouteLength = 10000;
    /** 搜索模式 */
    public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
}
