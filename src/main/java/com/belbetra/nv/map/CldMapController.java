/*
 * Singleton holder of the app's map-update callback and the entry point for redrawing and zooming
 * the main map. updateMap walks from the engine environment to the map view's warper and stops
 * quietly at any missing link. zoomIn and zoomOut change the scale through the engine's map
 * control, then force a redraw. The map listener classes read mapUpdateListener from this instance
 * on every engine callback.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPMapWarper;
import hmi.packages.HPSysEnv;

/**
 * 地图刷新与缩放控制
 */
public class CldMapController {
    private static CldMapController mInstance = null;

    /** 地图刷新回调，由应用设置 */
    public IMapUpdateListener mapUpdateListener = null;

    private CldMapController() {
    }

    /**
     * Lazily created singleton; synchronized so that only one instance is ever built.
     */
    public static synchronized CldMapController getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldMapController();
        }
        return mInstance;
    }

    /**
     * 请求刷新地图
     * @param bForce true时即使地图未变化也重绘
     */
    public void updateMap(boolean bForce) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        // Returns without effect while the environment, map view or warper is missing, so early
        // calls do nothing.
        if (sysEnv == null) {
            return;
        }
        HPMapView mapView = sysEnv.getMapView();
        if (mapView == null) {
            return;
        }
        HPMapWarper warper = mapView.getMapWarper();
        if (warper != null) {
            warper.update(bForce);
        }
    }

    public void zoomIn() {
        // Unlike updateMap, this expects the environment and its global vars to exist.
        HPMapControl mapControl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        mapControl.zoomIn();
        // Forces a redraw after the scale change.
        updateMap(true);
    }

    public void zoomOut() {
        HPMapControl mapControl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        mapControl.zoomOut();
        updateMap(true);
    }

    public void destroy() {
        // Only drops the callback; the singleton itself remains.
        mapUpdateListener = null;
    }
}
