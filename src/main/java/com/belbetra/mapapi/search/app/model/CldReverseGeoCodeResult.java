/*
 * Reverse-geocoding result that keeps its POIs in its own list of CldPoiInfo. The overridden
 * addPoiInfo converts any plain PoiInfo, and the overridden getPoiInfos returns that list, so
 * callers only ever see CldPoiInfo entries.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 反地理编码结果，POI为{@link CldSearchSpec.CldPoiInfo}
 */
public class CldReverseGeoCodeResult extends ReverseGeoCodeResult {

    /** 与道路的距离（米），-1表示未知 */
    public int distance2Road = -1;

    /**
     * Initialised before the copy constructor's body runs, so addPoiInfo can already add to it
     * there.
     */
    private List<CldSearchSpec.CldPoiInfo> cldPoiInfos = new ArrayList<CldSearchSpec.CldPoiInfo>();

    public CldReverseGeoCodeResult() {
    }

    /**
     * 复制结果与其中的POI
     */
    public CldReverseGeoCodeResult(ReverseGeoCodeResult res) {
        if (res != null) {
            errorCode = res.errorCode;
            errorMsg = res.errorMsg;
            location = res.location;
            address = res.address;
            businessCircle = res.businessCircle;
            addressDetail = res.addressDetail;
            // Each source POI goes through addPoiInfo, so plain ones are wrapped and null entries
            // are dropped.
            for (PoiInfo info : res.getPoiInfos()) {
                addPoiInfo(info);
            }
        }
    }

    @Override
    public void addPoiInfo(PoiInfo info) {
        // A CldPoiInfo is kept as the same object. Any other non-null info is wrapped through the
        // CldPoiInfo copy constructor, and null is ignored.
        if (info instanceof CldSearchSpec.CldPoiInfo) {
            cldPoiInfos.add((CldSearchSpec.CldPoiInfo) info);
        } else if (info != null) {
            cldPoiInfos.add(new CldSearchSpec.CldPoiInfo(info));
        }
    }

    @Override
    public List<CldSearchSpec.CldPoiInfo> getPoiInfos() {
        // Returns the live list, not a copy, so changes made by a caller show up in this result.
        return cldPoiInfos;
    }
}
