/*
 * On the matching action, shows dialog 64 on the foreground screen and remembers the receiver's
 * context. When button 0 is chosen, it sorts the address book, takes its last entry, turns that
 * entry's point into a k-code and sends it as a connected message over the hotline through the
 * saved context.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPSysEnv;

public class TurnToDeviceReceiver extends BroadcastReceiver implements HMIModeUtils.OnAlertSelectId{

	/**
	 * Set only in onReceive and read later in the dialog callback; it holds the context of the
	 * last broadcast that showed the dialog.
	 */
	private Context context=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			// A null action throws here and the catch drops the broadcast silently.
			if (intent.getAction().equals("senddatatoadvice_broadcasereceiver")) {
				System.out.println("跳转到发送数据界面11111113333");
				if (NaviAppCtx.getCurrentContext() != null) {
					this.context=context;
					CldCustomDialogUtil.showDialog(NaviAppCtx.getCurrentContext(), 64, this);
				}
			}
		} catch (Exception e) {
		} 
	}
	
	@Override
	public void onDialogItemClick(int iDialogId, int btnId) {
		 System.out.println("whichButtonwhichButton");
		if (64 == iDialogId) {
			// Only button 0 does anything; every other button just closes the flow.
			if (btnId==0) {
				HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
	              HPAddressBookAPI mAddrBookAPI = mSysEnv.getAddrBookAPI();
	            
	            // The returned count is the bound for the index read below; a count of 0 sends
	            // nothing.
	            int count = mAddrBookAPI.search(-1, "", 0, null);
	            mAddrBookAPI.sort(0, true);
	            
	            HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();
	            if (count>0) {
	            	// Takes the last entry after sorting: with count 3 it reads index 2.
	            	mAddrBookAPI.getItem(count-1, item);
					ProtocalData.ApPoiInfo point = new ProtocalData.ApPoiInfo();
					point.name = item.getName();
					String kCode = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(item.getPoint());
					point.kcode = kCode;
					point.selType = 1;
					// Without a context from onReceive, the point is built but not sent.
					if (context != null) {
						Hotline_ap.getInstance().sendConnectedMessage(point,
								context);
					}
					
	            }
			
			}
		}
	}

}
