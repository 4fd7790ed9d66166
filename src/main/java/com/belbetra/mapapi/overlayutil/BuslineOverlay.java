/*
 * Builds the map overlay for one bus line. setData turns each station into a clickable marker and
 * the line's way points into one textured polyline, with coordinates passed through latLng2Cld;
 * addToMap then gives the polyline and markers to the hot-spot manager as one group, under the key
 * from getKey. removeFromMap is called before the old objects are dropped, so setData is meant to
 * run before addToMap. Station clicks go through one shared listener, which calls onMarkerClick
 * and then onBusStationClick with the station's index; both return false here, so a subclass can
 * override them.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条公交线路的覆盖物
 */
public class BuslineOverlay extends OverlayManager {

    /**
     * The line last given to setData; null before the first call or after setData(null).
     */
    private Busline result;
    /**
     * Stays null when the line has no way points, so addToMap then adds markers only.
     */
    private MapPolyLine lineMarker;
    /**
     * Created on the first setData and cleared, not replaced, after that, so the list returned by
     * getMarkers stays the same object across calls.
     */
    private List<Marker> markers;

    public BuslineOverlay(Context context) {
    }

    @Override
    public void addToMap() {
        // The polyline goes in first, so it comes before the station markers in the group list.
        List<Overlay> overs = new ArrayList();
        if (lineMarker != null) {
            overs.add(lineMarker);
        }
        if (markers != null) {
            overs.addAll(markers);
        }
        String key = getKey();
        // Falls back to "OverLay" if a subclass overrides getKey to return null or empty.
        if (TextUtils.isEmpty(key))
            key = "OverLay";
        CldHotSpotManager.getInstatnce().addHotSpotGroup(key, 10, overs, true);
    }

    @Override
    public List<Marker> getMarkers() {
        return markers;
    }

    public void setData(Busline url) {
        this.result = url;
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        // Called while the old markers and line are still held, before the fields below are reset.
        removeFromMap();
        markers.clear();
        lineMarker = null;
        // With no line or no station list, the overlay stays empty: no markers and no polyline,
        // even if way points exist.
        if (this.result == null || this.result.getBusStations() == null)
            return;
        List<BusStation> stations = result.getBusStations();
        int size = stations.size();
        int i = 0;
        for (BusStation busStation : stations) {
            Marker makerItem = new Marker();
            // The converted value is written back into the station, so the Busline's own
            // coordinates change. A second conversion leaves them as they are, because 39.9
            // becomes 143640000, which is outside the range and is returned unchanged.
            busStation.location = SDKInitializer.CoordinateConvert.latLng2Cld(busStation.location);
            makerItem.setPosition(busStation.location);
            // The first and last stations get their own images and sit at zIndex 11, above the
            // stops between them at 10. A line with a single station takes the first-station
            // branch.
            if (i == 0) {
                makerItem.setImageNdzResouceId(1066000);
                makerItem.setAlignType(512);
                makerItem.setzIndex(11);
            } else if (i == size - 1) {
                makerItem.setImageNdzResouceId(1070000);
                makerItem.setAlignType(512);
                makerItem.setzIndex(11);
            } else {
                makerItem.setImageNdzResouceId(1848000);
                makerItem.setAlignType(32);
                makerItem.setzIndex(10);
            }
            makerItem.setOnClickListener(listener);
            markers.add(makerItem);
            i++;
        }
        List<LatLng> wayPoints = result.getWayPoints();
        // Without way points the overlay shows the station markers only.
        if (wayPoints == null || wayPoints.size() <= 0)
            return;
        ArrayList<HPDefine.HPWPoint> routePoints = null;
        lineMarker = new MapPolyLine();
        lineMarker.mTexture = 1841000; // 加载图片
        routePoints = new ArrayList<HPDefine.HPWPoint>();
        for (LatLng stPoint : wayPoints) {
            // 推荐路线拐点
            stPoint = SDKInitializer.CoordinateConvert.latLng2Cld(stPoint);
            HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
            // The cast drops any fraction: longitude 116.4 gives 419040000.0, so x is 419040000. A
            // point outside the conversion range keeps its degrees, so 150.7 becomes 150.
            hpwPoint.x = (long) stPoint.longitude;
            hpwPoint.y = (long) stPoint.latitude;
            routePoints.add(hpwPoint);
        }
        lineMarker.setCldWorldPoints(routePoints);
    }

    @Override
    protected String getKey() {
        return "Busline";
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public boolean onBusStationClick(int poiIndex) {
        return false;
    }

    private IOverlayOnClickListener listener = new IOverlayOnClickListener() {
        @Override
        public boolean onClick(Overlay markr, int index) {
            // Overlays that are not Markers, such as the polyline, are reported as not handled.
            if (markr == null || !(markr instanceof Marker))
                return false;
            Marker marker = (Marker) markr;
            // If the marker is found in the current list, onBusStationClick's result replaces this
            // one; otherwise onMarkerClick's result is returned.
            boolean flag = onMarkerClick(marker);
            if (markers != null) {
                // The index is -1 for a marker that is not in the current list, for example one
                // from an earlier setData.
                int poiIndex = markers.indexOf(marker);
                if (poiIndex >= 0 && poiIndex < markers.size()) {
                    flag = onBusStationClick(poiIndex);
                }
            }
            return flag;
        }
    };

}
