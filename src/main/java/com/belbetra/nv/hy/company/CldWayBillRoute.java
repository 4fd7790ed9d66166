/*
 * Static, process-wide state of the current waybill route: the enterprise id, an active flag and
 * the planned corporate route info. The setter stores the reference it is given. free() resets all
 * three fields to null or false.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldCorpRouteInfo;

/**
 * 当前运单(企业)路线的状态
 */
public class CldWayBillRoute {
	/** 规划运单路线的企业ID */
	public static String enterpriseId;
	/** 服务端返回的是否为企业路线 */
	public static boolean isEnterpriseRouteActive;
	private static CldCorpRouteInfo mPlannedRoute;

	public static void setPlannedEnterpriseRoute(CldCorpRouteInfo routeInfo) {
		mPlannedRoute = routeInfo;
	}

	public static CldCorpRouteInfo getPlannedEnterpriseRoute() {
		return mPlannedRoute;
	}

	/** 清除运单路线状态 */
	public static void free() {
		mPlannedRoute = null;
		isEnterpriseRouteActive = false;
		enterpriseId = null;
	}
}
