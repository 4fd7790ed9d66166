/*
 * Static debug logging that routes messages by tag. log does nothing until setLogEnable(true). It
 * then builds the text, optionally prefixed with the thread id, and sends it to CldLog. The
 * "hy268_performance" tag always logs as a warning. The "hy268_limit" tag logs only when limit
 * logging is on and ExtPrUtil reports a test build. Any other tag logs only in a test build. The
 * output helpers format native restriction, truck and date structs under the "hy268_param" tag, so
 * they appear only in test builds.
 */
package com.belbetra.nv.hy.utils;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.main.CldDisLimit;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;

public class DebugUtil extends HyObject {

    /**
     * Master switch checked first in log; false by default, so nothing is written until a caller
     * enables it.
     */
    private static boolean bLogEnable = false;
    private static boolean bLogLimitData = true;
    /**
     * When true, every message is prefixed with "tid(<id>):".
     */
    private static boolean bLogTid = false;
    private static boolean bOutputCoreLog = true;

    public static boolean isLogEnable() {
        return bLogEnable;
    }

    public static void setLogEnable(boolean enable) {
        bLogEnable = enable;
    }

    public static void log(String tag, String info) {
        if (!bLogEnable) {
            return;
        }

        // Read after the enable check, so the test-build lookup happens only while logging is on.
        boolean bDebugVer = ExtPrUtil.isTestVerson();

        StringBuilder sb;
        if (bLogTid) {
            long nTid = Thread.currentThread().getId();
            // Capacity is only a sizing hint: info of length 3 gives 75, and null info gives 8 +
            // 72 = 80 with "null" appended.
            int nLen = (null != info ? info.length() : 8) + 72;
            sb = new StringBuilder(nLen);
            sb.append("tid(").append(nTid).append("):").append(info);
        } else {

            // Null or empty info is logged as the literal "null".
            if (TextUtils.isEmpty(info)) {
                sb = new StringBuilder("null");
            } else {
                sb = new StringBuilder(info);
            }
        }

        // Performance messages bypass the test-build check and log as warnings in any build.
        if (TextUtils.equals("hy268_performance", tag)) {
            CldLog.w(tag, sb.toString());
        } else if (TextUtils.equals("hy268_limit", tag)) {
            if (bLogLimitData && bDebugVer) {
                CldLog.d(tag, sb.toString());
            }
        } else {
            if (bDebugVer) {
                CldLog.i(tag, sb.toString());
            }
        }
    }

    /**
     * The drive condition is fetched from CldDisLimit (filter 1) into a fresh struct on every
     * call, even when logging is disabled and the text is discarded.
     */
    public static void outputDriveCondition(String title) {
        StringBuilder sb = new StringBuilder(512);

        HPRestrictAPI.HPRestrictDriveCondition driverCond = new HPRestrictAPI.HPRestrictDriveCondition();
        CldDisLimit.getIns().getFilterParam(1, driverCond);

        sb.append(title).append(":").append("LicenseNumber=")
                .append(driverCond.LicenseNumber).append(",VehicleType=")
                .append(driverCond.VehicleType).append(",WeightGrade=")
                .append(driverCond.WeightGrade).append(",BlueYellowPlate=")
                .append(driverCond.BlueYellowPlate).append(",Year=")
                .append(driverCond.Year).append(",Month=")
                .append(driverCond.Month).append(",Date=").append(driverCond.Date)
                .append(",IsHoliday=").append(driverCond.IsHoliday)
                .append(",IsWorkday=").append(driverCond.IsWorkday)
                .append(",Week=").append(driverCond.Week).append(",FromTime=")
                .append(driverCond.FromTime).append(",TimeSpan=")
                .append(driverCond.TimeSpan);

        DebugUtil.log("hy268_param", sb.toString());
    }

    /**
     * hpTs is read without a null check, so a null setting throws NullPointerException.
     */
    public static void outputTruckSetting(String title, HPOSALDefine.HPTruckSetting hpTs) {
        StringBuilder sb = new StringBuilder(128);

        sb.append(title).append(":").append("iHeight=").append(hpTs.iHeight)
                .append(",iWidth=").append(hpTs.iWidth).append(",iWeight=")
                .append(hpTs.iWeight).append(",iAxleLoad=").append(hpTs.iAxleLoad)
                .append(",ulVehicleType=").append(hpTs.ulVehicleType)
                .append(",uiLicenseNumberType=").append(hpTs.uiLicenseNumberType)
                .append(",LicenseNumber=").append(hpTs.LicenseNumber);

        DebugUtil.log("hy268_param", sb.toString());
    }

    /**
     * today is read without a null check; a null argument throws NullPointerException.
     */
    public static void outputTodayInfo(String title, HPRoutePlanAPI.HPRPTodayInfo today) {
        StringBuilder sb = new StringBuilder(128);

        sb.append(title).append(":").append("lYear=").append(today.lYear)
                .append(",lMonth=").append(today.lMonth).append(",lDay=")
                .append(today.lDay).append(",bIsHoliday=").append(today.bIsHoliday)
                .append(",bWeek=").append(today.bWeek);

        DebugUtil.log("hy268_param", sb.toString());
    }

}
