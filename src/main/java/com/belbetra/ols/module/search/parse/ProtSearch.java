/*
 * Request and reply types for keyword, nearby, along-route and ID searches. CldBllKSearch fills
 * SearchParam, and its boxed fields stay null unless a value was given. SearchResult carries POIs,
 * bus lines, an address or routing match, reverse-geocoding data, advice and the filter menu tree
 * that the user can pick from for the next request.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * Search request and reply (search.proto), written and read as json.
 */
public class ProtSearch {

    /** 搜索请求 */
    public static class SearchParam {
        /** poi、bus、busline，或tx（第三方数据） */
        public String db = "poi";
        /**
         * Each CldBllKSearch path sets it, and a query_type filter item can replace it.
         */
        public ProtCommon.QueryType query_type = ProtCommon.QueryType.BASIC_QUERY;
        public String keyword;
        /** 分类，多个以"|"分隔 */
        public String category;
        /** 行政区编号或城市名 */
        public String city;
        /** 矩形范围：左下角、右上角 */
        public List<ProtCommon.GeoPoint> bounds;
        public ProtCommon.GeoPoint center;
        public ProtCommon.GeoShape shape;
        /**
         * Boxed so that values not given (-1 in CldOlsSearchParam) stay null.
         */
        public Integer range;
        public Integer start;
        public Integer count;
        public ProtCommon.SortRule sort_rule;
        public DetailLevel detail_level;
        public SearchFrom from;
        public ProtCommon.QueryDirection dir;
        public Boolean is_routing_end;
        public Boolean is_horizontal;
        public Boolean no_jump;
        /**
         * Holds at most one entry per field, because a filter item first removes the entry for its
         * field.
         */
        public List<ProtCommon.KVPair> field_filters;
        /** 是否返回公交线路 */
        public Boolean is_busline;
        /** 是否识别"从A到B"类路线搜索 */
        public Boolean is_routing;
        /**
         * Set to true only through the CldDalKSearch switches.
         */
        public Boolean no_filter_menu;
        public Boolean no_correct;
    }

    /** 搜索结果 */
    public static class SearchResult {
        /**
         * Private and read through getErrorcode, which gives success when it is null.
         */
        private ProtCommon.ErrorCode status;
        public SearchResultType type = SearchResultType.RESULT_SEARCH;
        /** 结果总数 */
        public int count;
        public List<ProtSpec.PoiSpec> pois;
        public int busline_count;
        public List<ProtSpec.BusLineSpec> buslines;
        /** 地址搜索的匹配结果 */
        public ProtGeo.GeoItem location;
        /** 线路类搜索（从A到B）的起终点 */
        public RoutingResult route;
        public ProtGeo.RGeoItem rgeo;
        public SearchInfo info;
        public FilterMenu filter_menu;
        public List<CitySuggestion> city_suggestion;
        public List<QueryAdvice> advices;
        public String search_id = "";

        public ProtCommon.ErrorCode getErrorcode() {
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }

        /**
         * Replaces the status that getErrorcode reports.
         */
        public void setErrorcode(ProtCommon.ErrorCode status) {
            this.status = status;
        }
    }

    /** 搜索条件 */
    public static class SearchInfo {
        public List<ProtCommon.GeoPoint> bounds;
        public String keyword_correct = "";
        public String new_city = "";
        public boolean show_map;
    }

    /** 筛选菜单 */
    public static class FilterMenu {
        public String name = "";
        public FilterMenuType type;
        /**
         * A checked leaf adds its params to the next search; a node with sub menus is only
         * descended into.
         */
        public boolean checked;
        public List<ProtCommon.KVPair> params;
        /**
         * Null or empty marks a leaf.
         */
        public List<FilterMenu> sub_menus;
    }

    /** 城市提示 */
    public static class CitySuggestion {
        public String name = "";
        public int adcode;
        public int count;
    }

    /** 纠错、定位等建议 */
    public static class QueryAdvice {
        public AdviceType type;
        public List<String> advice;
    }

    public static class RoutingResult {
        public ProtCommon.RoutingType type;
        public RoutingLocation origin;
        public RoutingLocation destination;
    }

    public static class RoutingLocation {
        public String name = "";
        public boolean my_loc;
        public List<ProtGeo.GeoItem> geos;
        public List<ProtSpec.PoiSpec> pois;
    }

    public enum SearchResultType {
        RESULT_SEARCH, RESULT_LOCATION, RESULT_ROUTING, RESULT_RGEO
    }

    /**
     * ID lookups always use DETAIL_VERBOSE.
     */
    public enum DetailLevel {
        DETAIL_BRIEF, DETAIL_REGULAR, DETAIL_VERBOSE
    }

    public enum SearchFrom {
        FROM_UNKNOWN, FROM_INPUT, FROM_SUGGEST, FROM_HISTORY, FROM_CATEGORY, FROM_VOICE, FROM_MAP,
        FROM_DETAIL, FROM_CITY_SUGGESTION, FROM_ADVICE_CORRECT, FROM_ADVICE_CITY, FROM_FILTERMENU,
        FROM_RESULT_LIST
    }

    public enum FilterMenuType {
        FILTER_MENU_RANGE
    }

    public enum AdviceType {
        ADVICE_CORRECT, ADVICE_CITY, ADVICE_LOCATION
    }
}
