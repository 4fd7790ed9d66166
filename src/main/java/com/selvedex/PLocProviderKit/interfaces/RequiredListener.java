/*
 * Callback taking an int status for changes in external device connection state.
 */
package com.selvedex.PLocProviderKit.interfaces;

public interface RequiredListener {

	public void onExtDeviceConnectStateChanged(int status);
}
