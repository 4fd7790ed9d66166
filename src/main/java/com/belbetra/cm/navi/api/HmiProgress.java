/*
 * Shows one spinner ProgressDialog over the activity of the mode that HFModesManager reports as
 * current, and cancels it on request. Both show overloads replace the held dialog, either at once
 * on the calling thread or by posting a Runnable to the activity's UI thread. cancle bumps a token
 * so that posts still queued when it runs do nothing. Every access to the dialog and the token
 * happens under syncLock, including inside the posted Runnable.
 */
package com.belbetra.cm.navi.api;

import android.app.Activity;
import android.app.ProgressDialog;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

/**
 * Holds one shared spinner dialog for the current mode's activity. Each show call dismisses the
 * dialog still held and puts a new one in mProgressDialog, which cancle and isShowing() act on.
 */
public class HmiProgress {

    /**
     * Only the latest dialog is held, because each show dismisses the previous one before
     * replacing it.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Set to true after each show; the isShowing() method asks the dialog itself rather than
     * reading this flag.
     */
    public static boolean        isShowing = false;

    public static Object         syncLock  = new Object();

    /**
     * Generation counter: a posted show captures it and cancle increments it. For example, show
     * captures 3, cancle makes it 4, and the Runnable sees 3 != 4 and returns without showing.
     */
    private static int           showToken = 0;

    /**
     * 显示加载进度条
     * 
     * @param msg
     *            文本
     */
    public static void show(final String msg, final String title,
            final boolean isThread) {
        // With no current mode, the call returns and shows nothing.
        HFModeFragment mode = (HFModeFragment) HFModesManager.getCurrentMode();
        if (mode == null) {
            return;
        }
        synchronized (syncLock) {
            final Activity activity = mode.getActivity();
            if(activity!=null) {
                if (isThread) {
                    // Captured under the lock, so a cancle that lands after this call but before
                    // the Runnable runs is detected.
                    final int token = showToken;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lock is taken again on the UI thread because cancle or another
                            // show may run at the same time from other threads.
                            synchronized (syncLock) {
                                if (token != showToken) {
                                    return;
                                }
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                mProgressDialog = new ProgressDialog(activity);
                                mProgressDialog.setMessage(msg);
                                mProgressDialog.setTitle(title);
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                // Posted dialogs can be cancelled by the user, unlike dialogs
                                // shown directly on the caller's thread.
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.show();
                                isShowing = true;
                            }
                        }
                    });
                } else {
                    // This path builds and shows the dialog on the calling thread, which must be
                    // one that can show dialogs (normally the UI thread).
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.setTitle(title);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    isShowing = true;
                }
            }
        }
    }

    /**
     * Follows the same flow as the titled overload but sets no title.
     */
    public static void show(final String msg, final boolean isThread) {
        HFModeFragment mode = (HFModeFragment) HFModesManager.getCurrentMode();
        if (mode == null)
            return;

        synchronized (syncLock) {
            final Activity activity = mode.getActivity();

            if (isThread) {
                final int token = showToken;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (syncLock) {
                            if (token != showToken) {
                                return;
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = new ProgressDialog(activity);
                            mProgressDialog.setMessage(msg);
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.show();
                            isShowing = true;
                        }
                    }
                });
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setMessage(msg);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                isShowing = true;
            }
        }
    }

    public static void cancle() {
        synchronized (syncLock) {
            // Incrementing first stops any show still queued on the UI thread, even when no dialog
            // is held yet.
            showToken++;
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
        }
    }

    public static boolean isShowing() {
        // Returns false until some show has created a dialog.
        boolean is = false;
        synchronized (syncLock) {
            if (mProgressDialog != null) {
                is = mProgressDialog.isShowing();
            }
        }
        return is;
    }
}
