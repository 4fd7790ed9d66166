/*
 * Keeps two overlay lists for the main map, ordinary marks and custom marks.
 * MapUpdateAfterListener draws getDrawList after hot spots: ordinary marks by z index, then custom
 * marks, so custom marks sit on top. A click walks the same order backwards so the topmost visible
 * hit comes first, and passes the hits with the registered listener to
 * CldHotSpotManager.notifyClick. Changes to the lists are synchronized; adding or removing does
 * not redraw, so callers use refresh.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

/**
 * 自定义标注管理：普通标注（起终点、家和公司等）和自定义标注（快捷入口、避让提示等），自定义标注画在上层
 */
public class CldCustomMarkManager {
    private static CldCustomMarkManager mInstance = null;
    private final ArrayList<Overlay> mOverlays = new ArrayList<Overlay>();
    private final ArrayList<Overlay> mCustoms = new ArrayList<Overlay>();
    private IOverlayListener mListener = null;

    private CldCustomMarkManager() {
    }

    public static synchronized CldCustomMarkManager getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldCustomMarkManager();
        }
        return mInstance;
    }

    /**
     * One listener, replaced by each call and passed along on every click.
     */
    public void setCustomMarkListener(IOverlayListener listener) {
        mListener = listener;
    }

    public synchronized void addOverlay(Overlay overlay) {
        // Null and duplicates are ignored, so an overlay appears at most once in this list, though
        // it may also be in the custom list.
        if (overlay != null && !mOverlays.contains(overlay)) {
            mOverlays.add(overlay);
        }
    }

    public synchronized void remove(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    public synchronized void addOverlayCustom(Overlay overlay) {
        if (overlay != null && !mCustoms.contains(overlay)) {
            mCustoms.add(overlay);
        }
    }

    public synchronized void removeCustom(Overlay overlay) {
        mCustoms.remove(overlay);
    }

    public void refresh() {
        // Forces a full redraw, which the add and remove methods do not trigger.
        CldMapController.getInstatnce().updateMap(true);
    }

    /** 地图中心变化后清空已记录的屏幕区域，下次绘制时重算 */
    public synchronized void resetRect() {
        for (Overlay overlay : mOverlays) {
            overlay.resetRect();
        }
        for (Overlay overlay : mCustoms) {
            overlay.resetRect();
        }
    }

    /** 按绘制顺序返回：普通标注按层级升序，其后为自定义标注 */
    public synchronized ArrayList<Overlay> getDrawList() {
        // Sorts copies, so drawing and hit tests work on a snapshot while the stored lists keep
        // insertion order.
        ArrayList<Overlay> list = new ArrayList<Overlay>(mOverlays);
        CldHotSpotManager.sortByZIndex(list);
        ArrayList<Overlay> customs = new ArrayList<Overlay>(mCustoms);
        CldHotSpotManager.sortByZIndex(customs);
        list.addAll(customs);
        return list;
    }

    /**
     * Not synchronized itself; getDrawList takes its snapshot under the lock.
     */
    public boolean notifyClickCustomMarkList(int x, int y) {
        ArrayList<Overlay> hits = new ArrayList<Overlay>();
        ArrayList<Overlay> drawList = getDrawList();
        // Walks in reverse draw order: custom marks before ordinary ones, and higher z before
        // lower, so hits[0] is the topmost visible overlay under the point.
        for (int i = drawList.size() - 1; i >= 0; i--) {
            Overlay overlay = drawList.get(i);
            if (overlay.isVisible() && overlay.isHit(x, y)) {
                hits.add(overlay);
            }
        }
        return CldHotSpotManager.notifyClick(hits, mListener);
    }
}
