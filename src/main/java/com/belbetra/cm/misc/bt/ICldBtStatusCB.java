/*
 * Connection and discovery events from the Bluetooth manager. CldBTService implements them by
 * turning each event into a status code that its timer later broadcasts.
 */
package com.belbetra.cm.misc.bt;

import com.belbetra.bluetooth.CldBluetoothDevice;

public interface ICldBtStatusCB {
	public void onConnecting(CldBluetoothDevice device);
	
	public void onConnected(CldBluetoothDevice device);
	
	public void onDisconnected(CldBluetoothDevice device);
	
	public void onConnectFailed(CldBluetoothDevice device);
	
	public void onDiscoveryStart();

	public void onDiscoveryFinished();
}
