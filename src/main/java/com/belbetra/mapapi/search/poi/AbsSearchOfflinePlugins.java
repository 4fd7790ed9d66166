/*
 * Contract for an offline search plugin. isEnable tells whether the plugin can be used, and the
 * two setters hand it the online search objects. Each search method receives the caller's listener
 * together with the online error code and message, so the plugin can report through that same
 * listener.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.geocode.OnGetGeoCoderResultListener;

/**
 * 离线搜索插件：在线搜索不可用或无结果时接手搜索并回调监听
 */
public abstract class AbsSearchOfflinePlugins {

    /** 插件是否可用 */
    public abstract boolean isEnable();

    public abstract void setPoiSearch(PoiSearch poiSearch);

    public abstract void setPoiNearSearch(PoiNearSearch poiNearSearch);

    /**
     * 关键字搜索，errorCode与errorMsg为在线搜索的结果
     */
    public abstract void searchPoi(OnPoiSearchResultListener listener, CldPoiSearchOption option, int errorCode,
            String errorMsg);

    /**
     * 周边搜索，errorCode与errorMsg为在线搜索的结果
     */
    public abstract void searchNearBy(OnPoiSearchResultListener listener, PoiNearSearchOption option, int errorCode,
            String errorMsg);

    /**
     * 反地理编码，errorCode与errorMsg为在线查询的结果
     */
    public abstract void reverseGeoCode(OnGetGeoCoderResultListener listener, LatLng location, int errorCode,
            String errorMsg);
}
