/*
 * Owns at most one MapLocationListener registration with a LocationManagerProxy, replacing it on
 * each start and releasing it on stop.
 */
package com.belbetra.locationex;

/**
 * 为PendingIntent和临近提醒注册一个位置监听
 */
public class LocationListenerProxy {
	private LocationManagerProxy mProxy;
	private MapLocationListener mListener;

	public LocationListenerProxy(LocationManagerProxy proxy) {
		mProxy = proxy;
	}

	public void startListening(MapLocationListener listener, long minTime, float minDistance) {
		// The no-provider overload defaults to "lbs".
		startListening(listener, minTime, minDistance, "lbs");
	}

	/**
	 * 重复调用时先注销原来的监听
	 */
	public void startListening(MapLocationListener listener, long minTime, float minDistance,
			String provider) {
		// The previous listener is removed before the new one is stored, so only one stays
		// registered.
		stopListening();
		mListener = listener;
		mProxy.requestLocationUpdates(provider, minTime, minTime, minDistance, listener);
	}

	public void stopListening() {
		// Nothing happens when no listener is registered, so repeated stops are harmless.
		if (mListener != null) {
			mProxy.removeUpdates(mListener);
			mListener = null;
		}
	}
}
