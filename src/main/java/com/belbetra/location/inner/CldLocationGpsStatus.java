/*
 * Turns an Android GnssStatus into a reusable list of CldLocationGpsSatellite snapshots that
 * callers can count and iterate.
 */
package com.belbetra.location.inner;

import android.location.GnssStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * GNSS卫星状态,把系统的GnssStatus转换为卫星列表
 */
public class CldLocationGpsStatus {
	private List<CldLocationGpsSatellite> mSatellites = new ArrayList<CldLocationGpsSatellite>();

	public void setGpsStatus(GnssStatus status) {
		// The list is cleared before the null check, so a null status leaves zero satellites
		// rather than stale ones.
		mSatellites.clear();
		if (status == null) {
			return;
		}
		// GnssStatus svid becomes the PRN and its carrier-to-noise density in dB-Hz becomes the
		// SNR.
		for (int i = 0; i < status.getSatelliteCount(); i++) {
			mSatellites.add(new CldLocationGpsSatellite(status.getSvid(i), status.getCn0DbHz(i),
					status.getElevationDegrees(i), status.getAzimuthDegrees(i), status.usedInFix(i)));
		}
	}

	public int getMaxSatellites() {
		return mSatellites.size();
	}

	public Iterable<CldLocationGpsSatellite> getSatellites() {
		return mSatellites;
	}
}
