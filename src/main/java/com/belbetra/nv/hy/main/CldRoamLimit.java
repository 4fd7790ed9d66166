/*
 * Answers, for a map point, whether a traffic restriction zone covering it is in force, about to
 * start or just ended. searchPointPolygonLimits fetches the restriction items of the point's
 * district, caching them per district in the three mLastSearch fields, and keeps those whose shape
 * polygon contains the point. getPointInvalidPolygon then keeps only items whose first rule passes
 * the CldDisLimit check. getPointNearStart and getPointJustEnd walk those items' time ranges
 * through isRuleNearStart and isRuleJustEnd, comparing them in minutes of the day with the
 * vehicle's start time or the current clock.
 */
package com.belbetra.nv.hy.main;

import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.VehicleBean;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRestrictAPI.HPRestrictDriveCondition;
import hmi.packages.HPRestrictAPI.HPRestrictItem;
import hmi.packages.HPRestrictAPI.HPRestrictTimeRange;
import hmi.packages.HPRestrictAPI.HPRetrictLimitRule;

import java.util.ArrayList;
import java.util.Calendar;

public class CldRoamLimit extends HyObject {
    /**
     * Eagerly built single instance; the private constructor leaves getIns as the only way to
     * reach it.
     */
    static CldRoamLimit instance   = new CldRoamLimit();
    // 最后搜索条件
    int                 mLastSearchDistrict = 0;
    /**
     * Allocated once with 100 reusable items and refilled by each district search; only the first
     * mLastSearchCount entries are read.
     */
    HPRestrictItem[]    mLastSearchItems    = null;
    int                 mLastSearchCount    = 0;

    public static CldRoamLimit getIns() {
        return instance;
    }

    private CldRoamLimit() {

    }

    /**
     * Returns 0 if the current minute lies inside one of the rule's time ranges, the minutes until
     * a range starts if that is at most range, else -1; ranges are checked in order and the first
     * match wins, not the nearest. Example: start 7:30 is minute 450, a range from 480 with range
     * 60 gives 30.
     */
    int isRuleNearStart(HPRestrictItem item, HPRetrictLimitRule rule,
            int range) {
        VehicleBean vehicle = HyModule.getIns().getVehicle();
        // Rules with date type 0 are never reported, nor are rules that fail isRuleValid in its
        // offline form.
        if (rule.LimitDateType == 0)
            return -1;

        HPLongResult status = new HPLongResult();
        if (!isRuleValid(item.iDistrictOrder, rule.LimitID, rule.LimitUID,
                false, status))
            return -1;

        // A start time of 0:00 or below means none was set, so the wall clock is used instead;
        // 8:05 becomes 485.
        int curMinOfDay = 0;
        // 相对于起点的时间
        if (vehicle.sthour <= 0 && vehicle.stminute <= 0) {
            Calendar now = Calendar.getInstance();
            curMinOfDay = now.get(Calendar.HOUR_OF_DAY) * 60
                    + now.get(Calendar.MINUTE);
        } else
            curMinOfDay = vehicle.sthour * 60 + vehicle.stminute;

        HPRestrictTimeRange timeRange = new HPRestrictTimeRange();
        // 遍历该规则下的所有时间段
        HPLongResult plHighLight = new HPLongResult();
        HPLongResult status2 = new HPLongResult();
        for (int i = 0; i < rule.NumTimeLimits; ++i) {
            // Both results are set before every call, so each call starts from the item's layer
            // and object indexes.
            plHighLight.setData(item.lLayerIndex);
            status2.setData(item.lObjIndex);
            rstApi.getRuleTimeLimitByIndex(item.iDistrictOrder, rule, i,
                    timeRange, plHighLight, status2, item.bOnline?1:0);
            if (curMinOfDay >= timeRange.FromTime
                    && curMinOfDay <= timeRange.ToTime)
                return 0;

            if (timeRange.FromTime - curMinOfDay > 0
                    && timeRange.FromTime - curMinOfDay <= range)
                return timeRange.FromTime - curMinOfDay;
        }
        return -1;
    }

