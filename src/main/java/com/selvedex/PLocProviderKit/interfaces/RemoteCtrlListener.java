/*
 * Single callback that receives a remote control key as an int id.
 */
package com.selvedex.PLocProviderKit.interfaces;

public interface RemoteCtrlListener {

	public void onReceiveRemoteCtrl(int keyId);
}
