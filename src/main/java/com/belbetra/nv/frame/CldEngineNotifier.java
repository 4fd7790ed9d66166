/*
 * Keeps a locked list of engine message listeners and forwards each message to those whose
 * isNeedHandle accepts its ID.
 */
package com.belbetra.nv.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 把引擎消息分发给已注册的监听
 */
public class CldEngineNotifier {
    private final List<ICldEngineMsgListener> mListeners = new ArrayList<ICldEngineMsgListener>();

    public synchronized void registListener(ICldEngineMsgListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(ICldEngineMsgListener listener) {
        mListeners.remove(listener);
    }

    public void messageNotify(int msgId, int param1, int param2) {
        List<ICldEngineMsgListener> listeners;
        synchronized (this) {
            // Listeners are called on a copy outside the lock, so they may register or remove
            // listeners during a callback; one removed mid-dispatch still gets the current
            // message.
            listeners = new ArrayList<ICldEngineMsgListener>(mListeners);
        }
        for (ICldEngineMsgListener listener : listeners) {
            if (listener.isNeedHandle(msgId)) {
                listener.onMessageReceive(msgId, param1, param2);
            }
        }
    }
}
