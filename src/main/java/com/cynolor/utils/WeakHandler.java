/*
 * Android Handler that holds its target only through a WeakReference. getWeak returns null once
 * destroy() is called or the target is collected, and handleMessage only defers to Handler's
 * default.
 */
package com.cynolor.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private boolean isDestroy = false;
    private WeakReference<T> weak;

    public WeakHandler(T weak) {
        this.weak = new WeakReference<>(weak);
    }

    public void destroy() {
        this.isDestroy = true;
    }

    public T getWeak() {
        return this.isDestroy ? null : this.weak.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
