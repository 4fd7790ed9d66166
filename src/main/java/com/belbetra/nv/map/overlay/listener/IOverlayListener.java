/*
 * Manager-level gesture listener. CldHotSpotManager passes onClick the hits ordered top-most
 * first, but only when no overlay's own listener consumed the click.
 */
package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

import java.util.ArrayList;

/**
 * 覆盖物管理器的点击、长按与拖动监听
 */
public interface IOverlayListener {
    boolean onClick(ArrayList<Overlay> overlays);

    boolean onLongClick(ArrayList<Overlay> overlays);

    void onDrag(Overlay overlay);
}
