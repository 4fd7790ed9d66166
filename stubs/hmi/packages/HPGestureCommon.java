// Stands in for the native navigation engine's Java binding (HPGestureCommon): two-finger geometry
// for the gesture recognisers.
package hmi.packages;

import android.graphics.PointF;
import android.view.MotionEvent;

public class HPGestureCommon {
	/** Angle of the line from the first to the second finger, in degrees. */
	public static float getDegrees(MotionEvent event) {
		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	/** Distance between the first two fingers. */
	public static float getSpacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Midpoint of the first two fingers. */
	public static void getMidPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
