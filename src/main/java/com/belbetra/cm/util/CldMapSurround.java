package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.misc.sensor.CldSensor;
import com.belbetra.cm.ui.edog.util.CldEDogApi;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldGpsEmulator;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：车图标,电子狗等图标的绘制
 */
public class CldMapSurround {

    /**
     * 绘制车标
     *
     * @param sysEnv
     * @param hVSN
     */
    public static void drawCarIcon(HPSysEnv sysEnv, int hVSN) {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        // Only modes that CldModeUtils.isnCarMode accepts draw the car; any other mode, or no
        // current mode, ends the draw at once.
        if (curMode == null || !CldModeUtils.isnCarMode(curMode)) {
            return;
        }
        // Before the first location fix the car is hidden, except in the modes isShowLoc lets
        // through.
        if (!isShowLoc(curMode)) {
            return;
        }
        String modeName = curMode.getName();
        int imageid;
        // info is filled by getCarIconInfo with the car's screen point and its direction value
        // iCarDir, and every branch below reads it.
        HPMapAPI.HPMapCarIconInfo info = new HPMapAPI.HPMapCarIconInfo();
        final HPMapView mapCtrl = sysEnv.getMapView();
        mapCtrl.getCarIconInfo(true, false, info);
        // The car counts as off screen only when both coordinates are at or below zero; a point
        // with one positive coordinate still draws.
        if (info.getCarPoint().x <= 0 && info.getCarPoint().y <= 0) {
            return;
        }
        // While the bridge state is active, getPassBridgeJvStatus picks one of two dedicated
        // images. It is drawn without heading rotation and the method returns before the normal
        // icon logic runs.
        if(CldGuide.isPassBridgeJv()){
            imageid = 1569000;
            if(CldGuide.getPassBridgeJvStatus() == 1){
                imageid = 1570000;
            }
            // Taking the smaller of the two mode scale factors keeps the icon's aspect ratio;
            // factors 1.5 and 1.2 give 1.2 on both axes.
            float scaleBridge = Math.min(curMode.getXScaleFactor(),curMode.getYScaleFactor());
            mapCtrl.sameMapToDraw(-2,-2,scaleBridge, scaleBridge, hVSN);
            CldMapApi.drawPng(sysEnv, imageid, (int) info.getCarPoint().x, (int) info.getCarPoint().y,
                    32,
                    hVSN, scaleBridge);
            // Restores the identity transform so later drawing into the same view is not rotated
            // or scaled by this icon's settings.
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
            return;
        }
        // Same min-of-X-and-Y rule as in the bridge branch, here applied to the normal car icon
        // and later to its tap box.
        float scale = Math.min(curMode.getXScaleFactor(), curMode.getYScaleFactor());
        CldLocator.isLocationValid();
        // Views 0 and 1, and views 2 and 3, each pick a navigation image when guiding or in modes
        // A5, A5_h, A7 or A8, and an idle image otherwise. The two groups use different idle
        // images, and any other view falls back to the first idle image.
        int angleView = CldMapApi.getMapAngleView();
        if (angleView == 0 || angleView == 1) {
            if (CldGuide.isInNaviStatus() || ("A5".equals(modeName))|| ("A5_h".equals(modeName)) || ("A7".equals(modeName))|| ("A8".equals(modeName))) {
                imageid = 1493000;
            } else {
                imageid = 1490000;
            }
        } else if (angleView == 2 || angleView == 3) {
            if (CldGuide.isInNaviStatus() || "A5".equals(modeName) || "A5_h".equals(modeName) || "A7".equals(modeName) || "A8".equals(modeName)) {
                imageid = 1493000;
            }else {
                imageid = 1562000;
            }
        } else {
            imageid = 1490000;
        }

        // Cursor modes other than 0 and 1 draw no car at all, and the tap box is not updated
        // either.
        int nCursorMode = mapCtrl.getCursorMode();
        if (nCursorMode == 0 || nCursorMode == 1) {
            if(CldMapApi.getMapAngleView() == 3){

            }else{
                CldMapApi.getMapAngleView();
            }
            // The compass sensor steers the icon only when every one of these holds:
            // mIsCanTranslateMap is false or cursor mode is 1, and there is no planned route, no
            // e-dog, and no real or emulated guidance. The sensor must also be available and GPS
            // not emulated. Otherwise the engine's iCarDir is used.
            if ((!mIsCanTranslateMap || mapCtrl.getCursorMode() == 1)
                    && !CldRoute.isPlannedRoute() && !CldEDogUtil.isInEDog
                    && !CldGuide.isInNaviStatus() && !CldGuide.isInNaviEmuStatus() && CldSensor.getInstance().getSensorStatus()
                    && !CldGpsEmulator.isGpsEmu()) {
                if (CldMapApi.getMapAngleView() == 1 || CldMapApi.getMapAngleView() == 2) {
                    // Rotated views combine the last and current sensor degrees; last 100 and
                    // current 40 give (100 - 40 + 270) % 360 = 330.
                    mapCtrl.sameMapToDraw((int) (CldSensor.getInstance().getLastDegree()
                            - CldSensor.getInstance().getSensorDegree() + 270f) % 360, -1, scale,
                            scale, hVSN);
                } else {
                    // Other views convert the target direction into the engine's angle; a target
                    // of 120 gives (90 - 120 + 360) % 360 = 330.
                    mapCtrl.sameMapToDraw((int) (90 - CldSensor.getInstance()
                            .getmTargetDirection() + 360f) % 360, -1, scale, scale, hVSN);
                }
            }else {
                    // Adding 360 keeps the sum non-negative for iCarDir up to 450; iCarDir 30
                    // gives 60 and iCarDir 200 gives 250.
                    mapCtrl.sameMapToDraw((90 - info.iCarDir + 360) % 360, -1, scale, scale, hVSN);
            }

            // The same image id chosen above is drawn at the car point with the min scale; the
            // transform set just before supplies the rotation.
            CldMapApi.drawPng(sysEnv, imageid, (int) info.getCarPoint().x, (int) info.getCarPoint().y,
                    32,
                    hVSN, scale);
            // Only mode A records the tap box that isClickCarIcon tests; in other modes mRect
            // keeps whatever mode A last stored.
            if (modeName.equals("A")) {
                sysEnv.getGraphicAPI();
                // The image size is read from the picture resources once and cached. It belongs to
                // whichever imageid was current on the first draw in mode A and is not refreshed
                // when the image changes.
                if (mCarWidth == 0 || mCarHeight == 0) {
                    HWPicresAPI pPicApi = (HWPicresAPI) sysEnv.getPicresAPI();
                    HWPicresAPI.HWPRImage pri = pPicApi.getImageInfoByUId(imageid);
                    mCarWidth = pri.uiWidth;
                    mCarHeight = pri.uiHeight;

                }
                // The rectangle object is allocated once and then overwritten in place on every
                // mode A draw.
                if (mRect == null) {
                    mRect = new HPDefine.HPIRect();
                }
                // The tap box is half the scaled icon, centred on the car. Width 64 at scale 1.5
                // gives 96 / 2 = 48, so left = x - 24 and right = x + 24.
                int mscCarWidth = (int) (mCarWidth * scale) / 2;
                int mscCarHeight = (int) (mCarHeight * scale) / 2;
                // Coordinates are cast to short for the HPIRect fields; values outside the short
                // range wrap.
                mRect.left = (short) (info.getCarPoint().x - mscCarWidth/2);
                mRect.top = (short) (info.getCarPoint().y - mscCarHeight/2);
                mRect.right = (short) (info.getCarPoint().x + mscCarWidth/2);
                mRect.bottom = (short) (info.getCarPoint().y + mscCarHeight/2);
            }
            // Restores the identity transform after the heading-rotated draw.
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        }
    }

    /**
     * Pixel size of the car image, 0 until drawCarIcon first reads it in mode A, and kept from
     * then on.
     */
    private static int mCarWidth;
    private static int mCarHeight;
    // 定位点准确度，单位米
    public static int locAccuracy = 100;
    /**
     * Screen tap box around the car. drawCarIcon writes it in mode A and isClickCarIcon reads it;
     * it stays null until the first such draw.
     */
    private static HPDefine.HPIRect mRect;

    /**
     * 判断点击图标区域是否是当前状态的车标
     *
     * @param x
     * @param y
     * @return
     */
    public static boolean isClickCarIcon(float x, float y) {
        // Queries the engine for the car point again, so a tap is rejected when the car is
        // currently off screen even if an old mRect exists.
        HPMapAPI.HPMapCarIconInfo info = new HPMapAPI.HPMapCarIconInfo();
        HPMapView mapCtrl = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapCtrl.getCarIconInfo(true, false, info);

        if (info.getCarPoint().x > 0 || info.getCarPoint().y > 0) {
            // With no box recorded yet (mode A never drawn) every tap misses.
            if (mRect == null) {
                return false;
            }
            // Float touch coordinates are rounded to whole pixels before the inclusive box test;
            // 10.5 rounds to 11.
            return inRect(Math.round(x), Math.round(y), mRect);
        }
        return false;
    }

    /**
     * 判断当前控件上是否要显示定位信息
     *
     * @param curMode
     * @return
     */
    private static boolean isShowLoc(HFModeWidget curMode) {
        // Location is shown once the first fix has succeeded; in modes A1, A5 and A5_h it is shown
        // even before that.
        if (CldNaviCtx.isFirstLocSuccess() || "A1".equals(curMode.getName())
                || "A5".equals(curMode.getName()) || "A5_h".equals(curMode.getName())) {
            return true;
        }
        return false;
    }

    /**
     * A point lying on any edge counts as inside. A rectangle with zero or negative width or
     * height contains nothing, so left 10 and right 10 make every point miss.
     */
    public static boolean inRect(int x, int y, HPDefine.HPIRect rect) {
        int xWidth = rect.right - rect.left;
        int yHeight = rect.bottom - rect.top;

        if (xWidth > 0 && yHeight > 0) {
            return (x >= rect.left - 0 && x <= rect.right + 0
                    && y >= rect.top - 0 && y <= rect.bottom + 0);
        }
        return false;

    }

    /**
     * Public switch shared with callers outside this class. When false, drawCarIcon may steer by
     * the compass sensor. drawCarCircle, and drawLocCircle in rotated views, also return early
     * unless a route is planned.
     */
    public static boolean mIsCanTranslateMap = true;

    /**
     * 绘制定位光圈
     *
     * @param sysEnv
     * @param hVSN
     */
    public static void drawLocCircle(HPSysEnv sysEnv, int hVSN) {
        // Read before the early returns; it decides at the end whether the accuracy circle is
        // drawn.
        boolean isLocationValid = CldLocator.isLocationValid(); // 是否已完成定位
        final HPMapView mapCtrl = sysEnv.getMapView();
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode == null) {
            return;
        }
        if (!CldModeUtils.isnCarMode(curMode)) {
            return;
        }
        if (!isShowLoc(curMode)) {
            return;
        }
        // No halo while the bridge state is active, matching the special icon drawCarIcon uses
        // then.
        if (CldGuide.isPassBridgeJv()) {
            return;
        }
        HPMapAPI.HPMapCarIconInfo info = new HPMapAPI.HPMapCarIconInfo();
        mapCtrl.getCarIconInfo(true, false, info);
        // Same off-screen rule as the car icon: both coordinates at or below zero means nothing is
        // drawn.
        if (info.getCarPoint().x <= 0 && info.getCarPoint().y <= 0) {
            return;
        }

