/*
 * Five nested static holders with public mutable fields and no methods, so callers set and read
 * fields directly; until set, int fields are 0 and the String field is null.
 */
package com.belbetra.nv.map.config;

/**
 * Plain holders, one per config row. scal holds column 1 of that row.
 */
public class MapExpControlParam {
    
    public static class FloorControlBean {
        public int floorHeight;
        public int scal;
    }
    
    public static class PoiDensityControlBean {
        public int density;
        public int scal;
    }

    public static class RouteMarkDesityControlBean {
        public int density;
        public int scal;
    }

    public static class SamePoiControlBean {
        public String poiDistrictName;
        public int density;
        public int scal;
        public int kindCode;
    }
    
    /**
     * Unlike the other holders, this one holds a startScal and endScal pair instead of a single
     * scal.
     */
    public static class PoiHideControlBean {
        public int typeCode;
        public int startScal;
        public int endScal;
        public int isNavi;
    }
}
