/*
 * LocationListener extended with a callback that receives a MapLocation carrying address data.
 */
package com.belbetra.locationex;

import android.location.LocationListener;

/**
 * 位置监听,系统定位的回调之外增加带地址信息的位置回调
 */
public interface MapLocationListener extends LocationListener {

	public void onLocationChanged(MapLocation location);
}
