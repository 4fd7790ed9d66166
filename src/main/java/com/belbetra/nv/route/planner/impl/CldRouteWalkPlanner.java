/*
 * Walking-route planner. It adds no start step, returns a failure code unchanged, and draws the
 * walking marker after a successful plan.
 */
package com.belbetra.nv.route.planner.impl;

import com.belbetra.nv.route.CldWalkRoute;
import com.belbetra.nv.route.planner.CldRoutePlanner;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

public class CldRouteWalkPlanner extends CldRoutePlanner {

    public CldRouteWalkPlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    @Override
    protected void onPlanStart() {

    }

    @Override
    protected int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
        return errCode;
    }

    @Override
    protected void onPlanSucess() {
        CldWalkRoute.drawWalkMarker();
    }

}
