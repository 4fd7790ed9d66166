package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * Hot words around a point (hot_query.proto), written and read as json.
 */
public class ProtHotQuery {

    public static class HotQueryParam {
        public ProtCommon.GeoPoint p;
        public int count;
        /** 是否取分类热词 */
        public boolean is_category;
    }

    public static class HotQueryResult {
        private ProtCommon.ErrorCode status;
        public List<String> queries;

        public ProtCommon.ErrorCode getErrorcode() {
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }
    }
}
