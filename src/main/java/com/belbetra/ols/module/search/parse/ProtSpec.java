/*
 * Plain data holders for search reply items: a POI with nested sub-POIs, list-page and detail-page
 * extras, and bus lines with their platforms. String fields start as empty strings, while list and
 * nested-object fields start as null, so readers must null-check the latter. PoiSpec orders itself
 * by distance, so a list of them sorts nearest first. Its isCld_data flag starts true and
 * separates own results from third-party ones.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;
import java.util.Map;

/**
 * Result items of the search protocol (spec.proto), read as json.
 */
public class ProtSpec {

    /** POI */
    public static class PoiSpec implements Comparable<PoiSpec> {
        public String id = "";
        public String name = "";
        public String address = "";
        public ProtCommon.GeoPoint xy;
        public ProtCommon.PCD pcd;
        /**
         * Starts null, unlike the string fields, so a POI with no numbers set has no list at all.
         */
        public List<String> tel_num;
        public int type_code;
        public String type_name = "";
        public int road_id;
        /**
         * In the code shown, only compareTo reads this field, so sorting a list of PoiSpec orders
         * it by this value alone.
         */
        public int distance;
        public boolean preferred;
        /** 地铁站运营状态 */
        public int metro_status;
        public List<ProtCommon.GeoPoint> routing_points;
        public boolean shapes_flag;
        public ProtCommon.GeoShapes shapes;
        /**
         * Nested POIs reuse PoiSpec, so a sub-POI can carry its own sub_pois, extras and distance.
         */
        public SubPois sub_pois;
        public DeepInfo deep_info;
        public DeepDetail deep_detail;
        /** 是否本方数据；第三方（腾讯）结果为false */
        public boolean isCld_data = true;

        /** 按距离由近到远 */
        @Override
        public int compareTo(PoiSpec another) {
            // Compares instead of subtracting, so extreme values cannot overflow. For example, 120
            // against 300 gives -1 and 300 against 300 gives 0. Integer.MIN_VALUE against 1 still
            // gives -1, where a subtraction would wrap.
            return distance < another.distance ? -1 : (distance == another.distance ? 0 : 1);
        }
    }

    /** 子POI（出入口、停车场等） */
    public static class SubPois {
        public List<PoiSpec> pois;
        public int[] sub_types;
    }

    /** 列表页显示的深度信息 */
    public static class DeepInfo {
        public String deep_type = "";
        public String price = "";
        public float rating;
        public String tag = "";
        public String activity = "";
        public String source_logo = "";
        public boolean has_group_buy;
        public boolean has_billbear;
        public boolean book_button;
        public String book_name = "";
        public boolean can_park;
        public boolean restaurant_reservation;
        public boolean theater_reservation;
        public String cdz_idle = "";
        public int park_type_code;
        public int park_total;
        public int park_left_num;
        public String park_price_unit = "";
        public String park_price_desc = "";
        public String park_period_price = "";
        public String park_source_name = "";
        /** 商户认领信息，deep_type为kld_bussiness_mark时有 */
        public BussinessMarkInfo bussiness_mark;

        /**
         * Returns the field unchanged, which is null whenever no business mark was set.
         */
        public BussinessMarkInfo getBussinessMarkInfo() {
            return bussiness_mark;
        }
    }

    /** 商户认领信息 */
    public static class BussinessMarkInfo {
        public String phone = "";
        public String business_hours = "";
        public String description = "";
        public String source = "";
        public List<String> images;
        public Map<String, String> extendMap;
    }

    /** 详情页的深度信息 */
    public static class DeepDetail {
        public WebSiteInfo websize_info;
        public MaintenanceInfo maintenance_info;
    }

    public static class WebSiteInfo {
        public String website_name = "";
        public String website_url = "";
        public String website_tel = "";
        public String website_main_page = "";
        public String website_verify_page = "";
        public String website_logo_url = "";
        public String website_logo_desc = "";
    }

    /** 维保门店信息 */
    public static class MaintenanceInfo {
        public int maintenance_categoty_1;
        public int maintenance_categoty_2;
        public int maintenance_categoty_3;
        public int maintenance_categoty_4;
        public String maintenance_open_hour = "";
        public String maintenance_store_url = "";
        public String maintenance_logo_url = "";
        public String maintenance_logo_desc = "";
        public String maintenance_img_pre = "";
        public List<String> maintenance_images_url;
    }

    /** 公交线路 */
    public static class BusLineSpec {
        public String id = "";
        public String name = "";
        public String type = "";
        public ProtCommon.PCD city;
        public String start_time = "";
        public String end_time = "";
        public String price = "";
        public String length = "";
        public int metro_status;
        public BusPlatforms platforms;
        public ProtCommon.GeoShape shape;
    }

    public static class BusPlatforms {
        /**
         * Both this wrapper and its list start null, so reaching a platform from a BusLineSpec
         * takes two null checks.
         */
        public List<BusPlatformSpec> platforms;
    }

    /** 公交站台 */
    public static class BusPlatformSpec {
        public String id = "";
        public String name = "";
        public String address = "";
        public ProtCommon.GeoPoint xy;
        /** 换乘地铁线：key为线路名，value为颜色编号 */
        public List<ProtCommon.KVPair> subways;
    }
}
