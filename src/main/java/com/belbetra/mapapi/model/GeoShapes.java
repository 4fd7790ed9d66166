/*
 * Set of GeoShape lines that starts as an empty ArrayList, so callers can add to it directly.
 */
package com.belbetra.mapapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 形状集合
 */
public class GeoShapes {

    public List<GeoShape> shapes = new ArrayList<GeoShape>();
}
