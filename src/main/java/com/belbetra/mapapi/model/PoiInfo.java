/*
 * Basic POI record whose strings default to empty and whose location defaults to a 0,0 point. The
 * copy constructor takes each field from another PoiInfo.
 */
package com.belbetra.mapapi.model;

/**
 * POI信息
 */
public class PoiInfo {

    /** 名称 */
    public String name = "";

    /** 唯一ID */
    public String uid = "";

    /** 地址 */
    public String address = "";

    /** 所在省份 */
    public String province = "";

    /** 所在城市 */
    public String city = "";

    /** 电话 */
    public String phoneNum = "";

    /** 类型编码 */
    public int typeCode;

    /** 坐标 */
    public LatLng location = new LatLng();

    public PoiInfo() {
    }

    /**
     * 复制另一个POI的基本信息
     */
    public PoiInfo(PoiInfo info) {
        // A null source leaves every default in place. location is assigned by reference, so the
        // copy and the source share one LatLng, and changing its latitude through one changes the
        // other.
        if (info != null) {
            name = info.name;
            uid = info.uid;
            address = info.address;
            province = info.province;
            city = info.city;
            phoneNum = info.phoneNum;
            typeCode = info.typeCode;
            location = info.location;
        }
    }
}
