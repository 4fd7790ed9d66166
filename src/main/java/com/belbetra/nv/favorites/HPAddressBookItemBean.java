/*
 * Extends the base address-book item with an original name and a district, both defaulting to
 * empty strings rather than null.
 */
package com.belbetra.nv.favorites;

/**
 * 地址簿条目：在旧版条目基础上增加原始名称和地址
 */
public class HPAddressBookItemBean extends com.belbetra.navicm.entity.HPAddressBookItemBean {
    /**
     * A fixed value keeps serialized items compatible with this class when members change.
     */
    private static final long serialVersionUID = 1L;
    private String addressOriginalName = "";
    private String addressDistrict = "";

    public String getAddressOriginalName() {
        return addressOriginalName;
    }

    public void setAddressOriginalName(String name) {
        addressOriginalName = name;
    }

    public String getAddressDistrict() {
        return addressDistrict;
    }

    public void setAddressDistrict(String district) {
        addressDistrict = district;
    }
}
