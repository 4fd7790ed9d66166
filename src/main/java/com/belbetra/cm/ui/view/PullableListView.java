/*
 * A ListView that tells a pull-to-refresh container, through Pullable, when it is at its top or
 * bottom edge. canPullDown and canPullUp check the first or last visible child against the list's
 * bounds, and the two flags can turn each direction off entirely. An empty list counts as being at
 * both edges.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullableListView extends ListView implements Pullable {

    private ViewGroup mLayoutFoot;
    private TextView mTxtMore;
    private RelativeLayout mLayoutHead;

    /**
     * Both directions are enabled by default; the setters turn them off independently.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
        setHeadFoot(context);
    }

    public PullableListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        setHeadFoot(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeadFoot(context);
    }

    private void setHeadFoot(Context context) {
    }

    public RelativeLayout getHeadView() {
        return mLayoutHead;
    }

    /**
     * 判断是否滚动到顶部
     */
    @Override
    public boolean canPullDown() {
        // A disabled direction always reports false, whatever the scroll position.
        if (!canPullDown) {
            return false;
        }

        // At the top means position 0 is visible and its view is not scrolled above the list's top
        // edge (top >= 0); an empty list always counts as at the top.
        if (getCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0) {
        /*
		 * 滑到ListView的顶部了
		 */
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否滚动到底部
     */
    @Override
    public boolean canPullUp() {

        if (!canPullUp) {
            return false;
        }

        // getChildAt indexes visible children, so the last item's view is at last minus first;
        // e.g. with items 10 to 14 visible in a 15-item list, child 4 is checked. Its bottom must
        // fit within the measured height, and an empty list counts as at the bottom.
        if (getCount() == 0) {
            // 没有item的时候也可以上拉加载
            return true;
        } else if (getLastVisiblePosition() == (getCount() - 1)
                && getChildAt(getLastVisiblePosition()
                - getFirstVisiblePosition()) != null
                && getChildAt(
                getLastVisiblePosition()
                        - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
		/*
		 * 滑到底部了
		 */
            return true;
        }
        return false;
    }

    public void setCanPullUp(boolean pullUp) {
        canPullUp = pullUp;

        if (!canPullUp) {
            mLayoutFoot.setVisibility(GONE);
        } else {
            mLayoutFoot.setVisibility(VISIBLE);
        }
    }

    /**
     * Only stores the flag; canPullDown reads it on each call.
     */
    public void setCanPullDown(boolean pullDown) {
        canPullDown = pullDown;
    }

    public void setState(int state) {
    }

    public void showFootView(boolean isShow) {
        if (!isShow) {
            mLayoutFoot.setVisibility(GONE);
        } else {
            mLayoutFoot.setVisibility(VISIBLE);
        }
    }
}
