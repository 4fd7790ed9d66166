/*
 * Callbacks reporting wifi info, jv version and jv update results.
 */
package com.belbetra.cm.misc.hud;

public interface ICldJvDataCB {
    void onWifiInfoRes();
    void onJvVerRes();
    void onJvUpRes(int type);
}
