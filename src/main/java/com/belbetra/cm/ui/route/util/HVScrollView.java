/*
 * Two-way scroller for one child. The child is measured at its natural size, so it can be larger
 * than this view. Move events are taken from the children and turned into scrollBy calls. scrollTo
 * keeps the offset within the child's bounds.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Scrolls its single child both horizontally and vertically with the finger.
 */
public class HVScrollView extends FrameLayout {

    private float mLastX;
    private float mLastY;

    public HVScrollView(Context context) {
        super(context);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // UNSPECIFIED in both directions lets the child take whatever size it wants, which is what
        // makes scrolling possible.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures through this method, so it is routed to the override above and
        // margins are ignored.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mLastY = ev.getY();
        }
        // Every move is intercepted, so children see the down event but a drag goes to
        // onTouchEvent here.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mLastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // The finger's movement is applied in reverse. Example: moving from x=200 to x=150
            // calls scrollBy(50, …), which shows content further right.
            scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
            mLastX = ev.getX();
            mLastY = ev.getY();
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Example: a child 1000 wide in a view 400 wide limits x to 0..600. A child smaller
            // than the view makes the upper bound negative, so x stays at 0.
            x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
        }
        super.scrollTo(x, y);
    }
}
