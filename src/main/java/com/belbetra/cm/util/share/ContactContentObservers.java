package com.belbetra.cm.util.share;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the phone contacts and posts message 2159 to the handler on every change.
 */
public class ContactContentObservers extends ContentObserver {

    private final Handler mHandler;

    public ContactContentObservers(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(2159);
        }
    }
}
