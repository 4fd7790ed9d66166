package com.belbetra.nv.route.assist;

/**
 * 当前路线类型
 */
public enum RouteType {
    /** 无路线 */
    NONE,
    /** 小车 */
    CAR,
    /** 步行 */
    WALK,
    /** 货车 */
    FREIGHT,
    /** 运单 */
    WAYBILL
}
