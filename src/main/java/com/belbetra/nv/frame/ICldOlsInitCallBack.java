/*
 * Callback interface with one hook, onInitDuid, for online-service initialisation.
 */
package com.belbetra.nv.frame;

/**
 * 在线服务初始化回调
 */
public interface ICldOlsInitCallBack {
    void onInitDuid();
}
