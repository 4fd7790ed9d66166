/*
 * Callbacks for a route plan's start, success, failure with an error code, or cancellation.
 */
package com.belbetra.nv.route.listener;

/**
 * 路线规划过程监听
 */
public interface IRoutePlanListener {
    void onRoutePlanStart();

    void onRoutePlanSucess();

    void onRoutePlanFail(int errCode);

    void onRoutePlanCancle();
}
