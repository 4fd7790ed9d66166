package com.belbetra.nv.location;

/**
 * 定位监听
 */
public interface ILocatorListener {
    /**
     * 位置更新
     * @param accuracy 定位精度类型，-1表示定位失败
     */
    void onLocChange(int accuracy, long dateTime, float speed);

    /** 所在行政区改变 */
    void onLocDistrictChange(int districtId, String districtName);
}
