/*
 * A polyline overlay holding world points, fill, border and width styling, and an optional
 * texture. Most style fields are public with only some getters, so styling is set by writing the
 * fields directly.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 折线：无纹理时按填充色画线，纹理可为Bitmap或图片资源id(Integer)
 */
public class MapPolyLine extends Overlay {
    public int mFillColor;
    public int mborderColor;
    public int mborderWidth;
    public int mLineWidth;
    public Object mTexture;
    /**
     * The getter and setter share this list by reference, and setCldWorldPoints can replace it
     * with null.
     */
    private ArrayList<HPDefine.HPWPoint> mPoints = new ArrayList<HPDefine.HPWPoint>();

    public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
        return mPoints;
    }

    public void setCldWorldPoints(ArrayList<HPDefine.HPWPoint> points) {
        mPoints = points;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public Object getTexture() {
        return mTexture;
    }
}
