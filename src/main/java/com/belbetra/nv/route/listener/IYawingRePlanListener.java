/*
 * Callbacks for an off-route replan: start, success, or failure with an error code.
 */
package com.belbetra.nv.route.listener;

/**
 * 偏航重算过程监听
 */
public interface IYawingRePlanListener {
    void onYaWingRePlanRouteStart();

    void onYaWingRePlanRouteSuccess();

    void onYaWingRePlanRouteFailed(int errCode);
}
