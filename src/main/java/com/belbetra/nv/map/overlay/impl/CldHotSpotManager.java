/*
 * Keeps a process-wide list of keyed overlay groups sorted by group priority, and turns that list
 * into a flat draw order and into click dispatch. Groups are added, replaced, hidden, focused or
 * removed by key while holding the instance lock. getDrawList walks the sorted groups and emits
 * each visible group's items by ascending z-index, with focused items last, so later items sit on
 * top. notifyClickHotSpotList walks that same draw order backwards so the top-most hit comes
 * first. It offers each hit to the overlay's own click listener, then falls back to the listener
 * set with setHotSpotListener.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.OverlayGroup;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 热点管理：按key分组的覆盖物，组按优先级从低到高绘制，焦点项画在本组最上层
 */
public class CldHotSpotManager {
    /**
     * Created lazily; the synchronized getInstatnce serializes creation.
     */
    private static CldHotSpotManager mInstance = null;
    /**
     * Re-sorted with Collections.sort after every add, using OverlayGroup's natural ordering.
     * Every access to this list happens under the instance lock.
     */
    private final ArrayList<OverlayGroup> mGroups = new ArrayList<OverlayGroup>();
    // 是否绘制热点
    public boolean isDrawHotSpot = true;
    private IOverlayListener mListener = null;

    private CldHotSpotManager() {
    }

