/*
 * POI detail that keeps the base detail fields and can also carry a full CldPoiInfo.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.poi.PoiDetailResult;

/**
 * POI详情，附带完整的{@link CldSearchSpec.CldPoiInfo}
 */
public class CldPoiDetailResult extends PoiDetailResult {

    /**
     * Neither constructor sets this, so it stays null until a caller assigns it.
     */
    public CldSearchSpec.CldPoiInfo poiInfo;

    public CldPoiDetailResult() {
    }

    /**
     * 复制详情的基本信息
     */
    public CldPoiDetailResult(PoiDetailResult detail) {
        // A null detail leaves every default. location is shared by reference with the source.
        if (detail != null) {
            name = detail.name;
            uid = detail.uid;
            address = detail.address;
            type = detail.type;
            telephone = detail.telephone;
            location = detail.location;
            errorMsg = detail.errorMsg;
        }
    }
}
