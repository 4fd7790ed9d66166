/*
 * Draws the letters spaced evenly down the view's height and turns the y position of a touch into
 * a letter index. The letter under the finger is highlighted and each change is reported to the
 * listener. mChoose links the two paths: onTouchEvent sets it to the touched index while the
 * finger is down and to -1 on release or cancel, and onDraw paints that entry in the choose
 * colour. setLetters clears the choice.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index beside a list; touching or dragging over a letter reports it.
 */
public class SlideBar extends View {

    /**
     * isTouchDown is false on the call for a release or cancel, which carries the letter that was
     * last under the finger.
     */
    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouchDown, String s, int index);
    }

    private String[] mLetters = new String[0];
    /**
     * Index of the highlighted letter, or -1 for none.
     */
    private int mChoose = -1;
    private int mDefaultColor = Color.DKGRAY;
    private int mChooseColor = Color.GREEN;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner mListener;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(22);
    }

    public void setLetters(String[] letters) {
        mLetters = letters == null ? new String[0] : letters;
        mChoose = -1;
        invalidate();
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }

    public void setChooseColor(int color) {
        mChooseColor = color;
    }

    public void setTextSize(int size) {
        mPaint.setTextSize(size);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        // Each letter gets an equal slice of the height. Adding a third of the text size to the
        // slice centre brings the baseline down so the glyph sits near the middle of its slice.
        float itemHeight = (float) getHeight() / mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(i == mChoose ? mChooseColor : mDefaultColor);
            canvas.drawText(mLetters[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + mPaint.getTextSize() / 3,
                    mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        // y divided by the height gives the fraction down the bar; with 26 letters on 520 px, y =
        // 130 gives index 6. The clamp on the next line covers touches dragged above or below the
        // view.
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        index = Math.max(0, Math.min(index, mLetters.length - 1));
        boolean isDown = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        // The listener hears only of a move onto a different letter and of every up or cancel, so
        // dragging within one slice does not repeat the call.
        if (index != mChoose || !isDown) {
            mChoose = isDown ? index : -1;
            if (mListener != null) {
                mListener.onTouchLetterChange(isDown, mLetters[index], index);
            }
            invalidate();
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
