/*
 * Assorted static helpers for the freight module. They provide exact float comparison,
 * Java-serialisation of objects to and from files, and a nearest-road-name query through the
 * navigation engine. They also provide preference-backed key values (two boolean keys also update
 * HyModule's date/time validity) and current-time helpers. Minutes of the day come from GPS time
 * when valid, otherwise the device clock. The current Calendar comes from the settings time
 * callback when one is set.
 */
package com.belbetra.nv.hy.utils;

import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.main.HyModule;
import com.belbetra.nv.location.CldLocator;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class MxxUtil extends HyObject {

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
     */
    public static boolean floatCmp(float t1, float t2) {
        return Float.compare(t1, t2) == 0;
    }

    /**
     * True only when t1 is strictly greater than t2 under Float.compare ordering.
     */
    public static boolean floatCmpV(float t1, float t2) {
        return Float.compare(t1, t2) > 0;
    }

    /**
     * 将对象写入文件  writeObject
     */
    public static boolean writeObject(String filePath, Object dataobject) {
        // Null data returns false without touching the file system.
        if (null != dataobject) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                File file2 = new File(filePath);
                // Opening the stream replaces any existing file content, and any IOException is
                // printed and turned into false.
                FileOutputStream outFile = new FileOutputStream(file2);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outFile);
                objectOutputStream.writeObject(dataobject);
                objectOutputStream.close();
                outFile.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 读取文件  readObject
     */
    public static Object readObject(String filePath) {
        Object object = null;
        File file = new File(filePath);
        // A missing file, an unreadable stream or an unknown class all yield null, so callers
        // cannot tell failure from absence.
        if (file.exists()) {
            try {
                InputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream (fis);
                object = ois.readObject();
                ois.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    /**
     * 根据经纬度坐标点查询该坐标点上的道路名称
     */
    public static String getRoadNameByPoint(long x, long y, int radius) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = x;
        point.y = y;
        return getRoadNameByPoint(point, radius);
    }

    /**
     * 根据经纬度坐标点查询该坐标点上的道路名称
     */
    public static String getRoadNameByPoint(HPDefine.HPWPoint hpWPoint, int radius) {
        // A null point gives ""; a radius of 0 or less falls back to 10000.
        if (null == hpWPoint)
            return "";
        if (radius <= 0)
            radius = 10000;
        // A single-element result array with a requested count of 1 asks for just the nearest
        // road. Result code 0 means success, and anything else returns "".
        HPOSALDefine.HPRoadInfo[] roadInfos = new HPOSALDefine.HPRoadInfo[1];
        roadInfos[0] = new HPOSALDefine.HPRoadInfo();
        HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
        longResult.setData(1);
        int result = ExtPrUtil.getNaviEnv().getCommonAPI().getNearbyRoadName(hpWPoint, radius, roadInfos, longResult);
        if (0 == result) {
            return roadInfos[0].Name;
        }
        return "";
    }

    public static void setKValue(String key, boolean value) {
        // These two keys also update HyModule validity before being saved; other boolean keys are
        // only saved.
        if ("navi_truck_start_date".equals(key)) {
            HyModule.getIns().setDateValid(value);
        } else if ("navi_truck_start_time".equals(key)) {
            HyModule.getIns().setTimeValid(value);
        }
        HyPrefUtil.put(key, value);
    }

    public static boolean getKValue(String key, boolean defValue) {
        return HyPrefUtil.getBoolean(key, defValue);
    }

    public static void setKValue(String key, int value) {
        HyPrefUtil.put(key, value);
    }

    public static int getInt(String key, int defValue) {
        return HyPrefUtil.getInt(key, defValue);
    }

    /**
     * Returns minutes since midnight, for example 14:30 gives 14 * 60 + 30 = 870. GPS time is used
     * only when the fix is valid and GPS info exists.
     */
    public static int getCurMinutes() {
        int ret;
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (CldLocator.isGpsValid() && null != gpsInfo) {
            ret = gpsInfo.time.Hour * 60 + gpsInfo.time.Minute;
        } else {
            Calendar c = Calendar.getInstance();
            ret = 60 * c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE);
        }
        return ret;
    }

    public static Calendar getCurCalendar() {
        Calendar calendar = null;
        // When the environment and time callback exist, the callback's type-3 data is used. A
        // non-Calendar value is logged and the method returns null, so callers must handle null.
        // The system clock is used only when the environment or callback is missing.
        if (null != mHyEnv && mHyEnv.settings.pTimeRecall != null) {
            Object objTime = mHyEnv.settings.pTimeRecall
                    .getTimeData(3);
            if (objTime instanceof Calendar) {
                calendar = (Calendar) objTime;
            } else {
                DebugUtil.log("hy268_log", "navibase getCurCalendar ret type error!");
            }
        } else {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean hasOfflineData() {
        return true;
    }

}
