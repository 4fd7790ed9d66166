/*
 * Toast entry points that fall back on HFModesManager.getContext() when no context is given and
 * turn resource ids into text. Each overload ends in the CharSequence version, which posts the
 * display to the main looper.
 */
package com.belbetra.cm.util.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CustomToast;

/**
 * Short toast from any thread; the toast is shown on the main thread and replaces the previous
 * one.
 */
public class ToastDialog {

    /**
     * Bound to the main looper when the class loads, so a post from any thread runs the toast on
     * the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final CharSequence text) {
        final Context ctx = context != null ? context : HFModesManager.getContext();
        // Nothing is posted when no context is found or the text is null or empty.
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The text becomes a String only when the runnable runs, so a mutable CharSequence
                // changed before then shows its later content.
                CustomToast.showToast(ctx, text.toString());
            }
        });
    }

    public static void showToast(Context context, int resId) {
        Context ctx = context != null ? context : HFModesManager.getContext();
        if (ctx != null) {
            showToast(ctx, ctx.getString(resId));
        }
    }

    public static void showToast(CharSequence text) {
        showToast(HFModesManager.getContext(), text);
    }

    public static void showToast(int resId) {
        showToast(HFModesManager.getContext(), resId);
    }
}
