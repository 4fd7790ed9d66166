/*
 * Draws a round progress dial: a grey disc, a green pie sector sized by the progress, and a dark
 * inner disc that turns the sector into a ring, with a label and the percent text centred inside.
 * setDensity and setfMax must be called before setProgress and drawing, since every size is scaled
 * by density and the sweep is measured against fMax.
 */
package com.belbetra.navicm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

public class ProgressView extends View {
	private float fArcNum;
	private float fMax;
	private float density;
	private int percent = 0;
	private int[] xy;
	private int width = 0;
	private int height = 0;
	/**
	 * Base diameter before scaling; the drawn diameter is param times density.
	 */
	private int param = 29;

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getDensity() {
		return density;
	}

	public void setParam(int param) {
		this.param = param;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setXY(int[] args) {
		this.xy = args;
	}

	public void setWidth(int width) {
		this.width = width;

	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		HFModeWidget mContentWidget = HFModesManager.getCurrentMode();
		// Takes the smaller of the mode's two scale factors, for example 1.2 when X is 1.5 and Y
		// is 1.2, so the text size and ring width fit both axes.
		float factor;
		if (mContentWidget.getXScaleFactor() > mContentWidget
				.getYScaleFactor()) {
			factor = mContentWidget.getYScaleFactor();
		} else {
			factor = mContentWidget.getXScaleFactor();
		}
		Paint paint = new Paint();

		if (fArcNum >= 0) {
			PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(setfil);
			paint.setColor(getResources().getColor(R.color.c_4d4d4d));
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawCircle(param * density / 2, param * density / 2, param
					* density / 2, paint);
		}
		paint.setColor(getResources().getColor(R.color.c_00a11f));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		RectF oval2 = new RectF(0, 0, param * density, param * density);
		// The sector starts at -90 degrees, the top of the circle, and sweeps clockwise by fArcNum
		// degrees.
		canvas.drawArc(oval2, -90, fArcNum, true, paint);

		paint.setColor(getResources().getColor(R.color.c_3b3b3b));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// This disc covers the sector's centre: with density 10, param 29 and factor 1.2, the
		// outer radius is 145 and the inner radius is 109, which leaves a ring 36 pixels wide.
		canvas.drawCircle(param * density / 2, param * density / 2, param
				* density / 2 - (float) 30 * factor, paint);

		String test = percent + "%";
		Paint pain = new Paint();
		pain.setColor(getResources().getColor(R.color.c_00a11f));
		pain.setTextAlign(Paint.Align.CENTER);
		pain.setTextSize((float) 28 * factor);
		canvas.drawText("剩余", param * density / 2, param * density / 2 - (float) 28
				* factor, pain);
		pain.setTextSize((float) 60 * factor);
		canvas.drawText(test, param * density / 2, param * density / 2 + (float) 28
				* factor, pain);
	}

	public void setProgress(float progress) {
		// percent keeps the truncated value for the text, while the sweep is the progress as a
		// share of fMax in degrees: progress 25 with fMax 100 gives 25% and a 90 degree quarter
		// ring.
		percent = (int) progress;
		fArcNum = progress / fMax * 360;
	}

	public float getfArcNum() {
		return fArcNum;
	}

	public void setfArcNum(float fArcNum) {
		this.fArcNum = fArcNum;
	}

	public float getfMax() {
		return fMax;
	}

	public void setfMax(float fMax) {
		this.fMax = fMax;
	}

}
