package com.belbetra.cm.share;

public class CldPOIQRBean {
    private String searchPOIname = "";
    private String districtCode = "";

    public CldPOIQRBean() {
    }

    /**
     * @return the searchPOIname
     */
    public String getSearchPOIname() {
        return searchPOIname;
    }

    /**
     * @param searchPOIname
     *            the searchPOIname to set
     */
    public void setSearchPOIname(String searchPOIname) {
        this.searchPOIname = searchPOIname;
    }

    /**
     * @return the districtCode
     */
    public String getDistrictCode() {
        return districtCode;
    }

    /**
     * @param districtCode
     *            the districtCode to set
     */
    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }
}
