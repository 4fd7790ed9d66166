/*
 * Static wrapper around the CldMapWater map marker. init creates the marker, sets its image, hides
 * it and places it at the default map centre. setWaterPos moves the marker, plays a scale
 * animation and shows the marker. startDropAni converts a screen point to world coordinates and
 * plays a drop animation there. Hiding the marker also refreshes the map, and destroy hides the
 * marker before releasing its instance.
 */
package com.belbetra.cm.util;

import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;

import hmi.packages.HPDefine;

public class CldWaterManager {

    /**
     * Image id passed to CldMapWater.setWaterPic in init.
     */
    private static final int WATER_IMG_ID = 14940;

    public static void init() {
        CldMapWater.newInstance();
        CldMapWater.setWaterPic(WATER_IMG_ID);
        CldMapWater.setvisible(false);
        // A freshly built CldMapOptions supplies the starting position, so the hidden marker
        // starts at that options object's mapCenter.
        CldMapWater.setWaterPosition(new CldMapOptions().mapCenter);
    }

    public static void setWaterPos(HPDefine.HPWPoint pos,
            CldMapAnimation.ICldMapAnimationListener aniLisnter) {
        CldMapWater.setWaterPosition(pos);
        // The scale animation grows the marker from 0.4 to 1.0 after it moves. The marker is made
        // visible only if it is currently hidden.
        CldMapWater.startScalAnimation(0.4f, 1.0f, 400, aniLisnter);
        if (!isVisible()) {
            setVisible(true);
        }
    }

    /**
     * 在屏幕坐标处播放下落动画
     * 
     * @param x 屏幕X坐标
     * @param y 屏幕Y坐标
     */
    public static void startDropAni(float x, float y, CldMapAnimation.ICldMapAnimationListener aniLisnter) {
        // The screen point is rounded to ints for the world conversion. For the animation it is
        // rounded to shorts, with y passed as the third coordinate and 0 as the second.
        CldMapWater.setWaterPosition(CldCoordUtil.screen2World(Math.round(x), Math.round(y)));
        CldMapWater.startDropAnimation((short) Math.round(x), (short) 0,
                (short) Math.round(y), 400, 18, 15, 0, aniLisnter);
    }

    public static HPDefine.HPWPoint getWaterPos() {
        return CldMapWater.getWaterPositon();
    }

    public static void setVisible(boolean isShow) {
        if (isShow) {
            CldMapWater.setvisible(true);
        }
        else {
            CldMapWater.setvisible(false);
            // Only hiding asks the map controller to update the map; showing changes the
            // visibility flag alone.
            CldMapController.getInstatnce().updateMap(true);
        }
    }

    public static boolean isVisible() {
        return CldMapWater.getVisible();
    }

    public static void destroy() {
        setVisible(false);
        CldMapWater.destroyInstance();
    }
}
