/*
 * Chooses the route planner for one request and sets the JV visibility flag in CldNvSetting to
 * match. Checks run in a fixed order: a null parameter throws, planMode 32 gives the walk planner
 * with JV hidden, and a non-null enterpriseParam gives the waybill planner. Otherwise planNetMode
 * picks offline (0), online (1), or offline-if-possible (2), and 3 or any other value follows the
 * live network state. In every network branch, a truck request that carries a truckSetting gets
 * the freight ("Hy") subclass instead of the plain planner.
 */
package com.belbetra.nv.hy.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.hy.company.CldRouteWayBillPlanner;
import com.belbetra.nv.hy.route.planner.impl.CldRouteHyOfflinePlanner;
import com.belbetra.nv.hy.route.planner.impl.CldRouteHyOnlinePlanner;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.BaseCldRoutePlanner;
import com.belbetra.nv.route.planner.CldRoutePlannerBuilder;
import com.belbetra.nv.route.planner.impl.CldRouteOfflinePlanner;
import com.belbetra.nv.route.planner.impl.CldRouteOnlinePlanner;
import com.belbetra.nv.route.planner.impl.CldRouteWalkPlanner;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldNvSetting;

public class CldHYRoutePlannerBuilder extends CldRoutePlannerBuilder{
    
    @Override
    public BaseCldRoutePlanner createRoutePlanner(RoutePlanParam routePlanParam) {
        // Throws before any setting is touched, so a bad call leaves JV visibility unchanged.
        if (routePlanParam == null) {
            throw new IllegalArgumentException("createRoutePlanner error,routePlanParam is null");
        }
        // Walk mode is tested first, so a walk request that also carries enterpriseParam or truck
        // data still gets the walk planner.
        if (routePlanParam.planMode == 32) {
            CldNvSetting.setJVVisible(false);
            return new CldRouteWalkPlanner(routePlanParam);
        }
        // A waybill request ignores planNetMode and the truck flags entirely.
        if (null != routePlanParam.enterpriseParam) {
            CldNvSetting.setJVVisible(true);
            return new CldRouteWayBillPlanner(routePlanParam);
        }
        CldNvSetting.setJVVisible(true);
        switch (routePlanParam.planNetMode) {
        case 0:
            // Inside this guard truckSetting is non-null, so the ternary always yields the freight
            // offline planner; isTruck without a truckSetting falls through to the plain planner.
            if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                return routePlanParam.truckSetting == null ? new CldRouteOfflinePlanner(routePlanParam) : new CldRouteHyOfflinePlanner(routePlanParam);
            }
            return new CldRouteOfflinePlanner(routePlanParam);
        case 1:
            if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                return routePlanParam.truckSetting == null ? new CldRouteOnlinePlanner(routePlanParam) : new CldRouteHyOnlinePlanner(routePlanParam);
            }
            return new CldRouteOnlinePlanner(routePlanParam);
        case 2:
            // Mode 2 prefers offline calculation and goes online only when CldRouteUtis says the
            // request cannot be computed offline.
            if (!CldRouteUtis.isCanOffLineCalc(routePlanParam)) {
                if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                    return routePlanParam.truckSetting == null ? new CldRouteOnlinePlanner(routePlanParam) : new CldRouteHyOnlinePlanner(routePlanParam);
                }
                return new CldRouteOnlinePlanner(routePlanParam);
            }
            if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                return routePlanParam.truckSetting == null ? new CldRouteOfflinePlanner(routePlanParam) : new CldRouteHyOfflinePlanner(routePlanParam);
            }
            return new CldRouteOfflinePlanner(routePlanParam);
        // Mode 3 and any unrecognised mode decide by network connectivity at the moment of the
        // call, e.g. planNetMode 7 with no connection gives an offline planner.
        case 3:
        default:
            if (!CldPhoneNet.isNetConnected()) {
                if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                    return routePlanParam.truckSetting == null ? new CldRouteOfflinePlanner(routePlanParam) : new CldRouteHyOfflinePlanner(routePlanParam);
                }
                return new CldRouteOfflinePlanner(routePlanParam);
            } else {
                if (routePlanParam.isTruck && null != routePlanParam.truckSetting) {
                    return routePlanParam.truckSetting == null ? new CldRouteOnlinePlanner(routePlanParam) : new CldRouteHyOnlinePlanner(routePlanParam);
                }
                return new CldRouteOnlinePlanner(routePlanParam);
            }
        }
    }

}
