/*
 * A map marker that holds a position, an image description, a speed, a show level, a border image,
 * a scale, extra data and a speed text colour. All of these are fixed in the constructor and
 * exposed through getters, while calcRect and the placement settings come from MapMarker.
 */
package com.belbetra.nv.map.overlay.impl;

import hmi.packages.HPDefine;

/**
 * K友位置标注：头像图片，显示级别为1时在上方画速度框和速度
 */
public class CldKUMarker extends MapMarker {
    private int mSpeed;
    private int mShowLevel;
    private Object mBorderImg;
    private Object mKuData;
    private int mSpeedTextColor;

    /**
     * Only assigns fields; alignment, offsets and rotation keep MapMarker's initial values until
     * their setters are called.
     */
    public CldKUMarker(HPDefine.HPWPoint position, int speed, MarkImageDesc imageDesc, int showLevel,
                       Object borderImg, float scal, Object kuData, int speedTextColor) {
        mPosition = position;
        mSpeed = speed;
        mImageDesc = imageDesc;
        mShowLevel = showLevel;
        mBorderImg = borderImg;
        mScal = scal;
        mKuData = kuData;
        mSpeedTextColor = speedTextColor;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getShowLevel() {
        return mShowLevel;
    }

    public Object getBorderImg() {
        return mBorderImg;
    }

    public Object getKuData() {
        return mKuData;
    }

    public int getSpeedTextColor() {
        return mSpeedTextColor;
    }
}
