/*
 * Reverse geocoding result: the address text, business area, structured address and nearby POIs,
 * which are added one at a time.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.AddressComponent;
import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 反地理编码结果（坐标->地址）
 */
public class ReverseGeoCodeResult extends AbsReverseGeoCodeResult {

    /** 地址 */
    public String address = "";

    /** 商圈 */
    public String businessCircle = "";

    /** 地址结构 */
    public AddressComponent addressDetail = new AddressComponent();

    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    public void addPoiInfo(PoiInfo info) {
        poiInfos.add(info);
    }

    /**
     * The wildcard type lets callers read entries but not add through this reference; additions go
     * through addPoiInfo.
     */
    public List<? extends PoiInfo> getPoiInfos() {
        return poiInfos;
    }
}
