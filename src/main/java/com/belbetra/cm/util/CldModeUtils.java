/*
 * Static helpers shared by the mode screens: finding and setting up HF widgets and layers, scaling
 * views to the screen, starting and leaving guidance, moving and querying the map, screen
 * orientation, text formatting, voice prompts, network checks and opening web pages. Most methods
 * guard against null or empty arguments and then forward to engine or HF calls. Some static fields
 * carry state from one call to the next: mExitNaviToA links enterNaviGationMode to naviOnFinish,
 * the push-up ids link showPushUpLay to hidePushUpLay, and mHBGLineColor links setHBGLineColor to
 * setHBGlineBackColor.
 */
package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDrawableWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.ui.webbrowser.CldModeWebBrowse;
import com.belbetra.cm.ui.webbrowser.CldWebBrowser;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nbapi.navi.util.CldMapUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderLaunchListener;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.GBK2Alpha;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Mode and widget helpers shared by the screens of the main program (the main program's form of
 * the older HMIModeUtils).
 */
public class CldModeUtils {

    /** Screen orientations for setOration. */
    public static final class CldOrationType {
        /**
         * Stored in orationTypeBack. setOration maps LANDSCAPE to sensor landscape and every other
         * value to portrait.
         */
        public static final int PORTRAIT = 0;
        public static final int LANDSCAPE = 1;
    }

    /** Colours of the background line of the landscape screens, chosen by the A0 menu. */
    public static final class HBGLineColor {
        public static final int COLOR_MAIN = 0xFF2D96F5;
        public static final int COLOR_SEARCH_ADDR = 0xFF00C670;
        public static final int COLOR_SEARCH_NEAR = 0xFFFF9C00;
        public static final int COLOR_AKEYCALL = 0xFFF5524A;
        public static final int COLOR_LOCATION = 0xFF1DBEC8;
        public static final int COLOR_NAVI = 0xFF8A6CF0;
        public static final int COLOR_ROUTE_PLAN = 0xFF4C7CF3;
    }

    /**
     * Called with the end point once smoothMoveMap finishes, whether or not the move was animated.
     */
    public interface ISmoothMoveMapListener {
        void onMoveEnd(HPDefine.HPWPoint point);
    }

    public interface OnGetLocCityIdListener {
        /** errorCode 0 means cityId holds the city of the point. */
        void onGetLocCityId(int errorCode, int cityId);
    }

    /** POI shown by the detail modes (set by CldPoiDetail before a detail mode opens). */
    public static CldSearchSpec.CldPoiInfo poispec;
    /**
     * The last orientation passed to setOration, stored even when no map activity exists.
     */
    public static int orationTypeBack = CldOrationType.PORTRAIT;
    public static boolean backIsOrientation = false;
    /**
     * The map angle that naviOnFinish restores when guidance ends.
     */
    public static int backMapAngleView = 0;
    public static boolean secondComeIn = false;
    /**
     * Gates playNoticeVoice and playWarningVoice; the two PlayVoice overloads do not check it.
     */
    public static boolean isPlayVoice = true;

    /**
     * Read by enableChangeOration; while it is false the screen stays locked even when rotation is
     * asked for.
     */
    private static boolean mCanChangeOration = true;
    private static boolean mNeedPromoteOpenGps = true;
    /**
     * Set when guidance starts, then read and reset in naviOnFinish.
     */
    private static boolean mExitNaviToA = false;
    private static int mHBGLineColor = HBGLineColor.COLOR_MAIN;

    /**
     * State of one push-up panel at a time; a second showPushUpLay overwrites the stored ids.
     */
    private static boolean mIsShowPushUpLay = false;
    private static int mPushUpLayId = -1;
    private static int mPushUpHostLayId = -1;

    /**
     * Whole-string match: one character from the listed set, an upper-case letter, four or five
     * letters or digits, then a last letter, digit or one of the listed characters. That gives 7
     * or 8 characters in all.
     */
    private static final Pattern CAR_NUMBER = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$");

    /******************************** mode ********************************/

    public static boolean isTruckCarMode() {
        return CldNvBaseEnv.getProjectType() == CldNvBaseEnv.ProjectType.TYPE_HY;
    }

