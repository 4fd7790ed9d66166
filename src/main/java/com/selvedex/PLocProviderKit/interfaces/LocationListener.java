/*
 * Receives location data as an Android Location object or a String line.
 */
package com.selvedex.PLocProviderKit.interfaces;

import android.location.Location;

public interface LocationListener {

	public void onReceiveLocationInfo(Location location);
	public void onReceiveLocationInfo(String sentenceLine);

}
