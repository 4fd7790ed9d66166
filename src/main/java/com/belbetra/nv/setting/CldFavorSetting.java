/*
 * Static getters and setters for cloud-sync preferences stored in CldSetting. The two flags are
 * stored as ints, 1 for true and 2 for false. Reads compare with 1 and default to 1, so an unset
 * key reads true and any stored value other than 1 reads false.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

/**
 * K云同步设置，与应用设置共用同一组存储键
 */
public class CldFavorSetting {
    private static final String KEY_AUTO_SYNC = "mIsAutoSyncKCloud";
    private static final String KEY_AUTO_SYNC_WIFI = "mIsAutoSyncForWifi";
    private static final String KEY_CLOUD_DEST_DURATION = "mCloudDestDuration";

    /** 是否自动同步K云，存储值1为是，2为否 */
    public static boolean isAutoSyncKCloud() {
        return 1 == CldSetting.getInt(KEY_AUTO_SYNC, 1);
    }

    public static void setAutoSyncKCloud(boolean auto) {
        CldSetting.put(KEY_AUTO_SYNC, auto ? 1 : 2);
    }

    /** 是否只在wifi下自动同步 */
    public static boolean isAutoSyncForWifi() {
        return 1 == CldSetting.getInt(KEY_AUTO_SYNC_WIFI, 1);
    }

    public static void setAutoSyncForWifi(boolean wifiOnly) {
        CldSetting.put(KEY_AUTO_SYNC_WIFI, wifiOnly ? 1 : 2);
    }

    /** 云端目的地自动同步周期(秒)，默认24小时 */
    public static long getCloudDestDuration() {
        // Defaults to 24 × 60 × 60 = 86400 seconds when the key is unset.
        return CldSetting.getLong(KEY_CLOUD_DEST_DURATION, 24 * 60 * 60);
    }

    public static void setCloudDestDuration(long secs) {
        CldSetting.put(KEY_CLOUD_DEST_DURATION, secs);
    }
}
