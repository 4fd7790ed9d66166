package com.belbetra.cm.ui.hotspots;

/**
 * A tapped item on the map (road book marker, traffic event, report, K-friend or corporate
 * warning) and its data.
 */
public class CldSpot {

    public enum HotSpotType {
        NORVITIA, LINERC, POINTRC, REPORT, KFELLOW, CORPWARNING
    }

    private HotSpotType type;
    private Object data;

    public HotSpotType getType() {
        return type;
    }

    public void setType(HotSpotType type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
