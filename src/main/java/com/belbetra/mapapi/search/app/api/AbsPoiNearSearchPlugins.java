/*
 * Plug-in contract for near search, with one method for online and one for offline search. Both
 * report to the same listener with an error code, the POIs found and a total count.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import java.util.List;

/**
 * 周边搜索插件，启用后代替内置搜索
 */
public abstract class AbsPoiNearSearchPlugins {

    public interface IPoiNearSearchListener {
        void onGetPois(int errorCode, List<CldSearchSpec.CldPoiInfo> pois, int totalCount);
    }

    public abstract void search(CldPoiNearSearchOption option, IPoiNearSearchListener listener);

    public abstract void searchOffline(CldPoiNearSearchOption option, IPoiNearSearchListener listener);
}
