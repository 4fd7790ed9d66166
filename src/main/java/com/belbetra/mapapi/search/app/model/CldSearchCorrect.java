/*
 * Holds the outcome of a query-correction search: a correction type, which defaults to replace,
 * and a list of corrected keywords.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCorrect;

import java.util.ArrayList;
import java.util.List;

/**
 * 纠错
 *
 */
public class CldSearchCorrect {
    
    /** 纠错结果 **/
    public static class CldCorrectResult{
        /** 纠错类型 **/
        public ProtCorrect.CorrectType type;
        public List<String> keyword = new ArrayList<String>();
        private ProtCommon.ErrorCode status;
        
        public CldCorrectResult(){
            keyword = new ArrayList<String>();
            type = ProtCorrect.CorrectType.CORRECT_REPLACE;
        }
        
        /**
         * A null status is reported as a new code 0 with "success!", so this never returns null;
         * the class itself gives status no setter.
         */
        public ProtCommon.ErrorCode getErrorcode(){
            if (null == status) {
                return new ProtCommon.ErrorCode(0,"success!");
            }
            return status;
        }
    }
}
