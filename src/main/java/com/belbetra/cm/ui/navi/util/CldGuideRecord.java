/*
 * Keeps per-guidance flags, counters, destinations and route lengths in one shared instance that
 * other code reads and writes through getters and setters. clearRecord returns them to their
 * starting values between guidances.
 */
package com.belbetra.cm.ui.navi.util;

import hmi.packages.HPRoutePlanAPI;

public class CldGuideRecord {
    /**
     * Created on the first getInStance call and kept for later calls.
     */
    private static CldGuideRecord inStance;
    private boolean isLocFInish = false;
    private boolean isPlayedNvStart = false;
    private boolean isSetNearParkAsDest = false;
    /**
     * Starts at 1, and clearRecord restores 1 rather than 0.
     */
    private int autoSearchGasCount = 1;
    private HPRoutePlanAPI.HPRPPosition userSetDest = new HPRoutePlanAPI.HPRPPosition();
    private HPRoutePlanAPI.HPRPPosition targetDest = new HPRoutePlanAPI.HPRPPosition();
    private int mRemLength = 0;
    private int mTolLength = 0;
    private boolean isOverPass = false;

    /**
     * 导航开始动画是否播放完成
     */
    public boolean isNvStartAnimationFinish = false;

    public void clearRecord() {
        this.isLocFInish = false;
        this.isPlayedNvStart = false;
        this.isSetNearParkAsDest = false;
        // After a clear both destinations are null, not empty positions, so their getters return
        // null until a setter runs.
        userSetDest = null;
        targetDest = null;
        autoSearchGasCount = 1;
        mRemLength = 0;
        mTolLength = 0;
        isOverPass = false;
        isNvStartAnimationFinish = false;
    }
    /**
     * Only the overpass accessors lock the instance; the other fields are read and written without
     * a lock.
     */
    public synchronized boolean isOverPass() {
        return isOverPass;
    }
    public synchronized void setOverPass(boolean isOverPass) {
        this.isOverPass = isOverPass;
    }
    /**
     * Lazily creates the instance on first use without locking; later calls return the same
     * object.
     */
    public static CldGuideRecord getInStance() {
        if (inStance == null) {
            inStance = new CldGuideRecord();
        }
        return inStance;
    }

    private CldGuideRecord() {
    }

    public boolean isPlayedNvStart() {
        return isPlayedNvStart;
    }

    public void setPlayedNvStart(boolean isPlayedNvStart) {
        this.isPlayedNvStart = isPlayedNvStart;
    }

    public boolean isLocFInish() {
        return isLocFInish;
    }

    public void setLocFInish(boolean isLocFInish) {
        this.isLocFInish = isLocFInish;
    }

    public boolean isSetNearParkAsDest() {
        return isSetNearParkAsDest;
    }

    public void setSetNearParkAsDest(boolean isSetNearParkAsDest) {
        this.isSetNearParkAsDest = isSetNearParkAsDest;
    }

    public HPRoutePlanAPI.HPRPPosition getUserSetDest() {
        return userSetDest;
    }

    public void setUserSetDest(HPRoutePlanAPI.HPRPPosition userSetDest) {
        this.userSetDest = userSetDest;
    }

    public HPRoutePlanAPI.HPRPPosition getTargetDest() {
        return targetDest;
    }

    public void setTargetDest(HPRoutePlanAPI.HPRPPosition targetDest) {
        this.targetDest = targetDest;
    }

    public int getAutoSearchGasCount() {
        return autoSearchGasCount;
    }

    public void setAutoSearchGasCount(int autoSearchGasCount) {
        this.autoSearchGasCount = autoSearchGasCount;
    }

    public int getmRemLength() {
        return mRemLength;
    }

    public void setmRemLength(int mRemLength) {
        this.mRemLength = mRemLength;
    }

    public int getmTolLength() {
        return mTolLength;
    }

    public void setmTolLength(int mTolLength) {
        this.mTolLength = mTolLength;
    }

}
