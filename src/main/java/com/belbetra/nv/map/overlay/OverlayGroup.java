/*
 * Holds one keyed layer of map overlays: a list of hot-spot overlays, a list of focusable targets,
 * a visibility flag and a priority used to order groups. Getters and setters for the two lists
 * lock on the group itself but return and store the list references directly, so callers share the
 * live lists. destroy empties and nulls both lists, after which methods that clear or add to them
 * must not be called.
 */
package com.belbetra.nv.map.overlay;

import java.util.ArrayList;

public class OverlayGroup implements Comparable<OverlayGroup> {

    public String key;

    /** 热点数据集 **/
    public ArrayList<Overlay> hotlist = new ArrayList<Overlay>();

    /** 可点击的focus目标 **/
    public ArrayList<Overlay> focusItem;

    /** 是否可见,默认均为可见 **/
    public boolean visible;

    /** 优先级，数字越大越优先 **/
    public int priority = 0;

    public OverlayGroup() {
        visible = true;
        focusItem = new ArrayList<Overlay>();
    }

    /**
     * Sorting with this order places groups in ascending priority, and any group ranks above null.
     */
    @Override
    public int compareTo(OverlayGroup another) {
        // 小于返回负数，等于返回0，大于返回正数
        if (another == null) {
            return 1;
        }
        // 这里通过比较priority的大小，使优先级大的能够覆盖优先级小的实现本功能.
        return this.priority < another.priority ? -1 : (this.priority > another.priority ? 1 : 0);
    }

    public ArrayList<Overlay> getHotlist() {
        synchronized (this) {
            return hotlist;
        }

    }

    public void setHotlist(ArrayList<Overlay> hotlists) {
        synchronized (this) {
            this.hotlist = hotlists;
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<Overlay> getFocusItem() {
        synchronized (this) {
            return focusItem;
        }
    }

    public void setFocusItem(ArrayList<Overlay> focusItems) {
        synchronized (this) {
            this.focusItem = focusItems;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void clearFocusItem() {
        this.focusItem.clear();
    }

    /**
     * Replaces whatever was focused with this single overlay.
     */
    public void setFocusItem(Overlay focusItem) {
        synchronized (this) {
            this.focusItem.clear();
            this.focusItem.add(focusItem);
        }
    }

    public void destroy() {
        synchronized (this) {
            hotlist.clear();
            focusItem.clear();
            hotlist = null;
            focusItem = null;
        }

    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
