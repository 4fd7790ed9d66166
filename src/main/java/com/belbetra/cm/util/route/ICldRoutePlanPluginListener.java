/*
 * Callbacks for a route plan plugin, each given the plan request; start also receives a refresh
 * flag, and failure a reason code with error info.
 */
package com.belbetra.cm.util.route;

import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

/**
 * 路线规划插件监听器。
 */
public interface ICldRoutePlanPluginListener {

	void onRoutePlanStart(RoutePlanParam param, boolean refresh);

	void onRoutePlanSucess(RoutePlanParam param);

	void onRoutePlanFail(int nReason, HPRoutePlanAPI.HPRPErrorInfo info, RoutePlanParam param);

	void onRoutePlanCancle(RoutePlanParam param);

}
