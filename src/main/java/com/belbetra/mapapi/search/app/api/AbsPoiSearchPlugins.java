/*
 * Plug-in contract for keyword search: search takes the option and reports an error code, the POIs
 * found and a total count to the listener.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import java.util.List;

/**
 * 关键字搜索插件，启用后代替内置搜索
 */
public abstract class AbsPoiSearchPlugins {

    public interface IPoiSearchListener {
        void onGetPois(int errorCode, List<CldSearchSpec.CldPoiInfo> pois, int totalCount);
    }

    public abstract void search(CldPoiSearchOption option, IPoiSearchListener listener);
}
