/*
 * Tracks running map animations in a static list guarded by the class lock; add ignores duplicates
 * by equals, and isMapAnimationWorking reports whether the list is non-empty.
 */
package com.belbetra.nv.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在执行的地图动画
 */
public class CldMapAnimationPresenter {
    private static final List<CldMapAnimation> mAnimations = new ArrayList<CldMapAnimation>();

    /**
     * Package-private, so only classes in this package can register animations here.
     */
    static synchronized void add(CldMapAnimation animation) {
        if (!mAnimations.contains(animation)) {
            mAnimations.add(animation);
        }
    }

    static synchronized void remove(CldMapAnimation animation) {
        mAnimations.remove(animation);
    }

    public static synchronized boolean isMapAnimationWorking() {
        return !mAnimations.isEmpty();
    }

    /** 停止全部动画 */
    public static void clearAllAnimation() {
        List<CldMapAnimation> list;
        synchronized (CldMapAnimationPresenter.class) {
            // cancel() runs on a copy made under the lock, so the list may change during those
            // calls without affecting the loop, and no cancel() runs while holding the class lock.
            list = new ArrayList<CldMapAnimation>(mAnimations);
        }
        for (CldMapAnimation animation : list) {
            animation.cancel();
        }
    }
}
