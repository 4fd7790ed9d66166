/*
 * Static helpers wrap the navigation engine's map objects, which are fetched from
 * NaviAppCtx.getHPSysEnv() on every call. Zooming goes through the global map control. View mode,
 * scale index and center go through the system environment's map view. getScaleStatus combines the
 * scale-index readers into a three-way state, and setMapCenter moves the map view and then redraws
 * the given widget. getFormatGPSdata builds display text from the locator's current GPS snapshot,
 * and no state is kept between calls.
 */
package com.belbetra.cm.navi.api.mapctrl;

import cnv.hf.widgets.HFMapWidget;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

/**
 * 地图控件相关处理API
 * 
 * 
 */
public class CldMapCtrl {

    // 缩放状态
    public enum MapScaleStatus {
        SCALE_MAX, SCALE_NORMAL, SCALE_MIN
    };

    /**
     * 获取格式化GPS数据 包括（卫星颗数，时间，速度，GPS信号强度）
     * 
     * @return 返回数组（前三项：类型为String，第四项：类型为Integer）
     */
    public static Object[] getFormatGPSdata() {
        // Slots 0 to 2 hold display strings and slot 3 holds a number; a null snapshot yields
        // fixed placeholder text and the bare base number.
        Object[] gpsDates = new Object[4];
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (gpsInfo != null) {
            gpsDates[0] = String.format("卫星颗数：%d", gpsInfo.iSatNum);
            gpsDates[1] = String.format("时间：%02d:%02d:%02d", gpsInfo.time.getHour(), gpsInfo.time.getMinute(),
                    gpsInfo.time.getSecond());
            gpsDates[2] = String.format("速度：%.1f公里/小时", gpsInfo.dSpeed);
            // Evaluated left to right in integer arithmetic: strength*6, then /100 truncates, then
            // *10, so a strength of 50 gives 300, 3 and 30, and the slot holds 41390+30=41420.
            gpsDates[3] = gpsInfo.iSigStrn * 6 / 100 * 10 + 41390;
        } else {
            gpsDates[0] = "卫星颗数：0";
            gpsDates[1] = "时间: --:--";
            gpsDates[2] = "速度: 0.0公里/小时";
            gpsDates[3] = 41390;
        }

        return gpsDates;
    }

    /**
     * 地图放大
     */
    public static void zoomIn() {
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HPMapControl mapControl = sysEnv.getGlobalVars().getMapControl();
        mapControl.zoomIn();
    }

    /**
     * 地图缩小
     */
    public static void zoomOut() {
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        HPMapControl mapControl = sysEnv.getGlobalVars().getMapControl();
        mapControl.zoomOut();
    }

    /**
     * 获取当前地图缩放状态
     */
    public static MapScaleStatus getScaleStatus() {
        MapScaleStatus mMapScaleStatus = MapScaleStatus.SCALE_NORMAL;
        int currentIndex = getCurrentScaleIndex();
        int maxIndex = getScaleMax();
        int minIndex = getScaleMin();
        // The min test runs first, so SCALE_MIN wins if both bounds are equal. Given getScaleMin
        // and getScaleMax below, SCALE_MIN means the current index equals the map view's maximum
        // scale index, and SCALE_MAX means it equals 0.
        if (currentIndex == minIndex) {
            mMapScaleStatus = MapScaleStatus.SCALE_MIN;
        } else if (currentIndex == maxIndex) {
            mMapScaleStatus = MapScaleStatus.SCALE_MAX;
        } else {
            mMapScaleStatus = MapScaleStatus.SCALE_NORMAL;
        }
        return mMapScaleStatus;
    }

    /**
     * 由地图控件获取当前地图模式类型
     */
    public static int getViewMode() {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        return mMapView.getViewMode();
    }

    /**
     * 设置当前地图模式
     * 
     * @param iMode 地图模式
     */
    public static void setViewMode(int iMode) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        mMapView.setViewMode(iMode);
    }

    /**
     * 由地图控件获取当前地图缩放级别
     */
    public static int getCurrentScaleIndex() {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        return mMapView.getScaleIndex();
    }

    /**
     * 由地图控件获取当前地图缩放最小级别
     */
    public static int getScaleMin() {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        return mMapView.getMaxScaleIndex();
    }

    /**
     * 获取当前地图缩放最大级别
     */
    public static int getScaleMax() {
        // A fixed 0, not read from the map view.
        return 0;
    }

    /**
     * 由地图控件获取当前地图中心位置
     */
    public static HPDefine.HPWPoint getMapCenter(int modeType) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        // The map view fills this freshly created point as an out-parameter for the given mode.
        mMapView.getCenter(modeType, mHPWPoint);
        return mHPWPoint;
    }

    /**
     * 设置当前地图中心位置（为空时使用当前中心）并刷新地图控件
     */
    public static void setMapCenter(HPDefine.HPWPoint mHPWPoint, int modeType, HFMapWidget mMapWidget) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        // A null point re-applies the current center, read back through getMapCenter with the same
        // mode, so the call then only forces the redraw. mMapWidget is dereferenced without a
        // check and must be non-null.
        mMapView.setCenter(modeType, mHPWPoint == null ? getMapCenter(modeType) : mHPWPoint);
        mMapWidget.update(true);
    }

}
