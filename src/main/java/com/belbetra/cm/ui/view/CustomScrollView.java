/*
 * ScrollView that forwards each scroll change to one optional listener and adds a timed scroll
 * driven by its own Scroller. smoothScrollToSlow starts the Scroller and invalidates, and each
 * computeScroll during drawing moves the view one step until the Scroller finishes.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * ScrollView that reports its scroll changes and can scroll slowly to a position.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mListener;
    private final Scroller mScroller;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    /** Scrolls to (x, y) over duration milliseconds. */
    public void smoothScrollToSlow(int x, int y, int duration) {
        // Scroller takes a start and a distance, so from y=100 to y=400 it runs dy=300 over the
        // given duration.
        mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position replaces ScrollView's own scrolling, and
        // postInvalidate requests another frame so computeScroll is called again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else {
            super.computeScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
