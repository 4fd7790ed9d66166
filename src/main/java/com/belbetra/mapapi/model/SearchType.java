/*
 * Marks whether a result came from the online or the offline search.
 */
package com.belbetra.mapapi.model;

/**
 * 当前结果来自在线还是离线搜索
 */
public enum SearchType {
    ONLINE,
    OFFLINE
}
