/*
 * Keeps one shared marker in static fields, creating and registering it with the custom mark
 * manager on demand, and runs one tracked animation on it at a time. Setters create the marker
 * first if needed, while getters return a default instead. Each start method cancels the tracked
 * animation, builds an anonymous animation bound to the current marker and starts it;
 * destroyInstance cancels the animation before unregistering the marker.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

import hmi.packages.HPDefine;

/**
 * 地图上的水滴选点标注，带缩放和下落动画
 */
public class CldMapWater {
    private static MapMarker mMarker = null;
    private static CldMapAnimation mAnimation = null;

    /**
     * Idempotent: a hidden marker is created and registered only when none exists.
     */
    public static synchronized void newInstance() {
        if (mMarker == null) {
            mMarker = new MapMarker();
            mMarker.setAlignType(512);
            mMarker.setzIndex(100);
            mMarker.setVisible(false);
            CldCustomMarkManager.getInstatnce().addOverlayCustom(mMarker);
        }
    }

    /**
     * A later setter call creates and registers a fresh marker.
     */
    public static synchronized void destroyInstance() {
        if (mMarker != null) {
            stopAnimation();
            CldCustomMarkManager.getInstatnce().removeCustom(mMarker);
            mMarker = null;
        }
    }

    /** 图片资源id */
    public static void setWaterPic(int imgId) {
        newInstance();
        mMarker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(imgId)));
    }

    public static void setWaterImgDesc(MarkImageDesc desc) {
        newInstance();
        mMarker.setImageDesc(desc);
    }

    public static void setvisible(boolean visible) {
        newInstance();
        mMarker.setVisible(visible);
    }

    /**
     * Returns false when there is no marker, without creating one.
     */
    public static boolean getVisible() {
        return mMarker != null && mMarker.isVisible();
    }

    public static void setWaterPosition(HPDefine.HPWPoint pos) {
        newInstance();
        if (pos != null) {
            // The coordinates are copied, so later changes to the caller's point do not move the
            // marker; a null position leaves the marker unchanged, though it is still created.
            HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
            pt.x = pos.x;
            pt.y = pos.y;
            mMarker.setPosition(pt);
        }
    }

    public static HPDefine.HPWPoint getWaterPositon() {
        // Returns null when there is no marker.
        return mMarker == null ? null : mMarker.getPosition();
    }

    private static void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
    }

    /** 标注从fromScal缩放到toScal */
    public static void startScalAnimation(final float fromScal, final float toScal, long duration,
                                          CldMapAnimation.ICldMapAnimationListener listener) {
        newInstance();
        stopAnimation();
        // The animation keeps this marker even if destroyInstance later clears the field.
        final MapMarker marker = mMarker;
        mAnimation = new CldMapAnimation() {
            @Override
            protected void applyTransformation(float t) {
                // Linear in t: scaling from 0.5 to 1.5 gives 1.0 at t = 0.5.
                marker.setScal(fromScal + (toScal - fromScal) * t);
            }
        };
        mAnimation.mDuration = duration;
        mAnimation.mListener = listener;
        mAnimation.start(0);
    }

    /**
     * 标注在屏幕x处从fromY落到toY，落地后向上弹起bounceHeight像素再落下
     * @param bounceHeight 弹起高度(像素)
     * @param frameRate 帧间隔(毫秒)
     * @param delay 延时(毫秒)
     */
    public static void startDropAnimation(short x, final short fromY, final short toY, long duration, final int bounceHeight,
                                          int frameRate, int delay, CldMapAnimation.ICldMapAnimationListener listener) {
        newInstance();
        stopAnimation();
        final MapMarker marker = mMarker;
        marker.setVisible(true);
        mAnimation = new CldMapAnimation() {
            @Override
            protected void applyTransformation(float t) {
                float offset;
                // The offset is relative to the final position: with fromY 100 and toY 300 it runs
                // from -200 at t = 0 to 0 at t = 0.8.
                if (t < 0.8f) {
                    // 下落
                    offset = (fromY - toY) * (1 - t / 0.8f);
                } else {
                    // 弹起再落下
                    float b = (t - 0.8f) / 0.2f;
                    // b rescales the last fifth of t to 0..1, and 4b(1-b) peaks at 1 when b = 0.5,
                    // so with bounceHeight 20 the offset is -20 at t = 0.9 and 0 at t = 1.
                    offset = -bounceHeight * 4 * b * (1 - b);
                }
                marker.setyScreenOffset((int) offset);
            }
        };
        mAnimation.mDuration = duration;
        mAnimation.refreshRate = frameRate;
        mAnimation.mListener = listener;
        // The interpolator is cleared here, unlike in the scale animation, which keeps the base
        // class value.
        mAnimation.mInterpolator = null;
        mAnimation.start(delay);
    }
}
