/*
 * Contract for a HUD navigation output, with paired init and unInit lifecycle calls, one send
 * method per kind of data (guidance, GPS, traffic, status code, route POIs) and a version query.
 */
package com.belbetra.cm.huddefine;

import java.util.ArrayList;

public interface HudNaviInterface {

    public void init();
	
    public void unInit();

    public void sendGuideInfo(HudGuideInfo guideInfo);

    public void sendGpsInfo(HudGpsInfo gpsInfo);

    public void sendTraffic(HudTraffic traffic);

    public void sendNaviStatus(int naviStatus);
    
    public void sendRoutePoi(ArrayList<CldNearByPoiBean> routePoiList);
    
    public String getVersion();
    
}
