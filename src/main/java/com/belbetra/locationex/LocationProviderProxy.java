/*
 * Answers criteria queries for a named provider. System provider names delegate to Android's
 * LocationProvider. "lbs", or a null LocationManager, falls back to fixed rules for coarse network
 * location.
 */
package com.belbetra.locationex;

import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;

/**
 * 定位提供者的描述。"lbs"为本库的网络定位,其它名称取系统的提供者。
 */
public class LocationProviderProxy {
	private LocationProvider mAndroidProvider;

	private LocationProviderProxy(LocationProvider androidProvider) {
		mAndroidProvider = androidProvider;
	}

	public static LocationProviderProxy makeLocationProviderProxy(LocationManager lm, String name) {
		LocationProvider provider = null;
		// An unknown system name also leaves the provider null, because getProvider returns null
		// for it.
		if (!"lbs".equals(name) && lm != null) {
			provider = lm.getProvider(name);
		}
		return new LocationProviderProxy(provider);
	}

	/**
	 * 网络定位只有粗略精度,不提供海拔、方向和速度
	 */
	public boolean meetsCriteria(Criteria criteria) {
		if (mAndroidProvider != null) {
			return mAndroidProvider.meetsCriteria(criteria);
		}
		// Fine accuracy is never met. Otherwise, any altitude, bearing or speed requirement fails
		// the check.
		if (criteria.getAccuracy() == Criteria.ACCURACY_FINE) {
			return false;
		}
		return !criteria.isAltitudeRequired() && !criteria.isBearingRequired()
				&& !criteria.isSpeedRequired();
	}
}
