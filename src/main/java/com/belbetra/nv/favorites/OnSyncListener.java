/*
 * Callback that receives the outcome of a cloud sync as a SyncError.
 */
package com.belbetra.nv.favorites;

/**
 * 云同步结果监听
 */
public interface OnSyncListener {
    void onSync(SyncError error);
}
