/*
 * Merges location updates into main-thread map redraws. init must run first, because before it
 * postLocUpdateCallBack does nothing. A post is dropped while an earlier one is still queued, so a
 * burst leads to one non-forced updateMap.
 */
package com.belbetra.nv.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 位置更新后在主线程刷新地图，连续的位置更新合并为一次刷新
 */
public class CldMapUpdater {
    private static final int MSG_LOC_UPDATE = 1;
    private static Handler mHandler = null;

    public static void init() {
        if (mHandler == null) {
            // Bound to the main looper, so updateMap runs on the main thread whichever thread
            // posts.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_LOC_UPDATE) {
                        CldMapController.getInstatnce().updateMap(false);
                    }
                }
            };
        }
    }

    /** 通知地图位置已更新 */
    public static void postLocUpdateCallBack() {
        if (mHandler == null) {
            return;
        }
        // Example: three fixes posted before the main thread runs produce one message and one
        // redraw.
        if (!mHandler.hasMessages(MSG_LOC_UPDATE)) {
            mHandler.sendEmptyMessage(MSG_LOC_UPDATE);
        }
    }
}
