/*
 * Holds the starting centre, zoom level, view mode and render mode for the map, with defaults set
 * on construction.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

/**
 * 地图初始参数，需在引擎初始化前设置
 */
public class CldMapOptions {
    /** 地图中心，默认与引擎初始中心相同 */
    public HPDefine.HPWPoint mapCenter = new HPDefine.HPWPoint();
    /** 比例尺级别 */
    public int zoomLevel = 16;
    /** 视图模式 */
    public int mapViewMode = 0;
    /** 渲染模式 */
    public int mapRenderMode = 1;

    public CldMapOptions() {
        // Default centre in engine world coordinates; callers overwrite it before engine init.
        mapCenter.x = 419364588L;
        mapCenter.y = 143908600L;
    }
}
