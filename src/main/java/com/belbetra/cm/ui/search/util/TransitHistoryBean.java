/*
 * Database row for one transit search history entry, with each field mapped by @Column to the
 * column of the same name and id marked by @Id as the key.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * A stored bus/subway search history row, listed by saveTime.
 */
public class TransitHistoryBean {
    @Column(column = "id")
    @Id
    private int id;
    /**
     * The name and address start as empty strings and saveTime starts at 0, so a row built without
     * setters stores empty values rather than nulls.
     */
    @Column(column = "poiName")
    private String poiName = "";
    @Column(column = "address")
    private String address = "";
    @Column(column = "saveTime")
    private long saveTime = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
