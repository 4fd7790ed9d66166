/*
 * Moves the map zoom level linearly from the start level to the end level, rounding each frame's
 * value.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapApi;

/**
 * 比例尺级别动画
 */
public class CldMapScaleAnimation extends CldMapAnimation {
    private final int mFromScale;
    private final int mToScale;

    public CldMapScaleAnimation(int fromScale, int toScale) {
        mFromScale = fromScale;
        mToScale = toScale;
    }

    @Override
    protected void applyTransformation(float interpolatedTime) {
        // From 3 to 7 at t = 0.5 gives 5; setZoomLevel runs only when the rounded level differs
        // from the current one.
        int scale = Math.round(mFromScale + (mToScale - mFromScale) * interpolatedTime);
        if (scale != CldMapApi.getZoomLevel()) {
            CldMapApi.setZoomLevel(scale);
        }
    }
}
