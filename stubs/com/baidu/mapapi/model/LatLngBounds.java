// Stands in for the Baidu map SDK 3.x's LatLngBounds (com.baidu.mapapi.model): the smallest box
// holding the points given to its Builder.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {
		private double mNorth = -Double.MAX_VALUE;
		private double mSouth = Double.MAX_VALUE;
		private double mEast = -Double.MAX_VALUE;
		private double mWest = Double.MAX_VALUE;

		public Builder include(LatLng point) {
			mNorth = Math.max(mNorth, point.latitude);
			mSouth = Math.min(mSouth, point.latitude);
			mEast = Math.max(mEast, point.longitude);
			mWest = Math.min(mWest, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
		}
	}
}
