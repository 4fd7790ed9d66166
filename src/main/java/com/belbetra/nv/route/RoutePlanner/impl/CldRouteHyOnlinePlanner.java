/*
 * Plans truck routes online on top of the online planner. plan sends the truck setting to the
 * engine as it is, with no weight substitution, and sets the native flag to 0 when the weight flag
 * is on and 1 when it is off. The parameter check returns -1200 when there is no truck setting. On
 * failure, a route result of 123 or -1 with license number type 8 becomes -1300, and every other
 * failure goes to the base hook. onPlanSucess only hands off to the base class.
 */
package com.belbetra.nv.route.RoutePlanner.impl;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.impl.CldRouteOnlinePlanner;

import hmi.packages.HPKintrAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

public class CldRouteHyOnlinePlanner extends CldRouteOnlinePlanner {

    public CldRouteHyOnlinePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    @Override
    protected int routePlanParamCheck() {
        int ret = super.routePlanParamCheck();
        if (routePlanParam.getTruckSetting() == null) {
            ret = -1200;
        }
        return ret;
    }

    @Override
    public int plan() {
        HPOSALDefine.HPTruckSetting truckSetting = this.routePlanParam.getTruckSetting();
        if (truckSetting != null) {
            CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setTruckParams(truckSetting);
            HPKintrAPI.setTruckParam(routePlanParam.isTruckWeightFlag() ? 0 : 1);
        }
        return super.plan();
    }

    @Override
    protected int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
        int ecode = errCode;
        HPOSALDefine.HPTruckSetting truckSetting = routePlanParam.getTruckSetting();
        // This uses the same mapping as the offline truck planner, but no weight needs to be
        // restored here.
        if ((123 == errInfo.getRpRet() || -1 == errInfo.getRpRet()) && truckSetting != null && truckSetting.getLicenseNumberType() == 8) {
            ecode = -1300;
        } else {
            ecode = super.onPlanFail(errCode, errInfo);
        }
        return ecode;
    }

    @Override
    protected void onPlanSucess() {
        super.onPlanSucess();
    }

}
