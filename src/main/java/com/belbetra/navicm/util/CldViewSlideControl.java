/*
 * Slides a bottom toolbar and two right-side views sideways inside an AbsoluteLayout. On the first
 * draw, a pre-draw listener set up by the constructor records the window width and sets the slide
 * distance to five sixths of the toolbar's width. The same listener stretches the toolbar to the
 * window width and places rightMore at the right edge. hideView then moves all three views by that
 * distance in one step through AsynMove: left when the toolbar is in place, and back right when it
 * sits more than half the window to the left.
 */
package com.belbetra.navicm.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

public class CldViewSlideControl {
	private int MAX_WIDTH = 0;
	/**
	 * Static, so all instances share it; hideView overwrites it with the current instance's
	 * MAX_WIDTH before each move.
	 */
	private static int SPEED = 10;
	private boolean hasMeasured = false;
	private int window_width;
	private View bottomTool = null;
	private View rightTool = null;
	private View rightMore = null;
	private Context context = null;
	public CldViewSlideControl(Context context,View bottomTool, View rightTool,
			View rightMore) {
		this.context = context;
		this.rightTool = rightTool;
		this.rightMore = rightMore;
		this.bottomTool = bottomTool;
		getMAX_WIDTH();
	}

	public void hideView() {

		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) bottomTool
				.getLayoutParams();
		// hideView relies on the first pre-draw having set MAX_WIDTH. While it is still 0 the step
		// is 0, and AsynMove's modulo by it throws.
		SPEED = MAX_WIDTH;
		if (lp.x < -window_width / 2) {
			new AsynMove().execute(SPEED);
		} else {
			new AsynMove().execute(-SPEED);
		}

	}

	void getMAX_WIDTH() {

		ViewTreeObserver vto = bottomTool.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {

					window_width = ((Activity) context).getWindowManager()
							.getDefaultDisplay().getWidth();
					MAX_WIDTH = bottomTool.getWidth() * 5 / 6;
					AbsoluteLayout.LayoutParams blp = (AbsoluteLayout.LayoutParams) bottomTool
							.getLayoutParams();
					AbsoluteLayout.LayoutParams rlp = (AbsoluteLayout.LayoutParams) rightMore
							.getLayoutParams();
					blp.width = window_width;
					bottomTool.setLayoutParams(blp);
					rlp.x = window_width;
					rightMore.setLayoutParams(rlp);
					hasMeasured = true;
				}
				return true;
			}
		});
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int times;

			// The step count is MAX_WIDTH divided by the step size, rounded up. Since hideView
			// passes the full width, this is one step, published at once and followed by a
			// one-second sleep.
			if (MAX_WIDTH % Math.abs(params[0]) == 0)
				times = MAX_WIDTH / Math.abs(params[0]);
			else
				times = MAX_WIDTH / Math.abs(params[0]) + 1;
			for (int i = 0; i < times; i++) {

				publishProgress(params[0]);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			AbsoluteLayout.LayoutParams blp = (AbsoluteLayout.LayoutParams) bottomTool
					.getLayoutParams();
			AbsoluteLayout.LayoutParams rlp = (AbsoluteLayout.LayoutParams) rightTool
					.getLayoutParams();
			AbsoluteLayout.LayoutParams rrlp = (AbsoluteLayout.LayoutParams) rightMore
					.getLayoutParams();

			// Positive steps slide right, clamping the toolbar at x 0 and rightMore at the window
			// width; negative steps slide left, clamping them at -MAX_WIDTH and window_width -
			// MAX_WIDTH, while rightTool moves without a limit. With a 1280-pixel window and a
			// 1200-pixel toolbar, MAX_WIDTH is 1000, so hiding moves the toolbar from 0 to -1000
			// and rightMore from 1280 to 280.
			if (values[0] > 0) {
				blp.x = Math.min(blp.x + values[0], 0);
				rlp.x += values[0];
				rrlp.x = Math.min(rrlp.x + values[0], window_width);
			} else {
				blp.x = Math.max(blp.x + values[0], -MAX_WIDTH);
				rlp.x += values[0];
				rrlp.x = Math.max(rrlp.x + values[0], window_width - MAX_WIDTH);
			}

			bottomTool.setLayoutParams(blp);
			rightTool.setLayoutParams(rlp);
			rightMore.setLayoutParams(rrlp);
		}
	}
}
