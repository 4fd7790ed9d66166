package com.belbetra.cm.util.api;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Rotations about the view centre.
 */
public class CldAnimationUtil {

    /** Turns from one angle to the other without end, once a second. */
    public static RotateAnimation loadRouteAlways(float fromDegrees, float toDegrees) {
        RotateAnimation anim = loadRoute(fromDegrees, toDegrees, 1000);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    /** Turns once and keeps the end angle. */
    public static RotateAnimation loadRouteOnce(float fromDegrees, float toDegrees) {
        RotateAnimation anim = loadRoute(fromDegrees, toDegrees, 300);
        anim.setFillAfter(true);
        return anim;
    }

    private static RotateAnimation loadRoute(float fromDegrees, float toDegrees, long duration) {
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }
}
