/*
 * Callback pair reporting whether binding to the download platform succeeded.
 */
package com.belbetra.kclan.download;

/**
 * 迅雷下载平台绑定结果回调
 */
public interface OnXLPlatformBind {

    public void OnBindOK();

    public void OnBindFailed(int errorCode);
}
