/*
 * Builds start and destination markers from CldRoute's current positions and keeps them in one
 * hot-spot group whose marker size follows the zoom level. drawWalkMarker creates or replaces that
 * group, then calls updateWalkViewAtScalChange. That method reads the group back, sets every
 * marker's scale and refreshes the map. Clearing removes the group, while show and hide only
 * toggle its visibility.
 */
package com.belbetra.nv.route;

import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * 步行路线的起终点标注，图标大小随比例尺变化
 */
public class CldWalkRoute {
    private static final String OVERLAY_KEY = "walk_route_marker";
    private static final int IMG_START = 1066000;
    private static final int IMG_DEST = 1070000;

    /** 步行算路成功后画起终点 */
    public static void drawWalkMarker() {
        ArrayList<Overlay> markers = new ArrayList<Overlay>();
        // A missing position or point is skipped, so the group may hold one marker or none.
        addMarker(markers, CldRoute.getStart(), IMG_START);
        addMarker(markers, CldRoute.getDestination(), IMG_DEST);
        CldHotSpotManager manager = CldHotSpotManager.getInstatnce();
        if (manager.isContainsHotspots(OVERLAY_KEY)) {
            manager.replaceHotSpotGroup(OVERLAY_KEY, markers);
        } else {
            manager.addHotSpotGroup(OVERLAY_KEY, 15, markers);
        }
        // Scaling runs after the group is stored because the update reads the markers back from
        // the manager.
        updateWalkViewAtScalChange();
    }

    private static void addMarker(ArrayList<Overlay> markers, HPRoutePlanAPI.HPRPPosition pos, int imgId) {
        if (pos == null || pos.getPoint() == null) {
            return;
        }
        MapMarker marker = new MapMarker();
        marker.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(imgId)));
        marker.setPosition(pos.getPoint());
        marker.setAlignType(512);
        marker.setzIndex(12);
        markers.add(marker);
    }

    public static void clearWalkMarker() {
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(OVERLAY_KEY);
    }

    public static void showWalkOverlay() {
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(OVERLAY_KEY, true);
        CldMapController.getInstatnce().updateMap(true);
    }

    public static void hideWalkOverlay() {
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(OVERLAY_KEY, false);
        CldMapController.getInstatnce().updateMap(true);
    }

    /** 比例尺变化后重设标注缩放：小比例尺(级别大)时缩小 */
    public static void updateWalkViewAtScalChange() {
        ArrayList<Overlay> markers = CldHotSpotManager.getInstatnce().getHotSpot(OVERLAY_KEY);
        // When the manager has no list for the key, for example after clearWalkMarker, nothing is
        // scaled and the map is not refreshed.
        if (markers == null) {
            return;
        }
        // Levels above 8 use 0.8: level 9 gives 0.8 and level 8 gives 1.0.
        float scal = CldMapApi.getZoomLevel() > 8 ? 0.8f : 1.0f;
        for (Overlay overlay : markers) {
            if (overlay instanceof MapMarker) {
                ((MapMarker) overlay).setScal(scal);
            }
        }
        CldMapController.getInstatnce().updateMap(true);
    }
}
