/*
 * Nearby search that picks between the online search of the base class and an offline search
 * plugin. isOfflineSearch decides up front whether a request goes straight to the plugin, and
 * setPoiData takes an online answer and either falls back to the plugin or passes it to the
 * listener. The isOfflineSearch field remembers that the current result set came from offline, so
 * later pages of the same search stay offline.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.SearchPattern;

/**
 * 位置搜索服务
 *
 */
public class PoiNearSearch extends AbsPoiNearSearch {
    private OnPoiSearchResultListener poiSearchListner = null;
    private boolean isOfflineSearch = false;

    /**
     * Private so that instances come only from newInstance.
     */
    private PoiNearSearch() {
        super();
    }

    /**
     * 获取poi搜索
     *
     * @return poisearch
     */
    public static PoiNearSearch newInstance() {
        return new PoiNearSearch();
    }

    /**
     * 周边搜索监听
     *
     * @return 监听，可以为null
     */
    public OnPoiSearchResultListener getPoiSearchListner() {
        return this.poiSearchListner;
    }

    /**
     * 设置poi结果回调接口
     *
     * @param listener 回调接口
     */
    public void setOnPoiSearchListner(OnPoiSearchResultListener listener) {
        this.poiSearchListner = listener;

    }

    @Override
    protected void setPoiData(int error, AbsPoiResult poiResult) {
        PoiResult result = null;
        if (poiResult != null) {
            if (poiResult instanceof PoiResult)
                result = (PoiResult) poiResult;
        }
        // 如果联网搜索result为Null或者没有poi点，且联网到离线可用
        AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
        // The fallback needs all of these: a plugin that exists and is enabled, an online error or
        // no POIs, the first page (pageNum 0) and pattern SEARCH_OFFLINE or
        // SEARCH_ONLINE_TO_OFFLINE. Example: error 0 with an empty POI list on page 0 under
        // SEARCH_ONLINE_TO_OFFLINE goes offline. The plugin gets the listener, the online error
        // and its message, and the listener is not called here.
        if (offlinePlugins != null && (error != 0 ||

                result == null || (result != null && (result.getPoiInfos() == null || result.getPoiInfos().size() == 0)))
                && this.mPoiNearbySearchOption != null && mPoiNearbySearchOption.pageNum == 0
                && offlinePlugins.isEnable() && (mPoiNearbySearchOption.searchPattern == SearchPattern.SEARCH_OFFLINE
                        || mPoiNearbySearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE)) {
            isOfflineSearch = true;
            offlinePlugins.setPoiNearSearch(this);
            offlinePlugins.searchNearBy(poiSearchListner, this.mPoiNearbySearchOption, error,
                    poiResult != null ? poiResult.errorMsg : "");
            return;
        } else {
            isOfflineSearch = false;
        }
        if (poiSearchListner != null) {
            poiSearchListner.onGetPoiSearchResult(error, result);
        }
    }

    @Override
    protected boolean isOfflineSearch() {
        // SEARCH_ONLINE returns false before the plugin is even looked up, and clears the flag so
        // later pages are not sent offline.
        if (this.mPoiNearbySearchOption != null
                && mPoiNearbySearchOption.searchPattern == SearchPattern.SEARCH_ONLINE) {
            isOfflineSearch = false;
            return isOfflineSearch;
        }
        AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
        if (offlinePlugins != null) {
            // Registers this search with the plugin whenever one exists, even if it is disabled.
            offlinePlugins.setPoiNearSearch(this);
            if (this.mPoiNearbySearchOption != null
                    && offlinePlugins.isEnable()) {
                if (mPoiNearbySearchOption.searchPattern == SearchPattern.SEARCH_OFFLINE) {
                    offlinePlugins.searchNearBy(poiSearchListner, this.mPoiNearbySearchOption, 0, "");
                    isOfflineSearch = true;
                } else if (mPoiNearbySearchOption.pageNum > 0 && isOfflineSearch) {
                    // 当翻页请求时，为离线搜索，则不会触发联网搜索
                    offlinePlugins.searchNearBy(poiSearchListner, this.mPoiNearbySearchOption, 0, "");
                    isOfflineSearch = true;
                } else {
                    isOfflineSearch = false;
                }
                return isOfflineSearch;
            }
        }
        isOfflineSearch = false;
        return false;
    }

    @Override
    public void destroy() {
        this.poiSearchListner = null;
        isOfflineSearch = false;
        AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
        if (offlinePlugins != null) {
            offlinePlugins.setPoiNearSearch(null);
        }
        super.destroy();
    }

}
