/*
 * Callback interface a location source calls with each position fix and with satellite status
 * arrays.
 */
package com.belbetra.location;

public interface CldLocationChangeListener {
	void onLocationChange(int iFlag, double dLon, double dLat, int iRadius, 
			double dHeight, float fSpeed, long lTime, float fAchimuthAngle);
	void onSatelliteStatusChange(int satNumber, int sprn[],
						float snr[], 
						float elevation[], 
						float azimuth[]);
}
