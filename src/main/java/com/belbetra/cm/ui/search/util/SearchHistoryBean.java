/*
 * Persisted search-history record with an @Id key, two integer coordinate pairs (navPoiX/navPoiY
 * and poiX/poiY), and string fields for district, POI id, POI name and direction. It also stores a
 * save time, and each field maps to the column of the same name.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class SearchHistoryBean {
    @Column(column = "id")
    @Id
    private int id;
    
    /**
     * The navPoi pair is stored and accessed separately from the poi pair, so setting one pair
     * never changes the other.
     */
    @Column(column = "navPoiX")
    int navPoiX = 0;
    @Column(column = "navPoiY")
    int navPoiY = 0;
    
    @Column(column = "poiX")
    int poiX = 0;
    @Column(column = "poiY")
    int poiY = 0;
    @Column(column = "districtName")
    String districtName = "";
    /**
     * poiId is a string column defaulting to "", unlike the integer id key above it.
     */
    @Column(column = "poiId")
    String poiId = "";
    @Column(column = "poiName")
    String poiName = "";
    @Column(column = "directionName")
    String directionName = "";
    /**
     * saveTime defaults to 0, so a record saved without setting it holds 0.
     */
    @Column(column = "saveTime")
    long saveTime = 0;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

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

    public int getNavPoiX() {
        return navPoiX;
    }

    public void setNavPoiX(int navPoiX) {
        this.navPoiX = navPoiX;
    }

    public int getNavPoiY() {
        return navPoiY;
    }

    public void setNavPoiY(int navPoiY) {
        this.navPoiY = navPoiY;
    }

}
