package com.belbetra.cm.util.share;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS store while an invitation is sent and posts message 2160 to the handler when it
 * changes.
 */
public class SMSContentObservers extends ContentObserver {

    private final Handler mHandler;

    public SMSContentObservers(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(2160);
        }
    }
}
