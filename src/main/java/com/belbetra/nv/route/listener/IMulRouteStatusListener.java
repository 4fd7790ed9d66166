/*
 * Callback that reports which of several routes was highlighted or selected, by index.
 */
package com.belbetra.nv.route.listener;

public interface IMulRouteStatusListener {

    public void onHightLight(int index);

    public void onSelct(int index);
}
