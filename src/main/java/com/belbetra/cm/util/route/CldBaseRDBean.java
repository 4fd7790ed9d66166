/*
 * Abstract base for one guidance-step item in a route detail list. It holds an icon type, the
 * distance, turn text, road name and start info as strings, and the raw HPGDRDInfo. The
 * constructor sets every string to empty, so those getters return non-null values until a setter
 * stores null; hpRDinfo starts as null. The fields are protected, so subclasses can read and write
 * them directly instead of through the accessors.
 */
package com.belbetra.cm.util.route;

import hmi.packages.HPGuidanceAPI;

public abstract class CldBaseRDBean {
    
    protected int icon = 0;;
    
    protected String distance;
    
    protected String turnContent;
    
    protected String roadName;;
    
    protected String startedInfo;
    
    protected HPGuidanceAPI.HPGDRDInfo hpRDinfo;
    
    
    public CldBaseRDBean() {
        super();
        this.icon = 0;
        this.distance  = new String();
        this.turnContent = new String();;
        this.roadName = new String();;
        this.startedInfo = new String();;
    }
    
    /**
     * The icon-type accessors read and write the icon field.
     */
    public int getIconType() {
        return icon;
    }
    public void setIconType(int icon) {
        this.icon = icon;
    }
    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getTurnContent() {
        return turnContent;
    }
    public void setTurnContent(String turnContent) {
        this.turnContent = turnContent;
    }
    /**
     * The item-content accessors read and write roadName, so item content and road name are one
     * value.
     */
    public String getItemContent() {
        return roadName;
    }
    public void setItemContent(String roadName) {
        this.roadName = roadName;
    }
    public String getStartedInfo() {
        return startedInfo;
    }
    public void setStartedInfo(String startedInfo) {
        this.startedInfo = startedInfo;
    }

    public HPGuidanceAPI.HPGDRDInfo getHpRDinfo() {
        return hpRDinfo;
    }

    public void setHpRDinfo(HPGuidanceAPI.HPGDRDInfo hpRDinfo) {
        this.hpRDinfo = hpRDinfo;
    }
}
