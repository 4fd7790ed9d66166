/*
 * Plans with a given parameter set. It applies the set's truck settings to the engine when
 * present, then returns the engine's plan result, or -1 for a null set.
 */
package com.belbetra.nv.route;

import com.belbetra.nv.route.entity.RoutePlanParam;

/**
 * 渣土车(车辆类型 2)路线规划：用保存的规划参数带车辆参数直接规划
 */
class JJRoute {
    static RoutePlanParam mRoutePlanParam;

    static int planRoute(RoutePlanParam param) {
        if (param == null) {
            return -1;
        }
        if (param.truckSetting != null) {
            CldRoute.routePlanApi.setTruckParams(param.truckSetting);
        }
        return CldRoute.routePlanApi.plan(param.planMode, param.planOption);
    }
}
