/*
 * When the wifi AP broadcast arrives, reads the address book and sends the entry at the last
 * position after sorting, with its name and converted point, through CldHotLink as a connected
 * message.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPSysEnv;

public class CldWifiApOpReceiver extends BroadcastReceiver {
	public static final String ACTION_WIFIAPOP = "com.belbetra.cm.wifiap";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION_WIFIAPOP)) {
			HPSysEnv mHpSysEnv = CldNvBaseEnv.getHpSysEnv();
			HPAddressBookAPI addrAPI = mHpSysEnv.getAddrBookAPI();
			// The return value is used as the number of items, so when it is zero nothing is sent.
			int searchPos = addrAPI.search(-1, "", 0, null);
			addrAPI.sort(0, true);
			int totalCount = searchPos;
			HPAddressBookAPI.HPAddressBookItem addItem = new HPAddressBookAPI.HPAddressBookItem();
			if (totalCount > 0) {
				// The last index after sort(0, true) is read, so the sort order decides which
				// entry goes out.
				addrAPI.getItem(totalCount - 1, addItem);
				ProtocalData.ApPoiInfo mCollect = new ProtocalData.ApPoiInfo();
				mCollect.name = addItem.uiName;
				mCollect.kcode = mHpSysEnv.getCommonAPI().worldToKCode(addItem.getPoint());
				mCollect.selType = 1;
				if (context != null)
					CldHotLink.getInstance().sendConnectedMessage(mCollect, context);
			}
		}
	}

}
