package com.belbetra.nv.map.assist;

/**
 * 3D视图下路名显示方式
 */
public enum CldMap3DRoadDispalyType {
    /** 贴地显示 */
    NORMAL,
    /** 竖立显示 */
    UPRIGHT
}
