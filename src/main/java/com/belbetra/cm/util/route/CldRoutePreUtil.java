/*
 * Persists route preferences in CldSetting under string keys, and each getter supplies its own
 * default when a key is absent. setAvoidBusy and setPreference also compare the new value with one
 * remembered in a static field, and on a change they set CldNvStatistics.mRoute.Reason to the
 * matching recalculation reason. getPreference accepts only 1, 0x10, 0x08 and 0x2; for any other
 * stored value it restores the defaults.
 */
package com.belbetra.cm.util.route;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.setting.CldSetting;

/**
 * 路线偏好设置
 */
public class CldRoutePreUtil {
    
    /**
     * Last avoid-congestion value seen in this process. It starts false, so the first call with
     * true records the reason.
     */
    private static boolean mLastAboid = false;
    /**
     * 0 means no road type has been recorded yet, so the first setPreference call only stores the
     * type.
     */
    private static int mLastSelectType = 0;

    public static void setAvoidBusy(boolean status) {
        CldSetting.put("isAvoidBusy", status);
        // The reason is written only when the flag actually changes; repeating the same value
        // leaves it alone.
        if(mLastAboid != status){
            CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID_TMC;
            mLastAboid = status;
        }
    }

    public static boolean getAvoidBusy() {
        return CldSetting.getBoolean(
                "isAvoidBusy", false);
    }
    
    public static boolean getLiMitDrive() {
        // The key "isiLimitDrive" is shared with setLimitDrive and must stay identical in both.
        return CldSetting.getBoolean(
                "isiLimitDrive", false);
    }
    
    public static void setLimitDrive(boolean status) {
        CldSetting.put("isiLimitDrive", status);
    }
    
    public static void setShowKYou(boolean status) {
        CldSetting.put("isShowKyou", status);
    }
    
    public static boolean getShowKYou() {
        return CldSetting.getBoolean("isShowKyou", true);
    }

    public static void setWeightPlanRoute(int weight) {
        CldSetting.put("KEY_WEIGHT_ROUTE", weight);
    }

    public static int getWeightPlanRoute() {
        // Defaults to 2 when no weight has been stored.
        return CldSetting.getInt("KEY_WEIGHT_ROUTE", 2);
    }

    /**
     * 设置路线偏好参数
     * 
     * @param selectType
     */
    public static void setPreference(int selectType) {
        CldSetting.put("select_road_type", selectType);
        // For example, calls with 1 and then 0x10 set the change-of-type reason on the second
        // call; a second call with 1 would not.
        if(mLastSelectType == 0){
            mLastSelectType = selectType;
        }else{
            if(mLastSelectType != selectType){
                CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_CHANGEROUTESELTYPE;
                mLastSelectType = selectType;
            }
        }
    }

    /**
     * 获取路线偏好参数
     */
    public static int getPreference() {
        int select_road_type = CldSetting.getInt("select_road_type", 1);
        // A stored value outside the four accepted types is reset, and the re-read then returns
        // the default 1. The static fields used for statistics are not updated by this reset.
        if (select_road_type != 1 && select_road_type != 0x10
                && select_road_type != 0x08 && select_road_type != 0x2) {
            resetPreference();
            select_road_type = CldSetting.getInt("select_road_type", 1);
        }
        return select_road_type;
    }

    /**
     * 重置为默认路线偏好设置
     */
    public static void resetPreference() {
        // 重置避开拥堵和选路偏好参数
        CldSetting.put("isAvoidBusy", false);
        CldSetting.put("select_road_type", 1);
    }

    public static void setNeedRefresh(boolean flag) {
        CldSetting.put("isNeedRefresh", flag);
    }

    public static boolean getNeedRefresh() {
        return CldSetting.getBoolean("isNeedRefresh", false);
    }

    public static boolean getEnterpriseRoute() {
        // Uses the overload without an explicit default, so the value for an absent key comes from
        // CldSetting.
        return CldSetting.getBoolean("isEnterprise");
    }

    public static void setEnterpriseRoute(boolean isEnt) {
        CldSetting.put("isEnterprise", isEnt);
    }
}
