/*
 * Immutable snapshot of one satellite: id, signal strength, elevation, azimuth and whether it was
 * used in the fix.
 */
package com.belbetra.location.inner;

/**
 * 一颗卫星的状态
 */
public class CldLocationGpsSatellite {
	private int mPrn;
	private float mSnr;
	private float mElevation;
	private float mAzimuth;
	private boolean mUsedInFix;

	/**
	 * Package-private, so satellites are created only inside this package, for example by
	 * CldLocationGpsStatus.
	 */
	CldLocationGpsSatellite(int prn, float snr, float elevation, float azimuth, boolean usedInFix) {
		mPrn = prn;
		mSnr = snr;
		mElevation = elevation;
		mAzimuth = azimuth;
		mUsedInFix = usedInFix;
	}

	public int getPrn() {
		return mPrn;
	}

	public float getSnr() {
		return mSnr;
	}

	public float getElevation() {
		return mElevation;
	}

	public float getAzimuth() {
		return mAzimuth;
	}

	public boolean usedInFix() {
		return mUsedInFix;
	}
}
