/*
 * Draws one anti-aliased filled circle whose colour and radius are fixed at construction, centred
 * in whatever bounds it is given.
 */
package cnv.hf.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A filled circle of one color and radius, centred in the bounds of the drawable. */
public class HFCircleColorDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mRadius;

	public HFCircleColorDrawable(int color, int radius) {
		mPaint.setColor(color);
		mRadius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius does not follow the bounds: radius 10 in bounds of 100×40 draws a 20 px
		// circle centred at (50, 20).
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), mRadius, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the diameter, e.g. radius 12 gives 24×24.
		return mRadius * 2;
	}

	@Override
	public int getIntrinsicHeight() {
		return mRadius * 2;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the area outside the circle is left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
