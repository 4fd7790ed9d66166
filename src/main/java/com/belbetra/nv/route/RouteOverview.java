package com.belbetra.nv.route;

/**
 * 路线方案概览
 */
public class RouteOverview {
    /** 主要道路描述 */
    public String routeDesc;
    /** 收费总额 */
    public int routeCost;
    /** 红绿灯数 */
    public int trafficLightNum;
    /** 方案标签 */
    public String routeTag;
}
