/*
 * Base for timed map animations on the main thread. start schedules a delayed kick-off that
 * records the start time, notifies the listener and runs frames. Each frame calls
 * applyTransformation with interpolated progress and then redraws the map. mRunning is the stop
 * flag that every posted runnable checks, and start, cancel and finish keep the presenter registry
 * in step with it.
 */
package com.belbetra.nv.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.belbetra.nv.map.CldMapController;

/**
 * 地图动画基类：在主线程按refreshRate毫秒逐帧执行，每帧调用applyTransformation后刷新地图
 */
public abstract class CldMapAnimation {

    public interface ICldMapAnimationListener {
        void onAnimationStart(CldMapAnimation animation);

        void onAnimationRepeat(CldMapAnimation animation);

        void onAnimationEnd(CldMapAnimation animation);
    }

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public ICldMapAnimationListener mListener = null;
    /** 动画时长(毫秒) */
    public long mDuration = 300L;
    public Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /** 帧间隔(毫秒) */
    public int refreshRate = 20;

    private long mStartTime;
    private boolean mRunning = false;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Progress is elapsed time over duration; for example, 150 ms into a 300 ms animation
            // gives 0.5. A zero or negative duration jumps straight to the end.
            float t = mDuration <= 0 ? 1.0f : (float) (SystemClock.uptimeMillis() - mStartTime) / mDuration;
            if (t >= 1.0f) {
                // The last frame always gets exactly 1.0, so the final state is reached even when
                // frames arrive late.
                applyTransformation(1.0f);
                CldMapController.getInstatnce().updateMap(true);
                finish();
                return;
            }
            applyTransformation(mInterpolator != null ? mInterpolator.getInterpolation(t) : t);
            CldMapController.getInstatnce().updateMap(true);
            // The delay is clamped to at least 1 ms, so a zero or negative refreshRate does not
            // repost with no delay.
            mHandler.postDelayed(this, Math.max(refreshRate, 1));
        }
    };

    /** 延时delay毫秒后开始 */
    public void start(long delay) {
        // Restarting first clears this instance's pending frames and start runnable.
        cancel();
        CldMapAnimationPresenter.add(this);
        mRunning = true;
        // Posted with this object as its token, so cancel can remove it through
        // removeCallbacksAndMessages.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!mRunning) {
                    return;
                }
                mStartTime = SystemClock.uptimeMillis();
                if (mListener != null) {
                    mListener.onAnimationStart(CldMapAnimation.this);
                }
                mFrame.run();
            }
        }, this, SystemClock.uptimeMillis() + Math.max(delay, 0));
    }

    /** 停止动画，不回调结束 */
    public void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
        mHandler.removeCallbacksAndMessages(this);
        CldMapAnimationPresenter.remove(this);
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void finish() {
        mRunning = false;
        CldMapAnimationPresenter.remove(this);
        if (mListener != null) {
            mListener.onAnimationEnd(this);
        }
    }

    /**
     * @param interpolatedTime 0到1之间的进度
     */
    protected abstract void applyTransformation(float interpolatedTime);
}
