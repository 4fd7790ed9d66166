/*
 * Engine callback that runs after the main map draws. It layers the app's lower drawing, hot-spot
 * overlays, custom marks and then the app's upper drawing, in that order, so each later layer
 * covers the earlier ones.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.mapctrls.HPMapListener;

import java.util.ArrayList;

/**
 * 主地图绘制后：应用的下层绘制，热点和自定义标注，再是应用的上层绘制
 */
public class MapUpdateAfterListener implements HPMapListener.HPOnMasterAfterUpdateInterface {

    @Override
    public int OnMasterAfterUpdate(Object lpScreen, int hVSN) {
        // The listener is read once per callback, so both onAfter calls reach the same instance.
        IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
        if (listener != null) {
            listener.onAfter(lpScreen, true, hVSN);
        }
        drawOverlays(hVSN, CldHotSpotManager.getInstatnce().getDrawList());
        drawOverlays(hVSN, CldCustomMarkManager.getInstatnce().getDrawList());
        if (listener != null) {
            listener.onAfter(lpScreen, false, hVSN);
        }
        return 0;
    }

    /**
     * calcRect runs on every overlay first so that each one records its screen rectangle for hit
     * tests; only then does OverlayUtil draw the list.
     */
    private static void drawOverlays(int hVSN, ArrayList<Overlay> overlays) {
        for (Overlay overlay : overlays) {
            overlay.calcRect(hVSN);
        }
        OverlayUtil.drawOverlay(hVSN, overlays);
    }
}
