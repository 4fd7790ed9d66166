/*
 * Maps each sync type to a bit mask of cloud data types and asks the common engine API to update
 * those types. The mask constants are distinct powers of two, so combined types are their bitwise
 * OR. sync logs the type with the engine's return code and reports true only for code 0.
 */
package com.belbetra.nv.favorites;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * 收藏数据云同步：按同步类型请求引擎更新K云数据，完成后引擎发出模块1036消息
 */
public class CldFavorites {
    /** K云数据类型 */
    public static final int KCLOUD_ADDRESS = 1;
    /**
     * Each constant is a single bit, so masks built from them never overlap.
     */
    public static final int KCLOUD_ROUTE = 32;
    public static final int KCLOUD_OFFENUSED = 64;
    public static final int KCLOUD_SHAREMAP = 8192;
    public static final int KCLOUD_COLLECTION_SHAREMAP = 16384;
    public static final int KCLOUD_SHAREMAP_POI = 32768;

    public static enum SynchType {
        /** 地址簿 */
        SYNCH_ADDRESS,
        /** 路线 */
        SYNCH_ROUTE,
        /** 地址簿和路线 */
        SYNCH_ADDRESS_AND_ROUTE,
        /** 地址簿、路线和共享地图 */
        SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,
        /** 全部地址、路线和共享地图 */
        SYNCH_ALLADDR_AND_ROUTE_AND_SHAREMAP,
        /** 收藏的共享地图 */
        SYNCH_COLLECTION_SHAREMAP,
        /** 创建的共享地图及其兴趣点 */
        SYNCH_SHAREMAP_AND_POI,
        /** 共享地图兴趣点 */
        SYNCH_SHAREMAP_POI,
        /** 常用地点 */
        SYNCH_OFFTENUSED
    }

    /** 同步类型对应的K云数据类型组合 */
    public static int getDataType(SynchType type) {
        // Switching on a null type throws NullPointerException; every declared value has its own
        // case, so the default 0 is reached by none of them.
        switch (type) {
            case SYNCH_ADDRESS:
                return KCLOUD_ADDRESS;
            case SYNCH_ROUTE:
                return KCLOUD_ROUTE;
            case SYNCH_ADDRESS_AND_ROUTE:
                // 1 | 32 gives 33.
                return KCLOUD_ADDRESS | KCLOUD_ROUTE;
            case SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP:
                return KCLOUD_ADDRESS | KCLOUD_ROUTE | KCLOUD_SHAREMAP | KCLOUD_COLLECTION_SHAREMAP | KCLOUD_SHAREMAP_POI;
            case SYNCH_ALLADDR_AND_ROUTE_AND_SHAREMAP:
                // The case above plus the frequently-used bit 64, giving 57441.
                return KCLOUD_ADDRESS | KCLOUD_ROUTE | KCLOUD_OFFENUSED | KCLOUD_SHAREMAP | KCLOUD_COLLECTION_SHAREMAP
                        | KCLOUD_SHAREMAP_POI;
            case SYNCH_COLLECTION_SHAREMAP:
                return KCLOUD_COLLECTION_SHAREMAP;
            case SYNCH_SHAREMAP_AND_POI:
                return KCLOUD_SHAREMAP | KCLOUD_SHAREMAP_POI;
            case SYNCH_SHAREMAP_POI:
                return KCLOUD_SHAREMAP_POI;
            case SYNCH_OFFTENUSED:
                return KCLOUD_OFFENUSED;
            default:
                return 0;
        }
    }

    /**
     * 开始同步，返回true表示引擎已开始同步
     */
    public static boolean sync(SynchType type) {
        // Any non-zero engine code makes sync return false.
        int ret = CldNvBaseEnv.getHpSysEnv().getCommonAPI().updateKCloud(getDataType(type));
        CldLog.p("CldFavorites sync type:" + type + ", ret:" + ret);
        return ret == 0;
    }
}
