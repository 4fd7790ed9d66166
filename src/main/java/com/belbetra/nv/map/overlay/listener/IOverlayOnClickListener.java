/*
 * Per-overlay click callback; CldHotSpotManager passes the overlay and its index in the top-first
 * hit list.
 */
package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

/**
 * 单个覆盖物点击监听，返回true表示已处理
 */
public interface IOverlayOnClickListener {
    boolean onClick(Overlay overlay, int index);
}
