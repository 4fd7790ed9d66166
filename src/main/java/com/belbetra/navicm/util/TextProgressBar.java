/*
 * Draws the normal bar first, then writes the whole-number percentage of progress to max in white,
 * 14 scaled-pixel text over its centre.
 */
package com.belbetra.navicm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its percentage in its middle.
 */
public class TextProgressBar extends ProgressBar {

	private Paint mPaint;

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division rounds down, and a max of 0 gives 0% instead of dividing by zero; for
		// example, progress 37 of max 80 gives 3700/80 = 46%.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// drawText places text by its baseline, so putting the baseline at half of height plus
		// text height centres the text vertically.
		canvas.drawText(text, (getWidth() - rect.width()) / 2, (getHeight() + rect.height()) / 2, mPaint);
	}
}