    /**
     * Mirror of isRuleNearStart looking backwards: 0 while a range is in force, otherwise the
     * minutes since a range's ToTime when at most range, else -1. Example: ToTime 1140 (19:00) and
     * current minute 1141 give 1.
     */
    int isRuleJustEnd(HPRestrictItem item, HPRetrictLimitRule rule, int range) {
        VehicleBean vehicle = HyModule.getIns().getVehicle();

        if (rule.LimitDateType == 0)
            return -1;

        HPLongResult status = new HPLongResult();
        if (!isRuleValid(item.iDistrictOrder, rule.LimitID, rule.LimitUID,
                false, status))
            return -1;

        int curMinOfDay = 0;
        // 相对于起点的时间
        if (vehicle.sthour <= 0 && vehicle.stminute <= 0) {
            Calendar now = Calendar.getInstance();
            curMinOfDay = now.get(Calendar.HOUR_OF_DAY) * 60
                    + now.get(Calendar.MINUTE);
        } else
            curMinOfDay = vehicle.sthour * 60 + vehicle.stminute;

        HPRestrictTimeRange timeRange = new HPRestrictTimeRange();
        // 遍历该规则下的所有时间段
        HPLongResult plHighLight = new HPLongResult();
        HPLongResult status2 = new HPLongResult();
        for (int i = 0; i < rule.NumTimeLimits; ++i) {
            plHighLight.setData(item.lLayerIndex);
            status2.setData(item.lObjIndex);
            rstApi.getRuleTimeLimitByIndex(item.iDistrictOrder, rule, i,
                    timeRange, plHighLight, status2, item.bOnline?1:0);

            if (curMinOfDay >= timeRange.FromTime
                    && curMinOfDay <= timeRange.ToTime)
                return 0;

            // Differences above range, such as a range that ended hours ago, fall through to the
            // next range.
            if (curMinOfDay - timeRange.ToTime >= 0
                    && curMinOfDay - timeRange.ToTime <= range)
                return curMinOfDay - timeRange.ToTime;
        }
        return -1;
    }

    // 搜索包含点的多边型项
    ArrayList<HPRestrictItem> searchPointPolygonLimits(HPWPoint pt) {
        // Returns null rather than an empty list when no polygon contains the point.
        HPPOISearchAPI ps = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
        HPLongResult status2 = new HPLongResult();
        ps.getDistrictIDByCoord(pt, 10, status2);
        // Created lazily once and reused for every later district.
        if (mLastSearchItems == null) {
            mLastSearchItems = new HPRestrictItem[100];
            for (int i = 0; i < mLastSearchItems.length; ++i) {
                mLastSearchItems[i] = new HPRestrictItem();
            }
        }
        int district = (int) CldSearchUtils.getCityId(sysEnv, status2.getData());
        // The restriction search runs only when the district changes; repeated points in the same
        // district reuse the cached items and count.
        if (district != mLastSearchDistrict) {
            HPLongResult plActual = new HPLongResult();
            // Input capacity of 100 matches the array; on success the call leaves the number of
            // items found here.
            plActual.setData(100);
            int iRet = rstApi.search(district, mLastSearchItems, plActual, 4);
            if (iRet >= 0)
                mLastSearchCount = plActual.getData();

            mLastSearchDistrict = district;
        }

        ArrayList<HPRestrictItem> result = new ArrayList<HPRestrictItem>();

        // Shape buffers hold up to 2000 vertices; status is reset to that capacity before each
        // item because the call replaces it with the actual vertex count.
        HPWPoint[] aWPoint = new HPWPoint[2000];
        HPLongResult status = new HPLongResult();
        int[] aPoint = new int[2000 * 2];
        for (int i = 0; i < 2000; ++i)
            aWPoint[i] = new HPWPoint();
        HPMathAPI mathApi = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        for (int i = 0; i < mLastSearchCount; ++i) {
            status.setData(2000);
            if (rstApi.getShapePointByItem(mLastSearchItems[i], aWPoint,
                    status) == 0) {
                for (int j = 0; j < status.getData(); ++j) {
                    // The polygon test takes a flat int array, so vertex j goes to x at 2j and y
                    // at 2j+1.
                    aPoint[(j << 1)] = (int) aWPoint[j].x;
                    aPoint[(j << 1) + 1] = (int) aWPoint[j].y;
                }
                if (mathApi.isPointInPolygon((int) pt.x, (int) pt.y,
                        status.getData(), aPoint) == 1)
                    result.add(mLastSearchItems[i]);
            }
        }

        return result.size() > 0 ? result : null;
    }

