package com.belbetra.nv.guide.guider;

/**
 * 导航类型
 */
public enum CldGuiderType {
    /** 真实导航 */
    REAL,
    /** 模拟导航 */
    SIMULATE
}
