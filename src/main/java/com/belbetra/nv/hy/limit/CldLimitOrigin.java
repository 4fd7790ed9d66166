package com.belbetra.nv.hy.limit;

/**
 * 限行数据来源
 */
public enum CldLimitOrigin {
    /** 导航引擎数据 */
    CLDENGIN,
    /** 企业自定义限行 */
    ENTERPRISE
}
