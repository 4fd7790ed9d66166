/*
 * Draws a truck restriction marker on the map at a given point, but only while navigation or
 * simulated navigation is running. It switches the map view to a drawing state with the global
 * base scale and the given angle, draws a base image and the restriction icon, then switches the
 * view back.
 */
package com.belbetra.hy.util;

import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CldHyMapSurround {
	
	public static void  drawRouteLimit(HPRoutePlanAPI.HPRPSuggestRestrictInfo mRestrictInfo, HPDefine.HPPoint point,short angle) {
	    // Outside both real and emulated navigation nothing is drawn.
	    if(!CldGuide.isInNaviStatus() && !CldGuide.isInNaviEmuStatus())
	        return;
	    final float scal =CldBaseGlobalvas.getInstance().baseScal;
	    if(point != null){
	        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
	        HPMapView mapView = hpSysEnv.getMapView();
            mapView.sameMapToDraw(-2, -2, scal, scal, angle);
            // Screen coordinates are narrowed to short before they are passed to the image calls.
            short x = (short) (point.x);
            short y = (short) (point.y);
            int limitType = CldLimitUtils.getLimitMainType(mRestrictInfo.RestrictFlag);
            int limitIcon = CldLimitUtils.getRouteLimitIcon(limitType);
            // A restriction type that maps to an icon id of zero or less draws nothing.
            if(limitIcon > 0){
                float nRscType = scal; 
                CldMapApi.drawPng(hpSysEnv, 50 * 16700, x, y, 256, angle, scal, nRscType);
                // The icon sits right of and above the base image, scaled with it; with scale 1.5
                // it moves 48 units right and 34 up, since 34.5 is truncated by the int cast.
                CldMapApi.drawPng(hpSysEnv, 100 * limitIcon, x + (int)(32 * scal),
                        y - (int)(23 * scal), 256, angle, scal, nRscType);
            }
            // Restores the 0, 0, 1, 1 state so later drawing does not keep the scaled setup.
            mapView.sameMapToDraw(0, 0, 1, 1, angle);
	    }
	}
}
