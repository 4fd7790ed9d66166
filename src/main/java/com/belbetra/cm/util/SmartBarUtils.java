package com.belbetra.cm.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides the on-screen navigation keys (the Meizu SmartBar and the usual navigation bar).
 */
public class SmartBarUtils {

    public static void hide(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            hide(activity.getWindow().getDecorView());
        }
    }

    public static void hide(View decorView) {
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
