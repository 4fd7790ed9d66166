package com.belbetra.wifiap;

/**
 * 无线热联(手机热点连接车机)状态回调
 */
public interface WifiApOpListener {

    /**
     * 与车机的连接状态变化
     * 
     * @param bConnected 是否已连接
     */
    public void onConnStatusChange(boolean bConnected);

    /**
     * 导航数据已发送到车机
     */
    public void onNaviDataSended();
}
