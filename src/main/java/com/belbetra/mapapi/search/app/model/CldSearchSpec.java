/*
 * Search-result types. CldPoiInfo extends PoiInfo with region, phones, road, shapes, sub-POIs,
 * depth and payment data, and can travel in a Parcel. The other nested classes describe sub-POIs,
 * paid POI details, bus stations, station groups and bus lines. CldPoiInfo can be built from any
 * PoiInfo, but the extended fields are copied only when the source is itself a CldPoiInfo. Its
 * Parcel form carries only the simple fields, and the write and read methods must keep them in the
 * same order.
 */
package com.belbetra.mapapi.search.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果中的POI、公交线路与公交站点
 */
public class CldSearchSpec {

    /** POI信息 **/
    public static class CldPoiInfo extends PoiInfo implements Parcelable {
        /** 省市区编码 **/
        public ProtCommon.PCD pcd;
        /** 电话列表 **/
        public List<String> telNum = new ArrayList<String>();
        /** 类型名称 **/
        public String typeName = "";
        /** 所在道路ID **/
        public int roadId;
        /** 所在道路名称 **/
        public String roadName = "";
        /** 与中心点的距离（米） **/
        public int distance;
        /** 是否为推荐结果 **/
        public boolean preferred;
        /** 面状形状 **/
        public GeoShapes shapes = new GeoShapes();
        /** 是否有形状 **/
        public boolean hasShapes;
        /** 下级POI **/
        public CldSubPois subPois = new CldSubPois();
        /** 深度信息 **/
        public ProtSpec.DeepInfo deepInfo = new ProtSpec.DeepInfo();
        /** 深度详情 **/
        public ProtSpec.DeepDetail deepDetail;
        /** 导航到达点 **/
        public List<LatLng> routingLatLngs = new ArrayList<LatLng>();
        /** 是否为自有数据 **/
        public boolean isCldInfo;
        /** 状态：1在建，2规划 **/
        public int status;
        /** K码 **/
        public String kCode = "";
        /** 地上楼层数 **/
        public int groundFloorCount;
        /** 地下楼层数 **/
        public int underGroundFloorCount;
        /** 楼层ID **/
        public int floorId;
        /** 是否为付费POI **/
        public boolean isPayPoi;
        /** 付费POI详情 **/
        public PayPoiDetail payPoiDetail;
        /** 选点时带回的地址说明 **/
        public String debugInfo = "";

        /**
         * Keeps the field defaults: empty strings and lists, non-null shapes, sub-POIs and deep
         * info, and a null pcd, deepDetail and payPoiDetail.
         */
        public CldPoiInfo() {
        }

        /**
         * 复制基本信息；来源本身是CldPoiInfo时一并复制扩展信息
         */
        public CldPoiInfo(PoiInfo info) {
            // super(info) copies the base fields and ignores null. A plain PoiInfo source leaves
            // every extended field at its default.
            super(info);
            if (info instanceof CldPoiInfo) {
                CldPoiInfo src = (CldPoiInfo) info;
                // Every reference field, including telNum, shapes, subPois and routingLatLngs, is
                // shared with the source, so mutating a list through one object changes the other.
                pcd = src.pcd;
                telNum = src.telNum;
                typeName = src.typeName;
                roadId = src.roadId;
                roadName = src.roadName;
                distance = src.distance;
                preferred = src.preferred;
                shapes = src.shapes;
                hasShapes = src.hasShapes;
                subPois = src.subPois;
                deepInfo = src.deepInfo;
                deepDetail = src.deepDetail;
                routingLatLngs = src.routingLatLngs;
                isCldInfo = src.isCldInfo;
                status = src.status;
                kCode = src.kCode;
                groundFloorCount = src.groundFloorCount;
                underGroundFloorCount = src.underGroundFloorCount;
                floorId = src.floorId;
                isPayPoi = src.isPayPoi;
                payPoiDetail = src.payPoiDetail;
                debugInfo = src.debugInfo;
            }
        }

        /** 车机坐标x **/
        public int getX() {
            // Vehicle x is held in longitude, and the cast truncates toward zero: 1234.9 gives
            // 1234 and -5.7 gives -5. A null location gives 0.
            return location == null ? 0 : (int) location.longitude;
        }

        /** 车机坐标y **/
        public int getY() {
            // Vehicle y is held in latitude and is truncated the same way.
            return location == null ? 0 : (int) location.latitude;
        }

