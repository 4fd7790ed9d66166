package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A ViewPager that sits inside a scrolling parent (the N11 list). While a finger is on the
 * pager the parent is asked not to take the touch, so a sideways swipe turns the page instead of
 * scrolling the list.
 */
public class DecoratorViewPager extends ViewPager {

	private ViewGroup mNestedParent;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The scrolling parent that must leave the pager's touches alone. */
	public void setNestedpParent(ViewGroup parent) {
		mNestedParent = parent;
	}

	private void holdParent(MotionEvent ev) {
		if (mNestedParent == null) {
			return;
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean release = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		mNestedParent.requestDisallowInterceptTouchEvent(!release);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		holdParent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		holdParent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		holdParent(ev);
		return super.onTouchEvent(ev);
	}
}
