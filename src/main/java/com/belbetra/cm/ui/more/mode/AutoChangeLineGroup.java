package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A group that lays its children out left to right and starts a new line when a child no longer
 * fits (the city footprint of M13). While folded only the first {@link #FOLD_LINES} lines are
 * shown; when the children need more lines than that the listener is told once per layout pass
 * through {@link ChangeLineListener#exceed()}.
 */
public class AutoChangeLineGroup extends ViewGroup {

	/** Lines shown while folded. The count is this port's choice; the original's is unknown. */
	public static final int FOLD_LINES = 2;

	/** Called when the children need more lines than the folded group shows. */
	public interface ChangeLineListener {
		void exceed();
	}

	private boolean mFold = true;
	private ChangeLineListener mListener;
	private int mHorizontalSpace;
	private int mVerticalSpace;

	public AutoChangeLineGroup(Context context) {
		this(context, null);
	}

	public AutoChangeLineGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mHorizontalSpace = (int) (10 * density + 0.5f);
		mVerticalSpace = (int) (10 * density + 0.5f);
	}

	/** true: show only the folded lines; false: show every line. */
	public void setFold(boolean fold) {
		if (mFold != fold) {
			mFold = fold;
			requestLayout();
		}
	}

	public boolean isFold() {
		return mFold;
	}

	public void setListener(ChangeLineListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lines = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int shownHeight = 0;
		int widest = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (lines == 0 || (lineWidth > 0 && lineWidth + mHorizontalSpace + cw > maxLineWidth)) {
				if (lines > 0 && (!mFold || lines <= FOLD_LINES)) {
					shownHeight += lineHeight + (lines > 1 ? mVerticalSpace : 0);
				}
				lines++;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += mHorizontalSpace + cw;
				lineHeight = Math.max(lineHeight, ch);
			}
			widest = Math.max(widest, lineWidth);
		}
		if (lines > 0 && (!mFold || lines <= FOLD_LINES)) {
			shownHeight += lineHeight + (lines > 1 ? mVerticalSpace : 0);
		}
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (mFold && lines > FOLD_LINES && mListener != null) {
			final ChangeLineListener listener = mListener;
			// Told after the pass, so the listener may refresh the list that holds this group.
			post(new Runnable() {
				@Override
				public void run() {
					listener.exceed();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lines = 0;
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (lines == 0) {
				lines = 1;
			} else if (x > getPaddingLeft() && x + cw > maxRight) {
				lines++;
				x = getPaddingLeft();
				y += lineHeight + mVerticalSpace;
				lineHeight = 0;
			}
			if (mFold && lines > FOLD_LINES) {
				// Beyond the folded lines: laid out empty so it is not drawn.
				child.layout(0, 0, 0, 0);
				continue;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mHorizontalSpace;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
