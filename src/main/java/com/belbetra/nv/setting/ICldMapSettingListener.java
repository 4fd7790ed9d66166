package com.belbetra.nv.setting;

/**
 * 地图设置改变监听
 */
public interface ICldMapSettingListener {
    /** 地图显示模式（昼夜）改变 */
    void onMapDisplayModeChanged(int oldMode, int newMode);
}
