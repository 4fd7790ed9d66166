/*
 * Converts between engine world coordinates, screen points and K codes, forwarding to CldCoordUtil
 * or to the engine's common API.
 */
package com.belbetra.nv.location;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

/**
 * 坐标转换：世界坐标、屏幕坐标与K码
 */
public class CldCoordinateConvert {

    public static HPDefine.HPPoint world2ScreenByVsn(int hVSN, HPDefine.HPWPoint point, boolean keep) {
        return CldCoordUtil.world2ScreenByVsn(hVSN, point, keep);
    }

    /** 世界坐标转K码 */
    public static String cld2Kcode(HPSysEnv sysEnv, HPDefine.HPWPoint point) {
        // Returns null if either input is null; otherwise it returns the engine's result as it
        // comes.
        if (sysEnv == null || point == null) {
            return null;
        }
        return sysEnv.getCommonAPI().worldToKCode(point);
    }

    /** K码转世界坐标，转换失败时为(0,0) */
    public static HPDefine.HPWPoint kcode2Cld(HPSysEnv sysEnv, String kcode) {
        // ret is returned in every case, never null. It takes the engine's coordinates only when
        // the engine returns a point, so a null input or a failed conversion leaves the new
        // point's defaults.
        HPDefine.HPWPoint ret = new HPDefine.HPWPoint();
        if (sysEnv == null || kcode == null) {
            return ret;
        }
        HPDefine.HPWPoint point = sysEnv.getCommonAPI().kCodeToWorld(kcode);
        if (point != null) {
            ret.x = point.x;
            ret.y = point.y;
        }
        return ret;
    }
}
