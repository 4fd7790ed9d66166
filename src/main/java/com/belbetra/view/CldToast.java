package com.belbetra.view;

import android.content.Context;
import android.widget.Toast;

/** Toasts of which only the latest is shown: a new one cancels the one before. */
public class CldToast {

	private static Toast mToast = null;

	public static Toast makeText(Context context, CharSequence text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, duration);
		return mToast;
	}
}
