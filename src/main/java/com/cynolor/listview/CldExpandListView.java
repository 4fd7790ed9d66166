/*
 * Draws an up arrow at the top edge and a down arrow at the bottom edge of an expandable list
 * while rows are scrolled out of view above or below. The arrows come from layout attributes read
 * in the constructor or from the public setters, which also widen the top or bottom padding to fit
 * each arrow. onDraw lets the list draw itself first, then paints the arrows over it, and nothing
 * is painted unless both drawables loaded.
 */
package com.cynolor.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CldExpandListView extends ExpandableListView {
	private final String ARROW_UP_TOKEN = "arrow_up";
	private final String ARROW_DOWN_TOKEN = "arrow_down";
	private final int ARROW_PADDING_OFFSET = 0;
	private Drawable mArrowUpDrawable = null;
	private Drawable mArrowDownDrawable = null;

	public CldExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setArrowResource(attrs);
	}

	/**
	 * Reads a resource reference from an attribute with no namespace; it returns 0 when the
	 * attribute is absent or reading throws, and callers treat 0 as not set.
	 */
	private int getResourceId(AttributeSet attrs, String token) {
		int resource_id = 0;
		try {
			resource_id = attrs.getAttributeResourceValue(null,
					token, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resource_id;
	}

	private void setArrowResource(AttributeSet attrs) {
		int resource_id;

		resource_id = getResourceId(attrs, ARROW_UP_TOKEN);
		if (resource_id > 0) {
			setArrowUpDrawable(resource_id);
		}
		resource_id = getResourceId(attrs, ARROW_DOWN_TOKEN);
		if (resource_id > 0) {
			setArrowDownDrawable(resource_id);
		}
	}

	/**
	 * Returns null when the id cannot be loaded, so the setters below leave the padding unchanged.
	 */
	private Drawable getDrawable(int resource_id) {
		Drawable drawable = null;
		try {
			drawable = getResources().getDrawable(resource_id);
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}

	public void setArrowUpDrawable(int resource_id) {
		mArrowUpDrawable = getDrawable(resource_id);
		if (mArrowUpDrawable != null) {
			// Top padding becomes the larger of the current padding and the arrow height plus the
			// offset: with padding 5 and a 24-pixel arrow it becomes 24, and with padding 30 it
			// stays 30.
			int heigth = ARROW_PADDING_OFFSET
					+ mArrowUpDrawable.getIntrinsicHeight();
			if (getPaddingTop() > heigth) {
				heigth = getPaddingTop();
			}
			setPadding(getPaddingLeft(), heigth, getPaddingRight(),
					getPaddingBottom());
		}
	}

	public void setArrowDownDrawable(int resource_id) {
		mArrowDownDrawable = getDrawable(resource_id);
		if (mArrowDownDrawable != null) {
			int heigth = ARROW_PADDING_OFFSET
					+ mArrowDownDrawable.getIntrinsicHeight();
			// The same rule applies to the bottom padding.
			if (getPaddingBottom() > heigth) {
				heigth = getPaddingBottom();
			}
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), heigth);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paintIndicator(canvas);
	}

	private void paintIndicator(Canvas canvas) {
		boolean is_draw_top = false;
		boolean is_draw_bottom = false;
		// Both arrows are required; with either one missing, neither is drawn.
		if (mArrowUpDrawable == null || mArrowDownDrawable == null) {
			return;
		}
		if (getChildCount() > 0) {
			Rect top_rect = new Rect();
			View first_child_view = getChildAt(0);
			first_child_view.getLocalVisibleRect(top_rect);

			Rect bottom_rect = new Rect();
			View last_child_view = getChildAt(getChildCount() - 1);
			last_child_view.getLocalVisibleRect(bottom_rect);

			// getLocalVisibleRect gives a top above 0 when part of the first row is clipped: a
			// 100-pixel row with 30 pixels scrolled off yields top 30, so the up arrow shows even
			// at position 0.
			is_draw_top = getFirstVisiblePosition() > 0
					|| (getFirstVisiblePosition() == 0 && top_rect.top > 0) ? true
					: false;
			// Mirrors the top test: the last row counts as cut off when its visible bottom is less
			// than its own height.
			is_draw_bottom = getLastVisiblePosition() < getAdapter().getCount() - 1
					|| (getLastVisiblePosition() == getAdapter().getCount() - 1 && bottom_rect.bottom < last_child_view
					.getHeight()) ? true : false;
		}
		Rect rect = new Rect();
		getDrawingRect(rect);
		Rect middle_rect = new Rect();
		middle_rect.left = rect.left;
		middle_rect.right = rect.right;
		if (is_draw_top && mArrowUpDrawable != null) {
			middle_rect.top = rect.top - mArrowUpDrawable.getIntrinsicHeight();
			middle_rect.bottom = rect.top
					+ mArrowUpDrawable.getIntrinsicHeight();
			mArrowUpDrawable.setBounds(middle_rect);
			mArrowUpDrawable.draw(canvas);
		}

		if (is_draw_bottom && mArrowDownDrawable != null) {
			middle_rect.top = rect.bottom
					- mArrowDownDrawable.getIntrinsicHeight();
			middle_rect.bottom = rect.bottom
					+ mArrowDownDrawable.getIntrinsicHeight();
			mArrowDownDrawable.setBounds(middle_rect);
			mArrowDownDrawable.draw(canvas);
		}
	}
}
