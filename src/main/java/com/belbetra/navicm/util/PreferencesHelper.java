package com.belbetra.navicm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one shared preferences file of the application.
 */
public class PreferencesHelper {

	private static final String PREFS_NAME = "navicm_prefs";

	private SharedPreferences mPrefs;

	public PreferencesHelper(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	/** A number kept as text, read back with getString. */
	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	/** The text kept under key; empty when there is none. */
	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}
}
