package com.belbetra.mapapi.favorites;

public abstract class AbsCloudSyncManager {

    /**
     * These are plain codes, not bit flags: 3 and 4 are values of their own, not ORs of the
     * others.
     */
    public final class CloudType {

        /** 偏好数据类型 */
        public static final int TYPE_OFFTENUSED = 0; //常用

        /** 偏好数据类型 */
        public static final int TYPE_POI = 1; //收藏

        /** 偏好数据类型 */
        public static final int TYPE_ROUTE = 2; //路线

        /** 偏好数据类型 */
        public static final int TYPE_POI_ROUTE = 3; //收藏和路线同步

        /** 偏好数据类型 */
        public static final int TYPE_POI_ROUTE_OFFTENUSED = 4; //收藏，路线，常用地址同步
    }
}
