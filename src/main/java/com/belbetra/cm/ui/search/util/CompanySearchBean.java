/*
 * Persisted company-search record that maps each field to a column of the same name, with id as
 * the @Id key. It stores an integer coordinate pair, district, POI and direction names, and a save
 * time.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * 
 * Title：公司历史bean
 * 
 */
public class CompanySearchBean {
    /**
     * Column names are set in the annotations, so renaming a field keeps its column, but editing
     * an annotation changes the stored column.
     */
    @Column(column = "id")
    @Id
    private int id;
    /**
     * Coordinates default to 0 and strings default to "", so a new row is never null in these
     * fields.
     */
    @Column(column = "poiX")
    int poiX = 0;
    @Column(column = "poiY")
    int poiY = 0;
    @Column(column = "districtName")
    String districtName = "";
    @Column(column = "poiName")
    String poiName = "";
    @Column(column = "directionName")
    String directionName = "";
    @Column(column = "saveTime")
    long saveTime = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }



}
