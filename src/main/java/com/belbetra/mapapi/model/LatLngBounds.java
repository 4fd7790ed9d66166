/*
 * Rectangle given by its northeast and southwest corners, both non-null 0,0 points by default.
 */
package com.belbetra.mapapi.model;

/**
 * 矩形范围：东北角与西南角
 */
public class LatLngBounds {

    public LatLng northeast = new LatLng();

    public LatLng southwest = new LatLng();
}
