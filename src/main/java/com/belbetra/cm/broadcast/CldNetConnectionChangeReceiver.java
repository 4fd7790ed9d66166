/*
 * Keeps one shared receiver that shows a toast when a connectivity broadcast arrives while
 * CldPhoneNet reports no network. The register flag makes both register and unregister idempotent,
 * so a second register does not add a duplicate registration and an unregister without a
 * registration is skipped rather than throwing.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.device.CldPhoneNet;

/**
 * Registered by the voice input modes while they are open: tells the user when the network, which
 * voice input needs, is lost.
 */
public class CldNetConnectionChangeReceiver extends BroadcastReceiver {

    private static CldNetConnectionChangeReceiver mInstance;
    /**
     * Per instance, but since callers share the singleton it stands for the one registration in
     * the whole app.
     */
    private boolean mIsRegistered = false;

    public static synchronized CldNetConnectionChangeReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new CldNetConnectionChangeReceiver();
        }
        return mInstance;
    }

    public void registerNetChangeReceiver(Context context) {
        if (context != null && !mIsRegistered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsRegistered = true;
        }
    }

    public void unregisterNetChangeReceiver(Context context) {
        if (context != null && mIsRegistered) {
            context.unregisterReceiver(this);
            mIsRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast comes on every change, reconnections included; only a change that leaves
        // no connection shows the toast.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !CldPhoneNet.isNetConnected()) {
            ToastDialog.showToast(context, "网络不给力，请检查网络连接");
        }
    }
}
