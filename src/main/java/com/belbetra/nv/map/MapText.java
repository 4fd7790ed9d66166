/*
 * A text overlay holding content, font size, colours, alignment and screen offsets, plus a private
 * Paint that measures text at the current font size.
 */
package com.belbetra.nv.map;

import android.graphics.Paint;

import com.belbetra.nv.map.overlay.Overlay;

/**
 * 文字覆盖物：在位置处画带背景色的文字
 */
public class MapText extends Overlay {
    /**
     * Defaults: empty text, font size 20 and alignment type 3.
     */
    public String mContent = "";
    public int mFontsize = 20;
    public int mTextColor;
    public int mBgColor;
    public int mAlignType = 3;
    public int mxScreenOffset;
    public int myScreenOffset;
    /**
     * Shared by measureText and getFontMetrics. Each of them sets the text size first, so a
     * changed mFontsize takes effect.
     */
    private final Paint mPaint = new Paint();

    public String getContent() {
        return mContent;
    }

    public int getFontsize() {
        return mFontsize;
    }

    public int measureText(String text) {
        mPaint.setTextSize(mFontsize);
        // Width in pixels, truncated to a whole number.
        return (int) mPaint.measureText(text);
    }

    public Paint.FontMetrics getFontMetrics() {
        mPaint.setTextSize(mFontsize);
        return mPaint.getFontMetrics();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getAlignType() {
        return mAlignType;
    }

    public int getxScreenOffset() {
        return mxScreenOffset;
    }

    public int getyScreenOffset() {
        return myScreenOffset;
    }
}
