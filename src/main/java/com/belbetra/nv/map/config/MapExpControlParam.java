package com.belbetra.nv.map.config;

/**
 * 地图显示配置的各类配置行
 */
public class MapExpControlParam {

    /** F行：比例尺对应的楼层高度 */
    public static class FloorControlBean {
        public int floorHeight;
        public int scal;
    }

    /** D行：比例尺对应的poi密度 */
    public static class PoiDensityControlBean {
        public int density;
        public int scal;
    }

    /** R行：比例尺对应的路线标注密度 */
    public static class RouteMarkDesityControlBean {
        public int density;
        public int scal;
    }

    /** S行：同名poi的显示密度 */
    public static class SamePoiControlBean {
        public String poiDistrictName;
        public int density;
        public int scal;
        public int kindCode;
    }

    /** H行：在比例尺范围内屏蔽的poi类型，isNavi为1表示导航层 */
    public static class PoiHideControlBean {
        public int typeCode;
        public int startScal;
        public int endScal;
        public int isNavi;
    }
}
