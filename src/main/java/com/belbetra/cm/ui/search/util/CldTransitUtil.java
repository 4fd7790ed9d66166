/*
 * Loads every stored TransitHistoryBean row through CldDbUtils.getAll, ordered on saveTime, copies
 * the rows into a new list, and returns an empty list when the query yields null.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.utils.CldDbUtils;

import java.util.ArrayList;
import java.util.List;

public class CldTransitUtil {
    public static List<TransitHistoryBean> getTransitHistoryList() {

        List<Object> objs = new ArrayList<Object>();

        List<?> ls = CldDbUtils.getAll(TransitHistoryBean.class, "saveTime",
                true);
        if (null == ls) {
            return (List) objs;
        }
        objs.addAll(ls);

        return (List) objs;

    }
}
