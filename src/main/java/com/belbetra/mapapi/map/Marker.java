/*
 * Map image marker built on MapMarker. It turns a LatLng into a vehicle-coordinate point, loads an
 * image from the resource package, and stores an initial image, a rotation and an alpha value.
 */
package com.belbetra.mapapi.map;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

import hmi.packages.HPDefine;

/**
 * 地图图片标注
 */
public class Marker extends MapMarker {
    private MarkImageDesc mInitImage;
    private float mAlpha = 1.0f;

    /**
     * 以车机坐标设置位置（longitude为x，latitude为y）
     */
    public Marker setPosition(LatLng position) {
        // A null position still sets a point, just one whose fields were never assigned. Otherwise
        // both values are cast to long, so longitude 1234.9 becomes x 1234.
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (position != null) {
            point.x = (long) position.longitude;
            point.y = (long) position.latitude;
        }
        setPosition(point);
        return this;
    }

    /**
     * 使用资源包中的图片
     */
    public void setImageNdzResouceId(int resId) {
        // mImageDesc is inherited and may still be null here, so it is created on first use before
        // the resource id is stored.
        if (mImageDesc == null) {
            mImageDesc = new MarkImageDesc();
        }
        mImageDesc.setImageData(Integer.valueOf(resId));
    }

    /**
     * 初始图片，用于恢复标注的原始样式
     */
    public void setInitImage(MarkImageDesc imageDesc) {
        mInitImage = imageDesc;
    }

    public void setRotate(int rotate) {
        setRotateAngle(rotate);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }
}
