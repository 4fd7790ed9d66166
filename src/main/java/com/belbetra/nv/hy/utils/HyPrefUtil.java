/*
 * Static facade over the private "hy_preferences" SharedPreferences file. One instance holding the
 * prefs and a single shared Editor is built on first use through a holder class, which needs
 * ExtPrUtil's app context at that moment. Every put writes one value and calls apply. The getters
 * return the supplied default, or false, "" or 0, when the key is missing.
 */
package com.belbetra.nv.hy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class HyPrefUtil {

    private SharedPreferences mPrefs = null;
    /**
     * One editor serves every put; each put applies only its own change, so writes do not need to
     * be batched.
     */
    private SharedPreferences.Editor mEditor = null;

    /**
     * Runs once, when PrefsHolder is first initialised; JVM class initialisation makes that single
     * construction thread-safe.
     */
    private HyPrefUtil() {
        Context mCtx = ExtPrUtil.getAppContext();
        // Both branches open the same file in private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mPrefs = mCtx.getSharedPreferences("hy_preferences",
                    Context.MODE_PRIVATE);
        } else {
            mPrefs = mCtx.getSharedPreferences("hy_preferences", Context.MODE_PRIVATE);
        }
        mEditor = mPrefs.edit();
    }

    private static class PrefsHolder {
        private static final HyPrefUtil sPrefUtil = new HyPrefUtil();
    }

    /**
     * apply makes the value readable from mPrefs at once and writes it to disk asynchronously.
     */
    public static void put(String key, boolean value) {
        SharedPreferences.Editor e = PrefsHolder.sPrefUtil.mEditor;
        e.putBoolean(key, value);
        e.apply();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences p = PrefsHolder.sPrefUtil.mPrefs;
        return p.getBoolean(key, false);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        SharedPreferences p = PrefsHolder.sPrefUtil.mPrefs;
        return p.getString(key, defValue);
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences p = PrefsHolder.sPrefUtil.mPrefs;
        return p.getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences p = PrefsHolder.sPrefUtil.mPrefs;
        return p.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences p = PrefsHolder.sPrefUtil.mPrefs;
        return p.getInt(key, defValue);
    }

    /**
     * Reads the stored int and narrows it: a stored 40000 comes back as 40000 - 65536 = -25536.
     */
    public static short getShort(String key, int defValue) {

        return (short) getInt(key, defValue);
    }

    /**
     * Shorts are stored as ints, so they must be read back with getShort or getInt; reading a key
     * with a different type than it was stored under makes SharedPreferences throw
     * ClassCastException.
     */
    public static void put(String key, short value) {
        put(key, (int) value);
    }

    public static void put(String key, int value) {
        SharedPreferences.Editor e = PrefsHolder.sPrefUtil.mEditor;
        e.putInt(key, value);
        e.apply();
    }

    public static void put(String key, float value) {
        SharedPreferences.Editor e = PrefsHolder.sPrefUtil.mEditor;
        e.putFloat(key, value);
        e.apply();
    }

    public static void put(String key, String value) {
        SharedPreferences.Editor e = PrefsHolder.sPrefUtil.mEditor;
        e.putString(key, value);
        e.apply();
    }

}
