/*
 * Request and reply types for geocoding an address and for reverse geocoding points into address,
 * administrative levels and nearby POIs. Each reply keeps its status private behind getErrorcode,
 * and GeoItem and GeoNode are shared with the search reply.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * Geocoding and reverse geocoding (geo.proto), written and read as json.
 */
public class ProtGeo {

    /** 地理编码请求 */
    public static class GeoParam {
        public String address;
        public String city;
        public boolean restricted;
    }

    public static class GeoResult {
        /**
         * Stays null when the reply carries no status.
         */
        private ProtCommon.ErrorCode status;
        public List<GeoItem> results;

        /**
         * A missing status reads as success, code 0 with "success!", and a new object is made on
         * each call.
         */
        public ProtCommon.ErrorCode getErrorcode() {
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }
    }

    /** 地理编码的一个匹配 */
    public static class GeoItem {
        public ProtCommon.GeoPoint p;
        public ProtCommon.PCD pcd;
        public List<GeoNode> matched;
        public boolean precise;
        public float confidence;
        public int range;
        public ProtCommon.GeoShapes shapes;
    }

    /** 地址的一级（行政区、道路、门牌、POI等） */
    public static class GeoNode {
        public String name = "";
        public GeoLevel level;
        public ProtCommon.GeoPoint xy;
        public int distance;
    }

    /** 逆地理编码请求 */
    public static class RGeoParam {
        /**
         * CldBllKSearch always sends exactly one point and leaves this at the single-point
         * default.
         */
        public RGeoType point_type = RGeoType.RGEO_SINGLE;
        public List<ProtCommon.GeoPoint> p;
        /** 返回的周边POI个数 */
        public int pn;
        /**
         * Stays 0 when the caller passes -1 as range.
         */
        public int range;
        public boolean show_address;
    }

    public static class RGeoResult {
        private ProtCommon.ErrorCode status;
        public List<RGeoItem> results;

        public ProtCommon.ErrorCode getErrorcode() {
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }
    }

    public static class RGeoItem {
        public ProtCommon.GeoPoint xy;
        public ProtCommon.PCD pcd;
        public String address = "";
        public List<GeoNode> location;
        public List<ProtSpec.PoiSpec> pois;
    }

    public enum RGeoType {
        RGEO_SINGLE, RGEO_BOUNDS
    }

    public enum GeoLevel {
        GEO_COUNTRY, GEO_AREA, GEO_TOWN, GEO_VILLAGE, GEO_ROAD, GEO_NUMBER, GEO_AOI, GEO_POI
    }
}
