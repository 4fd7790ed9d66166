/*
 * Keeps process-wide static search settings: one slot for a registered offline-search plugin, and
 * the SearchInitParam, whose empty appver and prover are filled in each time it is read or set.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.file.CldIniFile;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.utils.CldPackage;

public class CldPluginsManager {
    private static CldAbsSearchOfflinePlugins offlinePlugins;
    private static SearchInitParam  searchInitParam;
    /**
     * Creates a default param on first use and re-applies the version defaults on every call.
     */
    public static SearchInitParam getSearchInitParam() {
        if (searchInitParam == null) {
            searchInitParam = new SearchInitParam();
        }
        initParam();
        return searchInitParam;
    }
    /**
     * The parameter shadows the field, so a null argument is replaced by a fresh default, which is
     * then stored. File logging is switched on only when approot is set and the INI value
     * searchlog is 1; it is never switched off here.
     */
    public static void setSearchInitParam(SearchInitParam  searchInitParam) {
        if (searchInitParam == null) {
            searchInitParam = new SearchInitParam();
        }
        CldPluginsManager.searchInitParam = searchInitParam;
        initParam();
        if (searchInitParam != null && !TextUtils.isEmpty(searchInitParam.approot)) {
            long searchLog= CldIniFile.getValue("searchlog", 0l);
            if (searchLog == 1) {
                CldKSearchAPI.mLogToFile = true;
            }
        }
    }
    
    /**
     * prover falls back to appver only after appver is filled, so with both empty, both get the
     * app version.
     */
    private static void initParam() {
        if (searchInitParam != null) {
            if (TextUtils.isEmpty(searchInitParam.appver)) {
                searchInitParam.appver = CldPackage.getAppVersion();
            }
            if (TextUtils.isEmpty(searchInitParam.prover)) {
                searchInitParam.prover = searchInitParam.appver;
            }
        }
    }
    
    /**
     * Only one plugin is held, so a later registration replaces the earlier one.
     */
    public static void regist(CldAbsSearchOfflinePlugins offlinePlugins) {
        CldPluginsManager.offlinePlugins = offlinePlugins;
    }
    
    public static void unRegist() {
        offlinePlugins = null;
    }

    public static CldAbsSearchOfflinePlugins getSearchOfflinePlugins() {
        return CldPluginsManager.offlinePlugins;
    }
}
