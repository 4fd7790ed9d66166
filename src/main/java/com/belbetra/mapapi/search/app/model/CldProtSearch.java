/*
 * Holders for search conditions and for route-type search results. A route result has an origin
 * and a destination, each with a name, a my-location flag and lists of candidate geo items and
 * POIs.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.ols.module.search.parse.ProtCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件与路线类搜索的附加结果
 */
public class CldProtSearch {

    /** 搜索条件 **/
    public static class CldSearchInfo {
        /** 结果范围 **/
        public List<LatLng> bounds = new ArrayList<LatLng>();
        /** 纠错后的关键字 **/
        public String keyword_correct = "";
        /** 切换到的城市 **/
        public String new_city = "";
        /** 是否显示地图 **/
        public boolean show_map;
    }

    /** 路线搜索结果 **/
    public static class CldRoutingResult {
        /** 路线类型 **/
        public ProtCommon.RoutingType type;
        /** 起点 **/
        public CldRoutingLocation origin = new CldRoutingLocation();
        /** 终点 **/
        public CldRoutingLocation destination = new CldRoutingLocation();
    }

    /** 路线的起点或终点 **/
    public static class CldRoutingLocation {
        /**
         * The name defaults to empty, and both candidate lists below start empty and non-null.
         */
        public String name = "";
        /** 是否为我的位置 **/
        public boolean my_loc;
        public List<CldSearchGeo.CldGeoInfo> geos = new ArrayList<CldSearchGeo.CldGeoInfo>();
        public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
    }
}
