/*
 * Shows one app-wide progress dialog, with an optional message, screen gravity and cancel button,
 * and dismisses it. Each showProgress overload resolves a message string and forwards to
 * createDialog. createDialog builds and shows the dialog on the Activity's UI thread and keeps it,
 * with the cancel listener, in shared static fields. cancelProgress bumps a generation counter so
 * that a show still queued on the UI thread is skipped. The cancel button and the back key both
 * call the listener and then cancelProgress.
 */
package com.belbetra.cm.util.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

public class CldProgress extends Dialog implements View.OnClickListener {
    /**
     * The one shared instance. It is null once cancelProgress has run, but stays set after the
     * dialog is dismissed by other means, so isShowProgress also checks isShowing.
     */
    private static CldProgress progressDialog = null;
    /**
     * Replaced on every createDialog call, even when the dialog already showing is kept, so the
     * button or back key calls the latest caller's listener.
     */
    private static CldProgressListener cancelListenerAction;
    /**
     * Compared against a copy taken before posting. For example, a show captures 0, cancelProgress
     * raises it to 1, and the queued runnable then sees 0 != 1 and builds nothing.
     */
    private static int showGeneration = 0;
    
    /**
     * Gates the back-key cancel in onKeyUp. Any key-up clears it, and only cancelProgress sets it
     * back to true, and only when it finds an instance.
     */
    private static boolean hasOnKeyDown=true;
    public static void setOnkeyDown(boolean hasondown){
        hasOnKeyDown = hasondown;
    }

    private static CldProgress createDialog(Context context, final String message, CldProgressListener listener) {
        return createDialog(context, message, listener,Gravity.CENTER);
    }
    /**
     * Falls back to the HFModesManager current context when none is given. The context must be an
     * Activity, because the dialog is shown through runOnUiThread.
     */
    private static CldProgress createDialog(Context context, final String message, final CldProgressListener listener,final int position) {
        cancelListenerAction = listener;
        if(context == null) {
            context = HFModesManager.getCurrentContext();
        }
        // With no usable context, or with a finishing Activity, nothing is shown and the existing
        // instance, which may be null, is returned.
        if(context == null) {
            return progressDialog;
        }
        final Activity a = (Activity)context;
        if(a == null || a.isFinishing()) {
            return progressDialog;
        }
        
        final int generation = showGeneration;
        // runOnUiThread runs the code at once when already on the UI thread and otherwise queues
        // it, so the dialog may not exist yet when this method returns.
        a.runOnUiThread(new Runnable() {
            public void run() {
              synchronized (CldProgress.class) {
                // Only one dialog exists at a time. While one is showing, later calls change neither
                // its message, gravity nor cancel button.
                if (generation == showGeneration && (progressDialog == null || !progressDialog.isShowing())) {
                    progressDialog = new CldProgress(a, R.style.dialog);
                    progressDialog.setContentView(R.layout.layout_progress_dialog);
                    progressDialog.getWindow().getAttributes().gravity = position;
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (!TextUtils.isEmpty(message)) {
                        TextView msg = (TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg);
                        if(msg != null) {
                            msg.setText(message);
                            // The message colour follows the orientation: black in portrait, white
                            // in any other orientation.
                            if(a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                msg.setTextColor(Color.BLACK);
                                
                            }else{
                                msg.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    // Without a listener the cancel button is hidden, though the back key can
                    // still cancel.
                    if (listener == null) {
                        ((ImageView)progressDialog.findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
                    }
                    
                    progressDialog.show();
                }
              }
            }
        });
        
        // When called off the UI thread, this is the previous instance or null, not the dialog
        // being built.
        return progressDialog;
    }
    
    public synchronized static CldProgress showProgress() {
        return createDialog(null, null, null);
    }
    
    public synchronized static CldProgress showProgress(int resID) {
        return createDialog(null, HFModesManager.getContext().getResources().getString(resID), null);
    }

    public synchronized static CldProgress showProgress(Context con,int resID) {
        // Stays empty when neither context is available, and an empty message leaves the layout's
        // own text in place.
        String msg = "";
        if(con != null) {
            msg = con.getResources().getString(resID);
        } else if (HFModesManager.getContext() != null){
            msg = HFModesManager.getContext().getResources().getString(resID);
        }
        return createDialog(con, msg, null);
    }
    public synchronized static CldProgress showProgress(String msg) {
        return createDialog(null, msg, null);
    }
    
    public synchronized static CldProgress showProgress(String msg,int gravity) {
        return createDialog(null, msg, null,gravity);
    }

    public synchronized static CldProgress showProgress(CldProgressListener cancelListener) {
        return createDialog(null, null, cancelListener);
    }
    
    public synchronized static CldProgress showProgress(String msg, CldProgressListener cancelListener) {
        return createDialog(null, msg, cancelListener);
    }

    public synchronized static CldProgress showProgress(int resID, CldProgressListener cancelListener) {
        return createDialog(null, HFModesManager.getContext().getResources().getString(resID), cancelListener);
    }
    
    public synchronized static CldProgress showProgress(Context con,String msg, CldProgressListener cancelListener) {
        return createDialog(con, msg, cancelListener);
    }
    
    public synchronized static CldProgress showProgress(Context con, int resID, CldProgressListener cancelListener) {
        String msg = "";
        if(con != null) {
            msg = con.getResources().getString(resID);
        } else if (HFModesManager.getContext() != null){
            msg = HFModesManager.getContext().getResources().getString(resID);
        }
        return createDialog(con, msg, cancelListener);
    }

    public synchronized static void cancelProgress() {
        // The static instance is cleared whether or not it is showing, and a show still pending
        // on the UI thread is dropped.
        showGeneration++;
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog=null;
            hasOnKeyDown = true;
        }
    }

    /**
     * A non-null instance alone is not enough; it must also be on screen.
     */
    public synchronized static boolean isShowProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }
    
    public CldProgress(Context context) {
        super(context);
    }

    public CldProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Wires the cancel button on each focus change, on the shared instance rather than necessarily
     * this one. Exceptions from the lookup are only printed.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (progressDialog == null) {
                return;
            }
            ImageView whdingCancelBtn = (ImageView)progressDialog.findViewById(R.id.btn_cancel);
            whdingCancelBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_cancel) {
            if(cancelListenerAction != null) {
                cancelListenerAction.onCancel();
            }
            cancelProgress();
        }
    }

    public static interface CldProgressListener {
        public void onCancel();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down keeps the default dialog handling from running, so back is
        // handled only in onKeyUp.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The flag is cleared before cancelProgress runs, and cancelProgress sets it true again
        // when an instance exists.
        if(keyCode == KeyEvent.KEYCODE_BACK && hasOnKeyDown) {
            hasOnKeyDown = false;
            if(cancelListenerAction != null) {
                cancelListenerAction.onCancel();
            }
             cancelProgress();
             return true;
        }else{
            // Any other key-up also clears the flag, so a later back key-up goes to the default
            // handling until cancelProgress resets it.
            hasOnKeyDown = false;
            return super.onKeyUp(keyCode, event);
        }
    }
}
