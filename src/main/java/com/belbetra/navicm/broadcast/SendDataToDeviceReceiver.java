/*
 * Pops up dialog 26 on the foreground screen when the broadcast arrives and, once a button is
 * chosen, starts a full data sync in one of two directions.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.util.CldCustomDialogUtil;

public class SendDataToDeviceReceiver extends BroadcastReceiver implements HMIModeUtils.OnAlertSelectId{


	public void onReceive(Context context, Intent intent) {
		try {
			// With no foreground context the broadcast is dropped and no dialog is shown.
			if (NaviAppCtx.getCurrentContext()!=null) {
				//选择发送全部还是路线\参数\设置\常用路线数据   
				CldCustomDialogUtil.showDialog(NaviAppCtx.getCurrentContext(), 26, this);
			}
		
		} catch (Exception e) {
		}		
	}



	@Override
	public void onDialogItemClick(int iDialogId, int btnId) {
		System.out.println("whichButtonwhichButton");
		if (26 == iDialogId) {
			// Both branches mark syncing with flag 1 first; button 1 loads collected data from the
			// cloud, and any other button id runs a full sync.
			if (btnId == 1){
				//同步设备数据
				CldSynchUtil.getInstance().setSynchingFlag(1);
				CldFavorites.loadDateCollectedCloud(CldFavorites.SynchType.SYNCH_ALL);
				
			}else{
				CldSynchUtil.getInstance().setSynchingFlag(1);
				CldFavorites.sync(CldFavorites.SynchType.SYNCH_ALL);
				
			}
		}
	}
}
