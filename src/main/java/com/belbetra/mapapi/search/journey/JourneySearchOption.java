/*
 * Search along a route: the base option's keyword and paging fields, plus a distance from the
 * route and the route's shape points, which are replaced as a whole list.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.AbsSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 沿途搜索参数
 */
public class JourneySearchOption extends AbsSearchOption {

    /** 距路线的范围（米） */
    public int radius;

    private List<LatLng> latLngs = new ArrayList<LatLng>();

    /** 路线形状点 */
    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(List<LatLng> latLngs) {
        this.latLngs = latLngs;
    }
}
