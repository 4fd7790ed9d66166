/*
 * Plain holder for a search keyword and a district code; both start as empty strings, not null,
 * and the setters store whatever they are given.
 */
package com.belbetra.cm.util.share;

public class CldPOIQRBean {

    private String searchPOIname = "";//关键字

    private String districtCode = "";//行政区域编码

    public String getSearchPOIname() {
        return searchPOIname;
    }

    public void setSearchPOIname(String searchPOIname) {
        this.searchPOIname = searchPOIname;
    }

    public String getDistrictCode() {
        return districtCode;
    }
    
    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

}
