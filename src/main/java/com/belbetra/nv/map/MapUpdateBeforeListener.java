/*
 * Engine callback before the main map draws. It hands the four settings objects unchanged to the
 * app's onBefore when a callback is set, and returns 0 either way.
 */
package com.belbetra.nv.map;

import hmi.mapctrls.HPMapListener;

/**
 * 主地图绘制前，由应用调整显示参数
 */
public class MapUpdateBeforeListener implements HPMapListener.HPOnBeforeUpdateInterface {

    @Override
    public int OnBeforeUpdate(Object currentSettings, Object screenSettings, Object disCtrl, Object slaveSettings) {
        IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
        if (listener != null) {
            listener.onBefore(currentSettings, screenSettings, disCtrl, slaveSettings);
        }
        return 0;
    }
}
