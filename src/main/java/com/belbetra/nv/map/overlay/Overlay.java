/*
 * Base overlay for markers, shapes and text. It holds a world position, a z order, visibility,
 * extra data as a Bundle or an object, and optional draw and click listeners. The position and
 * z-index setters return this so calls can be chained. mRect keeps the screen rectangle from the
 * latest draw: calcRect is the hook for filling it, and the base version leaves it unchanged.
 * resetRect empties it and isHit tests a tap against it, so an overlay that was cleared or never
 * measured gets no hits.
 */
package com.belbetra.nv.map.overlay;

import android.os.Bundle;

import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine;

/**
 * 地图覆盖物基类：世界坐标位置、层级、可见性、附加数据，及最近一次绘制的屏幕区域
 */
public class Overlay {
    /**
     * Null until set, so getPosition can return null.
     */
    protected HPDefine.HPWPoint mPosition;
    /**
     * The managers sort ascending by this value, so a higher value draws later and appears on top.
     */
    protected int mzIndex = 0;
    protected boolean mVisible = true;
    /**
     * Starts as an empty Bundle; setBundle may replace it, including with null.
     */
    protected Bundle mBundle = new Bundle();
    protected Object mDataEx;
    // 最近一次绘制的屏幕区域，用于点击判断
    protected HPDefine.HPIRect mRect = new HPDefine.HPIRect();
    protected IOverlayDrawListener mOnDrawListener;
    protected IOverlayOnClickListener mOnClickListener;

    public HPDefine.HPWPoint getPosition() {
        return mPosition;
    }

    /**
     * Stores the given reference, so later changes to that point move the overlay.
     */
    public Overlay setPosition(HPDefine.HPWPoint position) {
        mPosition = position;
        return this;
    }

    public int getzIndex() {
        return mzIndex;
    }

    public Overlay setzIndex(int zIndex) {
        mzIndex = zIndex;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Object getDataEx() {
        return mDataEx;
    }

    public void setDataEx(Object dataEx) {
        mDataEx = dataEx;
    }

    public HPDefine.HPIRect getRect() {
        return mRect;
    }

    /** 清空屏幕区域，重新绘制前不再响应点击 */
    public void resetRect() {
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = 0;
        mRect.bottom = 0;
    }

    /** 屏幕点是否落在最近一次绘制的区域内 */
    public boolean isHit(int x, int y) {
        // An empty or inverted rectangle, such as the all-zero one after resetRect, never hits.
        // Example: for the rectangle (10,20)-(50,60), the point (10,60) hits because edges are
        // included, but (51,30) does not.
        if (mRect.right <= mRect.left || mRect.bottom <= mRect.top) {
            return false;
        }
        return x >= mRect.left && x <= mRect.right && y >= mRect.top && y <= mRect.bottom;
    }

    /** 绘制前计算屏幕位置，默认无区域 */
    public void calcRect(int hVSN) {
    }

    public IOverlayDrawListener getOnDrawListener() {
        return mOnDrawListener;
    }

    public void setOnDrawListener(IOverlayDrawListener listener) {
        mOnDrawListener = listener;
    }

    public IOverlayOnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(IOverlayOnClickListener listener) {
        mOnClickListener = listener;
    }
}
