/*
 * Marker parameters: an image descriptor, z-index, screen offsets, rotation, alpha and an extra
 * Bundle, with getters and one chainable setter for the y offset.
 */
package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

/**
 * 标注参数
 */
public class MarkerOptions {
    /**
     * Assigned only here, so getImageDesc() never returns null.
     */
    private MarkImageDesc mImageDesc = new MarkImageDesc();
    private int mZIndex = 0;
    private int mXOffset = 0;
    private int mYOffset = 0;
    private int mRotate = 0;
    private float mAlpha = 1.0f;
    /**
     * Has no initializer, so getExtraInfo() returns null.
     */
    private Bundle mExtraInfo;

    public MarkImageDesc getImageDesc() {
        return mImageDesc;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public int getXOffset() {
        return mXOffset;
    }

    public int getYOffset() {
        return mYOffset;
    }

    /**
     * 屏幕y方向偏移
     */
    public MarkerOptions yOffset(int yOffset) {
        // Returns this so that option calls can be chained.
        mYOffset = yOffset;
        return this;
    }

    public int getRotate() {
        return mRotate;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
