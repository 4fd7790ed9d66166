/*
 * Picks a planner builder from the engine's init-type bitmask and lets that builder create the
 * planner for the given parameters.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.route.planner.CldHYRoutePlannerBuilder;
import com.belbetra.nv.route.entity.RoutePlanParam;

/**
 * 按工程类型选择规划器：货车工程使用货车规划器
 */
public class CldRoutePlannerFactory {

    public static BaseCldRoutePlanner createRoutePlanner(RoutePlanParam routePlanParam) {
        CldRoutePlannerBuilder builder;
        // Bit 2 selects CldHYRoutePlannerBuilder: type 3 gives 3 & 2 = 2, so the HY builder is
        // used, while type 1 gives 0, so the default builder is used.
        if ((CldEngine.getInstance().enginInitType & 2) == 2) {
            builder = new CldHYRoutePlannerBuilder();
        } else {
            builder = new CldRoutePlannerBuilder();
        }
        return builder.createRoutePlanner(routePlanParam);
    }
}
