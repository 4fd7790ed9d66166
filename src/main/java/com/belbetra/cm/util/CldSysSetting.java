/*
 * Keeps the current district and the K cloud sync preferences in static fields that act as a cache
 * in front of CldSetting storage. Each getter reads storage only while its field still holds 0, or
 * for the name while it is empty. Each setter updates the field and writes the same value back
 * under a key equal to the field name. Boolean flags are held as ints: 0 means not yet loaded, 1
 * means true and 2 means false, so a stored false never looks like an unloaded value.
 */
package com.belbetra.cm.util;

import android.text.TextUtils;

import com.belbetra.setting.CldSetting;

/**
 * 
 * 软件设置相关变量
 * 
 */
public class CldSysSetting {
 
    /**
     * Zero marks the id as not yet read; because a stored 0 looks the same, setting 0 makes every
     * later get read storage again.
     */
    private static int mCurrentDistrictId =0; 
    private static String mCurrentDistrictName=null;
    
    /**
     * Tri-state like the other flags below: 0 not loaded, 1 true, 2 false.
     */
    private static int mIsFirstUseKCloud =0; //判断用户是否第一次使用K云
    private static int mIsAutoSyncKCloud =0; //判断是否自动同步K云
    private static int mIsAutoSyncForWifi=0;   //判断是否wifi环境下同步K云
    /**
     * Sync period in seconds; 0 doubles as the not-loaded marker.
     */
    private static long mCloudDestDuration =0; //用来保存自动同步的周期
    private static int mIsAutoSyncCloudDestDuration=0; //用来保存是否自动同步周期
    
 
    /**
     * 得到当前区域ID
     */
    public static int getCurrentDistrictId() {
        if (mCurrentDistrictId==0) {
            // 440300 is used when storage has no entry under this key, and the result is then
            // cached so later calls skip storage.
            mCurrentDistrictId = CldSetting.getInt("mCurrentDistrictId",440300);
        }
        return mCurrentDistrictId;
    }
    
    /**
     * 设置当前区域ID
     */
    public static void setCurrentDistrictId(int districtId) {
        mCurrentDistrictId=districtId;
        CldSetting.put("mCurrentDistrictId", districtId);
    }
    
    /**
     * 得到当前区域名称
     */
    public static String getCurrentDistrictName() {
        // Both null and an empty string count as unloaded, so after setting an empty name every
        // get goes back to storage.
        if (TextUtils.isEmpty(mCurrentDistrictName)) {
            mCurrentDistrictName = CldSetting.getString("mCurrentDistrictName","深圳市");
        }
        return mCurrentDistrictName;
    }
    /**
     * 设置当前区域名称
     */
    public static void setCurrentDistrictName(String districtName) {
        mCurrentDistrictName=districtName;
        CldSetting.put("mCurrentDistrictName", districtName);
    }
    
    
    /**
     * 是否第一次使用K云
     */
    public static boolean isFirstUseKCloud() {
        if (0 == mIsFirstUseKCloud) {
            mIsFirstUseKCloud = CldSetting.getInt("mIsFirstUseKCloud",1);
        }
        // Any value other than 1, including the 2 written by the setter, reads as false.
        return 1 == mIsFirstUseKCloud;
    }
    /**
     * 设置是否第一次使用K云
     */
    public static void setFirstUseKCloud(boolean bTrue) {
        // Writing 2 rather than 0 for false keeps the cache from treating a false answer as
        // unloaded and re-reading storage on each call.
        if (bTrue) {
            mIsFirstUseKCloud=1;
        } else {
            mIsFirstUseKCloud=2;
        }
        CldSetting.put("mIsFirstUseKCloud", mIsFirstUseKCloud);
    }
    
    /**
     * 是否自动同步K云
     */
    public static boolean isAutoSyncKCloud() {
        if (0 == mIsAutoSyncKCloud) {
            mIsAutoSyncKCloud = CldSetting.getInt("mIsAutoSyncKCloud",1);
        }
        return 1 == mIsAutoSyncKCloud;
    }
    /**
     * 设置是否自动同步K云
     */
    public static void setAutoSyncKCloud(boolean bTrue) {
        if (bTrue) {
            mIsAutoSyncKCloud=1;
        } else {
            mIsAutoSyncKCloud=2;
        }
        CldSetting.put("mIsAutoSyncKCloud", mIsAutoSyncKCloud);
    }
    
    /**
     * 是否wifi环境下同步K云
     */
    public static boolean isAutoSyncForWifi() {
        if (0 == mIsAutoSyncForWifi) {
            mIsAutoSyncForWifi = CldSetting.getInt("mIsAutoSyncForWifi",1);
        }
        return 1 == mIsAutoSyncForWifi;
    }
    /**
     * 设置是否wifi环境下同步K云
     */
    public static void setAutoSyncForWifi(boolean bTrue) {
        if (bTrue) {
            mIsAutoSyncForWifi=1;
        } else {
            mIsAutoSyncForWifi=2;
        }
        CldSetting.put("mIsAutoSyncForWifi", mIsAutoSyncForWifi);
    }
    
    /**
     * 得到自动同步K云周期
     */
    public static long getCloudDestDuration() {
        if (0 == mCloudDestDuration) {
            // 24*60*60 = 86400 seconds, used when nothing is stored.
            mCloudDestDuration = CldSetting.getLong("mCloudDestDuration",24*60*60); //默认24个小时
        }
        return mCloudDestDuration;
    }
    /**
     * 设置自动同步K云周期
     */
    public static void setCloudDestDuration(long secs) {
        // There is no range check: a value of 0 is cached and stored, but it makes each later get
        // go back to storage.
        mCloudDestDuration = secs;
        CldSetting.put("mCloudDestDuration", secs);
    }
    
    /**
     * 是否自动同步K云周期
     */
    public static boolean isAutoSyncCloudDestDuration() {
        if (0 == mIsAutoSyncCloudDestDuration) {
            mIsAutoSyncCloudDestDuration = CldSetting.getInt("mIsAutoSyncCloudDestDuration",1);
        }
        return 1 == mIsAutoSyncCloudDestDuration;
    }
    /**
     * 设置是否自动同步K云周期
     */
    public static void setAutoSyncCloudDestDuration(boolean bTrue) {
        if (bTrue) {
            mIsAutoSyncCloudDestDuration=1;
        } else {
            mIsAutoSyncCloudDestDuration=2;
        }
        CldSetting.put("mIsAutoSyncCloudDestDuration", mIsAutoSyncCloudDestDuration);
    }
     
}
