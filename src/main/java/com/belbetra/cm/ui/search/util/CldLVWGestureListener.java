/*
 * Adapts the expandable list's pull-gesture callbacks into one callback that carries an event code
 * and the pull flag given at construction. onBegin sends 0, onRefresh sends 1 and onFinish sends
 * 2. Fling-stop and touch-scroll events are ignored.
 */
package com.belbetra.cm.ui.search.util;

import android.view.View;

import cnv.hf.widgets.HFExpandableListWidget;

/**
 * LVW的手势监听
 * 
 *
 */

public class CldLVWGestureListener implements HFExpandableListWidget.OnPullGestureListener {
	/**
	 * Passed unchanged as the second argument of every forwarded event.
	 */
	boolean						isPull					= true;						// 是否触发下拉刷新监听事件

	private int					currentPage				= 0;
	private int					pageCount				= 0;

	int eventType = 0;
	
    private OnLVWGestureEventListener mOnLVWGestureEventListener = null;

    /**
     * The listener must be non-null, because each forwarding callback dereferences it without a
     * check.
     */
    public CldLVWGestureListener(boolean pull,
    		OnLVWGestureEventListener onLVWGestureEventListener) {
        this.isPull = pull;
        this.mOnLVWGestureEventListener = onLVWGestureEventListener;
    }

    @Override
    public void onBegin(View view) {
    	eventType = 0;
    	mOnLVWGestureEventListener.OnLVWGestureEvent(0,isPull);
    }

    @Override
    public void onFinish(View view) {
    	eventType = 2;    	
        mOnLVWGestureEventListener.OnLVWGestureEvent(2,isPull);
    }

    @Override
    public void onFlingStop(View view) {

    }

    @Override
    public void onRefresh(View view) {
    	eventType = 1;    		
        mOnLVWGestureEventListener.OnLVWGestureEvent(1,isPull);
    }

	@Override
	public void onTouchScroll(View view, int type) {
	}


    public interface OnLVWGestureEventListener {
        void OnLVWGestureEvent(int eventType, boolean ispull);
    }
}
