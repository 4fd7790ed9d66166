/*
 * Data holders for geocoding results. The reverse-geocode result and item carry a name or address,
 * city codes, administrative nodes and nearby POIs, while CldGeoInfo extends the base GeoInfo with
 * match details. The reverse-geocode constructors fill strings with empty text and lists with
 * empty lists, so readers can iterate them without null checks; CldGeoInfo and CldGeoNode leave
 * their own fields at Java defaults.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理
 *
 */
public class CldSearchGeo {

    /** 逆地理结果 **/
    public static class CldRGeoResult extends ReverseGeoCodeResult{
        /** poi名称 **/ 
        public String name;
        /** 城市编码 **/
        public ProtCommon.PCD pcd;
        /** 行政区划节点 {@link CldGeoNode} **/ 
        public List<CldGeoNode> geoNodes;
        private ProtCommon.ErrorCode status;
        
        public CldRGeoResult(){
            super();
            name = "";
            pcd = new ProtCommon.PCD();
            geoNodes = new ArrayList<CldGeoNode>();
        }
        
        /**
         * Same rule as the other results in this package: an unset status reads as code 0 with
         * "success!".
         */
        public ProtCommon.ErrorCode getErrorcode(){
            if (null == status) {
                return new ProtCommon.ErrorCode(0,"success!");
            }
            return status;
        }
    }
    
    /**逆geo示例**/
    public static class CldRGeoItem{
        /** 城市编码 **/ 
        public ProtCommon.PCD pcd;
        /** 地图坐标 **/ 
        public LatLng xy;
        /** 具体地址 **/ 
        public String address;
        /** 行政区划级 {@link CldGeoNode}**/ 
        public List<CldGeoNode> location;
        /** 周边poi{@link CldSearchSpec.CldPoiInfo} **/ 
        public List<CldSearchSpec.CldPoiInfo> pois;
        
        /**
         * Every field gets an empty value, so code reading an item built here meets no null member
         * until one is overwritten.
         */
        public CldRGeoItem(){
            pcd = new ProtCommon.PCD();
            location = new ArrayList<CldGeoNode>();
            address = "";
            pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
            xy = new LatLng();
        }
    }
    
    /**geo示例**/
    public static class CldGeoInfo extends GeoInfo {
        /** 城市编码 **/ 
        public ProtCommon.PCD pcd;
        /** 行政区域级别 **/
        public List<CldGeoNode> matched;
        public boolean precise;
        /** 置信度 **/
        public float confidence;
        public int range;
        public GeoShapes shapes;
        
        /**
         * Leaves every field at its Java default: null references, false and 0.
         */
        public CldGeoInfo() {
            
        }

        /**
         * Copies only address and location from the base info, sharing the same location object.
         * Match fields stay at their defaults, and a null argument gives an empty instance.
         */
        public CldGeoInfo(GeoInfo geoInfo) {
            if (null != geoInfo) {
                this.address = geoInfo.address;
                this.location = geoInfo.location;
            }
        }
    }
    
    /**行政区划级信息**/
    public static class CldGeoNode{
        /**区划名称**/ 
        public String name;
        /**区划类型 {@link ProtGeo.GeoLevel}**/ 
        public ProtGeo.GeoLevel level;
        /**行政区划中心点**/ 
        public LatLng xy;
    }
    
}
