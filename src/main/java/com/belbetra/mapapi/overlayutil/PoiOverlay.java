/*
 * Abstract base that shows POI search results as clickable markers. setData converts each PoiInfo
 * location through latLng2Cld and builds one marker per POI, in list order. A marker uses the icon
 * from setIcon if one exists at that moment and a default resource otherwise. All markers share
 * one listener, which calls onMarkerClick and then onPoiClick with the marker's index. That index
 * matches the POI's position in getPoiInfos.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Poi图层覆盖物
 */
public abstract class PoiOverlay extends OverlayManager {

    /**
     * Stays null until setIcon receives a non-null drawable; after that the same object is reused
     * and only its image data is replaced.
     */
    private MarkImageDesc markDesc;
    private PoiResult result;
    private List<Marker> markers;

    public PoiOverlay(Context context) {
    }

    public PoiResult getPoiResult() {
        return result;
    }

    public void setData(PoiResult result) {
        this.result = result;
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        removeFromMap();
        markers.clear();
        if (this.result == null || this.result.getPoiInfos() == null)
            return;
        for (PoiInfo info : this.result.getPoiInfos()) {
            Marker marker = new Marker();
            // The converted location is written back into the PoiInfo, so getPoiResult afterwards
            // returns the converted coordinates.
            info.location = SDKInitializer.CoordinateConvert.latLng2Cld(info.location);
            marker.setPosition(info.location);
            // If no icon has been set at this point, the marker keeps the default resource; a
            // later setIcon does not change markers that are already built.
            if (markDesc != null) {
                marker.setImageDesc(markDesc);
            } else {
                marker.setImageNdzResouceId(1494000);
            }
            marker.setOnClickListener(listener);
            marker.setAlignType(512);
            marker.setzIndex(10);
            markers.add(marker);
        }
    }

    @Override
    public List<Marker> getMarkers() {
        return markers;
    }

    @Override
    protected String getKey() {
        return "POI";
    }


    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param i 被点击的poi在
     *          {@link com.belbetra.mapapi.search.poi.PoiResult#getPoiInfos()}
     *          中的索引
     * @return true 事件已经处理完毕<br>
     * false事件未处理完成
     * @public
     */
    public boolean onPoiClick(int i) {
        return false;
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Poi点的图标
     *
     * @param d 覆盖物的图标
     * @public
     */
    public void setIcon(Drawable d) {
        // A null drawable is ignored, and any icon set earlier stays in place.
        if (d != null) {
            if (markDesc == null) {
                markDesc = new MarkImageDesc();
            }
            markDesc.setImageData(toBitmapDrawable(d));
        }
    }

    private static BitmapDrawable toBitmapDrawable(Drawable d) {
        // A BitmapDrawable is used as is, without copying.
        if (d instanceof BitmapDrawable) {
            return (BitmapDrawable) d;
        }
        // A drawable with no intrinsic size reports -1, so that side is clamped to 1 and the
        // result is a 1-pixel-wide or 1-pixel-tall bitmap.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The bounds are saved and restored, so drawing into the bitmap leaves the caller's
        // drawable with its own bounds.
        Rect oldBounds = d.copyBounds();
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        d.setBounds(oldBounds);
        return new BitmapDrawable(bitmap);
    }

    private IOverlayOnClickListener listener = new IOverlayOnClickListener() {

        @Override
        public boolean onClick(Overlay markr, int index) {
            if (markr == null || !(markr instanceof Marker))
                return false;
            Marker marker = (Marker) markr;
            boolean flag = onMarkerClick(marker);
            if (markers != null) {
                // setData adds exactly one marker per POI, in order, so this index is also the
                // POI's index in getPoiInfos.
                int poiIndex = markers.indexOf(marker);
                if (poiIndex >= 0 && poiIndex < markers.size()) {
                    flag = onPoiClick(poiIndex);
                }
            }
            return flag;
        }
    };
}
