/*
 * Request and reply shapes for input suggestions: SuggestParam defaults to the poi database, and
 * SuggestResult reports success when no status was set.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * Input suggestion (suggest.proto), written and read as json.
 */
public class ProtSuggest {

    public static class SuggestParam {
        /** poi或bus */
        public String db = "poi";
        public String keyword;
        public Integer adcode;
        public List<ProtCommon.GeoPoint> bounds;
        public ProtCommon.GeoPoint center;
        public String city;
    }

    public static class SuggestResult {
        private ProtCommon.ErrorCode status;
        public List<ProtSpec.PoiSpec> pois;
        public int adcode;

        public ProtCommon.ErrorCode getErrorcode() {
            // A missing status is treated as success, and a fresh ErrorCode is built on each such
            // call.
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }
    }
}
