// Stands in for the Baidu location SDK's BDLocation (com.baidu.location): a fix built from an Android
// Location. Android gives no address with a fix, so province and city stay null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;

	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getAccuracy();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}
}
