/*
 * Carries a hot-query result: the list of hot search terms, which stays null until assigned, and a
 * status read through getErrorcode, which turns a null status into code 0 with "success!".
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.ols.module.search.parse.ProtCommon;

import java.util.List;

/**
 * 热词
 *
 */
public class CldSearchHotQuery {
    /** 热词查询结果 **/
    public static class CldHotQueryResult{
        /**热词列表**/
        public List<String> queries;
        
        private ProtCommon.ErrorCode status;
        
        public ProtCommon.ErrorCode getErrorcode(){
            if (null == status) {
                return new ProtCommon.ErrorCode(0,"success!");
            }
            return status;
        }
    };

    
}