        int zomLevel = CldMapApi.getZoomLevel();// 获取视图缩放级别
        // Clamps the shared public field itself, so a value of 350 is stored back as 200 and stays
        // that way for every later caller.
        if (locAccuracy > 200) {
            locAccuracy = 200;
        }
        // Radius in pixels is the cached pixels-per-metre for this zoom times the metres of
        // accuracy, and circleScale divides it by 320. A ratio of 0.5 with accuracy 100 gives 50
        // px and a scale of 0.15625.
        float circleR = calCarIconRadius(locAccuracy, zomLevel);// 定位圈半径
        float circleScale = 1;// 光圈缩放比例
        // Zero accuracy keeps a scale of 1 rather than shrinking the halo to nothing.
        if (locAccuracy != 0) {
            circleScale = circleR / 320;
        }
        // Rotated views first draw a heading image. If the map is locked (cursor mode 1 or
        // mIsCanTranslateMap false) without a planned route, the method returns here and the
        // accuracy circle below is skipped too.
        if (CldMapApi.getMapAngleView() == 1 || CldMapApi.getMapAngleView() == 2) {
            if ((mapCtrl.getCursorMode() == 1 || !mIsCanTranslateMap)
                    && !CldRoute.isPlannedRoute()) {
                return;
            }
            float scaleX = curMode.getXScaleFactor();
            float scaleY = curMode.getYScaleFactor();
            float scale = Math.min(scaleX, scaleY);
            // The transform rotates by the car direction and uses the mode scale, while the PNG
            // itself is scaled by circleScale.
            mapCtrl.sameMapToDraw((90 - info.iCarDir + 360) % 360, -1, scale, scale, hVSN);
            CldMapApi.drawPng(sysEnv, 1561000, (int) info.getCarPoint().x,
                    (int) info.getCarPoint().y, 32, hVSN, circleScale);
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        }
        if (isLocationValid) {
            // Zoom levels above 5 draw no accuracy circle; levels 0 to 5 do.
            if (zomLevel > 5) {
                return;
            }
            // Unlike the heading image above, no heading angle is passed here; both axes use
            // circleScale.
            mapCtrl.sameMapToDraw(-1, -1, circleScale, circleScale, hVSN);

            CldMapApi.drawPng(sysEnv, 1492000, (int) info.getCarPoint().x,
                    (int) info.getCarPoint().y, 32, hVSN, circleScale);
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        } else {
            return;
        }
    }

    /***
     *  地图正面的道路图标
     * @param sysEnv
     * @param hVSN
     */
    public static void drawCarCircle(HPSysEnv sysEnv, int hVSN) {

        // Draws one image under the car, turned against the map's own rotation, with the same
        // mode, location and bridge gates as the car icon.
        final HPMapView mapCtrl = sysEnv.getMapView();
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode == null) {
            return;
        }
        if (!CldModeUtils.isnCarMode(curMode)) {
            return;
        }
        if (!isShowLoc(curMode)) {
            return;
        }
        if (CldGuide.isPassBridgeJv()) {
            return;
        }
        int angle = CldMapApi.getMapAngleView();
        boolean isRotateMap = angle == 1 || angle == 2;
        // Real or emulated guidance, or e-dog, counts as the navigating state for this icon.
        boolean isPaccarModel = CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus()  || CldEDogUtil.isInEDog;
        // Mode G5 never draws it. In other modes it is skipped only when not navigating and the
        // view is 0 or 3, so any navigating state, or views 1 and 2, reach the drawing code.
        if((!isPaccarModel || "G5".equals(curMode.getName()))  && (angle == 3 || angle == 0 || "G5".equals(curMode.getName()))) {
            return ;
        }

        HPMapAPI.HPMapCarIconInfo info = new HPMapAPI.HPMapCarIconInfo();
        mapCtrl.getCarIconInfo(true, false, info);
        if (info.getCarPoint().x <= 0 && info.getCarPoint().y <= 0) {
            return;
        }
        float scaleX = curMode.getXScaleFactor();
        float scaleY = curMode.getYScaleFactor();
        float scale = Math.min(scaleX, scaleY);
        if(CldMapApi.getMapAngleView() == 3){

        }else{
            CldMapApi.getMapAngleView();
        }
        // Also skipped when the map is locked (mIsCanTranslateMap false or cursor mode 1) and no
        // route is planned.
        if ((!mIsCanTranslateMap || CldMapApi.getMapCursorMode() == 1)
                && !CldRoute.isPlannedRoute()) {
            return;
        }
        // Views other than 1 and 2 keep angle 0, so the image is drawn unrotated.
        float angleOri = 0;
        if(isRotateMap){
            // Reverses the map rotation; adding 720 keeps the result non-negative for rotations
            // below 720, so a rotation of 30 gives 330.
            angleOri = (720 - mapCtrl.getRotationAngle()) % 360;
        }


        // Scaled by the smaller mode factor, drawn at the car point, then the transform is
        // restored.
        mapCtrl.sameMapToDraw(angleOri, -1, scale, scale, hVSN);
        CldMapApi.drawPng(sysEnv, 1489000, (int) info.getCarPoint().x, (int) info.getCarPoint().y,
                32, hVSN, scale);
        mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);

    }

    /**
     * Switched by setIsDisplayNear; drawNearImg does nothing while it is false.
     */
    private static Boolean isDisplayNear = false;
    /**
     * World point of the near-search centre, set through setNear_center_wPoint; x or y at or below
     * 0 means no marker.
     */
    private static HPDefine.HPWPoint near_center_wPoint = new HPDefine.HPWPoint();

    /**
     * 绘制搜索结果点
     */
    public static void drawNearImg(HPSysEnv sysEnv, int hVSN) {

        // Returns unless the flag is set, a mode is current and CldModeUtils.isnNearMode accepts
        // it.
        if (!isDisplayNear) {
            return;
        }
        final HPMapView mapCtrl = sysEnv.getMapView();
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode == null) {
            return;
        }
        if (!CldModeUtils.isnNearMode(curMode)) {
            return;
        }
        if (near_center_wPoint != null && near_center_wPoint.x > 0 && near_center_wPoint.y > 0) {
            HPDefine.HPWPoint wPtCenter = CldMapApi.getNMapCenter();
            if (wPtCenter != null) {
                // The marker is hidden while the map centre is within 500 world units of it on
                // both axes. An offset of (300, 450) hides it and (600, 0) shows it.
                if (Math.abs(wPtCenter.x - near_center_wPoint.x) <= 500
                        && Math.abs(wPtCenter.y - near_center_wPoint.y) <= 500) {
                    return;
                }
            }
            // The world point is projected to the screen, and only results with positive x and y
            // are drawn.
            HPDefine.HPPoint winPt = CldCoordUtil.world2Screen(near_center_wPoint.x,
                    near_center_wPoint.y);
            if (winPt != null && winPt.x > 0 && winPt.y > 0) {
                // Both axes use the global base scale, so this marker does not follow the mode's
                // X/Y factors.
                mapCtrl.sameMapToDraw(-2, -2,
                        CldBaseGlobalvas.getInstance().baseScal,
                        CldBaseGlobalvas.getInstance().baseScal, hVSN);
                CldMapApi.drawPng(sysEnv, 1078000, winPt.x, winPt.y,
                        512, hVSN,
                        CldBaseGlobalvas.getInstance().baseScal);
                mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
            }
        }
    }

    /**
     * Switched by setIsDisplayReportPoi; drawReportImg does nothing while it is false.
     */
    private static Boolean isDisplayReportPoi = false;

    public static void drawReportImg(HPSysEnv hpSysEnv, int hVSN) {

        if (!isDisplayReportPoi) {
            return;
        }
        HPMapView mapCtrl = hpSysEnv.getMapView();
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode == null) {
            return;
        }
        // Drawn only in mode B5, at the transferred point that CldSelectPoiUtil holds; a null
        // point skips it.
        if ("B5".equals(curMode.getName())
                && CldSelectPoiUtil.getInstance().getmTranHPWPoint() != null) {
            HPDefine.HPWPoint centerPoint = CldSelectPoiUtil.getInstance().getmTranHPWPoint();
            HPDefine.HPPoint winPt = CldCoordUtil.world2Screen(
                    centerPoint.x, centerPoint.y);
            // Points that project to non-positive screen coordinates are skipped.
            if (winPt != null && winPt.x > 0 && winPt.y > 0) {
                mapCtrl.sameMapToDraw(-2, -2, CldBaseGlobalvas.getInstance().baseScal,
                        CldBaseGlobalvas.getInstance().baseScal, hVSN);
                CldMapApi.drawPng(hpSysEnv, 1494200, winPt.x, winPt.y, 512, hVSN, CldBaseGlobalvas.getInstance().baseScal);
                mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
            }
        }

    }

    /**
     * Read by drawRoad to add the child-POI outline for the current search result.
     */
    private static Boolean isDisplayChildPoi = false;

    public static Boolean getIsDisplayReportPoi() {
        return isDisplayReportPoi;
    }

    public static void setIsDisplayReportPoi(Boolean isDisplayReportPoi) {
        CldMapSurround.isDisplayReportPoi = isDisplayReportPoi;
    }

    public static Boolean getIsDisplayChildPoi() {
        return isDisplayChildPoi;
    }

    public static void setIsDisplayChildPoi(Boolean isDisplayChildPoi) {
        CldMapSurround.isDisplayChildPoi = isDisplayChildPoi;
    }

    public static Boolean getIsDisplayNear() {
        return isDisplayNear;
    }

    public static void setIsDisplayNear(Boolean isDisplayNear) {
        CldMapSurround.isDisplayNear = isDisplayNear;
    }

    public static HPDefine.HPWPoint getNear_center_wPoint() {
        return near_center_wPoint;
    }

    public static void setNear_center_wPoint(HPDefine.HPWPoint near_center_wPoint) {
        CldMapSurround.near_center_wPoint = near_center_wPoint;
    }

    /**
     * Read and written under the object lock by its accessor pair.
     */
    private static Boolean isDisplayDistrictRange = false;
    /**
     * Lock used by the district-range flag accessors.
     */
    private static Object object = new Object();

    public static Boolean isDisplayDistrictRange() {
        synchronized (object) {
            return isDisplayDistrictRange;
        }
    }

    public static void setDisplayDistrictRange(Boolean isDisplayDistrictRange) {
        synchronized (object) {
            CldMapSurround.isDisplayDistrictRange = isDisplayDistrictRange;
        }
    }

    private static Boolean isDisplayRoad = false;

    public static Boolean getIsDisplayRoad() {
        return isDisplayRoad;
    }

    public static void setIsDisplayRoad(Boolean isDisplayRoad) {
        CldMapSurround.isDisplayRoad = isDisplayRoad;
    }

    /**
     * World outline of the district, replaced as a whole by setIn_pSPoints; null means there is
     * nothing to draw.
     */
    private static HPDefine.HPLPoint in_pSPoints[] = null;

    public static HPDefine.HPLPoint[] getIn_pSPoints() {
        return in_pSPoints;
    }

    public static void setIn_pSPoints(HPDefine.HPLPoint[] in_pSPoints) {
        CldMapSurround.in_pSPoints = in_pSPoints;
    }

    /**
     * 绘制行政区域范围
     *
     * @param hVSN
     */
    public static void drawDistrictRange(int hVSN) {
        // Takes a local reference and locks on that array object, so the lock follows whichever
        // array was installed when the draw began.
        HPDefine.HPLPoint[] lockPoints = in_pSPoints;
        if (lockPoints == null) {
            return;
        }
        synchronized (lockPoints) {
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            if (curMode == null) {
                return;
            }
            // Portrait draws in modes A, B1 and B8. Landscape draws only in B52, and only when the
            // current search result is of location type.
            if (CldModeUtils.isPortraitScreen()) {
                if ((isDisplayDistrictRange && (curMode.getName().equals("A")
                        || curMode.getName().equals("B1") || curMode.getName().equals("B8")))) {
                    CldLog.p("in_pSPoints.length=" + in_pSPoints.length);
                    CldLog.p("hVSN=" + hVSN);
                    // An empty array draws nothing.
                    if (in_pSPoints == null || in_pSPoints.length <= 0) {
                        return;
                    }
                    CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length,
                            1849000);
                }
            } else if (isDisplayDistrictRange && curMode.getName().equals("B52")) {
                // Location-type results are the only landscape case that shows the district
                // outline.
                if (CldPoiSearch.getInstance().getSearchResult().resultType == ProtSearch.SearchResultType.RESULT_LOCATION) {
                    if (in_pSPoints == null || in_pSPoints.length <= 0) {
                        return;
                    }
                    CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length,
                            1849000);
                }
            }
        }


    }

    /**
     * 绘制多边形
     *
     * @param sysEnv
     * @param in_pSPoints
     * @param uiSize
     * @param uiFillMode
     * @param uiFillColor
     * @param uiBorderColor
     * @param uiBorderWidth
     * @param lZIndex
     * @param uiShape
     * @param uiPinCode
     * @param hVSN
     * @return
     */
    protected static int drawPolygon(HPSysEnv sysEnv, HPDefine.HPLPoint[] in_pSPoints,
                                     int uiSize, int uiFillMode, int uiFillColor, int uiBorderColor, int uiBorderWidth,
                                     int lZIndex, int uiShape, byte[] uiPinCode, int hVSN) {
        // Passes straight to the graphics API after converting both colours with
        // androidColor2EnginColor, and returns the engine's result unchanged.
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        return pGrAPI.drawPolygon(in_pSPoints, uiSize, uiFillMode, androidColor2EnginColor(uiFillColor), androidColor2EnginColor(uiBorderColor),
                uiBorderWidth, lZIndex, uiShape, uiPinCode, hVSN);
    }

    /**
     * 绘制多边形
     *
     * @param sysEnv
     * @param in_pSPoints
     * @param uiSize 未使用，点数按去重后的屏幕点计算
     * @param uiFillMode
     * @param uiFillColor
     * @param uiBorderColor
     * @param uiBorderWidth
     * @param lZIndex
     * @param uiShape
     * @param uiPinCode
     * @param hVSN
     * @return
     */
    public static int drawWorldPolygon(HPSysEnv sysEnv, ArrayList<HPDefine.HPWPoint> in_pSPoints,
                                       int uiSize, int uiFillMode, int uiFillColor, int uiBorderColor, int uiBorderWidth,
                                       int lZIndex, int uiShape, byte[] uiPinCode, int hVSN) {
        // Returns -1 for null or empty input and when no point survives; otherwise it returns
        // drawPolygon's result.
        if (in_pSPoints == null || in_pSPoints.size() == 0) {
            return -1;
        }
        // Collects distinct screen points in the order the world points arrive.
        ArrayList<HPDefine.HPPoint> pts = new ArrayList<HPDefine.HPPoint>();
        for (HPDefine.HPWPoint pt : in_pSPoints) {
            HPDefine.HPPoint hpPoint = new HPDefine.HPPoint();
            // Projects through the view named by hVSN, so each view gets its own pixel positions.
            CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection()
                    .worldToWinByVsn(hVSN, pt, hpPoint);
            // Drops a point that lands on an already kept pixel by comparing it with every kept
            // point. With three inputs where two project to (100, 50), two points remain.
            boolean b_isExist = false;
            for (HPDefine.HPPoint temp : pts) {
                if (hpPoint.x == temp.x && hpPoint.y == temp.y) {
                    b_isExist = true;
                    break;
                }
            }
            if (!b_isExist) {
                pts.add(hpPoint);
            }
        }
        int count = 0;
        if (pts.size() > 0) {
            // The array has one spare slot for a closing copy of the first point.
            HPDefine.HPLPoint[] points = new HPDefine.HPLPoint[pts.size() + 1];
            for (int i = 0; i < pts.size(); i++) {
                points[i] = new HPDefine.HPLPoint();
                points[i].x = pts.get(i).x;
                points[i].y = pts.get(i).y;
                count++;
            }
            if (points[count - 1].x != points[0].x && points[count - 1].y != points[0].y) {
                points[count] = new HPDefine.HPLPoint();
                points[count].x = points[0].x;
                points[count].y = points[0].y;
                count++;
            }
            // Logs the final count and every point under tag B1 on each call.
            CldLog.i("B1", "countNum:" + count);
            for (int i = 0; i < count; i++) {
                CldLog.i("B1", "x:" + points[i].x + "y:" + points[i].y);
            }
            // count is passed as the point count, not uiSize.
            return drawPolygon(sysEnv, points, count, uiFillMode, uiFillColor, uiBorderColor,
                    uiBorderWidth, lZIndex, uiShape, uiPinCode, hVSN);
        } else {
            return -1;
        }
    }

    /**
     * 绘制道路
     *
     * @param hVSN
     */
    public static void drawRoad(int hVSN) {
        // Locks the road-shapes map for the whole draw, so code that changes it under the same
        // lock waits until drawing ends.
        synchronized (CldSearchResultUtil.getRoadShapesList()) {
            // Nothing is drawn unless setIsDisplayRoad has enabled roads.
            if (isDisplayRoad) {
                HFModeWidget curMode = HFModesManager.getCurrentMode();
                if (curMode == null) {
                    return;
                }
                // Portrait draws in modes B1, B4, A and B8, and landscape only in B52. Both
                // branches then perform the same road and child-POI drawing.
                if (CldModeUtils.isPortraitScreen()) {
                    CldLog.d("B", curMode.getName());
                    if (curMode.getName().equals("B1") || curMode.getName().equals("B4") ||
                            curMode.getName().equals("A") || curMode.getName().equals("B8")) {
                        CldLog.p("hVSN=" + hVSN);
                        // Shapes are keyed by the current result index as a string, so index 2
                        // looks up key "2".
                        if (CldSearchResultUtil.getRoadShapesList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                            // Each entry is a list of polylines, and each polyline is a list of
                            // points.
                            List<List<HPDefine.HPLPoint>> in_pSPoints = (List) CldSearchResultUtil.getRoadShapesList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
                            for (int m = 0; m < in_pSPoints.size(); m++) {
                                if (in_pSPoints.get(m) == null) {
                                    continue;
                                }

                                // The array is sized to the full list, but only the first index
                                // entries are filled. The count passed to the draw call keeps the
                                // unused tail out.
                                HPDefine.HPWPoint[] linePoints = new HPDefine.HPWPoint[in_pSPoints.get(m).size()];
                                int index = 0;
                                for (int i = 0; i < in_pSPoints.get(m).size(); i++) {
                                    if (in_pSPoints.get(m).get(i) == null) {
                                        continue;
                                    }
                                    // Null points and points with x or y at or below 0 are
                                    // skipped; of five points with one at x = 0, four are drawn.
                                    if (in_pSPoints.get(m).get(i).x <= 0 || in_pSPoints.get(m).get(i).y <= 0) {
                                        continue;
                                    }
                                    //将List<List<HPLPoint>>的数据结构换成HPWPoint[]
                                    HPDefine.HPWPoint p = new HPDefine.HPWPoint();
                                    p.x = in_pSPoints.get(m).get(i).x;
                                    p.y = in_pSPoints.get(m).get(i).y;
                                    linePoints[index] = p;
                                    index++;
                                }
                                // Each polyline is drawn separately as a 10-wide line in the fixed
                                // blue colour.
                                CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(), linePoints,
                                        index, Color.parseColor("#4b98f8"), 10, hVSN);
                            }
                        }

                        // The child-POI outline for the current result is added only when
                        // isDisplayChildPoi is set.
                        if (isDisplayChildPoi) {
                            if (CldSearchResultUtil.getPoiChildsList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                                ArrayList<HPDefine.HPWPoint> in_pSPoints = (ArrayList) CldSearchResultUtil.getPoiChildsList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
                                if (in_pSPoints != null && in_pSPoints.size() > 0) {
                                    // The border is blue at alpha 51 of 255; the fill passed below
                                    // is white, with fill mode 0.
                                    int lineColor = Color.argb(51, 41, 98, 255);
                                    // The CldMapApi polygon call receives the world points; its
                                    // size argument is the full list size.
                                    CldMapApi.drawWorldPolygon(CldNvBaseEnv.getHpSysEnv(), in_pSPoints, in_pSPoints.size(),
                                            0, Color.parseColor("#ffffff"), lineColor, 5, 5, 5, null, hVSN);

                                    // The same points are redrawn as a textured outline, converted
                                    // one for one from world points to HPLPoint without any
                                    // filtering.
                                    int len = in_pSPoints.size();
                                    HPDefine.HPLPoint[] points = new HPDefine.HPLPoint[len];
                                    for (int i = 0; i < len; i++) {
                                        points[i] = new HPDefine.HPLPoint();
                                        points[i].x = in_pSPoints.get(i).x;
                                        points[i].y = in_pSPoints.get(i).y;
                                    }
                                    if (len > 0) {
                                        CldMapApi.drawWorldPolyLineOfPng(hVSN, points, len, 1849000);
                                    }
                                }
                            }

                        }


                    }
                } else {
                    // Landscape counterpart of the portrait branch, used only in mode B52.
                    if (curMode.getName().equals("B52")) {
                        CldLog.p("hVSN=" + hVSN);
                        // Same lookup by current result index and the same point filtering as in
                        // portrait.
                        if (CldSearchResultUtil.getRoadShapesList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                            List<List<HPDefine.HPLPoint>> in_pSPoints = (List) CldSearchResultUtil.getRoadShapesList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
                            for (int m = 0; m < in_pSPoints.size(); m++) {
                                if (in_pSPoints.get(m) == null) {
                                    continue;
                                }

                                HPDefine.HPWPoint[] linePoints = new HPDefine.HPWPoint[in_pSPoints.get(m).size()];
                                int index = 0;
                                for (int i = 0; i < in_pSPoints.get(m).size(); i++) {
                                    if (in_pSPoints.get(m).get(i) == null) {
                                        continue;
                                    }
                                    if (in_pSPoints.get(m).get(i).x <= 0 || in_pSPoints.get(m).get(i).y <= 0) {
                                        continue;
                                    }
                                    HPDefine.HPWPoint p = new HPDefine.HPWPoint();
                                    p.x = in_pSPoints.get(m).get(i).x;
                                    p.y = in_pSPoints.get(m).get(i).y;
                                    linePoints[index] = p;
                                    index++;
                                }
                                CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(), linePoints, index,
                                        Color.parseColor("#4b98f8"), 10, hVSN);
                            }
                        }

                        if (isDisplayChildPoi) {
                            if (CldSearchResultUtil.getPoiChildsList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                                ArrayList<HPDefine.HPWPoint> in_pSPoints = (ArrayList) CldSearchResultUtil.getPoiChildsList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
                                // Same child-POI fill and textured outline as in portrait.
                                if (in_pSPoints.size() > 0) {
                                    int lineColor = Color.argb(51, 41, 98, 255);
                                    CldMapApi.drawWorldPolygon(CldNvBaseEnv.getHpSysEnv(), in_pSPoints, in_pSPoints.size(),
                                            0, Color.parseColor("#ffffff"), lineColor, 5, 5, 5, null, hVSN);

                                    int len = in_pSPoints.size();
                                    HPDefine.HPLPoint[] points = new HPDefine.HPLPoint[len];
                                    for (int i = 0; i < len; i++) {
                                        points[i] = new HPDefine.HPLPoint();
                                        points[i].x = in_pSPoints.get(i).x;
                                        points[i].y = in_pSPoints.get(i).y;
                                    }
                                    if (len > 0) {
                                        CldMapApi.drawWorldPolyLineOfPng(hVSN, points, len, 1849000);
                                    }
                                }
                            }

                        }


                    }
                }
            }
        }
    }


    /**
     * Marker for the destination the user picked when a nearby park became the routed target;
     * drawToTargetDestLine creates and removes it.
     */
    private static MapMarker usrSetDestMarker;

    /**
     * 绘制起点终点
     * 绘制起点终点蒙版
     *
     * @param sysEnv
     * @param hVSN
     */
    public static void drawRouteSymbolShadow(HPSysEnv sysEnv, int hVSN) {
        // Does nothing without a planned route, and draws no shadow at all while the bridge state
        // is active.
        if (CldRoute.isPlannedRoute()) {
            if (CldRoute.getStart() != null && !CldGuide.isPassBridgeJv()) {
                drawMarkShadow(sysEnv, hVSN, 1065000, CldRoute.getStart().getPoint());
            }
            if (CldRoute.getDestination() != null && !CldGuide.isPassBridgeJv() ) {
                drawMarkShadow(sysEnv, hVSN, 1065000, CldRoute.getDestination().getPoint());
            }
            // Only the first pass point gets a shadow, and only when CldRouteUtis.checkRPPoint
            // accepts it.
            if (CldRoute.getNumOfPass() > 0 && CldRouteUtis.checkRPPoint(CldRoute.getPass(0)) && !CldGuide.isPassBridgeJv() ) {
                // In travel home mode or in modes K2/K21, the pass shadow appears only in travel
                // home mode during guidance; in every other case it is drawn.
                if(CldTravelOverlayUtil.isTravelHomeMode() || "K2".equals(CldModeUtils.getCurrentModeName()) || "K21".equals(CldModeUtils.getCurrentModeName()) || CldGuide.isPassBridgeJv() ){
                    if(CldTravelOverlayUtil.isTravelHomeMode() && CldGuide.isInNaviStatus()){
                        drawMarkShadow(sysEnv, hVSN, 1065000, CldRoute.getPass(0).getPoint());
                    }
                }else{
                    drawMarkShadow(sysEnv, hVSN, 1065000, CldRoute.getPass(0).getPoint());
                }
            }
        }
    }


    /**
     * Route markers registered with CldCustomMarkManager; null means not registered.
     * drawRouteSymbol creates, moves and removes them.
     */
    private static MapMarker startMarker;
    private static MapMarker destinationMarker;
    private static MapMarker passMarker;

    /**
     * 世界坐标转换为屏幕坐标并绘制起点终点，经过点标记
     *
     * @param sysEnv
     * @param hVSN
     */
    public static void drawRouteSymbol(HPSysEnv sysEnv, int hVSN) {
        // Meant to run every frame. Markers are created once, and after that only their position,
        // image and visibility change; with no planned route all three are removed and set to
        // null.
        if (CldRoute.isPlannedRoute()) {
            if (CldRoute.getStart() != null) {
                // First creation registers the marker with the overlay manager at zIndex 14; later
                // calls reuse the same object.
                if (startMarker == null) {
                    startMarker = new MapMarker();
                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(new Integer(1066000));
                    startMarker.setImageDesc(imageDesc);
                    startMarker.setAlignType(512);
                    startMarker.setPosition(CldRoute.getStart().getPoint());
                    startMarker.setzIndex(14);
                    CldCustomMarkManager.getInstatnce().addOverlay(startMarker);
                }
                HPDefine.HPWPoint wpt = CldRoute.getStart().getPoint();
                startMarker.setPosition(wpt);
                // Visible when not in travel home mode, not in K2 or K21 and not in the bridge
                // state, or else when in travel home mode while guiding.
                startMarker.setVisible((!CldTravelOverlayUtil.isTravelHomeMode()  && "K2".equals(CldModeUtils.getCurrentModeName()) == false && "K21".equals(CldModeUtils.getCurrentModeName()) == false && !CldGuide.isPassBridgeJv() )
                        || (CldTravelOverlayUtil.isTravelHomeMode()  && CldGuide.isInNaviStatus()));
            }

            if (CldRoute.getDestination() != null) {
                if (destinationMarker == null) {
                    destinationMarker = new MapMarker();

                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(new Integer(1070000));
                    destinationMarker.setImageDesc(imageDesc);
                    destinationMarker.setAlignType(512);
                    destinationMarker.setPosition(CldRoute.getDestination().getPoint());
                    destinationMarker.setzIndex(14);
                    CldCustomMarkManager.getInstatnce().addOverlay(destinationMarker);
                }

                // The image is replaced on every call. Travel routes get a bitmap rendered from a
                // dynamic drawable at getScaleX(100) by getScaleX(60); other routes get the fixed
                // destination image.
                if(CldTravelOverlayUtil.isTravelRoute()){
                    MarkImageDesc desc = new MarkImageDesc();
                    HFDynamicDrawable mCurrentDrawable = new HFDynamicDrawable(null,
                            52530, false, null);
                    desc.setImageData(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(100),
                            CldModeUtils.getScaleX(60), mCurrentDrawable));
                    destinationMarker.setImageDesc(desc);
                }else{
                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(new Integer(1070000));
                    destinationMarker.setImageDesc(imageDesc);
                }

                HPDefine.HPWPoint wpt = CldRoute.getDestination().getPoint();
                destinationMarker.setPosition(wpt);
                destinationMarker.setVisible((!CldTravelOverlayUtil.isTravelHomeMode() && "K2".equals(CldModeUtils.getCurrentModeName()) == false && "K21".equals(CldModeUtils.getCurrentModeName()) == false && !CldGuide.isPassBridgeJv() )
                        || (CldTravelOverlayUtil.isTravelHomeMode() && CldGuide.isInNaviStatus()) );
            }

            if (CldRoute.getNumOfPass() > 0 && CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
                if (passMarker == null) {
                    passMarker = new MapMarker();

                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(new Integer(1067000));
                    passMarker.setAlignType(512);
                    passMarker.setImageDesc(imageDesc);
                    // The first position is the route start, but the same call moves the marker to
                    // the first pass point further down.
                    passMarker.setPosition(CldRoute.getStart().getPoint());
                    passMarker.setzIndex(14);
                    CldCustomMarkManager.getInstatnce().addOverlay(passMarker);
                }
                HPDefine.HPWPoint wpt = CldRoute.getPass(0).getPoint();
                // Same visibility rule as the start and destination markers.
                passMarker.setVisible((!CldTravelOverlayUtil.isTravelHomeMode() && "K2".equals(CldModeUtils.getCurrentModeName()) == false && "K21".equals(CldModeUtils.getCurrentModeName()) == false && !CldGuide.isPassBridgeJv() )
                        || (CldTravelOverlayUtil.isTravelHomeMode() && CldGuide.isInNaviStatus()));
                // Once the pass point has been passed, the marker is hidden during real or
                // emulated guidance, overriding the visibility just set.
                if (CldGuideRecord.getInStance().isOverPass()) {
                    if (CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus()) {
                        passMarker.setVisible(false);
                    }

                }
                passMarker.setPosition(wpt);
            } else {
                // Without a valid pass point the marker is removed and forgotten, so a later pass
                // point builds a new one.
                CldCustomMarkManager.getInstatnce().remove(passMarker);
                passMarker = null;
            }

        } else {
            // No route: all three markers are removed from the overlay manager and their fields
            // cleared.
            CldCustomMarkManager.getInstatnce().remove(startMarker);
            CldCustomMarkManager.getInstatnce().remove(destinationMarker);
            CldCustomMarkManager.getInstatnce().remove(passMarker);
            startMarker = null;
            destinationMarker = null;
            passMarker = null;

        }

    }

    private static boolean displayLine = false;

    /***
     *  绘制地址点到地理坐标点的连线
     * @param sysEnv
     * @param hVSN
     */
    public static void drawToTargetDestLine(HPSysEnv sysEnv, int hVSN) {
        // Runs only when a nearby park was set as destination and a route exists; otherwise the
        // else branch removes the user-destination marker.
        if (CldGuideRecord.getInStance().isSetNearParkAsDest() && CldRoute.isPlannedRoute()){
            HPDefine.HPWPoint userDest = null, target = null;
            if (CldGuideRecord.getInStance().getUserSetDest() != null) {
                userDest = CldGuideRecord.getInStance().getUserSetDest().getPoint();
            }
            if (CldGuideRecord.getInStance().getTargetDest() != null) {
                target = CldGuideRecord.getInStance().getTargetDest().getPoint();
            }
            // Both points are required; a missing one ends the draw but leaves any existing marker
            // in place.
            if(userDest == null || target == null){
                return;
            }
            // The bridge state also ends the draw without removing the marker.
            if (CldGuide.isPassBridgeJv()) {
                return ;
            }
            // The marker is created once at the user destination with zIndex 9, below the route
            // markers at 14.
            if(usrSetDestMarker == null){
                usrSetDestMarker = new MapMarker();
                MarkImageDesc imageDesc = new MarkImageDesc();
                imageDesc.setImageData(new Integer(1072000));
                usrSetDestMarker.setImageDesc(imageDesc);
                usrSetDestMarker.setAlignType(512);
                usrSetDestMarker.setPosition(userDest);
                usrSetDestMarker.setzIndex(9);
                CldCustomMarkManager.getInstatnce().addOverlay(usrSetDestMarker);
            }

            // As with the route destination, the image is replaced every call: a travel bitmap
            // when CldTravelOverlayUtil.isTravelDes accepts the point, the fixed image otherwise.
            if(CldTravelOverlayUtil.isTravelDes(userDest)) {
                MarkImageDesc desc = new MarkImageDesc();
                HFDynamicDrawable mCurrentDrawable = new HFDynamicDrawable(null,
                        52530, false, null);
                desc.setImageData(CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(100),
                        CldModeUtils.getScaleX(60), mCurrentDrawable));
                usrSetDestMarker.setImageDesc(desc);
            }else{
                MarkImageDesc imageDesc = new MarkImageDesc();
                imageDesc.setImageData(new Integer(1072000));
                usrSetDestMarker.setImageDesc(imageDesc);
            }

            // Two world points, from the user's destination to the routed target.
            HPDefine.HPWPoint[] in_pSPoints = new HPDefine.HPWPoint[2];
            in_pSPoints[0] = new HPDefine.HPWPoint();
            in_pSPoints[1] = new HPDefine.HPWPoint();
            in_pSPoints[0].x = userDest.x;
            in_pSPoints[0].y = userDest.y;
            in_pSPoints[1].x = target.x;
            in_pSPoints[1].y = target.y;
            // The engine projects the world points and hands the screen points to the callback.
            // The textured line is drawn only when exactly two points come back.
            CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl()
                    .drawWorldPolyline(in_pSPoints, 2,
                            new HPMapControl.HPDrawWorldPolylineInterface() {
                                @Override
                                public int OnDrawWorldPolyline(Object obj, Object outPts, int hvsn) {
                                    HPDefine.HPLPoint[] outPoints = (HPDefine.HPLPoint[]) outPts;
                                    if(outPoints.length == 2){
                                        CldMapApi.drawPolyLineofPng(hvsn, outPoints, outPoints.length, 1851000);
                                    }

                                    return 0;
                                }
                            }, null, hVSN);


        } else {
            // Removing a null marker is passed through to the manager, and clearing the field lets
            // the next qualifying call create a new one.
            CldCustomMarkManager.getInstatnce().remove(usrSetDestMarker);
            usrSetDestMarker = null;
        }
    }
    /***
     *  绘制地址点到地理坐标点的连线
     * @param sysEnv
     * @param hVSN
     */
    public static void drawToDestLine(HPSysEnv sysEnv, int hVSN) {
        // Cases are tried in order. First is a test-build line in mode A. Next, nothing is drawn
        // during whole-route view or cancelled updates. Otherwise a planned route in mode A1, A5
        // or A5_h gets a line from the map centre to the destination.
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode == null) {
            return;
        }
        String modeName = curMode.getName();
        if (modeName == null) {
            return;
        }

        // The bridge state suppresses every case.
        if (CldGuide.isPassBridgeJv()) {
            return ;
        }
        if (displayLine && modeName.equals("A") && CldNaviUtil.isTestVerson()) {
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            // getNMapCenter and getBMapCenter give the two ends; the line joins them and the
            // distance text is placed at the second.
            HPDefine.HPWPoint wptCenter = CldMapApi.getNMapCenter();
            HPDefine.HPWPoint wptUserLoc = CldMapApi.getBMapCenter();
            // 绘制地理位置至GPS连线
            HPDefine.HPWPoint[] in_pSPoints = new HPDefine.HPWPoint[2];
            in_pSPoints[0] = new HPDefine.HPWPoint();
            in_pSPoints[1] = new HPDefine.HPWPoint();
            in_pSPoints[0].x = wptCenter.x;
            in_pSPoints[0].y = wptCenter.y;
            in_pSPoints[1].x = wptUserLoc.x;
            in_pSPoints[1].y = wptUserLoc.y;
            final HPGraphicAPI finalReference = pGrAPI;
            CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl()
                    .drawWorldPolyline(in_pSPoints, 2, new HPMapControl.HPDrawWorldPolylineInterface() {
                        @Override
                        public int OnDrawWorldPolyline(Object obj, Object outPts, int hvsn) {
                            HPDefine.HPLPoint[] outPoints = (HPDefine.HPLPoint[]) outPts;
                            if(outPoints.length == 2){
                                // Line width is 1 dp converted to pixels through dip2px.
                                finalReference.drawLine(outPoints[0], outPoints[1], Color.BLUE, 0, CldModeUtils.dip2px(1.0f), 0, hvsn); // 蓝色
                            }

                            return 0;
                        }
                    }, null, hVSN);

            HPMathAPI mapMath = new HPMathAPI();
            // Distance in metres between the two centres, truncated to int before CldDataFromat
            // formats it.
            double disGAP = mapMath.getLengthByMeter((int) wptUserLoc.x, (int) wptUserLoc.y, (int) wptCenter.x, (int) wptCenter.y);
            String distText = CldDataFromat.formateDis((int) disGAP);

            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            float scaleX = curMode.getXScaleFactor();
            float scaleY = curMode.getYScaleFactor();
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            // Text is drawn only when the second point projects to the screen.
            HPDefine.HPPoint wPoint = CldCoordUtil.world2Screen(wptUserLoc.x, wptUserLoc.y);
            if (wPoint != null) {
                rect.left = wPoint.x;
                rect.top = wPoint.y;
                // The text box is 150 by 30 pixels starting at the projected point, and the font
                // is 28 times the smaller mode scale.
                rect.right = (short) (wPoint.x + 150);
                rect.bottom = (short) (wPoint.y + 30);
                pGrAPI.drawTextW(hVSN, distText, rect, 524428
                        , 0, (int) (28 * scale), 0);
            }
        } else if (CldMapApi.isWholeRoute()) {
            return;
        } else if (HFMapWidget.isCancelUpdate()) {
            return;
        } else {
            // Reached only after the two early-out cases above, so the line is never drawn during
            // whole-route view or cancelled updates.
            if (CldRoute.isPlannedRoute() && (modeName.equals("A1") || "A5".equals(modeName) || "A5_h".equals(modeName) )) {
                HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
                HPDefine.HPWPoint wptCenter = CldMapApi.getNMapCenter();
                HPDefine.HPWPoint wptDest = CldRoute.getDestination().getPoint();
                // 绘制地理位置至目的地连线
                HPDefine.HPWPoint[] in_pSPoints = new HPDefine.HPWPoint[2];
                in_pSPoints[0] = new HPDefine.HPWPoint();
                in_pSPoints[1] = new HPDefine.HPWPoint();
                in_pSPoints[0].x = wptCenter.x;
                in_pSPoints[0].y = wptCenter.y;
                in_pSPoints[1].x = wptDest.x;
                in_pSPoints[1].y = wptDest.y;
                final HPGraphicAPI finalReference = pGrAPI;
                CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl()
                        .drawWorldPolyline(in_pSPoints, 2, new HPMapControl.HPDrawWorldPolylineInterface() {
                            @Override
                            public int OnDrawWorldPolyline(Object obj, Object outPts, int hvsn) {
                                HPDefine.HPLPoint[] outPoints = (HPDefine.HPLPoint[]) outPts;
                                if(outPoints.length == 2){
                                    // Same callback pattern as the test line, but with a 2 dp
                                    // width.
                                    finalReference.drawLine(outPoints[0], outPoints[1], Color.BLUE, 0, CldModeUtils.dip2px(2.0f), 0, hvsn); // 蓝色
                                }

                                return 0;
                            }
                        }, null, hVSN);

            }
        }
    }


    /**
     * 绘制标记阴影
     *
     * @param sysEnv
     * @param hVSN
     * @param nid
     * @param p_Point
     */
    private static void drawMarkShadow(HPSysEnv sysEnv, int hVSN, int nid, HPDefine.HPWPoint p_Point) {
        // Uses the global base scale, so shadows keep one size across modes.
        HPMapView mapCtrl = sysEnv.getMapView();
        float scale = CldBaseGlobalvas.getInstance().baseScal;
        HPDefine.HPPoint winPt = CldCoordUtil.world2Screen(p_Point.x, p_Point.y);
        // Points that project to x or y at or below 0 are skipped.
        if (winPt == null || winPt.x <= 0 || winPt.y <= 0) {
            return;
        }
        // Views 2 and 3 use the -2, -2 setting that fixes the image to the map; other views pass 0
        // and -1.
        if (CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) {
            mapCtrl.sameMapToDraw(-2, -2, scale, scale, hVSN);
        } else {
            mapCtrl.sameMapToDraw(0, -1, scale, scale, hVSN);
        }
        CldMapApi.drawPng(sysEnv, nid, winPt.x, winPt.y, 512, hVSN, scale);
        mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
    }

    /**
     * 绘制区间限速起止点
     *
     * @param hVSN
     * @param point
     * @param speedLimit
     * @param isStart
     */
    private static void drawdrawRegionPoint(int hVSN, HPDefine.HPPoint point, int speedLimit, boolean isStart) {
        // Only limits from 0 to 120 are drawn; a limit of 0 selects images that carry no number.
        if (speedLimit < 0 || speedLimit > 120) {
            return;
        }

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView mapCtrl = sysEnv.getMapView();
        // The view is fetched before the null check, but nothing is drawn for a null point.
        if (point == null) {
            return;
        }

        final int winX = point.x;
        final int winY = point.y;
        float scale = CldBaseGlobalvas.getInstance().baseScal;
        // The transform is set before the image and text are drawn; it is reset only in the
        // numbered branch below.
        mapCtrl.sameMapToDraw(-2, -2, scale, scale, hVSN); // -2 时固定在地图绘制

        // Four images: start or end, each either with a number (limit above 0) or without (limit
        // 0).
        int resId = 0;
        if(speedLimit > 0){
            if(isStart){
                resId = 4122000;
            }else{
                resId = 4123000;
            }

        }else{
            if(isStart){
                resId = 4124000;
            }else{
                resId = 4125000;
            }

        }
        CldMapApi.drawPng(sysEnv, resId,
                winX, winY, 512, hVSN, scale);

        // The number sits in a square of side 46 * scale, above and to the right of the point. At
        // scale 1.5, point (400, 300) gives left 406, top 159 and side 69.
        if(speedLimit > 0){
            HPDefine.HPIRect rec = new HPDefine.HPIRect();
            final int width  = (int) (46 * scale);
            int left = (int) (winX + 4 * scale);
            int top = (int) (winY - 94 * scale);
            rec.left = (short) left;
            rec.top = (short) top;
            rec.bottom = (short) (top + width);
            rec.right = (short) (left + width);
          // Three-digit limits use the smaller font. int *= float truncates, so 32 at scale 1.5
          // becomes 48 and 22 becomes 33.
          int  fontSize = speedLimit >= 100 ? 22 : 32;
            fontSize*= scale;
            CldMapApi.drawText(hVSN, "" + speedLimit,
                    rec, Color.parseColor("#e33543"), 0,
                    fontSize, 3);
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        }

    }

    /**
     * 绘制平台限速  普车
     * @param hVSN
     * @param guid
     */
    public static void drawRegionRouteMark(int hVSN, HPGuidanceAPI.HPGDPinExInfo guid) {
        // Drawn only during real or emulated guidance and outside the bridge state.
        if(!(CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus())){
            return;
        }
        if (CldGuide.isPassBridgeJv()) {
            return ;
        }
        if (guid == null) {
            return;
        }
        // Starts from the general limit.
        int speedLimite = guid.lSpeedLimit;
        // Project type 2 prefers the truck limit lTKSpeedLimit when it is positive.
        if(CldNvBaseEnv.getProjectType() == 2 && guid.lTKSpeedLimit > 0){
            speedLimite = guid.lTKSpeedLimit;
        }
        // In status 2 only the low 16 bits are kept as the limit; 0x00030050 masks to 0x50 = 80.
        if(guid.eStatus == 2){
            speedLimite &= 0xffff;
        }

        // Limits outside 0..120 draw neither end, matching the check in drawdrawRegionPoint.
        if (speedLimite < 0 || speedLimite > 120) {
            return;
        }
        HPDefine.HPPoint point = new HPDefine.HPPoint();
        // The start point is drawn only for status below 2. The end point is drawn for every
        // status unless start and end are the same point.
        if (guid.eStatus < 2) {
           point =  CldCoordUtil.world2ScreenByVsn(hVSN, CldGuideDrawer.getRegionCameraStart(), false);
            drawdrawRegionPoint(hVSN, point, speedLimite, true);
        }

        if (CldModeUtils.isSamePoint(CldGuideDrawer.getRegionCameraStart(), CldGuideDrawer.getRegionCameraEnd())) {
            return;
        }
        point = CldCoordUtil.world2ScreenByVsn(hVSN, CldGuideDrawer.getRegionCameraEnd(), false);
        drawdrawRegionPoint(hVSN, point, speedLimite, false);
    }

    /**
     * 绘制平台限速 电子眼
     * @param hVSN
     * @param guid
     */
    public static void drawRegionEdogMark(int hVSN, HPGuidanceAPI.HPGDPinExInfo guid) {
        // Same steps as drawRegionRouteMark, but with the e-dog camera points and without the
        // guidance and bridge checks.
        if (guid == null) {
            return;
        }
        int speedLimite = guid.lSpeedLimit;
        if(CldNvBaseEnv.getProjectType() == 2 && guid.lTKSpeedLimit >0){
            speedLimite = guid.lTKSpeedLimit;
        }

        if(guid.eStatus == 2){
            speedLimite &= 0xffff;
        }

        if (speedLimite < 0 || speedLimite > 120) {
            return;
        }
        HPDefine.HPPoint point = new HPDefine.HPPoint();
        if (guid.eStatus < 2) {
            // Start and end come from the public fields of the CldEDogApi instance.
            point =  CldCoordUtil.world2ScreenByVsn(hVSN, CldEDogApi.getInstance().regionCameraStart, false);
            drawdrawRegionPoint(hVSN, point, speedLimite, true);
        }

        if (CldModeUtils.isSamePoint(CldEDogApi.getInstance().regionCameraStart, CldEDogApi.getInstance().regionCameraEnd)) {
            return;
        }
        point = CldCoordUtil.world2ScreenByVsn(hVSN, CldEDogApi.getInstance().regionCameraEnd, false);
        drawdrawRegionPoint(hVSN, point, speedLimite, false);
    }


    /**
     * 显示整个地图，绘图天空区域（注意具体的控件大小范围）
     *
     * @param m_DstRect
     * @param scaleSettings
     * @param winPt
     * @param hVSN
     * @return
     */
    public static boolean drawSky(final HPDefine.HPIRect m_DstRect, HPMapAPI.HPMapScreenSettings scaleSettings, HPDefine.HPPoint winPt, int hVSN) {
        // Returns false when not guiding or when no height is left. Otherwise it returns true,
        // even if the image size is unknown and nothing is drawn.
        if(!( CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())){
            return false;
        }

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView mapCtrl = sysEnv.getMapView();
        int nRectX = m_DstRect.left;
        // The band starts lSkyHeight below the rectangle's top and runs to its bottom; that
        // remaining height is what skyHeight holds.
        int nRectY = (int) (m_DstRect.top + scaleSettings.lSkyHeight);
        int nDrawWidth = m_DstRect.right - m_DstRect.left;
        int nDrawHeight = m_DstRect.bottom - nRectY;

        float xSacle;
        float ySacle;
        int imgId;

        float skyHeight = nDrawHeight;
        // A sky height that reaches or passes the bottom leaves no band.
        if (skyHeight <= 0) {   //没有天空
            return false;
        }
        CldLog.i("JV--JV","drawSky--skyHeight--"+skyHeight);
        // Landscape and portrait use separate image pairs. Render mode 1 selects one image of each
        // pair, and other modes the image marked as daytime.
        if (!CldModeUtils.isPortraitScreen()) {
            if (CldMapSetting.getMapRenderMode() == 1) {
                imgId = 1584000;
            } else {
                // 白天
                imgId = 1585000;
            }
        } else {
            if (CldMapSetting.getMapRenderMode() == 1) {
                imgId = 1581000;
            } else {
                // 白天天空图片
                imgId = 1582000;
            }
        }
        // The image size is looked up per view; a null size skips the draw.
        HPDefine.HPSize size = CldMapApi.getImageSize(hVSN, imgId);
        if (size != null) {
            // Stretches the image to the band, so width 1080 over an image of 540 gives 2.0. Any
            // factor at or below 1 is replaced by 1.1, so the image is always enlarged at least
            // slightly.
            xSacle = nDrawWidth / (float) (size.width);
            ySacle = skyHeight / (float) (size.height);
            if(xSacle<=1){
                xSacle=1.1f;
            }
            if(ySacle<=1){
                ySacle=1.1f;
            }
            CldLog.i("JV--JV","drawSky--scaleingH--"+ySacle);
            // X and Y scale differ here, unlike the icon drawers, so the image fills both
            // dimensions.
            mapCtrl.sameMapToDraw(-2, -2, xSacle,  ySacle, hVSN); // -2 时，固定在地图绘制
            CldMapApi.drawPng(sysEnv, imgId, nRectX, nRectY, 1, hVSN, xSacle,ySacle);
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        }

        return true;


    }

    /**
     * Icon scale shared by camera, safety and narrow-road drawing. Below 0.000001 it counts as
     * unset and is replaced by the global base scale on first use.
     */
    public static float cameraIconScal = 0;

    /**
     * 绘制电子狗，摄像头等标记
     *
     * @param camera
     * @param point
     * @param hVSN
     */
    public static void drawRouteCamra(HPCommonAPI.HPCamera camera,
                                      HPDefine.HPPoint point, int hVSN) {

        // Lazily takes the base scale once; after that the stored value is kept even if the base
        // scale changes.
        if (cameraIconScal < 0.000001) {
            cameraIconScal = CldBaseGlobalvas.getInstance().baseScal;
        }
        // Camera marks appear only during real or emulated guidance.
        if (!(CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())) {
            return;
        }
        // Cameras with TypeCode 4 are not drawn.
        if (camera.TypeCode == 4) {
            return;
        }
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView mapCtrl = sysEnv.getMapView();
        // Both the background and the icon use the same map-fixed transform and shared scale.
        mapCtrl.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal, hVSN); // -2 时固定在地图绘制
        final int winX = point.x;
        final int winY = point.y;

        // 圆形背景
        CldMapApi.drawPng(sysEnv, 835000, winX, winY,
                256, hVSN,
                cameraIconScal);

        // 画图标
        int imageID = CldGuideUtils.getCameraImageID(camera);
        // The icon resource id is 100 times the id from CldGuideUtils, placed 32 * scale right of
        // and 23 * scale above the background centre.
        CldMapApi.drawPng(sysEnv, 100 * imageID, winX + (int) (32
                * cameraIconScal), winY - (int) (23 * cameraIconScal),
                256, hVSN,
                cameraIconScal);

        mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
    }

    /***
     *  绘制路线安全信息
     *
     * @param safty
     * @param point
     * @param hVSN
     */
    public static void drawRouteSafety(
            HPCommonAPI.HPSafety safty,
            HPDefine.HPPoint point, int hVSN) {
        // Same lazy scale initialisation as drawRouteCamra.
        if (cameraIconScal < 0.000001) {
            cameraIconScal = CldBaseGlobalvas.getInstance().baseScal;
        }

        if (!(CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())) {
            return;
        }
        int imageID = CldGuideUtils.getSafetyImageID(safty);
        // Safety items that map to image id 0 are skipped.
        if(imageID== 0){
            return;
        }

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView mapCtrl = sysEnv.getMapView();
        // Background first, then the icon offset 34 * scale right and 25 * scale up, reusing the
        // camera background image.
        mapCtrl.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal, hVSN); // -2 时固定在地图绘制
        final int winX = point.x;
        final int winY = point.y;

        // 圆形背景
        CldMapApi.drawPng(sysEnv, 835000,
                winX, winY,
                256, hVSN, cameraIconScal);

        // 画图标
        CldMapApi.drawPng(sysEnv, 100 * imageID, winX + (int) (34
                        * cameraIconScal), winY - (int) (25 * cameraIconScal),
                256, hVSN,
                cameraIconScal);

        mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
    }

    /**
     * android原始颜色转成引擎可识别颜色
     *
     * @param color
     * @return
     */
    private static int androidColor2EnginColor(int color) {
        // Swaps the red and blue bytes while keeping alpha and green, so 0xFF112233 becomes
        // 0xFF332211. The signed >> 24 followed by << 24 restores the alpha byte exactly.
        return ((color & 0xff) << 16) | (((color & 0xff000000) >> 24) << 24)
                | (((color & 0xff00) >> 8) << 8)
                | (((color & 0xff0000) >> 16));
    }

    /**
     * 实时显示地图经过路线时间信息
     *
     * @param sysEnv
     * @param hVSN
     */
    public static void drawRouteTime(HPSysEnv sysEnv, int hVSN) {
    }

    public static void drawWaterShadow(HPSysEnv sysEnv, int hVSN) {

    }

    /**
     * 实时显示GPS信息及设备、用户id
     *
     * @param hVSN
     */
    public static void drawPhoneInfo(int hVSN) {
        // Two independent blocks: GPS speed and time in E mode, then device and user ids when
        // CldEModeUtil enables them and map updates are not cancelled.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        if (CldNvBaseEnv.isEMode()) {
            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            int width = HFModesManager.getScreenWidth();
            int height1 = 800;
            int height2 = 850;
            // The box starts just right of the screen middle. Its right edge sits 50 px from the
            // screen edge when half the width exceeds 600, and at 630 otherwise.
            rect.left = (short) (width / 2 + 30);
            rect.top = (short) height1;
            if (width / 2 > 600) {
                rect.right = (short) (width - 50);
            } else {
                rect.right = (short) 630;
            }
            rect.bottom = (short) height2;
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            if (curMode == null) {
                return;
            }
            float scaleX = curMode.getXScaleFactor();
            float scaleY = curMode.getYScaleFactor();
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            int mFontSize = 28;
            // Font is 28 times the smaller scale factor, truncated to int; scale 1.5 gives 42.
            mFontSize *= scale;
            final CldLocator.GPSInfo info = CldLocator.getGpsInfo();
            if (info != null) {
                // Speed is printed with two decimals, so 54.3 becomes 54.30 before the km/h
                // suffix.
                String content = String.format("%s%.02f%s", "GPS速度:", info.dSpeed, "km/h");
                pGrAPI.drawTextW(hVSN, content, rect, 524428
                        , 0, mFontSize, 0);

                // The next line starts half a font height below the first and is 50 px tall; font
                // 42 gives top 871 and bottom 921.
                rect.top = (short) (rect.bottom + mFontSize / 2);
                rect.bottom = (short) (rect.top + 50);

                // 格式化输出
                final int hour = info.time.Hour;
                final int min = info.time.Minute;
                final int second = info.time.Second;
                // Time fields are zero-padded to two digits, so 9:05:07 prints as 09:05:07.
                content = String.format("%s%02d%s%02d%s%02d%s", "GPS时间:[", hour, ":", min, ":", second, "]");
                pGrAPI.drawTextW(hVSN, content, rect, 524428
                        , 0, mFontSize, 0);
            }

        }


        // The id block uses its own fixed rectangle at the left, from x 30 to 630, starting at y
        // 800.
        if (CldEModeUtil.ismIsShowPhoneInfo() && !HFMapWidget.isCancelUpdate()) {
            long duid = CldKAccountAPI.getInstance().getDuid();
            long kuid = CldKAccountAPI.getInstance().getKuid();

            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            int height1 = 800;
            int height2 = 850;
            rect.left = (short) 30;
            rect.top = (short) height1;
            rect.right = (short) 630;
            rect.bottom = (short) height2;
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            if (curMode == null) {
                return;
            }
            float scaleX = curMode.getXScaleFactor();
            float scaleY = curMode.getYScaleFactor();
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            int mFontSize = 28;
            mFontSize *= scale;
            String content = "设备id:" + duid;
            pGrAPI.drawTextW(hVSN, content, rect, 524428
                    , 0, mFontSize, 0);


            rect.top = (short) (rect.bottom + mFontSize / 2);
            rect.bottom = (short) (rect.top + 50);
            content = "用户id:" + kuid;
            pGrAPI.drawTextW(hVSN, content, rect, 524428
                    , 0, mFontSize, 0);

        }

    }

    /**
     * 实时显示手机内存
     *
     * @param context
     * @param sysEnv
     * @param hVSN
     */
    public static void drawMemoryInfo(Context context, HPSysEnv sysEnv, int hVSN) {
        // Two lines of memory and traffic figures in a fixed rectangle starting at y 600, scaled
        // like the other diagnostic text.
        if (CldEModeUtil.isShowMemInfo() && !HFMapWidget.isCancelUpdate()) {
            String strMemInfo = "";
            String strMobileInfo = "";
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            int height1 = 600;
            int height2 = 650;
            rect.left = (short) 30;
            rect.top = (short) height1;
            rect.right = (short) 630;
            rect.bottom = (short) height2;
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            float scaleX = curMode.getXScaleFactor();
            float scaleY = curMode.getYScaleFactor();
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            int mFontSize = 28;
            mFontSize *= scale;

            strMemInfo = "导航占用内存:" + CldEModeUtil.getNaviUsingMemory();
            strMobileInfo = ", 总流量:" + CldEModeUtil.getNaviUsedFlow();
            pGrAPI.drawTextW(hVSN, strMemInfo + strMobileInfo, rect, 524428
                    , 0, mFontSize, 0);

            // The second line is placed half a font height below the first, 50 px tall.
            rect.top = (short) (rect.bottom + mFontSize / 2);
            rect.bottom = (short) (rect.top + 50);


            strMemInfo = "系统剩余内存:" + CldEModeUtil.getUnusedMemory(context);
            strMobileInfo = ", 卡流量:" + CldEModeUtil.getNaviUsedMobileFlow();
            pGrAPI.drawTextW(hVSN, strMemInfo + strMobileInfo, rect, 524428
                    , 0, mFontSize, 0);
        }
    }

    /**
     * 绘制测试版本
     */
    public static void drawTestVersion(HPSysEnv sysEnv, int hVSN) {
        // Shows the test-version string resource only in test builds while map updates are not
        // cancelled.
        if (CldNaviUtil.isTestVerson() && !HFMapWidget.isCancelUpdate()) {
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            int height1 = 825;
            int height2 = 875;
            rect.left = (short) 200;
            rect.top = (short) height1;
            rect.right = (short) 800;
            rect.bottom = (short) height2;
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            // Falls back to scale 1 when no mode is current.
            float scaleX = 1;
            float scaleY = 1;
            if (curMode != null) {
                scaleX = curMode.getXScaleFactor();
                scaleY = curMode.getYScaleFactor();
            }
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            int mFontSize = 32;
            mFontSize *= scale;
            pGrAPI.drawTextW(hVSN, CldNaviUtil.getString(R.string.common_test_version), rect, 983180
                    , 0, mFontSize, 0);
        }
    }


    /**
     * 实时显示剩余里程和总里程
     */
    public static void drawSpeedLimit(HPSysEnv sysEnv, int hVSN) {
        // E mode only; shows remaining over total length in metres, for example 1200m/5000m.
        if (CldNvBaseEnv.isEMode() && !HFMapWidget.isCancelUpdate()) {
            int remLen = CldGuideRecord.getInStance().getmRemLength();
            int tolLen = CldGuideRecord.getInStance().getmTolLength();

            // Either length at 0 means there is nothing to show.
            if (remLen == 0 || tolLen == 0) {
                return;
            }

            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            int width = 300;
            // Text starts at x 300 in portrait and x 900 in landscape, in a box 600 wide.
            if (CldModeUtils.isPortraitScreen()) {
                width = 300;
            } else {
                width = 900;
            }
            int height1 = 525;
            int height2 = 575;
            HPDefine.HPIRect rect = new HPDefine.HPIRect();
            rect.left = (short) width;
            rect.top = (short) height1;
            rect.right = (short) (width + 600);
            rect.bottom = (short) height2;
            HFModeWidget curMode = HFModesManager.getCurrentMode();
            float scaleX = 1;
            float scaleY = 1;
            if (curMode != null) {
                scaleX = curMode.getXScaleFactor();
                scaleY = curMode.getYScaleFactor();
            }
            float scale = (scaleX > scaleY) ? scaleY : scaleX;
            int mFontSize = 32;
            mFontSize *= scale;

            pGrAPI.drawTextW(hVSN, remLen + "m" + "/" + tolLen + "m", rect, 983180
                    , 0, mFontSize, 0);
        }
    }

    public static void drawSafeNaRoad(HPSysEnv sysEnv, int hVSN) {
        // Queries the restrict API for the current narrow-road state; only a return of 0
        // continues.
        HPRestrictAPI pRestrictAPI = CldNvBaseEnv.getHpSysEnv().getRestrictAPI();
        HPGuidanceAPI.HPCurrentNarrowInfo pCurInfo = new HPGuidanceAPI.HPCurrentNarrowInfo();
        int nret = 0;
        nret = pRestrictAPI.getCurNarrowInfo(pCurInfo);
        if (nret == 0) {
            // lShowNarrowPic 0 means no picture. Otherwise the item at lLimitIndex supplies the
            // world point to mark.
            if (pCurInfo.lShowNarrowPic == 0) {
                return;
            }
            HPGuidanceAPI.HPNarrowRoadInfo narrowInfo = new HPGuidanceAPI.HPNarrowRoadInfo();
            pRestrictAPI.getNarrowItem(pCurInfo.lLimitIndex, narrowInfo);
            HPDefine.HPWPoint wpt = narrowInfo.wpoint;
            HPDefine.HPPoint winPt = CldCoordUtil.world2Screen(wpt.x, wpt.y);
            // Same lazy scale initialisation as the camera drawers.
            if (cameraIconScal < 0.000001) {
                cameraIconScal = CldBaseGlobalvas.getInstance().baseScal;
            }

            // Drawn only during real or emulated guidance, although the lookup above runs in any
            // state.
            if (!(CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())) {
                return;
            }

            HPMapView mapCtrl = sysEnv.getMapView();
            // Background at the projected point, then the icon 35 * scale left of and 28 * scale
            // above it.
            mapCtrl.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal, hVSN); // -2 时固定在地图绘制
            final int winX = winPt.x;
            final int winY = winPt.y;

            // 圆形背景
            CldMapApi.drawPng(sysEnv, 836000, winPt.x, winPt.y,
                    1024, hVSN,
                    cameraIconScal);

            CldLog.i("clp", "drawSafeNaRoad x=" + winX + ";y=" + winY);
            // 画图标
            CldMapApi.drawPng(sysEnv, 798000,
                    winX - (int) (35 * cameraIconScal),
                    winY - (int) (28 * cameraIconScal),
                    1024, hVSN,
                    cameraIconScal);
            mapCtrl.sameMapToDraw(0, 0, 1, 1, hVSN);
        }
    }

    /**
     * These accessors return the live marker objects. They are null without a planned route or
     * before the first drawRouteSymbol.
     */
    public static MapMarker getStartMarker() {
        return startMarker;
    }

    public static MapMarker getDestinationMarker() {
        return destinationMarker;
    }

    public static MapMarker getPassMarker() {
        return passMarker;
    }

    /**
     * Null is ignored. The list allows duplicates, so a listener added twice is notified twice per
     * drawScal.
     */
    public static void addScaleDrawListener(IScaleDrawListener listener) {
        if (listener != null) {
            scaleDrawListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; null is ignored.
     */
    public static void removeScaleDrawListener(IScaleDrawListener listener) {
        if (listener != null) {
            scaleDrawListeners.remove(listener);
        }
    }

    /**
     * 更新缩放比例按钮的状态
     *
     * @param curMode
     */
    private static void updateScalBtnStatus(HFModeWidget curMode) {
        // Looks up scalPlus (widget 10000) and scalSub (widget 10001) in the mode; a mode lacking
        // either is left unchanged.
        HFButtonWidget scalPlus = (HFButtonWidget) CldModeUtils.findWidgetById(
                curMode, 10000);
        HFButtonWidget scalSub = (HFButtonWidget) CldModeUtils.findWidgetById(
                curMode, 10001);
        if (scalPlus == null || scalSub == null) {
            return;
        }
        if (CldMapApi.isMaxScal()) {// 当前达到最大值，让放大按钮失效,让缩小按钮高亮
            scalPlus.setEnabled(false);
            scalSub.setEnabled(true);
        } else if (CldMapApi.isMinScal()) {// 当前达到最小值，让放大按钮高亮，缩小按钮失效
            scalPlus.setEnabled(true);
            scalSub.setEnabled(false);
        } else {// 其他都高亮显示
            scalPlus.setEnabled(true);
            scalSub.setEnabled(true);
        }
    }

    /**
     * 根据定位精度计算定位圈半径（像素）
     *
     * @param accuracy
     * @param zoomLevel
     * @return
     */
    private static float calCarIconRadius(int accuracy, int zoomLevel) {
        // Makes sure the ratio for the current zoom is cached, then reads the ratio for zoomLevel.
        // The result is the pixel length of accuracy metres, or 0 if that level is still
        // unmeasured.
        calScalLen();
        double value = getScaleRatioValue(zoomLevel);
        return (float) (value * accuracy);
    }

    /***************************** 以下代码用来绘制比例尺 **************************/

    /**
     * 各缩放级别比例尺上显示的文字
     */
    private static String[] scaleStr = new String[]{
            "10m", "25m", "50m", "100m", "200m", "500m", "1km", "2km", "3km", "5km", "10km", "20km", "50km", "100km", "200km", "500km", "1000km"
    };

    /**
     * Callback that receives the scale text on every drawScal call, whether or not it changed.
     */
    public static interface IScaleDrawListener {
        /**
         * 比例尺重绘接口，若比例尺有变化，及时更新界面
         *
         * @param text
         */
        public void draw(String text);
    }

    /**
     * Metres per scale segment for each zoom level, parallel to scaleStr; level 6 is 1000 m, shown
     * as 1km.
     */
    private static int[] scaleInt = new int[]{
            10, 25, 50, 100, 200, 500, 1000, 2000, 3000, 5000, 10000,
            20000, 50000, 100000, 200000, 500000, 1000000
    };

    /**
     * Pixels per metre for each zoom level, 0 until calScalLen measures that level. Entries are
     * only ever written by calScalLen, so each level is measured once.
     */
    private static double[] scaleRatioValue = new double[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    /**
     * Per-zoom widths for the 3D views, one entry per zoom level like the other tables.
     */
    private  static double[] scale3dWidth = new double[]{
            30, 36.199999999999996, 40, 45.26666666666667, 45.25333333333333, 45.24666666666667, 45.24666666666667, 56.56, 56.55866666666666, 56.559333333333335, 42.419333333333334, 35.349333333333334, 35.349333333333334, 35.349333333333334, 44.18666666666667, 44.18666666666667, 44.18666666666667
    };


    /**
     * 得到比例尺上显示的String
     *
     * @param zoomLevel
     * @return
     */
    public static String getScaleText(int zoomLevel) {
        // The zoom level indexes the 17-entry tables directly, so a level outside 0..16 throws
        // ArrayIndexOutOfBoundsException.
        return scaleStr[zoomLevel];
    }

    /**
     * 获取比例尺段的标准长度（或大小）
     *
     * @param zoomLevel
     * @return
     */
    public static int getScaleValue(int zoomLevel) {
        // Same indexing as getScaleText; the value is in metres.
        return scaleInt[zoomLevel];
    }

    /**
     * 获取像素和标准长度之间的比值
     *
     * @param zoomLevel
     * @return
     */
    public static double getScaleRatioValue(int zoomLevel) {
        // Returns 0 for a level not yet measured by calScalLen.
        return scaleRatioValue[zoomLevel];
    }

    /**
     * 根据屏幕上的中间点坐标数据来计算象素和真实距离之间的系数
     *
     * @return 始终返回0
     */
    public static int calScalLen() {
        // Measures only when the current level's cache entry is still 0; later calls at that level
        // return at once.
        int zoomLevel = CldMapApi.getZoomLevel();
        double value = getScaleRatioValue(zoomLevel);
        if (Math.abs(value) < 0.00001) {
            HPDefine.HPWPoint mapCenter = CldMapApi.getMapCenter();
            HPDefine.HPPoint scrPoint = CldCoordUtil.world2Screen(
                    mapCenter.x, mapCenter.y);
            // If the map centre does not project to the screen, the entry stays 0 and a later call
            // tries again.
            if (scrPoint == null) {
                return 0;
            }
            // Takes screen points 200 px left and right of the projected centre and converts both
            // back to world coordinates.
            HPDefine.HPWPoint wLeft = CldCoordUtil.screen2World(scrPoint.x
                    - 200, scrPoint.y);
            HPDefine.HPPoint tempPoint = new HPDefine.HPPoint();
            tempPoint.setXY(scrPoint.x + 200, scrPoint.y);
            HPDefine.HPWPoint wRight = CldCoordUtil.screen2World(tempPoint.x,
                    tempPoint.y);
            if (wRight == null) {
                return 0;
            }
            // The real-world distance in metres between those two points is measured by the
            // engine's math API.
            float distance = (float) CldNvBaseEnv.getHpSysEnv().getMathAPI()
                    .getLengthByMeter((int) wLeft.x, (int) wLeft.y,
                            (int) wRight.x, (int) wRight.y);
            // Divides 400 px by the measured metres; if 400 px span 800 m the ratio is 0.5 px per
            // metre.
            scaleRatioValue[zoomLevel] = 400.0 / (double) distance;
        }
        // Returns 0 on every path; callers use the method only for its effect on the cache.
        return 0;
    }

    /****************************** 以上代码用来绘制比例尺 **************************/

    private static List<IScaleDrawListener> scaleDrawListeners = new ArrayList<IScaleDrawListener>();

    /**
     * 绘制比例尺
     */
    public static void drawScal() {
        // Refreshes the scale UI: listeners, the label and the zoom buttons, then
        // CldKclanUtil.showOrHideKClan.
        HFModeWidget curMode = HFModesManager.getCurrentMode();

        // Modes K2 and K21, and non-map modes, skip everything, including the final
        // showOrHideKClan call.
        if (curMode.getName().equals("K2") || curMode.getName().equals("K21")) {
            return;
        }
        if (!CldModeUtils.isMapMode(curMode)) {
            return;
        }

        int zoomLevel = CldMapApi.getZoomLevel();
        // Listeners receive the text for the current level on each call.
        if (scaleDrawListeners != null && scaleDrawListeners.size() > 0) {
            for (IScaleDrawListener draw : scaleDrawListeners) {
                draw.draw(getScaleText(zoomLevel));
            }
        }

        // Modes B1, B8 and A skip the label and button updates; other modes update label 10012,
        // icon 10011 and the buttons.
        if (curMode.getName().equals("B1") || curMode.getName().equals("B8")
                || curMode.getName().equals("A")) {

        } else {
            HFLabelWidget scalText = (HFLabelWidget) CldModeUtils
                    .findWidgetById(curMode, 10012);
            if (scalText != null) {
                scalText.setText(getScaleText(zoomLevel));
                // Widens the label when the measured text is wider than its layout width, so 90 px
                // of text in a 70 px label becomes 90 px wide. The label is never narrowed back.
                if (scalText.getObject() != null
                        && scalText.getObject().getLayoutParams().width < (int) ((TextView) scalText.getObject())
                        .getPaint().measureText(getScaleText(zoomLevel))) {
                    //此处需要重新修改一下scalText的宽度
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ((TextView) scalText.getObject()).getLayoutParams();
                    params.width = (int) ((TextView) scalText.getObject())
                            .getPaint().measureText(getScaleText(zoomLevel));
                    scalText.getObject().setLayoutParams(params);
                }

                // Text is white in render mode 2 during real or emulated guidance, and black
                // otherwise.
                if (CldMapSetting.getMapRenderMode() == 2 && (CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus())) {
                    ((TextView) scalText.getObject()).setTextColor(Color.WHITE);
                } else {
                    ((TextView) scalText.getObject()).setTextColor(Color.BLACK);
                }
                HFImageWidget scalIcon = (HFImageWidget) CldModeUtils
                        .findWidgetById(curMode, 10011);
                // Both widgets are invalidated from this thread with postInvalidate, so they
                // redraw with the new text and colour.
                scalIcon.getObject().postInvalidate();
                scalText.getObject().postInvalidate();
            }
            updateScalBtnStatus(curMode);
        }
        CldKclanUtil.showOrHideKClan();
    }

    /**
     * Paints the scale bar onto the widget's Canvas. It converts the current zoom's metres into
     * pixels with the cached ratio, fits that length to the widget and centres it. A black
     * bracket-shaped bar is drawn over a slightly larger white one. The last non-zero length is
     * kept per instance to cover frames where the ratio is not yet known.
     */
    public static class ScalDrawner implements HFBaseWidget.HFOnWidgetDrawInterface {
        public ScalDrawner() {
            super();
        }

        /**
         * Last non-zero pixel length, reused while the ratio for a new zoom level still reads 0.
         */
        private double lastScalelength = 0;

        /**
         * 绘制比例尺框架
         */
        @Override
        public boolean onDraw(HFBaseWidget widget, Canvas canvas) {

            int zoomLevel = CldMapApi.getZoomLevel();
            // Fills the ratio cache for the current level if it is still 0.
            calScalLen();
            HFWidgetBound bound = widget.getBound();
            double value = getScaleRatioValue(zoomLevel);
            // Bar length in pixels: 100 m at 0.5 px per metre gives 50.
            double sacledLen = getScaleValue(zoomLevel) * value;

            if ((CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) && sacledLen < 10) {
                final double width3d = scale3dWidth[zoomLevel];
                final float baseScal = CldBaseGlobalvas.getInstance().baseScal;
            }
            // A zero length means the ratio is unknown, so the previous length is reused; a
            // non-zero length is remembered for next time.
            if (Math.abs(sacledLen) < 0.00001) {
                sacledLen = lastScalelength;

            } else {
                lastScalelength = sacledLen;
            }
            // Lengths wider than the widget, or 5 px and under, fall back to the widget width
            // minus 2; in a 120 px widget a 200 px bar becomes 118.
            if (sacledLen > bound.getWidth() || sacledLen <= 5) {//超出控件宽度或过短时取控件宽度
                sacledLen = bound.getWidth() - 2;
            }


            double mLocateXMiddle = (bound.getWidth() / 2);

            // Centring: widget 120 and length 50 give left 35 and right end 85; a negative left is
            // clamped to 0.
            double lengthleft = mLocateXMiddle - sacledLen / 2;
            if (!(lengthleft > 0)) {
                lengthleft = 0;
            }
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);

            RectF rctf = new RectF();

            // width / 2 is integer division, giving 2 px of white padding on every side of each
            // black part drawn below.
            int width = 4;
            // The left white tick spans the bar's left 2 px, from two thirds of the height down to
            // 4 px above the bottom, padded by 2 px.
            rctf.left = (float) lengthleft - width / 2;
            rctf.right = (float) (lengthleft + 2) + width / 2;
            rctf.top = bound.getHeight() * 2f / 3 - 4 - width / 2;
            rctf.bottom = bound.getHeight() - 4 + width / 2;
            canvas.drawRect(rctf, paint);

            RectF rctf2 = new RectF();
            // The right end of the bar; the right tick occupies the last 2 px before it.
            double sacledLenOffset = lengthleft + sacledLen;
            rctf2.left = (float) (sacledLenOffset - 2) - width / 2;
            rctf2.right = (float) sacledLenOffset + width / 2;
            rctf2.top = bound.getHeight() * 2f / 3 - 4 - width / 2;
            rctf2.bottom = bound.getHeight() - 4 + width / 2;
            canvas.drawRect(rctf2, paint);

            // White base line under the whole bar, 2 px thick before padding.
            RectF rctf3 = new RectF();
            rctf3.left = (float) (lengthleft + 2) - width / 2;
            rctf3.right = (float) (sacledLenOffset - 2) + width / 2;
            rctf3.top = bound.getHeight() - 2 - 4 - width / 2;
            rctf3.bottom = bound.getHeight() - 4 + width / 2;
            canvas.drawRect(rctf3, paint);

            //---------------------------黑色矩形示意图---------------------------------
            paint.setColor(Color.BLACK);
            // Black bar: a 2 px tick at each end from two thirds of the height down to 4 px above
            // the bottom, joined by a 2 px base line, all inside the white outline.
            rctf3.left = (float) (lengthleft);
            rctf3.right = (float) (lengthleft + 2);
            rctf3.top = (bound.getHeight() * 2f / 3 - 4);
            rctf3.bottom = (bound.getHeight() - 4);
            canvas.drawRect(rctf3, paint);

            RectF rctf4 = new RectF();
            rctf4.left = (float) (sacledLenOffset - 2);
            rctf4.right = (float) (sacledLenOffset);
            rctf4.top = (bound.getHeight()) * 2f / 3 - 4;
            rctf4.bottom = bound.getHeight() - 4;
            canvas.drawRect(rctf4, paint);

            RectF rctf5 = new RectF();
            rctf5.left = (float) (lengthleft + 2);
            rctf5.right = (float) (sacledLenOffset - 2);
            rctf5.top = bound.getHeight() - 2 - 4;
            rctf5.bottom = bound.getHeight() - 4;
            canvas.drawRect(rctf5, paint);
            paint.setColor(Color.WHITE);

            // Always reports that it drew.
            return true;
        }
    }
}
