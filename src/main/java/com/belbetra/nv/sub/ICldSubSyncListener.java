/*
 * Receives one of two outcomes of a congestion subscription cloud sync.
 */
package com.belbetra.nv.sub;

/**
 * 拥塞订阅云同步结果
 */
public interface ICldSubSyncListener {
    void syncSucess();

    void syncFail();
}