    /**
     * Filters the containing polygons down to items whose rule 0 loads and then passes
     * checkDisLimitRuleByUID; both calls must return 0 for the item to be kept, and an empty
     * outcome is returned as null.
     */
    private ArrayList<HPRestrictItem> getPointInvalidPolygon(HPWPoint pt) {
        ArrayList<HPRestrictItem> items = searchPointPolygonLimits(pt);
        if (items != null) {
            ArrayList<HPRestrictItem> dest = new ArrayList<HPRestrictAPI.HPRestrictItem>();
            HPRetrictLimitRule rule = new HPRetrictLimitRule();
            HPLongResult status = new HPLongResult();
            for (HPRestrictItem item : items) {
                int iRet = rstApi.getLimitRuleByItem(item, 0, rule);
                if (iRet == 0)
                    iRet = CldDisLimit
                            .getIns()
                            .checkDisLimitRuleByUID(item.iDistrictOrder,
                                    rule.LimitID, rule.LimitUID, status, -1);
                if (iRet == 0)
                    dest.add(item);
            }
            return dest.size() > 0 ? dest : null;
        }
        return null;
    }

    //
    // 检测某经纬度点所在的生效限行区域
    // 距离限行开始不大于一小时, 返回距离分钟数(正在限行返回0, 否则返回-1)
    //
    public int getPointNearStart(HPWPoint pt) {
        // Any item already in force ends the search with 0; otherwise the smallest positive lead
        // time within 60 minutes wins, so items at 45 and 20 minutes give 20, and -1 means none.
        ArrayList<HPRestrictItem> items = getPointInvalidPolygon(pt);
        HPRetrictLimitRule rule = new HPRetrictLimitRule();

        int min = -1;
        if (items != null)
            for (HPRestrictItem item : items) {
                rstApi.getLimitRuleByItem(item, 0, rule);
                int iRet = isRuleNearStart(item, rule, 60);
                if (iRet > 0) {
                    if (min == -1 || iRet < min)
                        min = iRet;
                } else if (iRet == 0)
                    return 0;
            }
        return min;
    }

    /**
     * Returns true only for a positive result. Online mode asks the restriction API directly;
     * offline mode sets FromTime to -1 and TimeSpan to 0 on the drive condition and checks it with
     * mode 2 through CldDisLimit.
     */
    public boolean isRuleValid(int cityID, int villageID, int iPart,
            boolean bOnline, HPLongResult reslut) {
        int iRet = 0;
        if (bOnline)
            iRet = rstApi.isValidRule(cityID, villageID, iPart, reslut);
        else {
            HPRestrictDriveCondition con = CldDisLimit.getIns()
                    .getDriveCondition();
            con.FromTime = -1;
            con.TimeSpan = 0;
            iRet = CldDisLimit.getIns().checkLimitRuleByUID(cityID, villageID,
                    iPart, 2, con, reslut);
        }
        if (iRet <= 0)
            return false;
        return true;
    }

    //
    // 检测某经纬度点所在的生效限行区域
    // 距离限行结束不大于两分钟, 返回距离分钟数(正在限行返回0, 否则返回-1)
    //
    public int getPointJustEnd(HPWPoint pt) {
        // Same scan as getPointNearStart but with a two-minute window after a range ends: 0 if in
        // force, else the smallest positive minutes since an end, or -1.
        ArrayList<HPRestrictItem> items = getPointInvalidPolygon(pt);
        HPRetrictLimitRule rule = new HPRetrictLimitRule();

        int min = -1;
        if (items != null)
            for (HPRestrictItem item : items) {
                rstApi.getLimitRuleByItem(item, 0, rule);
                int iRet = isRuleJustEnd(item, rule, 2);
                if (iRet > 0) {
                    if (min == -1 || iRet < min)
                        min = iRet;
                } else if (iRet == 0)
                    return 0;
            }
        return min;
    }

    /**
     * Maps codes 1 to 4 onto 256, 128, 64 and 32, each half the previous; any other code gives 0.
     */
    int getCurrentVehicleType(int stght) {
        if (stght == 1)
            return 256;
        else if (stght == 2)
            return 128;
        else if (stght == 3)
            return 64;
        else if (stght == 4)
            return 32;
        else {
            return 0;
        }
    }
}
