/*
 * Named point whose name starts empty and whose location starts as a 0,0 LatLng.
 */
package com.belbetra.mapapi.model;

/**
 * 带名称的坐标点（路线的起点、终点、途经点）
 */
public class CoordinatePoint {

    public String name = "";

    public LatLng location = new LatLng();
}
