/*
 * Guide observer for freight navigation that forwards every guidance event to its parent
 * unchanged, except that arrival at the destination and interruption of guidance first clear the
 * limit-drive flag in the route preferences. That flag is set when the user agrees to re-plan
 * while ignoring driving restrictions, so clearing it here ends the override when that trip ends.
 */
package com.belbetra.hy.listener;

import android.os.Bundle;

import com.belbetra.cm.listener.CldGuideObserver;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.guide.CldHudInfo;

public class CldHyGuideObserver extends CldGuideObserver {

    public CldHyGuideObserver() {
        super();
    }

    @Override
    public void onCityChange(String oldCityName, String newCityName) {
        super.onCityChange(oldCityName, newCityName);
    }

    @Override
    public void onYaWingPlanSuccess(Bundle bundle) {
        super.onYaWingPlanSuccess(bundle);
    }

    @Override
    public void onCancle() {
        super.onCancle();
    }

    @Override
    public void onArriveDest(Object lparam) {
        CldRoutePreUtil.setLimitDrive(false);
        super.onArriveDest(lparam);
    }

    @Override
    public void onInterrupt() {
        CldRoutePreUtil.setLimitDrive(false);
        super.onInterrupt();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHudUpdate(CldHudInfo cldHudinfo) {
        super.onHudUpdate(cldHudinfo);
    }

}
