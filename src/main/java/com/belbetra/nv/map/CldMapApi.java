/*
 * Static facade over the map engine, reached through CldNvBaseEnv.getHpSysEnv(). It reads and sets
 * map centers, zoom index, rotation, view and cursor modes and the look-down angle, fits the view
 * to point sets, and switches whole-route display. It applies engine settings such as symbol
 * skins, 3D road names and building modes, and draws lines, polygons, text, bitmaps and PNG
 * resources. All state is static and shared, notably a UID-to-size table that the cache-aware
 * drawing helpers fill when the picture API describes an image and read back when the engine
 * already holds a cached picture; each such helper takes an engine cache handle and releases it
 * afterwards. Colours get a red/blue byte swap before reaching the engine, image placement uses a
 * shared nine-way alignment calculation, and showWholeRoute/cancelWholeRoute work as a pair on the
 * shared screen rectangle and event state.
 */
package com.belbetra.nv.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.assist.CldMap3DRoadDispalyType;
import com.belbetra.nv.map.assist.CldMapSkin;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.nv.route.CldRoute;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.facades.HWPicresAPI.HWPRImage;
import hmi.mapctrls.HPMapAPI.HPMapBeforeInit;
import hmi.mapctrls.HPMapAPI.HPMapDisCtrl;
import hmi.mapctrls.HPMapAPI.HPMapScreenSettings;
import hmi.mapctrls.HPMapAPI.HPMapSysSettings;
import hmi.mapctrls.HPMapAPI.HPMapUserSettings;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPSize;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGLAPI;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMapWarper;
import hmi.packages.HPOSALDefine.CNV_GL_NODISLAYERID;
import hmi.packages.HPOSALDefine.CNV_TILE_3DROADNAMEPARAMS;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWindowManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CldMapApi {

    /**
     * Last 3D road-name display mode the engine accepted. set3DRoadnameDisplayType() compares
     * against it to skip redundant calls, and updates it only when setParams returns 0.
     */
    public static CldMap3DRoadDispalyType map3DRoadDispalType = CldMap3DRoadDispalyType.NORMAL;
    // 标示全览模式是否启用
    private static boolean isWholeRoute = false;

    /**
     * Starts at -1 and is overwritten with the current maximum look-down angle each time
     * getMapLookDownAngle() runs in a mode other than 0 or 1.
     */
    private static int maxOverDownAngle = -1;
    /**
     * Current look-down angle, -1 until first read. getMapLookDownAngle() replaces any value that
     * is not positive or that exceeds the zoom-dependent maximum, so the initial -1 becomes that
     * maximum on the first read in a 3D mode.
     */
    private static int mapLookDownAngle = -1;
    /**
     * Skin last loaded successfully by switchMapSymbol(CldMapSkin). Together with hasLoadSymbol,
     * it lets a repeat request for the same skin return 1 without reloading.
     */
    private static CldMapSkin mapSymbol = CldMapSkin.SKIN_NORMAL;

    /**
     * Single listener slot. A new listener replaces the old one, and null stops callbacks while
     * leaving the pending flag raised.
     */
    private static OnOverlookAngleChangeListener overlookAngleChangeListener;
    /**
     * Raised by setMapAngleView() and setMapLookDownAngle(). Cleared only when
     * notifyOverlookAngleChange() actually calls the listener.
     */
    private static boolean shouldNotifyOverlookAngelChange = false;

    /**
     * Toggles between 0 and 1 inside notifyOverlookAngleChange(), so the listener fires on the
     * second call after a change, not the first.
     */
    private static int repeatCount = 0;

    /**
     * Last value passed to setMapAngleView(), including values outside 0-3 that were never
     * forwarded to the engine.
     */
    private static int mapAngleView = 0;
    /**
     * Screen layout whose master rectangle the no-argument showWholeRoute() uses. While it is
     * null, that overload returns false.
     */
    protected static HPMapScreenSettings mapScreenSetting;
    /**
     * Maps an image UID to its pixel size. It is filled whenever the picture API describes an
     * image, and read back when the engine already has a picture cache for that UID. Created
     * lazily and synchronized on itself. destroy() sets it to null, and the next lookup or store
     * recreates an empty table.
     */
    private static Hashtable<Integer, HPDefine.HPSize> enginePicCache;
    protected static HPLRect map3DRoadDispalRect = new HPLRect();
    /**
     * Copy of the rectangle last sent by set3DRoadnameDisplayRegion(), used to skip identical
     * updates. It starts as a default HPLRect, so a request equal to that default is skipped until
     * a different rectangle has been sent.
     */
    private static HPLRect map3DRoadDispalRectLastSetting = new HPLRect();
    // 引擎地图展示完成标志位
    public static boolean isMapViewCreated = false;
    public static boolean isMapViewLoaded = false;
    /**
     * Set by the first switchMapSymbol(CldMapSkin) call that gets past the null-view check, even
     * when the requested skin matched no case.
     */
    private static boolean hasLoadSymbol = false;
    /**
     * One rename listener shared by both 3D road-name setters, reattached to the engine parameters
     * on every update.
     */
    static Cld3DRoadNameRenameListener cld3DRoadNameRenameListener = new Cld3DRoadNameRenameListener();

    /**
     * 获得地图中心点
     */
    public static HPDefine.HPWPoint getNMapCenter() {
        // Reads center slot 0 of the engine view into a fresh point; getMapCenter and
        // getBMapCenter read slots 2 and 1 the same way. If getMapView() returned null, this would
        // throw a NullPointerException, whereas getMapRotationAngle() checks for it.
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        CldNvBaseEnv.getHpSysEnv()
                .getMapView()
                .getCenter(0, point);
        return point;
    }

    public static HPDefine.HPWPoint getMapCenter() {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        CldNvBaseEnv.getHpSysEnv()
                .getMapView()
                .getCenter(2, point);
        return point;
    }

    /**
     * 设置地图中心点
     */
    public static void setNMapCenter(HPDefine.HPWPoint centerPoint) {
        // A null point is ignored. Otherwise slot 0 is written and a forced map update redraws
        // with the new center.
        if (centerPoint != null) {
            CldNvBaseEnv.getHpSysEnv()
                    .getMapView()
                    .setCenter(0,
                            centerPoint);
            CldMapController.getInstatnce().updateMap(true);
        }
    }

    public static void setMapCenter(HPDefine.HPWPoint centerPoint) {
        // Same as setNMapCenter but writes center slot 2. It does not do the cursor-mode switch
        // and mark reset that setBMapCenter performs.
        if (centerPoint != null) {
            CldNvBaseEnv.getHpSysEnv()
                    .getMapView()
                    .setCenter(2,
                            centerPoint);
            CldMapController.getInstatnce().updateMap(true);
        }
    }

    public static HPDefine.HPWPoint getBMapCenter() {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        CldNvBaseEnv.getHpSysEnv()
                .getMapView()
                .getCenter(1, point);
        return point;
    }


    /**
     * 设置浏览模式下的地图中心点
     */
    public static void setBMapCenter(HPDefine.HPWPoint point) {
        if (point != null) {
            HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            // Cursor mode is switched to 1 before slot 1 is written, and only when it differs, so
            // an unchanged mode costs no extra engine call.
            if (mapView.getCursorMode() != 1) {
                mapView.setCursorMode(1);
            }
            mapView.setCenter(1, point);

            // Custom marks recompute their rectangle against the new center before the forced
            // redraw below.
            CldCustomMarkManager.getInstatnce().resetRect();

            CldMapController.getInstatnce().updateMap(true);
        }
    }

    /**
     * 获得地图旋转角度
     */
    public static int getMapRotationAngle() {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // Returns 0 instead of throwing when there is no view.
        return mapView != null ? mapView.getRotationAngle() : 0;
    }

    /**
     * 获得地图最大俯视角
     */
    public static int getMaxLookdownAngle() {
        // Passes null so the overload below builds a default HPMapScreenSettings.
        return getMaxLookdownAngle(null);
    }

    /**
     * 获得地图最大俯视角
     */
    public static int getMaxLookdownAngle(HPMapScreenSettings screenSetting) {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int r = 0;
        // A null setting is replaced by a default object so the engine call never receives null.
        if (screenSetting == null) {
            screenSetting = new HPMapScreenSettings();
        }
        if (mapView != null)
            r = mapView.getMaxLookdownAngle(screenSetting);
        // 根据当前缩放级别修正最大俯角
        int maxAngleByZoomLevel = getMaxAngleByZoomLevel();
        if (r > maxAngleByZoomLevel)
            r = maxAngleByZoomLevel;
        r = r >= 0 ? r : maxAngleByZoomLevel;
        return r;
    }

    /**
     * 设置车标方向
     *
     * @param degree 方向角度
     */

    public static int setCarDir(int degree) {
        // Read-modify-write of the user settings: only the direction changes. The degree is
        // narrowed to short, and the engine's result code is returned.
        HPMapUserSettings userSettings = new HPMapUserSettings();
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(userSettings);
        userSettings.b9Direction = (short) degree;
        return CldNvBaseEnv.getHpSysEnv().getMapView()
                .setUserSettings(userSettings);
    }

    /**
     * 地图缩小
     */
    public static void zoomOut() {

        CldMapController.getInstatnce().zoomOut();
    }

    /**
     * 地图放大
     */
    public static void zoomIn() {
        CldMapController.getInstatnce().zoomIn();
    }

    /**
     * Empties the size table under its lock. A table that was never created is left alone.
     */
    private static void cleartEnginePicCache() {
        if (enginePicCache != null) {
            synchronized (enginePicCache) {
                enginePicCache.clear();
            }
        }
    }


    /**
     * Resolves an image's pixel size. When the engine holds a picture cache for the UID, the size
     * comes from the Java-side table, which gives null if the UID was never recorded. Otherwise
     * the picture API is asked and any size it finds is stored for next time. releasePicCache runs
     * on both paths, including when the handle is 0.
     */
    public static HPSize getImageSize(int mapHandle, int uid) {
        HWPicresAPI cldPicresAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        HPGraphicAPI graphicAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        int picCache = graphicAPI.getPicCacheByUID(uid, mapHandle);

        HPSize data;
        if (picCache != 0) {
            data = getEnginePicCache(uid);
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(uid);
            if (imageInfoByUId != null) {
                data = new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight);
                setEnginePicCache(uid, data);
            } else {
                data = null;
            }
        }
        graphicAPI.releasePicCache(picCache, mapHandle);
        return data;
    }

    /**
     * Returns the recorded size, or null for an unknown UID, creating the table on first use.
     */
    public static HPSize getEnginePicCache(int key) {
        if (enginePicCache == null) {
            enginePicCache = new Hashtable<Integer, HPSize>();
        }

        synchronized (enginePicCache) {
            if (enginePicCache.containsKey(key)) {
                return enginePicCache.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * 缓存地图引擎使用的图片长款size
     */
    public static void setEnginePicCache(int key, HPSize size) {
        // A null size is ignored, so an existing entry is never cleared through this method. A
        // known key has its entry replaced by the new size.
        if (enginePicCache == null) {
            enginePicCache = new Hashtable<Integer, HPSize>();
        }

        synchronized (enginePicCache) {
            if (size != null) {
                if (enginePicCache.containsKey(key)) {
                    enginePicCache.remove(key);
                    enginePicCache.put(key, size);
                } else {
                    enginePicCache.put(key, size);
                }
            }
        }
    }

    /**************************************************************************************************
     * SysEnv.Mapgdi.DrawLine 画线
     *
     * @param sysEnv      ：引擎上下文
     * @param StartPoint  ：起点 ：HPDefine。HPLPoint
     * @param EndPoint    ：终点 ：HPDefine。HPLPoint
     * @param drawLineBgr ：线的颜色
     * @param drawLineW   ：线的宽度
     * @param nMapHandle  ：地图句柄
     * @return void
     **************************************************************************************************/
    public static void drawLine(HPSysEnv sysEnv, HPDefine.HPLPoint StartPoint, HPDefine.HPLPoint EndPoint, int drawLineBgr, int drawLineW, int nMapHandle) {
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // The colour is converted from Android ARGB order before drawing. The literal 0 and 0x0000
        // arguments are passed to the engine as they stand.
        graphicAPI.drawLine(StartPoint, EndPoint, androidColor2EnginColor(drawLineBgr), 0, drawLineW, 0x0000, nMapHandle);
    }

    public static void drawWorldPolyLine(HPSysEnv sysEnv, final HPDefine.HPWPoint[] polyPoint,
                                         final int edgeCnt, final int drawLineBgr, final int drawLineW, int Flags) {
        // Shorthand for the full overload with border colour and border width both 0.
        drawWorldPolyLine(sysEnv, polyPoint, edgeCnt, drawLineBgr, drawLineW, 0, 0, Flags);
    }

    public static void drawWorldPolyLine(final HPSysEnv sysEnv, final HPDefine.HPWPoint[] polyPoint,
                                         final int edgeCnt, final int drawLineBgr, final int drawLineW, final int lineBorderBgr, final int lineBorderW, int Flags) {
        // The map control drives the drawing: it calls back with the polyline already as HPLPoint
        // values plus a map handle, and the callback draws it through the passed sysEnv with the
        // given colours. The callback always reports 0. The control itself is taken from
        // CldNvBaseEnv rather than from sysEnv.
        CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl().drawWorldPolyline(polyPoint, edgeCnt, new HPMapControl.HPDrawWorldPolylineInterface() {
            @Override
            public int OnDrawWorldPolyline(Object parent, Object polyline, int mapHandle) {
                HPLPoint[] linePoints = (HPLPoint[]) polyline;
                drawPolyLine(sysEnv, linePoints, linePoints.length,
                        drawLineBgr, drawLineW, lineBorderBgr, lineBorderW, mapHandle);
                return 0;
            }
        }, null, Flags);
    }

    public static void drawPolyLine(HPSysEnv sysEnv, HPLPoint[] PolyLinePoints, int cPolyPoints, int drawLineBgr, int drawLineW, int nMapHandle) {
        // Delegates with no border, meaning colour 0 and width 0.
        drawPolyLine(sysEnv, PolyLinePoints, cPolyPoints, drawLineBgr, drawLineW, 0, 0, nMapHandle);
    }

    public static void drawPolyLine(HPSysEnv sysEnv, HPLPoint[] PolyLinePoints, int cPolyPoints, int drawLineBgr, int drawLineW, int lineBorderBgr, int lineBorderW, int nMapHandle) {
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // Both the line colour and the border colour are converted from Android order. The point
        // count is passed separately from the array.
        graphicAPI.drawPolyLine(PolyLinePoints, cPolyPoints, androidColor2EnginColor(drawLineBgr), androidColor2EnginColor(lineBorderBgr), drawLineW, lineBorderW, nMapHandle);
    }

    /**************************************************************************************************
     * 画矩形
     *
     * @param sysEnv      ：引擎上下文
     * @param DrawRect    矩形
     * @param cWLeftTop   实填充线宽
     * @param drawLineBgr 填充颜色
     * @param cFillStyle  填充模式
     * @param nMapHandle  地图句柄
     * @return void
     **************************************************************************************************/
    public static void drawRect(HPSysEnv sysEnv, HPDefine.HPLRect DrawRect,
                                int cWLeftTop, int drawLineBgr, int cFillStyle, int nMapHandle) {
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // Unlike the line, polygon and text helpers, the colour reaches the engine without
        // androidColor2EnginColor, so it is used in whatever byte order the caller supplies.
        graphicAPI.drawRectangle(DrawRect, cWLeftTop, drawLineBgr, cFillStyle, nMapHandle);
    }


    /**************************************************************************************************
     * 填充区域
     *
     * @param sysEnv       ：引擎上下文
     * @param PolyLinePoint 区域边界点序列
     * @param cPolyPoints   顶点数目
     * @param cFillStyle    填充风格
     * @param cBgr          填充色
     * @param cGBgr         填充边界线色
     * @param nMapHandle    地图句柄
     ***************************************************************************************************/

    public static int drawPolygon(HPSysEnv sysEnv,
                                  HPDefine.HPLPoint[] PolyLinePoint,
                                  int cPolyPoints,
                                  int cFillStyle,
                                  int cBgr,
                                  int cGBgr,
                                  int cWidth,
                                  int cLineStyle,
                                  int nMapHandle,
                                  byte[] texture, int textureW) {
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();

        // Fill and border colours are converted from Android order. The texture and its width pass
        // through, and the engine's result code is returned unchanged.
        return graphicAPI.drawPolygon(PolyLinePoint, cPolyPoints, cFillStyle, androidColor2EnginColor(cBgr),
                androidColor2EnginColor(cGBgr), cWidth, cLineStyle, nMapHandle, texture, textureW);
    }

    /**************************************************************************************************
     * 描述：画多边形
     * @param sysEnv ：引擎上下文
     * @param polyPoints 多边形顶点的世界坐标队列
     * @param fillMd  画模式
     * @param bgcolor 填充的背景色
     * @param bordercolor 边线色
     * @param borderThickness 边线宽度
     * @param nMapHandle 地图句柄
     * @return 0 为成功，其他为失败
     **************************************************************************************************/

    public static int drawWorldPolygon(HPSysEnv sysEnv, ArrayList<HPDefine.HPWPoint> polyPoints, int maxnum, int fillMd, int bgcolor, int bordercolor, int bgR,
                                       int borderThickness, int nMapHandle, byte[] texture, int textureW) {

        // Rejects a null or empty list before any allocation. The same -1 result is used below for
        // the not-ready and too-few-points cases.
        if (polyPoints == null || polyPoints.size() == 0) {
            return -1;
        }
        // Needs either a created map view or an initialised GL context, because clipping and
        // projection read the live view.
        if (!isMapViewCreated && !CldBaseGlobalvas.getInstance().bInitGl) {
            return -1;
        }
        // 排除重复点
        int num = polyPoints.size();
        // Duplicates are removed by exact x and y match against the points kept so far, keeping
        // the first occurrence and the original order; this is quadratic in the point count.
        // Example: A, B, A, C becomes A, B, C.
        ArrayList<HPDefine.HPWPoint> tempPolyPoint = new ArrayList<HPDefine.HPWPoint>();
        for (int i = 0; i < num; i++) {
            boolean hasSame = false;
            for (HPDefine.HPWPoint polyPoint : tempPolyPoint) {
                if (polyPoint.x == polyPoints.get(i).x && polyPoint.y == polyPoints.get(i).y) {
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                tempPolyPoint.add(polyPoints.get(i));

            }
        }
        num = tempPolyPoint.size();
        // 原始数据
        HPDefine.HPLPoint[] worldPoint = new HPDefine.HPLPoint[num + 1];
        // 剪切后的数据
        HPDefine.HPLPoint[] splitPoint = new HPDefine.HPLPoint[(num + 1) * 2];
        // worldPoint gets num+1 entries, with the first point repeated at the end to close the
        // ring for the clipper. splitPoint is sized at twice that to hold the clipped output.
        // Example: three distinct points give a 4-entry ring and 8 output slots.
        for (int i = 0; i < num + 1; i++) {
            worldPoint[i] = new HPDefine.HPLPoint();
            if (i == num) {
                worldPoint[i].x = tempPolyPoint.get(0).x;
                worldPoint[i].y = tempPolyPoint.get(0).y;
            } else {
                worldPoint[i].x = tempPolyPoint.get(i).x;
                worldPoint[i].y = tempPolyPoint.get(i).y;
            }

        }
        // Output slots are pre-filled with objects so clipPolygon receives an array with no null
        // elements.
        for (int i = 0; i < (num + 1) * 2; i++) {
            splitPoint[i] = new HPDefine.HPLPoint();
        }
        // 剪切矩形：获取当前屏幕的世界坐标
        HPLRect rect = new HPLRect();
        // The visible world rectangle, widened by 300 world units on every side, becomes the clip
        // window, so edges just off screen are kept.
        HPAppEnv.getSysEnv().getMapView().getWorldClip(rect);

        int hv = HPAppEnv.getSysEnv()
                .getMathAPI()
                .clipPolygon((int) rect.left - 300, (int) rect.top - 300, (int) rect.right + 300,
                        (int) rect.bottom + 300, num + 1, worldPoint, splitPoint);
        // The clipper's return value is taken as the number of valid entries in splitPoint.
        int screenNum = hv;

        HPDefine.HPLPoint[] screenPolyPoints = new HPDefine.HPLPoint[screenNum + 1];
        // 只将剪切后坐标转换为屏幕坐标

        for (int i = 0; i < screenNum + 1; i++) {
            screenPolyPoints[i] = new HPLPoint();
        }
        int validPoint = 0;
        // Each clipped point is projected to screen space, with textureW passed to the projection
        // as given. Projections that are null or have x or y equal to 0 are dropped, and the
        // survivors are packed to the front of screenPolyPoints.
        for (int i = 0; i < screenNum; i++) {
            HPDefine.HPWPoint wPoint = new HPWPoint();
            wPoint.x = splitPoint[i].x;
            wPoint.y = splitPoint[i].y;
            HPDefine.HPPoint sPoint = CldCoordUtil.world2ScreenByVsn(textureW, wPoint, false);
            if (sPoint == null || sPoint.x == 0 || sPoint.y == 0) {
                continue;
            }
            screenPolyPoints[validPoint].x = sPoint.x;
            screenPolyPoints[validPoint].y = sPoint.y;
            validPoint++;
        }
        // A shape with fewer than two projected points is not drawn.
        if (validPoint < 2) {
            return -1;
        }
        // Dropping points can separate the first and last point on screen, so the ring is closed
        // again here. The array has one spare slot beyond screenNum for the closing point.
        if (screenPolyPoints[0].x != screenPolyPoints[validPoint - 1].x || screenPolyPoints[0].y != screenPolyPoints[validPoint - 1].y) {
            screenPolyPoints[validPoint] = new HPLPoint();
            screenPolyPoints[validPoint].x = screenPolyPoints[0].x;
            screenPolyPoints[validPoint].y = screenPolyPoints[0].y;
            validPoint++;
        }
        // Arguments map by position: fillMd to the fill style, bgcolor and bordercolor to the two
        // colours, bgR to cWidth and borderThickness to cLineStyle.
        return drawPolygon(sysEnv, screenPolyPoints, validPoint,
                fillMd, bgcolor, bordercolor, bgR, borderThickness, nMapHandle, texture, textureW);
    }

    /**************************************************************************************************
     * 描述 按缩放系数放大缩小一张PNG 图片
     * @param sysEnv 引擎上下文
     * @param iPicUid 图片资源ID
     * @param nWMapX 地图中X坐标
     * @param nWMapY 地图中Y坐 标
     * @param cPosi 停靠点规则
     * @param nMapHandle 地图句柄
     * @param cScaleX X 轴放大系数 放大2.5倍则cScareX = 2.50
     * @param cScaleY Y 轴放大系数
     **************************************************************************************************/
    public static void draw2dScalPng(HPSysEnv sysEnv, int iPicUid, int nWMapX, int nWMapY, int cPosi, int nMapHandle, float cScaleX, float cScaleY) {
        // A temporary view scale with -2, -2 offsets is set before drawing and reset to 0, 0, 1, 1
        // after the cache handle is released. Keep both calls paired, since an early return
        // between them would leave the temporary scale on the view.
        HPMapView mapView = sysEnv.getMapView();
        // 设置缩放系数
        mapView.sameMapToDraw(-2, -2, cScaleX, cScaleY, nMapHandle);
        // 画图片
        HWPicresAPI cldPicresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // If the engine has a cache and the table knows the size, the cached picture is drawn. If
        // there is no cache, the picture API supplies the size, which is recorded, and drawPng
        // draws by UID. If the engine has a cache but the table lacks the UID, nothing is drawn.
        int picCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
        if (picCache != 0) {
            HPSize data = getEnginePicCache(iPicUid);
            if (null != data) {
                int iWidth = data.width;
                int iHeight = data.height;
                // Placement uses the smaller of the two scales when both are nonzero, otherwise
                // the global base scale. Example: 2.0 and 1.5 place with 1.5, while 2.0 and 0 fall
                // back to baseScal.
                float baseScal = CldBaseGlobalvas.getInstance().baseScal;
                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi,
                        0 != cScaleX && 0 != cScaleY ? Math.min(cScaleX, cScaleY) : baseScal);
                graphicAPI.drawPicInCache(winCoordPoint.x, winCoordPoint.y, data.width, data.height, picCache, nMapHandle);
            }
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
            if (null != imageInfoByUId) {
                int iWidth = imageInfoByUId.uiWidth;
                int iHeight = imageInfoByUId.uiHeight;
                float baseScal = CldBaseGlobalvas.getInstance().baseScal;
                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi,
                        0 != cScaleX && 0 != cScaleY ? Math.min(cScaleX, cScaleY) : baseScal);
                setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawPng(winCoordPoint.x, winCoordPoint.y, iPicUid, nMapHandle);
            }
        }
        graphicAPI.releasePicCache(picCache, nMapHandle);
        // 重置缩放系数为自动适配
        mapView.sameMapToDraw(0, 0, 1, 1, nMapHandle);
    }

    /**************************************************************************************************
     * 描述 按缩放系数放大缩小一张PNG 图片
     * @param sysEnv 引擎上下文
     * @param iPicUid 图片资源id
     * @param cScaleX,cScaleY 缩放系数
     **************************************************************************************************/

    public static int drawPng(HPSysEnv sysEnv, int iPicUid, int nWMapX, int nWMapY,
                              int cPosi, int nMapHandle, float cScaleX, float cScaleY) {
        HWPicresAPI cldPicresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();

        // A zero scale on either axis falls back to the global base scale on its own; baseScal and
        // baseScal2 read the same field.
        int picCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
        float baseScal = CldBaseGlobalvas.getInstance().baseScal;
        float baseScal2 = CldBaseGlobalvas.getInstance().baseScal;
        if (cScaleX == 0) {
            cScaleX = baseScal;
        }
        if (cScaleY == 0) {
            cScaleY = baseScal2;
        }

        if (picCache != 0) {

            HPSize data = getEnginePicCache(iPicUid);
            if (null != data) {
                int iWidth = data.width;
                int iHeight = data.height;

                // The anchor is computed twice, once per axis scale. The draw takes x from the
                // first result and y from the second, giving independent horizontal and vertical
                // offsets.
                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, cScaleX);
                final HPPoint winCoordPoint2 = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, cScaleY);

                graphicAPI.drawPicInCache(winCoordPoint.x, winCoordPoint2.y, iWidth, iHeight, picCache, nMapHandle);
            }
        } else {

            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
            if (null != imageInfoByUId) {
                int iWidth = imageInfoByUId.uiWidth;
                int iHeight = imageInfoByUId.uiHeight;

                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, cScaleX);
                final HPPoint winCoordPoint2 = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, cScaleY);

                setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawPng(winCoordPoint.x, winCoordPoint2.y, iPicUid, nMapHandle);
            }
        }

        graphicAPI.releasePicCache(picCache, nMapHandle);

        // Returns 0 whether or not anything was drawn.
        return 0;
    }

    /**************************************************************************************************
     * 画一张PNG 图片
     *
     * @param sysEnv     ：引擎上下文
     * @param picuid     真实图片UID
     * @param nWMapX     图片在屏幕上的位置 ：
     * @param nWMapY     图片在屏幕上的位置 ：
     * @param cPosi      对齐规则
     * @param nMapHandle 地图句柄
     * @param scale      缩放系数，为0时使用基础缩放系数
     **************************************************************************************************/

    public static void drawPng(HPSysEnv sysEnv, int picuid, int nWMapX, int nWMapY,
                               int cPosi, int nMapHandle, float scale) {
        HWPicresAPI cldPicresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();

        int picCache = graphicAPI.getPicCacheByUID(picuid, nMapHandle);
        float baseScal = CldBaseGlobalvas.getInstance().baseScal;
        // A scale of exactly 0 means use the global base scale. The same scale drives both axes of
        // the anchor.
        if (scale == 0f) {
            scale = baseScal;
        }

        if (picCache != 0) {

            // Follows the same cache split as the other PNG helpers. An engine cache plus a
            // recorded size draws the cached picture; otherwise the size is fetched and recorded,
            // and the PNG is drawn by UID.
            HPSize data = getEnginePicCache(picuid);
            if (null != data) {
                int iWidth = data.width;
                int iHeight = data.height;

                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, scale);
                graphicAPI.drawPicInCache(winCoordPoint.x, winCoordPoint.y, iWidth, iHeight, picCache, nMapHandle);
            }
        } else {

            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(picuid);
            if (null != imageInfoByUId) {
                int iWidth = imageInfoByUId.uiWidth;
                int iHeight = imageInfoByUId.uiHeight;

                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cPosi, scale);

                setEnginePicCache(picuid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawPng(winCoordPoint.x, winCoordPoint.y, picuid, nMapHandle);
            }
        }

        graphicAPI.releasePicCache(picCache, nMapHandle);
    }

    /**
     * 描述 按缩放系数放大缩小一张PNG 图片
     *
     * @param sysEnv         ： 引擎上下文
     * @param picuid         ：真实图片UID
     * @param nWMapX         图片有点坐标 ：
     * @param nWMapY         图片有点坐标 ：
     * @param cPosi          对齐规则
     * @param nMapHandle     地图句柄
     * @param screenPercentX X 方向偏移
     * @param screenPercentY Y 方向偏移
     * @param cScale         缩放系数
     **************************************************************************************************/
    public static void drawPng(HPSysEnv sysEnv, int picuid, int nWMapX,
                               int nWMapY, int cPosi, int nMapHandle, int screenPercentX, int screenPercentY, float cScale) {
        // Wraps the single-scale drawPng between a view scale set with the given screen offsets
        // and a reset to 0, 0, 1, 1. The same cScale is used for both view axes and for the
        // anchor.
        HPMapView mapView = sysEnv.getMapView();
        // 设置缩放系数
        mapView.sameMapToDraw(screenPercentX, screenPercentY, cScale, cScale, nMapHandle);
        // 画图片
        drawPng(sysEnv, picuid, nWMapX, nWMapY, cPosi, nMapHandle, cScale);
        // 重置缩放系数为自动适配
        mapView.sameMapToDraw(0, 0, 1, 1, nMapHandle);
    }

    /**
     * 描述 按缩放系数放大缩小一张PNG 图片
     *
     * @param sysEnv        ： 引擎上下文
     * @param picuid        ：真实图片UID
     * @param nWMapX        图片有点坐标 ：
     * @param nWMapY        图片有点坐标 ：
     * @param align         对齐规则
     * @param nMapHandle    地图句柄
     * @param cScaleX       X 方向缩放系数
     * @param cScaley       Y 方向缩放系数
     **************************************************************************************************/
    public static void drawPngEx(HPSysEnv sysEnv, int picuid, int nWMapX,
                                 int nWMapY, int align, int nMapHandle, float cScaleX, float cScaley, int resType, int param) {
        HWPicresAPI cldPicresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // Uses the public per-axis anchor method and then the Ex engine calls, which carry resType
        // and param through. Scales are used as given, with no base-scale fallback for 0.
        int picCache = graphicAPI.getPicCacheByUID(picuid, nMapHandle);
        if (picCache != 0) {

            HPSize data = getEnginePicCache(picuid);
            if (null != data) {
                int iWidth = data.width;
                int iHeight = data.height;
                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cScaleX, cScaley, align);
                graphicAPI.drawPicInCacheEx(winCoordPoint.x, winCoordPoint.y, iWidth, iHeight, picCache, nMapHandle, resType, param);
            }
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(picuid);
            if (null != imageInfoByUId) {
                int iWidth = imageInfoByUId.uiWidth;
                int iHeight = imageInfoByUId.uiHeight;
                final HPPoint winCoordPoint = getDrawPngPosition(nWMapX, nWMapY, iWidth, iHeight, cScaleX, cScaley, align);
                setEnginePicCache(picuid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawPngeEx(winCoordPoint.x, winCoordPoint.y, picuid, nMapHandle, resType, param);
            }
        }
        graphicAPI.releasePicCache(picCache, nMapHandle);
    }

    // 按对齐规则与缩放系数计算图片的绘制起点
    public static HPPoint getDrawPngPosition(int nWMapX, int nWMapY, int width, int height, float cScaleX, float cScaley, int align) {
        // Maps an alignment flag to the drawing start point. Flags 1, 16 and 256 share one x
        // formula, 2, 32 and 512 center x on width/2 ignoring scale, and 4, 64 and 1024 use the
        // opposite-edge formula. Rows 1-4, 16-64 and 256-1024 do the same for y. Example with X
        // 100 and width 40: scale 1 gives 100, 80, 60 across a row, and scale 2 gives 120, 80, 40.
        // Any other flag returns 0, 0. Casting to short wraps values outside -32768..32767.
        HPPoint winCoordPoint = new HPPoint();
        switch (align) {
            case 1:
                winCoordPoint.x = (short) (nWMapX - (1.0F - cScaleX) * width / 2.0F);
                winCoordPoint.y = (short) (nWMapY - (1.0F - cScaley) * height / 2.0F);
                break;
            case 2:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY - (1.0F - cScaley) * height / 2.0F);
                break;
            case 4:
                winCoordPoint.x = (short) (nWMapX + (1.0F - cScaleX) * width / 2.0F - width);
                winCoordPoint.y = (short) (nWMapY - (1.0F - cScaley) * height / 2.0F);
                break;
            case 16:
                winCoordPoint.x = (short) (nWMapX - (1.0F - cScaleX) * width / 2.0F);
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 32:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 64:
                winCoordPoint.x = (short) (nWMapX + (1.0F - cScaleX) * width / 2.0F - width);
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 256:
                winCoordPoint.x = (short) (nWMapX - (1.0F - cScaleX) * width / 2.0F);
                winCoordPoint.y = (short) (nWMapY + (1.0F - cScaley) * height / 2.0F - height);
                break;
            case 512:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY + (1.0F - cScaley) * height / 2.0F - height);
                break;
            case 1024:
                winCoordPoint.x = (short) (nWMapX + (1.0F - cScaleX) * width / 2.0F - width);
                winCoordPoint.y = (short) (nWMapY + (1.0F - cScaley) * height / 2.0F - height);
                break;
            default:
                break;
        }
        return winCoordPoint;
    }

    // 按对齐规则与统一缩放系数计算图片的绘制起点
    private static HPPoint getDrawPngPosition(int nWMapX, int nWMapY, int width, int height, int align, float scale) {
        // Same nine-way grid as the public overload, but with one scale for both axes, and the
        // flag comes before the scale in the parameter list. X + w*0.5*(s-1) equals X - (1-s)*w/2,
        // so both give the same start points. Integer halving in the centred cases drops odd
        // remainders: width 41 centers at X-20.
        HPPoint winCoordPoint = new HPPoint();
        switch (align) {
            case 1:
                winCoordPoint.x = (short) (nWMapX + width * 0.5 * (scale - 1.0F));
                winCoordPoint.y = (short) (nWMapY + height * 0.5 * (scale - 1.0F));
                break;
            case 2:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY + height * 0.5 * (scale - 1.0F));
                break;
            case 4:
                winCoordPoint.x = (short) (nWMapX - width * 0.5 * (scale + 1.0F));
                winCoordPoint.y = (short) (nWMapY + height * 0.5 * (scale - 1.0F));
                break;
            case 16:
                winCoordPoint.x = (short) (nWMapX + width * 0.5 * (scale - 1.0F));
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 32:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 64:
                winCoordPoint.x = (short) (nWMapX - width * 0.5 * (scale + 1.0F));
                winCoordPoint.y = (short) (nWMapY - height / 2);
                break;
            case 256:
                winCoordPoint.x = (short) (nWMapX + width * 0.5 * (scale - 1.0F));
                winCoordPoint.y = (short) (nWMapY - height * 0.5 * (scale + 1.0F));
                break;
            case 512:
                winCoordPoint.x = (short) (nWMapX - width / 2);
                winCoordPoint.y = (short) (nWMapY - height * 0.5 * (scale + 1.0F));
                break;
            case 1024:
                winCoordPoint.x = (short) (nWMapX - width * 0.5 * (scale + 1.0F));
                winCoordPoint.y = (short) (nWMapY - height * 0.5 * (scale + 1.0F));
                break;
            default:
                break;
        }
        return winCoordPoint;
    }

    /**
     * 绘制文字
     */
    public static void drawText(int iFont, String pStr, HPIRect Rect, int dwTextColor, int dwBkColor, int dwFlag, int nMapHandle) {
        // Text and background colours are converted from Android order. The font index, rectangle
        // and flags go to the engine as given.
        CldNvBaseEnv.getHpSysEnv().getGraphicAPI().drawTextW(iFont, pStr, Rect, androidColor2EnginColor(dwTextColor), androidColor2EnginColor(dwBkColor), dwFlag, nMapHandle);
    }

    public static void drawBitmap(HPSysEnv sysEnv, Bitmap bitmap, int x, int y, int align, int nMapHandle) {
        HPGraphicAPI graphicAPI = sysEnv.getGraphicAPI();
        // Draws at scale 1 using the private anchor grid. The pixels are copied out of the bitmap
        // and red/blue swapped in the copy before the engine draws them. The final 4 is passed as
        // it stands.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        final HPPoint winCoordPoint = getDrawPngPosition(x, y, width, height, align, 1f);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels,0,width,0,0,width,height);
        argb2Rgba(pixels);
        graphicAPI.drawRgbMatrix(winCoordPoint.x, winCoordPoint.y, bitmap.getWidth(), bitmap.getHeight(), pixels, nMapHandle, 4);
    }

    /**
     * @param pixels [argb]
     */
    static void argb2Rgba(int[] pixels) {
        // Swaps the red and blue bytes of every pixel and keeps alpha and green: 0xFF112233
        // becomes 0xFF332211. The alpha term masks after the shift because >> on an int
        // sign-extends, which would otherwise fill the high bits with ones for any pixel whose
        // alpha is 0x80 or more.
        for (int i = 0; i < pixels.length; i++) {
            int t = pixels[i];
            pixels[i] = (((t & 0x000000FF) << 16) | ((t & 0xFF000000) >> 24 & 0x000000FF) << 24 | ((t & 0x0000FF00) >> 8 & 0x000000FF) << 8 | ((t & 0x00FF0000) >> 16 & 0x000000FF));
        }

    }

    public static void drawPng(HPSysEnv sysEnv, int picuid, int nWMapX, int nWMapY, int cPosi,
                               int nMapHandle, int screenPercentX,
                               int screenPercentY, float cScaleX, float cScaleY) {
        // Same wrapper pattern as the single-scale version, but the view and the anchor get
        // separate x and y scales.
        HPMapView mapView = sysEnv.getMapView();
        // 设置缩放系数
        mapView.sameMapToDraw(screenPercentX, screenPercentY, cScaleX, cScaleY, nMapHandle);
        // 画图片
        drawPng(sysEnv, picuid, nWMapX, nWMapY, cPosi, nMapHandle, cScaleX, cScaleY);
        // 重置缩放系数为自动适配
        mapView.sameMapToDraw(0, 0, 1, 1, nMapHandle);
    }

    public static void drawText(int iFont, String pStr, HPIRect Rect, int dwTextColor, int dwBkColor, int dwFlag, int nMapHandle, HPPoint pPoint, int sAngle, int HCSpace) {
        // Colours are converted from Android order. The rotation angle and character spacing are
        // narrowed to short, so larger values wrap.
        CldNvBaseEnv.getHpSysEnv().getGraphicAPI().drawRotationTextW(iFont, pStr, Rect, androidColor2EnginColor(dwTextColor), androidColor2EnginColor(dwBkColor), dwFlag, nMapHandle, pPoint, (short) sAngle, (short) HCSpace);
    }

    public static int drawPolyLineofPng(int nMapHandle, HPLPoint[] PolyLinePoints, int cPolyPoints, int iPicUid) {
        // Draws a polyline patterned with a picture. With an engine cache and a recorded size, the
        // cached picture is used with its width and height narrowed to short. Otherwise the size
        // is recorded and the picture is drawn by UID. The returned value is that of
        // releasePicCache, not of the draw.
        HPGraphicAPI graphicAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI cldPicresAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();

        // 用图片填充绘制路径，有缓存时使用缓存
        int iCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
        if (iCache != 0) {
            HPSize data = getEnginePicCache(iPicUid);
            if (null != data) {
                graphicAPI.drawPolyLineInCache(PolyLinePoints, cPolyPoints, iCache, (short) data.width, (short) data.height, 1, nMapHandle);
            }
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
            if (imageInfoByUId != null) {
                setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawPolyLineOfPngEx(PolyLinePoints, cPolyPoints, iPicUid, 1, nMapHandle);
            }
        }
        return graphicAPI.releasePicCache(iCache, nMapHandle);
    }

    /**
     * 用点线样式填充绘制polyline
     */
    public static int drawWorldPolyLineOfPng(int nMapHandle, HPWPoint[] PolyPoints, int cPolyPoints, int iPicUid) {
        // Same split as drawPolyLineofPng but on world points. The map handle is narrowed to
        // short, and the three byte arguments are fixed at 1.
        HPGraphicAPI graphicAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI cldPicresAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();

        // 用图片填充绘制路径，有缓存时使用缓存
        int iCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
        if (iCache != 0) {
            HPSize data = getEnginePicCache(iPicUid);
            if (null != data) {
                graphicAPI.drawWorldPolyLineInCache(PolyPoints, cPolyPoints, iCache, (short) data.width, (short) data.height, (byte) 1, (byte) 1, (byte) 1, (short) nMapHandle);
            }
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
            if (imageInfoByUId != null) {
                setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                graphicAPI.drawWorldPolyLineOfPngHp(PolyPoints, cPolyPoints, iPicUid, (byte) 1, (byte) 1, (byte) 1, (short) nMapHandle);
            }
        }
        return graphicAPI.releasePicCache(iCache, nMapHandle);
    }

    /**
     * 用纹理绘制polyline
     *
     * @param nMapHandle
     * @param PolyLinePoints
     * @param cPolyPoints
     * @param textureResId
     * @return 0 成功，-1 纹理图片加载失败
     */
    public static int drawPolyLineOfTexture(int nMapHandle, HPLPoint[] PolyLinePoints, int cPolyPoints, int textureResId) {
        HPGraphicAPI graphicAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HWPicresAPI cldPicresAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        // The texture is looked up with textureResId * 100 as its UID. A missing drawable returns
        // -1 before any pixel work.
        BitmapDrawable mBitmapDrawableBuken = (BitmapDrawable) cldPicresAPI.loadImageByUId(textureResId * 100);
        if (mBitmapDrawableBuken == null) {
            return -1;
        }
        int width = mBitmapDrawableBuken.getBitmap().getWidth();
        int height = mBitmapDrawableBuken.getBitmap().getHeight();
        Bitmap mBitmap = mBitmapDrawableBuken.getBitmap();
        int[] pixels = new int[width * height];
        // Pixels are copied out before recycle(), so the array stays valid for the draw. They are
        // passed in Android ARGB order, without the swap that drawBitmap applies.
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mBitmap.recycle();
        graphicAPI.drawPolyLineOfTexture(PolyLinePoints, cPolyPoints, pixels, width, height, 1, nMapHandle);
        return 0;
    }

    public static Drawable getPicDrawable(int iPicUid) {
        // Returns null when there is no drawable launcher. Otherwise it passes the UID divided by
        // 100, where integer division drops the remainder: 1234 looks up 12.
        HWDrawableLauncher drawableLauncher = (HWDrawableLauncher) CldNvBaseEnv.getHpSysEnv().getDrawableLauncher();
        if (drawableLauncher == null) {
            return null;
        }

        return drawableLauncher.SearchBitmapOffset(iPicUid / 100);
    }

    /**
     * 橡皮图开关
     *
     * @param OnOff 打开/关闭橡皮图
     */
    public static void setTitleSwitch(int OnOff) {
        // The on/off value goes to the engine's tile switch unchanged.
        CldNvBaseEnv.getHpSysEnv().getMapView().tileSwitch(OnOff);
    }

    public static int getMapAngleView() {
        return mapAngleView;
    }

    /**
     * 设定地图查看模式
     *
     * @param angleView
     */
    public static void setMapAngleView(int angleView) {
        // Repeating the current value returns at once and leaves the notify flag alone. A new
        // value raises the flag; 0-3 are forwarded as the view mode, and any other value is only
        // stored.
        if (getMapAngleView() == angleView) {
            return;
        }
        else {
            shouldNotifyOverlookAngelChange = true;
        }
        switch (angleView) {
            case 0:
                setMapViewMode(0);
                break;
            case 1:
                setMapViewMode(1);
                break;
            case 2:
                setMapViewMode(2);
                break;
            case 3:
                setMapViewMode(3);
                break;
            default:
                break;
        }
        mapAngleView = angleView;
    }

    protected static int setMapViewMode(int viewmode) {
        // Returns the engine's result, or -1 when there is no view.
        HPMapView Mapal = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (Mapal != null) {
            return Mapal.setViewMode(viewmode);
        }

        return -1;

    }

    public static int getMapViewMode() {
        // -1 here means no view. getMapLookDownAngle() treats it like a 3D mode because it is
        // neither 0 nor 1.
        HPMapView Mapal = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (Mapal != null) {
            return Mapal.getViewMode();
        }

        return -1;

    }

    /***
     * 地图是否已经缩到最小
     */
    public static boolean isMinScal() {
        // Compares the current scale index with the view's maximum index; isMaxScal compares with
        // 0 instead.
        HPMapView Mapal = CldNvBaseEnv.getHpSysEnv().getMapView();
        return Mapal.getScaleIndex() == Mapal.getMaxScaleIndex();

    }

    /**
     * 地图是否已经缩到最大
     */
    public static boolean isMaxScal() {
        HPMapView Mapal = CldNvBaseEnv.getHpSysEnv().getMapView();
        return Mapal.getScaleIndex() == 0;
    }

    /***
     * 获得使得两点可以同时浏览的最佳比例尺级别
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param padding 四周留白的比例分母
     */
    public static int getProperScal(long fromX, long toX, long fromY, long toY, int maxAutoIndex, int minAutoIndex, int padding) {
        // Pads the box by one padding-th of its extent on each side, then asks the view for a
        // fitting index without applying it. Example: x from 1000 to 9000 with padding 8 pads by
        // 1000, giving 0..10000. A padding of 0 throws ArithmeticException from the long division.
        HPLRect rect = new HPLRect();
        long spanX = (toX - fromX) / padding;
        long spanY = (toY - fromY) / padding;
        rect.left = fromX - spanX;
        rect.right = toX + spanX;
        rect.top = fromY - spanY;
        rect.bottom = toY + spanY;
        return CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndexByRect(rect, maxAutoIndex, minAutoIndex);
    }

    /**
     * 缩放至合适的窗口
     *
     * @param fromX 点1经度
     * @param toX   点2经度
     * @param fromY 点1纬度
     * @param toY   点2纬度
     * @param maxAutoIndex
     * @param minAutoIndex
     * @param needSetCenter 是否将包络矩形中心设为地图中心
     */
    public static void zoomProperScal(long fromX, long toX, long fromY, long toY, int maxAutoIndex, int minAutoIndex, boolean needSetCenter, int padding) {
        // Builds the same padded box as getProperScal but applies the fitting index. When
        // needSetCenter is true, it moves the browse center to the box center through
        // setBMapCenter, which also redraws.
        HPLRect rect = new HPLRect();
        long spanX = (toX - fromX) / padding;
        long spanY = (toY - fromY) / padding;
        rect.left = fromX - spanX;
        rect.right = toX + spanX;
        rect.top = fromY - spanY;
        rect.bottom = toY + spanY;
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.setScaleIndex(mapView.getScaleIndexByRect(rect, maxAutoIndex, minAutoIndex));
        if (needSetCenter) {
            HPWPoint center = new HPWPoint();
            center.x = (rect.left + rect.right) / 2;
            center.y = (rect.top + rect.bottom) / 2;
            setBMapCenter(center);
        }
    }

    public static void zoomProperScalOnTopHalf(long fromX, long toX, long fromY, long toY, int maxAutoIndex, int minAutoIndex, boolean needSetCenter, int padding, int nAreaViewScale) {
        HPLRect rect = new HPLRect();
        // The bottom edge is extended by two thirds of the vertical extent instead of the padding
        // margin, and half of minAutoIndex is passed as the lower bound. Example: y from 0 to 900
        // with padding 9 gives top -100 and bottom 1500, so the box center is at y 700 and the
        // points sit in the lower-y part of the box.
        long yspan = (toY - fromY);
        long spanX = (toX - fromX) / padding;
        long spanY = (yspan) / padding;
        rect.left = fromX - spanX;
        rect.right = toX + spanX;
        rect.top = fromY - spanY;
        rect.bottom = toY + (yspan) * 2 / 3;// 底部多留出 2/3 的高度
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.setScaleIndex(mapView.getScaleIndexByRect(rect, maxAutoIndex, minAutoIndex / 2));

        // 设置浏览中心点
        if (needSetCenter) {

            HPWPoint center = new HPWPoint();

            center.x = (rect.left + rect.right) / 2;
            center.y = (rect.top + rect.bottom) / 2;

            setBMapCenter(center);
        }

    }

    public static void zoomProperScal(long fromX, long toX, long fromY, long toY, int maxAutoIndex, int minAutoIndex, int nAreaViewScale, boolean needSetCenter, int padding) {
        // Builds the same box as zoomProperScalOnTopHalf, but passes nAreaViewScale as the third
        // index argument where that method passes minAutoIndex / 2.
        HPLRect rect = new HPLRect();
        long yspan = (toY - fromY);
        long spanX = (toX - fromX) / padding;
        long spanY = (yspan) / padding;
        rect.left = fromX - spanX;
        rect.right = toX + spanX;
        rect.top = fromY - spanY;
        rect.bottom = toY + (yspan) * 2 / 3;// 底部多留出 2/3 的高度
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.setScaleIndex(mapView.getScaleIndexByRect(rect, maxAutoIndex, nAreaViewScale));

        // 设置浏览中心点
        if (needSetCenter) {

            HPWPoint center = new HPWPoint();

            center.x = (rect.left + rect.right) / 2;
            center.y = (rect.top + rect.bottom) / 2;

            setBMapCenter(center);
        }

    }

    public static void zoomProperScal(long fromX, long toX, long fromY, long toY, int maxAutoIndex, int minAutoIndex, boolean needSetCenter, int padding, int maxScalIndex) {
        HPLRect rect = new HPLRect();
        long spanX = (toX - fromX) / padding;
        long spanY = (toY - fromY) / padding;
        rect.left = fromX - spanX;
        rect.right = toX + spanX;
        rect.top = fromY - spanY;
        rect.bottom = toY + spanY;
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // Computes the fitting index, logs it, then caps it at maxScalIndex. Example: a fitting
        // index of 12 with maxScalIndex 10 applies 10, while 8 applies 8.
        int scalIndex = mapView.getScaleIndexByRect(rect, maxAutoIndex, minAutoIndex);
        CldLog.d("zoomProperScal", "maxScalIndex:" + maxScalIndex + "scalIndex:" + scalIndex);
        if (scalIndex > maxScalIndex) {
            mapView.setScaleIndex(maxScalIndex);
        } else {
            mapView.setScaleIndex(scalIndex);
        }
        if (needSetCenter) {
            HPWPoint center = new HPWPoint();
            center.x = (rect.left + rect.right) / 2;
            center.y = (rect.top + rect.bottom) / 2;
            setBMapCenter(center);
        }
    }

    /**
     * 缩放至合适的窗口
     *
     * @param latLngs 所要包括点的范围
     */
    public static void zoomProperScal(List<LatLng> latLngs, int maxAutoIndex, int minAutoIndex, int padding) {
        // An empty list returns with no change. Coordinates are truncated from double to long,
        // bounds come from CldMathApi, and the base overload is called without recentring.
        if (latLngs.size() == 0) {
            return;
        }
        long[] LongArray = new long[latLngs.size()];
        long[] LatArray = new long[latLngs.size()];
        for (int i = 0; i < latLngs.size(); i++) {
            LongArray[i] = (long) latLngs.get(i).longitude;
            LatArray[i] = (long) latLngs.get(i).latitude;
        }
        zoomProperScal(CldMathApi.findMin(LongArray), CldMathApi.findMax(LongArray), CldMathApi.findMin(LatArray), CldMathApi.findMax(LatArray), maxAutoIndex, minAutoIndex, false, padding);

    }

    /**
     * 缩放至合适的窗口
     *
     * @param pois
     * @param nAreaViewScale
     * @param padding
     */
    public static void zoomProperScal(ArrayList<HPWPoint> pois, int nAreaViewScale, int maxauto, boolean needSetCenter, int padding) {
        if (pois.size() == 0) {
            return;
        }
        // A single point with needSetCenter only recentres and leaves the scale untouched. A
        // single point without it goes on to fit a zero-size box.
        if (pois.size() == 1 && needSetCenter) {
            setBMapCenter(pois.get(0));
            return;

        }
        // nAreaViewScale and maxauto land in the base overload's maxAutoIndex and minAutoIndex
        // positions.
        long[] LongArray = new long[pois.size()];
        long[] LatArray = new long[pois.size()];
        for (int i = 0; i < pois.size(); i++) {
            LongArray[i] = pois.get(i).x;
            LatArray[i] = pois.get(i).y;
        }
        // x表示经度，y表示纬度，保持一致，计算的缩放级别才能确保都是基于同一个方向
        zoomProperScal(CldMathApi.findMin(LongArray), CldMathApi.findMax(LongArray), CldMathApi.findMin(LatArray), CldMathApi.findMax(LatArray), nAreaViewScale, maxauto, needSetCenter, padding);
    }

    /**
     * 缩放至合适的窗口
     *
     * @param latLngs
     * @param nAreaViewScale
     * @param padding
     */
    public static void zoomProperScal(List<LatLng> latLngs, int nAreaViewScale, int maxauto, boolean needSetCenter, int padding) {
        // Same flow as the HPWPoint overload, with coordinates truncated from double to long
        // first; a single point with needSetCenter only recentres.
        if (latLngs.size() == 1 && needSetCenter) {
            HPWPoint poi = new HPWPoint();
            poi.x = (long) (latLngs.get(0).longitude);
            poi.y = (long) (latLngs.get(0).latitude);

            setBMapCenter(poi);
            return;
        }
        long[] LongArray = new long[latLngs.size()];
        long[] LatArray = new long[latLngs.size()];
        for (int i = 0; i < latLngs.size(); i++) {
            LongArray[i] = (long) latLngs.get(i).longitude;
            LatArray[i] = (long) latLngs.get(i).latitude;
        }
        zoomProperScal(CldMathApi.findMin(LongArray), CldMathApi.findMax(LongArray), CldMathApi.findMin(LatArray), CldMathApi.findMax(LatArray), nAreaViewScale, maxauto, needSetCenter, padding);
    }

    /**
     * 缩放至合适的窗口
     *
     * @param pois
     * @param center
     */
    public static void zoomProperScal(List<HPWPoint> pois, HPWPoint center, int maxAutoIndex, int minAutoIndex) {
        // Null or empty input does nothing. Otherwise the points' bounding box is shifted so its
        // middle lands on center, every side is moved inward by an eighth of the box width, and
        // the scale is fitted to that rectangle. Example: x 0..800 and y 0..400 with center 1000,
        // 1000 shift to x 600..1400 and y 800..1200. They shrink by 100 to 700..1300 and
        // 900..1100, and the browse center becomes 1000, 1000.
        if (null == pois || pois.size() <= 0)
            return;

        long sMinX = pois.get(0).x;
        long sMinY = pois.get(0).y;
        long sMaxX = sMinX;
        long sMaxY = sMinY;

        for (int i = 1; i < pois.size(); i++) {
            HPWPoint p = pois.get(i);
            if (p.x < sMinX)
                sMinX = p.x;
            if (p.x > sMaxX)
                sMaxX = p.x;

            if (p.y < sMinY)
                sMinY = p.y;
            if (p.y > sMaxY)
                sMaxY = p.y;
        }

        long sWidth = sMaxX - sMinX;
        long sHeight = sMaxY - sMinY;

        int sWMaskW = sWidth < sHeight ? -1 : (sWidth == sHeight ? 0 : 1);
        // 中心偏移
        long dCenterX = center.x - (sMinX + sMaxX) / 2;
        long dCenterY = center.y - (sMinY + sMaxY) / 2;

        // 偏移后的包络矩形
        long sRectMinX = sMinX + dCenterX;
        long sRectMaxX = sMaxX + dCenterX;
        long sRectMinY = sMinY + dCenterY;
        long sRectMaxY = sMaxY + dCenterY;
        // The same width-based inset is used for the top and bottom edges as for the left and
        // right.
        long sMaskW = Math.abs(sWidth) / 8;
        // 四周各向内收缩 sMaskW
        HPLRect rect = new HPLRect();
        rect.left = (sRectMinX + sMaskW);
        rect.right = (sRectMaxX - sMaskW);
        rect.top = (sRectMinY + sMaskW);
        rect.bottom = (sRectMaxY - sMaskW);

        // 根据范围调整自适应比例
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.setScaleIndex(mapView.getScaleIndexByRect(rect, maxAutoIndex, minAutoIndex));

        HPWPoint centerPoint = new HPWPoint();
        centerPoint.x = (rect.left + rect.right) / 2;
        centerPoint.y = (rect.top + rect.bottom) / 2;
        setBMapCenter(centerPoint);
    }

    /**
     * 地图旋转
     *
     * @param param 旋转
     */
    public static int rotate(int param) {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // The parameter goes to the view's innerRotate unchanged, and its result is returned.
        return mapView.innerRotate(param);
    }

    /**
     * 获取当前地图级别
     */
    public static int getZoomLevel() {
        // 获得当前地图级别
        int iZoom = 0;
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int cldMapZoom = mapView.getScaleIndex(); // 当前地图缩放级别
        // Indexes outside 0..19 are reported as 0, which also selects the 70-degree cap in
        // getMaxAngleByZoomLevel.
        if (cldMapZoom < 0 || cldMapZoom > 19) {
            cldMapZoom = 0;
        }
        iZoom = cldMapZoom;
        return iZoom;
    }


    /**
     * 设置地图级别
     */
    public static int setZoomLevel(int iZoom) {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // The index is applied without the 0..19 check that getZoomLevel uses, and the engine
        // result is returned.
        return mapView.setScaleIndex(iZoom);
    }

    public static boolean isWholeRoute() {
        // True from a successful showWholeRoute until the next cancelWholeRoute.
        return isWholeRoute;
    }

    /**
     * 全程浏览
     */

    public static boolean showWholeRoute() {
        if (mapScreenSetting == null) {
            return false;
        }
        // The master rectangle's width and height are narrowed to short, so spans over 32767 wrap
        // before the main overload sees them.
        short width = (short) (mapScreenSetting.getMaster().right - mapScreenSetting
                .getMaster().left);
        short height = (short) (mapScreenSetting.getMaster().bottom - mapScreenSetting
                .getMaster().top);

        return CldMapApi.showWholeRoute((int) mapScreenSetting.getMaster().left, (int) mapScreenSetting.getMaster().top, width, height);
    }

    /**
     * 全程浏览
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @return 是否进入全程浏览
     */
    public static boolean showWholeRoute(int x, int y, int width, int height) {

        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        HPMapControl mapControl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        CldBaseGlobalvas ins = CldBaseGlobalvas.getInstance();
        HPMapWarper mapWarper = mapView.getMapWarper();
        // Returns false without a map control or warper. The next check also returns false when
        // whole-route mode is already on, or when there is neither a planned route nor a loaded
        // driver route.
        if (mapControl == null || mapWarper == null) {
            return false;
        }

        if (!isWholeRoute && (CldRoute.isPlannedRoute() || CldRoute.hasLoadDriverRoute()))// 如果没有路径数据不进行全程浏览
        {
            HPLRect screenRect = ins.screenRect;
            // Width and height are rounded down to even and reduced by one, so 801 and 800 both
            // become 799. The rectangle then spans x to x+799 inclusive, and the center lands at
            // x+399.
            width = (width >> 1) << 1;
            width = width - 1;
            height = (height >> 1) << 1;
            height = height - 1;
            // Overwrites the shared screen rectangle and center in CldBaseGlobalvas;
            // cancelWholeRoute() restores them to the full display.
            screenRect.top = y;
            screenRect.left = x;
            screenRect.right = x + width;
            screenRect.bottom = y + height;
            ins.mapScreenCenter.x = (short) (x + width / 2);
            ins.mapScreenCenter.y = (short) (y + height / 2);

            // The flag is set before the control is called. Warper events stay disabled until
            // cancelWholeRoute() re-enables them, and a second call while active returns false
            // without changing anything.
            isWholeRoute = true;

            mapWarper.setIsDisableEvents(true);

            mapControl.showWholeRoute(width, height);

            return true;
        }
        return false;
    }


    /**
     * 获取地图俯仰角,不能大于最大俯仰角
     *
     * @return mapLookDownAngle 当前俯仰角
     */
    public static int getMapLookDownAngle() {

        int maxLookdownAngle = 0;
        // View modes 0 and 1 report 0. Any other mode, including the -1 given when there is no
        // view, recomputes the maximum, stores it in maxOverDownAngle, and pulls the stored angle
        // into 1..max. Example at zoom 5, where the max is 55: a stored 0 or 70 becomes 55, and a
        // stored 40 stays 40.
        int mapCursorMode = getMapViewMode();
        if (mapCursorMode == 0 || mapCursorMode == 1) {
            // 2D模式俯角为0
            return 0;
        } else {
            maxLookdownAngle = getMaxLookdownAngle();
            maxOverDownAngle = maxLookdownAngle;
            if (mapLookDownAngle <= 0 || mapLookDownAngle > maxLookdownAngle) {
                mapLookDownAngle = maxLookdownAngle;
            }
        }
        return mapLookDownAngle;
    }

    /**
     * 获取地图俯仰角,不能大于最大俯仰角
     *
     * @return mapLookDownAngle 当前俯仰角
     */
    public static int getMapLookDownAngle(HPMapScreenSettings screenSet) {

        int maxLookdownAngle = 0;
        int mapCursorMode = getMapViewMode();
        if (mapCursorMode == 0 || mapCursorMode == 1) {
            // 2D模式俯角为0
            return 0;
        } else {
            // Same as the no-argument version, but the maximum is computed against the given
            // screen settings, which may be null.
            maxLookdownAngle = getMaxLookdownAngle(screenSet);
            maxOverDownAngle = maxLookdownAngle;
            if (mapLookDownAngle <= 0 || mapLookDownAngle > maxLookdownAngle) {
                mapLookDownAngle = maxLookdownAngle;
            }
        }
        return mapLookDownAngle;
    }

    /**
     * 设置地图俯仰角
     *
     * @param mapLookDownAngle 俯仰角
     */
    public static void setMapLookDownAngle(int mapLookDownAngle) {
        // The requested angle is stored as given and the notify flag is raised. The next
        // getMapLookDownAngle() call pulls it back into 1..max.
        int maxAngleByZoomLevel = getMaxAngleByZoomLevel();
        if (CldMapApi.mapLookDownAngle > maxAngleByZoomLevel) {
            CldMapApi.mapLookDownAngle = maxAngleByZoomLevel;
        }
        CldMapApi.mapLookDownAngle = mapLookDownAngle;
        shouldNotifyOverlookAngelChange = true;
    }

    private static int getMaxAngleByZoomLevel() {
        // Caps the look-down angle by zoom index: 70 for 0-2, then 5 less per level down to 50 at
        // level 6, and 45 from 7 upward.
        int maxAngle = 0;
        switch (getZoomLevel()) {
            case 0:
            case 1:
            case 2:
                maxAngle = 70;
                break;
            case 3:
                maxAngle = 65;
                break;
            case 4:
                maxAngle = 60;
                break;
            case 5:
                maxAngle = 55;
                break;
            case 6:
                maxAngle = 50;
                break;
            default:
                maxAngle = 45;
                break;
        }
        return maxAngle;
    }

    /**
     * 设置 TYPE 鼠标模式
     *
     * @param cMode
     */
    public static boolean setMapCursorMode(int cMode) {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // Skips the engine call when the mode is unchanged. Returns true in every case, including
        // when there is no view.
        if (getMapCursorMode() == cMode) {
            return true;
        }
        if (mapView != null) {
            mapView.setCursorMode(cMode);
        }
        return true;
    }

    /**
     * 获取 TYPE 鼠标模式数据
     *
     * @return 地图鼠标模式
     */
    public static int getMapCursorMode() {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        // Returns 0 when there is no view, the same value as a real mode 0.
        if (mapView != null) {
            return mapView.getCursorMode();
        } else {
            return 0;
        }
    }


    public static boolean cancelWholeRoute() {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        HPMapControl mapControl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
        CldBaseGlobalvas ins = CldBaseGlobalvas.getInstance();
        HPMapWarper mapWarper = mapView.getMapWarper();
        if (mapControl == null) {
            return false;
        }
        // Acts only in whole-route mode. It resets the shared screen rectangle to the full default
        // display, inclusive of the last pixel, and places the center at half of width-1 and
        // height-1. Example: a 1080 by 1920 display gives right 1079, bottom 1919 and center 539,
        // 959. It then re-enables warper events when a warper exists and calls showWholeRoute(0,
        // 0) on the control.
        if (isWholeRoute) {
            Display display = new HPWindowManager(CldNvBaseEnv.getAppContext())
                    .getDefaultDisplay();
            HPLRect screenRect = ins.screenRect;
            screenRect.top = 0;
            screenRect.left = 0;
            screenRect.right = display.getWidth() - 1;
            screenRect.bottom = display.getHeight() - 1;
            ins.mapScreenCenter.x = (short) ((display.getWidth() - 1) / 2);
            ins.mapScreenCenter.y = (short) ((display.getHeight() - 1) / 2);
            isWholeRoute = false;
            if (mapWarper != null) {
                mapWarper.setIsDisableEvents(false);
            }
            mapControl.showWholeRoute(0, 0);
            return true;
        }
        return false;
    }


    public static CldMapSkin getMapSkin() {
        return mapSymbol;
    }

    /**
     * true 显示立交桥 false 隐藏立交桥
     *
     * @param enabled
     */
    public static int setSugRouteOverpassJVIsEnabled(boolean enabled) {
        // Read-modify-write of the overpass parameters. The hide flag is the inverse of enabled,
        // but it is forced on when CldPhoneNet reports network type 8 or 16. The engine's result
        // is returned.
        int nRet = -1;
        HPGLAPI.HPGlSugRouteOverPassJVParams imageParams = new HPGLAPI.HPGlSugRouteOverPassJVParams();
        HPGLAPI glapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
        glapi.getSugRouteOverpassJVParams(imageParams);
        imageParams.blHide = !enabled;
        if (CldPhoneNet.getNetworkType() == 8 || CldPhoneNet.getNetworkType() == 16) {
            imageParams.blHide = true;
        }
        nRet = glapi.setSugRouteOverpassJVParams(imageParams);
        return nRet;
    }


    public static boolean getSugRouteOverpassJVIsEnabled() {
        HPGLAPI.HPGlSugRouteOverPassJVParams imageParams = new HPGLAPI.HPGlSugRouteOverPassJVParams();
        HPGLAPI glapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
        glapi.getSugRouteOverpassJVParams(imageParams);
        // Returns the stored hide flag itself, so true means hidden, the inverse of the value
        // given to the setter.
        return imageParams.blHide;
    }


    /**
     * 设置区域地图版本号
     *
     * @param mapVersion 地图数据版本
     */
    public static int setSugRouteOverpassJVMapVersion(String mapVersion) {
        HPGLAPI.HPGlSugRouteOverPassJVParams imageParams = new HPGLAPI.HPGlSugRouteOverPassJVParams();
        HPGLAPI glapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
        int nRet = -1;
        glapi.getSugRouteOverpassJVParams(imageParams);
        imageParams.sDataVersion = mapVersion;

        // Each call writes these three look-down values along with the version string, replacing
        // what the engine held.
        short[] lookDownAngle = {30, 65, 30};
        imageParams.setLookDownAngle(lookDownAngle);
        CldLog.i("MAP", "mapVersion:" + mapVersion);
        nRet = glapi.setSugRouteOverpassJVParams(imageParams);
        return nRet;
    }

    private static boolean isScameLrect(HPLRect rect1, HPLRect rect2) {
        // Two nulls compare equal and a single null does not. Otherwise all four edges must match
        // exactly.
        boolean flag = false;
        if (rect1 == null || rect2 == null) {
            if (rect1 == null && rect2 == null) {
                flag = true;
            }
            return flag;
        }
        if (rect1.left == rect2.left && rect1.right == rect2.right && rect1.bottom == rect2.bottom && rect1.top == rect2.top) {
            flag = true;
        }
        return flag;
    }


    /**
     * 设置真3D路名展示区域
     *
     * @param rect
     */
    protected static int set3DRoadnameDisplayRegion(
            HPLRect rect) {
        int nRet = 0;
        // Null or unchanged requests return 0 without touching the engine.
        if (rect == null || isScameLrect(rect, map3DRoadDispalRectLastSetting)) {
            return nRet;
        }
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        CNV_TILE_3DROADNAMEPARAMS params = new CNV_TILE_3DROADNAMEPARAMS();
        // Read-modify-write of parameter slot 0, with the shared rename listener reattached before
        // writing back.
        mapView.getParams(0, params);
        params.setRename(cld3DRoadNameRenameListener);
        HPLRect rect2 = params.gettScreenRect();
        // The rectangle is copied into the one held by params, and only then is the last-setting
        // copy updated. A params object without a rectangle therefore leaves the copy unchanged,
        // and the next identical request tries again.
        if (rect2 != null) {
            rect2.left = rect.left;
            rect2.top = rect.top;
            rect2.right = rect.right;
            rect2.bottom = rect.bottom;
            map3DRoadDispalRectLastSetting.left = rect.left;
            map3DRoadDispalRectLastSetting.top = rect.top;
            map3DRoadDispalRectLastSetting.right = rect.right;
            map3DRoadDispalRectLastSetting.bottom = rect.bottom;
        }
        nRet = mapView.setParams(0, params);
        return nRet;
    }

    /**
     * 设置地图3D路名显示模式
     *
     * @param type
     */
    public static int set3DRoadnameDisplayType(CldMap3DRoadDispalyType type) {
        int nRet = 0;
        // Returns 0 without engine work when this type is already recorded.
        if (map3DRoadDispalType == type) {
            return nRet;
        }
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        CNV_TILE_3DROADNAMEPARAMS params = new CNV_TILE_3DROADNAMEPARAMS();
        mapView.getParams(0, params);

        // 设置默认值
        params.blCurrentRoadName = false;
        // These fixed values are written on every mode change, replacing the engine's current
        // ones.
        params.exPointOfHori = 10;
        params.exPointOfVeri = 10;
        params.farZoomIn = 80;
        params.nearZoomOut = 20;

        params.setRename(cld3DRoadNameRenameListener);

        // Only UPRIGHT turns the display on; NORMAL and any other type turn it off. The type is
        // recorded only when setParams returns 0, so a failed change is attempted again on the
        // next call.
        switch (type) {
            case NORMAL:
                params.blOn = false;
                break;
            case UPRIGHT:
                params.blOn = true;
                break;
            default:
                params.blOn = false;
                break;
        }

        nRet = mapView.setParams(0, params);
        if (nRet == 0) {
            map3DRoadDispalType = type;
        }
        return nRet;
    }

    /**
     * type注意参看 MapSymbolType
     *
     * @param type
     * @throws MapSymbolChangeException
     */
    public static int switchMapSymbol(int type) throws MapSymbolChangeException {
        // 0 and 1 match the MapSymbolType constants. Any other value throws without touching the
        // engine.
        if (type == 0) {
            return switchMapSymbol(CldMapSkin.SKIN_NORMAL);
        } else if (type == 1) {
            return switchMapSymbol(CldMapSkin.SKIN_IN_NAVI);
        } else {
            throw new MapSymbolChangeException("loadSymbol ret -1");
        }
    }

    /**
     * Integer codes for switchMapSymbol(int): map selects SKIN_NORMAL and navi selects
     * SKIN_IN_NAVI.
     */
    public static class MapSymbolType {
        public static final int map = 0;
        public static final int navi = 1;
    }

    public static int switchMapSymbol(CldMapSkin style) throws MapSymbolChangeException {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int hv = -1;
        // Returns -1 without a view, and 1 when this skin is already loaded. Each listed skin
        // loads a symbol file and a render file under the app path. If loadSymbol still returns
        // nonzero after the retries, MapSymbolChangeException is thrown with that code and the
        // recorded skin stays as it was.
        if (mapView == null) {
            return -1;
        }
        // Attempt counter for the chosen case. Starting at 0 with a do-while that stops at 5, it
        // allows at most five loadSymbol calls.
        int i = 0;
        if (hasLoadSymbol && style == getMapSkin()) {
            return 1;
        }
        switch (style) {
            case SKIN_NORMAL:
                do {
                    hv = mapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/carelandnavisymbol.dll",
                            CldNvBaseEnv.getAppPath() + "/carelandnavirender.dll");
                    i++;
                } while (hv != 0 && i < 5);

                CldLog.i("Map", "switchMapSymbol result:" + hv);
                if (hv != 0) {
                    throw new MapSymbolChangeException("loadSymbol ret" + hv);
                } else {
                    mapSymbol = CldMapSkin.SKIN_NORMAL;
                }
                break;
            case SKIN_IN_NAVI:
                do {
                    hv = mapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/carelandnavisymbol1.dll",
                            CldNvBaseEnv.getAppPath() + "/carelandnavirender1.dll");
                    i++;
                } while (hv != 0 && i < 5);

                CldLog.i("Map", "switchMapSymbol result:" + hv);
                if (hv != 0) {
                    throw new MapSymbolChangeException("loadSymbol ret" + hv);
                } else {
                    mapSymbol = CldMapSkin.SKIN_IN_NAVI;
                }
                break;
            case SKIN_NORMAL_TMC_ON:
                do {
                    hv = mapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/carelandnavisymbol2.dll",
                            CldNvBaseEnv.getAppPath() + "/carelandnavirender2.dll");
                    i++;
                } while (hv != 0 && i < 5);
                CldLog.i("Map", "switchMapSymbol result:" + hv);
                if (hv != 0) {
                    throw new MapSymbolChangeException("loadSymbol ret" + hv);
                } else {
                    mapSymbol = CldMapSkin.SKIN_NORMAL_TMC_ON;
                }
                break;
            case SKIN_NORMAL_THEME1:
                do {
                    hv = mapView.loadSymbol(CldNvBaseEnv.getAppPath() + "/theme/carelandnavisymbol.dll",
                            CldNvBaseEnv.getAppPath() + "/theme/carelandnavirender.dll");
                    i++;
                } while (hv != 0 && i < 5);
                CldLog.i("Map", "switchMapSymbol result:" + hv);
                if (hv != 0) {
                    throw new MapSymbolChangeException("loadSymbol ret" + hv);
                } else {
                    mapSymbol = CldMapSkin.SKIN_NORMAL_THEME1;
                }
                break;

            // A skin not listed here loads nothing, yet hasLoadSymbol is still set and -1 is
            // returned.
            default:
                break;
        }
        // Reached only after a successful load or the unmatched case, since failed loads throw
        // first.
        hasLoadSymbol = true;
        return hv;
    }

    /**
     * Checked exception from switchMapSymbol, thrown for an unknown integer code or a load that
     * still fails after the retries; the message carries the engine's last return code. Its
     * constructors are package-private, so only code in this package creates it.
     */
    public static class MapSymbolChangeException extends Exception {

        private static final long serialVersionUID = 1L;

        MapSymbolChangeException() {
            super();
        }

        MapSymbolChangeException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * 析构
     */
    public static void destroy() {
        // Clears the size table and drops it, so later lookups start from an empty table and fetch
        // sizes from the picture API again. System.gc() only requests a collection.
        cleartEnginePicCache();
        enginePicCache = null;
        System.gc();
    }

    /**
     * 获取地图当前显示区域经纬度
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static HPWPoint[] getWinWorldRect(long left, long top, long right, long bottom) {
        // Returns two zero points when neither the map view nor GL is ready. Otherwise all four
        // screen corners are projected and folded into an axis-aligned world box, which covers the
        // whole visible area even when the map is rotated.
        HPWPoint[] worldPoints = new HPWPoint[2];
        HPWPoint[] sPoints = new HPWPoint[4];
        worldPoints[0] = new HPWPoint();
        worldPoints[1] = new HPWPoint();
        if (!isMapViewCreated && !CldBaseGlobalvas.getInstance().bInitGl) {
            return worldPoints;
        }
        sPoints[0] = CldCoordUtil.screen2World((int) left, (int) top);
        sPoints[1] = CldCoordUtil.screen2World((int) left, (int) bottom);
        sPoints[2] = CldCoordUtil.screen2World((int) right, (int) top);
        sPoints[3] = CldCoordUtil.screen2World((int) right, (int) bottom);

        // Minimums start at 0xFFFFFFFF and maximums at 0. Corners whose projection is null are
        // skipped, so if all four fail, the start values come back unchanged. The array is cloned,
        // so the constant itself is never written.
        final long[] originVal = {0xFFFFFFFFl, 0xFFFFFFFFl, 0, 0};
        long[] workValue = originVal.clone();
        for (int i = 0; i < 4; i++) {
            if (sPoints[i] == null)
                continue;
            workValue[0] = Math.min(sPoints[i].x, workValue[0]);
            workValue[1] = Math.min(sPoints[i].y, workValue[1]);
            workValue[2] = Math.max(sPoints[i].x, workValue[2]);
            workValue[3] = Math.max(sPoints[i].y, workValue[3]);
        }

        worldPoints[0].x = workValue[0]; // left top
        worldPoints[0].y = workValue[1];
        worldPoints[1].x = workValue[2]; // right bottom
        worldPoints[1].y = workValue[3];

        return worldPoints;
    }

    public static HPWPoint[] getWinWorldRectRotate(long left, long top, long right, long bottom) {
        // Projects only the left-bottom and right-top corners and returns them as they are,
        // including null when a projection fails. There is no readiness check and no min/max fold
        // here.
        HPWPoint sLBPoint = CldCoordUtil.screen2World((int) left, (int) bottom);
        HPWPoint sRTPoint = CldCoordUtil.screen2World((int) right, (int) top);
        HPWPoint[] worldPoints = new HPWPoint[2];
        worldPoints[0] = sLBPoint;
        worldPoints[1] = sRTPoint;
        return worldPoints;
    }

    /**
     * Callback from notifyOverlookAngleChange(), which passes the angle returned by
     * getMapLookDownAngle().
     */
    public interface OnOverlookAngleChangeListener {
        /**
         * 地图角度变化的时候会调用此方法
         *
         * @param angle 当前地图的俯视角
         */
        public void onOverlookAngleChange(int angle);
    }

    public static void setOnOverlookAngleChangeListener(
            OnOverlookAngleChangeListener listener) {
        overlookAngleChangeListener = listener;
    }


    public static void notifyOverlookAngleChange() {
        // Meant to be called repeatedly. After a change, the first call with a listener only arms
        // the counter, and the second delivers the angle and clears the flag. Without a listener,
        // both the flag and the counter stay as they are.
        if (shouldNotifyOverlookAngelChange) {
            if (overlookAngleChangeListener != null) {
                if (repeatCount == 0) {
                    repeatCount = 1;
                } else {
                    repeatCount = 0;
                    shouldNotifyOverlookAngelChange = false;
                    overlookAngleChangeListener.onOverlookAngleChange(getMapLookDownAngle());
                }
            }
        }
    }


    public static int setBuildShowMode(int cDisMode) {
        // Read-modify-write of display control. Mode 1 sets the building scale value to 1. Modes 2
        // and 3 set it to 4777 and push GL control parameters with a width rate of 2: mode 2 with
        // floor height 300 and an empty no-display layer list, mode 3 with floor height 0 and
        // layer id 11 as the only listed entry. Other modes return -1, but the display control is
        // still written back.
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        HPMapDisCtrl mapDisCtrl = new HPMapDisCtrl();
        mapView.getDisCtrl(mapDisCtrl);

        CldLog.i("setBuildShowMode:" + cDisMode);
        int nRet = 0;
        switch (cDisMode) {
            case 1:
                mapDisCtrl.lBuildingMaxScaleValue = 1;
                break;
            case 2:
                mapDisCtrl.lBuildingMaxScaleValue = 4777;
                mapDisCtrl.floorHeightCM = 300;
                HPGLAPI glapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
                HPGLAPI.HPGLControlParams controlParams = new HPGLAPI.HPGLControlParams();
                controlParams.getNoDisLayer().numOfLayerId = 0;
                controlParams.setSugWidthRate(2f);
                // The returned code is that of the GL call; the later setDisCtrl result is not
                // returned.
                nRet = glapi.setContrlParam(controlParams, 32769L);
                break;
            case 3:
                mapDisCtrl.lBuildingMaxScaleValue = 4777;
                mapDisCtrl.floorHeightCM = 0;
                HPGLAPI glApi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
                HPGLAPI.HPGLControlParams ctrl = new HPGLAPI.HPGLControlParams();
                CNV_GL_NODISLAYERID layerid = ctrl.getNoDisLayer();
                int[] id = layerid.getLayerId();
                short layerNum = layerid.numOfLayerId;
                id[0] = 11;
                layerid.numOfLayerId = (short) 1;
                ctrl.setSugWidthRate(2f);
                nRet = glApi.setContrlParam(ctrl, 32769L);
                CldLog.i("setBuildShowMode：ret=", nRet + "");
                break;
            default:
                nRet = -1;
                break;
        }

        mapView.setDisCtrl(mapDisCtrl);
        return nRet;
    }

    /**
     * 强制不显示某些POI标注
     *
     * @param nonDisMapLabePoi 不显示的POI标注
     * @param num              数目
     */
    public static void switchMapLabPoi(int[] nonDisMapLabePoi, int num) {
        // Read-modify-write of the before-init settings. A positive num installs the array with
        // num as its count, narrowed to short. Zero or a negative num sets the count to 0 and
        // leaves the stored array as read. num is not compared with the array length.
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        HPMapSysSettings mss = new HPMapSysSettings();
        HPMapBeforeInit bm = new HPMapBeforeInit();
        mapView.getSysSettings(mss, bm);
        if (num > 0) {
            for (int i = 0; i < num; i++) {

            }
            bm.lpNotDisMapLabelPoi = nonDisMapLabePoi;
            bm.iMaxOfNotDisMapLabelPoi = (short) num;
        } else {
            bm.iMaxOfNotDisMapLabelPoi = 0;
        }

        mapView.setSysSettings(mss, bm);
    }

    /**
     * 设置地图楼层面层的显示方式： 只显示0层面（保持当前楼层方式显示），显示楼层与面的组合
     *
     * @param showType： 0:只显示0楼 1:只显示楼层面 2:显示楼层面为主、0楼为辅
     * @return 错误码
     */
    public static int setMapMTRSerfaceShowType(int showType) {
        HPMapDisCtrl disCtrl = new HPMapDisCtrl();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getDisCtrl(disCtrl);
        HPMapSysSettings sysSettings = new HPMapSysSettings();
        HPMapBeforeInit beforeInit = new HPMapBeforeInit();
        mapView.getSysSettings(sysSettings, beforeInit);

        // Mapping: showType 2 gives polygon flag 0 and metro mode 2; 0 gives flag 1 and mode 1; 1
        // gives flag 1 and mode 0; any other value gives flag 1 with the mode left as read.
        // Display control is written first, and only the system-settings result is returned.
        beforeInit.eDisplayMetroPolygon = (byte) (showType == 2 ? 0 : 1);
        if (showType == 2) {
            disCtrl.eDisplayMetroMode = 2;
        } else if (showType == 0) {
            disCtrl.eDisplayMetroMode = 1;
        } else if (showType == 1) {
            disCtrl.eDisplayMetroMode = 0;
        }

        mapView.setDisCtrl(disCtrl);
        return mapView.setSysSettings(sysSettings, beforeInit);

    }

    /**
     * 显示几个点的全览
     *
     * @param listPointLatLng
     */
    public static void zoomToSpan(List<LatLng> listPointLatLng) {
        // Null or empty input only sets zoom level 2. One point is converted, made the browse
        // center and shown at level 2. Several points are converted, bounded and fitted with a
        // margin of one eighth per side, then recentred on the box. If the shared screen rectangle
        // is null, nothing happens on this path.
        if (listPointLatLng != null && listPointLatLng.size() > 0) {
            if (listPointLatLng.size() > 1) {
                // Bounds are kept as int, truncating the converted coordinates. Maximums start at
                // 0, so coordinates at or below 0 never raise them. Minimums treat 0 as unset, so
                // a minimum of exactly 0 is replaced by the next point.
                int maxLat = 0, maxLong = 0, minLat = 0, minLong = 0;
                HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;

                if (screenRect != null) {
                    int width = (int) (screenRect.right - screenRect.left);
                    int height = (int) (screenRect.bottom - screenRect.top);
                    Iterator<LatLng> iter = listPointLatLng.iterator();
                    while (iter.hasNext()) {
                        LatLng point = iter.next();
                        if (point != null) {
                            LatLng pointCj = SDKInitializer.CoordinateConvert.latLng2Cld(point);
                            if (pointCj.latitude > maxLat) {
                                maxLat = (int) pointCj.latitude;
                            }
                            if (pointCj.longitude > maxLong) {
                                maxLong = (int) pointCj.longitude;
                            }
                            if (minLat == 0 || pointCj.latitude < minLat) {
                                minLat = (int) pointCj.latitude;
                            }
                            if (minLong == 0 || pointCj.longitude < minLong) {
                                minLong = (int) pointCj.longitude;
                            }
                        }
                    }
                    // The screen width and height are passed in the maxAutoIndex and minAutoIndex
                    // positions of the base overload.
                    zoomProperScal(minLong, maxLong, minLat, maxLat, width, height, true, 8);

                }
            } else {
                HPWPoint worldPoint = new HPWPoint();
                LatLng point = listPointLatLng.get(0);
                LatLng pointCj = SDKInitializer.CoordinateConvert.latLng2Cld(point);
                // A null conversion result leaves the map unchanged.
                if (pointCj != null) {
                    worldPoint.x = (long) pointCj.longitude;
                    worldPoint.y = (long) pointCj.latitude;
                    CldMapApi.setBMapCenter(worldPoint);
                    CldMapApi.setZoomLevel(2);
                }

            }
        } else {
            CldMapApi.setZoomLevel(2);
        }


    }

    public static boolean isTunnel() {
        // False when the system environment or the location API is missing; otherwise the location
        // API's answer.
        boolean isTunnel = false;
        HPSysEnv sys = CldNvBaseEnv.getHpSysEnv();
        if (sys != null) {
            HPLocAPI locAPI = sys.getLocAPI();
            if (locAPI != null) {
                isTunnel = locAPI.isTunnel();
            }
        }
        return isTunnel;
    }

    /**
     * 显示带旋转角度的图片
     *
     * @param worldRect
     * @param iPicUid
     * @param nMapHandle
     */
    public static void drawWorldRectAngle(HPLRect worldRect, int iPicUid, int nMapHandle) {
        // Draws a picture's raw data into a world rectangle. The size comes from the table when
        // the engine caches the picture, otherwise from the picture API, where it is also
        // recorded. The raw data is then loaded with a length object preset to -1 and flag 1.
        // Drawing needs a positive size and a load result of 0, and the cache handle is released
        // either way.
        HPSysEnv sys = CldNvBaseEnv.getHpSysEnv();
        if (sys == null || worldRect == null) {
            return;
        }
        HWPicresAPI cldPicresAPI = (HWPicresAPI) sys.getPicresAPI();
        HPGraphicAPI graphicAPI = sys.getGraphicAPI();
        int picCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
        HWPicresAPI.HWPRImage mPrImage = new HWPicresAPI.HWPRImage();
        HWPicresAPI hwPicresAPI = (HWPicresAPI) sys.getPicresAPI();
        HWPicresAPI.HWLONG hwlong = new HWPicresAPI.HWLONG();
        hwlong.setData(-1);
        int rawWidth = 0;
        int rawHeight = 0;
        if (picCache != 0) {
            HPSize data = getEnginePicCache(iPicUid);
            if (data != null) {
                rawWidth = data.width;
                rawHeight = data.height;
            } else {
                rawWidth = 0;
                rawHeight = 0;
            }
        } else {
            HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
            if (imageInfoByUId != null) {
                rawWidth = imageInfoByUId.uiWidth;
                rawHeight = imageInfoByUId.uiHeight;
                setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
            }
        }
        if (rawHeight > 0 && rawWidth > 0 && hwPicresAPI.loadImageByUIdEx(iPicUid, hwlong, 1, mPrImage) == 0) {
            byte[] picData = (byte[]) mPrImage.getAData();
            int rawDataSize = (int) mPrImage.ulDataLen;
            graphicAPI.drawWorldRectangle(worldRect, picData, rawDataSize, rawWidth, rawHeight, nMapHandle);
        }
        graphicAPI.releasePicCache(picCache, nMapHandle);
    }

    public static void drawWorldRectAngle(HPLRect worldRect, int iPicUid, int nMapHandle, HWPicresAPI.HWPRImage imageInfo) {
        HPSysEnv sys = CldNvBaseEnv.getHpSysEnv();
        if (sys == null || worldRect == null) {
            return;
        }
        // With imageInfo null, this defers to the three-argument version. Otherwise the supplied
        // image's data is drawn, and only its size is looked up here.
        if (imageInfo == null) {
            drawWorldRectAngle(worldRect, iPicUid, nMapHandle);
        } else {
            HWPicresAPI cldPicresAPI = (HWPicresAPI) sys.getPicresAPI();
            HPGraphicAPI graphicAPI = sys.getGraphicAPI();
            int rawWidth = 0;
            int rawHeight = 0;
            // The cache handle is released at once and the variable is reused, first as a found
            // flag (1 once a size is known), then as the data length passed to drawWorldRectangle.
            int picCache = graphicAPI.getPicCacheByUID(iPicUid, nMapHandle);
            graphicAPI.releasePicCache(picCache, nMapHandle);
            if (picCache != 0) {
                HPSize data = getEnginePicCache(iPicUid);
                if (data != null) {
                    rawWidth = data.width;
                    rawHeight = data.height;
                    picCache = 1;
                } else {
                    picCache = 0;
                }
            } else {
                HWPRImage imageInfoByUId = cldPicresAPI.getImageInfoByUId(iPicUid);
                if (imageInfoByUId != null) {
                    rawWidth = imageInfoByUId.uiWidth;
                    rawHeight = imageInfoByUId.uiHeight;
                    setEnginePicCache(iPicUid, new HPSize(imageInfoByUId.uiWidth, imageInfoByUId.uiHeight));
                    picCache = 1;
                }
            }
            if (rawHeight > 0 && rawWidth > 0 && picCache > 0) {
                byte[] picData = (byte[]) imageInfo.getAData();
                picCache = (int) imageInfo.ulDataLen;
                graphicAPI.drawWorldRectangle(worldRect, picData, picCache, rawWidth, rawHeight, nMapHandle);
            }
        }
    }

    /**
     * 清空地图缓存
     */
    public static void clearCache() {
        // Refreshes the view with the given flags, clears GL textures, then forces a map update so
        // the view is drawn again without the old textures. If no system environment exists, this
        // throws a NullPointerException.
        HPSysEnv sysEvn = CldNvBaseEnv.getHpSysEnv();
        HPMapView mapView = sysEvn.getMapView();
        mapView.refreshFlagEx(true, true, -2147483648L);
        HPGLAPI api = sysEvn.getGLAPI();
        api.clearTextures();
        CldMapController.getInstatnce().updateMap(true);
    }

    /**
     * Applies the same red/blue swap as argb2Rgba to a single colour: 0x80FF0000 becomes
     * 0x800000FF. The line, polygon and text helpers call it before colours reach the engine.
     */
    public static int androidColor2EnginColor(int color) {
        return (((color & 0x000000FF) << 16) |
                (((color & 0xFF000000) >> 24) & 0x000000FF) << 24 |
                (((color & 0x0000FF00) >> 8) & 0x000000FF) << 8 |
                (((color & 0x00FF0000) >> 16) & 0x000000FF));
    }
}
