/*
 * Static helpers for the clock, connectivity and one persisted last location. setPrefsLocation and
 * getPrefsLocation are a matched pair, with key names that must stay in sync.
 */
package com.belbetra.locationex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbetra.locationex.MapLocation;

/**
 * 定位库的公共工具:时间、网络状态、最后位置的保存与读取
 */
public class CoreUtil {
	private static final String PREFS_NAME = "cld_locationex";

	public static long getCurrentTimeStampInMilly() {
		return System.currentTimeMillis();
	}

	public static boolean isNetworkOK(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True only for an active network that is connected.
		return ni != null && ni.isConnected();
	}

	/**
	 * @return 上次保存的位置,没有时为null
	 */
	public static MapLocation getPrefsLocation(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The "lat" key alone decides whether a location was ever saved.
		if (!sp.contains("lat")) {
			return null;
		}
		MapLocation location = new MapLocation(sp.getString("provider", "lbs"));
		// Coordinates are stored as raw double bits in a long, so they round-trip exactly; a float
		// would lose precision.
		location.setLatitude(Double.longBitsToDouble(sp.getLong("lat", 0)));
		location.setLongitude(Double.longBitsToDouble(sp.getLong("lon", 0)));
		location.setAccuracy(sp.getFloat("accuracy", 0));
		location.setTime(sp.getLong("time", 0));
		location.setProvince(sp.getString("province", null));
		location.setCity(sp.getString("city", null));
		location.setCityCode(sp.getString("citycode", null));
		location.setDistrict(sp.getString("district", null));
		location.setAddress(sp.getString("address", null));
		location.setAdCode(sp.getString("adcode", null));
		return location;
	}

	public static void setPrefsLocation(Context context, MapLocation location) {
		// A null location leaves the earlier saved location in place.
		if (location == null) {
			return;
		}
		// apply() writes to disk asynchronously, but a getPrefsLocation call right after still
		// sees the new values in memory.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("provider", location.getProvider())
				.putLong("lat", Double.doubleToLongBits(location.getLatitude()))
				.putLong("lon", Double.doubleToLongBits(location.getLongitude()))
				.putFloat("accuracy", location.getAccuracy())
				.putLong("time", location.getTime())
				.putString("province", location.getProvince())
				.putString("city", location.getCity())
				.putString("citycode", location.getCityCode())
				.putString("district", location.getDistrict())
				.putString("address", location.getAddress())
				.putString("adcode", location.getAdCode())
				.apply();
	}
}
