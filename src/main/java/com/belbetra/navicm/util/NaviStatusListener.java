/*
 * Handles guidance arrival notifications. Arrival at a waypoint changes the arrival parameters
 * when KClanKTMCHelper.isDrawTMCIcon is set. Arrival at the destination may post a delayed coupon
 * voice message.
 */
package com.belbetra.navicm.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;

import hmi.packages.HPGuidanceAPI;

public class NaviStatusListener implements
        HPGuidanceAPI.HPOnNotifyInterface {

    //到达途经点
    public static int ARRIVE_PASS = 0;
    //到达终点
    public static int ARRIVE_DST = 1;

    @Override
    public boolean onNotify(int iType, Object pObject) {
        if (iType == ARRIVE_PASS) {
            if (KClanKTMCHelper.isDrawTMCIcon) {
                // For this type pObject must be an HPGDNTFParamsArrival; any other object would
                // throw ClassCastException.
                HPGuidanceAPI.HPGDNTFParamsArrival ptParams = (HPGuidanceAPI.HPGDNTFParamsArrival) pObject;
                // In an emulated run only the symbol is hidden; otherwise the waypoint entry is
                // marked deleted.
                if (ptParams.isBlEmu()) {
                    ptParams.setShowSymbol(false);
                } else {
                    ptParams.setDeleted(true);
                }
            }
        } else if (iType == ARRIVE_DST) {
            // All four conditions must hold; the null check comes first, so isDiscountSalesValue
            // is never called on null.
            if (HMIModeUtils.initializationBeansKey != null
                    && HMIModeUtils.initializationBeansKey.isDiscountSalesValue()
                    && NaviAppUtil.isNetConnected() && HMIGroupsCoupons.isGetCoupons) {
                HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
                final String voiceStr = groupsCoupons.getCouponsPlayVoiceStr();
                if (!TextUtils.isEmpty(voiceStr)) {
                    // Message 10091 is posted after 3500 ms, and only when there is text to speak.
                    HFModesManager.sendMessageDelayed(null,
                            10091,
                            voiceStr, null, 3500L);
                }
            }
        }
        // Every path ends here, so every notification type gets false.
        return false;
    }
}
