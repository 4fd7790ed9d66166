/*
 * Bridges Android's GPS provider into the library's dispatch handler. Each fix is wrapped as a
 * MapLocation and, if Utils.coordInCN accepts it, projected with GCJProjection and offset. The fix
 * is then posted as LOCATION_MESSAGE_SUCCESS. Fixes also update MapLocationManager's static GPS
 * flags, which NetworkLocationManager reads to skip network requests. Registration state is
 * tracked so the listener is never added twice.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;

/**
 * 系统GPS定位。位置换算到地图坐标后交给MapLocationManager的handler分发。
 */
public class GpsLocationManager {
	private static GpsLocationManager instance;

	private LocationManager mLocationManager;
	private MapLocationManager.MapLocationHandler mHandler;
	private boolean mRegistered = false;

	/**
	 * One listener instance is reused, so removeUpdates can always find the registration.
	 */
	private LocationListener mGpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Marking the fix time lets NetworkLocationManager skip network requests while GPS is
			// fresh.
			MapLocationManager.mGpsFixed = true;
			MapLocationManager.mLastGpsFixedTime = System.currentTimeMillis();
			MapLocation mapLocation = new MapLocation(location);
			// Points outside the coordInCN area keep their raw GPS coordinates; only points inside
			// it are projected and shifted by fixed offsets.
			if (Utils.coordInCN(location)) {
				double[] xy = new double[2];
				GCJProjection.project(location.getLongitude(), location.getLatitude(), xy);
				mapLocation.setLongitude(xy[0] + 0.092695);
				mapLocation.setLatitude(xy[1] + 0.065917);
			}
			mHandler.sendMessage(Message.obtain(mHandler,
					MapLocationManager.LOCATION_MESSAGE_SUCCESS, mapLocation));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Disabling the provider clears the fixed flag, so network requests resume on the next
			// loop pass.
			MapLocationManager.mGpsFixed = false;
		}
	};

	private GpsLocationManager(LocationManager locationManager,
			MapLocationManager.MapLocationHandler handler) {
		mLocationManager = locationManager;
		mHandler = handler;
	}

	/**
	 * MapLocationManager每次新建时传入新的handler
	 */
	public static synchronized GpsLocationManager getInstance(Context context,
			LocationManager locationManager, MapLocationManager.MapLocationHandler handler) {
		// A different handler means a new MapLocationManager, so a fresh instance replaces the old
		// one. The old instance is not unregistered here.
		if (instance == null || instance.mHandler != handler) {
			instance = new GpsLocationManager(locationManager, handler);
		}
		return instance;
	}

	/**
	 * 监听者由MapLocationManager登记,这里只开启系统GPS
	 */
	public synchronized void requestLocationUpdates(long minTime, float minDistance,
			MapLocationListener listener, String provider) {
		if (mLocationManager == null) {
			return;
		}
		// An existing registration is removed first, so repeated calls change the interval instead
		// of stacking listeners.
		if (mRegistered) {
			mLocationManager.removeUpdates(mGpsListener);
		}
		try {
			// Callbacks run on the main looper, whatever thread makes the request.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
					minDistance, mGpsListener, Looper.getMainLooper());
			mRegistered = true;
		} catch (Exception e) {
			// No GPS provider or no permission.
			CldLog.e("GpsLocationManager", e.toString());
			// If the provider is absent or permission is denied, the failure is logged and the
			// state stays unregistered, so removeGPSUpdates does nothing.
			mRegistered = false;
		}
	}

	public synchronized void removeGPSUpdates() {
		if (mRegistered && mLocationManager != null) {
			mLocationManager.removeUpdates(mGpsListener);
		}
		mRegistered = false;
	}
}
