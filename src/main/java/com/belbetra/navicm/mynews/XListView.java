/*
 * Extends ListView with two triggers. A downward drag of more than PULL_REFRESH_DISTANCE raw
 * pixels that ends while the first row is showing calls onRefresh. A tap on the footer, or an idle
 * scroll ending with the last row visible, calls onLoadMore. mRefreshing and mLoading block repeat
 * calls until the owner calls stopRefresh or stopLoadMore, so the owner must call them when its
 * load finishes.
 */
package com.belbetra.navicm.mynews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of messages that asks for newer items when pulled down at its top and for older ones when
 * its footer is tapped or the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Receives the pull-down and the load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance, in pixels, that starts a refresh. */
	private static final int PULL_REFRESH_DISTANCE = 120;

	private IXListViewListener mListener;
	private TextView mFooterView;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no press has been recorded since the last release or cancel, so a release without a
	 * matching press never starts a refresh.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels; for example, a density of 2.0 gives 24 pixels on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Hiding the footer does not remove it from the list, so getCount still counts it.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownY >= 0 && mPullRefreshEnable && !mRefreshing && mListener != null
					&& getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > PULL_REFRESH_DISTANCE) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks still work after the
		// check.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer row is visible after
		// scrolling stops; startLoadMore then ignores it unless loading more is enabled and no
		// load is running.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
