/*
 * Rows are real child views that rebuildItems recreates from scratch whenever the adapter, the
 * visible count, the current item or the adapter's data change. Positions before the first item or
 * after the last are filled with empty rows, so the current item stays in the middle row. Touch
 * handling turns vertical drag distance into whole-row steps using the measured row height and
 * passes each step to setCurrentItem, which clamps it and notifies the change listeners. There is
 * no fling or animation: the current item jumps from one row to the next.
 */
package com.belbetra.cm.util.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows around the current item of its adapter. Dragging
 * moves the current item one row per row height dragged; listeners hear of every change and of
 * the start and end of a drag.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * The touch position that the next step is measured from. It moves only by whole rows, so a
     * drag shorter than one row carries over to the next move event.
     */
    private float lastY;
    private boolean isScrolling = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Registered with the adapter in setViewAdapter, so a change to the adapter's data rebuilds
     * the rows.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered so its data changes no longer rebuild this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        // The shown row count is 2 * (count / 2) + 1. An odd count is kept as is (5 gives 5 rows),
        // and an even count gets one more (4 gives 5 rows).
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items the call is ignored and currentItem keeps its value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // The index is clamped to the item range. With 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Listeners hear only of real changes; a value equal to the current one, or clamped to it,
        // is silent. The rows are rebuilt before the listeners run.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuildItems() {
        // Old rows are discarded, never reused, because the adapter is always called with a null
        // convertView.
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // For example, with 5 visible, current item 0 and 10 items, i runs from -2 to 2. Positions
        // -2 and -1 get empty rows, and items 0 to 2 are real, so item 0 sits in the middle row.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = null;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                item = viewAdapter.getItem(i, null, this);
            }
            if (item == null) {
                item = viewAdapter.getEmptyItem(null, this);
            }
            if (item != null) {
                addView(item);
            }
        }
    }

    private int getItemHeight() {
        // The row height is the view height divided by the child count: 300 px over 5 rows gives
        // 60. Before layout, when the height is 0, it falls back to 40 px.
        int count = Math.max(1, getChildCount());
        int height = getHeight() / count;
        return height > 0 ? height : 40;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // Stops parents such as a scroll view from taking over the drag; returning true keeps
            // the later move events coming here.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging the finger up makes lastY larger than y and the steps positive, moving to
            // later items. For example, lastY 200, y 70 and a 60 px row give 130 / 60 = 2 steps;
            // lastY then becomes 80, carrying over 10 px. The cast truncates toward zero, so part
            // of a row never counts.
            int steps = (int) ((lastY - event.getY()) / getItemHeight());
            if (steps != 0) {
                // The start is reported on the first whole step, not on touch down. A tap with no
                // step reports neither a start nor a finish.
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                lastY -= steps * getItemHeight();
                // Steps past either end are consumed from lastY but clamped by setCurrentItem, so
                // dragging beyond the end does nothing.
                setCurrentItem(currentItem + steps);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isScrolling) {
                isScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return true;
        default:
            // Other actions, such as extra pointers, go to the normal LinearLayout handling.
            return super.onTouchEvent(event);
        }
    }
}
