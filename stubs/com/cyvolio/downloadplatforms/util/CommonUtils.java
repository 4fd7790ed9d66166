/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own common helpers, with the device and network facts it keeps.
 */
package com.cyvolio.downloadplatforms.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class CommonUtils {
    public static String deviceInfo;
    /** 0: none, 1: mobile, 2: wifi */
    public static int netType;
    public static int netSubtype;
    public static String networkExtra;

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** @return the application meta-data value under key, or null */
    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "," + Build.MODEL + "," + getSystemInfo();
    }

    /** @return the extra info (the access point) of the wifi network */
    public static String getNetworkExtra(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info == null ? null : info.getExtraInfo();
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSystemInfo() {
        return "Android " + getOsVersion();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return "1.0";
    }
}
