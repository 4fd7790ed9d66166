package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.util.ucenter.CldPushService;

/**
 * After the device has started, starts the message push service so messages keep arriving.
 */
public class CldBootRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, CldPushService.class));
        }
    }
}
