/*
 * Draws the boundary of an administrative district as one polyline for each shape in a
 * DistrictResult. setData removes the earlier lines, then converts each shape's points through
 * latLng2Cld into world points for a textured MapPolyLine. addToMap gives all lines to the
 * hot-spot manager as one group, and zoomToSpan fits the view to the first shape only. There are
 * no markers, so getMarkers returns null and nothing here calls the click hooks.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.geocode.DistrictResult;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示行政区域边界的覆盖物
 */
public class DistrictOverlay extends OverlayManager {

    /**
     * Kept so that zoomToSpan can reach the shapes after setData.
     */
    private DistrictResult districtResult;


    /**
     * Created on the first setData and cleared, not replaced, after that.
     */
    private List<MapPolyLine> lineMarkers;

    public DistrictOverlay(Context context) {
    }


    @Override
    public void addToMap() {
        List<Overlay> overs = new ArrayList();
        if (lineMarkers != null)
            overs.addAll(lineMarkers);
        String key = getKey();
        if (TextUtils.isEmpty(key))
            key = "OverLay";
        // Unlike the bus-line overlay, this call passes no fourth argument.
        CldHotSpotManager.getInstatnce().addHotSpotGroup(key, 10, overs);
    }

    public void setData(DistrictResult url) {
        this.districtResult = url;
        if (lineMarkers == null) {
            lineMarkers = new ArrayList<MapPolyLine>();
        }
        // Called while the old lines are still in the list, before it is cleared.
        removeFromMap();
        lineMarkers.clear();
        // When there is no result or no shapes, the method returns with the list left empty.
        if (districtResult == null || districtResult.getShapes() == null
                || districtResult.getShapes().shapes == null)
            return;
        List<GeoShape> geoShapes = districtResult.getShapes().shapes;
        for (GeoShape geoShape : geoShapes) {
            List<LatLng> wayPoints = geoShape.latLngs;
            // A shape with no points is skipped, so the list can hold fewer lines than there are
            // shapes.
            if (wayPoints == null || wayPoints.size() <= 0)
                continue;
            ArrayList<HPDefine.HPWPoint> routePoints = null;
            MapPolyLine line = new MapPolyLine();
            line.mTexture = 1849000; // 加载图片
            routePoints = new ArrayList<HPDefine.HPWPoint>();
            for (LatLng stPoint : wayPoints) {
                // Only the local copy is converted; the GeoShape's own points keep their original
                // values.
                stPoint = SDKInitializer.CoordinateConvert.latLng2Cld(stPoint);
                HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
                // The cast drops any fraction, the same way as for bus-line way points.
                hpwPoint.x = (long) stPoint.longitude;
                hpwPoint.y = (long) stPoint.latitude;
                routePoints.add(hpwPoint);
            }
            line.setCldWorldPoints(routePoints);
            lineMarkers.add(line);
        }
    }

    /**
     * 将行政区域范围完全展示到当前地图视野中
     *
     * @public
     */
    @Override
    public void zoomToSpan() {
        if (districtResult == null || districtResult.getShapes() == null
                || districtResult.getShapes().shapes == null)
            return;
        List<GeoShape> geoShapes = districtResult.getShapes().shapes;
        if (geoShapes.size() > 0) {
            // Passes the first shape's original, unconverted points. Other shapes are not used.
            CldMapApi.zoomToSpan(geoShapes.get(0).latLngs);
        }
    }

    @Override
    public List<Marker> getMarkers() {
        // Returns null, not an empty list, because this overlay has no markers.
        return null;
    }

    @Override
    protected String getKey() {
        return "GeoShapes";
    }

    public boolean onBusPlatormClick(int poiIndex) {
        return false;
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
