package com.belbetra.nv.hy.limit;

/**
 * 路线限行数据变化监听
 */
public interface ICldLimitListener {
}
