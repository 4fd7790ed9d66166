/*
 * Singleton that ties WifiApOp to the UI. init registers a listener whose callbacks post messages
 * to one shared static handler. That handler forwards connection changes to HFModesManager. Once
 * navigation data is sent, it closes the progress opened by sendConnectedMessage and shows a
 * toast. No callbacks arrive until init has run.
 */
package com.belbetra.navicm.extended;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.belbetra.wifiap.WifiApOpListener;

import java.util.HashMap;

public class Hotline_ap {
	private static Hotline_ap hotline_ap = null;
	
	/*** 单例*/
	public static Hotline_ap getInstance() {
		if (hotline_ap == null) {
			hotline_ap = new Hotline_ap();
		}
		return hotline_ap;
	}
		
	public void init() {

		WifiApOp.setListener(new OnApStatusChangeListener());
	}
	

	
	private static class OnApStatusChangeListener implements WifiApOpListener {

		@Override
		public void onConnStatusChange(boolean bConnected) {
			// Posted with a 100 ms delay rather than handled here, so the UI work runs on the
			// handler's thread.
			handler.sendEmptyMessageDelayed(10126, 100);
		}

		@Override
		public void onNaviDataSended() {
			handler.sendEmptyMessage(10136);
		}
		
	}	

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so that thread must have one.
	 */
	private static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10126:
				HFModesManager.sendMessage(null, 10126, 0, null);
				break;
			case 10136:
				HFModesManager.closeProgress();
				Toast.makeText(NaviAppCtx.getAppContext(), "\u53d1\u9001\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	public void sendConnectedMessage(ProtocalData.ApPoiInfo poi,Context context){
		
		boolean isSendSucceed = WifiApOp.navigate(poi);
		if (isSendSucceed) {
			HFModesManager.showProgress("\u6b63\u5728\u53d1\u9001...");
		}else{

			Toast.makeText(context,
					"\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",
					Toast.LENGTH_SHORT).show();
		}
		
		// The event is reported whether or not the send succeeded, with poi.selType passed as
		// text.
		HashMap<String, String> evtParam = new HashMap<String, String>();
		evtParam.put("CMAP_NAVIGATE_TYPE", "" + poi.selType);
		NaviAppUtil.onUmengEvent("CMAP_NAVIGATE", evtParam);
	}
	
	
}
