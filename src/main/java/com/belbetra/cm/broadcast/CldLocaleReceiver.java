package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

/**
 * The screens are laid out for the language the app started with, so a change of the system
 * language ends the app (message 2165); it comes back in the new language on the next start.
 */
public class CldLocaleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            HFModesManager.sendMessage(null, 2165, null, null);
        }
    }
}