        /**
         * 只传递基本信息、电话、距离、到达点等简单字段；pcd按省市区与编码传递，深度信息不随Parcel传递
         */
        protected CldPoiInfo(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them. A change on one side
            // must be mirrored on the other, or every later field is misread.
            name = in.readString();
            uid = in.readString();
            address = in.readString();
            province = in.readString();
            city = in.readString();
            phoneNum = in.readString();
            typeCode = in.readInt();
            // readValue with LatLng's class loader matches writeValue on the writing side and can
            // also return null.
            location = (LatLng) in.readValue(LatLng.class.getClassLoader());
            // A flag of 1 means the PCD follows as province, city, district and adcode; any other
            // value leaves pcd null.
            if (in.readInt() == 1) {
                pcd = new ProtCommon.PCD();
                pcd.province = in.readString();
                pcd.city = in.readString();
                pcd.district = in.readString();
                pcd.adcode = in.readInt();
            }
            // Fills the telNum list that the field initializer created before this constructor
            // body ran.
            in.readStringList(telNum);
            typeName = in.readString();
            roadId = in.readInt();
            roadName = in.readString();
            distance = in.readInt();
            // Booleans travel as ints, where 1 means true and any other value means false.
            preferred = in.readInt() == 1;
            // Only the hasShapes flag travels. shapes, subPois and deepInfo keep fresh defaults,
            // and deepDetail and payPoiDetail stay null after unparcelling, although isPayPoi is
            // restored.
            hasShapes = in.readInt() == 1;
            // Points are rebuilt with LatLng.CREATOR into the list made at field initialisation,
            // the counterpart of writeTypedList below.
            in.readTypedList(routingLatLngs, LatLng.CREATOR);
            isCldInfo = in.readInt() == 1;
            status = in.readInt();
            kCode = in.readString();
            groundFloorCount = in.readInt();
            underGroundFloorCount = in.readInt();
            floorId = in.readInt();
            isPayPoi = in.readInt() == 1;
            debugInfo = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(uid);
            dest.writeString(address);
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(phoneNum);
            dest.writeInt(typeCode);
            dest.writeValue(location);
            // The presence flag comes first so the reader knows whether the four PCD fields
            // follow.
            dest.writeInt(pcd != null ? 1 : 0);
            if (pcd != null) {
                dest.writeString(pcd.province);
                dest.writeString(pcd.city);
                dest.writeString(pcd.district);
                dest.writeInt(pcd.adcode);
            }
            dest.writeStringList(telNum);
            dest.writeString(typeName);
            dest.writeInt(roadId);
            dest.writeString(roadName);
            dest.writeInt(distance);
            dest.writeInt(preferred ? 1 : 0);
            dest.writeInt(hasShapes ? 1 : 0);
            // Each point is written with LatLng's own writeToParcel, which readTypedList reverses
            // through LatLng.CREATOR.
            dest.writeTypedList(routingLatLngs);
            dest.writeInt(isCldInfo ? 1 : 0);
            dest.writeInt(status);
            dest.writeString(kCode);
            dest.writeInt(groundFloorCount);
            dest.writeInt(underGroundFloorCount);
            dest.writeInt(floorId);
            dest.writeInt(isPayPoi ? 1 : 0);
            dest.writeString(debugInfo);
        }

        /**
         * Lets a Parcel rebuild a CldPoiInfo, including one inside a typed list.
         */
        public static final Parcelable.Creator<CldPoiInfo> CREATOR = new Parcelable.Creator<CldPoiInfo>() {
            public CldPoiInfo createFromParcel(Parcel in) {
                return new CldPoiInfo(in);
            }

            public CldPoiInfo[] newArray(int size) {
                return new CldPoiInfo[size];
            }
        };
    }

    /** 下级POI **/
    public static class CldSubPois {
        /**
         * pois starts empty, while sub_types stays null until assigned.
         */
        public List<CldPoiInfo> pois = new ArrayList<CldPoiInfo>();
        /** 与pois一一对应的子类型 **/
        public int[] sub_types;
    }

    /** 付费POI详情 **/
    public static class PayPoiDetail {
        /**
         * The description defaults to empty, and the three ints below default to 0.
         */
        public String description = "";
        public int paymentMonth;
        public int showScale;
        public int showTime;
    }

    /** 公交站点 **/
    public static class CldBusStation extends BusStation {
        /** 换乘地铁线路 **/
        public List<ProtCommon.KVPair> subways = new ArrayList<ProtCommon.KVPair>();
    }

    /** 线路的站点集合 **/
    public static class CldBusPlatforms {
        /**
         * Starts empty and non-null.
         */
        public List<CldBusStation> platforms = new ArrayList<CldBusStation>();
    }

    /** 公交线路 **/
    public static class CldBusLine {
        public String id = "";
        public String name = "";
        /** 线路类型 **/
        public String type = "";
        public String city = "";
        /**
         * Created non-null here, unlike CldPoiInfo.pcd, which starts null.
         */
        public ProtCommon.PCD pcd = new ProtCommon.PCD();
        /** 首班时间 **/
        public String startTime = "";
        /** 末班时间 **/
        public String endTime = "";
        public String price = "";
        public String length = "";
        /** 状态：1在建，2规划 **/
        public int status;
        public CldBusPlatforms platforms = new CldBusPlatforms();
        /**
         * Kept private and filled only through addBusStation, separately from platforms.
         */
        private List<CldBusStation> busStations = new ArrayList<CldBusStation>();
        private List<LatLng> wayPoints = new ArrayList<LatLng>();

        public void addBusStation(CldBusStation station) {
            // No null or duplicate check is made: every call appends, so adding the same station
            // twice lists it twice.
            busStations.add(station);
        }

        public List<CldBusStation> getBusStations() {
            // Returns the live list, so callers can change the line's stations through it.
            return busStations;
        }

        public void setWayPoints(List<LatLng> wayPoints) {
            // Stores the given reference without copying it. Passing null makes getWayPoints
            // return null, and later changes to the caller's list show up here.
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
