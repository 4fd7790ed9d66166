/*
 * While running, the view draws its own text at the right edge minus a growing offset and
 * schedules the next frame. Once the text's right end has passed the left edge, it stops and calls
 * the listener once. When not running, TextView draws as usual.
 */
package com.belbetra.cm.ui.edog.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that scrolls from right to left once and then reports that it is done.
 */
public class CldMarTextView extends TextView {

    public interface OnMarqueeCompleteListener {
        void onMarqueeComplete();
    }

    /** Pixels moved per frame. */
    private static final float STEP = 3f;

    private OnMarqueeCompleteListener mListener;
    private boolean mIsRunning = false;
    private float mOffset;

    public CldMarTextView(Context context) {
        super(context);
    }

    public CldMarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener listener) {
        mListener = listener;
    }

    /** Starts the scroll from the right edge, or stops it. */
    public void startStopMarquee(boolean start) {
        mIsRunning = start;
        // Resetting on both start and stop makes every new start begin again at the right edge.
        mOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mIsRunning) {
            super.onDraw(canvas);
            return;
        }
        // Example: width 300, text 120 px: x = 300 - 3n on frame n, and the scroll ends on the
        // frame where x < -120, which is n = 141 (offset 423).
        float textWidth = getPaint().measureText(getText().toString());
        float x = getWidth() - mOffset;
        // Ascent is negative, so this puts the baseline where the text's height is centred in the
        // view.
        float y = (getHeight() - getPaint().descent() - getPaint().ascent()) / 2;
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(getText().toString(), x, y, getPaint());
        mOffset += STEP;
        if (x + textWidth < 0) {
            mIsRunning = false;
            if (mListener != null) {
                mListener.onMarqueeComplete();
            }
        } else {
            // Each frame asks for the next one; this self-repeating redraw is the whole animation
            // loop.
            postInvalidate();
        }
    }
}
