/*
 * Persisted city-history record keyed by an @Id id, storing a district id and name plus a save
 * time. Each field maps to the column of the same name.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class SearchCityBean {
    @Column(column = "id")
    @Id
    private int id;
    @Column(column = "districtId")
    int districtId = 0;
    @Column(column = "districtName")
    String districtName = "";
    @Column(column = "saveTime")
    long saveTime = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }



}
