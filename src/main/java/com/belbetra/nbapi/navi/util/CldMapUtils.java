/*
 * Map view helpers. They turn a scale index into a label from a replaceable table, switch skin,
 * surface mode and 3D building mode between navigation and browsing, and name the next junction
 * from its guidance type codes.
 */
package com.belbetra.nbapi.navi.util;

import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.assist.CldMapSkin;
import com.belbetra.nv.setting.CldKclanSetting;

import hmi.packages.HPGuidanceAPI;

public class CldMapUtils {

    private static String[] scaleStr = { "10m", "25m", "50m", "100m", "200m", "500m", "1km", "2km", "3km", "5km",
        "10km", "20km", "50km", "100km", "200km", "500km", "1000km" };

    public static String getScaleText(int scale) {        
        if (scale < 0) {
            scale = 0;
        }
        // Out-of-range indexes clamp to the table ends: with the default 17 labels, -3 gives "10m"
        // and 20 gives "1000km".
        return scaleStr[scale > scaleStr.length - 1 ? scaleStr.length - 1 : scale];
    }

    /**
     * The new array also sets the clamp bound, so a shorter table caps at its own last label. A
     * null argument keeps the current table.
     */
    public static void setScaleTextDes(String[] scaleText) {
        if (scaleText != null) {
            scaleStr = scaleText;
        }
    }

    public static void switchMapShowCtrl(boolean isNavi) {
        if (isNavi) {
            try {
                CldMapApi.switchMapSymbol(CldMapSkin.SKIN_IN_NAVI);
            } catch (CldMapApi.MapSymbolChangeException e) {
                // A failed skin change is only printed, and the surface and building modes are
                // still applied.
                e.printStackTrace();
            }
            CldMapApi.setMapMTRSerfaceShowType(2);
        } else {
            try {
                int ret = CldMapApi.switchMapSymbol(CldKclanSetting.isViewTmcOpen() ? CldMapSkin.SKIN_NORMAL
                    : CldMapSkin.SKIN_NORMAL);
                CldLog.e("MAP", "setMapRenderMode ret:" + ret);
            } catch (CldMapApi.MapSymbolChangeException e) {
                e.printStackTrace();
            }
            CldMapApi.setMapMTRSerfaceShowType(0);
        }
        // 设置3D楼块显示模式
        updateBuildShow(isNavi);
    }

    /**
     * In navigation it returns 0 whatever setBuildShowMode reports. Otherwise it returns that
     * call's result, using mode 3 for angle views 0 and 1 and mode 2 for any other view.
     */
    public static int updateBuildShow(boolean isNavi) {
        if (isNavi) {
            CldMapApi.setBuildShowMode(1);
            return 0;
        } else {
            int angleView = CldMapApi.getMapAngleView();
            if (angleView == 0 || angleView == 1) { //平面
                return CldMapApi.setBuildShowMode(3);
            } else {
                return CldMapApi.setBuildShowMode(2);
            }
        }
    }

    public static String convertNextCrossName(HPGuidanceAPI.HPGDJV jv) {
        String name = "未知路名";
        if (jv != null) {
            // For types 3 and 4 the sub-type decides, so a tunnel or toll station without its own
            // type is still named. Service areas and bridges go by the main type alone, and
            // anything else keeps the unknown-road default.
            boolean isNoName = jv.eType == 3 || jv.eType == 4;
            if (jv.eType == 16 || (isNoName && (jv.eSPType == 16))) {
                name = "隧道";
            } else if (jv.eType == 14 || jv.eType == 15) {
                name = "服务区";
            } else if (jv.eType == 13 || (isNoName && (jv.eSPType == 13))) {
                name = "收费站";
            } else if (jv.eType == 2) {
                name = "大桥";
            }
        }
        return name;
    }

}
