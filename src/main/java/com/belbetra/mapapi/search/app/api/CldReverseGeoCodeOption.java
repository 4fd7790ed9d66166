package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * 反地理编码参数
 */
public class CldReverseGeoCodeOption extends ReverseGeoCodeOption {

    /** 地址中是否包含商圈 */
    public boolean addBusinessCircle = true;

    /** 离线时是否取完整的行政区名称 */
    public boolean isFullAddress = true;

    /** 离线取行政区名称时是否过滤 */
    public boolean isFilter = false;
}
