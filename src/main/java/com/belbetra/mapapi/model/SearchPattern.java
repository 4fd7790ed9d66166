package com.belbetra.mapapi.model;

/**
 * 搜索模式
 */
public enum SearchPattern {
    /** 仅在线 */
    SEARCH_ONLINE,
    /** 仅离线 */
    SEARCH_OFFLINE,
    /** 在线失败时转离线 */
    SEARCH_ONLINE_TO_OFFLINE
}
