// Stands in for the viewfinder view of the zxing Android sample that the app bundled
// (com.zxing.view.ViewfinderView): draws the square scan frame, grey while there is no network.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
	private final Paint mPaint = new Paint();
	private boolean mNetState = true;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
	}

	public void setNetState(boolean netState) {
		mNetState = netState;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int side = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		mPaint.setColor(mNetState ? Color.WHITE : Color.GRAY);
		canvas.drawRect(left, top, left + side, top + side, mPaint);
	}
}
