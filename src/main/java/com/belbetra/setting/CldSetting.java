/*
 * Typed get and put wrappers over one settings file. Every call first goes through prefs(), which
 * runs init(), so callers need not call init themselves as long as CldBase has an app context by
 * then. Writes use apply, so put returns before the value reaches disk. The getters without a
 * default return an empty string, 0, 0L, 0f or false for a missing key.
 */
package com.belbetra.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbetra.base.CldBase;

/**
 * Settings of the application, kept in a private SharedPreferences file. Opened on first use
 * with the context given to {@link CldBase#init}.
 */
public class CldSetting {

	private static final String PREF_NAME = "cldsetting";

	private static SharedPreferences mPrefs = null;

	public static synchronized void init() {
		// The file is opened only once. While CldBase has no app context it stays unopened, and a
		// later call tries again.
		if (null == mPrefs && null != CldBase.getAppContext()) {
			mPrefs = CldBase.getAppContext().getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);
		}
	}

	private static SharedPreferences prefs() {
		init();
		return mPrefs;
	}

	/**
	 * Each put opens its own editor and applies a single value, so a run of puts makes that many
	 * separate writes.
	 */
	public static void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void put(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void put(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void put(String key, float value) {
		prefs().edit().putFloat(key, value).apply();
	}

	public static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static long getLong(String key) {
		return getLong(key, 0);
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static float getFloat(String key) {
		return getFloat(key, 0);
	}

	public static float getFloat(String key, float defValue) {
		return prefs().getFloat(key, defValue);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	public static void clear() {
		prefs().edit().clear().apply();
	}
}
