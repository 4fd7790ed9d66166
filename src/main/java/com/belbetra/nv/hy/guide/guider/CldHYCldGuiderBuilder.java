/*
 * Chooses the guider for a navigation type: waybill routes get the enterprise guiders for real and
 * simulated navigation, and every other case falls back to the base builder.
 */
package com.belbetra.nv.hy.guide.guider;

import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderBuilder;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.hy.company.CldERRealityGuider;
import com.belbetra.nv.hy.company.CldERSimulatelGuider;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;

public class CldHYCldGuiderBuilder extends CldGuiderBuilder {
    
    @Override
    public CldGuider createNavigator(final CldGuiderType navType) {
        // The route type comes from CldRoute's static field at creation time, so it must be set
        // before this call.
        RouteType rouType = CldRoute.routeType;
        if (rouType == RouteType.WAYBILL) { //运单模式产品定制引导模块
            switch (navType) {
            case REAL: // 真实导航
                
                return new CldERRealityGuider();
                
            case SIMULATE: // 模拟导航
                
                return new CldERSimulatelGuider();
                
            // Any other navigation type on a waybill route also uses the base builder.
            default:
                break;
            }
        }
        return super.createNavigator(navType);
    }
}
