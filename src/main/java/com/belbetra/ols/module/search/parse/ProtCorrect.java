/*
 * Holds the request and reply shapes for keyword correction. CorrectResult starts with an empty
 * keyword list and CORRECT_SUGGEST, and getErrorcode reports success when no status was set.
 */
package com.belbetra.ols.module.search.parse;

import java.util.ArrayList;
import java.util.List;

public class ProtCorrect {

    public static class CorrectParam {
        public String keyword;                    // 用户搜索关键字
        public int adcode;                        // 区域编号
        public String search_id;                  // 搜索ID
        public int count = 1;                     // 返回结果条数


    }

    public static class CorrectResult {
        public List<String> keyword = new ArrayList<String>();
        public CorrectType type = CorrectType.CORRECT_SUGGEST;
        private ProtCommon.ErrorCode status;

        public ProtCommon.ErrorCode getErrorcode() {
            // When status is null, each call builds a new ErrorCode(0, "success!"), so results
            // without a status read as success.
            return status == null ? new ProtCommon.ErrorCode(0, "success!") : status;
        }
    }

    public enum CorrectType {
        CORRECT_REPLACE,     //带回链的正常纠错返回
        CORRECT_SUGGEST    //不带回链的正常纠错返回
    }
}
