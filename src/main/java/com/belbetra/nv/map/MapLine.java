/*
 * A line overlay holding its world points along with colour and width settings. The fields are
 * public and the getters return them directly.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 两点线段覆盖物
 */
public class MapLine extends Overlay {
    /**
     * getCldWorldPoints returns this list itself, so a caller's changes to it alter what is drawn.
     */
    public ArrayList<HPDefine.HPWPoint> mPoints = new ArrayList<HPDefine.HPWPoint>();
    public int mFillColor;
    public int mBorderColor;
    public int mLineWidth;
    public int mborderWidth;

    public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
        return mPoints;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public int getborderWidth() {
        return mborderWidth;
    }
}
