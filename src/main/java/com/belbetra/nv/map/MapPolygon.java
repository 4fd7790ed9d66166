/*
 * A polygon overlay holding its world points along with fill colour, border colour and border
 * width, all public fields with plain getters.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 多边形覆盖物
 */
public class MapPolygon extends Overlay {
    /**
     * Returned as is by getCldWorldPoints, so any edit made through the getter changes the shape.
     */
    public ArrayList<HPDefine.HPWPoint> mPoints = new ArrayList<HPDefine.HPWPoint>();
    public int mFillColor;
    public int mBorderColor;
    public int mBorderWidth;

    public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
        return mPoints;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }
}
