// Stands in for the Baidu map SDK 2.x's GeoPoint (com.baidu.platform.comapi.basestruct): a point in
// degrees times 1e6.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
