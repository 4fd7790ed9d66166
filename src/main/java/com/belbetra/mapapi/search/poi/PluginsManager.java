/*
 * Static access to the offline search plugin; each call delegates the lookup to CldPluginsManager,
 * and nothing is cached here.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.app.api.CldPluginsManager;

/**
 * 取得已注册的离线搜索插件，注册在{@link CldPluginsManager}中进行
 */
public class PluginsManager {

    public static AbsSearchOfflinePlugins getSearchOfflinePlugins() {
        return CldPluginsManager.getSearchOfflinePlugins();
    }
}
