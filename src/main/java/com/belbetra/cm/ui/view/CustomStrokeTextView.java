/*
 * Draws the text twice: first with a 4-pixel white stroke, then filled in the view's own colour
 * over it, which leaves a white outline around each glyph.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn with a white outline, readable on top of the map.
 */
public class CustomStrokeTextView extends TextView {

    public CustomStrokeTextView(Context context) {
        super(context);
    }

    public CustomStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The current colour is saved first so that the second pass can restore it after the white
        // stroke pass.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        setTextColor(Color.WHITE);
        super.onDraw(canvas);
        // The paint goes back to fill with zero stroke width, so the second pass and later draws
        // are plain text.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(textColor);
        super.onDraw(canvas);
    }
}
