/*
 * Stand-in for the Pioneer location provider kit (an external Bluetooth GPS receiver). No such
 * device is ever found here: the kit reports no connected device, status 0 and no location, and
 * the registered listeners are kept but never called.
 */
package com.selvedex.PLocProviderKit;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;

import com.selvedex.PLocProviderKit.interfaces.LocationListener;
import com.selvedex.PLocProviderKit.interfaces.RemoteCtrlListener;
import com.selvedex.PLocProviderKit.interfaces.RequiredListener;
import com.selvedex.PLocProviderKit.interfaces.SatelliteListener;

import java.util.ArrayList;
import java.util.List;

public class PLocProviderKit {
	private final List<RequiredListener> mStatusListeners = new ArrayList<RequiredListener>();
	private final List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();
	private final List<RemoteCtrlListener> mRemoteCtrlListeners = new ArrayList<RemoteCtrlListener>();
	private final List<SatelliteListener> mSatelliteListeners = new ArrayList<SatelliteListener>();

	public void startLocProvider(Context context) {
	}

	public void stopLocProvider(Context context) {
	}

	public Location getLatestLocation() {
		return null;
	}

	public BluetoothDevice getConnectedDevice() {
		return null;
	}

	public int getExtDeviceConnectionStatus() {
		return 0;
	}

	public void registerGpsStatusListener(RequiredListener listener) {
		mStatusListeners.add(listener);
	}

	public void registerLocationListener(LocationListener listener) {
		mLocationListeners.add(listener);
	}

	public void registerRemoteCtrlListener(RemoteCtrlListener listener) {
		mRemoteCtrlListeners.add(listener);
	}

	public void registerSatelliteListener(SatelliteListener listener) {
		mSatelliteListeners.add(listener);
	}

	public void unregisterGpsStatusListener(RequiredListener listener) {
		mStatusListeners.remove(listener);
	}

	public void unregisterLocationListener(LocationListener listener) {
		mLocationListeners.remove(listener);
	}

	public void unregisterRemoteCtrlListener(RemoteCtrlListener listener) {
		mRemoteCtrlListeners.remove(listener);
	}

	public void unregisterSatelliteListener(SatelliteListener listener) {
		mSatelliteListeners.remove(listener);
	}

	public String getListenerInfo() {
		return "status:" + mStatusListeners.size() + " location:" + mLocationListeners.size()
				+ " remote:" + mRemoteCtrlListeners.size() + " satellite:" + mSatelliteListeners.size();
	}
}
