/*
 * Offline planning hooks for the base planner. The parameter check adds a test that the request
 * can be calculated offline. Planning start passes the offline map version to the suggested-route
 * overpass data. Success does nothing, and a failure code is returned unchanged.
 */
package com.belbetra.nv.route.planner.impl;

import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.planner.CldRoutePlanner;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.utils.CldRouteUtis;

import hmi.packages.HPRoutePlanAPI;

public class CldRouteOfflinePlanner extends CldRoutePlanner {

    public CldRouteOfflinePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    @Override
    protected int routePlanParamCheck() {
        int ret = super.routePlanParamCheck();
        if (ret == 0) {
            // This runs only when the base check returned 0, so a base error code is kept. When
            // offline calculation is not possible the result is -1200.
            ret = CldRouteUtis.isCanOffLineCalc(routePlanParam) ? 0 : -1200;
        }
        return ret;
    }

    @Override
    public int plan() {
        return super.plan();
    }

    @Override
    protected void onPlanStart() {
        // The start hook gives the offline map's version, not the online one.
        CldMapApi.setSugRouteOverpassJVMapVersion(CldMapLoader.getOfflineMapver());
    }

    @Override
    protected void onPlanSucess() {

    }

    @Override
    protected int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
        return errCode;
    }

}
