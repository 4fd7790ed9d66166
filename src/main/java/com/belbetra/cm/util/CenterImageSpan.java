/*
 * Draws the drawable of an ImageSpan centred vertically on the middle of the text's
 * ascent-to-descent range, instead of on the baseline.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Picture inside text, centred on the text line.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // (y + descent + y + ascent) / 2 is the middle of the glyph box, with ascent negative.
        // Subtracting half the drawable's height centres the picture on it: y = 100, ascent = -30
        // and descent = 10 give a middle of 90, so a 20 px picture starts at 80.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