    public static synchronized CldHotSpotManager getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldHotSpotManager();
        }
        return mInstance;
    }

    public void setHotSpotListener(IOverlayListener listener) {
        mListener = listener;
    }

    public boolean isDrawHotSpot() {
        return isDrawHotSpot;
    }

    public void setDrawHotSpot(boolean draw) {
        isDrawHotSpot = draw;
    }

    /**
     * Linear search by key. Groups with a null key never match, so a null key finds nothing, and
     * addHotSpotGroup with a null key appends another group on every call instead of replacing
     * one.
     */
    private OverlayGroup findGroup(String key) {
        for (OverlayGroup group : mGroups) {
            if (group.getKey() != null && group.getKey().equals(key)) {
                return group;
            }
        }
        return null;
    }

    public void addHotSpotGroup(String key, int priority, List<? extends Overlay> overlays) {
        addHotSpotGroup(key, priority, overlays, false);
    }

    /** 同key的组被替换；refresh为true时立即刷新地图 */
    public void addHotSpotGroup(String key, int priority, List<? extends Overlay> overlays, boolean refresh) {
        // A same-key group is dropped and a fresh one is built, so the old group's visibility and
        // focus settings are not carried over.
        synchronized (this) {
            OverlayGroup old = findGroup(key);
            if (old != null) {
                mGroups.remove(old);
            }
            OverlayGroup group = new OverlayGroup();
            group.setKey(key);
            group.setPriority(priority);
            // The caller's list is copied, so later changes to it do not affect drawing; a null
            // overlays list throws NullPointerException here.
            group.setHotlist(new ArrayList<Overlay>(overlays));
            mGroups.add(group);
            Collections.sort(mGroups);
        }
        if (refresh) {
            refresh();
        }
    }

    /**
     * Unlike addHotSpotGroup, this does nothing when no group has the key. It keeps the group's
     * priority, visibility and focus items.
     */
    public synchronized void replaceHotSpotGroup(String key, List<? extends Overlay> overlays) {
        OverlayGroup group = findGroup(key);
        if (group != null) {
            group.setHotlist(new ArrayList<Overlay>(overlays));
        }
    }

    public synchronized void removeHotSpotGroup(String key) {
        OverlayGroup group = findGroup(key);
        if (group != null) {
            mGroups.remove(group);
        }
    }

    public synchronized boolean isContainsHotspots(String key) {
        return findGroup(key) != null;
    }

    /** 返回该组的覆盖物列表（非副本），无此组时为null */
    public synchronized ArrayList<Overlay> getHotSpot(String key) {
        OverlayGroup group = findGroup(key);
        return group == null ? null : group.getHotlist();
    }

    public synchronized void setHotSpotGroupVisibleByKey(String key, boolean visible) {
        OverlayGroup group = findGroup(key);
        if (group != null) {
            group.setVisible(visible);
        }
    }

    public synchronized void setHotSpotGroupFocus(String key, Overlay overlay) {
        OverlayGroup group = findGroup(key);
        if (group != null) {
            group.setFocusItem(overlay);
        }
    }

    /**
     * The focus list is copied; sortGroup later ignores any focus item that is not in the group's
     * hot list.
     */
    public synchronized void setHotSpotGroupFocus(String key, List<? extends Overlay> overlays) {
        OverlayGroup group = findGroup(key);
        if (group != null) {
            group.setFocusItem(new ArrayList<Overlay>(overlays));
        }
    }

    public void refresh() {
        CldMapController.getInstatnce().updateMap(true);
    }

    /**
     * 按绘制顺序返回要画的覆盖物：组按优先级升序，组内按层级升序，焦点项在本组最后
     */
    public synchronized ArrayList<Overlay> getDrawList() {
        ArrayList<Overlay> drawList = new ArrayList<Overlay>();
        // With drawing off, the empty list also makes notifyClickHotSpotList find no hits.
        if (!isDrawHotSpot) {
            return drawList;
        }
        for (OverlayGroup group : mGroups) {
            if (group.isVisible()) {
                drawList.addAll(sortGroup(group));
            }
        }
        return drawList;
    }

    /**
     * Example: hot list [A(z=2), B(z=1), C(z=1)] with focus [A] gives [B, C] after removal, which
     * stays [B, C] after the stable sort, and the result is [B, C, A]. remove matches by equals
     * and takes only the first copy, so a duplicated overlay keeps its other copies in z-order.
     */
    static ArrayList<Overlay> sortGroup(OverlayGroup group) {
        ArrayList<Overlay> list = new ArrayList<Overlay>(group.getHotlist());
        ArrayList<Overlay> focus = new ArrayList<Overlay>();
        for (Overlay item : group.getFocusItem()) {
            if (list.remove(item)) {
                focus.add(item);
            }
        }
        sortByZIndex(list);
        list.addAll(focus);
        return list;
    }

    static void sortByZIndex(ArrayList<Overlay> list) {
        // 稳定排序，层级相同保持原顺序
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay o1, Overlay o2) {
                // Compares explicitly instead of subtracting, so extreme z-index values cannot
                // overflow the result.
                return o1.getzIndex() < o2.getzIndex() ? -1 : (o1.getzIndex() > o2.getzIndex() ? 1 : 0);
            }
        });
    }

    /**
     * 点击屏幕坐标：命中的覆盖物按从上到下排列，先交给各自的点击监听，未处理时交给热点监听
     */
    public boolean notifyClickHotSpotList(int x, int y) {
        ArrayList<Overlay> hits = new ArrayList<Overlay>();
        ArrayList<Overlay> drawList = getDrawList();
        // Walking backwards gives top-most first: with draw list [B, C, A] and a tap covering all
        // three, hits become [A, C, B]. Each overlay's own visibility is checked on top of its
        // group's.
        for (int i = drawList.size() - 1; i >= 0; i--) {
            Overlay overlay = drawList.get(i);
            if (overlay.isVisible() && overlay.isHit(x, y)) {
                hits.add(overlay);
            }
        }
        return notifyClick(hits, mListener);
    }

    static boolean notifyClick(ArrayList<Overlay> hits, IOverlayListener listener) {
        if (hits.isEmpty()) {
            return false;
        }
        // The index passed to onClick is the position in hits, with 0 being top-most. The first
        // listener that returns true ends dispatch, and the manager listener is then skipped.
        for (int i = 0; i < hits.size(); i++) {
            IOverlayOnClickListener l = hits.get(i).getOnClickListener();
            if (l != null && l.onClick(hits.get(i), i)) {
                return true;
            }
        }
        // The manager listener sees the whole hit list only when no per-overlay listener consumed
        // the click, and its answer becomes the result.
        if (listener != null) {
            return listener.onClick(hits);
        }
        return false;
    }
}
