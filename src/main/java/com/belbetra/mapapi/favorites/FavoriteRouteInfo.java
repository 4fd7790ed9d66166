/*
 * Plain holder of a saved route: name, endpoints, optional pass points, route type and transit
 * plan mode.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.mapapi.model.CoordinatePoint;

import java.util.List;

/**
 * 收藏的路线
 */
public class FavoriteRouteInfo {

    /** 路线名称 */
    public String routeName = "";

    public CoordinatePoint start;

    public CoordinatePoint destination;

    /** 途经点，没有时为null */
    public List<CoordinatePoint> passPoints;

    /** 路线类型：0驾车，1公交，2步行 */
    public int type;

    /** 公交规划方式 */
    public int planMode;
}
