/*
 * An image marker overlay that projects its world position to the screen and computes the
 * rectangle its image covers. calcRect reads the position, image description, offsets, scale and
 * align type set through the setters. It stores the projected point in mDrawX and mDrawY and
 * writes the image bounds into mRect.
 */
package com.belbetra.nv.map.overlay.impl;

import android.view.View;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

/**
 * 图片标注
 */
public class MapMarker extends Overlay {
    protected MarkImageDesc mImageDesc;
    // 对齐方式，见CldMapApi.getDrawPngPosition
    protected int mAlignType = 32;
    /**
     * Applied by calcRect only when the image is a resource id, multiplied there by the global
     * base scale; Bitmap images are measured at scale 1.
     */
    protected float mScal = 1.0f;
    protected int mxScreenOffset = 0;
    protected int myScreenOffset = 0;
    protected int mRotateAngle = 0;
    // 最近一次绘制的屏幕坐标
    protected int mDrawX;
    protected int mDrawY;

    public MarkImageDesc getImageDesc() {
        return mImageDesc;
    }

    public MapMarker setImageDesc(MarkImageDesc imageDesc) {
        mImageDesc = imageDesc;
        return this;
    }

    /** 以View设置图片时的View */
    public View getLayout() {
        return mImageDesc == null ? null : mImageDesc.getLayout();
    }

    public int getAlignType() {
        return mAlignType;
    }

    public void setAlignType(int alignType) {
        mAlignType = alignType;
    }

    public float getScal() {
        return mScal;
    }

    public void setScal(float scal) {
        mScal = scal;
    }

    public int getxScreenOffset() {
        return mxScreenOffset;
    }

    public void setxScreenOffset(int offset) {
        mxScreenOffset = offset;
    }

    public int getyScreenOffset() {
        return myScreenOffset;
    }

    public void setyScreenOffset(int offset) {
        myScreenOffset = offset;
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(int angle) {
        mRotateAngle = angle;
    }

    public int getDrawX() {
        return mDrawX;
    }

    public int getDrawY() {
        return mDrawY;
    }

    /** 按当前地图投影计算屏幕坐标和图片占用区域，位置不在屏幕或图片大小未知时区域为空 */
    @Override
    public void calcRect(int hVSN) {
        resetRect();
        if (mPosition == null || mImageDesc == null) {
            return;
        }
        HPDefine.HPPoint pt = CldCoordinateConvert.world2ScreenByVsn(hVSN, mPosition, false);
        if (pt == null || (pt.x == -1 && pt.y == -1)) {
            return;
        }
        mDrawX = pt.x;
        mDrawY = pt.y;
        HPDefine.HPSize size = mImageDesc.getImageSize();
        if (size == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        float scal = 1.0f;
        if (mImageDesc.getImageData() instanceof Integer) {
            scal = mScal * CldBaseGlobalvas.getInstance().getBaseScal();
        }
        // The screen offsets shift the anchor point before alignment, and the same scale is passed
        // for both axes.
        HPDefine.HPPoint lt = CldMapApi.getDrawPngPosition(mDrawX + mxScreenOffset, mDrawY + myScreenOffset,
                size.width, size.height, scal, scal, mAlignType);
        // 图片以原始区域中心缩放
        float cx = lt.x + size.width / 2.0f;
        float cy = lt.y + size.height / 2.0f;
        // Example: lt (100, 50), a 40x20 image and scal 1.5 give centre (120, 60) and rect (90,
        // 45)-(150, 75). Each value is cast to short, so coordinates beyond the short range wrap.
        mRect.left = (short) (cx - size.width * scal / 2);
        mRect.top = (short) (cy - size.height * scal / 2);
        mRect.right = (short) (cx + size.width * scal / 2);
        mRect.bottom = (short) (cy + size.height * scal / 2);
    }
}
