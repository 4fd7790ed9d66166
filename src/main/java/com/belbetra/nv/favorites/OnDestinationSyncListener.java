package com.belbetra.nv.favorites;

/**
 * 云端目的地同步监听
 */
public interface OnDestinationSyncListener {
    /** 收到新的目的地 */
    void OnDestinationSync();

    /** 会话失效 */
    void OnSessionInvalid(int errCode);
}
