/*
 * Callback receiving an array of SatelliteData entries in a single call.
 */
package com.selvedex.PLocProviderKit.interfaces;

import com.selvedex.PLocProviderKit.util.SatelliteData;

public interface SatelliteListener {
	
	public void onRecive(SatelliteData[] m_sd);
	
}
