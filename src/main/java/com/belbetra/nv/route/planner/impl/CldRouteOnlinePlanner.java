/*
 * Online planning hooks for the base planner. Planning start picks the map version for
 * suggested-route overpass data from the network type. On success, the hook reads the route count
 * from the engine's error info, highlights route 1 when at least one route exists, and records the
 * count. A failure code is returned unchanged.
 */
package com.belbetra.nv.route.planner.impl;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.planner.CldRoutePlanner;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

public class CldRouteOnlinePlanner extends CldRoutePlanner {

    public CldRouteOnlinePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    @Override
    public int plan() {
        return super.plan();
    }

    @Override
    protected int routePlanParamCheck() {
        return super.routePlanParamCheck();
    }

    @Override
    protected void onPlanStart() {
        // Network types 8 and 16 clear the version by passing null. Every other type uses the
        // online map version.
        if (CldPhoneNet.getNetworkType() == 8 || CldPhoneNet.getNetworkType() == 16)
            CldMapApi.setSugRouteOverpassJVMapVersion(null);
        else
            CldMapApi.setSugRouteOverpassJVMapVersion(CldMapLoader.getOnlineMapver());
    }

    @Override
    protected void onPlanSucess() {
        HPRoutePlanAPI.HPRPErrorInfo ret = new HPRoutePlanAPI.HPRPErrorInfo();
        // The route count is read from the engine's error info even though planning succeeded.
        routePlanApi.getErrorInfo(ret);
        int routeNum = ret.getRoutes();
        // With zero routes nothing is highlighted, but the count of 0 is still recorded.
        if (routeNum > 0)
            CldRoute.highlightMulRoute(1);
        CldRoute.setMultRouteMum(routeNum);
        CldLog.i("RP", "route num:" + ret.getRoutes());
    }

    @Override
    protected int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
        return errCode;
    }

}
