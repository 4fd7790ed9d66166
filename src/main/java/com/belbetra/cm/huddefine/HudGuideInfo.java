/*
 * Carries one HUD guidance update: the guidance API's navigation info object plus a flag choosing
 * between sending road data and a no-route message. It is serializable, and its plain accessors
 * store values without any validation.
 */
package com.belbetra.cm.huddefine;

import hmi.packages.HPGuidanceAPI;

import java.io.Serializable;

public class HudGuideInfo implements Serializable {
    private static final long   serialVersionUID = 1L;

    /**
     * HMI组件内部导航完成信息
     */
    private HPGuidanceAPI.HPGDInfo   gdInfo;

    /**
     * 是否有路径，为true时，发送道路数据；为false，发送“没有规划路线”消息
     */
    private boolean             isHaveRoute;

    public HPGuidanceAPI.HPGDInfo getGdInfo() {
        return gdInfo;
    }

    public void setGdInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
        this.gdInfo = gdInfo;
    }

    public boolean isHaveRoute() {
        return isHaveRoute;
    }

    public void setHaveRoute(boolean isHaveRoute) {
        this.isHaveRoute = isHaveRoute;
    }
    
}
