/*
 * Freight (truck) variant of the online planner that overrides the base planner's steps. plan
 * rejects with 24007 when engine init bit 4 is set and the auth key type is not 2; it then pushes
 * the truck settings and delegates. submitData2EnginCal pushes the truck settings again before the
 * base submit. Like the offline variant, it demands a truckSetting, frees the waybill route before
 * route setup and refreshes restriction data on success.
 */
package com.belbetra.nv.hy.route.planner.impl;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.impl.CldRouteOnlinePlanner;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;

/**
 * 在线路线规划 
 *
 */
public class CldRouteHyOnlinePlanner extends CldRouteOnlinePlanner{
    
    public CldRouteHyOnlinePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }
    
    @Override
    protected int routePlanParamCheck() {
        int routeParamsError = super.routePlanParamCheck();
        // A missing truckSetting overrides the base check result with -1200.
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
    public int plan() {
        // Unlike the offline variant, this method does not clear the existing route, so a rejected
        // call leaves it in place.
        if ((CldEngine.getInstance().enginInitType & 4) == 4 && CldKAuthcheckAPI.getInstance().getAkeyType() != 2) {
            return 24007;
        }
        // Truck parameters are pushed before the base plan runs and again at engine submit, so
        // each step sees the current truckSetting.
        setTruckParams();
        return super.plan();
    }
    
    @Override
    protected int submitData2EnginCal() {
        setTruckParams();
        return super.submitData2EnginCal();
    }
    
    /**
     * Feeds the truckSetting to routePlanApi with a temporary weight. Weight 1 replaces the real
     * weight for setParams when neither weight flag is set, and for setTruckParams unless
     * truckWeightFlag is set. The original weight is restored afterwards, so the caller's object
     * is unchanged. A null truckSetting makes this a no-op.
     */
    private void setTruckParams(){
        if (routePlanParam.truckSetting != null) {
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
            routePlanParam.truckSetting.iWeight = iTmpWeight;
        }
    }
    
    @Override
    public RouteType getRouteType() {
        return RouteType.FREIGHT;
    }

    @Override
    protected void onPlanSucess() {
        //刷新限行
        CldRouteLimit.getIns().refreshLimit();
        super.onPlanSucess();
    }
}
