/*
 * Extends the base POI result with search-specific data: the POI list, reverse-geocode item, city
 * suggestions, query advice, filter menu, and route and bus attachments. It can be built from a
 * plain PoiResult by converting each entry, reset in place with clear for reuse, and asked whether
 * a filter menu is present. Most fields start non-null so consumers can read them directly;
 * geoInfo starts null.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * POI查询结果
 *
 */
public class CldSearchResult extends AbsPoiResult {
    
    /**
     * Number of POIs held; it is set from pois.size() only by the converting constructor.
     */
    public int count;
    /** 是否是在线搜索的数据 **/
    public boolean isOnlineData = true;
    /** 搜索关键字 **/
    public String keyword = "";
    /**poi {@link CldSearchSpec.CldPoiInfo}**/
    public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
    /** 逆地理 {@link CldSearchGeo.CldRGeoItem} **/
    public CldSearchGeo.CldRGeoItem rgeo = new CldSearchGeo.CldRGeoItem();
    /** 城市提示 {@link ProtSearch.CitySuggestion} **/
    public List<ProtSearch.CitySuggestion> city_suggestion = new ArrayList<ProtSearch.CitySuggestion>();
    /** 纠错 {@link ProtSearch.QueryAdvice}**/
    public List<ProtSearch.QueryAdvice> advices = new ArrayList<ProtSearch.QueryAdvice>();
    /** 筛选 {@link ProtSearch.FilterMenu} **/
    public ProtSearch.FilterMenu filter_menu = new ProtSearch.FilterMenu();
    /** 搜索ID **/
    public String search_id = "";
    /** 返回服务器调试信息，错误信息 **/
    public String debug_info = "";
    /** 搜索条件 **/
    public CldProtSearch.CldSearchInfo searchInfo = new CldProtSearch.CldSearchInfo();
    /** 地址搜索时对应附加项，地理编码符合结果组成项 **/
    public CldSearchGeo.CldGeoInfo geoInfo = null;
    /** 线路搜索时附加路径信息 {@link CldProtSearch.CldRoutingResult} **/
    public CldProtSearch.CldRoutingResult routingResult = new CldProtSearch.CldRoutingResult();
    /** 公交搜索时附加公交信息 **/
    public CldBuslineResult busLineResult = new CldBuslineResult();
    /** 当前poi在结果中的编号 **/
    public int preferredIndex = -1;
    
    public CldSearchResult() {}
    
    /**
     * Copies the paging fields and result type, keeps entries that are already CldPoiInfo as the
     * same objects, and wraps any others in a new CldPoiInfo. For 3 infos, one of them a
     * CldPoiInfo, count becomes 3 and two new wrappers are made. A null argument leaves the empty
     * defaults and count 0.
     */
    public CldSearchResult(PoiResult poiResult) {
        if (poiResult != null) {
            this.totalCount = poiResult.totalCount;
            this.pageCapacity = poiResult.pageCapacity;
            this.pageNum = poiResult.pageNum;
            this.resultType = poiResult.resultType;
            if(poiResult.getPoiInfos() != null) {
                for (PoiInfo poiInfo : poiResult.getPoiInfos()) {
                    if (poiInfo instanceof CldSearchSpec.CldPoiInfo) {
                        pois.add((CldSearchSpec.CldPoiInfo)poiInfo);
                    } else {
                        pois.add(new CldSearchSpec.CldPoiInfo(poiInfo));
                    }
                }
            }
            count = pois.size();
        }
    }
    
    /**
     * 清理结果数据
     *
     */
    public void clear(){
        // Replaces each container with a new empty object rather than emptying it, so lists handed
        // out earlier keep their contents. geoInfo goes back to null, while count, keyword,
        // isOnlineData, search_id and debug_info keep their values.
        pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
        totalCount = 0;
        pageCapacity = 0;
        pageNum = 0;
        busLineResult = null;
        busLineResult = new CldBuslineResult();
        routingResult = null;
        routingResult = new CldProtSearch.CldRoutingResult();
        rgeo = null;
        rgeo = new CldSearchGeo.CldRGeoItem();
        city_suggestion = null;
        city_suggestion = new ArrayList<ProtSearch.CitySuggestion>();
        advices = null;
        advices = new ArrayList<ProtSearch.QueryAdvice>();
        filter_menu = null;
        filter_menu = new ProtSearch.FilterMenu();
        searchInfo = null;
        searchInfo = new CldProtSearch.CldSearchInfo();
        geoInfo = null;
        routingResult = null;
        routingResult = new CldProtSearch.CldRoutingResult();
        busLineResult = null;
        busLineResult = new CldBuslineResult();
        preferredIndex = -1;
        errorMsg = "";
    }
    
    /**
     * 判定当前结果中是否包含筛选菜单
     */
    public boolean hasFilterMenu(){
        // A menu counts only if it exists and has at least one sub menu; a null or empty sub_menus
        // gives false.
        if (filter_menu == null || filter_menu.sub_menus == null || filter_menu.sub_menus.size() <= 0) {
            return false;
        }
        return true;
    }

}
