/*
 * Maps a requested guider type to a new guider, consulting the current route type for real
 * guidance. A REAL request with a CAR, WALK or FREIGHT route gives a CldRealityGuider; any other
 * route type is logged and falls through to the SIMULATE case, returning a CldSimulatelGuider.
 */
package com.belbetra.nv.guide.guider;

import com.belbetra.log.CldLog;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;

/**
 * 导航建造者，用于创建导航实例。
 */
public class CldGuiderBuilder {

    /**
     * 根据传入的 <code>CldGuiderType</code> 类型创建相应类型的 <code>CldGuider</code> 对象。
     *
     * @param navigatorType 需要创建的导航实例。
     * @return CldGuider 导航实例。
     */
    public CldGuider createNavigator(CldGuiderType navigatorType) {
        RouteType type = CldRoute.routeType;
        switch (navigatorType) {
            case REAL:
                switch (type) {
                    case CAR:
                    case WALK:
                    case FREIGHT:
                        return new CldRealityGuider();
                }
                CldLog.e(CldRoute.TAG, "没有规划成功的路线！routeType:" + type);
                CldLog.e(CldRoute.TAG,
                        "isplanedRoute:" + CldRoute.isPlannedRoute());
            case SIMULATE:
                return new CldSimulatelGuider();
            default:
                break;
        }
        // Reached only for types other than REAL and SIMULATE.
        return null;
    }
}
