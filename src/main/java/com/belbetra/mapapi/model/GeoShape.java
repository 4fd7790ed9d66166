/*
 * One shape line, kept as an ordered list of LatLng points that starts empty.
 */
package com.belbetra.mapapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条形状线的坐标点
 */
public class GeoShape {

    public List<LatLng> latLngs = new ArrayList<LatLng>();
}
