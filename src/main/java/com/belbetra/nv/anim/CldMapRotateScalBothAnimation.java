/*
 * Animates the zoom through the parent class and, in the same frame, turns the map the shorter way
 * from the start angle toward the target angle.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapApi;

/**
 * 同时旋转地图和改变比例尺，旋转取较短方向
 */
public class CldMapRotateScalBothAnimation extends CldMapScaleAnimation {
    private final int mFromAngle;
    private final int mDeltaAngle;

    public CldMapRotateScalBothAnimation(int fromAngle, int toAngle, int fromScale, int toScale) {
        super(fromScale, toScale);
        mFromAngle = fromAngle;
        // Normalizes the difference into -179..180: from 350 to 10 gives 20, while from 10 to 350
        // gives 340 and then -20.
        int delta = ((toAngle - fromAngle) % 360 + 360) % 360;
        mDeltaAngle = delta > 180 ? delta - 360 : delta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime) {
        super.applyTransformation(interpolatedTime);
        int angle = Math.round(mFromAngle + mDeltaAngle * interpolatedTime);
        // rotate receives the difference from the current map angle, not the absolute angle, and a
        // zero step skips the call.
        int step = angle - CldMapApi.getMapRotationAngle();
        if (step != 0) {
            CldMapApi.rotate(step);
        }
    }
}
