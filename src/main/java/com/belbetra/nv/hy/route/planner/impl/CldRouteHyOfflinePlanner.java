/*
 * Freight (truck) variant of the offline planner that hooks into the base planner's steps. plan
 * clears the current route and rejects the call with 24007 before delegating. The parameter check
 * additionally demands a truckSetting, and route setup frees the waybill route first. The engine
 * submit pushes the truck settings into routePlanApi before the base submit, and success refreshes
 * restriction data.
 */
package com.belbetra.nv.hy.route.planner.impl;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.impl.CldRouteOfflinePlanner;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;

public class CldRouteHyOfflinePlanner extends CldRouteOfflinePlanner {

    public CldRouteHyOfflinePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    @Override
    public int plan() {
        CldRoute.clearRoute();
        // The route is already cleared when this check runs, so a rejected call still loses the
        // current route. Bit 4 of enginInitType enables the check: for example, init type 5 gives
        // 5 & 4 = 4, and any key type other than 2 then returns 24007.
        if ((CldEngine.getInstance().enginInitType & 4) == 4 && CldKAuthcheckAPI.getInstance().getAkeyType() != 2) {
            return 24007;
        }
        return super.plan();
    }

    @Override
    protected int routePlanParamCheck() {
        // The base result is kept only when a truckSetting exists; a missing truckSetting forces
        // -1200 whatever the base check returned.
        int routeParamsError = super.routePlanParamCheck();
        if (routePlanParam.truckSetting == null) {
            routeParamsError = -1200;
        }
        return routeParamsError;
    }

    @Override
    protected void setCldRouteParams() {
        CldWayBillRoute.free();
        super.setCldRouteParams();
    }

    @Override
    protected int submitData2EnginCal() {
        if (routePlanParam.truckSetting != null) {
            // The weight is swapped temporarily and restored at the end, so the caller's
            // truckSetting keeps its weight. With both flags false, both engine calls see weight
            // 1. With only truckWeightPalyFlag true, setParams sees the real weight and
            // setTruckParams sees 1. With truckWeightFlag true, both see the real weight.
            short iTmpWeight = routePlanParam.truckSetting.iWeight;
            if (!routePlanParam.truckWeightFlag && !routePlanParam.truckWeightPalyFlag) {// 未启用，传递默认值
                routePlanParam.truckSetting.iWeight = 1;
            }
            routePlanApi.setParams(3, routePlanParam.truckSetting);
            
            routePlanApi.setTruckCalcRouteRule(0);
            
            if (!routePlanParam.truckWeightFlag) {
                routePlanParam.truckSetting.iWeight = 1;
            }else {
                routePlanParam.truckSetting.iWeight = iTmpWeight;
            }
            routePlanApi.setTruckParams(routePlanParam.truckSetting);//设置车型。车型规则和车牌号才能作用
            // Restores the caller's weight after both engine calls have taken their copy of the
            // setting.
            routePlanParam.truckSetting.iWeight = iTmpWeight;
        }
       // The base submit runs only after the truck parameters are in place, so the engine
       // calculates with them.
       return super.submitData2EnginCal();
    }
    
    @Override
    protected void onPlanSucess() {
        //刷新限行
        CldRouteLimit.getIns().refreshLimit();
        super.onPlanSucess();
    }
    
    @Override
    public RouteType getRouteType() {
        return RouteType.FREIGHT;
    }
}
