/*
 * Receiver that calls WifiApOp.isConnected() and, when it returns true, reads the shared settings
 * bean into a local without changing any state; the nested listener has an empty selection
 * callback.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.wifiap.WifiApOp;

public class CldConnectedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiApOp.isConnected()) {
			InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		}

	}

	public class connectedClickListener implements HMIModeUtils.OnAlertSelectId {
		@Override
		public void onDialogItemClick(int id, int which) {
		}
	}
}
