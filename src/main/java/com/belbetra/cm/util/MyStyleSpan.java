package com.belbetra.cm.util;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Style span that can also embolden the text and paint it in a colour.
 */
public class MyStyleSpan extends StyleSpan {

    private boolean mIsBold;
    private boolean mIsColor;
    private int mColor;

    public MyStyleSpan(int style, boolean isBold, boolean isColor, int color) {
        super(style);
        mIsBold = isBold;
        mIsColor = isColor;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setFakeBoldText(mIsBold);
        if (mIsColor) {
            ds.setColor(mColor);
        }
    }
}
