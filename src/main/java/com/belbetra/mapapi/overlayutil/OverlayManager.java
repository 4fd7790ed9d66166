/*
 * Base for map overlays. Subclasses supply their markers and a group key and put the markers on
 * the map. This class removes the hotspot group named by that key and zooms the map so the
 * markers' positions fit.
 */
package com.belbetra.mapapi.overlayutil;

import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物管理：以getKey()为组名把标注放入地图热点组
 */
public abstract class OverlayManager {

    public abstract List<Marker> getMarkers();

    protected abstract String getKey();

    /**
     * 把覆盖物加到地图上
     */
    public abstract void addToMap();

    /**
     * 从地图上移除本覆盖物的标注
     */
    public void removeFromMap() {
        String key = getKey();
        // A null or empty key falls back to the group name "OverLay", so every subclass without a
        // key shares that one group.
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(TextUtils.isEmpty(key) ? "OverLay" : key);
    }

    /**
     * 缩放地图使所有标注可见
     */
    public void zoomToSpan() {
        List<Marker> markers = getMarkers();
        // Returns without zooming when there are no markers.
        if (markers == null || markers.size() == 0) {
            return;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (Marker marker : markers) {
            if (marker.getPosition() != null) {
                // Positions are x/y points, and the LatLng constructor takes latitude first, so y
                // goes first. For example x 100, y 200 gives latitude 200, longitude 100. Markers
                // with a null position are skipped.
                points.add(new LatLng(marker.getPosition().y, marker.getPosition().x));
            }
        }
        CldMapApi.zoomToSpan(points);
    }
}
