/*
 * Callbacks that CldBroadcast's four receivers forward to, one per broadcast kind; the SMS
 * callback also passes the broadcast's result code.
 */
package com.belbetra.navicm.broadcast;

import android.content.Context;
import android.content.Intent;

public interface CldBroadCastListener {
	
	public void onMediaRemoved(Context context, Intent intent);
	
	public void onSmsSended(Context context, Intent intent, int resultCode);
	
	public void onBatteryStateChanged(Context context, Intent intent);
	
	public void onNetworkStateChanged(Context context, Intent intent);
	
}
