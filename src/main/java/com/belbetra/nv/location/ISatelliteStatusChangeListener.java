/*
 * Callback that receives the engine's GPS satellite structure when satellite status changes.
 */
package com.belbetra.nv.location;

import hmi.packages.HPLocAPI;

/**
 * 卫星状态变化监听
 */
public interface ISatelliteStatusChangeListener {
    void onSatelliteStatusChangeListener(HPLocAPI.HPLocGpsSatellite satellite);
}
