/*
 * Reacts to screen and map broadcasts: on screen off or on it sets whether navigation voice may
 * play from the call state kept by CldPhoneStateReceiver, then forwards a message to the current
 * mode widget; map_update resumes and redraws the map widget given to the constructor.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.more.VoiceTipPreUtil;
import com.belbetra.nv.setting.CldNvSetting;

public class ScreenChangeReceiver extends BroadcastReceiver {

	private HFMapWidget	mMapWidget;

	public ScreenChangeReceiver(HFMapWidget mapWidget) {
		this.mMapWidget = mapWidget;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			// Voice stays on with the screen off only if voice tips are enabled and no call is in
			// progress; otherwise it is turned off.
			if(VoiceTipPreUtil.isVoiceTip() && CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE){
				CldNvSetting.setPlayVoice(true);
			}else{
				CldNvSetting.setPlayVoice(false);
				Log.w("setPlayVoice", "setPlayVoice false [ACTION_SCREEN_OFF]");
				
			}
			mode.sendEmptyMessage(2251);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			// Screen on only turns voice back on when idle; during a call the setting is left as
			// it is.
			if(CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE){
				CldNvSetting.setPlayVoice(true);
			}
			mode.sendEmptyMessage(2250);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
		
			HFModeWidget mode = HFModesManager.getCurrentMode();
			mode.sendEmptyMessage(2252);

		} else if ("map_update".equals(action)) {
			// 刷新地图
			if (null != mMapWidget) {
				mMapWidget.onResume();
				mMapWidget.update(true);
			}

		}
	}

}
