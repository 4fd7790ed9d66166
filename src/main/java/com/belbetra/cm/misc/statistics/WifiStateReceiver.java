/*
 * On a Wi-Fi state broadcast whose new state is enabled, logs the event and asks CldStatistics to
 * upload at once.
 */
package com.belbetra.cm.misc.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;

/**
 * Sends the collected statistics when Wi-Fi is switched on.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to WIFI_STATE_UNKNOWN, so a broadcast without it, or one for ENABLING
        // or DISABLED, uploads nothing.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                        == WifiManager.WIFI_STATE_ENABLED) {
            CldLog.d("statistics", "wifi on, upload statistics");
            CldStatistics.getInstanc().UploadNow();
        }
    }
}
