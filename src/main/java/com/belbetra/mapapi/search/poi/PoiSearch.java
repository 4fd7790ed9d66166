/*
 * POI search that chooses between the base class's online search and an offline plugin, and also
 * turns detail answers into PoiDetailResult for a separate detail listener. setPoiData falls back
 * to the plugin when the first page online yields an error or no POIs under SEARCH_OFFLINE or
 * SEARCH_ONLINE_TO_OFFLINE, and otherwise passes the result on. isOfflineSearch decides before a
 * request whether the plugin handles it, and the isOfflineSearch field keeps later pages of an
 * offline result set offline. destroy drops both listeners and unregisters from the plugin.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

/**
 * 位置搜索服务
 */
public class PoiSearch extends AbsPoiSearch {
    private OnPoiSearchResultListener poiSearchListner = null;
    private OnPoiDetailSearchResultListener poiDetailSearchListner = null;
    private boolean isOfflineSearch = false;

    private PoiSearch() {
        super();
    }

    /**
     * 获取poi搜索
     *
     * @return poisearch
     */
    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /**
     * 设置poi结果回调接口
     *
     * @param listener 回调接口
     */
    public void setOnPoiSearchListner(OnPoiSearchResultListener listener) {
        this.poiSearchListner = listener;
    }

    /**
     * 设置poi详情结果回调接口
     *
     * @param listener 回调接口
     */
    public void setOnPoiDetailSearchListner(OnPoiDetailSearchResultListener listener) {
        this.poiDetailSearchListner = listener;
    }

    @Override
    protected void parsePoiDetailData(int code, ProtSearch.SearchResult result) {
        // Success here needs code 0 and at least one POI; only the first POI is turned into a
        // detail result, the rest are ignored.
        if (code == 0 && result != null && result.pois != null && result.pois.size() > 0) {
            int size = result.pois.size();
            if (null != poiDetailSearchListner) {
                PoiDetailResult poiDetailResult;
                if (size > 0) {
                    ProtSpec.PoiSpec spec = result.pois.get(0);
                    String param = "";
                    // An empty address is replaced by province, city and district joined together,
                    // but only if that joined text is not empty.
                    if (TextUtils.isEmpty(spec.address)) {
                        param = spec.pcd.province + spec.pcd.city + spec.pcd.district;
                    }
                    if (!TextUtils.isEmpty(param)) {
                        spec.address = param;
                    }
                    poiDetailResult = CldModelUtil.convertPoi2Detail(spec);
                } else {
                    poiDetailResult = new PoiDetailResult();
                    poiDetailResult.errorMsg = result != null && result.getErrorcode() != null
                            && !"ok".equals(result.getErrorcode().desc) ? result.getErrorcode().desc : "";
                }
                poiDetailSearchListner.onGetPoiDetailResult(code, poiDetailResult);
            }
        } else {
            if (null != poiDetailSearchListner) {
                PoiDetailResult poiDetailResult = new PoiDetailResult();
                // errorMsg takes the server's error description unless it is "ok" or missing, in
                // which case it is "", so a failed code can still come with an empty message.
                poiDetailResult.errorMsg = result != null && result.getErrorcode() != null
                        && !"ok".equals(result.getErrorcode().desc) ? result.getErrorcode().desc : "";
                poiDetailSearchListner.onGetPoiDetailResult(code, poiDetailResult);
            }
        }
    }

    @Override
    protected void setNoPoiDetailData() {
        if (null != poiDetailSearchListner) {
            poiDetailSearchListner.onGetPoiDetailResult(-1, null);
        }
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
        // Same fallback rule as the nearby search: plugin present and enabled, online error or no
        // POIs, page 0, and pattern SEARCH_OFFLINE or SEARCH_ONLINE_TO_OFFLINE. On fallback, the
        // listener is reached only through the plugin.
        if (offlinePlugins != null
                && (error != 0 || result
                        == null || (result != null && (result.getPoiInfos() == null || result.getPoiInfos().size() == 0)))
                && this.mPoiSearchOption != null && mPoiSearchOption.pageNum == 0
                && offlinePlugins.isEnable() && (mPoiSearchOption.searchPattern == SearchPattern.SEARCH_OFFLINE
                        || mPoiSearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE)) {
            isOfflineSearch = true;
            offlinePlugins.setPoiSearch(this);
            offlinePlugins.searchPoi(poiSearchListner, this.mPoiSearchOption, error,
                    poiResult != null ? poiResult.errorMsg : "");
        } else {
            isOfflineSearch = false;
            if (poiSearchListner != null) {
                poiSearchListner.onGetPoiSearchResult(error, result);
            }
        }
    }

    @Override
    protected boolean isOfflineSearch() {
        // SEARCH_ONLINE always means online and clears the flag, so an earlier offline result set
        // does not pull later pages offline.
        if (this.mPoiSearchOption != null
                && mPoiSearchOption.searchPattern == SearchPattern.SEARCH_ONLINE) {
            isOfflineSearch = false;
            return isOfflineSearch;
        }
        AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
        if (offlinePlugins != null) {
            offlinePlugins.setPoiSearch(this);
            if (this.mPoiSearchOption != null
                    && offlinePlugins.isEnable()) {
                if (mPoiSearchOption.searchPattern == SearchPattern.SEARCH_OFFLINE) {
                    offlinePlugins.searchPoi(poiSearchListner, this.mPoiSearchOption, 0, "");
                    isOfflineSearch = true;
                } else if (mPoiSearchOption.pageNum > 0 && isOfflineSearch) {
                    offlinePlugins.searchPoi(poiSearchListner, this.mPoiSearchOption, 0, "");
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
        // Both listeners are dropped so no result reaches a caller after destroy.
        this.poiSearchListner = null;
        this.poiDetailSearchListner = null;
        isOfflineSearch = false;
        AbsSearchOfflinePlugins offlinePlugins = PluginsManager.getSearchOfflinePlugins();
        if (offlinePlugins != null) {
            offlinePlugins.setPoiSearch(null);
        }
        super.destroy();
    }


}
