/*
 * On each connectivity change, reads the current network type from CldPhoneNet; type 0 is treated
 * as no network. After map init, a network clears the invalid-network flag in HPKintrAPI,
 * registers the device when no device id is held, and starts the online map version check if it
 * has not run yet; no network sets the flag. The download service, when present, is told the type
 * in every case.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_Map;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.ols.api.CldKAccountAPI;

import hmi.packages.HPKintrAPI;

public class CldNetConnectionChangeBroadcastReceiver extends BroadcastReceiver {
	private int mLastNetType = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			int netType = CldPhoneNet.getNetworkType();
			CldLog.d("网络变化:" + netType);

			if (NaviAppBL.isMapInit()) {
				if (netType != 0) {
					HPKintrAPI.setInvalidNetWork(0);
					if (CldKAccountAPI.getInstance().getDuid() == 0) {
						CldKAccountAPI.getInstance().deviceRegister();
					}
					if (!NaviAppBL.isOnlineChecked()) {
						CM_Mode_Map.checkOnlineMapVerion();
					}
				} else {
					HPKintrAPI.setInvalidNetWork(1);
				}
			}

			// 下载服务器网络状态改变
			if (CldModeD1.downLoadService != null) {
				CldModeD1.downLoadService.changeTaskStaticByNetStatic(netType);
			}
			mLastNetType = netType;
		}
	}
}
