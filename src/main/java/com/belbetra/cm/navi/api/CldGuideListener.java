/*
 * Default ICldGuideListener that turns guidance events into UI actions. Arrival plays a coupon
 * voice prompt when discounts are enabled, the network is connected and coupons were fetched, and
 * both arrival and cancel clear the cloud destination. Pass-point arrivals adjust TMC icon
 * markers, and yawing replan events show or close a progress dialog and post message codes to the
 * current mode.
 */
package com.belbetra.cm.navi.api;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.huddefine.HudGuideInfo;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPGuidanceAPI;

public class CldGuideListener implements ICldGuideListener {
	
	@Override
	public void onArriveDest(Object arg1) {
		//折扣优惠 播报语音
		if (HMIModeUtils.initializationBeansKey != null && HMIModeUtils.initializationBeansKey.isDiscountSalesValue() && NaviAppUtil.isNetConnected()) {
			if (HMIGroupsCoupons.isGetCoupons) {
				HMIGroupsCoupons hmiGroupsCoupons = HMIGroupsCoupons.getInstatnce();
				String playVoiceStr = hmiGroupsCoupons.getCouponsPlayVoiceStr();
				if(!TextUtils.isEmpty(playVoiceStr)){
				
					// The prompt is sent with a 3500 ms delay; the destination below is cleared
					// whether or not the prompt plays.
					HFModesManager.sendMessageDelayed(null, 10096, playVoiceStr, null, 3500L);
				}
			}
		}
		CldCloudDestination.getInstance().clearDestination();
	}
	
	@Override
	public void onArriveDestNear() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onCancle() {
		CldCloudDestination.getInstance().clearDestination();
	}

	@Override
	public void onArrivePass(Object arg1) {
		if (CldKtmcUtil.isDrawTMCIcon) {
			// arg1 must be an arrival params object here; emulated arrivals only hide the symbol,
			// while real ones mark it deleted.
			HPGuidanceAPI.HPGDNTFParamsArrival ptParams = (HPGuidanceAPI.HPGDNTFParamsArrival) arg1;
			if (ptParams.isBlEmu()) {
				ptParams.setShowSymbol(false);
			}
			else {
				ptParams.setDeleted(true);
			}
		}
	}

	@Override
	public void onHudUpdate(HudGuideInfo guideInfo) {
	}

	@Override
	public void onYaWingPlanStart() {
		// Shows the progress dialog only if none is up, then notifies the current mode; failure
		// and success both close the dialog.
		if (!HFModesManager.isShowingProgress()) {
			HFModesManager.showProgress("正在重新计算路径，请稍候...");
		}
		HFModesManager.getCurrentMode().sendMessage(10160, null);

	}

	@Override
	public void onYaWingPlanFail(int errCode) {
		HFModesManager.closeProgress();
		HFModesManager.getCurrentMode().sendMessage(10162, errCode);
	}

	@Override
	public void onYaWingPlanSuccess() {
		HFModesManager.closeProgress();
		HMIModeUtils.playSystemWarningSound();
		HFModesManager.getCurrentMode().sendMessage(10161, null);
	}
}
