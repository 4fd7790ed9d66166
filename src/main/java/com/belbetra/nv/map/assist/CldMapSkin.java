package com.belbetra.nv.map.assist;

/**
 * 地图配色方案
 */
public enum CldMapSkin {
    /** 普通地图 */
    SKIN_NORMAL,
    /** 导航中 */
    SKIN_IN_NAVI,
    /** 显示路况 */
    SKIN_NORMAL_TMC_ON,
    /** 主题1 */
    SKIN_NORMAL_THEME1
}
