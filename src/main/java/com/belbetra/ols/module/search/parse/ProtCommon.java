/*
 * Value types with public fields used inside the search, geocoding, suggestion and hot-word
 * messages, together with the enums for query, sort, direction and routing options.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * Common types of the search protocol (common.proto), read and written as json.
 */
public class ProtCommon {

    /** 坐标点，单位为协议坐标（经纬度毫秒/3.6） */
    public static class GeoPoint {
        public int x;
        public int y;

        public GeoPoint() {
        }

        public GeoPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /** 基点加相邻点差值组成的折线或面 */
    public static class GeoShape {
        public GeoPoint base;
        /**
         * Empty by default, so a shape with only a base has no diffs rather than null arrays.
         */
        public int[] x_diff = new int[0];
        public int[] y_diff = new int[0];
    }

    public static class GeoShapes {
        public List<GeoShape> shapes;
    }

    /** 返回状态，code 0 为成功 */
    public static class ErrorCode {
        public int code;
        /**
         * desc starts empty, not null.
         */
        public String desc = "";

        public ErrorCode() {
        }

        public ErrorCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }
    }

    public static class KVPair {
        /**
         * Key and value start empty; addKVParams still skips null items and empty keys.
         */
        public String key = "";
        public String value = "";

        public KVPair() {
        }

        public KVPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** 省市区 */
    public static class PCD {
        public String province = "";
        public String city = "";
        public String district = "";
        public int adcode;
    }

    public static class SortRule {
        /**
         * field and ascending are boxed so they can stay null when not set, while type falls back
         * to SORT_BY_DEFAULT.
         */
        public SortType type = SortType.SORT_BY_DEFAULT;
        public String field;
        public Boolean ascending;
    }

    public enum SortType {
        SORT_BY_DEFAULT, SORT_BY_DISTANCE
    }

    /**
     * CldBllKSearch sets BASIC_QUERY, ID_QUERY, AROUND_QUERY and LINE_BUFFER_QUERY directly; a
     * query_type filter item can pick any name through valueOf.
     */
    public enum QueryType {
        BASIC_QUERY, ID_QUERY, AROUND_QUERY, POLYGON_QUERY, LINE_BUFFER_QUERY, POI_RECOMMEND
    }

    public enum QueryDirection {
        DIR_ALL
    }

    public enum RoutingType {
        ROUTING_DRIVE
    }
}
