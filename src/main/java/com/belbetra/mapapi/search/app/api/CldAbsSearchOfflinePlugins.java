package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.AbsSearchOfflinePlugins;

/**
 * 可向{@link CldPluginsManager}注册的离线搜索插件
 */
public abstract class CldAbsSearchOfflinePlugins extends AbsSearchOfflinePlugins {
}
