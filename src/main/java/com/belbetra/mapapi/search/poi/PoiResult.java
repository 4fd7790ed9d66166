/*
 * POI search result that adds a POI list to the base result. setPoiInfos stores the caller's list
 * itself, so a later addPoiInfo appends to that caller's list.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索结果
 */
public class PoiResult extends AbsPoiResult {

    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiInfos() {
        return poiInfos;
    }

    public void setPoiInfos(List<PoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
    }

    public void addPoiInfo(PoiInfo info) {
        poiInfos.add(info);
    }
}
