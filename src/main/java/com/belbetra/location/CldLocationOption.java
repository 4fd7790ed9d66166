/*
 * Mutable bundle of location-request settings: mode, network and GPS intervals, minimum update
 * distance and coordinate type, with defaults of network mode, 5000 ms, 1000 ms, 0 m and an empty
 * string.
 */
package com.belbetra.location;

/**
 * 定位参数
 */
public class CldLocationOption {
	/** 定位模式:1 仅GPS, 2 网络定位, 4 网络定位并开启GPS */
	private int mLocationMode = 2;
	/** 网络定位间隔(毫秒) */
	private long mNetworkScanSpan = 5000;
	/** GPS定位间隔(毫秒) */
	private long mGpsScanSpan = 1000;
	/** 最小更新距离(米) */
	private float mMinDistance = 0;
	/** 坐标类型,如gcj02 */
	private String mCoordType = "";

	public CldLocationOption() {
	}

	/**
	 * Copies all five fields, so later changes to either object do not affect the other.
	 */
	public CldLocationOption(CldLocationOption option) {
		mLocationMode = option.mLocationMode;
		mNetworkScanSpan = option.mNetworkScanSpan;
		mGpsScanSpan = option.mGpsScanSpan;
		mMinDistance = option.mMinDistance;
		mCoordType = option.mCoordType;
	}

	public int getLocationMode() {
		return mLocationMode;
	}

	public void setLocationMode(int locationMode) {
		mLocationMode = locationMode;
	}

	public long getNetworkScanSpan() {
		return mNetworkScanSpan;
	}

	/**
	 * Takes an int that widens into the long field, so spans above Integer.MAX_VALUE ms cannot be
	 * set here.
	 */
	public void setNetworkScanSpan(int networkScanSpan) {
		mNetworkScanSpan = networkScanSpan;
	}

	public long getGpsScanSpan() {
		return mGpsScanSpan;
	}

	public void setGpsScanSpan(int gpsScanSpan) {
		mGpsScanSpan = gpsScanSpan;
	}

	public float getMinDistance() {
		return mMinDistance;
	}

	public String getCoordType() {
		return mCoordType;
	}

	public void setCoordType(String coordType) {
		mCoordType = coordType;
	}
}
