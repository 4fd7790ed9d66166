/*
 * Android Handler base that holds its target only weakly; subclasses fetch it with get(), which
 * yields null once the target is collected.
 */
package com.belbetra.cm.ui.scan.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class BaseUIHandler<T> extends Handler {
    
    protected WeakReference<T> refInstance;
    
    protected BaseUIHandler(T t) {
        refInstance = new WeakReference<T>(t);
    }

    protected T get() {
        return refInstance.get();
    }

}
