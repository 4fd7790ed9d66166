package com.belbetra.navicm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast: each call cancels the previous one. A duration above Toast.LENGTH_LONG is
 * taken as milliseconds; up to 2000 ms shows a short toast, longer a long one.
 */
public class CustomToast {

	private static Toast toast = null;

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, toLength(duration));
		toast.show();
	}

	public static void showToast(Context context, String text, int duration, int gravity,
			int xOffset, int yOffset) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, toLength(duration));
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	private static int toLength(int duration) {
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			return duration;
		}
		return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}
}
