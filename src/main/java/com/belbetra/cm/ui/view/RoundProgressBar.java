/*
 * Draws a grey full ring with a green arc over it that starts at the top and sweeps clockwise in
 * proportion to the progress. setProgress clamps the value and asks for a redraw. onDraw works out
 * the stroke and the oval from the current size on every pass, so the ring follows size changes
 * without keeping extra state.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress (0 to 100).
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress = 0;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Clamping keeps the sweep between 0 and 360 degrees; for example 130 becomes 100 and -5
        // becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side, with a floor of 2 px; a 120x120 view gets a
        // 10 px stroke.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the thick line inside the view instead of clipping it
        // at the edges.
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#00be3a"));
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100, false, mPaint);
    }
}