    /**
     * Returning an empty string instead of null lets callers compare with equals directly, as
     * isCurrentMode does.
     */
    public static String getCurrentModeName() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode == null || mode.getName() == null) {
            return "";
        }
        return mode.getName();
    }

    public static boolean isCurrentMode(String modeName) {
        return getCurrentModeName().equals(modeName);
    }

    public static boolean isMapMode(HFModeWidget mode) {
        // A null mode counts as having no map.
        return mode != null && mode.isModeContainMapView();
    }

    /** The car icon is drawn wherever the map is shown. */
    public static boolean isnCarMode(HFModeWidget mode) {
        return isMapMode(mode);
    }

    /** The nearby search point is drawn wherever the map is shown. */
    public static boolean isnNearMode(HFModeWidget mode) {
        return isMapMode(mode);
    }

    /** Modes that show the team members on the map. */
    public static boolean isTravelMode(HFModeWidget mode) {
        if (mode == null) {
            return false;
        }
        String name = mode.getName();
        // Names are matched exactly and with case.
        return "A".equals(name) || "A1".equals(name) || "A4".equals(name) || "G5".equals(name);
    }

    /** Truck parameter modes, where a tap outside the focused edit hides the soft keyboard. */
    public static boolean isSoftInputHidenMode(HFModeWidget mode) {
        if (mode == null) {
            return false;
        }
        String name = mode.getName();
        return "Y1_M".equals(name) || "Y10_1".equals(name);
    }

    public static boolean getSecondComeIn() {
        return secondComeIn;
    }

    public static void sendHMIMessage(int msgId) {
        HFModesManager.sendMessage(null, msgId, null, null);
    }

    public static void sendHMIMessage(int msgId, Object obj) {
        HFModesManager.sendMessage(null, msgId, obj, null);
    }

    /** The A mode hides its panels on its next re-enter. */
    public static void hideALayer() {
        CldSetting.put("isHideALayer", true);
    }

    /******************************** navigation ********************************/

    public static void enterNaviGationMode(int type) {
        // Shorthand that does not force the return to A.
        enterNaviGationMode(type, false);
    }

    /**
     * Starts guidance on the planned route and opens A1 with the entry type. With exitToA the
     * end of guidance returns to A even in landscape.
     */
    public static void enterNaviGationMode(final int type, boolean exitToA) {
        // Stored before the launch so that naviOnFinish, which the listener runs on finish,
        // interrupt or cancel, knows which mode to return to.
        mExitNaviToA = exitToA;
        CldGuide.launchNavigation(CldGuiderType.REAL, new NaviLaunchListener(type, CldNaviCtx.getClass("A1")));
    }

    public static void enterSimulateMode(HFModeWidget mode) {
        mExitNaviToA = false;
        // Simulated guidance opens A5 with entry type 2 and always clears mExitNaviToA.
        CldGuide.launchNavigation(CldGuiderType.SIMULATE, new NaviLaunchListener(2, CldNaviCtx.getClass("A5")));
    }

    /** Leaves guidance: clears the trip state and returns to the home mode. */
    public static void naviOnFinish() {
        // Trip records and guide parameters are cleared first, then the map controls leave
        // navigation, the angle saved in backMapAngleView is restored, and only then do the modes
        // unwind.
        clearNvCache();
        switchMapShowCtrl(false);
        CldMapApi.setMapAngleView(backMapAngleView);
        // Portrait screens, or an exitToA start, return to A; landscape without it returns to A0.
        HFModesManager.returnToMode(mExitNaviToA || isPortraitScreen() ? "A" : "A0");
        // Reset so that the next guidance run starts without the flag.
        mExitNaviToA = false;
    }

    /**
     * Turns the guidance launch results into mode changes. Success opens the given mode class with
     * the entry type, failure shows a toast, and the three ending callbacks all run naviOnFinish.
     */
    private static class NaviLaunchListener implements CldGuiderLaunchListener {
        private final int mType;
        private final Class<?> mMode;

        NaviLaunchListener(int type, Class<?> mode) {
            mType = type;
            mMode = mode;
        }

        @Override
        public void onSuccess(CldGuider guider) {
            // The entry type travels as the extra enterNaviGationType, for the opened mode to
            // read.
            Intent intent = new Intent(HFModesManager.getContext(), mMode);
            intent.putExtra("enterNaviGationType", mType);
            HFModesManager.createMode(intent);
        }

        @Override
        public void onFail(int errCode) {
            // Failure shows a fixed toast without the error code and leaves the present mode as it
            // is.
            showToast("启动导航失败");
        }

        @Override
        public void onFinish() {
            naviOnFinish();
        }

        @Override
        public void onInterupt(android.os.Bundle bundle) {
            naviOnFinish();
        }

        @Override
        public void onCancle(android.os.Bundle bundle) {
            naviOnFinish();
        }
    }

    public static void clearNvCache() {
        CldGuideRecord.getInStance().clearRecord();
        CldGuide.resetGuideParams();
    }

    public static String GetNvStartText(HPGuidanceAPI.HPGDInfo info) {
        if (info == null) {
            return "开始导航";
        }
        // The start text joins the remaining distance and time, both formatted by CldDataFromat; a
        // null info gives the plain text above.
        return "开始导航，全程" + CldDataFromat.formateDis(info.lRemDistance) + "，预计需要"
                + CldDataFromat.formatTime_1(info.lRemTime);
    }

    public static String getEmuNvStartText(HPGuidanceAPI.HPGDInfo info) {
        if (info == null) {
            return "开始模拟导航";
        }
        return "开始模拟导航，全程" + CldDataFromat.formateDis(info.lRemDistance);
    }

    /******************************** map ********************************/

    public static void updateMap() {
        HFModesManager.sendMessage(null, 2002, null, null);
    }

    public static void switchMapShowCtrl(boolean isNavi) {
        CldMapUtils.switchMapShowCtrl(isNavi);
    }

    /** Returns 0 when the engine took the building mode. */
    public static int updateBuildShow(boolean isNavi) {
        return CldMapUtils.updateBuildShow(isNavi);
    }

    /** Render mode 1 by day (6:00 to 18:00), 2 by night; force applies it even when unchanged. */
    public static void checkDayNight(boolean force) {
        // Uses the device's local time: 6:00 to 17:59 is day and 18:00 to 5:59 is night, so 17:30
        // gives 1 and 18:00 gives 2.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int mode = hour >= 6 && hour < 18 ? 1 : 2;
        // Without force, the setting is written only when it differs from the present render mode.
        if (force || CldMapSetting.getMapRenderMode() != mode) {
            CldMapSetting.setMapRenderMode(mode);
        }
    }

    public static boolean isShowZoomButton() {
        // Defaults to false when the setting was never stored.
        return CldSetting.getBoolean(CldStartUpUtil.SHOWZOOMBUTTION, false);
    }

    public static HPDefine.HPWPoint getCenter(int type) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        // The engine fills in the point passed to it; a new point is made on each call, so callers
        // may keep it.
        CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(type, point);
        return point;
    }

    /** Position of the car on the map, named "my position". */
    public static HPRoutePlanAPI.HPRPPosition getCarPosition() {
        return CldRoute.getCurNaviPos();
    }

    /** Located position, or the car position before the first fix. */
    public static HPRoutePlanAPI.HPRPPosition getLocPosition() {
        return CldRouteUtil.getMyPosition();
    }

    /** Point to navigate to: the first routing point of the POI, else its location. */
    public static LatLng getNaviLocation(CldSearchSpec.CldPoiInfo poi) {
        // An empty routing list falls back to the location; poi itself must not be null.
        if (poi.routingLatLngs != null && poi.routingLatLngs.size() > 0) {
            return poi.routingLatLngs.get(0);
        }
        return poi.location;
    }

    /** Distance in metres from the car to the point. */
    public static int getDistance(long x, long y) {
        // x and y must fit in an int, since larger longs wrap on the cast.
        return (int) CldSearchUtils.getDistances((int) x, (int) y);
    }

    public static String getDistanceByLoc(int distance, boolean isRound) {
        return CldSearchUtils.getStrByMeterDis(distance, isRound);
    }

    /** Distance text from the car to the point, empty for an unset point. */
    public static String getDistanceByLoc(long x, long y, boolean isRound) {
        // Coordinates of zero or less count as unset, so no distance is asked of the engine.
        if (x <= 0 || y <= 0) {
            return "";
        }
        return getDistanceByLoc(getDistance(x, y), isRound);
    }

    /** Distance text from the car to the point, empty while the car is not located. */
    public static String drawingIsCarLogo(long x, long y, boolean isRound) {
        // Before the first successful fix there is no car position to measure from.
        if (!CldNaviCtx.isFirstLocSuccess()) {
            return "";
        }
        return getDistanceByLoc(x, y, isRound);
    }

    public static boolean isSamePoint(HPDefine.HPWPoint p1, HPDefine.HPWPoint p2) {
        // Two null points do not count as the same point.
        return p1 != null && p2 != null && p1.x == p2.x && p1.y == p2.y;
    }

    /**
     * Moves the browse centre from one point to another in steps on the main thread, then calls
     * the listener with the end point.
     */
    public static void smoothMoveMap(HFModeWidget mode, final HPDefine.HPWPoint from, final HPDefine.HPWPoint to,
            boolean isAnimation, final ISmoothMoveMapListener listener) {
        // Without a target there is no move and no listener call.
        if (to == null) {
            return;
        }
        // Without animation or a start point, the centre jumps straight to the target and the
        // listener runs at once on the caller's thread.
        if (!isAnimation || from == null) {
            CldMapApi.setBMapCenter(to);
            if (listener != null) {
                listener.onMoveEnd(to);
            }
            return;
        }
        // Ten steps 30 ms apart: the first runs at once, so the move ends about 270 ms later.
        final int steps = 10;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // The step counter lives in the runnable, so each call animates on its own; two moves
            // running at once would both set the centre.
            private int mStep = 1;

            @Override
            public void run() {
                HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                // Linear interpolation: from x = 1000 to x = 2000, step 3 gives 1000 + 1000 * 3 /
                // 10 = 1300. Multiplying before dividing makes step 10 land exactly on the target.
                point.x = from.x + (to.x - from.x) * mStep / steps;
                point.y = from.y + (to.y - from.y) * mStep / steps;
                CldMapApi.setBMapCenter(point);
                // After the last step the listener gets the target point itself.
                if (mStep < steps) {
                    mStep++;
                    handler.postDelayed(this, 30);
                } else if (listener != null) {
                    listener.onMoveEnd(to);
                }
            }
        });
    }

    /** Moves the map to the point and looks up what lies there. */
    public static void setPostion(HFModeWidget mode, HPDefine.HPWPoint point, CldPositonInfos.PositionListener listener) {
        // The centre is set first, and then the lookup runs for the same point and hands its
        // result to the listener.
        CldMapApi.setBMapCenter(point);
        // Falls back to the manager's context when no mode is given.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point,
                mode != null ? mode.getContext() : HFModesManager.getContext(), false, listener, true, false);
    }

    /** Map area starts at left/top (below the title bar), centred at centerX/centerY. */
    public static void setOutSetting(HPMapAPI.HPMapScreenSettings settings, int left, int top, short centerX,
            short centerY) {
        settings.getMaster().left = left;
        settings.getMaster().top = top;
        settings.getMsCenter().x = centerX;
        settings.getMsCenter().y = centerY;
    }

    public static int getCurCityId() {
        // The engine maps the located district id to its city id.
        return (int) CldSearchUtils.getCityId(CldNvBaseEnv.getHpSysEnv(), CldLocator.getLocationDistrictID());
    }

    public static String getCityNameById(int districtId) {
        return CldSearchUtils.getDistrictShortName(districtId);
    }

    /** Looks up the city of a point; the listener gets 0 and the city id, or -1. */
    public static void getPointCityId(HPDefine.HPWPoint point, final OnGetLocCityIdListener listener) {
        CldSearchUtils.getCityIdByPointAsync(point, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
            @Override
            public void OnGetNearestInfo(int result, int arg1, String name, int districtId) {
                // Without a listener the result is dropped.
                if (listener == null) {
                    return;
                }
                // A negative result, or a district id of 0 or less, counts as failure.
                if (result >= 0 && districtId > 0) {
                    listener.onGetLocCityId(0,
                            (int) CldSearchUtils.getCityId(CldNvBaseEnv.getHpSysEnv(), districtId));
                } else {
                    listener.onGetLocCityId(-1, 0);
                }
            }
        });
    }

    public static void getPoiDetails(Context ctx, int index, int poiType, boolean isFromMap, Object poiInfo,
            FavoritePoiInfo favoritePoiInfo) {
        CldPoiDetail.getPoiDetails(ctx, index, poiType, isFromMap, poiInfo, favoritePoiInfo);
    }

    /** Waits for a point chosen in a selection mode that the caller opens. */
    public static void getPointFromS1H(Context ctx, int type, CldPoiSearchUtil.PoiSelectedListner listener) {
        // These calls only set up CldPoiSearchUtil. Clearing the old selection object means the
        // next pick starts without a previous one.
        CldPoiSearchUtil.setmPoiSelectedListner(listener);
        CldPoiSearchUtil.setType(type);
        CldPoiSearchUtil.setSelectOldObject(null);
    }

    public static void getRoutePoiSelected(int type, int routeType, CldPoiSearchUtil.PoiSelectedListner listener,
            String dstPoiName) {
        CldSelectPoiUtil.getInstance().getRoutePoiSelected(type, routeType, listener, dstPoiName);
    }

    /******************************** orientation ********************************/

    public static boolean isPortraitScreen() {
        return !HFModesManager.isLandScapeMode();
    }

    /** Records the orientation and applies it to the map activity. */
    public static void setOration(int type) {
        orationTypeBack = type;
        Activity act = HFModesManager.getMapMode();
        if (act != null) {
            // Landscape follows the sensor between the two landscape sides, while portrait is
            // fixed.
            act.setRequestedOrientation(type == CldOrationType.LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void setChangeOration(HFModeWidget mode, boolean canChange) {
        // The flag is static, so it applies to every mode, not only the one passed in.
        mCanChangeOration = canChange;
    }

    public static void enableChangeOration(boolean enable) {
        // Uses the current mode; when there is none, the overload below falls back to the map
        // activity.
        enableChangeOration(HFModesManager.getCurrentMode(), enable);
    }

    /** Lets the screen follow the sensor, or locks it to the present orientation. */
    public static void enableChangeOration(HFModeWidget mode, boolean enable) {
        // Only an Activity can change its orientation; any other context, or no map activity,
        // leaves the orientation as it is.
        Context ctx = mode != null ? mode.getContext() : HFModesManager.getMapMode();
        if (!(ctx instanceof Activity)) {
            return;
        }
        int orientation;
        // Rotation needs both the request and mCanChangeOration. Otherwise the screen is pinned to
        // the side it shows now.
        if (enable && mCanChangeOration) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            orientation = isPortraitScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        ((Activity) ctx).setRequestedOrientation(orientation);
    }

    /** True when the system auto-rotation is off. */
    public static boolean isRotationLocked() {
        Context ctx = HFModesManager.getContext();
        // No context counts as locked, and a missing setting reads as 0, which also counts as
        // locked.
        return ctx == null || Settings.System.getInt(ctx.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /******************************** scale ********************************/

    public static int getScaleX(int value) {
        return HFModesManager.getScaleXY(true, value);
    }

    public static int getScaleY(int value) {
        return HFModesManager.getScaleXY(false, value);
    }

    public static int getScaleTextSize(int size) {
        // Text scales by getMinScale and is rounded; size 20 at 0.75 gives 15.
        return Math.round(size * HFModesManager.getMinScale());
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 10 dip at density 1.5 gives 15.
        return (int) (dip * HFModesManager.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // The same rounding in the other direction; 45 px at scaledDensity 3 gives 15 sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight() {
        return HFModesManager.getStatusBarHeight();
    }

    public static void measureView(View view) {
        HFModesManager.measureView(view);
    }

    /** Scales sizes, margins, paddings and text of an inflated view tree to the screen. */
    public static void formatViewSize(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
            // their meaning.
            if (params.width > 0) {
                params.width = getScaleX(params.width);
            }
            if (params.height > 0) {
                params.height = getScaleY(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                // Horizontal margins use the x factor and vertical ones the y factor.
                margin.setMargins(getScaleX(margin.leftMargin), getScaleY(margin.topMargin),
                        getScaleX(margin.rightMargin), getScaleY(margin.bottomMargin));
            }
            // Setting the params again makes the view take up the changed values.
            view.setLayoutParams(params);
        }
        // Padding is scaled on every view, whether or not it has layout params.
        view.setPadding(getScaleX(view.getPaddingLeft()), getScaleY(view.getPaddingTop()),
                getScaleX(view.getPaddingRight()), getScaleY(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize is in pixels, so the scaled size is set in px to avoid a second density
            // conversion.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleTextSize((int) tv.getTextSize()));
        }
        // The recursion reaches every descendant. Calling this twice on the same tree scales it
        // twice.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                formatViewSize(group.getChildAt(i));
            }
        }
    }

    public static int getStringWidth(Context context, String text, int textSize, int style) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        // Measures with the default typeface in the given style; null text measures as empty,
        // giving 0.
        return (int) paint.measureText(text == null ? "" : text);
    }

    public static int getStringheight(Context context, String text, int textSize, int style) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height is descent minus ascent, with ascent negative, rounded up; ascent -18.5 and
        // descent 4.9 give 24. The result depends only on size and style.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /******************************** widgets ********************************/

    public static HFBaseWidget findWidgetByName(HFModeWidget mode, String name) {
        // A null mode or an empty name gives null before any HF lookup runs.
        if (mode == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return mode.findWidgetByName(name);
    }

    public static HFBaseWidget findWidgetByName(HFLayerWidget layer, String name) {
        if (layer == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return layer.findWidgetByName(name);
    }

    public static HFBaseWidget findWidgetById(HFModeWidget mode, int id) {
        if (mode == null) {
            return null;
        }
        return mode.findWidgetById(id);
    }

    public static HFLayerWidget findLayerById(HFModeWidget mode, int id) {
        if (mode == null) {
            return null;
        }
        return mode.findLayerById(id);
    }

    public static HFLayerWidget findLayerByName(HFModeWidget mode, String name) {
        if (mode == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return mode.findLayerByName(name);
    }

    /** Hides with INVISIBLE, so the layer keeps its space. */
    public static void initLayer(int layerId, HFModeWidget mode, String layerName, boolean visible) {
        // A missing layer is skipped without notice.
        HFLayerWidget layer = findLayerByName(mode, layerName);
        if (layer != null) {
            layer.setWidgetId(layerId);
            layer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void initLayer(int layerId, HFModeWidget mode, String layerName) {
        HFLayerWidget layer = findLayerByName(mode, layerName);
        if (layer != null) {
            layer.setWidgetId(layerId);
        }
    }

    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener, boolean visible, boolean enable) {
        // Visibility and enabled state are applied only when the widget was found; either way the
        // widget, or null, is returned.
        HFBaseWidget base = initControl(widgetId, mode, widgetName, clickListener);
        if (base != null) {
            base.setVisible(visible);
            base.setEnabled(enable);
        }
        return base;
    }

    /** Assigns id and listener only; a null listener keeps the present one. */
    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        HFBaseWidget base = findWidgetByName(mode, widgetName);
        if (base != null) {
            // The id set here is the one findWidgetById and the click handlers use later, for
            // example 10000 for btnZoomIn in initCommonControls.
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }
        }
        return base;
    }

    public static HFBaseWidget initLayControl(int widgetId, HFLayerWidget layer, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        HFBaseWidget base = findWidgetByName(layer, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }
        }
        return base;
    }

    public static HFExpandableListWidget initListView(int widgetId, HFModeWidget mode, String widgetName,
            HFExpandableListWidget.HFExpandableAdapterWidget adapter,
            HFExpandableListWidget.HFOnListGroupClickInterface listener) {
        // The cast expects the named widget to be an expandable list; any other widget type throws
        // ClassCastException.
        HFExpandableListWidget list = (HFExpandableListWidget) findWidgetByName(mode, widgetName);
        if (list != null) {
            list.setId(widgetId);
            if (listener != null) {
                list.setOnGroupClickListener(listener);
            }
            if (adapter != null) {
                list.setAdapter(adapter);
            }
        }
        return list;
    }

    public static void initEdit(int widgetId, HFModeWidget mode, String widgetName,
            HFEditWidget.HFOnTextChangedInterface listener) {
        // The cast expects the named widget to be an HFEditWidget.
        HFEditWidget edit = (HFEditWidget) findWidgetByName(mode, widgetName);
        if (edit != null) {
            edit.setId(widgetId);
            if (listener != null) {
                edit.setOnTextChangedListener(listener);
            }
        }
    }

    /**
     * Common controls of the portrait map modes: zoom buttons and images, road condition switch
     * and the location buttons.
     */
    public static boolean initCommonControls(HFModeWidget mode, HFBaseWidget.HFOnWidgetClickInterface listener) {
        // These ids match the cases in onCommClickHandler: 10000 zooms in, 10001 zooms out and
        // 10005 toggles road conditions.
        initControl(10000, mode, "btnZoomIn", listener);
        initControl(10001, mode, "btnZoomOut", listener);
        // The images get ids but no listener, so they are only shown or hidden.
        initControl(10002, mode, "imgZoomIn", null);
        initControl(10003, mode, "imgZoomOut", null);
        initControl(10005, mode, "btnRoad", listener);
        initControl(10006, mode, "imgRoad", null);
        boolean showZoom = isShowZoomButton();
        // The zoom buttons and their images follow the setting together, while the road controls
        // stay as laid out.
        setWidgetVisible(showZoom, findWidgetById(mode, 10000), findWidgetById(mode, 10001),
                findWidgetById(mode, 10002), findWidgetById(mode, 10003));
        // The road condition switch is set up only for fragment modes.
        if (mode instanceof HFModeFragment) {
            CldKclanUtil.initTmcSwitch((HFModeFragment) mode);
        }
        // Returns true in every case.
        return true;
    }

    /** The landscape screens carry the same map controls. */
    public static boolean initCommonLandControls(HFModeWidget mode, HFBaseWidget.HFOnWidgetClickInterface listener) {
        return initCommonControls(mode, listener);
    }

    /**
     * Does the common part of a click on the common controls. Always returns false, so the mode
     * still sees every click.
     */
    public static boolean onCommClickHandler(HFModeFragment mode, int widgetId, hmi.packages.HPSysEnv sysEnv,
            android.content.res.Resources resources, android.app.Application application) {
        // 10008 and 10009 are not set by initCommonControls, so they arrive only when a mode has
        // given those ids itself.
        switch (widgetId) {
        case 10000:
            CldMapApi.zoomIn();
            // The scale bar is redrawn after each zoom step so that it matches the new level.
            CldMapSurround.drawScal();
            break;
        case 10001:
            CldMapApi.zoomOut();
            CldMapSurround.drawScal();
            break;
        case 10005:
            CldKclanUtil.setTmcSwitch(mode);
            break;
        case 10008:
        case 10009:
            // Mode A locates through its own button.
            if (!"A".equals(mode.getName())) {
                CldLocationUtil.dealClickMyLoc(mode);
            }
            break;
        default:
            break;
        }
        return false;
    }

    public static boolean onCommClickLandHandler(HFModeFragment mode, int widgetId, hmi.packages.HPSysEnv sysEnv,
            android.content.res.Resources resources, android.app.Application application) {
        return onCommClickHandler(mode, widgetId, sysEnv, resources, application);
    }

    public static void setLayerVisible(HFModeWidget mode, int layerId, boolean visible) {
        HFLayerWidget layer = findLayerById(mode, layerId);
        if (layer != null) {
            layer.setVisible(visible);
        }
    }

    public static void setWidgetVisible(HFModeWidget mode, int widgetId, boolean visible) {
        HFBaseWidget widget = findWidgetById(mode, widgetId);
        if (widget != null) {
            widget.setVisible(visible);
        }
    }

    /**
     * Null entries are skipped, so callers can pass the results of lookups that may have failed.
     */
    public static void setWidgetVisible(boolean visible, HFBaseWidget... widgets) {
        if (widgets == null) {
            return;
        }
        for (HFBaseWidget widget : widgets) {
            if (widget != null) {
                widget.setVisible(visible);
            }
        }
    }

    /**
     * Sets a picture by id. A button and an image list take three ids: imgId for normal, imgId + 1
     * for focus and pressed, imgId + 2 for disabled.
     */
    public static void setWidgetDrawable(HFBaseWidget widget, int imgId) {
        if (widget == null) {
            return;
        }
        if (widget instanceof HFButtonWidget) {
            HFButtonWidget button = (HFButtonWidget) widget;
            // Each state gets its own HFDrawableWidget wrapping a fresh HFDynamicDrawable; for
            // imgId 500 that is 500, 501, 501 and 502.
            button.setDefaultDrawable(newDrawable(new HFDynamicDrawable(widget, imgId, false, null)));
            button.setFocusDrawable(newDrawable(new HFDynamicDrawable(widget, imgId + 1, false, null)));
            button.setClickDrawable(newDrawable(new HFDynamicDrawable(widget, imgId + 1, false, null)));
            button.setDisableDrawable(newDrawable(new HFDynamicDrawable(widget, imgId + 2, false, null)));
        } else if (widget instanceof HFImageListWidget) {
            HFDynamicDrawable focus = new HFDynamicDrawable(widget, imgId + 1, false, null);
            ((HFImageListWidget) widget).resetStateListDrawable(new HFDynamicDrawable(widget, imgId, false, null),
                    focus, focus, new HFDynamicDrawable(widget, imgId + 2, false, null));
        } else {
            // Other widgets go through the Drawable overload with the normal picture only.
            setWidgetDrawable(widget, new HFDynamicDrawable(widget, imgId, false, null));
        }
    }

    /** The same drawable is used for every state. */
    public static void setWidgetDrawable(HFBaseWidget widget, Drawable drawable) {
        if (widget == null || drawable == null) {
            return;
        }
        if (widget instanceof HFButtonWidget) {
            HFButtonWidget button = (HFButtonWidget) widget;
            // Each state gets its own wrapper, though all of them share the one drawable.
            button.setDefaultDrawable(newDrawable(drawable));
            button.setFocusDrawable(newDrawable(drawable));
            button.setClickDrawable(newDrawable(drawable));
            button.setDisableDrawable(newDrawable(drawable));
        } else if (widget instanceof HFImageWidget) {
            ((HFImageWidget) widget).setImageDrawable(drawable);
        } else if (widget instanceof HFImageListWidget) {
            ((HFImageListWidget) widget).resetStateListDrawable(drawable, drawable, drawable, drawable);
        } else {
            // Any other widget type gets only its default drawable.
            widget.setDefaultDrawable(newDrawable(drawable));
        }
    }

    /**
     * Wraps a Drawable in an HFDrawableWidget with the bitmap effect, the form the button state
     * setters take.
     */
    private static HFDrawableWidget newDrawable(Drawable bitmap) {
        HFDrawableWidget drawable = new HFDrawableWidget();
        drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
        drawable.setBitmap(bitmap);
        return drawable;
    }

    public static void setWidgetDrawableById(HFModeWidget mode, int widgetId, int imgId) {
        setWidgetDrawable(findWidgetById(mode, widgetId), imgId);
    }

    public static void setLabWidgetText(HFModeWidget mode, int widgetId, String text) {
        HFBaseWidget widget = findWidgetById(mode, widgetId);
        // Widgets that are not labels are left unchanged.
        if (widget instanceof HFLabelWidget) {
            ((HFLabelWidget) widget).setText(text);
        }
    }

    /** For styled text, set straight on the label's view. */
    public static void setLabWidgetText2(HFModeWidget mode, int widgetId, CharSequence text) {
        HFBaseWidget widget = findWidgetById(mode, widgetId);
        // Writing to the underlying TextView keeps any spans in the CharSequence.
        if (widget != null && widget.getObject() instanceof TextView) {
            ((TextView) widget.getObject()).setText(text);
        }
    }

    /**
     * Shifts widgets and layers by y: isMoveTop moves their top, isChangeHeight grows their
     * height.
     */
    public static void moveWidgetY(int y, boolean isMoveTop, boolean isChangeHeight, Object... widgets) {
        // Objects that are neither HF widgets nor layers, and those without a bound, are skipped.
        for (Object obj : widgets) {
            HFWidgetBound bound = null;
            if (obj instanceof HFBaseWidget) {
                bound = ((HFBaseWidget) obj).getBound();
            } else if (obj instanceof HFLayerWidget) {
                bound = ((HFLayerWidget) obj).getBound();
            }
            if (bound == null) {
                continue;
            }
            // With both flags, y moves the top and grows the height by the same amount, so the
            // bottom edge moves by 2y; a negative y moves up and shrinks.
            if (isMoveTop) {
                bound.setTop(bound.getTop() + y);
            }
            if (isChangeHeight) {
                bound.setHeight(bound.getHeight() + y);
            }
            // The changed bound is set back on the widget or layer it came from.
            if (obj instanceof HFBaseWidget) {
                ((HFBaseWidget) obj).setBound(bound);
            } else {
                ((HFLayerWidget) obj).setBound(bound);
            }
        }
    }

    /**
     * Background of a list row: 0 alone (all corners round), 1 first, 2 last, 3 middle. With
     * isPressable the row darkens while pressed.
     */
    public static void setCornerListItem(int type, View view, boolean isPressable) {
        if (view == null) {
            return;
        }
        // Rows are white normally and light grey while pressed, and both use the type's corner
        // shape.
        Drawable normal = cornerDrawable(type, Color.WHITE);
        if (isPressable) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, cornerDrawable(type, 0xFFE5E5E5));
            // The empty state set must come last: StateListDrawable takes the first match, so if
            // it came first it would win over pressed.
            states.addState(new int[] {}, normal);
            view.setBackgroundDrawable(states);
        } else {
            view.setBackgroundDrawable(normal);
        }
    }

    private static Drawable cornerDrawable(int type, int color) {
        // The radius is 12 scaled on the x axis.
        float r = getScaleX(12);
        // Types 0 and 1 round the top and types 0 and 2 round the bottom; 3, or any other value,
        // leaves square corners.
        float top = type == 0 || type == 1 ? r : 0;
        float bottom = type == 0 || type == 2 ? r : 0;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A 1 px light grey border marks the edges between rows.
        drawable.setStroke(1, 0xFFDDDDDD);
        // The eight values are x,y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners.
        drawable.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
        return drawable;
    }

    public static void setHBGLineColor(int color) {
        mHBGLineColor = color;
    }

    /** Paints the named layer of a landscape mode in the colour chosen on A0. */
    public static void setHBGlineBackColor(HFModeWidget mode, String layerName) {
        HFLayerWidget layer = findLayerByName(mode, layerName);
        if (layer != null) {
            layer.setBackgroundColor(mHBGLineColor);
        }
    }

    public static boolean isShowPushUpLay() {
        return mIsShowPushUpLay;
    }

    /** Shows a panel layer in place of the host layer; duration > 0 slides it in. */
    public static void showPushUpLay(HFModeFragment mode, int hostLayerId, int duration, int layerId) {
        // When the panel layer is missing, nothing changes and no state is recorded.
        HFLayerWidget layer = findLayerById(mode, layerId);
        if (layer == null) {
            return;
        }
        HFLayerWidget host = findLayerById(mode, hostLayerId);
        if (host != null) {
            host.setVisible(false);
        }
        layer.setVisible(true);
        if (duration > 0 && layer.getBound() != null) {
            layer.startTranslateAnimation(0, 0, layer.getBound().getHeight(), 0, duration, null, null);
        }
        // The ids are kept so that hidePushUpLay can undo the swap without arguments.
        mPushUpLayId = layerId;
        mPushUpHostLayId = hostLayerId;
        mIsShowPushUpLay = true;
    }

    public static void hidePushUpLay(HFModeFragment mode) {
        // Uses the ids from the last showPushUpLay; before any show they are -1.
        setLayerVisible(mode, mPushUpLayId, false);
        setLayerVisible(mode, mPushUpHostLayId, true);
        mIsShowPushUpLay = false;
    }

    /** My location cannot be collected, so its collection controls are hidden. */
    public static void updatePoiModeToolbar(int poiType, HFBaseWidget imgCollection, HFBaseWidget btnCollection) {
        // poiType -1 hides both controls, and every other type shows them.
        setWidgetVisible(poiType != -1, imgCollection, btnCollection);
    }

    public static void deleteFadingEdge(HFExpandableListWidget list) {
        if (list != null && list.getObject() != null) {
            // Turns off the fade at the ends of the list and the overscroll effect.
            list.getObject().setVerticalFadingEdgeEnabled(false);
            list.getObject().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public static Bitmap getIconBitmap(int id) {
        Drawable drawable = HFModesManager.getDrawable(id);
        // Only a BitmapDrawable can be scaled this way; any other drawable gives null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap temp = ((BitmapDrawable) drawable).getBitmap();
        int w = temp.getWidth();
        int h = temp.getHeight();
        // 8% of the screen width
        float s = HFModesManager.getScreenWidth() * 0.08f / w;
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        // Filtering is on, so the scaled picture is smoothed.
        return Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);
    }

    /******************************** edit ********************************/

    public static void hideEdit(Context context, HFEditWidget edit) {
        if (edit != null) {
            // The HF edit's object is cast to EditText, so the widget must wrap one.
            hideEdit(context, (EditText) edit.getObject());
        }
    }

    public static void hideEdit(Context context, EditText edit) {
        if (context == null || edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the edit's window, then drops focus so the cursor goes too.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        edit.clearFocus();
    }

    /** The clear icon of a search edit. */
    public static void editDeleteInit(HFEditWidget edit, Context context) {
        if (edit != null) {
            edit.setClearDrawable(context.getResources().getDrawable(R.drawable.editdelete));
        }
    }

    /** The clear icon and the loading icon shown while a search runs. */
    public static void editLoadInit(HFEditWidget edit, Context context) {
        if (edit != null) {
            edit.setClearDrawable(context.getResources().getDrawable(R.drawable.editdelete));
            // The loading drawable must be a RotateDrawable resource, or the cast fails.
            edit.setLoadingDrawable((RotateDrawable) context.getResources().getDrawable(R.drawable.progressload));
        }
    }

    /** Ends the loading icon and shows the clear icon. */
    public static void displayEditClear(HFEditWidget edit) {
        if (edit != null) {
            edit.setLoadingFinished();
        }
    }

    /** True when the edit holds a number equal to zero, such as "0" or "0.00". */
    public static boolean isEditTextZero(EditText edit) {
        if (edit == null) {
            return false;
        }
        String text = edit.getText().toString().trim();
        // Empty text and a lone dot are turned away before parsing.
        return !TextUtils.isEmpty(text) && !".".equals(text) && CldNumber.parseFloat(text) == 0;
    }

    /** True when the touch falls outside the focused edit. */
    public static boolean isClickEt(View view, MotionEvent ev) {
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = { 0, 0 };
        // The bounds are in window coordinates, so the event's x and y must be relative to the
        // same window.
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // Touches on the edges count as outside, and a view that is not an EditText gives false.
        return !(ev.getX() > left && ev.getX() < left + view.getWidth() && ev.getY() > top
                && ev.getY() < top + view.getHeight());
    }

    /******************************** text ********************************/

    public static void showToast(String text) {
        ToastDialog.showToast(text);
    }

    public static void showToast(int resId) {
        ToastDialog.showToast(resId);
    }

    /** Shows the common message for a failed request; 0 shows nothing. */
    public static void dealErrorMsg(int errorCode) {
        CldTmcSubUtil.dealErrorMsg(errorCode);
    }

    /**
     * Fits text into width on one line: the last tailNum characters are kept and the part before
     * them is cut with an ellipsis.
     */
    public static String formatString(TextView view, int width, String text, int tailNum) {
        // Empty text, no view or no width returns the text unchanged.
        if (view == null || TextUtils.isEmpty(text) || width <= 0) {
            return text;
        }
        TextPaint paint = view.getPaint();
        if (paint.measureText(text) <= width) {
            return text;
        }
        // tailNum is clamped to 0..length, so a tail longer than the text keeps all of it.
        int tail = Math.min(Math.max(tailNum, 0), text.length());
        String end = text.substring(text.length() - tail);
        String head = text.substring(0, text.length() - tail);
        // The tail's width is reserved first and the head is ellipsized into what is left; width
        // 200 with a 60 px tail leaves 140 px for the head.
        float avail = width - paint.measureText(end);
        return TextUtils.ellipsize(head, paint, avail, TextUtils.TruncateAt.END) + end;
    }

    public static String formatString(HFLabelWidget label, String text, int tailNum) {
        if (label == null || label.getBound() == null) {
            return text;
        }
        // The label's bound width is the limit, so the bound must be set before this call.
        return formatString((TextView) label.getObject(), label.getBound().getWidth(), text, tailNum);
    }

    /**
     * Number text with at most intNum integer digits and exactly pointNum decimals, e.g. "4.5"
     * gives "4.50"; empty for text that is no number.
     */
    public static String getFormatString(String value, int intNum, int pointNum) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        float number;
        try {
            number = Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Locale.US keeps the dot as the decimal separator, which the indexOf below relies on.
        String text = String.format(java.util.Locale.US, "%." + pointNum + "f", number);
        int dot = text.indexOf('.');
        // With pointNum 0 there is no dot, so the whole text is the integer part.
        int intLength = dot < 0 ? text.length() : dot;
        if (intLength > intNum) {
            // Leading digits are kept: 12345.6 with intNum 3 and pointNum 1 becomes "123.6".
            text = text.substring(0, intNum) + text.substring(intLength);
        }
        return text;
    }

    /** How many times sub stands in text. */
    public static int getNumInString(String text, String sub) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(sub);
        while (index >= 0) {
            count++;
            // Searching resumes after each match, so matches do not overlap; "aa" in "aaaa" counts
            // 2.
            index = text.indexOf(sub, index + sub.length());
        }
        return count;
    }

    public static String formatDisAndAdress(String distance, String address) {
        String addr = address == null ? "" : address;
        if (TextUtils.isEmpty(distance)) {
            return addr;
        }
        // The parts are joined with " | " only when both are present; a null address counts as
        // empty.
        return TextUtils.isEmpty(addr) ? distance : distance + " | " + addr;
    }

    /** Names over 19 characters are cut with an ellipsis. */
    public static String getPoiName(String name) {
        // A 25-character name becomes its first 19 characters plus "...", 22 characters in all.
        if (name == null || name.length() <= 19) {
            return name;
        }
        return name.substring(0, 19) + "...";
    }

    public static boolean isChinese(String str) {
        // True when any character falls in the CJK range 4E00 to 9FA5, not only when every
        // character does.
        return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
    }

    public static boolean isCarnumberNO(String carNumber) {
        // Upper-casing first lets lower-case letters in the plate pass the pattern.
        return !TextUtils.isEmpty(carNumber) && CAR_NUMBER.matcher(carNumber.toUpperCase()).matches();
    }

    /** Plain text of a price or activity name. */
    public static String formateName(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Html.fromHtml removes tags and decodes entities before the text is trimmed.
        return Html.fromHtml(text).toString().trim();
    }

    /** A bare number becomes a price in yuan; hasLabel puts the "价格：" label before it. */
    public static String formateName(Context context, String price, boolean hasLabel) {
        String text = formateName(context, price);
        // Only text that CldSearchUtils calls numeric gets the yuan sign.
        if (CldSearchUtils.isNumeric(text)) {
            text = "¥" + text;
        }
        return hasLabel ? "价格：" + text : text;
    }

    /**
     * Colours the first match of keyword in srcStr. A keyword without Chinese characters is
     * matched on the letters of both strings, ignoring case.
     */
    public static Spannable formateName(int color, String keyword, String srcStr, boolean isBold) {
        // A null srcStr gives an empty builder, and a null keyword returns srcStr without styling.
        if (keyword == null || srcStr == null) {
            return new SpannableStringBuilder(srcStr == null ? "" : srcStr);
        }
        String key;
        String src;
        // Chinese keywords match the source as written. Otherwise both sides go through
        // GBK2Alpha.gbk2kp and are lower-cased, so match positions come from the converted text.
        if (isChinese(keyword)) {
            key = keyword;
            src = srcStr;
        } else {
            key = GBK2Alpha.gbk2kp(keyword).toLowerCase();
            src = GBK2Alpha.gbk2kp(srcStr).toLowerCase();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(srcStr);
        int start = src.indexOf(key);
        // The span is set only when the match fits inside srcStr, because a position taken from
        // the converted text can run past the original.
        if (start != -1 && key.length() > 0 && start + key.length() <= srcStr.length()) {
            ssb.setSpan(new MyStyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL, isBold, true, color), start,
                    start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /** Report time (seconds): only the time of day today, else date and time. */
    public static String getReportTime(long sendTime) {
        // sendTime is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        Date date = new Date(sendTime * 1000);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String time;
        // Today is decided by comparing formatted local dates, so a report from 23:59 yesterday
        // shows its full date.
        if (day.format(date).equals(day.format(new Date()))) {
            time = new SimpleDateFormat("HH:mm").format(date);
        } else {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }
        // A fixed suffix is appended to the time text.
        return String.format("%s报料", time);
    }

    /** [hour 0-23, minute] now. */
    public static int[] getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return new int[] { calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) };
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /******************************** voice ********************************/

    public static void PlayVoice(String text, int level) {
        CldVoiceApi.PlayVoice(text, level);
    }

    public static void PlayVoice(String[] texts, int num, int level) {
        CldVoiceApi.PlayVoice(texts, num, level);
    }

    public static void playNoticeVoice() {
        if (isPlayVoice) {
            CldVoiceApi.PlayVoice(6, -1);
        }
    }

    public static void playDingdongVoice() {
        // Plays the same sound as playNoticeVoice.
        playNoticeVoice();
    }

    public static void playWarningVoice() {
        if (isPlayVoice) {
            CldVoiceApi.PlayVoice(2, 0);
        }
    }

    /******************************** net, gps, web ********************************/

    /** False, with a toast, when there is no network. */
    public static boolean checkNet() {
        // Checked before each web entry below, so without a network no mode or activity is
        // started.
        if (!CldPhoneNet.isNetConnected()) {
            showToast("网络不给力，请检查网络连接");
            return false;
        }
        return true;
    }

    /** True when there is no network; the caller shows its own prompt. */
    public static boolean isPromptNoNet() {
        return !CldPhoneNet.isNetConnected();
    }

    public static boolean isNeedPromoteOpenGps() {
        return mNeedPromoteOpenGps;
    }

    public static void setNeedPromoteOpenGps(boolean need) {
        mNeedPromoteOpenGps = need;
    }

    /** Asks the user to switch GPS on and opens the location settings. */
    public static void promptOpenGpsSwitch() {
        final Context ctx = HFModesManager.getContext();
        if (ctx == null) {
            return;
        }
        // Cancel does nothing; only the confirm button acts.
        CldPromptDialog.createPromptDialog(ctx, "提示", "GPS未开启，开启后定位更准确", "去设置", "取消",
                new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NEW_TASK lets the settings screen start from a context that is not an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Opens a web page in the HF web mode. */
    public static void enterCldModeWebBrowse(Context context, String url, String title) {
        // An empty url or no context returns before the network check, so no toast appears.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!checkNet()) {
            return;
        }
        Intent intent = new Intent(context, CldModeWebBrowse.class);
        intent.putExtra(CldModeWebBrowse.OPEN_URL, url);
        intent.putExtra(CldModeWebBrowse.WEB_TITLE, title);
        intent.putExtra(CldModeWebBrowse.WEB_RESULTCODE, CldModeWebBrowse.RESULT_CODE_OTHER);
        HFModesManager.createMode(intent);
    }

    /** Opens a web page in the browser activity. */
    public static void enterWebBrowse(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!checkNet()) {
            return;
        }
        Intent intent = new Intent(context, CldWebBrowser.class);
        // NEW_TASK lets a context that is not an activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CldWebBrowser.PROGRESS_TEXT, "页面加载中，请稍候...");
        intent.putExtra(CldWebBrowser.WEB_TITLE, title);
        intent.putExtra(CldWebBrowser.WEB_RESULTCODE, CldWebBrowser.RESULT_CODE_OTHER);
        intent.putExtra(CldWebBrowser.OPEN_URL, url);
        context.startActivity(intent);
    }

    /** Opens a web page in the system browser. */
    public static void openOutWebView(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The url goes to whichever app handles ACTION_VIEW; if there is none, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Appends to a file in the log folder, in engineering mode and test builds. */
    public static void logToFile(String text, String fileName) {
        if (CldNvBaseEnv.isEMode() || CldNaviUtil.isTestVerson()) {
            // The path is the app log folder plus fileName; other builds write nothing.
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/" + fileName, text);
        }
    }
}
