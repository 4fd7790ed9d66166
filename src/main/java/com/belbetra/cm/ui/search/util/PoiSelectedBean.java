package com.belbetra.cm.ui.search.util;

/**
 * A point chosen in a selection mode and handed to the PoiSelectedListner. naviX/naviY hold the
 * point to navigate to when it differs from the POI itself (0 when not known).
 */
public class PoiSelectedBean {

    private String poiName;
    private String displayName;
    private String districtName;
    private int poiX;
    private int poiY;
    private int typeCode;
    public int naviX;
    public int naviY;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public int getPoiX() {
        return poiX;
    }

    public void setPoiX(int poiX) {
        this.poiX = poiX;
    }

    public int getPoiY() {
        return poiY;
    }

    public void setPoiY(int poiY) {
        this.poiY = poiY;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
