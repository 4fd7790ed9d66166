/*
 * Tracks the engine's avoidance-route result for the current route and reflects it in the UI.
 * getAvoidInfo() reloads the result into a shared static cache. The helpers for the tip, the
 * button, the saved-time text, the marker and click hit tests all read that cache, so they see
 * only the latest reload. A map marker showing the time saved is created or refreshed when an
 * avoidance route applies and removed when it no longer does, and the listener hears onNoAvoid()
 * once per change out of the avoided state. The on/off switch is stored as setting
 * "is_avoid_route" (default true) and pushed to the engine as parameter 18.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.map.MarkerOptions;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRpAcirtRouteInfo;

import java.util.Locale;

public class CldAvoidUtils {
    /**
     * Fetched on first use by setAvoidRouteSwitchNotSetting() and then reused.
     */
    private static HPRoutePlanAPI mRoutePlanApi;
    /**
     * Last result read by getAcirtRouteInfo(). Until the first read it is null, and the tip,
     * button and saved-time helpers then report nothing.
     */
    private static HPRpAcirtRouteInfo hpRpAcirtRouteInfo;
    /**
     * Set true when getAvoidInfo() finds an avoidance route, and cleared together with
     * mIsAvoidLayerShowed on the change back, so onNoAvoid() fires only on that change.
     */
    public static boolean mIsAvoided;
    public static boolean mIsAvoidLayerShowed;
    public static boolean mIsWaitChooseAvoidRoute;
    public static boolean mIsClickAvoidLine;
    public static final String SWITCH_LINE_TIPS = "已为您切换至新路线导航";
    public static final int AVOIDWIATTIME = 10;
    /**
     * Marker showing the saved time, or null when none is on the map. It is added with
     * addOverlayCustom and must be removed with removeCustom, as clearMarker() does.
     */
    public static Marker marker;

    public interface CldAvoidListener {
        void onAviod(HPRpAcirtRouteInfo rpAcirtRouteInfo);

        void onNoAvoid();
    }

    /**
     * Pushes the stored switch to the engine and writes it back to the setting, defaulting to on
     * when nothing was saved.
     */
    public static void init() {
        setAvoidRouteSwitch(CldSetting.getBoolean("is_avoid_route", true));
    }

    /**
     * Allocates a new info object on each call for the engine to fill, so the method never returns
     * null. The previous cache is replaced, including any bDisplayTip change made by
     * setShowTips().
     */
    public static HPRpAcirtRouteInfo getAcirtRouteInfo() {
        HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        HPRpAcirtRouteInfo info = new HPRpAcirtRouteInfo();
        routePlanAPI.getAcirtRouteInfo(info);
        hpRpAcirtRouteInfo = info;
        return info;
    }

    /**
     * Applies the value to the engine before persisting it, so the running session and the stored
     * setting agree.
     */
    public static void setAvoidRouteSwitch(boolean isAvoid) {
        setAvoidRouteSwitchNotSetting(isAvoid);
        CldSetting.put("is_avoid_route", isAvoid);
    }

    /**
     * 设置避堵开关，不保存至配置文件
     */
    public static void setAvoidRouteSwitchNotSetting(boolean isAvoid) {
        if (mRoutePlanApi == null) {
            mRoutePlanApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        }
        HPLongResult result = new HPDefine.HPLongResult();
        if (isAvoid) {
            result.setData(1);
        } else {
            result.setData(0);
        }
        // The engine receives 1 for on and 0 for off under parameter 18.
        mRoutePlanApi.setParams(18, result);
    }

    /**
     * Reads the stored setting, not the engine, so a value applied only through
     * setAvoidRouteSwitchNotSetting() is not reflected here.
     */
    public static boolean getAvoidRouteSwitch() {
        return CldSetting.getBoolean("is_avoid_route", true);
    }

    /**
     * 设置是否显示提醒
     */
    public static void setShowTips(boolean bDisplayTip) {
        // Changes only the cached copy. The engine is told through setAcirtDisplayTip(), and the
        // next getAcirtRouteInfo() replaces this value.
        if (hpRpAcirtRouteInfo != null) {
            hpRpAcirtRouteInfo.bDisplayTip = bDisplayTip;
        }
    }

    /**
     * 是否显示避堵提醒
     */
    public static boolean bDisplayAcirtTip() {
        if (hpRpAcirtRouteInfo != null) {
            return hpRpAcirtRouteInfo.bDisplayTip;
        }
        return false;
    }

    /**
     * 是否显示避堵按钮,当且仅当路径规划结果为OK以及显示差异大于阈值时才会显示避堵按钮
     */
    public static boolean bDisplayAcirtBtn() {
        // All three must hold: a plan result of 0 and both ETA and saved time above zero. A null
        // cache gives false.
        if (hpRpAcirtRouteInfo != null && hpRpAcirtRouteInfo.lPlanResult == 0
                && hpRpAcirtRouteInfo.lETATime > 0
                && hpRpAcirtRouteInfo.lSaveTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * 新线路节省的时间（中文），无节省时返回空串
     */
    public static String getSaveTime() {
        // A missing cache or an lSaveTime of zero or below yields an empty string.
        int saveTime = 0;
        if (hpRpAcirtRouteInfo != null) {
            saveTime = hpRpAcirtRouteInfo.lSaveTime;
        }
        if (saveTime > 0) {
            return convertTimeZh(saveTime);
        } else {
            return "";
        }
    }

    /**
     * 时间转换为中文
     */
    public static String convertTimeZh(int time) {
        String timeStr = "";
        // Treats the input as seconds. Anything under 60, including zero or negative values, shows
        // as one minute.
        if (time < 60) {
            timeStr = "1分钟";
            return timeStr;
        }
        // Minutes are rounded half up. 89 gives 1 minute with 29 left over, so "1分钟"; 90 gives 1
        // with 30 left over, so "2分钟"; 150 gives "3分钟".
        int m = time % 60;
        int h = time / 60;

        if (m >= 30) {
            h++;
        }
        timeStr = String.format(Locale.CHINA, "%d分钟", h);
        return timeStr;
    }

    public static String getTipContent() {
        // Passes an empty string through unchanged when nothing is saved, so callers can test the
        // result with TextUtils.isEmpty.
        String timeDiff = CldAvoidUtils.getSaveTime();
        if (!TextUtils.isEmpty(timeDiff)) {
            timeDiff = "前方拥堵，" + "新线路快" + timeDiff;
        }
        return timeDiff;
    }

    /**
     * Sets the engine's avoidance line type codes and map view parameter 5 to fixed values, and
     * clears the flag for a clicked avoidance line.
     */
    public static void reSet() {
        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setAcirtLineTypeCode(10007,
                10007);
        CldNvBaseEnv.getHpSysEnv().getMapView().setParams(5, new int[]{10001, 10050});
        mIsClickAvoidLine = false;
    }

    /**
     * 设置是否显示避堵提醒
     */
    public static void setAcirtDisplayTip(boolean visiable) {
        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setAcirtDisplayTip((byte) (visiable ? 1 : 0));
    }

    /**
     * Reloads the cache first, so every check below uses the engine's current result. The marker
     * is drawn only when a listener is given.
     */
    public static void getAvoidInfo(CldAvoidListener listener) {
        HPRoutePlanAPI.HPRpAcirtRouteInfo rpAcirtRouteInfo = getAcirtRouteInfo();
        if (rpAcirtRouteInfo != null) {
            // An avoidance route counts only when the button conditions hold and the user switch
            // is on; otherwise any marker is removed.
            if (bDisplayAcirtBtn() && getAvoidRouteSwitch()) {
                trace("rpAcirtRouteInfo.lPlanResult:" + (int) rpAcirtRouteInfo.lPlanResult);
                trace("saveTime:" + rpAcirtRouteInfo.lSaveTime + ",etaTime:" + +rpAcirtRouteInfo.lETATime);
                trace("lForkRemDistance:" + rpAcirtRouteInfo.lForkRemDistance
                        + ",lForkTotalDistance:" + rpAcirtRouteInfo.lForkTotalDistance);
                trace("point:" + rpAcirtRouteInfo.wPoint.x + ";" + rpAcirtRouteInfo.wPoint.y);
                mIsAvoided = true;
                if (listener != null) {
                    listener.onAviod(rpAcirtRouteInfo);
                    drawOverLayToMap();
                }
            } else {
                trace("bDisplayAcirtBtn != true");
                clearMarker();
                // onNoAvoid() fires only when leaving the avoided state, so repeated calls without
                // an avoidance route notify at most once.
                if (mIsAvoided) {
                    if (listener != null) {
                        listener.onNoAvoid();
                    }
                    mIsAvoided = false;
                    mIsAvoidLayerShowed = false;
                }
            }
        } else {
            trace("避堵路线信息为空");
            clearMarker();
            if (mIsAvoided) {
                if (listener != null) {
                    listener.onNoAvoid();
                }
                mIsAvoided = false;
                mIsAvoidLayerShowed = false;
            }
        }
    }

    /**
     * Does nothing without a cached point. An existing marker gets a newly inflated view and the
     * current point, or is removed if the button no longer applies. Otherwise a new marker is
     * built, lifted by getScaleY(16) through the options' y offset, and added to the custom list.
     */
    public static void drawOverLayToMap() {
        if (hpRpAcirtRouteInfo != null && hpRpAcirtRouteInfo.wPoint != null) {
            if (marker != null && marker.getImageDesc() != null) {
                if (bDisplayAcirtBtn()) {
                    marker.getImageDesc().setImageData(createMarkerView());
                    marker.setImageDesc(marker.getImageDesc());
                    marker.setPosition(CldAvoidUtils.hpRpAcirtRouteInfo.wPoint);
                } else {
                    clearMarker();
                }
            } else {
                marker = new Marker();
                MarkerOptions options = new MarkerOptions();
                options.yOffset(-CldModeUtils.getScaleY(16));
                options.getImageDesc().setImageData(createMarkerView());
                marker.setPosition(CldAvoidUtils.hpRpAcirtRouteInfo.wPoint);
                marker.setImageDesc(options.getImageDesc());
                marker.setInitImage(options.getImageDesc());
                marker.setAlignType(1024);
                marker.setzIndex(options.getZIndex());
                marker.setxScreenOffset(options.getXOffset());
                marker.setyScreenOffset(options.getYOffset());
                marker.setRotate(options.getRotate());
                marker.setAlpha(options.getAlpha());
                Bundle extra = options.getExtraInfo();
                if (extra != null) {
                    extra.putInt("quick_marker", 100);
                    marker.setBundle(extra);
                }
                // The image data here is the inflated View, which is none of the listed types, so
                // the fallback resource id is set as well.
                Object obj = marker.getImageDesc().getImageData();
                if ((obj instanceof Integer || obj instanceof Bitmap || obj instanceof BitmapDrawable)) {
                    // 支持对象类型
                } else {
                    marker.setImageNdzResouceId(1494000);
                }
                CldCustomMarkManager.getInstatnce().addOverlayCustom(marker);
            }
        }
    }

    /**
     * Dereferences the cached info without a check, so the cache must be non-null;
     * drawOverLayToMap() checks this before calling. The label reads "快" followed by
     * convertTimeZh() of the saved time, for example "快3分钟" for 150.
     */
    public static View createMarkerView() {
        LayoutInflater flater = LayoutInflater.from(HFModesManager.getContext());
        View view = flater.inflate(R.layout.avoid_marker, null);
        LinearLayout tip_layout = (LinearLayout) view.findViewById(R.id.layout_avoid_marker);
        TextView time_content = (TextView) view.findViewById(R.id.tv_avoid_marker);
        HFModesManager.setDrawable(tip_layout, 80330);
        time_content.setText("快" + convertTimeZh(hpRpAcirtRouteInfo.lSaveTime));
        return view;
    }

    /**
     * Uses removeCustom to match addOverlayCustom, then nulls the field so a second call does
     * nothing.
     */
    public static void clearMarker() {
        if (marker != null) {
            trace("clearMarker");
            CldCustomMarkManager.getInstatnce().removeCustom(marker);
            marker = null;
        }
    }

    /**
     * Tests the tap against the avoidance route through hittestAcirtRoute, not against the marker
     * bounds. The test runs only with a planned route and only while the tip or the button is
     * shown.
     */
    public static boolean isClickAvoidTimeMarker(float xScreen, float yScreen) {
        if (!CldRoute.isPlannedRoute()) {
            return false;
        }
        if (hpRpAcirtRouteInfo != null && (bDisplayAcirtTip() || bDisplayAcirtBtn())) {
            HPLPoint point = new HPLPoint();
            HPDefine.HPWPoint tmpPoint = CldCoordUtil.screen2World((int) xScreen, (int) yScreen);
            if (tmpPoint != null) {
                point.x = tmpPoint.x;
                point.y = tmpPoint.y;
                HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();

                HPLongResult pnSXMapUnitsPerPixel = new HPLongResult();
                HPLongResult pnSYMapUnitsPerPixel = new HPLongResult();
                int sacale = mapView.getScaleValue(CldMapApi.getZoomLevel());
                mapView.getMapUnitsPerVSNPixel(1, pnSXMapUnitsPerPixel, pnSYMapUnitsPerPixel);
                // The tolerance is ten pixels in map units along the coarser axis. With 3 units
                // per pixel on x and 5 on y, it is 50.
                int nTolerance = (pnSXMapUnitsPerPixel.getData() > pnSYMapUnitsPerPixel.getData()
                        ? pnSXMapUnitsPerPixel.getData()
                        : pnSYMapUnitsPerPixel.getData()) * 10;

                HPLRect r = new HPLRect();
                mapView.getWorldClip(r);
                HPRoutePlanAPI rp = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
                // Passes the scale for the current zoom level and the visible world rectangle; any
                // positive result counts as a hit.
                int resCode = rp.hittestAcirtRoute(point, nTolerance, sacale, r, 0);
                if (resCode > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void trace(String str) {
        trace("", str);
    }

    /**
     * Logs only in test builds or E mode. Output goes both to logcat under "CldAvoid" and to a
     * file in the app log directory, which is "CldAvoid.log" when no file name is given.
     */
    public static void trace(String fileName, String str) {
        if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
            CldLog.i("CldAvoid", str);
            String logPath = TextUtils.isEmpty(fileName)
                    ? CldNvBaseEnv.getAppLogFilePath() + "/CldAvoid.log"
                    : CldNvBaseEnv.getAppLogFilePath() + "/" + fileName;
            CldLog.logToFile(logPath, CldPndAppUpgradeUtil.getLogTagSufix(str));
        }
    }
}
