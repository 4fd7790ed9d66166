/*
 * Classifies a search POI by the deep_type string in its deep info and by the leading digits of
 * its type code. One method decides whether a POI should be cleaned, and the others each test for
 * a single deep_type value. All methods are static and keep no state beyond the fixed group list.
 */
package com.belbetra.mapapi.search.app.model;

import android.text.TextUtils;

/**
 * POI深度类型
 * 
 */
public class CldEPoiDeepType {

    /**
     * Deep types that exempt a POI from cleaning in isNeedClean; matching is exact and
     * case-sensitive.
     */
    private static String[] groupFilter = {"house", "hotel", "park", "pile"};

    /**
     * Returns true unless deep_type exactly matches a group entry or the string form of typeCode
     * starts with "11". For example, code 2301 with "hotel" gives false, 2301 with "website" gives
     * true, and 1105 with an empty deep_type gives false. poiInfo and its deepInfo must be
     * non-null.
     */
    public static boolean isNeedClean(CldSearchSpec.CldPoiInfo poiInfo) {
        String deep_type = poiInfo.deepInfo.deep_type;
        String typeStr = poiInfo.typeCode + "";
        // A null or empty deep_type can never match the group list, so only the "11" prefix can
        // keep such a POI.
        if (TextUtils.isEmpty(deep_type)) {
            if (!typeStr.startsWith("11")) {
                return true;
            }
        }
        boolean flag = true;
        if (groupFilter != null) {
            if (deep_type != null) {
                for (int i = 0; i < groupFilter.length; i++) {
                    if (deep_type.equals(groupFilter[i])) {
                        flag = false;
                    }
                }
            }
        }
        if (flag) {
            if (typeStr.startsWith("11")) {
                flag = false;
            }
        }
        return flag;
    }

    public static boolean isHotelType(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null != poiInfo) {
            if ("hotel".equals(poiInfo.deepInfo.deep_type)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isHouseType(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null != poiInfo) {
            if ("house".equals(poiInfo.deepInfo.deep_type)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isMaintenanceType(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null != poiInfo) {
            if ("maintenance".equals(poiInfo.deepInfo.deep_type)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isWebsiteType(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null != poiInfo) {
            if ("website".equals(poiInfo.deepInfo.deep_type)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isBusinessMarkType(CldSearchSpec.CldPoiInfo poiInfo) {
        if (null != poiInfo) {
            if ("kld_bussiness_mark".equals(poiInfo.deepInfo.deep_type)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
