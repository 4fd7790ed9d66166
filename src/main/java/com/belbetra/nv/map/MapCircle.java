/*
 * A circle overlay made of public style fields and matching getters: radius, smoothing level, fill
 * colour, border colour and border width.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.map.overlay.Overlay;

/**
 * 圆形覆盖物，半径为地图单位，平滑级别0-2
 */
public class MapCircle extends Overlay {
    public int mRadiusInMapUnits;
    /**
     * Expected to be between 0 and 2; nothing here checks the range.
     */
    public int mSmoothLevel;
    public int mFillColor;
    public int mBorderColor;
    public int mBorderWidth;

    public int getRadiusInMapUnits() {
        return mRadiusInMapUnits;
    }

    public int getSmoothLevel() {
        return mSmoothLevel;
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
