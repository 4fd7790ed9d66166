package com.belbetra.cm.misc.hud.misc;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the Wi-Fi hotspot of a HUD.
 */
public class WifiUtil {

    private final WifiManager mWifiManager;

    public WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /** True when a network with this name was found by the last scan. */
    public boolean checkWifiSSID(String ssid) {
        mWifiManager.startScan();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Connects to the network; cipher "NONE" joins an open network, anything else (null too) a
     * WPA one. Returns whether the network was taken and enabled.
     */
    public boolean connectWifi(Context context, String ssid, String password, String cipher) {
        openWifi();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if ("NONE".equals(cipher)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId < 0) {
            return false;
        }
        return mWifiManager.enableNetwork(netId, true);
    }
}
