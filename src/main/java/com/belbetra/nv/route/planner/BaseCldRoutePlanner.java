/*
 * Base for route planners. The constructor keeps the caller's parameter object by reference and
 * fetches the engine route API once from the environment, so both stay fixed unless a subclass
 * reassigns the protected fields. Subclasses supply planning, the parameter check, the start,
 * success and failure hooks, destroy, and their route type.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

/**
 * 路线规划器基类
 */
public abstract class BaseCldRoutePlanner {
    protected RoutePlanParam routePlanParam;
    protected HPRoutePlanAPI routePlanApi;

    protected BaseCldRoutePlanner(RoutePlanParam routePlanParam) {
        this.routePlanParam = routePlanParam;
        this.routePlanApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
    }

    /** 规划，返回0成功 */
    public abstract int plan();

    /** 参数检查，返回0表示可以规划 */
    protected abstract int routePlanParamCheck();

    protected abstract void onPlanStart();

    protected abstract void onPlanSucess();

    /** 规划失败，返回最终错误码 */
    protected abstract int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo);

    public abstract int destroy();

    public abstract RouteType getRouteType();
}
