/*
 * Chooses which planner handles a request. Walk mode gets the walk planner and hides the JV
 * setting. Every other mode shows that setting and picks the online or offline planner from
 * planNetMode, the offline-calculation check or the network state.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.impl.CldRouteOfflinePlanner;
import com.belbetra.nv.route.planner.impl.CldRouteOnlinePlanner;
import com.belbetra.nv.route.planner.impl.CldRouteWalkPlanner;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldNvSetting;

public class CldRoutePlannerBuilder {

    /**
     * Throws IllegalArgumentException for a null request. Each call also sets the JV visibility as
     * a side effect.
     */
    public BaseCldRoutePlanner createRoutePlanner(RoutePlanParam routePlanParam) {
        if (routePlanParam == null) {
            throw new IllegalArgumentException("createRoutePlanner error,routePlanParam is null");
        }
        // Walk mode
        if (routePlanParam.planMode == CldRoute.RoutePlanMode.MOD_WALK) {
            CldNvSetting.setJVVisible(false);
            return new CldRouteWalkPlanner(routePlanParam);
        } else {
            CldNvSetting.setJVVisible(true);
        }
        // Choose the online or offline planner by the net mode
        int cldPlanNetMode = routePlanParam.planNetMode;
        switch (cldPlanNetMode) {
            case 0:
                return new CldRouteOfflinePlanner(routePlanParam);
            case 1:
                return new CldRouteOnlinePlanner(routePlanParam);
            case 2:
                // Mode 2 prefers the offline planner whenever isCanOffLineCalc allows it.
                if (CldRouteUtis.isCanOffLineCalc(routePlanParam)) {
                    return new CldRouteOfflinePlanner(routePlanParam);
                } else {
                    return new CldRouteOnlinePlanner(routePlanParam);
                }
            case 3:
                if (CldPhoneNet.isNetConnected()) {
                    return new CldRouteOnlinePlanner(routePlanParam);
                } else {
                    return new CldRouteOfflinePlanner(routePlanParam);
                }
            // Unknown net modes follow mode 3: online when connected, otherwise offline.
            default:
                if (CldPhoneNet.isNetConnected()) {
                    return new CldRouteOnlinePlanner(routePlanParam);
                } else {
                    return new CldRouteOfflinePlanner(routePlanParam);
                }
        }
    }
}
