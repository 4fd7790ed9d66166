/*
 * Result of a district search: an error message, the centre point, the address parts and the
 * district's outline shapes, which stay null until setShapes is called.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.AddressComponent;
import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;

/**
 * 行政区域搜索结果
 */
public class DistrictResult {

    public String errorMsg = "";

    /** 区域中心点 */
    public LatLng center = new LatLng();

    public AddressComponent addressComponent = new AddressComponent();

    private GeoShapes shapes;

    public GeoShapes getShapes() {
        return shapes;
    }

    public void setShapes(GeoShapes shapes) {
        this.shapes = shapes;
    }
}
