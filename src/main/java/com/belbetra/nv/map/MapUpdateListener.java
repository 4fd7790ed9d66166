/*
 * Routes the engine's view-update request to the app: tile loads go to onTileRefreh and other
 * updates to onUpdate(false). With no app callback set, nothing happens.
 */
package com.belbetra.nv.map;

import hmi.mapctrls.HPGlobalVars;

/**
 * 地图视图刷新请求，转给应用的刷新回调
 */
public class MapUpdateListener implements HPGlobalVars.HPMapViewUpdateInterface {

    @Override
    public void OnUpdate(boolean bLoadTiles) {
        IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
        if (listener == null) {
            return;
        }
        if (bLoadTiles) {
            listener.onTileRefreh();
        } else {
            listener.onUpdate(false);
        }
    }
}
