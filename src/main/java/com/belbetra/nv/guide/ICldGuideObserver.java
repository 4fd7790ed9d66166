package com.belbetra.nv.guide;

import hmi.packages.HPGuidanceAPI;

/**
 * Callback set for guidance events: start, interrupt, cancel, arrival, per-update guidance and HUD
 * data, district and city changes, overspeed, and YaWing plan status. An implementer must handle
 * every one.
 */
public interface ICldGuideObserver {
    public void onStart();
    public void onInterrupt();
    public void onArriveDestNear();
    public void onCancle();
    public void onGuideUpdate(HPGuidanceAPI.HPGDInfo gdInfo);
    public void onHudUpdate(CldHudInfo hudInfo);
    public void onDistrictChange(String city,int lNewDistrictID);
    public void onArrivePass(Object cityname);
    public void onArriveDest(Object cityname);
    public void onOverSpeed(int speed);
    
    /** 接到雅望的规划消息 **/
    public void onYaWingPlanStart();
    
    /** 雅望规划失败 **/
    public void onYaWingPlanFail(int result);
    
    /** 雅望规划成功 **/
    public void onYaWingPlanSuccess();
    
    /**
     * The new city name comes first, then the old one.
     */
    void onCityChange(String newCityName,String oldCityName);
}
