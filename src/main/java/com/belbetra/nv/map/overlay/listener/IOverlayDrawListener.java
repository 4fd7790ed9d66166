/*
 * Callback that receives hVSN and an overlay after the overlay is drawn, so more can be drawn on
 * top.
 */
package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

/**
 * 覆盖物绘制完成后回调，可在其上继续绘制
 */
public interface IOverlayDrawListener {
    void onDrawEx(int hVSN, Overlay overlay);
}
