/*
 * Builds translate, scale, alpha and rotate animations, passing each through one shared setup step
 * for duration, interpolator and listener, so callers get an animation ready to start.
 */
package cnv.hf.widgets;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** Builds the view animations of widgets and layers; pivots are in pixels of the view. */
public class HFAnimationFactory {

	private static void setup(Animation animation, long durationMillis,
			Interpolator interpolator, Animation.AnimationListener listener) {
		animation.setDuration(durationMillis);
		// A null interpolator or listener leaves the animation's own default in place instead of
		// clearing it.
		if (interpolator != null)
			animation.setInterpolator(interpolator);
		if (listener != null)
			animation.setAnimationListener(listener);
	}

	/**
	 * Deltas are pixel offsets from the view's laid-out position; e.g. fromXDelta 0 and toXDelta
	 * -100 slide the view 100 px to the left.
	 */
	public static TranslateAnimation getTranslateAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		setup(animation, durationMillis, interpolator, listener);
		return animation;
	}

	/**
	 * A factor of 1 is natural size, and the pivot, in pixels from the view's top-left corner,
	 * stays fixed; e.g. 0 to 1 with the pivot at the view's centre grows the view out from its
	 * middle.
	 */
	public static ScaleAnimation getScaleAnimation(float fromX, float toX, float fromY, float toY,
			float pivotX, float pivotY, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
		setup(animation, durationMillis, interpolator, listener);
		return animation;
	}

	/**
	 * Alpha runs from 0, fully transparent, to 1, opaque.
	 */
	public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha,
			long durationMillis, Interpolator interpolator, Animation.AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		setup(animation, durationMillis, interpolator, listener);
		return animation;
	}

	/**
	 * Degrees turn clockwise about the pixel pivot; 0 to 360 is one full turn.
	 */
	public static RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees,
			float pivotX, float pivotY, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		setup(animation, durationMillis, interpolator, listener);
		return animation;
	}
}
