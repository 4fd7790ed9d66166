/*
 * Wraps the native route-planning engine (HPRoutePlanAPI) behind static methods that set start,
 * pass, avoid and destination points, choose online or offline planning, run plans and report
 * through listener callbacks. All state is static, and init must run first to fetch the engine and
 * common API from HPSysEnv. The plan, yawing-replan, reverse and avoid-road entry points
 * reconfigure the engine's points and call the private plan, replan or reverse helpers. Most of
 * them do this on CldTask workers, and the plan and avoid paths put saved points or UIDs back when
 * planning fails. Flags such as isPlanningRoute, isUsrCancelPlan and isCancellingPlan are shared
 * between caller threads and workers and decide which operations may start. A route condition
 * packs a 1-based alternative index in bits 8-15 over the plan mode in bits 0-7.
 */
package com.belbetra.nv.route;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapListInfo.CnvProvince;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldHyRoute;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.hy.utils.DistCache;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RouteDetailItem;
import com.belbetra.nv.route.entity.RouteDetailItemComparator;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.listener.IYawingRePlanListener;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapAPI.HPMapUserSettings;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAppEnv;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPCommonAPI.HPUniqueLinkId;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPIntResult;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPString;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPOSALDefine.HPOSALWaveId;
import hmi.packages.HPOSALDefine.NaviMdRPRoadTmcStateItem;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPLink;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRPSegment;
import hmi.packages.HPRoutePlanAPI.HPRPSuggestRestrictInfo;
import hmi.packages.HPRoutePlanAPI.HPRPUniRoad;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static holder for route-planning state; init must be called with the HPSysEnv before other
 * methods so routePlanApi and commonAPI are set.
 */
public class CldRoute {
    public static String TAG = "RP";
    /**
     * Kind of route last started by normalRoutePlan (walk, car, freight or waybill); isWalkPlan
     * and isHyPlan read it, and the avoid methods use FREIGHT or WAYBILL to decide whether truck
     * limit data must also be restored after a recover.
     */
    public static RouteType routeType = RouteType.NONE;
    protected static HPSysEnv sysEnv = null;
    protected static HPRoutePlanAPI routePlanApi = null;
    private static HPCommonAPI commonAPI = null;
    /**
     * Monitor held for the whole body of a yawing replan, so two replans triggered close together
     * run one after the other; unInit sets it to null.
     */
    private static Object syncLock = new Object();

    /**
     * Setting keys. The plan net mode is stored shifted by ID_OFFSET_PlanNetModeSetting, while the
     * search net mode is stored as is.
     */
    public static final String RP_PLANNETMODE = "RP_PLANNETMODE";
    public static final String RP_SEARCHNETMODE = "RP_SEARCHNETMODE";

    /**
     * 出行偏好设置
     */
    public static final String PREFERENCE = "select_road_type";
    /**
     * Setting key read by setRoutePlanParam: when true the option word carries OP_AVOID_TMC
     * instead of OP_REQUEST_TMC.
     */
    public static final String ISAVOIDBUSY = "isAvoidBusy";
    /**
     * Capacity of the UID buffer that getRoadUids allocates for one engine query; entries beyond
     * the count the engine reports are ignored.
     */
    public static final short ONE_ROAD_MAX_UIDS_NUM = 1024;
    /**
     * Used by getAvoidRoadUIDs as the capacity of the avoided-road buffer, so at most 30 avoided
     * roads are read back from the engine.
     */
    public static final byte ONE_UID_MAX_SHAPES_NUM = 30;
    /** 偏航重算间隔基数(毫秒) */
    public static final short YAWING_PLAN_INTERVALTIME = 5000;
    /** 偏航重算最大间隔(毫秒) */
    public static final short MAX_YAWING_PLAN_INTERVALTIME = 30000;

    /**
     * Gates the coordinate and K-code logging in the planning runnables.
     */
    protected static boolean isPrintLog = true;

    /**
     * Number of alternatives from the last multi-route plan, taken from HPRPErrorInfo.routes; 0
     * means single-route mode. getNumOfMulRoute reads it under the routePlanApi monitor.
     */
    protected static int multRouteMum = 0;
    // 路线规划方式
    protected static int planMode = RoutePlanMode.MOD_RECOMMEND;
    /**
     * Offset added before the plan net mode is saved, so a stored 0 can mean nothing saved rather
     * than NET_MODE_OFFLINE; for example NET_MODE_ONLINEPRIORITY (3) is saved as 4.
     */
    private static int ID_OFFSET_PlanNetModeSetting = 1;
    /**
     * Cached plan net mode; a value of 0 makes getPlanNetModeSetting reload it from settings.
     */
    private static int mPlanNetModeSetting = 0;
    private static int mSearchNetModeSetting = 0;
    /**
     * True once one alternative of a multi-route result has been selected; mulRouteCachePlan,
     * mulRouteCachePlanSync and resetCurRouteParams set it back to false.
     */
    private static boolean isSelectMulRoute = false;
    /**
     * Set by cancelRoutePlan and checked before and after each engine call, so a running plan
     * stops and reports a cancel; cleared by resetCurRouteParams.
     */
    protected static boolean isUsrCancelPlan = false;
    /**
     * True from cancelRoutePlan until a worker finishes; new plan runnables wait on it in 50 ms
     * steps before they touch engine state.
     */
    protected static boolean isCancellingPlan = false;
    /**
     * Parameters of the last plan that succeeded in normalRoutePlan or csRoutePlan.
     */
    protected static RoutePlanParam lastRoutePlanParam = null;
    /**
     * Parameters of the plan most recently started; plan() reads its truckSetting and avoidLimit
     * to choose truck planning.
     */
    protected static RoutePlanParam currRoutePlanParam = null;
    /**
     * Option bits of the route now loaded, written only after a plan succeeds; OP_MULT set here
     * means multRouteMum alternatives exist.
     */
    protected static int planOption = RoutePlanOption.OP_NONE;
    /**
     * Written through setPlanningRoute, which also pauses map updates while the flag is true.
     */
    private static boolean isPlanningRoute = false;// 是否正在进行路径计算中
    private static boolean isYawingReplanningRoute = false;// 是否正在偏航自动重算路径
    /**
     * List kept apart from the engine's pass points; this file only adds to it, clears it and
     * returns it.
     */
    private static ArrayList<HPRPPosition> currentPasses = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
    /** 偏航重新规划路上，最后成功自动重算的时间 */
    private static long lastAutoReplanTime;
    /** 自动重算次数，为了处理重算路线一次不断自动重算的问题 */
    private static int autoReplanCount;
    /**
     * Plan mode that getRoutePlanMode reports when planMode is MOD_ALL.
     */
    private static int selectMode = CldRoute.RoutePlanMode.MOD_RECOMMEND;
    /**
     * Overviews of the current alternatives, slot 0 for route 1; rebuilt by setMulRouteDesc and
     * read by getMulRouteDesc and getRouteTag.
     */
    private static RouteOverview routeDescs[] = null;
    /** 需要偏航重新规划在线转离线 */
    private static boolean isNeedOnline2OffLine = false;
    /**
     * Set after a yawing replan that switched from online to offline succeeds; callers reset it
     * through setYWOnline2Offline.
     */
    private static boolean isYWOnline2Offline = false;
    /** 是否是部分地图数据(底图无法完全覆盖城市列表) */
    protected static boolean isPartMapData = false;
    /** 是否已经判断过城市数据 */
    protected static boolean isAlreadyCheckHasAllCity = false;
    /**
     * Limits the no-network, no-offline-data beep in yawingReplanRoute to a single play; this file
     * only ever sets it to true.
     */
    private static boolean isAlreadyYWNoLineNoDataTip = false;

    /**
     * 1-based index of the alternative last highlighted by highlightMulRoute.
     */
    private static int highLightMulRouteIndex = 0;
    /**
     * 1-based index of the chosen alternative; resetCurRouteParams puts it back to 1.
     */
    private static int selectMulRouteIndex = 1;

    public static boolean useEnginMethodBackAndRecover = true;
    /**
     * Kind of the latest planning request (normal, avoid, cancel avoid, reverse or yawing replan),
     * written on entry to the matching method.
     */
    protected static RoutePlaneType mRoutePlaneType = RoutePlaneType.ePlanNormal;

    /**
     * Track-following request used by the next normalRoutePlan: when it is non-null, trackPlan
     * runs instead of plan and the field is then set back to null.
     */
    public static TrackPlanParam mTrackPlanParam = null;
    /** 是否为导入的路线 */
    public static boolean isImportRoute = false;
    /** 导入的路线路径 */
    public static String mRouteFileName = null;

    /**
     * Flag that this file only stores and returns.
     */
    private static boolean hasLoadDriverRoute;

    /**
     * Bit flags combined into the option word given to the engine; OP_AVOID_TMC already contains
     * OP_REQUEST_TMC, so its value is 16|32 = 48.
     */
    public static class RoutePlanOption {
        public static final int OP_NONE = 0;
        /** 算路模式：单路径 */
        public static final int OP_SINGLE = 1;
        /** 算路模式：多路径 */
        public static final int OP_MULT = 8;
        /** 恢复中间点 */
        public static final int OP_RECOVER = 1;

        /** 请求TMC */
        public static final int OP_REQUEST_TMC = 32;

        /** 规避拥堵 */
        public static final int OP_AVOID_TMC = 16 | OP_REQUEST_TMC;

        /**
         * Passed as the flag argument of plan() by mulRouteCachePlan and mulRouteCachePlanSync,
         * never OR-ed into the option word.
         */
        public static final int OP_USER_RECOVER = -258;

    }

    /**
     * Plan mode bits. A route condition keeps the mode in its low 8 bits, so each mode must fit in
     * 0 to 255.
     */
    public static class RoutePlanMode {
        /** 推荐 */
        public static final int MOD_RECOMMEND = 1;
        /** 时间最短 */
        public static final int MOD_MIN_TIME = 2;
        /** 距离最短 */
        public static final int MOD_MIN_DIST = 8;
        /** 少走高速 */
        public static final int MOD_LESS_HIGHWAY = 16;
        /** 步行 */
        public static final int MOD_WALK = 32;
        /**
         * 1|2|8|16 = 27; when planMode equals this value, getRoutePlanMode returns selectMode
         * instead.
         */
        public static final int MOD_ALL = MOD_RECOMMEND | MOD_MIN_TIME | MOD_MIN_DIST | MOD_LESS_HIGHWAY;
    }

    /**
     * 算路时当前的网络情况状态mode
     */
    public static class RoutePlanNetMode {
        /**
         * Values passed to setRoutePlanNetMode and compared with getRoutePlanNetMode; the planning
         * methods turn the two priority modes into offline (0) or online (1) before they plan.
         */
        public static final int NET_MODE_OFFLINE = 0;
        public static final int NET_MODE_ONLINE = 1;
        /** 离线优先 **/
        public static final int NET_MODE_OFFLINEPRIORITY = 2;
        /** 在线优先 **/
        public static final int NET_MODE_ONLINEPRIORITY = 3;
    }

    /**
     * Values stored under RP_SEARCHNETMODE; online priority is 0 here but 3 in RoutePlanNetMode.
     */
    public static class SearchNetMode {
        /** 离线优先 **/
        public static final int NET_MODE_OFFLINEPRIORITY = 1;
        /** 在线优先 **/
        public static final int NET_MODE_ONLINEPRIORITY = 0;
    }

    /**
     * Stored in mRoutePlaneType to record which kind of request started the latest plan.
     */
    public enum RoutePlaneType {
        ePlanNormal,
        eAvoid,
        eCancleAvoid,
        eReverse,
        eRePlane
    }

    /**
     * Plans with flag 0 and no result holder.
     */
    private static int plan(int mode, int option) {
        return plan(mode, option, 0);
    }

    private static int plan(int mode, int option, int flag) {
        return plan(mode, option, flag, null);
    }

    /**
     * Central planning call used by the plan paths. It returns -1 at once after a user cancel and
     * hands dump vehicles to JJRoute with its stored parameters. It sets the road TMC interval (0
     * for walking, 300 otherwise), then plans through CldHyRoute.planRouteCap when the current
     * request has a non-zero truck vehicle type or avoidLimit, or through the engine's plain plan
     * otherwise. It returns the engine result, where 0 means success.
     */
    private static int plan(int mode, int option, int flag, HPIntResult hpIntResult) {
        int result = -1;
        if (isUsrCancelPlan) {// 如果中途点击了取消导航，则直接返回
            return -1;
        }
        // JJRoute.mRoutePlanParam must be set before this call; normalRoutePlan assigns it just
        // before it plans for dump vehicles.
        if (CldNvBaseEnv.getVehicleType() == CldNvBaseEnv.VehicleType.VT_DUMP) {
            return JJRoute.planRoute(JJRoute.mRoutePlanParam);
        }
        if (mode == RoutePlanMode.MOD_WALK) {
            CldKNvTmc.getInstance().setRoadTmcIntervalS(0);
        } else {
            CldKNvTmc.getInstance().setRoadTmcIntervalS(300);
        }
        /** 初始化时限行尚未创建对象，默认非货车算路 */
        if (currRoutePlanParam != null && currRoutePlanParam.truckSetting != null &&
            (currRoutePlanParam.truckSetting.ulVehicleType != 0 || currRoutePlanParam.avoidLimit)) {
            // DistCache is told whether this truck plan runs online before planRouteCap is called.
            DistCache.resetOnlineMapVer(getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE);
            // 货车路线规划
            result = CldHyRoute.planRouteCap(mode, option, flag, hpIntResult);
        } else {
            // Limit parameters held by CldHyRoute are cleared before a plain car or walking plan.
            CldHyRoute.clearRpLimitParam();
            result = routePlanApi.plan(mode, option);
        }
        return result;
    }

    /**
     * Replans the current route from the engine's present state; returns -1 when the user
     * cancelled before or during the engine call.
     */
    private static int replan(boolean bIsDisturbedType) {
        if (isUsrCancelPlan) {// 如果中途点击了取消导航，则直接返回
            return -1;
        }
        int result = -1;
        // With a custom location source and offline recalculation allowed, engine parameter 16 is
        // set to 10 before replanning.
        if (CldLocator.isUseCustomLocation() && CldRouteUtis.isCanOffLineReCalc()) {
            HPLongResult resultIn = new HPLongResult();
            resultIn.setData(10);
            routePlanApi.setParams(16, resultIn);
        }

        // The road TMC interval is 0 only while replan runs; the value returned by this call is
        // written back right afterwards.
        int routeTmcIntervalS = CldKNvTmc.getInstance().setRoadTmcIntervalS(0);
        result = routePlanApi.replan(bIsDisturbedType);
        CldKNvTmc.getInstance().setRoadTmcIntervalS(routeTmcIntervalS);
        if (isUsrCancelPlan) {// 如果中途点击了取消导航，则直接返回
            return -1;
        }
        // After a successful replan, engines whose init type has the 2 flag rebuild the truck
        // limit data for the new route.
        if ((CldEngine.getInstance().enginInitType & 2) == 2 && result == 0) {
            CldRouteLimit.getIns().createLmt(null);
        }
        return result;
    }

    /**
     * Reverses the route with the given flag (reverseRoute passes the plan mode here), with the
     * same cancel checks and limit rebuild as replan.
     */
    private static int reverse(int flag) {
        if (isUsrCancelPlan) {// 如果中途点击了取消导航，则直接返回
            return -1;
        }
        int error = -1;
        error = routePlanApi.reverse(flag);

        if (isUsrCancelPlan) {// 如果中途点击了取消导航，则直接返回
            return -1;
        }
        if ((CldEngine.getInstance().enginInitType & 2) == 2 && 0 == error) {
            CldRouteLimit.getIns().createLmt(null);
        }
        return error;
    }

    /*
     * 获取算路网络模式
     */
    public static int getPlanNetModeSetting() {
        // Loads the stored value lazily. Only 3 or 4 (a priority mode plus the offset) are
        // accepted, and they are returned as 2 or 3. Anything else, including a missing key,
        // becomes NET_MODE_ONLINEPRIORITY and is saved back as 4; for example a stored 3 returns 2
        // (offline priority). A cached 0 or 1 does not survive the next read, because 0 forces a
        // reload and a stored 1 or 2 is rejected.
        if (mPlanNetModeSetting == 0) {
            mPlanNetModeSetting = CldSetting.getInt(RP_PLANNETMODE, 0);
            if (mPlanNetModeSetting != RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY + ID_OFFSET_PlanNetModeSetting && mPlanNetModeSetting != RoutePlanNetMode.NET_MODE_ONLINEPRIORITY + ID_OFFSET_PlanNetModeSetting) {
                mPlanNetModeSetting = 0;
            }
            if (mPlanNetModeSetting == 0) {
                mPlanNetModeSetting = RoutePlanNetMode.NET_MODE_ONLINEPRIORITY;
                setPlanNetModeSetting(mPlanNetModeSetting);
            } else {
                mPlanNetModeSetting = mPlanNetModeSetting - ID_OFFSET_PlanNetModeSetting;
            }
        }
        return mPlanNetModeSetting;
    }

    /*
     * 获取地图数据的网络状态
     */
    public static int getSearchNetModeSetting() {
        // Read from settings on every call; the field only mirrors the last value read.
        mSearchNetModeSetting = CldSetting.getInt(RP_SEARCHNETMODE, 0);
        return mSearchNetModeSetting;
    }

    /**
     * Caches the mode and saves it plus the offset, so 2 is saved as 3.
     */
    public static void setPlanNetModeSetting(int mode) {
        mPlanNetModeSetting = mode;
        CldSetting.put(RP_PLANNETMODE, mode + ID_OFFSET_PlanNetModeSetting);
    }

    /**
     * Saved without the offset, unlike the plan net mode.
     */
    public static void setSearchNetModeSetting(int mode) {
        CldSetting.put(RP_SEARCHNETMODE, mode);
    }

    public static boolean isMulRouteSelected() {
        return isSelectMulRoute;
    }

    public static boolean isPlanningRoute() {
        return isPlanningRoute;
    }

    /**
     * Map rendering updates are switched off while planning and switched back on when the flag
     * clears.
     */
    public static void setPlanningRoute(boolean isPlanning) {
        HPGLRenderer.setMapUpdateEnable(!isPlanning);
        synchronized (routePlanApi) {
            isPlanningRoute = isPlanning;
        }
    }

    public static boolean isYawingReplanningRoute() {
        return isYawingReplanningRoute;
    }

    /**
     * Unlike setPlanningRoute, this flag is written without taking the routePlanApi monitor.
     */
    public static void setYawingReplanningRoute(boolean isReplanningRoute) {
        HPGLRenderer.setMapUpdateEnable(!isReplanningRoute);
        isYawingReplanningRoute = isReplanningRoute;
    }

    /**
     * Acts only while a plan is running. Both cancel flags are raised before the engine is asked
     * to stop, so the worker sees the cancel when its engine call returns. Returns 0 when nothing
     * was running.
     */
    public static int cancelRoutePlan() {
        int result = 0;
        if (routePlanApi != null && isPlanningRoute) {
            isUsrCancelPlan = true;
            isCancellingPlan = true;
            result = routePlanApi.cancelRouteCalc();
        }
        return result;
    }

    public static boolean isUserCancelPlan() {
        return isUsrCancelPlan;
    }

    public static boolean isCancellingPlan() {
        return isCancellingPlan;
    }

    /**
     * Asks the engine whether the route for the current plan mode contains a ferry; returns false
     * without an engine.
     */
    public static boolean containFerry() {
        if (routePlanApi == null) {
            return false;
        }
        isPlanningRoute = false;
        return routePlanApi.containFerry(CldRoute.getRoutePlanMode());
    }

    /**
     * When alternatives exist and none is selected, this selects the given one so that CldGuide
     * reports its detail items. It then scans them, treating an eRoadType of 2 or more as highway.
     * Finally it re-plans with mulRouteCachePlan to return to the unselected multi-route state.
     */
    public static boolean containHighWay(int multRouteIndex) {
        boolean rlt = false;
        boolean isForceSelect = false;
        if (CldRoute.getNumOfMulRoute() > 0 && !isMulRouteSelected()
                && RoutePlanOption.OP_MULT == (planOption & RoutePlanOption.OP_MULT)) {
            isForceSelect = selectMulRoute(multRouteIndex) == 0;
        }

        int num = CldGuide.getNumOfRouteDetailItem();
        for (int i = 0; i < num; i++) {
            // 如果在详情信息中找到类型为2及以上的道路，就说明有高速
            if (2 <= CldGuide.getRouteDetailItem(i).eRoadType) {
                rlt = true;// 包含高速
                break;
            }
        }
        if (isForceSelect) {
            mulRouteCachePlan();
        }
        return rlt;
    }

    /**
     * 初始化
     */
    public static void init(HPSysEnv env) {
        sysEnv = env;
        if (sysEnv != null) {
            // routePlanApi and commonAPI stay null when env is null.
            routePlanApi = sysEnv.getRoutePlanAPI();
            commonAPI = env.getCommonAPI();
        }
        // Calling init again also resets the yawing back-off counters and both planning flags.
        autoReplanCount = 0;
        lastAutoReplanTime = 0;
        isPlanningRoute = false;
        isYawingReplanningRoute = false;
    }

    /**
     * 已经规划好路
     */
    public static boolean isPlannedRoute() {
        // A route counts as planned when the engine has a selected condition and at least one
        // route. In multi-route mode the count is multRouteMum; otherwise it is the engine's route
        // count, forced to 1 while the route is hidden.
        boolean result = false;
        if (routePlanApi != null) {
            int cond = routePlanApi.getCurSelectedCondition();
            int total;
            if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                total = CldRoute.multRouteMum;
            } else {
                total = CldRoute.routePlanApi.getNumOfRoutes();
                if (isRouteHide) {
                    total = 1;
                }
            }
            result = cond > 0 && total > 0;
        }
        return result;
    }

    /**
     * 获取方案总数
     */
    public static int getNumOfRoutes(){
        if (null != routePlanApi) {
            return routePlanApi.getNumOfRoutes();
        }
        return 0;
    }

    /**
     * A position is valid only when it and its point exist and both coordinates are positive, so
     * (0,0) marks an empty slot.
     */
    public static boolean checkRPPoint(HPRoutePlanAPI.HPRPPosition position) {
        boolean valid = false;
        if (position != null) {
            valid = true;
            HPWPoint point = position.getPoint();
            if (point == null || point.x <= 0 || point.y <= 0) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 是否是离线规划的点
     * @return boolean
     */
    public static boolean isOffLineMapRPPoint(HPRPPosition offLineMapPoint) {
        // Without the district file, no point counts as lying inside offline map data.
        if (!CldMapMgrUtil.isDistrictFileExist()) {
            return false;
        }
        return CldMapMgrUtil.isOfflineMapExist(offLineMapPoint.getPoint(), null);
    }

    /**
     * Uses the map view centre as the current navigation position, named 我的位置; without sysEnv an
     * unfilled position is returned.
     */
    public static HPRPPosition getCurNaviPos() {
        HPRPPosition rpPos = new HPRoutePlanAPI.HPRPPosition();
        if (sysEnv != null) {
            HPMapView mapView = sysEnv.getMapView();
            HPWPoint center = new HPWPoint();
            mapView.getCenter(0, center);
            rpPos.setPoint(center);
            rpPos.uiName = "我的位置";
        }
        return rpPos;
    }

    public static int getPlanOption() {
        return planOption;
    }

    /**
     * 多路径个数
     * @return
     */
    public static int getNumOfMulRoute() {
        // Read under the same monitor that resetCurRouteParams and clearRoute hold while they
        // reset the count.
        synchronized (routePlanApi) {
            return multRouteMum;
        }
    }

    /**
     * 多路径的公里数和消耗的时间(返回公里,时间结果)
     * @return
     */
    public static int getMulRouteDisAndTime(int index, HPLongResult totalDistanceLR, HPLongResult totalTimeLR) {
        // Packs the alternative index with the current plan mode; for example index 2 and mode 1
        // give (2<<8)|1 = 513, the condition CldGuide uses to report that alternative's distance
        // and time.
        int planMode = getMulRouteIndexCondition(index, CldRoute.planMode); // 获取路线编号
        return CldGuide.getMulRouteTotalDistanceAndTime(planMode, totalDistanceLR, totalTimeLR);
    }

    /**
     * Multiplier applied to the route line width when alternatives are hit-tested.
     */
    static float mRouteLineWidthScal = 1;

    public static void setTitMultRouteLineWidthScal(float titMultRouteLineWidthScal) {
        mRouteLineWidthScal = titMultRouteLineWidthScal;
    }

    /**
     * 多路径点击查找
     * @param x
     * @param y
     * @param mMapPointSize
     * @param zoomLevel
     * @return
     */
    public static int hitMultRouteTest(int x, int y, int mMapPointSize, int zoomLevel) {
        // Converts a screen tap to world coordinates and asks the engine which alternative lies
        // within a tolerance of it; returns -1 when the tap cannot be converted, otherwise the
        // engine's hit index.
        HPLPoint tmpPtWorldClick = new HPLPoint();
        HPWPoint temp = CldCoordUtil.screen2WorldLocked(x, y);
        if (temp == null) {
            return -1;
        }
        tmpPtWorldClick.x = temp.x;
        tmpPtWorldClick.y = temp.y;

        int scalValue = 0;
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        int lMapPointSize = 0;
        HPLongResult tmpWowUnitsPerPixelX = new HPLongResult();
        HPLongResult tmpWowUnitsPerPixelY = new HPLongResult();
        scalValue = mapView.getScaleValue(zoomLevel);
        lMapPointSize = (int) (mMapPointSize * mRouteLineWidthScal);// 路线高亮
        mapView.getMapUnitsPerVSNPixel(1, tmpWowUnitsPerPixelX, tmpWowUnitsPerPixelY);
        // Tolerance in world units: the point size times the width scale gives pixels, which are
        // multiplied by the larger of the x and y world units per pixel. For example, size 10,
        // scale 1.5 and units 20 and 25 give 15 × 25 = 375.
        lMapPointSize = (tmpWowUnitsPerPixelX.getData() > tmpWowUnitsPerPixelY.getData() ? tmpWowUnitsPerPixelX.getData() : tmpWowUnitsPerPixelY.getData()) * lMapPointSize;
        HPLRect ptWorldClip = new HPLRect();
        mapView.getWorldClip(ptWorldClip);

        CldLog.i("RP", "clickPoint:x" + tmpPtWorldClick.x);
        CldLog.i("RP", "clickPoint:x" + tmpPtWorldClick.y);
        CldLog.i("RP", "lMapPointSize:" + lMapPointSize);
        CldLog.i("RP", "scalValue:" + scalValue);
        CldLog.i("RP", "out_ptWorldClip:top" + ptWorldClip.top);
        CldLog.i("RP", "out_ptWorldClip:bottom" + ptWorldClip.bottom);
        CldLog.i("RP", "out_ptWorldClip:left" + ptWorldClip.left);
        CldLog.i("RP", "out_ptWorldClip:right" + ptWorldClip.right);
        int deckRouteIndex = routePlanApi.hittestMultiRoute(tmpPtWorldClick, lMapPointSize, scalValue, ptWorldClip);

        CldLog.i("RP", "click hit  Route:" + deckRouteIndex);

        return deckRouteIndex;
    }

    /**
     * 多路径高亮
     * @param routeIdx 路线id
     */
    public static int highlightMulRoute(int routeIdx) {
        if (routePlanApi == null) {
            return -1;
        }
        synchronized (routePlanApi) {
            // Only alternatives 1 to 3 can be highlighted; any other index returns -1 and leaves
            // highLightMulRouteIndex unchanged.
            if (routeIdx > 0 && routeIdx < 4) {
                if (routePlanApi != null) {
                    int cond = getMulRouteIndexCondition(routeIdx, CldRoute.planMode);
                    routePlanApi.highlight(cond);// 高亮算路模式
                    highLightMulRouteIndex = routeIdx;
                    return 0;
                }
                return -1;
            }

        }
        return -1;
    }

    /**
     * 选择其中一条路
     * @param routeIdx 1-3
     */
    public static int selectMulRoute(int routeIdx) {
        if (routePlanApi == null) {
            return -1;
        }
        // Engines with the 2 init flag refuse a selection when the current option is not
        // multi-route.
        if (((CldEngine.getInstance().enginInitType & 2) == 2) && !isMulRoute()) {
            return -1;
        }

        // Selects alternative 1 to 3 so that the engine uses it as the current route, records the
        // choice and saves parameters; returns 0 on success and -1 otherwise.
        if (routeIdx > 0 && routeIdx < 4 && routePlanApi != null) {
            int cond = getMulRouteIndexCondition(routeIdx, CldRoute.planMode);
            routePlanApi.select(cond);// 规划其中一条路
            isSelectMulRoute = true;
            selectMulRouteIndex = routeIdx;
            saveParams();
            return 0;
        }

        return -1;
    }

    public static int getSelectMulRouteIndex() {
        return selectMulRouteIndex;
    }

    /**
     * True only when the start, the destination, every pass point and every avoid point lie in
     * offline map data; a null pass or avoid list counts as covered. param must be non-null.
     */
    public static boolean isCanOffLineCalc(RoutePlanParam param) {
        HPRoutePlanAPI.HPRPPosition start = param.start;
        HPRoutePlanAPI.HPRPPosition dest = param.destination;
        ArrayList<HPRoutePlanAPI.HPRPPosition> passs = param.passLst;
        ArrayList<HPRoutePlanAPI.HPRPPosition> avoids = param.avoidLst;
        boolean passIsOffLineMap = true;
        if (passs != null) {
            for (int i = 0; i < passs.size(); i++) {
                if (!isOffLineMapRPPoint(passs.get(i))) {
                    passIsOffLineMap = false;
                    break;
                }
            }
        }

        boolean avoidIsOffLineMap = true;
        if (avoids != null) {
            for (int i = 0; i < avoids.size(); i++) {
                if (!isOffLineMapRPPoint(avoids.get(i))) {
                    avoidIsOffLineMap = false;
                    break;
                }
            }
        }

        if (!isOffLineMapRPPoint(start) || !isOffLineMapRPPoint(dest) || !passIsOffLineMap || !avoidIsOffLineMap) {
            return false;
        }
        return true;
    }

    /**
     * 清理计算参数恢复多路线为单路线模式
     */
    public static void resetCurRouteParams() {
        if (routePlanApi == null) {
            return;
        }
        synchronized (routePlanApi) {
            // An unselected multi-route result first gets alternative 1 selected, before the count
            // and flags are set back to single-route defaults.
            if (multRouteMum > 0 && !isSelectMulRoute) {
                selectMulRoute(1);
            }
            CldRoute.planMode = RoutePlanMode.MOD_RECOMMEND;// 存放计算的时候的计算模式
            CldRoute.planOption = RoutePlanOption.OP_NONE;
            CldRoute.multRouteMum = 0;
            CldRoute.isSelectMulRoute = false;
            CldRoute.isUsrCancelPlan = false;
            CldRoute.isCancellingPlan = false;
            CldRoute.isRouteHide = false;
            CldRoute.selectMulRouteIndex = 1;
        }
    }

    /**
     * 多路径规划(后台同步跟驾驶路线一起规划,算路未道路选择时执行)
     */
    public static int mulRouteCachePlan() {
        // Re-runs the last plan with OP_USER_RECOVER to bring back the multi-route result after
        // one alternative was temporarily selected. With a single alternative nothing is planned
        // and -1 is returned, but the selection flag is still cleared.
        CldLog.i("RP", "getNumOfMulRoute():" + getNumOfMulRoute() + "getAvoidRoadUIDs().size()" + getAvoidRoadUIDs().size());
        int result = -1;
        if (getNumOfMulRoute() > 0) {
            isSelectMulRoute = false;
            if (getNumOfMulRoute() > 1) {
                result = plan(planMode, planOption, RoutePlanOption.OP_USER_RECOVER);
            }
        }
        return result;
    }

    /**
     * 计算路线
     */
    public static int planRoute(RoutePlanParam routePlanParam,
            IRoutePlanListener routePlanListener) {
        // Entry point for an ordinary plan: marks the request type as normal and starts
        // normalRoutePlan, which returns before planning finishes.
        CldLog.i("hy268_performance_hmi","planRoute:normalRoutePlan start");
        int normalRoutePlanRes = -1;
        mRoutePlaneType = RoutePlaneType.ePlanNormal;
        normalRoutePlanRes = normalRoutePlan(routePlanParam, routePlanListener);
        CldLog.i("hy268_performance_hmi","planRoute:normalRoutePlan end");
        return normalRoutePlanRes;
    }

    public static int normalRoutePlan(RoutePlanParam routePlanParam, IRoutePlanListener routePlanListener) {
        // Plans without fixed start and destination roads.
        return normalRoutePlan(routePlanParam,null, null, routePlanListener);
    }

    /**
     * Checks the request on the caller thread, then runs the whole plan on a CldTask worker and
     * reports through the listener; the returned 0 only means the task was queued. An invalid
     * start or destination, a missing engine, or an offline request outside offline data fails at
     * once with onRoutePlanFail(-1). The worker saves the engine's pass and avoid points, loads
     * the new ones, resolves the net mode and plans, with one retry in the other net mode. When a
     * recovering plan fails, it puts the saved points back.
     */
    public static int normalRoutePlan(RoutePlanParam routePlanParam,
            HPRoutePlanAPI.HPRPUniRoad startPosition, HPRoutePlanAPI.HPRPUniRoad dest, final IRoutePlanListener routePlanListener) {

        final HPRoutePlanAPI.HPRPPosition start = routePlanParam.start;
        final HPRoutePlanAPI.HPRPPosition destination = routePlanParam.destination;
        final ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = routePlanParam.passLst;
        final ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = routePlanParam.avoidLst;
        final int planMode = routePlanParam.planMode;
        final int planNetMode = routePlanParam.planNetMode;
        final int planOption = routePlanParam.planOption;
        final boolean isRecoverLastRoute = routePlanParam.isRecoverLastRoute;
        final boolean bClearAvoidUids = routePlanParam.isClearAvoidUids;
        final ArrayList<String> passRoutes = routePlanParam.passRoutes;
        CldRoute.currRoutePlanParam = routePlanParam;// 此处保存参数更规范

        if ((!CldRoute.checkRPPoint(start) || !CldRoute.checkRPPoint(destination) || routePlanApi == null)) {
            if (null != routePlanListener) {
                routePlanListener.onRoutePlanFail(-1);
            }
            return -1;
        }

        if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE && !isCanOffLineCalc(routePlanParam)) {
            if (null != routePlanListener) {
                routePlanListener.onRoutePlanFail(-1);
            }
            return -1;
        } else {
            // Route type precedence: walking mode comes first, then an enterpriseParam (waybill)
            // over a non-zero truck vehicle type (freight), and car otherwise.
            if (planMode == CldRoute.RoutePlanMode.MOD_WALK) {
                routeType = RouteType.WALK;
            } else {
                routeType = RouteType.CAR;
                if (currRoutePlanParam != null && currRoutePlanParam.truckSetting != null) {
                    if (currRoutePlanParam.truckSetting.ulVehicleType != 0) {
                        routeType = RouteType.FREIGHT;
                    }
                    if (currRoutePlanParam.enterpriseParam != null) {
                        routeType = RouteType.WAYBILL;
                    }
                }
            }
            if (routeType == RouteType.FREIGHT || routeType == RouteType.WAYBILL) {
                CldVoiceApi.setTruckLimitTip(true);
            } else {
                CldVoiceApi.setTruckLimitTip(false);
            }

            // Set before the task is queued, so isPlanningRoute is already true when this method
            // returns.
            setPlanningRoute(true);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Local copy because partial map data and the offline retry change the option
                    // bits for this run only; planOption is updated only after a success.
                    int tempPlanOption = planOption;
                    // 用户取消算路
                    boolean isCloseDialog = false;
                    // 路线过长
                    boolean hasThrowException = false;
                    // 已回调算路结果
                    boolean isNotified = false;
                    // Start and destination roads from the caller, null on the planRoute path, are
                    // handed to the engine before anything else.
                    CldRoute.setStartDestRoad(startPosition, dest);
                    try {
                        if ((CldEngine.getInstance().enginInitType & 2) == 2) {
                            resetCurRouteParams();// 清理计算参数恢复多路线为单路线模式(算路于切换车型存在时序问题)
                        }
                        routePlanListener.onRoutePlanStart();
                        while (isCancellingPlan) {
                            //防止还在执行取消算路任务时，又开启了新的任务，先检测下，没有取消完，就暂停50ms，再次检查
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // A further 100 ms pause before engine state is read.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Copies of the engine's current pass and avoid points, used to restore
                        // them when a recovering plan fails or the route is too long.
                        ArrayList<HPRPPosition> tempPassLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                        ArrayList<HPRPPosition> tempAvoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                        List<HPRoadUID> tempAvoidRoadUIDss = null;
                        int numOfPass = CldRoute.getNumOfPass();
                        for (int i = 0; i < numOfPass; i++) {
                            HPRPPosition tmpPt = CldRoute.getPass(i);
                            tempPassLst.add(tmpPt);
                        }
                        int numOfAvoid = CldRoute.getNumOfAvoid();
                        for (int i = 0; i < numOfAvoid; i++) {
                            HPRPPosition tmpPt = CldRoute.getAvoid(i);
                            tempAvoidLst.add(tmpPt);
                        }
                        // Pass points are always cleared, but avoid points only when the request
                        // asks for avoid UIDs to be cleared; otherwise the old avoid points stay
                        // and the new ones are added to them.
                        CldRoute.clearPass();

                        if (bClearAvoidUids) {
                            CldRoute.clearAvoid();
                        }

                        // 清除之前计算的路线
                        if ((isPlannedRoute() && !isRecoverLastRoute) || planMode == RoutePlanMode.MOD_WALK) {
                            // A walking plan always starts from a cleared route; otherwise the old
                            // route is kept only when it is being recovered.
                            CldRoute.clearRoute();
                        }

                        CldRoute.setStart(start);
                        if (isPrintLog) {
                            CldLog.i("RP", "start : start.x = " + start.getPoint().x);
                            CldLog.i("RP", "start : start.Y = " + start.getPoint().y);
                            CldLog.i("RP", "destination : destination.X = " + destination.getPoint().x);
                            CldLog.i("RP", "destination : destination.Y = " + destination.getPoint().y);
                            CldLog.i("RP", "planMode = " + planMode);
                            String startKCode = HPAppEnv.getSysEnv()
                                    .getCommonAPI()
                                    .worldToKCode(start.getPoint());
                            String desKCode = HPAppEnv.getSysEnv()
                                    .getCommonAPI()
                                    .worldToKCode(destination.getPoint());
                            CldLog.d("RP", "Start - " + startKCode);
                            CldLog.d("RP", "Dest - " + desKCode);
                        }
                        // 重新设置途经点
                        if (null != passLst) {
                            for (int i = 0; i < passLst.size(); i++) {
                                CldRoute.addPass(passLst.get(i));
                            }
                        }
                        // 重新设置回避点
                        if (null != avoidLst) {
                            for (int i = 0; i < avoidLst.size(); i++) {
                                HPRPPosition rpPosition = avoidLst.get(i);
                                if (CldRoute.checkRPPoint(rpPosition)) {
                                    CldRoute.addAvoid(rpPosition);
                                }
                            }
                        }
                        // 设置终点
                        CldRoute.setDestination(destination);

                        // 起点、途经点、终点依次相连的直线距离
                        ArrayList<HPRPPosition> routePoints = new ArrayList<HPRPPosition>();
                        routePoints.add(CldRoute.getStart());
                        int numOfPass1 = CldRoute.getNumOfPass();
                        for (int i = 0; i < numOfPass1; i++) {
                            HPRPPosition tmpPt = CldRoute.getPass(i);
                            if (tmpPt.getPoint().x != 0 && tmpPt.getPoint().y != 0) {
                                routePoints.add(tmpPt);
                            }
                        }
                        routePoints.add(CldRoute.getDestination());
                        int dis = 0;
                        // Straight-line total over the start, each pass point with both
                        // coordinates non-zero, and the destination, measured with
                        // CldSearchUtils.getDistances.
                        for (int i = 0; i < routePoints.size() - 1; i++) {

                            int x1 = (int) routePoints.get(i).getPoint().x;
                            int y1 = (int) routePoints.get(i).getPoint().y;

                            int x2 = (int) routePoints.get(i + 1).getPoint().x;
                            int y2 = (int) routePoints.get(i + 1).getPoint().y;

                            dis += CldSearchUtils.getDistances(x1, y1, x2, y2);
                        }
                        // For example, three legs of 2,000,000 each sum to 6,000,000, which
                        // exceeds 5,000,000. The plan then aborts as too long, and the listener
                        // gets onRoutePlanFail(100).
                        if (dis > 5000000) {
                            // 计算路线失败，恢复途经点和回避点
                            if (isRecoverLastRoute) {
                                CldRoute.clearPass();
                                for (int j = 0; j < tempPassLst.size(); j++) {
                                    HPRPPosition tmpPt = tempPassLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addPass(tmpPt);
                                    }
                                }
                                CldRoute.clearAvoid();
                                for (int j = 0; j < tempAvoidLst.size(); j++) {
                                    HPRPPosition tmpPt = tempAvoidLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addAvoid(tmpPt);
                                    }
                                }
                            }
                            hasThrowException = true;
                            throw new Exception("route too long");
                        }
                        // Avoid road UIDs are saved before being cleared, so a failed recovering
                        // plan can set them back.
                        if (bClearAvoidUids) {
                            tempAvoidRoadUIDss = CldRoute.getAvoidRoadUIDs();
                            CldRoute.clearAvoidRoadUIDs();
                        }
                        // Engines without the 2 init flag reset the plan state here rather than at
                        // the start of the task.
                        if ((CldEngine.getInstance().enginInitType & 2) != 2) {
                            CldRoute.resetCurRouteParams();// 清理计算参数恢复多路线为单路线模式(算路于切换车型存在时序问题)
                        }
                        // 设置计算网络模式
                        if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE || planNetMode == RoutePlanNetMode.NET_MODE_ONLINE) {
                            // Priority modes are turned into a concrete mode: offline priority
                            // goes offline only when every point is covered, and online priority
                            // goes offline only without a network.
                            CldRoute.setRoutePlanNetMode(planNetMode);
                        } else if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY) {
                            if (CldRoute.isCanOffLineCalc(routePlanParam)) {
                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                            } else {
                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                            }
                        } else if (planNetMode == RoutePlanNetMode.NET_MODE_ONLINEPRIORITY) {

                            if (!CldPhoneNet.isNetConnected()) {
                                // 手机无网走离线
                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                            } else {
                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                            }

                        }
                        if (CldRoute.getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
                            // 如果手机无网，则在线转离线算路
                            if (!CldPhoneNet.isNetConnected()) {
                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                CldLog.i("RP", "无网络，将在线切到离线！");
                            }
                        }
                        CldLog.i("RP", "HPRPOption：" + planOption);

                        // Pass roads are joined with commas and URL-encoded with the platform
                        // default charset before they reach the engine; they are cleared again
                        // once planning ends.
                        if (passRoutes.size() > 0) {
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append(passRoutes.get(0));
                            for (int i = 1; i < passRoutes.size(); i++) {
                                stringBuffer.append(",");
                                stringBuffer.append(passRoutes.get(i));
                            }
                            CldRoute.routePlanApi.setPassRoads(2, URLEncoder.encode(stringBuffer.toString()));
                        }
                        // The city coverage check runs only the first time; later plans reuse
                        // isPartMapData.
                        if (!isAlreadyCheckHasAllCity) {
                            checkHasAllCityData();
                            isAlreadyCheckHasAllCity = true;
                        }
                        //当前网络在离线，并且是部分覆盖地图，则设置计算选项
                        if (CldRoute.getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE && isPartMapData) {
                            // Bit 4 is added to this run's option only when planning offline on
                            // partial map data.
                            tempPlanOption = tempPlanOption | 4;
                        }

                        // 导入路线
                        if (CldRoute.mRouteFileName != null && !TextUtils.isEmpty(CldRoute.mRouteFileName)) {
                            // An import file name is used once: the engine imports the route and
                            // the name is cleared, and the plan call below still runs afterwards.
                            CldRoute.routePlanApi.importRoute(CldRoute.mRouteFileName);
                            CldRoute.mRouteFileName = null;
                        } else if (CldRoute.isImportRoute) {
                            // isImportRoute is likewise used once here, by calling arriveAt and
                            // clearing the flag.
                            CldRoute.routePlanApi.arriveAt();
                            CldRoute.isImportRoute = false;
                        } else if (CldNvBaseEnv.getVehicleType() == CldNvBaseEnv.VehicleType.VT_DUMP) {
                            // Dump vehicles keep the 300 s TMC interval and hand their parameters
                            // to JJRoute, which plan() then uses instead of the engine.
                            CldKNvTmc.getInstance().setRoadTmcIntervalS(300);
                            JJRoute.mRoutePlanParam = routePlanParam;
                        }

                        int result = -1;
                        // Ordinary plans OR in OP_RECOVER when recovering the last route; track
                        // plans pass this run's option unchanged.
                        if (CldRoute.mTrackPlanParam == null) {
                            // 重新计算路线
                            result = plan(planMode, isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption);
                        } else {
                            // Track tuning values are sent only when positive, reusing one result
                            // object for engine parameters 27, 28 and 29.
                            HPLongResult data = new HPLongResult();
                            if (CldRoute.mTrackPlanParam.DistanceOfTrackPassedPos > 0) {
                                data.setData(CldRoute.mTrackPlanParam.DistanceOfTrackPassedPos);
                                routePlanApi.setParams(27, data);
                            }
                            if (CldRoute.mTrackPlanParam.DistanceOfDeprecated > 0) {
                                data.setData(CldRoute.mTrackPlanParam.DistanceOfDeprecated);
                                routePlanApi.setParams(28, data);
                            }
                            if (CldRoute.mTrackPlanParam.MaxCountOfTrackPassedReplan > 0) {
                                data.setData(CldRoute.mTrackPlanParam.MaxCountOfTrackPassedReplan);
                                routePlanApi.setParams(29, data);
                            }

                            // 按轨迹计算路线
                            result = routePlanApi.trackPlan(planMode, tempPlanOption, CldRoute.mTrackPlanParam.eCoordType, CldRoute.mTrackPlanParam.pTrackPoints, CldRoute.mTrackPlanParam.NumTrackPoints);
                            // The track request is used once, so the next plan is an ordinary one.
                            mTrackPlanParam = null;
                        }
                        // A cancel during the engine call jumps to the catch block, which reports
                        // onRoutePlanCancle and skips every later step.
                        if (isUsrCancelPlan) {
                            isCloseDialog = true;
                            throw new Exception("cancle route plan");
                        }


                        // After a failed recovering plan, the start, pass and avoid points and the
                        // avoid UIDs are put back only when the engine has lost a valid start or
                        // destination.
                        if (result != 0 && isRecoverLastRoute) {
                            if (!CldRoute.checkRPPoint(CldRoute.getStart())
                                    || !CldRoute.checkRPPoint(CldRoute.getDestination())) {
                                CldRoute.setStart(start);
                                CldRoute.clearPass();
                                for (int j = 0; j < tempPassLst.size(); j++) {
                                    HPRPPosition tmpPt = tempPassLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addPass(tmpPt);
                                    }
                                }
                                CldRoute.clearAvoid();
                                for (int j = 0; j < tempAvoidLst.size(); j++) {
                                    HPRPPosition tmpPt = tempAvoidLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addAvoid(tmpPt);
                                    }
                                }
                                if (tempAvoidRoadUIDss != null && tempAvoidRoadUIDss.size() > 0) {
                                    CldRoute.setAvoidRoadUIDs(tempAvoidRoadUIDss);
                                }
                                CldRoute.setDestination(destination);
                            }
                        }
                        if (isPrintLog) {
                            CldLog.i("RP", "planRoute : result1 = " + result);
                        }
                        HPRPErrorInfo errInfo = new HPRPErrorInfo();
                        CldRoute.routePlanApi.getErrorInfo(errInfo);
                        // Error codes accepted by isRoutePlanAgain trigger one retry in the other
                        // net mode. Offline priority retries online after an offline failure.
                        // Online priority retries offline after an online failure, but only when
                        // every point has offline data. It skips the retry when the result is 4 or
                        // 5, when lRpRet is 123, or when filterPlanError rejects lRpRet.
                        if (result != 0 && isRoutePlanAgain(result)) {
                            switch (planNetMode) {
                                case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
                                    // 离线优先
                                    if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE) {
                                        CldRoute.setStart(start);
                                        CldRoute.setDestination(destination);
                                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                                        // 重新计算路线
                                        result = plan(planMode, isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption);
                                    }
                                    break;
                                // 在线优先
                                case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
                                    boolean isBreakOnLine = result == 4 || result == 5 || errInfo.lRpRet == 123;
                                    if (isBreakOnLine) {
                                        break;
                                    }
                                    boolean isPlanAgain = filterPlanError(errInfo.lRpRet);
                                    if (isPlanAgain && getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
                                        if (isCanOffLineCalc(routePlanParam)) {
                                            // A planned online route is cleared before the switch,
                                            // so the offline retry starts without it.
                                            if (isPlannedRoute() && isOnlineRoute()) {
                                                clearRoute();
                                            }
                                            CldRoute.setStart(start);
                                            CldRoute.setDestination(destination);
                                            // Pass and avoid points are reloaded from the request
                                            // because clearRoute may have removed the engine's
                                            // parameters.
                                            if (null != passLst) {
                                                CldRoute.clearPass();
                                                for (int i = 0; i < passLst.size(); i++) {
                                                    CldRoute.addPass(passLst.get(i));
                                                }
                                            }
                                            if (null != avoidLst) {
                                                CldRoute.clearAvoid();
                                                for (int i = 0; i < avoidLst.size(); i++) {
                                                    HPRPPosition rpPosition = avoidLst.get(i);
                                                    if (CldRoute.checkRPPoint(rpPosition)) {
                                                        CldRoute.addAvoid(rpPosition);
                                                    }
                                                }
                                            }

                                            CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                            // 重新计算路线
                                            HPIntResult hpIntResult = new HPIntResult();
                                            int setSRoutePlanOption = isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption;
                                            // On success, the value left in hpIntResult replaces
                                            // this run's option bits; plan() hands this holder
                                            // only to the truck planning path.
                                            result = plan(planMode, setSRoutePlanOption, 0, hpIntResult);
                                            if (result == 0) {
                                                tempPlanOption = hpIntResult.getData();
                                            }
                                        }
                                    }
                                    break;
                                case RoutePlanNetMode.NET_MODE_ONLINE:
                                    break;
                                case RoutePlanNetMode.NET_MODE_OFFLINE:
                                    break;
                                default:
                                    break;
                            }
                            if (isPrintLog) {
                                CldLog.i("RP", "planRoute : result2 = " + result);
                            }
                        }

                        // Results are committed only when the plan was not cancelled. The mode and
                        // option become the current ones. A multi-route result reads its count
                        // from errInfo.routes, builds the overviews and highlights alternative 1.
                        // A single-route plan whose engine count is 0 while errInfo reports routes
                        // selects alternative 1.
                        if (!isUsrCancelPlan) {
                            if (result == 0) {
                                CldRoute.planMode = planMode;
                                CldRoute.planOption = tempPlanOption;
                                if ((tempPlanOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                                    routePlanApi.getErrorInfo(errInfo);
                                    multRouteMum = errInfo.routes;
                                    setMulRouteDesc(multRouteMum);
                                    CldLog.i("RP", "errInfo.routes:" + multRouteMum);
                                    highlightMulRoute(1);
                                } else if (CldRoute.routePlanApi.getNumOfRoutes() == 0) {
                                    HPRPErrorInfo info = new HPRPErrorInfo();
                                    routePlanApi.getErrorInfo(info);
                                    if (info.routes > 0) {
                                        setMulRouteDesc(1);
                                        int cond = CldRoute.getMulRouteIndexCondition(1, planMode);
                                        routePlanApi.select(cond);
                                    }
                                } else {
                                    setMulRouteDesc(1);
                                }
                            } else {
                                CldRoute.routePlanApi.getErrorInfo(errInfo);
                                CldLog.i("RP", "计算错误：errInfo.lRpRet:" + errInfo.lRpRet);
                                CldLog.i("RP", "计算错误：errInfo.ret:" + errInfo.ret);
                            }

                            // Pass roads and the request's pass list are cleared after use,
                            // whether the plan succeeded or not.
                            if (passRoutes.size() > 0) {
                                CldRoute.routePlanApi.setPassRoads(2, null);
                                if (routePlanParam != null && routePlanParam.passLst != null) {
                                    routePlanParam.passLst.clear();
                                }
                            }
                            // A failed recovering plan has its saved points and UIDs restored
                            // here, independent of the conditional restore above.
                            if (result != 0 && isRecoverLastRoute) {
                                CldRoute.clearPass();
                                for (int j = 0; j < tempPassLst.size(); j++) {
                                    HPRPPosition tmpPt = tempPassLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addPass(tmpPt);
                                    }
                                }
                                CldRoute.clearAvoid();
                                for (int j = 0; j < tempAvoidLst.size(); j++) {
                                    HPRPPosition tmpPt = tempAvoidLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addAvoid(tmpPt);
                                    }
                                }
                                if (tempAvoidRoadUIDss != null && tempAvoidRoadUIDss.size() > 0) {
                                    CldRoute.setAvoidRoadUIDs(tempAvoidRoadUIDss);
                                }
                            }

                            // 设置标志,表示当前不处于计算路线中
                            CldRoute.setPlanningRoute(false);
                            // 写入配置信息
                            CldRoute.saveParams();
                            if (result == 0) {
                                lastRoutePlanParam = routePlanParam;
                            }
                            CldRoute.sysEnv.getHistoryPositionAPI().setSameItemTopmost(true);

                        } else {
                            isCloseDialog = true;
                            throw new Exception("cancle route plan");
                        }
                        // From this point the listener has been told the outcome, so the catch
                        // block does not report a second time.
                        isNotified = true;
                        if (null != routePlanListener) {
                            if (isUsrCancelPlan) {
                                routePlanListener.onRoutePlanCancle();
                            } else if (result == 0) {
                                routePlanListener.onRoutePlanSucess();
                            } else {
                                routePlanParam.errInfo = errInfo;
                                routePlanListener.onRoutePlanFail(result);
                            }
                        }
                    } catch (Exception e) {
                        // The expected exceptions, cancel and route too long, are not printed.
                        if (!(isCloseDialog || hasThrowException)) {
                            e.printStackTrace();
                        }
                        // Codes the listener can receive from the catch block: 100 for a route
                        // that is too long and -1 for any other exception; a close with
                        // isUsrCancelPlan false reports nothing.
                        if (!isNotified && null != routePlanListener) {
                            if (isCloseDialog) {
                                if (isUsrCancelPlan) {
                                    isCancellingPlan = false;
                                    routePlanListener.onRoutePlanCancle();
                                }
                            } else if (hasThrowException) {
                                routePlanListener.onRoutePlanFail(100);
                            } else {
                                routePlanListener.onRoutePlanFail(-1);
                            }
                        }
                    } finally {
                        // Runs after every outcome: a cancelled plan's partial route is cleared,
                        // and both the planning and cancelling flags are reset so waiting tasks
                        // can proceed.
                        if (isUsrCancelPlan) {
                            clearRoute();
                        }
                        setPlanningRoute(false);
                        isCancellingPlan = false;
                    }
                }
            };
            // Returns before the worker runs; success or failure arrives only through the
            // listener.
            CldTask.execute(runnable);
            return 0;
        }
    }

    /**
     * 添加途经点
     */
    public static void addPass(HPRoutePlanAPI.HPRPPosition pos) {
        // Copies only the coordinates into a new point and passes the name along; a null position
        // or engine is ignored.
        if (routePlanApi != null && pos != null) {
            HPWPoint point = new HPWPoint();
            point.x = pos.getPoint().x;
            point.y = pos.getPoint().y;
            routePlanApi.addPassed(point, pos.uiName);
        }
    }

    /**
     * 清除途经点
     */
    public static void clearPass() {
        if (routePlanApi != null) {
            routePlanApi.clearParams(8);
        }
    }

    /**
     * 添加回避点
     */
    public static void addAvoid(HPRoutePlanAPI.HPRPPosition pos) {
        // Same copying as addPass, but the engine stores the point as an avoid point.
        if (routePlanApi != null && pos != null) {
            HPWPoint point = new HPWPoint();
            point.x = pos.getPoint().x;
            point.y = pos.getPoint().y;
            routePlanApi.addAvoided(point, pos.uiName);
        }
    }

    /**
     * 清除回避点
     */
    public static void clearAvoid() {
        if (routePlanApi != null) {
            routePlanApi.clearParams(4);
        }
    }

    /**
     * 偏航重新规划路线
     * @param refreshResult
     * @param listener
     */
    public static void yawingReplanRoute(final HPLocRefreshResult refreshResult,
            final IYawingRePlanListener listener) {
        // Default yawing replan, run on a CldTask worker with the disturbed type set to true.
        yawingReplanRoute(true, refreshResult, listener, true);
    }

    /**
     * 偏航重新规划路线
     * @param bIsDisturbedType
     * @param refreshResult
     * @param yawingrpListener
     * @param isAsyn
     */
    public static void yawingReplanRoute(final boolean bIsDisturbedType, final HPLocRefreshResult refreshResult,
            final IYawingRePlanListener yawingrpListener, boolean isAsyn) {// 是否需要异步线程池
        // A current road status of 1 skips replanning entirely.
        if (CldLocator.getCurrentPosition().eRoadStatus == 1) {
            return;
        }

        // No replan while another plan or replan is running, when the location refresh does not
        // ask for one, or when no route is planned.
        if (routePlanApi == null || isYawingReplanningRoute() || isPlanningRoute() || !refreshResult.blNeedToReplan || !isPlannedRoute()) {
            return;
        }

        final HPRPPosition start = getCurNaviPos();
        final HPRPPosition destination = getDestination();

        // Without a network, a replan whose current position or destination lies outside offline
        // data is dropped; the ding plays only the first time.
        if (!CldPhoneNet.isNetConnected() && (start != null && destination != null) && (!isOffLineMapRPPoint(start) || !isOffLineMapRPPoint(destination))) {
            if (!isAlreadyYWNoLineNoDataTip) {
                isAlreadyYWNoLineNoDataTip = true;
                CldVoiceApi.PlayVoice(HPOSALWaveId.WAVE_ID_MISC_DING.ordinal(), 2);
            }
            return;
        }
        // Set on the caller thread before the task is queued, so a second call returns at the
        // guard above.
        setYawingReplanningRoute(true);
        mRoutePlaneType = RoutePlaneType.eRePlane;
        final Runnable rpThread = new Runnable() {

            @Override
            public void run() {
                // The whole replan runs while holding syncLock, so a synchronous replan and a
                // queued one never overlap.
                synchronized (syncLock) {
                    int result = -1;
                    RoutePlanParam param = new RoutePlanParam();
                    ArrayList<HPRPPosition> tempPassLst = null;
                    isNeedOnline2OffLine = false;//偏航管理，联网转离线
                    long curTime = System.currentTimeMillis();
                    // Back-off: after n failures in a row, a new replan waits 5000 × n ms since
                    // the last attempt, capped at 30000. For example, 2 failures need 10 s and 6
                    // or more need 30 s.
                    if (autoReplanCount > 0) {
                        long intervalTime = YAWING_PLAN_INTERVALTIME * autoReplanCount;
                        if (intervalTime >= MAX_YAWING_PLAN_INTERVALTIME) {
                            intervalTime = MAX_YAWING_PLAN_INTERVALTIME;
                        }
                        if (curTime - lastAutoReplanTime < intervalTime) {// 如果短时间时间两次自动重算，就不重算
                            // A throttled attempt only clears the flags and returns, without any
                            // listener callback.
                            setYawingReplanningRoute(false);
                            isCancellingPlan = false;
                            return;
                        }
                        //偏航重算时默认是在线，连续偏航后才考虑联网转离线
                        if (!isOfflineRoute() && (autoReplanCount >= 1 || !CldPhoneNet.isNetConnected())) {
                            param.start = getCurNaviPos();
                            param.destination = getDestination();
                            param.avoidLst = getAllAvoid();
                            tempPassLst = getAllPass();
                            param.passLst = tempPassLst;
                            if (isCanOffLineCalc(param)) {
                                isNeedOnline2OffLine = true;
                            }
                        }
                    }
                    // The start callback fires only after the back-off check has passed.
                    if (null != yawingrpListener) {
                        yawingrpListener.onYaWingRePlanRouteStart();
                    }
                    // The online route is backed up before it is cleared, so recover can bring it
                    // back if the offline plan leaves no route.
                    if (isNeedOnline2OffLine) {
                        CldRoute.routePlanApi.backup();
                        CldRoute.clearRoute();
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                        CldRoute.clearPass();
                        CldRoute.clearAvoid();
                        CldRoute.setStart(param.start);
                        if (null != tempPassLst) {
                            for (int i = 0; i < tempPassLst.size(); i++) {
                                HPRPPosition temPt = param.passLst.get(i);
                                if (CldRoute.checkRPPoint(temPt)) {
                                    CldRoute.addPass(temPt);
                                }
                            }
                        }
                        if (null != param.avoidLst) {
                            for (int i = 0; i < param.avoidLst.size(); i++) {
                                HPRPPosition temPt = param.avoidLst.get(i);
                                if (CldRoute.checkRPPoint(temPt)) {
                                    CldRoute.addAvoid(temPt);
                                }
                            }
                        }
                        CldRoute.setDestination(param.destination);
                        CldRoute.startPlan(false);
                        // The offline fallback always plans one recommended route, whatever mode the
                        // route had before.
                        result = plan(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE);
                        if (!isPlannedRoute()) {
                            CldRoute.routePlanApi.recover();
                        }
                        // When planning succeeded but the engine lists no route while errInfo
                        // reports alternatives, alternative 1 is selected.
                        if (result == 0 && routePlanApi.getNumOfRoutes() == 0) {
                            HPRPErrorInfo errInfo = new HPRPErrorInfo();
                            routePlanApi.getErrorInfo(errInfo);
                            if (errInfo.routes > 0) {
                                int cond = getMulRouteIndexCondition(1, CldRoute.planMode);
                                routePlanApi.select(cond);
                            }
                        }
                    } else {
                        HPLongResult tempLR = new HPLongResult();
                        // A fresh single-route plan from the current position replaces replan only
                        // when all three hold: engine parameter 15 is non-zero, the truck limit
                        // forbids highways, and the vehicle is currently on road type 2.
                        CldRoute.routePlanApi.getParams(15, tempLR);
                        boolean isForbiddenHightway = false;
                        if (((CldEngine.getInstance().enginInitType & 2) == 2) &&
                                CldRouteLimit.getIns().isForbiddenHightway() && CldLocator.getCurrentPosition().eRoadType == 2
                                && tempLR.getData() != 0) {
                            isForbiddenHightway = true;
                        }
                        if (isForbiddenHightway) {
                            RoutePlanParam curParam;
                            if (null != CldRoute.currRoutePlanParam) {
                                curParam = CldRoute.currRoutePlanParam;
                            } else {
                                curParam = new RoutePlanParam();
                                setRoutePlanParam(curParam, true);
                                curParam.planMode = RoutePlanMode.MOD_LESS_HIGHWAY;
                            }
                            // OP_MULT is cleared and bit 1 (OP_SINGLE) is set; for example, option
                            // 8|32 = 40 becomes 33.
                            int planOption = (curParam.planOption | 1 | RoutePlanOption.OP_SINGLE) & (~RoutePlanOption.OP_MULT);
                            CldRoute.setStart(getCurNaviPos());
                            int planResult = plan(RoutePlanMode.MOD_RECOMMEND, planOption);
                            // Any non-zero plan result is collapsed to -1.
                            result = planResult == 0 ? 0 : -1;
                        } else {
                            result = replan(bIsDisturbedType);
                        }
                    }
                    HPRPErrorInfo errInfo = new HPRPErrorInfo();
                    CldRoute.routePlanApi.getErrorInfo(errInfo);
                    // A non-zero engine error code overrides the result, so a call that returned 0
                    // while the engine recorded an error counts as a failure.
                    if (errInfo.lRpRet != 0) {
                        result = errInfo.lRpRet;
                    }
                    setYawingReplanningRoute(false);
                    // The attempt time is recorded on success and failure alike, and it drives the
                    // back-off above.
                    lastAutoReplanTime = curTime;
                    if (result != 0) {// 计算失败不进行后续操作
                        // Each failure lengthens the next back-off; a success resets the count to
                        // 0.
                        autoReplanCount++;
                        if (null != yawingrpListener) {
                            yawingrpListener.onYaWingRePlanRouteFailed(result);
                        }
                        isCancellingPlan = false;
                        return;
                    } else {
                        if (isNeedOnline2OffLine) {
                            isYWOnline2Offline = true;
                        }
                    }
                    autoReplanCount = 0;
                    if (null != yawingrpListener) {
                        yawingrpListener.onYaWingRePlanRouteSuccess();
                    }
                    sysEnv.getLocAPI().saveCurrentPosition();// 保存当前位置
                    // After an offline switch, the engine start is moved to the current map centre
                    // when that position is valid.
                    if (isNeedOnline2OffLine) {
                        HPRPPosition hpRPPos = getCurNaviPos();
                        if (CldRoute.checkRPPoint(hpRPPos)) {
                            CldRoute.setStart(hpRPPos);
                        }
                    }
                    isCancellingPlan = false;
                }
            }
        };
        if (isAsyn) {
            // 线程池中执行
            CldTask.execute(rpThread);
        } else {
            rpThread.run();
        }
    }

    /**
     * 获取起点
     */
    public static HPRoutePlanAPI.HPRPPosition getStart() {
        // Always returns a new object, which stays unfilled without an engine.
        HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
        if (routePlanApi != null) {
            routePlanApi.getStarted(startPos);
        }
        return startPos;
    }

    /**
     * 设置起点
     */
    public static void setStart(HPRoutePlanAPI.HPRPPosition pos) {
        if (routePlanApi != null && null != pos) {
            routePlanApi.setStarted(pos.getPoint(), pos.uiName);
        }
    }

    /**
     * 设置终点
     */
    public static void setDestination(HPRoutePlanAPI.HPRPPosition pos) {
        if (routePlanApi != null && null != pos) {
            routePlanApi.setDestination(pos.getPoint(), pos.uiName);
        }
    }

    /**
     * 获取途经点个数
     */
    public static int getNumOfPass() {
        // Fetches the engine from sysEnv when init has not set it, so sysEnv must then be
        // non-null.
        if (routePlanApi == null) {
            routePlanApi = sysEnv.getRoutePlanAPI();
        }
        return routePlanApi.getPassedCount();
    }

    /**
     * 获取回避点个数
     */
    public static int getNumOfAvoid() {
        if (routePlanApi == null) {
            routePlanApi = sysEnv.getRoutePlanAPI();
        }
        return routePlanApi.getAvoidedCount();
    }

    /**
     * 获取一个回避点
     */
    public static HPRoutePlanAPI.HPRPPosition getAvoid(int index) {
        // A negative index, a missing engine or no avoid points give an unfilled position instead
        // of an engine query.
        HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
        if (index >= 0 && routePlanApi != null) {
            if (getNumOfAvoid() <= 0) {
                return position;
            }
            routePlanApi.getAvoided(index, position);
        }
        return position;
    }

    /**
     * Builds a fresh list by index, reading the count once.
     */
    public static ArrayList<HPRPPosition> getAllAvoid() {
        ArrayList<HPRPPosition> allAvoid = new ArrayList<HPRPPosition>();
        int numOfAvoid = getNumOfAvoid();
        for (int i = 0; i < numOfAvoid; i++) {
            allAvoid.add(getAvoid(i));
        }
        return allAvoid;
    }

    /**
     * 获取一个途经点
     */
    public static HPRoutePlanAPI.HPRPPosition getPass(int index) {
        // Same guards as getAvoid, applied to pass points.
        HPRPPosition position = new HPRPPosition();
        if (index >= 0 && routePlanApi != null) {
            if (getNumOfPass() <= 0) {
                return position;
            }
            routePlanApi.getPassed(index, position);
        }
        return position;
    }

    public static ArrayList<HPRPPosition> getAllPass() {
        ArrayList<HPRPPosition> allPass = new ArrayList<HPRPPosition>();
        int numOfPass = getNumOfPass();
        for (int i = 0; i < numOfPass; i++) {
            allPass.add(getPass(i));
        }
        return allPass;
    }

    /**
     * 获取全部未到达的途经点
     */
    public static ArrayList<HPRPPosition> getAllUnPass() {
        // Pass points without positive coordinates are left out.
        ArrayList<HPRPPosition> unPass = new ArrayList<HPRPPosition>();
        int numOfPass = getNumOfPass();
        if (numOfPass == 0)
            return unPass;
        HPRPPosition pos = null;
        for (int i = 0; i < numOfPass; i++) {
            pos = getPass(i);
            if (pos.getPoint().x > 0 && pos.getPoint().y > 0) {
                unPass.add(pos);
            }
        }
        return unPass;
    }

    /**
     * 获取目的地
     */
    public static HPRoutePlanAPI.HPRPPosition getDestination() {
        HPRPPosition destPos = new HPRoutePlanAPI.HPRPPosition();
        if (routePlanApi != null) {
            routePlanApi.getDestination(destPos);
        }
        return destPos;
    }

    /**
     * Both roads are passed through unchanged, null included.
     */
    public static void setStartDestRoad(HPRoutePlanAPI.HPRPUniRoad start, HPRoutePlanAPI.HPRPUniRoad dest) {
        routePlanApi.setStartDestRoad(start, dest);
    }

    /**
     * 躲避指定引导段落中的路段
     * @param itemIndex 引导段落的索引值,其中0为起点
     */
    public static void avoidRoadByRoadDetailItem(int itemIndex, IAvoidRoadListner avoidRoadListener) {
        // The first and last detail items cannot be avoided: with 5 items only indexes 1 to 3 are
        // accepted, and any other index fails at once with -1.
        if (itemIndex <= 0 || itemIndex >= CldGuide.getNumOfRouteDetailItem() - 1) {
            if (null != avoidRoadListener) {
                avoidRoadListener.onAvoidFail(-1);
            }
            return;
        }
        List<HPRoadUID> rdItemUIDs = CldGuide.getRouteDetaiUIDs(itemIndex);
        avoidRoadByUIDs(rdItemUIDs, avoidRoadListener);
    }

    /**
     * Maps each position to the nearest road within threshold 10 and checks those roads against
     * the route. Empty input, or positions with no road nearby, count as success. Returns false
     * without an engine.
     */
    public static boolean checkAvoidIsSuccess(List<HPRPPosition> needAvoidRPPosition) {
        if (needAvoidRPPosition == null || needAvoidRPPosition.size() == 0) {
            return true;
        }
        List<HPRoadUID> needAvoidRoadUIDLst;
        if (routePlanApi != null) {
            needAvoidRoadUIDLst = new ArrayList<HPRoadUID>();
            for (HPRPPosition point : needAvoidRPPosition) {
                HPRoadUID road = getNearestRoadUIDByPoint(point.getPoint(), 10);
                if (road.UID != 0 || road.CellID != 0) {
                    needAvoidRoadUIDLst.add(road);
                }
            }
            if (needAvoidRoadUIDLst.size() == 0) {
                return true;
            }
            return checkAvoidIsSucces(needAvoidRoadUIDLst);
        }

        return false;
    }

    /**
     * Returns false as soon as any UID of a route detail item equals a requested UID, comparing
     * UID only and not CellID. Otherwise it returns true, except for an empty request list, which
     * yields false.
     */
    public static boolean checkAvoidIsSucces(List<HPRoadUID> needAvoidRoadUIDLst) {
        boolean isEquals = false;
        List<HPRoadUID> tempUID = new ArrayList<HPRoadUID>();
        tempUID.addAll(needAvoidRoadUIDLst);
        int routeDetailedItems = CldGuide.getNumOfRouteDetailItem();
        for (int i = 0; i < routeDetailedItems; i++) {
            List<HPRoadUID> itemIds = CldGuide.getRouteDetaiUIDs(i);
            List<HPRoadUID> uids = itemIds;
            for (int j = 0; j < uids.size(); j++) {
                HPRoadUID routeRoadUID = uids.get(j);
                int uidTemp = routeRoadUID.UID;
                for (int k = tempUID.size() - 1; k >= 0; k--) {
                    HPRoadUID uidlst = tempUID.get(k);
                    int uids1 = uidlst.UID;
                    if (uids1 == uidTemp) {
                        isEquals = false;// 匹配规划出来的点
                        tempUID.remove(k);
                        return false;// 判断避让是否成功，发现有重复直接返回
                    }
                }
            }
        }
        if (needAvoidRoadUIDLst.size() <= 0) {
            isEquals = true;
        }
        return !isEquals;

    }

    /**
     * 躲避指定UID的道路
     * @param needAvoidRoadUIDLst 将要回避道路的UID集合
     * @param avoidRoadListener 回避结果回调对象
     */
    public static void avoidRoadByUIDs(final List<HPRoadUID> needAvoidRoadUIDLst,
            final IAvoidRoadListner avoidRoadListener) {
        // Runs asynchronously, and only the first and last UID of the list are submitted; for
        // example, a list of 5 UIDs submits entries 0 and 4.
        mRoutePlaneType = RoutePlaneType.eAvoid;
        for (HPRoadUID uid : needAvoidRoadUIDLst) {
            CldLog.i("RP", "需要回避的UID集 : needAvoidRoadUIDLst = uid:" + uid.UID + "cellid" + uid.CellID);
        }
        if (routePlanApi != null && needAvoidRoadUIDLst != null && needAvoidRoadUIDLst.size() > 0) {
            CldTask.execute(new Runnable() {

                @Override
                public void run() {
                    List<HPRoadUID> olderAvoidRoadUIDLst = CldRoute.getAvoidRoadUIDs();// 最开始的UID集
                    List<HPRoadUID> currNeedAvoidUIDs = new ArrayList<HPRoadUID>();
                    if (needAvoidRoadUIDLst.size() <= 1) {
                        currNeedAvoidUIDs.add(needAvoidRoadUIDLst.get(0));
                    } else {
                        currNeedAvoidUIDs.add(needAvoidRoadUIDLst.get(0));
                        currNeedAvoidUIDs.add(needAvoidRoadUIDLst.get(needAvoidRoadUIDLst.size() - 1));
                    }
                    // At most 20 previously avoided roads are allowed; reaching that limit fails
                    // with -2 before anything changes.
                    if (olderAvoidRoadUIDLst.size() >= 20) {
                        if (avoidRoadListener != null) {
                            avoidRoadListener.onAvoidFail(-2);
                        }
                        isCancellingPlan = false;
                        return;
                    }
                    // Requested UIDs that are already avoided are dropped by UID match; if none
                    // remain, the request fails with -3 and no replan happens.
                    if (currNeedAvoidUIDs.size() > 0) {
                        // 过滤之前已经回避过的道路，已经回避过的可以不进行操作
                        int allAvoidCount = olderAvoidRoadUIDLst.size();
                        for (int m = 0; m < allAvoidCount; m++) {
                            HPRoadUID tempUID1 = olderAvoidRoadUIDLst.get(m);
                            for (int k = 0; k < currNeedAvoidUIDs.size(); k++) {
                                HPRoadUID tempUID2 = currNeedAvoidUIDs.get(k);
                                int uid1 = tempUID2.UID;
                                int uid2 = tempUID1.UID;
                                if (uid1 == uid2) {
                                    currNeedAvoidUIDs.remove(k);// 过滤已经之前回避过的UID，不提交进行避让
                                    break;
                                }
                            }
                            if (currNeedAvoidUIDs.size() <= 0) {
                                break;
                            }
                        }
                    }
                    if (currNeedAvoidUIDs.size() > 0) {
                        olderAvoidRoadUIDLst.addAll(currNeedAvoidUIDs);
                        // The engine route is backed up first, so recover can restore it on any
                        // failure below.
                        CldRoute.routePlanApi.backup();
                        CldRoute.clearAvoidRoadUIDs();
                        for (HPRoadUID UID : olderAvoidRoadUIDLst) {
                            CldLog.i("RP", "去重等操作后传给引擎的UID集 : needAvoidRoadUIDLst = uid:" + UID.UID + "cellid" + UID.CellID);
                        }
                        // After a clear, the engine receives the full list of old and new UIDs.
                        int result = CldRoute.setAvoidRoadUIDs(olderAvoidRoadUIDLst);
                        if (result == 0) {
                            // Avoiding turns a multi-route result into single-route mode by
                            // dropping OP_MULT and zeroing multRouteMum.
                            if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                                planOption = planOption & ~RoutePlanOption.OP_MULT;
                                multRouteMum = 0;
                            }
                            int planResult = plan(getRoutePlanMode(), planOption);
                            HPRPErrorInfo errInfo = new HPRPErrorInfo();
                            routePlanApi.getErrorInfo(errInfo);
                            if (planResult == 0) {
                                // A successful replan is not enough: the new route must contain
                                // none of the avoided UIDs, otherwise the backup is recovered and
                                // -1 is reported.
                                boolean isSuccess = checkAvoidIsSucces(olderAvoidRoadUIDLst);
                                if (isSuccess) {
                                    if (avoidRoadListener != null) {
                                        avoidRoadListener.onAvoidSucess();
                                    }
                                } else {
                                    CldRoute.routePlanApi.recover();
                                    // Freight and waybill routes also restore the previous truck
                                    // limit data after a recover.
                                    if (RouteType.FREIGHT == routeType || RouteType.WAYBILL == routeType) {
                                        CldRouteLimit.getIns().recoverLastLmt();
                                    }
                                    if (null != avoidRoadListener) {
                                        avoidRoadListener.onAvoidFail(-1);
                                    }
                                }
                            } else {
                                CldRoute.routePlanApi.recover();
                                if (RouteType.FREIGHT == routeType || RouteType.WAYBILL == routeType) {
                                    CldRouteLimit.getIns().recoverLastLmt();
                                }
                                if (null != avoidRoadListener) {
                                    avoidRoadListener.onAvoidFail(planResult);
                                }
                            }
                            CldLog.i("rp", "回避：getRoutePlanMode()：" + getRoutePlanMode() + "planOption:" + planOption + "planResult：" + planResult);

                            List<HPRoadUID> tempAvoidRoadUIDs = CldRoute.getAvoidRoadUIDs();
                            for (HPRoadUID uid : tempAvoidRoadUIDs) {
                                CldLog.i("RP", "回避成功后的UID集 : needAvoidRoadUIDLst = uid:" + uid.UID + "cellid" + uid.CellID);
                            }
                        } else {
                            // 设置回避道路失败，恢复之前的回避操作
                            CldLog.i("RP", "setAvoidRoadUIDs : result = " + result);
                            CldRoute.routePlanApi.recover();
                            if (RouteType.FREIGHT == routeType || RouteType.WAYBILL == routeType) {
                                CldRouteLimit.getIns().recoverLastLmt();
                            }
                            if (null != avoidRoadListener) {
                                avoidRoadListener.onAvoidFail(result);
                            }
                        }

                        isCancellingPlan = false;
                    } else {
                        // 没有未回避的路线，不进行重算
                        if (null != avoidRoadListener) {
                            avoidRoadListener.onAvoidFail(-3);
                        }
                        isCancellingPlan = false;
                    }
                }
            });
        } else if (avoidRoadListener != null) {
            avoidRoadListener.onAvoidFail(-1);
        }
    }

    /**
     * 清除回避信息
     * @param cancleAvoidRoadListner 回避结果回调对象
     */
    public static void clearAvoidInfo(ICancelAvoidRoadListner cancleAvoidRoadListner) {
        // Runs on the caller thread: clears every avoid road UID and avoid point, then replans,
        // and sets the saved UID list back if planning fails. A multi-route option is replaced by
        // OP_REQUEST_TMC alone, so other bits such as avoid-congestion are dropped for the new
        // plan.
        mRoutePlaneType = RoutePlaneType.eCancleAvoid;
        int planResult = -1;
        List<HPRoadUID> allTimeLengthTemp = getAvoidRoadUIDs();
        int result = clearAvoidRoadUIDs();
        if (result == 0) {
            if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                planOption = RoutePlanOption.OP_REQUEST_TMC;
            }
            CldRoute.clearAvoid();
            planResult = plan(getRoutePlanMode(), planOption);
            if (planResult == 0) {
                // A single-route plan whose engine count is 0 while errInfo reports routes gets
                // alternative 1 selected.
                if ((planOption & RoutePlanOption.OP_MULT) != RoutePlanOption.OP_MULT) {
                    if (routePlanApi.getNumOfRoutes() == 0) {
                        HPRPErrorInfo errInfo = new HPRPErrorInfo();
                        routePlanApi.getErrorInfo(errInfo);
                        if (errInfo.routes > 0) {
                            int cond = getMulRouteIndexCondition(1, planMode);
                            routePlanApi.select(cond);
                        }
                    }
                }
                if (null != cancleAvoidRoadListner) {
                    cancleAvoidRoadListner.onCancelAvoidSucess();
                }
                CldRoute.saveParams();
            } else {
                setAvoidRoadUIDs(allTimeLengthTemp);
                if (null != cancleAvoidRoadListner) {
                    cancleAvoidRoadListner.onCancelAvoidFail(planResult);
                }
            }
            CldLog.i("RP", "cancleAvoidRoad : planResult = " + result);
        } else {
            CldLog.i("RP", "cancleAvoidRoad : result = " + result);
            // 取消回避道路，如果失败则还原回避操作
            setAvoidRoadUIDs(allTimeLengthTemp);
            if (null != cancleAvoidRoadListner) {
                cancleAvoidRoadListner.onCancelAvoidFail(result);
            }
        }
    }

    /**
     * 删除全部回避点后重算路线
     * @param cancleAvoidRoadListner 回避结果回调对象
     */
    public static void cancelAvoidPos(final ICancelAvoidRoadListner cancleAvoidRoadListner) {
        // Asynchronous: deletes the avoid points, replans and, on failure, sets back the avoid
        // road UIDs captured before the task was queued; the request type is recorded as eAvoid.
        mRoutePlaneType = RoutePlaneType.eAvoid;
        final List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
        if (routePlanApi != null) {
            CldTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            int planResult;
                            if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                                planOption = RoutePlanOption.OP_REQUEST_TMC;
                            }
                            routePlanApi.deleteAvoided((short) -1);
                            planResult = plan(getRoutePlanMode(), planOption);
                            if (planResult == 0) {
                                if ((planOption & RoutePlanOption.OP_MULT) != RoutePlanOption.OP_MULT) {
                                    if (routePlanApi.getNumOfRoutes() == 0) {
                                        HPRPErrorInfo errInfo = new HPRPErrorInfo();
                                        routePlanApi.getErrorInfo(errInfo);
                                        if (errInfo.routes > 0) {
                                            int cond = getMulRouteIndexCondition(1, planMode);
                                            routePlanApi.select(cond);
                                        }
                                    }
                                }
                                if (null != cancleAvoidRoadListner) {
                                    cancleAvoidRoadListner.onCancelAvoidSucess();
                                }
                                saveParams();
                            } else {
                                setAvoidRoadUIDs(allAvoidRoadUIDLst);
                                if (null != cancleAvoidRoadListner) {
                                    cancleAvoidRoadListner.onCancelAvoidFail(planResult);
                                }
                            }
                            CldLog.i("RP", "cancleAvoidRoad : planResult1 = " + planResult);
                            isCancellingPlan = false;
                        }
                    });
        } else {
            if (null != cancleAvoidRoadListner) {
                cancleAvoidRoadListner.onCancelAvoidFail(-1);
            }
        }
    }

    /**
     * 取消指定UID的回避道路
     * @param needCancleAvoidRoadUIDLst 要取消回避的UID集合
     * @param cancleAvoidRoadListner 回避结果回调对象
     */
    public static void cancleAvoidInfoByUids(final ArrayList<HPRoadUID> needCancleAvoidRoadUIDLst,
            final ICancelAvoidRoadListner cancleAvoidRoadListner) {
        // Removes the given UIDs from the avoided set and replans on a worker; each cancel entry
        // removes at most one matching avoided UID.
        mRoutePlaneType = RoutePlaneType.eCancleAvoid;
        if (routePlanApi != null && needCancleAvoidRoadUIDLst != null && needCancleAvoidRoadUIDLst.size() > 0) {
            final List<HPRoadUID> allAvoidRoadUIDLst = getAvoidRoadUIDs();
            // With nothing currently avoided, the avoided list is cleared and -1 is reported
            // without a replan.
            if (allAvoidRoadUIDLst.size() > 0 && needCancleAvoidRoadUIDLst.size() > 0) {
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        List<HPRoadUID> avoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();
                        avoidRoadUIDLstTemp.addAll(allAvoidRoadUIDLst);
                        int size = needCancleAvoidRoadUIDLst.size();
                        for (int i = 0; i < size; i++) {
                            HPRoadUID tempUID2 = needCancleAvoidRoadUIDLst.get(i);
                            for (int j = 0; j < avoidRoadUIDLstTemp.size(); j++) {
                                HPRoadUID tempUID1 = avoidRoadUIDLstTemp.get(j);
                                int uid1 = tempUID2.UID;
                                int uid2 = tempUID1.UID;
                                if (uid1 == uid2) {
                                    avoidRoadUIDLstTemp.remove(j);
                                    break;
                                }
                            }
                            if (avoidRoadUIDLstTemp.size() <= 0) {
                                break;
                            }
                        }
                        // If every avoided UID was cancelled, the engine list is simply cleared
                        // and result stays 0.
                        if (avoidRoadUIDLstTemp.size() > 0) {
                            CldRoute.clearAvoidRoadUIDs();
                            result = CldRoute.setAvoidRoadUIDs(avoidRoadUIDLstTemp);
                        } else {
                            CldRoute.clearAvoidRoadUIDs();
                        }
                        if (result == 0) {
                            int planResult;
                            if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                                planOption = RoutePlanOption.OP_REQUEST_TMC;
                            }
                            planResult = plan(getRoutePlanMode(), planOption);
                            if (planResult == 0) {
                                if ((planOption & RoutePlanOption.OP_MULT) != RoutePlanOption.OP_MULT) {
                                    if (routePlanApi.getNumOfRoutes() == 0) {
                                        HPRPErrorInfo errInfo = new HPRPErrorInfo();
                                        routePlanApi.getErrorInfo(errInfo);
                                        if (errInfo.routes > 0) {
                                            int cond = getMulRouteIndexCondition(1, planMode);
                                            routePlanApi.select(cond);
                                        }
                                    }
                                }
                                if (null != cancleAvoidRoadListner) {
                                    cancleAvoidRoadListner.onCancelAvoidSucess();
                                }
                            } else {
                                // 成功过滤回避的道路后重新规划路线失败，覆盖过滤前的规避道路UID集
                                setAvoidRoadUIDs(allAvoidRoadUIDLst);
                                if (null != cancleAvoidRoadListner) {
                                    cancleAvoidRoadListner.onCancelAvoidFail(planResult);
                                }
                            }
                            CldLog.i("RP", "cancleAvoidRoad : planResult1 = " + result);
                            List<HPRoadUID> tempAvoidRoadUIDs = CldRoute.getAvoidRoadUIDs();
                            for (HPRoadUID uid : tempAvoidRoadUIDs) {
                                CldLog.i("RP", "取消回避后的UID集 : needAvoidRoadUIDLst = uid:" + uid.UID + "cellid" + uid.CellID);
                            }
                        } else {
                            // 过滤回避的道路后失败，覆盖之前历史道路原始UID集
                            CldLog.i("RP", "cancleAvoidRoad : result1 = " + result);
                            setAvoidRoadUIDs(allAvoidRoadUIDLst);
                            if (null != cancleAvoidRoadListner) {
                                cancleAvoidRoadListner.onCancelAvoidFail(result);
                            }
                        }
                        isCancellingPlan = false;
                    }
                });
            } else {
                clearAvoidRoadUIDs();
                if (cancleAvoidRoadListner != null) {
                    cancleAvoidRoadListner.onCancelAvoidFail(-1);
                }
            }
        } else {
            if (null != cancleAvoidRoadListner) {
                cancleAvoidRoadListner.onCancelAvoidFail(-1);
            }
        }
    }

    /**
     * 获取两点之间的所有UID(startPos --> endPos)
     * @param startPos 起点
     * @param endPos 终点
     * @return 两点之间的所有UID
     */
    public static ArrayList<HPRoadUID> getRoadUids(int startPos, int endPos) {
        // Allocates a 1024-entry buffer, lets the engine report how many entries it filled, and
        // drops entries whose CellID and UID are both zero.
        ArrayList<HPRoadUID> rdUIds = new ArrayList<HPRoadUID>();
        HPRoadUID[] roadUIDList = new HPRoadUID[ONE_ROAD_MAX_UIDS_NUM];
        for (int i = 0; i < ONE_ROAD_MAX_UIDS_NUM; i++) {
            roadUIDList[i] = new HPRoadUID();
        }
        final HPLongResult resCount = new HPLongResult();
        resCount.setData(ONE_ROAD_MAX_UIDS_NUM);
        int result = getRoadUids(startPos, endPos, roadUIDList, resCount);
        CldLog.i(TAG, " CldRoute.getRoadUids ret:" + result);
        for (int i = 0; i < resCount.getData(); i++) {
            HPRoadUID roadUid = roadUIDList[i];
            if (roadUid != null && (roadUid.CellID != 0 || roadUid.UID != 0)) {
                rdUIds.add(roadUid);
            }
        }
        return rdUIds;
    }

    /**
     * The caller sets resCount to the buffer size beforehand and reads the filled count from it
     * afterwards, as the overload above does.
     */
    public static int getRoadUids(int startPos, int endPos, HPRoadUID RoadUIDs[], HPLongResult resCount) {
        int result = -1;
        result = routePlanApi.getUIDs(startPos, endPos, RoadUIDs, resCount);
        return result;
    }

    /**
     * Finds the range of route detail indexes that a link list covers. The first link maps to its
     * first unique link id and the last link to its last one, and detail links are scanned from
     * index 0 until the end id is found. Returns 0 with both indexes set, or -1 when the list is
     * empty, either id is missing, or the end id appears before the start id.
     */
    private static int getDetailIndexRangeByLink(List<HPRPLink> list, HPIntResult startIndex, HPIntResult endIndex) {
        int maxNum = 20;
        int retStart = -1, retEnd = -1;
        HPUniqueLinkId endUniLinkId = null;
        HPUniqueLinkId startUniLinkId = null;

        HPUniqueLinkId lUniLinkId[] = new HPUniqueLinkId[maxNum];
        HPLongResult getNum = new HPLongResult();

        int linkCount = list.size();
        if (linkCount > 0) {
            // 起点
            HPRPLink startHPLink = list.get(0);

            // 获取起点对应的linkId
            for (int i = 0; i < maxNum; i++) {
                lUniLinkId[i] = new HPUniqueLinkId();
            }
            getNum.setData(maxNum);
            routePlanApi.getDetailUniLinks(startHPLink.CellID, startHPLink.DistrictOrder, startHPLink.LinkID, lUniLinkId, getNum);

            if (getNum.getData() > 0) {
                // 只取对应数组中的第一个
                startUniLinkId = lUniLinkId[0];
                // Replaced because startUniLinkId refers to this array element, which the second
                // engine query would otherwise overwrite.
                lUniLinkId[0] = new HPUniqueLinkId();
            }

            // 终点 
            getNum.setData(maxNum);
            HPRPLink endHPLink = list.get(linkCount - 1);
            routePlanApi.getDetailUniLinks(endHPLink.CellID, endHPLink.DistrictOrder, endHPLink.LinkID, lUniLinkId, getNum);

            if (getNum.getData() > 0) {
                // 只取对应数组中的最后一个
                endUniLinkId = lUniLinkId[getNum.getData() - 1];
            }

            // 获取路线中详情是否存在对应的linkId
            int index = 0;
            if (startUniLinkId != null && endUniLinkId != null) {
                HPUniqueLinkId tmpUniLinkId = new HPUniqueLinkId();
                // The scan ends when the engine returns non-zero for an index.
                while (routePlanApi.getDetailUniLinkByIndex(index, tmpUniLinkId) == 0) {
                    if (retStart == -1 && tmpUniLinkId.CellID == startUniLinkId.CellID && tmpUniLinkId.LinkID == startUniLinkId.LinkID && tmpUniLinkId.DistrictOrder == startUniLinkId.DistrictOrder) {
                        retStart = index;
                    }

                    if (tmpUniLinkId.CellID == endUniLinkId.CellID && tmpUniLinkId.LinkID == endUniLinkId.LinkID && tmpUniLinkId.DistrictOrder == endUniLinkId.DistrictOrder) {
                        retEnd = index;
                        break;
                    }
                    index++;
                }
            }
        }

        if (retStart >= 0 && retEnd >= 0) {
            startIndex.setData(retStart);
            endIndex.setData(retEnd);
            return 0;
        }
        return -1;
    }

    /**
     * 获取指定长度的所有路段信息(从起点行驶到此段長度)
     * @param pathLength 指定长度
     * @param precision 精确度(米)
     * @return 所有路段信息
     */
    public static List<HPRPLink> getLinksByDistance(int pathLength, int precision) {
        // Walks links segment by segment from the route start, keeping links whose cumulative end
        // lies beyond pathLength and stopping once the sum passes pathLength + precision. For
        // example, lengths 100, 200 and 300 with pathLength 250 and precision 100 give sums 100
        // (skipped), 300 (kept) and 600 (kept, then stop).
        List<HPRPLink> list = new ArrayList<HPRPLink>();
        int sumLength = 0;
        int errCode;
        short segIndex = 0, linkIndex = 0;

        HPRPLink hpLink;
        while (true) {
            hpLink = new HPRPLink();
            errCode = routePlanApi.getLinkByIndex(segIndex, linkIndex, hpLink);
            if (errCode == 0) {
                sumLength += hpLink.Length;
                if (sumLength > pathLength) {
                    list.add(hpLink);
                }
                if (sumLength > pathLength + precision) {
                    break;
                }
                linkIndex++;
            } else if (errCode == -2) {
                segIndex++;
                linkIndex = 0;
            } else if (errCode == -1) {
                break;
            }
        }
        return list;
    }

    /**
     * 获取道路shape点
     * @param listLink 指定link
     * @param list shape点
     * @return shape点个数
     */
    public static int getRoadShapePointsByLink(List<HPRPLink> listLink, List<HPWPoint> list) {
        // Appends the shape points of every detail index in the range found for listLink, up to
        // 200 per index. Returns the list size, which includes any points the list already held.
        HPIntResult intResultStartIndex = new HPIntResult();
        HPIntResult intResultEndIndex = new HPIntResult();
        int size = 200;

        HPWPoint[] lPts = new HPWPoint[size];
        HPLongResult getNum = new HPLongResult();

        int ret = getDetailIndexRangeByLink(listLink, intResultStartIndex, intResultEndIndex);
        if (ret == 0) {
            int startIndex = intResultStartIndex.getData();
            int endIndex = intResultEndIndex.getData();

            for (int i = 0; i < size; i++) {
                lPts[i] = new HPWPoint();
            }

            while (startIndex <= endIndex) {
                getNum.setData(size);
                routePlanApi.getShapePointsByDetailIndex(startIndex, lPts, getNum);

                for (int j = 0; j < getNum.getData(); j++) {
                    list.add(lPts[j]);
                    // Each copied point is replaced by a fresh object because the list keeps the
                    // reference and the next engine call refills the array.
                    lPts[j] = new HPWPoint();
                }
                startIndex++;
            }
        }

        return list.size();
    }

    /**
     * 根据UID获取道路shape点
     * @param uid UID
     * @param lPoints WPoints点
     * @param GetPtNum
     * @return 回调状态
     */
    public static int getRoadUShapePointByUid(HPRoadUID uid, HPWPoint lPoints[], HPLongResult GetPtNum) {
        int ret;
        ret = routePlanApi.getShapePointsOfRoadUID(uid, lPoints, GetPtNum);
        return ret;
    }

    /**
     * 根据UID获取道路shape点
     * @param useUids uids信息
     * @param ulRoadNum 个数
     * @param numShapes shape点个数
     * @param GetPtNum 返回个数
     * @return 回调状态
     */
    public static int getShapePointsOfRoadUIDEx2(HPRoadUID useUids[], int ulRoadNum, int numShapes[], HPLongResult GetPtNum) {
        return routePlanApi.getShapePointsOfRoadUIDEx2(useUids, ulRoadNum, numShapes, GetPtNum, -1);
    }

    /**
     * 根据某点获取最近的道路UID
     * @param lPoint 查询点(Map)
     * @param threshold 路点查询阈值
     * @return road的UID
     */
    public static HPRoadUID getNearestRoadUIDByPoint(HPWPoint lPoint, int threshold) {
        HPRoadUID uid = new HPRoadUID();
        // While a plan or yawing replan runs, an empty UID is returned without asking the engine;
        // an engine error is only logged.
        if (isPlanningRoute() || isYawingReplanningRoute()) {
            return uid;
        }
        if (routePlanApi != null) {

            int ret = routePlanApi.getNearestRoadUIDByPoint(lPoint, threshold, uid);
            if (ret != 0) {
                CldLog.i("RP", "Route:getNearestRoadUIDByPoint Exception!");
            }
        }

        return uid;
    }

    /**
     * 获取所有地图避让过的Road
     * @return road的UIDs
     */
    public static List<HPRoadUID> getAvoidRoadUIDs() {
        // Returns a new list of at most 30 UIDs; an engine error or a zero count gives an empty
        // list, which callers treat as nothing avoided.
        List<HPRoadUID> list = new ArrayList<HPRoadUID>();
        if (routePlanApi != null) {
            int maxNum = ONE_UID_MAX_SHAPES_NUM;
            HPRoadUID roadUID[] = new HPRoadUID[maxNum];
            for (int i = 0; i < maxNum; i++) {
                roadUID[i] = new HPRoadUID();
            }
            HPLongResult getNum = new HPLongResult();
            getNum.setData(maxNum);
            routePlanApi.getARoadUIDs(roadUID, getNum);
            if (getNum.getErrorCode() != 0 || getNum.getData() <= 0) {
                return list;
            }

            for (int i = 0; i < getNum.getData(); i++) {
                list.add(roadUID[i]);
            }
        }

        return list;
    }

    /**
     * 设置避让道路
     * @param avoidRoadUIDLst Road的UID集合
     * @return 0:成功
     *             -1:失败
     */
    protected static int setAvoidRoadUIDs(List<HPRoadUID> avoidRoadUIDLst) {
        // The engine receives copies that hold only UID and CellID. An empty list clears the set
        // and returns 0, while a null list or missing engine returns -1.
        int result = -1;
        if (routePlanApi == null || avoidRoadUIDLst == null) {
            return result;
        }
        if (avoidRoadUIDLst.size() > 0) {
            HPRoadUID tempUID;
            int size1 = avoidRoadUIDLst.size();
            HPRoadUID[] rdUID = new HPRoadUID[size1];
            for (int i = 0; i < avoidRoadUIDLst.size(); i++) {
                tempUID = avoidRoadUIDLst.get(i);
                rdUID[i] = new HPRoadUID();
                rdUID[i].UID = tempUID.UID;
                rdUID[i].CellID = tempUID.CellID;
            }

            result = CldRoute.routePlanApi.setARoadUIDs(rdUID, (short) size1, (short) 1);
        } else {
            clearAvoidRoadUIDs();
            result = 0;
        }
        return result;
    }

    /**
     * 清除地图避让Road
     * @return 引擎返回值
     */
    public static int clearAvoidRoadUIDs() {
        int avoidRoadUIDs = 0;
        if (routePlanApi != null) {
            // Clearing is done by setting an empty UID array with a count of 0.
            avoidRoadUIDs = CldRoute.routePlanApi.setARoadUIDs(null, (short) 0, (short) 1);
        }
        return avoidRoadUIDs;
    }

    /**
     * 清除之前计算的路线
     */
    public static void clearRoute() {
        // Clears the planned route and every plan parameter, saves the cleared state and resets
        // the single-route defaults, all under the routePlanApi monitor. An imported route is left
        // untouched, and an unselected multi-route result gets alternative 1 selected first.
        if (routePlanApi == null) {
            return;
        }
        synchronized (routePlanApi) {
            if (routePlanApi != null) {
                boolean ispl = isPlannedRoute();
                if (isImportRoute) {
                    return;
                }
                if (ispl && getNumOfMulRoute() > 0 && !isMulRouteSelected()) {
                    selectMulRoute(1);
                }
                // Engines with the 2 init flag clear truck limit data along with the route.
                if ((CldEngine.getInstance().enginInitType & 2) == 2) {
                    CldRouteLimit.getIns().clearRoute();
                }
                CldRoute.routePlanApi.clearRoute();
                CldRoute.routePlanApi.clearParams(255);// 清除全部计算参数
                CldRoute.routePlanApi.saveParams();// 写入配置信息
                resetCurRouteParams();
            }
        }
    }

    /**
     * 获取路径规划时的网络状态(0 为离线和 1为在线)
     */
    public static int getRoutePlanNetMode() {
        // Without an engine the mode reads as online (1).
        if (routePlanApi != null) {
            return routePlanApi.getOnlineType();
        }
        return 1;
    }

    /**
     * 设置路径规划时的网络状态
     * @param netMode
     * @return 引擎返回值，-1:未初始化
     */
    public static int setRoutePlanNetMode(int netMode) {
        int ret = -1;
        if (routePlanApi != null) {
            // Returns the engine result of the switch, or -1 without an engine.
            ret = routePlanApi.switchOnline(netMode);
            return ret;
        }
        return ret;
    }

    /**
     * 获取路线规划方式
     */
    public static int getRoutePlanMode() {
        // 切换模式
        if (planMode == RoutePlanMode.MOD_ALL) {
            return selectMode;
        }

        return planMode;
    }

    /**
     * 获取上次路线规划使用的参数
     */
    public static RoutePlanParam getLastRoutePlanParam() {
        return lastRoutePlanParam;
    }

    public static RoutePlanParam getCurrRoutePlanParam() {
        return currRoutePlanParam;
    }

    public static void addCurrentRoutePass(HPRPPosition curNaviPos) {
        currentPasses.add(curNaviPos);
    }

    public static void clearCurrentRoutePasses() {
        currentPasses.clear();
    }

    /**
     * Returns the live list, so changes made by callers show up in later reads.
     */
    public static ArrayList<HPRPPosition> getCurrentRoutePasses() {
        return currentPasses;
    }

    /**
     * 写入配置信息
     */
    public static void saveParams() {
        if (routePlanApi != null) {
            routePlanApi.saveParams();
        }
    }

    /**
     * 释放资源
     */
    public static void unInit() {
        // Only drops the yawing lock; engine references and flags are left as they are.
        syncLock = null;
    }

    /**
     * 反算路线
     * @param routePlanParam 相关导航的参数
     * @param routePlanListener 反转路线的回调
     */
    public static void reverseRoute(final RoutePlanParam routePlanParam,
            final IRoutePlanListener routePlanListener) {
        // Reverses the route on a worker. The engine's pass and avoid points are read into local
        // lists and then cleared together with the avoid road UIDs. The route is then reversed
        // from routePlanParam.start to its destination in the resolved net mode. On failure the
        // route is cleared; on success alternative 1 is selected when the caller's errInfo reports
        // routes.
        final HPRPPosition reverseStartBak = routePlanParam.start;
        final HPRPPosition destination = routePlanParam.destination;
        final int planMode = routePlanParam.planMode;
        final int planNetMode = routePlanParam.planNetMode;
        final HPRPErrorInfo errInfo = routePlanParam.errInfo;
        mRoutePlaneType = RoutePlaneType.eReverse;
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                boolean isCloseDialog = false;
                int result = -1;
                isNeedOnline2OffLine = false; //偏航管理，联网转离线
                // Unlike normalRoutePlan, the planning flag is raised inside the worker, so
                // isPlanningRoute can still read false just after this method returns.
                CldRoute.setPlanningRoute(true);
                routePlanListener.onRoutePlanStart();

                // 缓存途经点和回避点
                ArrayList<HPRPPosition> tempPassLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                ArrayList<HPRPPosition> tempAvoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                int numOfPass = CldRoute.getNumOfPass();
                for (int i = 0; i < numOfPass; i++) {
                    HPRPPosition tmpPt = CldRoute.getPass(i);
                    tempPassLst.add(tmpPt);
                }
                int numOfAvoid = CldRoute.getNumOfAvoid();
                for (int i = 0; i < numOfAvoid; i++) {
                    HPRPPosition tmpPt = CldRoute.getAvoid(i);
                    tempAvoidLst.add(tmpPt);
                }

                CldRoute.clearPass();
                CldRoute.clearAvoid();
                // 设置起点
                CldRoute.setStart(reverseStartBak);// 起点设置为反转路线时的起点
                if (isPrintLog) {
                    CldLog.i("RP", "start : reverseStartBak.x = " + reverseStartBak.getPoint().x);
                    CldLog.i("RP", "start : reverseStartBak.Y = " + reverseStartBak.getPoint().y);
                    CldLog.i("RP", "start : reverseStartBak.name = " + reverseStartBak.uiName);
                    CldLog.i("RP", "destination : destination.X = " + destination.getPoint().x);
                    CldLog.i("RP", "destination : destination.Y = " + destination.getPoint().y);
                    CldLog.i("RP", "destination : destination.name = " + destination.uiName);
                    CldLog.i("RP", "planMode = " + planMode);
                    String startKCode = HPAppEnv.getSysEnv().getCommonAPI()
                            .worldToKCode(reverseStartBak.getPoint());
                    String desKCode = HPAppEnv.getSysEnv().getCommonAPI().worldToKCode(destination.getPoint());
                    CldLog.d("RP", "Start - " + startKCode);
                    CldLog.d("RP", "Dest - " + desKCode);
                }
                // 设置终点
                CldRoute.setDestination(destination);
                clearAvoidRoadUIDs();
                CldRoute.resetCurRouteParams();// 清理计算参数恢复多路线为单路线模式(算路于切换车型存在时序问题)
                switch (planNetMode) {
                // 离线优先
                case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
                    if (CldRoute.isCanOffLineCalc(routePlanParam)) {
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                    } else {
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                    }
                    break;
                // 在线优先
                case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
                    if (!CldPhoneNet.isNetConnected()) {
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                    } else {
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                    }
                    break;
                case RoutePlanNetMode.NET_MODE_ONLINE:
                case RoutePlanNetMode.NET_MODE_OFFLINE:
                    CldRoute.setRoutePlanNetMode(planNetMode);
                    break;
                default:
                    break;
                }

                // When online was chosen but there is no network, the engine route is cleared
                // before switching to offline.
                if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
                    // 如果手机无网，则在线转离线算路
                    if (!CldPhoneNet.isNetConnected()) {
                        CldRoute.routePlanApi.clearRoute();
                        CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                        CldLog.i("RP", "无网络，将在线切到离线！");
                    }
                }

                CldLog.i("RP", "HPRPOption：" + planOption);

                // The plan mode is passed as the reverse flag.
                result = reverse(planMode);
                if (result != 0) {
                    if (errInfo != null) {
                        routePlanApi.getErrorInfo(errInfo);
                        CldLog.i("RP", "在线计算错误：errInfo.lRpRet:" + errInfo.lRpRet);
                        CldLog.i("RP", "在线计算错误：errInfo.ret:" + errInfo.ret);
                    }
                    // A failure caused by a user cancel is reported as a cancel rather than a
                    // failure.
                    isCloseDialog = isUsrCancelPlan;
                    CldRoute.clearRoute();
                } else {
                    if (errInfo != null) {
                        routePlanApi.getErrorInfo(errInfo);
                        if (errInfo.routes > 0) {
                            selectMulRoute(1);
                        }
                    }
                    isCloseDialog = false;
                }
                if (isPrintLog) {
                    CldLog.i("RP", "planRoute : result1 = " + result);
                }

                // 设置标志,表示当前不处于计算路线中
                CldRoute.setPlanningRoute(false);
                // 写入配置信息
                CldRoute.saveParams();
                if (null != routePlanListener) {
                    if (isUserCancelPlan() || isCloseDialog) {
                        isCancellingPlan = false;
                        routePlanListener.onRoutePlanCancle();
                    } else if (result == 0) {
                        routePlanListener.onRoutePlanSucess();
                    } else {
                        routePlanListener.onRoutePlanFail(result);
                    }
                }
                isCancellingPlan = false;
            }
        });
    }

    public static int getSelectMode() {
        return selectMode;
    }

    public static void setSelectMode(int selectMode) {
        CldRoute.selectMode = selectMode;
    }

    /**
     * Reads the condition bits of the alternative at index: MOD_MIN_TIME takes precedence over
     * MOD_LESS_HIGHWAY, and anything else is reported as MOD_RECOMMEND. For example, bits 2|16 =
     * 18 give MOD_MIN_TIME.
     */
    public static int getPlanModeOfMulRouteByIndex(int index, boolean isOffLine) {
        HPLongResult result = new HPLongResult();
        HPLongResult cost = new HPLongResult();
        routePlanApi.getEachConditionByIdx(index, result, cost);
        if ((result.getData() & RoutePlanMode.MOD_MIN_TIME) == RoutePlanMode.MOD_MIN_TIME) {
            return RoutePlanMode.MOD_MIN_TIME;
        }
        if ((result.getData() & RoutePlanMode.MOD_LESS_HIGHWAY) == RoutePlanMode.MOD_LESS_HIGHWAY) {
            return RoutePlanMode.MOD_LESS_HIGHWAY;
        }
        return RoutePlanMode.MOD_RECOMMEND;
    }

    public static boolean isOfflineMulRoute() {
        int planNetMode = CldRoute.getRoutePlanNetMode();
        return planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE
                && (planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT;
    }

    public static boolean isOfflineRoute() {
        int planNetMode = CldRoute.getRoutePlanNetMode();
        return planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE;
    }

    public static boolean isOnlineRoute() {
        int planNetMode = CldRoute.getRoutePlanNetMode();
        return planNetMode == RoutePlanNetMode.NET_MODE_ONLINE;
    }

    public static boolean isMulRoute() {
        return (planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT;
    }

    /**
     * 多路径规划(后台同步跟驾驶路线一起规划,算路未道路选择时执行)
     */
    public static int mulRouteCachePlanSync() {
        // Like mulRouteCachePlan, but it uses getRoutePlanMode, so a MOD_ALL plan re-runs with
        // selectMode.
        int result = -1;
        int mulNum = getNumOfMulRoute();
        if (mulNum > 0) {
            isSelectMulRoute = false;
            if (mulNum > 1) {
                result = plan(getRoutePlanMode(), planOption, RoutePlanOption.OP_USER_RECOVER);
            }
        }
        return result;
    }

    /**
     * 获取给定方案索引下的算路综述
     * @param routeIdx
     * @return
     */
    public static RouteOverview getRouteMainRoadSimpleDescEx(int routeIdx, int routeTagTimes) {
        // When no alternative is selected yet, it selects routeIdx, reads the road description,
        // toll total, traffic lights (online only) and tag, then re-plans with
        // mulRouteCachePlanSync to return to unselected alternatives. When one is already
        // selected, the current route is described whatever routeIdx says.
        long start = System.currentTimeMillis();
        long planSyncTime = System.currentTimeMillis();
        CldLog.i("hy268_performance_hmi","getRouteMainRoadSimpleDescEx_start:routeIdx="+routeIdx+",isSelectMulRoute(isSelectMulRouteTemp)="+isSelectMulRoute);
        RouteOverview info = new RouteOverview();
        // 多方案
        boolean isSelectMulRouteTemp = CldRoute.isSelectMulRoute;
        if (!isSelectMulRouteTemp) {// 如果还未选中过这次方案，先选择这个方案
            selectMulRoute(routeIdx);
            if ((CldEngine.getInstance().enginInitType & 2) == 2) {
                // routeIdx is 1-based, so truck limits are rebuilt for the 0-based index.
                CldRouteLimit.getIns().createLmt(planMode, planOption, routeIdx - 1);
            }
        }
    
        info.routeDesc = getRouteMainRoadSimpleDescEx(routeTagTimes);
        info.routeCost = CldGuide.getTollRoadTotal();
        if (CldRoute.isOnlineRoute()) {
            info.trafficLightNum = CldGuide.getTrafficLightNum();
        }
        if ((CldEngine.getInstance().enginInitType & 2) != 2) {
            info.routeTag = getRouteTag(routeIdx, null);// 确定方案描述
        }
    
        // 规划同步回来
        if (!isSelectMulRouteTemp) {
            mulRouteCachePlanSync();
        }
        long planSyncTimeEnd = System.currentTimeMillis();
        CldLog.i("hy268_performance_hmi","getRouteMainRoadSimpleDescEx:PlanSync kill=" + (planSyncTimeEnd - planSyncTime));
        CldLog.i("hy268_performance_hmi","getRouteMainRoadSimpleDescEx_end total kill=" + (System.currentTimeMillis() - start));
        return info;
    }

    /**
     * 描述根据规则返回算路模式的名称
     * @param index 基础值
     * @return 限行较少 避开限行 高速优先 少走高速 推荐路线
     */
    public static String getRouteTag(final int index, String routeTag) {
        return getRouteTag(index, routeTag, -1, -1);
    }

    /**
     * Chooses the label for a 1-based alternative. Without a multi-route option or any tag, the
     * label comes from the highway-limit flag or the stored preference. With a tag, limit tags
     * that would repeat become 方案 plus a Chinese numeral, and highway tags that contradict the
     * route's highway distance become 推荐路线. The result is also stored in routeDescs.
     */
    public static String getRouteTag(final int index, String routeTag, int highWayDis, int highWayTime) {
        HPString dscWithHPTag = new HPString();
        HPLongResult jumpNum = new HPLongResult();
        HPLongResult expressCost = new HPLongResult();
        if (isMulRoute()) {// 多路径
            // A tag supplied by the caller replaces the engine lookup, as setMulRouteDesc does.
            if (!TextUtils.isEmpty(routeTag)) {
                dscWithHPTag.setData(routeTag);
            } else {
                routePlanApi.getAttributesByIndex(index, dscWithHPTag, jumpNum, expressCost);
            }
            routeTag = dscWithHPTag.getData();
        } else {
            routeTag = null;
        }
        if (TextUtils.isEmpty(routeTag)) {// 无多路径 默认取设置偏好
            if ((CldEngine.getInstance().enginInitType & 2) == 2 && CldRouteLimit.getIns().isForbiddenHightway()) {
                return "不走高速";
            } else if (CldSetting.getInt(PREFERENCE, RoutePlanMode.MOD_RECOMMEND) == RoutePlanMode.MOD_MIN_TIME) {
                return "高速优先";
            } else if (CldSetting.getInt(PREFERENCE, RoutePlanMode.MOD_RECOMMEND) == RoutePlanMode.MOD_LESS_HIGHWAY) {
                return "少走高速";
            } else {
                return "推荐路线";
            }
        }
        int finalIndex = index - 1;
        if (finalIndex < 0) {
            finalIndex = 0;
        }
        // Numerals for 1 to 10, indexed by finalIndex.
        String[] daxie = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
        dscWithHPTag.setData(routeTag);
        if ((CldEngine.getInstance().enginInitType & 2) == 2) {
            // 避开限行 becomes a numbered plan name when more than one alternative has no limits.
            if ("避开限行".equals(routeTag)) {
                int sameCount = 0;
                for (int i = 0; i < multRouteMum; i++) {
                    if (CldRouteLimit.getIns().getRouteAtt(i).getRouLimitList(true).size() == 0) {
                        sameCount++;
                    }
                }
                if (sameCount > 1) {
                    dscWithHPTag.setData("方案" + daxie[finalIndex]);// 避免情况过于相同
                }
            } else if ("限行较少".equals(routeTag)) {
                // 限行较少 keeps its tag only on the alternative with the fewest limits; for example,
                // limit counts 3, 1 and 2 let index 1 keep it while indexes 0 and 2 get numbered
                // names.
                int min = Integer.MAX_VALUE, minIndex = -1;
                for (int i = 0; i < multRouteMum; i++) {
                    RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt(i);
                    if (routeAtt.lstLimit.size() < min) {
                        min = routeAtt.lstLimit.size();
                        minIndex = i;
                    }
                }
                if (minIndex != -1 && minIndex != finalIndex) {
                    dscWithHPTag.setData("方案" + daxie[finalIndex]);// 避免情况过于相同
                }
            }

        }
        if ("不走高速".equals(routeTag)) {
            HPLongResult longDis = new HPLongResult();
            HPLongResult longTime = new HPLongResult();
            // Highway values passed in skip the guidance query; -1 in either of them means the
            // current route is queried.
            if (highWayDis == -1 || highWayTime == -1) {
                CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getHighWayTotalDistanceAndTime(longDis, longTime);
            } else {
                longDis.setData(highWayDis);
                longTime.setData(highWayTime);
            }
            if (longDis.getData() > 0) {
                dscWithHPTag.setData("推荐路线");
            }
        } else if ("高速优先".equals(routeTag)) {
            HPLongResult longDis = new HPLongResult();
            HPLongResult longTime = new HPLongResult();
            if (highWayDis == -1 || highWayTime == -1) {
                CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getHighWayTotalDistanceAndTime(longDis, longTime);
            } else {
                longDis.setData(highWayDis);
                longTime.setData(highWayTime);
            }
            if (longDis.getData() == 0) {
                dscWithHPTag.setData("推荐路线");
            }
        }
        // If this or an earlier alternative already carries the adjusted label in routeDescs, the
        // original tag is used instead; the first alternative tagged 推荐路线 skips this check.
        int flag = 0;
        if (!(finalIndex == 0 && routeTag.equals("推荐路线"))) {
            for (int i = 0; i < multRouteMum && i <= finalIndex; i++) {// 避免描述一样的太多
                if (CldRoute.routeDescs[i] == null) {
                    continue;
                }
                if (dscWithHPTag.getData().equals(CldRoute.routeDescs[i].routeTag)) {
                    flag++;
                }
            }
        }
        if (flag > 0) {
            dscWithHPTag.setData(routeTag);
        }

        if (routeDescs != null && (finalIndex < routeDescs.length) && routeDescs[finalIndex] != null) {
            routeDescs[finalIndex].routeTag = dscWithHPTag.getData();
        }
        return dscWithHPTag.getData();
    }

    /**
     * 获取给定方案的到达时间
     * @param index 方案索引
     */
    public static long getETATime(int index) {

        // Returns the jumpNum output of getAttributesByIndex for that alternative, narrowed to
        // int.
        HPString dscWithHPTag = new HPString();
        HPLongResult jumpNum = new HPLongResult();
        HPLongResult expressCost = new HPLongResult();
        routePlanApi.getAttributesByIndex(index, dscWithHPTag, jumpNum, expressCost);
        return (int) jumpNum.getData();
    }

    /**
     * Builds one item per guidance detail entry except the last, because each item's length is the
     * next entry's lLength minus its own; for example, lLength values 0, 800 and 2000 give items
     * of 800 and 1200.
     */
    protected static ArrayList<RouteDetailItem> createHmiGdRdGroup() {
        int itemCount = CldGuide.getNumOfRouteDetailItem();
        ArrayList<RouteDetailItem> rdGroupList = new ArrayList<RouteDetailItem>();
        HPGuidanceAPI guidanceAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        /** 末段落不参与计算，长度取与下一段落的差值 */
        for (int i = 0; i < itemCount - 1; i++) {
            HPGDRDInfo curGdrdItem = new HPGDRDInfo();
            HPGDRDInfo nxtGdrdItem = new HPGDRDInfo();

            guidanceAPI.getRDItem(i, curGdrdItem);
            guidanceAPI.getRDItem(i + 1, nxtGdrdItem);

            RouteDetailItem rdrdItem = new RouteDetailItem();
            rdrdItem.hpRdItem = curGdrdItem;
            rdrdItem.orgRdIndex = i;

            String roadName = curGdrdItem.uiName;
            // Names are cut before the first '<' when both angle brackets appear, so 'Ring Rd<x>'
            // becomes 'Ring Rd'.
            if (!TextUtils.isEmpty(roadName) && roadName.contains("<") && roadName.contains(">")) {
                roadName = roadName.substring(0, roadName.indexOf("<"));
            }
            rdrdItem.roadName = roadName;

            rdrdItem.roadLen = nxtGdrdItem.lLength - curGdrdItem.lLength;
            rdGroupList.add(rdrdItem);
        }
        return rdGroupList;
    }

    /**
     * Joins up to routeShowNum distinct road names with arrows. Names are picked in the order
     * RouteDetailItemComparator sorts the items, and their detail indexes then go through
     * CldNaviUtil.bubbleSort before joining. Empty names and 我的位置 are skipped, and fewer than two
     * detail entries give an empty string. Any exception is printed and also yields an empty
     * string.
     */
    public static String getRouteMainRoadSimpleDescEx(int routeShowNum) {
        try {
            // 关键道路 
            StringBuilder keyRoutRoadSimpleBuild = new StringBuilder();
            boolean bfirst = true;
            if (CldGuide.getNumOfRouteDetailItem() < 2) {
                return "";
            }
            ArrayList<RouteDetailItem> rdItems = createHmiGdRdGroup();
            ArrayList<RouteDetailItem> copyRouteDetailItems = new ArrayList<RouteDetailItem>();
            for (int i = 0; i < rdItems.size(); i++) {
                copyRouteDetailItems.add(rdItems.get(i));
            }
            Collections.sort(copyRouteDetailItems, new RouteDetailItemComparator());
            // UI表现分组存显
            int uiRdGrpIdxs[] = new int[routeShowNum];
            Arrays.fill(uiRdGrpIdxs, -1);
            int showMaxNum = routeShowNum;
            int index = 0;
            if (copyRouteDetailItems.size() < showMaxNum) {
                showMaxNum = copyRouteDetailItems.size();
            }
            for (int i = 0; i < copyRouteDetailItems.size(); i++) {
                int realIdx = -1;
                RouteDetailItem itemRDOrder = copyRouteDetailItems.get(i);
                if (!TextUtils.isEmpty(itemRDOrder.roadName) && !itemRDOrder.roadName.equals("我的位置")) {
                    for (int j = 0; j < rdItems.size(); j++) {
                        RouteDetailItem item = rdItems.get(j);
                        // Matching uses RouteDetailItem.equals, and the first matching original
                        // item supplies the index.
                        if (itemRDOrder.equals(item)) {
                            realIdx = j;
                            boolean same = false;
                            for (int k = 0; k < index; k++) {
                                if (rdItems.get(uiRdGrpIdxs[k]).roadName.equals(itemRDOrder.roadName)) {
                                    same = true;
                                    break;
                                }
                            }
                            if (same == true) {
                                continue;
                            }
                            uiRdGrpIdxs[index] = realIdx;
                            index++;
                            break;
                        }
                    }
                    if (index == showMaxNum) {
                        break;
                    }
                }
            }
            CldNaviUtil.bubbleSort(uiRdGrpIdxs);
            // The output loop covers at least three slots; unused slots hold -1 and are skipped.
            if (index < 3) {
                index = 3;
            }
            for (int ridx = 0; ridx < index; ridx++) {
                RouteDetailItem drdroad;
                int realIdx = -1;
                if (uiRdGrpIdxs[ridx] != -1) {
                    realIdx = uiRdGrpIdxs[ridx];
                    drdroad = rdItems.get(realIdx);
                    if (bfirst != true) {
                        keyRoutRoadSimpleBuild.append("→");
                    }
                    bfirst = false;
                    keyRoutRoadSimpleBuild.append(drdroad.roadName);
                }
            }
            rdItems.clear();
            copyRouteDetailItems.clear();
            return keyRoutRoadSimpleBuild.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the count directly, without rebuilding routeDescs.
     */
    public static void setMultRouteMum(int multRouteMums) {
        multRouteMum = multRouteMums;
    }

    protected static void setMulRouteDesc(int multRouteNums) {
        // Builds one overview per alternative with three road names each; every call selects an
        // alternative and then restores the alternatives.
        routeDescs = new RouteOverview[multRouteNums];
        for (int i = 0; i < multRouteNums; i++) {
            routeDescs[i] = getRouteMainRoadSimpleDescEx(i + 1, 3);
        }
        // Engines with the 2 init flag then replace each tag, using the truck limit tag and
        // highway info of that alternative.
        if ((CldEngine.getInstance().enginInitType & 2) == 2) {
            HPIntResult jumpNum = new HPIntResult();
            HPIntResult expressCost = new HPIntResult();
            for (int i = 0; i < multRouteNums; i++) {
                if (routeDescs[i] != null) {
                    String routeTagByIdx = CldRouteLimit.getIns().getRouteTagByIdx(i);
                    jumpNum.setData(0);
                    expressCost.setData(0);
                    CldRouteLimit.getIns().getRouteHwInfoByIdx(i, jumpNum, expressCost);
                    routeDescs[i].routeTag = getRouteTag(i + 1, routeTagByIdx, jumpNum.getData(), expressCost.getData());
                }
            }
        }
    }

    public static RouteOverview getMulRouteDesc(int selectRouteIdx) {
        // Index is 1-based; no overviews or an out-of-range index give null.
        if (routeDescs == null || routeDescs.length == 0 || selectRouteIdx <= 0 || selectRouteIdx > routeDescs.length) {
            return null;
        }
        return routeDescs[selectRouteIdx - 1];
    }

    /**
     * 获取路线上交通事件信息总数
     * @return
     */
    public static int getRouteTmcStateNum() {
        if (!isPlanningRoute() && !isYawingReplanningRoute()) {// 正在执行算路或偏航重算时不获取
            return routePlanApi.getRpRoadTMCStateNum();
        }
        return 0;
    }

    /**
     * 获取交通信息事件
     * @param idx 事件下标
     * @param distance 与起点的距离
     * @param naviMdTmcStateItem
     * @return
     */
    public static int getRouteTmcItem(int idx, HPLongResult distance, NaviMdRPRoadTmcStateItem naviMdTmcStateItem) {
        return routePlanApi.getRpRoadTMCStateItem(idx, distance, naviMdTmcStateItem);
    }

    /**
     * 偏航联网转离线的标识位
     * @return
     */
    public static boolean isYWOnline2Offline() {
        return isYWOnline2Offline;
    }

    public static void setYWOnline2Offline(boolean isYWOnline2offline) {
        isYWOnline2Offline = isYWOnline2offline;
    }

    /**
     * 偏航重算是否需要联网转离线
     * @return
     */
    public static boolean isNeedOnline2OffLine() {
        return isNeedOnline2OffLine;
    }

    /**
     * 判断是否是城市级数据
     */
    public static void checkHasAllCityData() {
        // Partial map data means at least one city's Status is not 32, 64 or 256; dump vehicles
        // skip the check and keep the previous flag.
        if (CldNvBaseEnv.getVehicleType() == CldNvBaseEnv.VehicleType.VT_DUMP) {
            return;
        }
        CnvMapListInfo mapListInfo = CnvMapMgr.getInstance().getMapListInfo();
        if (mapListInfo != null) {
            for (CnvProvince province : mapListInfo.prov) {
                CnvMapInfo[] citys = province.city;
                for (CnvMapInfo city : citys) {
                    // 存在状态不完整的城市数据，则为部分地图数据
                    if (city.Status != 32 && city.Status != 64 && city.Status != 256) {
                        isPartMapData = true;
                        return;
                    }
                }
            }
        }
        isPartMapData = false;
    }

    /**
     * Private variant of normalRoutePlan with no route-type selection, start and destination
     * roads, import or track planning. It retries in the other net mode for any error except 4 and
     * 5, and its online-priority retry needs only offline coverage, not filterPlanError. Failure
     * details go into routePlanParam.errInfo when that field is set.
     */
    private static int csRoutePlan(RoutePlanParam routePlanParam,
            final IRoutePlanListener routePlanListener) {
        final HPRPPosition start = routePlanParam.start;
        final HPRPPosition destination = routePlanParam.destination;
        final ArrayList<HPRPPosition> passLst = routePlanParam.passLst;
        final ArrayList<HPRPPosition> avoidLst = routePlanParam.avoidLst;
        final int planMode = routePlanParam.planMode;
        final int planNetMode = routePlanParam.planNetMode;
        final int planOption = routePlanParam.planOption;
        final boolean isRecoverLastRoute = routePlanParam.isRecoverLastRoute;
        final boolean bClearAvoidUids = routePlanParam.isClearAvoidUids;
        final HPRPErrorInfo errInfo = routePlanParam.errInfo;
        final ArrayList<String> passRoutes = routePlanParam.passRoutes;
        CldRoute.currRoutePlanParam = routePlanParam;// 此处保存参数更规范

        if ((!CldRoute.checkRPPoint(start) || !CldRoute.checkRPPoint(destination) || routePlanApi == null)) {
            if (null != routePlanListener) {
                routePlanListener.onRoutePlanFail(-1);
            }
            return -1;
        }

        if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE && !isCanOffLineCalc(routePlanParam)) {
            if (null != routePlanListener) {
                routePlanListener.onRoutePlanFail(-1);
            }
            return -1;
        } else {
            setPlanningRoute(true);
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // 用户取消算路
                    boolean isCloseDialog = false;
                    // 路线过长
                    boolean hasThrowException = false;
                    // 已回调算路结果
                    boolean isNotified = false;
                    try {
                        if ((CldEngine.getInstance().enginInitType & 2) == 2) {
                            resetCurRouteParams();// 清理计算参数恢复多路线为单路线模式(算路于切换车型存在时序问题)
                        }

                        routePlanListener.onRoutePlanStart();
                        while (isCancellingPlan) {// 防止还在执行取消算路任务时，又开启了新的任务
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 缓存途经点和回避点并在算路失败时恢复
                        ArrayList<HPRPPosition> tempPassLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                        ArrayList<HPRPPosition> tempAvoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                        List<HPRoadUID> tempAvoidRoadUIDss = null;
                        int numOfPass = CldRoute.getNumOfPass();
                        for (int i = 0; i < numOfPass; i++) {
                            HPRPPosition tmpPt = CldRoute.getPass(i);
                            tempPassLst.add(tmpPt);
                        }
                        int numOfAvoid = CldRoute.getNumOfAvoid();
                        for (int i = 0; i < numOfAvoid; i++) {
                            HPRPPosition tmpPt = CldRoute.getAvoid(i);
                            tempAvoidLst.add(tmpPt);
                        }
                        CldRoute.clearPass();

                        if (bClearAvoidUids) {
                            CldRoute.clearAvoid();
                        }

                        if ((isPlannedRoute() && !isRecoverLastRoute) || planMode == RoutePlanMode.MOD_WALK) {// 清除之前计算的路线
                            CldRoute.clearRoute();
                        }

                        // 设置起点
                        CldRoute.setStart(start);
                        if (isPrintLog) {
                            CldLog.i("RP", "start : start.x = " + start.getPoint().x);
                            CldLog.i("RP", "start : start.Y = " + start.getPoint().y);
                            CldLog.i("RP", "destination : destination.X = " + destination.getPoint().x);
                            CldLog.i("RP", "destination : destination.Y = " + destination.getPoint().y);
                            CldLog.i("RP", "planMode = " + planMode);
                            String startKCode = HPAppEnv.getSysEnv()
                                    .getCommonAPI()
                                    .worldToKCode(start.getPoint());
                            String desKCode = HPAppEnv.getSysEnv()
                                    .getCommonAPI()
                                    .worldToKCode(destination.getPoint());
                            CldLog.d("RP", "Start - " + startKCode);
                            CldLog.d("RP", "Dest - " + desKCode);
                        }
                        // 重新设置途经点
                        if (null != passLst) {
                            for (int i = 0; i < passLst.size(); i++) {
                                CldRoute.addPass(passLst.get(i));
                            }
                        }
                        // 重新设置回避点
                        if (null != avoidLst) {
                            for (int i = 0; i < avoidLst.size(); i++) {
                                HPRPPosition rpPosition = avoidLst.get(i);
                                if (CldRoute.checkRPPoint(rpPosition)) {
                                    CldRoute.addAvoid(rpPosition);
                                }
                            }
                        }
                        // 设置终点
                        CldRoute.setDestination(destination);

                        // 起点、途经点、终点依次相连的直线距离
                        ArrayList<HPRPPosition> routePoints = new ArrayList<HPRPPosition>();
                        routePoints.add(CldRoute.getStart());
                        int numOfPass1 = CldRoute.getNumOfPass();
                        for (int i = 0; i < numOfPass1; i++) {
                            HPRPPosition tmpPt = CldRoute.getPass(i);
                            if (tmpPt.getPoint().x != 0 && tmpPt.getPoint().y != 0) {
                                routePoints.add(tmpPt);
                            }
                        }
                        routePoints.add(CldRoute.getDestination());
                        int dis = 0;
                        for (int i = 0; i < routePoints.size() - 1; i++) {

                            int x1 = (int) routePoints.get(i).getPoint().x;
                            int y1 = (int) routePoints.get(i).getPoint().y;

                            int x2 = (int) routePoints.get(i + 1).getPoint().x;
                            int y2 = (int) routePoints.get(i + 1).getPoint().y;

                            dis += CldSearchUtils.getDistances(x1, y1, x2, y2);
                        }
                        if (dis > 5000000) {
                            // 计算路线失败，恢复途经点和回避点
                            if (isRecoverLastRoute) {
                                CldRoute.clearPass();
                                for (int j = 0; j < tempPassLst.size(); j++) {
                                    HPRPPosition tmpPt = tempPassLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addPass(tmpPt);
                                    }
                                }
                                CldRoute.clearAvoid();
                                for (int j = 0; j < tempAvoidLst.size(); j++) {
                                    HPRPPosition tmpPt = tempAvoidLst.get(j);
                                    if (CldRoute.checkRPPoint(tmpPt)) {
                                        CldRoute.addAvoid(tmpPt);
                                    }
                                }
                            }
                            hasThrowException = true;
                            throw new Exception("route too long");
                        } else {
                            if (bClearAvoidUids) {
                                tempAvoidRoadUIDss = CldRoute.getAvoidRoadUIDs();
                                CldRoute.clearAvoidRoadUIDs();
                            }
                            if ((CldEngine.getInstance().enginInitType & 2) != 2) {
                                CldRoute.resetCurRouteParams();// 清理计算参数恢复多路线为单路线模式(算路于切换车型存在时序问题)
                            }
                            // 设置计算网络模式
                            if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINE
                                    || planNetMode == RoutePlanNetMode.NET_MODE_ONLINE) {
                                CldRoute.setRoutePlanNetMode(planNetMode);
                            } else if (planNetMode == RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY) {
                                if (CldRoute.isCanOffLineCalc(routePlanParam)) {
                                    CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                } else {
                                    CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);

                                }
                            } else if (planNetMode == RoutePlanNetMode.NET_MODE_ONLINEPRIORITY) {

                                if (!CldPhoneNet.isNetConnected()) {
                                    // 手机无网走离线
                                    CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                } else {
                                    CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);

                                }

                            }
                            if (CldRoute.getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
                                // 如果手机无网，则在线转离线算路
                                if (!CldPhoneNet.isNetConnected()) {
                                    CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                    CldLog.i("RP", "无网络，将在线切到离线！");
                                }
                            }
                            CldLog.i("RP", "HPRPOption：" + planOption);

                            if (passRoutes.size() > 0) {

                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append(passRoutes.get(0));
                                for (int i = 1; i < passRoutes.size(); i++) {
                                    stringBuffer.append(",");
                                    stringBuffer.append(passRoutes.get(i));
                                }

                                CldRoute.routePlanApi.setPassRoads(2, URLEncoder.encode(stringBuffer.toString()));
                            }
                            int tempPlanOption = planOption;
                            if (!isAlreadyCheckHasAllCity) {
                                checkHasAllCityData();
                                isAlreadyCheckHasAllCity = true;
                            }
                            //当前网络在离线，并且是部分覆盖地图，则设置计算选项
                            tempPlanOption = handlePlanOptionVar(tempPlanOption, tempPlanOption);

                            startPlan(true);
                            // 重新计算路线
                            int result = plan(planMode, isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption);
                            endPlan(true, result);

                            if (isUsrCancelPlan) { //手动取消
                                isCloseDialog = true;
                                throw new Exception("cancle route plan");
                            } else {
                                // recoveryParam restores the pass and avoid points and, when
                                // saved, the avoid road UIDs.
                                if (result != 0 && isRecoverLastRoute) {
                                    if (!CldRoute.checkRPPoint(CldRoute.getStart())
                                            || !CldRoute.checkRPPoint(CldRoute.getDestination())) {
                                        CldRoute.setStart(start);
                                        recoveryParam(tempPassLst, tempAvoidLst, tempAvoidRoadUIDss);
                                        CldRoute.setDestination(destination);
                                    }
                                }
                                if (isPrintLog) {
                                    CldLog.i("RP", "planRoute : result1 = " + result);
                                }
                                if (result != 0 && result != 4 && result != 5) {
                                    switch (planNetMode) {
                                    case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
                                        // 离线优先
                                        if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE) {
                                            CldRoute.setStart(start);
                                            CldRoute.setDestination(destination);
                                            CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
                                            // 重新计算路线
                                            result = plan(planMode, isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption);
                                        }
                                        break;
                                    // 在线优先
                                    case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
                                        if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE) {
                                            if (isCanOffLineCalc(routePlanParam)) {
                                                CldRoute.setStart(start);
                                                CldRoute.setDestination(destination);
                                                CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
                                                // 重新计算路线
                                                result = plan(planMode, isRecoverLastRoute ? (tempPlanOption | RoutePlanOption.OP_RECOVER) : tempPlanOption);
                                            }
                                        }
                                        break;
                                    case RoutePlanNetMode.NET_MODE_ONLINE:
                                        break;
                                    case RoutePlanNetMode.NET_MODE_OFFLINE:
                                        break;
                                    default:
                                        break;
                                    }
                                    if (isPrintLog) {
                                        CldLog.i("RP", "planRoute : result2 = " + result);
                                    }
                                }

                                if (!isUsrCancelPlan) {
                                    if (result == 0) {
                                        CldRoute.planMode = planMode;
                                        CldRoute.planOption = tempPlanOption;
                                        if ((tempPlanOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
                                            HPRPErrorInfo info = new HPRPErrorInfo();
                                            routePlanApi.getErrorInfo(info);
                                            multRouteMum = info.routes;
                                            setMulRouteDesc(multRouteMum);
                                            CldLog.i("RP", "errInfo.routes:" + multRouteMum);
                                            highlightMulRoute(1);
                                        } else {
                                            if (CldRoute.routePlanApi.getNumOfRoutes() == 0) {
                                                HPRPErrorInfo info = new HPRPErrorInfo();
                                                routePlanApi.getErrorInfo(info);
                                                if (info.routes > 0) {
                                                    int cond = getMulRouteIndexCondition(1, planMode);
                                                    routePlanApi.select(cond);
                                                }
                                            }
                                            if (isOfflineRoute()) {
                                                CldGuide.getNumOfRouteDetailItem();
                                            }
                                        }
                                    } else if (errInfo != null) {
                                        CldRoute.routePlanApi.getErrorInfo(errInfo);
                                        CldLog.i("RP", "计算错误：errInfo.lRpRet:" + errInfo.lRpRet);
                                        CldLog.i("RP", "计算错误：errInfo.ret:" + errInfo.ret);
                                    }

                                    if (passRoutes.size() > 0) {
                                        CldRoute.routePlanApi.setPassRoads(2, null);
                                        if (routePlanParam != null && routePlanParam.passLst != null) {
                                            routePlanParam.passLst.clear();
                                        }
                                    }
                                    if (result != 0 && isRecoverLastRoute) {
                                        recoveryParam(tempPassLst, tempAvoidLst, tempAvoidRoadUIDss);
                                    }
                                    // 设置标志,表示当前不处于计算路线中
                                    CldRoute.setPlanningRoute(false);
                                    // 写入配置信息
                                    CldRoute.saveParams();
                                    if (result == 0) {
                                        lastRoutePlanParam = routePlanParam;
                                    }
                                    CldRoute.sysEnv.getHistoryPositionAPI().setSameItemTopmost(true);
                                } else {
                                    isCloseDialog = true;
                                    throw new Exception("cancle route plan");
                                }
                                isNotified = true;
                                if (null != routePlanListener) {
                                    if (isUsrCancelPlan) {
                                        routePlanListener.onRoutePlanCancle();
                                    } else if (result == 0) {
                                        routePlanListener.onRoutePlanSucess();
                                    } else {
                                        routePlanListener.onRoutePlanFail(result);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (!(isCloseDialog || hasThrowException)) {
                            e.printStackTrace();
                        }
                        if (!isNotified && null != routePlanListener) {
                            if (isCloseDialog) {
                                if (isUsrCancelPlan) {
                                    isCancellingPlan = false;
                                    routePlanListener.onRoutePlanCancle();
                                }
                            } else if (hasThrowException) {
                                routePlanListener.onRoutePlanFail(100);
                            } else {
                                routePlanListener.onRoutePlanFail(-1);
                            }
                        }
                    } finally {
                        if (isUsrCancelPlan) {
                            clearRoute();
                        }
                        setPlanningRoute(false);
                        isCancellingPlan = false;
                    }
                }
            };
            CldTask.execute(runnable);
            return 0;
        }
    }

    /**
     * Replaces the engine's pass and avoid points with the valid entries of the saved lists. Avoid
     * road UIDs are set only when the saved list is non-empty, so an empty list leaves the current
     * UIDs unchanged.
     */
    private static void recoveryParam(ArrayList<HPRPPosition> tempPassLst, ArrayList<HPRPPosition> tempAvoidLst,
            List<HPRoadUID> tempAvoidRoadUIDss) {
        CldRoute.clearPass();
        if (tempPassLst != null && tempPassLst.size() > 0) {
            for (int j = 0; j < tempPassLst.size(); j++) {
                HPRPPosition tmpPt = tempPassLst.get(j);
                if (CldRoute.checkRPPoint(tmpPt)) {
                    CldRoute.addPass(tmpPt);
                }
            }
        }
        CldRoute.clearAvoid();
        if (tempAvoidLst != null && tempAvoidLst.size() > 0) {
            for (int j = 0; j < tempAvoidLst.size(); j++) {
                HPRPPosition tmpPt = tempAvoidLst.get(j);
                if (CldRoute.checkRPPoint(tmpPt)) {
                    CldRoute.addAvoid(tmpPt);
                }
            }
        }
        if (tempAvoidRoadUIDss != null && tempAvoidRoadUIDss.size() > 0) {
            CldRoute.setAvoidRoadUIDs(tempAvoidRoadUIDss);
        }
    }

    /**
     * Checks the option of the current request, not the committed planOption.
     */
    public static boolean isOptionContainedMulti() {
        return currRoutePlanParam != null && (currRoutePlanParam.planOption & RoutePlanOption.OP_MULT) > 0;
    }

    /**
     * isBack forces a single route; otherwise multi-route is chosen unless the engine has the 2
     * init flag and truck multi-route is not enabled. For example, avoid-busy on, not back, with
     * multi-route allowed gives 8|48 = 56.
     */
    public static void setRoutePlanParam(RoutePlanParam param, boolean isBack) {
        if (isBack) {
            if (CldSetting.getBoolean(CldRoute.ISAVOIDBUSY, false)) {
                param.planOption = RoutePlanOption.OP_AVOID_TMC | RoutePlanOption.OP_SINGLE;
            } else {
                param.planOption = RoutePlanOption.OP_REQUEST_TMC | RoutePlanOption.OP_SINGLE;
            }
        } else {
            if (CldSetting.getBoolean(CldRoute.ISAVOIDBUSY, false)) { //因为手持引擎会把规避拥堵转化成单路径
                if ((CldEngine.getInstance().enginInitType & 2) == 2 && !CldHyRoute.isHyMultiRoute()) {
                    param.planOption = RoutePlanOption.OP_AVOID_TMC | RoutePlanOption.OP_SINGLE;
                } else {
                    param.planOption = RoutePlanOption.OP_MULT | RoutePlanOption.OP_AVOID_TMC;
                }
            } else {
                if ((CldEngine.getInstance().enginInitType & 2) == 2 && !CldHyRoute.isHyMultiRoute()) {
                    param.planOption = RoutePlanOption.OP_REQUEST_TMC | RoutePlanOption.OP_SINGLE;
                } else {
                    param.planOption = RoutePlanOption.OP_MULT | RoutePlanOption.OP_REQUEST_TMC;
                }
            }
        }
    }

    public static void startPlan(boolean needAnalog) {
    }

    /**
     * Returns old with bit 4 added when planning offline on partial map data, else oldold;
     * csRoutePlan passes the same value for both.
     */
    private static int handlePlanOptionVar(int old, int oldold) {
        if (getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE && isPartMapData) {
            return old | 4;
        }
        return oldold;
    }

    private static void prompt(final HPRPPosition start, final HPRPPosition destination) {
        // Acts only in offline mode when both endpoints have positive coordinates, comparing their
        // straight-line length in meters with 300000.
        if (getRoutePlanNetMode() != RoutePlanNetMode.NET_MODE_OFFLINE) {
            return;
        }
        if (start != null && destination != null) {
            HPWPoint startPos = start.getPoint();
            HPWPoint destinationPos = destination.getPoint();

            if (startPos != null && destinationPos != null) {
                int fromx = (int) startPos.x;
                int fromy = (int) startPos.y;
                int endx = (int) destinationPos.x;
                int endy = (int) destinationPos.y;

                if (fromx > 0 && fromy > 0 && endx > 0 && endy > 0) {
                    double len = HPAppEnv.getSysEnv().getMathAPI().getLengthByMeter(fromx, fromy, endx, endy);

                    // 起点到终点直线距离大于300公里
                    if (len > 300000.0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }
        }
    }

    public static void csAvoidSuccess() {
        int result = 0;
        endPlan(true, result);
    }

    public static void endPlan(boolean needAnalog, int result) {
    }

    public static int getHighLightMulRouteIndex() {
        return highLightMulRouteIndex;
    }

    /**
     * For example, 513 gives 1.
     */
    public static int getMulRouteCondition(int cond) {
        return cond & 0xff;// 低8位为规划模式
    }

    /**
     * For example, route 2 with MOD_MIN_TIME (2) gives (2<<8)|2 = 514; inputs above 255 are masked
     * to their low byte.
     */
    public static int getMulRouteIndexCondition(int selectRoute, int planMode) {
        return ((selectRoute & 0xff) << 8) | (planMode & 0xff);// 高8位为方案索引，低8位为规划模式
    }

    /**
     * For example, 514 gives 2.
     */
    public static int getMulRouteindex(int cond) {
        return (cond >> 8) & 0xff;// 高8位为方案索引
    }

    public static boolean isOptionContainedMulti(int option) {
        return (option & RoutePlanOption.OP_MULT) > 0;
    }

    /**
     * Returns true for any code other than -1 and 101 to 114, so 120 gives true and 105 gives
     * false; normalRoutePlan retries offline only when this is true.
     */
    protected static boolean filterPlanError(int errorCode){
        if (errorCode != -1){
            if (errorCode < 101 || errorCode > 114){
                return true;
            }
        }
        return false;
    }

    public static boolean hasLoadDriverRoute() {
        return hasLoadDriverRoute;
    }

    public static void setHasLoadDriverRoute(boolean aHasLoadDriverRoute) {
        hasLoadDriverRoute = aHasLoadDriverRoute;
    }

    /**
     * 获取限制信息所在link的终点坐标
     *
     * @param restruct
     * @return
     */
    public static HPWPoint getRestructPos(HPRPSuggestRestrictInfo restruct) {

        // Returns the end node of the link before the restriction. That is the previous link in
        // the same segment, or the last link of the previous segment when the restriction sits on
        // a segment's first link. At the very start of the route it is the restriction's own link.
        HPRPLink link = new HPRPLink();
        if (restruct.LinkIndex > 0) {
            routePlanApi.getLinkByIndex(restruct.SegIndex, (short) (restruct.LinkIndex - 1), link);
        } else if (restruct.LinkIndex == 0 && restruct.SegIndex > 0) {
            HPRPSegment segment = new HPRoutePlanAPI.HPRPSegment();
            routePlanApi.getSegmentByIndex((short) (restruct.SegIndex - 1), segment);
            routePlanApi.getLinkByIndex((short) (restruct.SegIndex - 1), (short) (segment.NumOfLinks - 1), link);
        } else {
            routePlanApi.getLinkByIndex(restruct.SegIndex, restruct.LinkIndex, link);
        }
        int racDispLidX = link.ToNodeX;
        int racDispLidY = link.ToNodeY;
        HPWPoint ptWorld = new HPWPoint();
        ptWorld.x = racDispLidX;
        ptWorld.y = racDispLidY;
        return ptWorld;
    }

    /**
     * 根据link信息获取uid
     * 
     * @param Cellid
     * @param DistrictOrder
     * @param linkid
     * @param direction
     * @return
     */
    public static int getRoadUidByLinkId(int Cellid, int DistrictOrder, int linkid,
            short direction, HPRoadUID[] uids) {
        return routePlanApi.getRoadUIDByLinkID(Cellid, (short) DistrictOrder, (short) linkid, direction, uids);
    }


    /**
     * When true, isPlannedRoute counts a single-route plan as one route, whatever the engine
     * count.
     */
    private static boolean isRouteHide = false;

    public static boolean isRouteHide() {
        return isPlannedRoute() && isRouteHide;
    }

    /**
     * 设置路线显示模式
     * 
     * @param mode
     * @return
     */
    public static int setRouteShowMode(int mode) {
        // Modes 0 and 1 display the current condition and set eDisplayRouteMode to 1 for mode 1 or
        // 0 for mode 0, mode 2 hides the route with display(0), and any other mode returns -1.
        if (routePlanApi == null) {
            return -1;
        }
        int ret = -1;
        switch (mode) {
        case 1:
        case 0: // 路线显示
            int cond = routePlanApi.getCurSelectedCondition();
            routePlanApi.display(cond);
            HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            HPMapUserSettings hpMapUserSettings = new HPMapUserSettings();
            mapView.getUserSettings(hpMapUserSettings);
            hpMapUserSettings.eDisplayRouteMode = (short) (mode != 0 ? 1 : 0);
            ret = mapView.setUserSettings(hpMapUserSettings);
            break;
        case 2: // 隐藏路线
            ret = routePlanApi.display(0);

            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * 数据提交前的逻辑处理
     */
    protected static void checkRpData(RoutePlanParam param) {
        // Writes the start and destination, then replaces pass and avoid points with the valid
        // entries of the request; a null request changes nothing.
        if (param == null) {
            return;
        }
        // 设置起点和终点
        HPRPPosition start = param.start;
        HPRPPosition destination = param.destination;
        CldRoute.setStart(start);
        CldRoute.setDestination(destination);
        ArrayList<HPRPPosition> passLst = param.passLst;
        int numOfPass = passLst != null ? passLst.size() : 0;
        // 重新设置途经点
        CldRoute.clearPass();
        for (int i = 0; i < numOfPass; i++) {
            if (checkRPPoint(passLst.get(i))) {
                CldRoute.addPass(passLst.get(i));
            }
        }

        ArrayList<HPRPPosition> avoidLst = param.avoidLst;
        int numOfAvoid = avoidLst != null ? avoidLst.size() : 0;
        // 重新设置回避点
        CldRoute.clearAvoid();
        for (int i = 0; i < numOfAvoid; i++) {
            if (checkRPPoint(avoidLst.get(i))) {
                CldRoute.addAvoid(avoidLst.get(i));
            }
        }

    }

    public static void setPlanMode(int mode) {
        CldRoute.planMode = mode;
    }

    public static void setPlanOption(int planOption) {
        CldRoute.planOption = planOption;
    }

    /**
    *  获取规划模式
    * 
    */
    public static int getPlanCondition() {
        // Only the low byte of the current condition is passed to the engine helper.
        return HPRoutePlanAPI.NAVI_HC_RP_GETCONDITION((byte) routePlanApi.getCurSelectedCondition());
    }

    public static int getShapePointsOfRoadUIDEx(HPRoadUID[] Road, int NumRoad,
            int[] PointNum, HPLongResult GetPtNum) {
        return routePlanApi.getShapePointsOfRoadUIDEx(Road, NumRoad, PointNum, GetPtNum);
    }

    /**
     * 是否是步行算路方式
     * @return
     */
    public static boolean isWalkPlan() {
        return routeType == RouteType.WALK;
    }
    

    /**
     * 是否是货车算路
     * @return
     */
    public static boolean isHyPlan() {
        return routeType == RouteType.FREIGHT;
    }
    
    /**
     * 获取点到起点的距离
     * @param point
     * @return
     */
    public static int getDistanceToStart(HPWPoint point, HPLongResult getPtNum) {
        // Points without positive coordinates return -1 without asking the engine; this overload
        // passes 50 where the next one passes routeIndex.
        if (point == null || point.x <= 0 || point.y <= 0) {
            return -1;
        }
        return routePlanApi.getPointToStartDistance(point, 50, getPtNum, new HPLongResult());
    }

    public static int getDistanceToStart(HPWPoint point, int routeIndex, HPLongResult getPtNum) {
        if (point == null || point.x <= 0 || point.y <= 0) {
            return -1;
        }
        return routePlanApi.getPointToStartDistance(point, routeIndex, getPtNum, new HPLongResult());
    }

    /**
     * 获取两点之间的距离
     * @return
     */
    public static int getDistanceTwoPoint(HPWPoint point1, HPWPoint point2,
            int routeIndex, HPLongResult longDistance, HPLongResult startPointProgress) {
        return routePlanApi.getDistanceByTwoPoints(point1, point2, routeIndex,
                longDistance, startPointProgress);
    }

    /**
     * 获取点到计算线的距离
     * @param point
     * @return
     */
    public static int getDistanceToSuggestRoad(HPWPoint point) {
        int ret = -1;
        final HPDefine.HPNearestSugRouteInfo info = new HPDefine.HPNearestSugRouteInfo();
        // Searches within 60 * 1000 = 60000 and returns the perpendicular distance; an engine
        // error also returns 0.
        ret = routePlanApi.getNearestSugRoadInfoByPoint(point, 60 * 1000, 0, info);
        if (ret == 0) {
            return info.lVerticalDistance;
        } else {
            return 0;
        }

    }

    public static int getMulTrafficLightCount(int index) {
        // If no alternative is selected, it selects index, reads the guidance traffic light count,
        // re-plans to restore the alternatives and, on online routes, highlights the previously
        // highlighted alternative again.
        boolean isMulRoute = isMulRouteSelected();
        if (!isMulRoute) {
            selectMulRoute(index);
        }
        int trafficLightCount = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getTrafficLightCount();
        if (!isMulRoute) {
            mulRouteCachePlanSync();
            boolean isOnlineRoute = isOnlineRoute();
            if (isOnlineRoute) {
                highlightMulRoute(getHighLightMulRouteIndex());
            }
        }
        return trafficLightCount;
    }

    public static int getYvsBRestrictionNumByIndex() {
        return routePlanApi.getYvsBRestrictionNumByIndex(-1);
    }

    /**
     * 总高速里程
     * @return
     */
    public static int getTotalHightWayDisOfRoute(int routeIndex) {
        /**
         * 获取用户当前位置所在link
         */
        HPLongResult ptResult = new HPLongResult();
        // Sums the lengths of highway links from the current position to the route end. The
        // route's first link counts from its start distance and the last one up to its end
        // distance, while every other link counts whole.
        HPLongResult ptResult2 = new HPLongResult();
        HPLongResult ptLinkIdx = new HPLongResult();
        HPLongResult ptSEName = new HPLongResult();

        // The third and fourth outputs are used as the current segment and link indexes, and the
        // loop bound comes from the second output of getNumOfItems.
        CldRoute.routePlanApi.getCurSegIdxAndLinkIdx(ptResult, ptResult2, ptLinkIdx, ptSEName);
        short ptCurSegIdx = (short) ptLinkIdx.getData();
        short ptCurLinkIdx = (short) ptSEName.getData();

        HPLongResult GetNum = new HPLongResult();
        HPLongResult sLevel = new HPLongResult();
        CldRoute.routePlanApi.getNumOfItems(GetNum, sLevel);
        int listCount = sLevel.getData();
        HPRPLink link = new HPRoutePlanAPI.HPRPLink();
        HPRPSegment segment = new HPRPSegment();
        int highWaySumDis = 0;
        for (int i = ptCurSegIdx; i < listCount; i++) {
            if (CldRoute.routePlanApi.getSegmentByIndex((short) i, segment) == 0) {
                int props = segment.NumOfLinks;
                for (int j = ptCurLinkIdx; j < props; j++) {
                    if (CldRoute.routePlanApi.getLinkByIndex((short) i, (short) j, link) != 0) {
                        continue;
                    }

                    int ifHighWay = link.IfHighway;
                    if ((1 == ifHighWay)) {
                        int length = 0;
                        if (i == 0 && j == 0) {
                            length = segment.StartToNodeDistance;
                        } else {
                            if (i == listCount - 1 && j == props - 1) {
                                length = segment.NodeToEndDistance;
                            } else {
                                length = link.Length;
                            }
                        }
                        highWaySumDis += length;
                    }

                }
            }
            // 只有当前段落从当前link开始统计，之后的段落从头开始
            ptCurLinkIdx = 0;
        }

        return highWaySumDis;
    }

    public static int getCellIdByPoint(LatLng point) {
        if (point != null) {
            HPDefine.HPLRect lRect = new HPDefine.HPLRect();
            // A rectangle of ±1 around the point's integer coordinates is queried at the zoom-0
            // scale for a single cell ID; 0 means none was found.
            lRect.top = (int) point.latitude - 1;
            lRect.bottom = (int) point.latitude + 1;
            lRect.left = (int) point.longitude - 1;
            lRect.right = (int) point.longitude + 1;
            int cellIds[] = new int[1];
            int resCellid = commonAPI.getCellIDsByRect(lRect, CldNvBaseEnv.getHpSysEnv()
                    .getMapView()
                    .getScaleValue(0), cellIds, 1);
            if (resCellid > 0) {
                return cellIds[0];
            }
        }
        return 0;
    }

    /**
     * 根据uid获取道路信息
     * 
     * @param uid
     * @param point
     * @return
     */
    public static HPRPUniRoad getRoadDescByUID(int uid, LatLng point) {
        // 获取路段描述
        int cellId = CldRoute.getCellIdByPoint(point);
        // Asks for one link ID of the UID in that cell and fills DistrictOrder and LinkID, with
        // the link ID narrowed to short; returns null without a cell.
        if (cellId > 0) {
            HPRPUniRoad hprpUniRoad = new HPRPUniRoad();
            hprpUniRoad.CellID = cellId;
            HPLongResult resUniLinkIdCount = new HPLongResult();
            resUniLinkIdCount.setData(1);
            // 获取Link信息
            HPUniqueLinkId[] uniLinkIds = new HPUniqueLinkId[]{new HPUniqueLinkId()};
            commonAPI.getAllLinkIDsByUniqueID(cellId, uid, resUniLinkIdCount, uniLinkIds);
            // 根据Link获取RPUniRoad
            hprpUniRoad.DistrictOrder = uniLinkIds[0].DistrictOrder;
            hprpUniRoad.LinkID = (short) uniLinkIds[0].LinkID;
            return hprpUniRoad;
        } else {
            return null;
        }
    }

    public static HPRPUniRoad getRoadDescByUID(int uid, int cellId) {
        // Same lookup as the LatLng overload, but with a known cell ID.
        if (cellId > 0) {
            HPRPUniRoad hprpUniRoad = new HPRPUniRoad();
            hprpUniRoad.CellID = cellId;
            HPLongResult resUniLinkIdCount = new HPLongResult();
            resUniLinkIdCount.setData(1);
            // 获取Link信息
            HPUniqueLinkId[] uniLinkIds = new HPUniqueLinkId[]{new HPUniqueLinkId()};
            commonAPI.getAllLinkIDsByUniqueID(cellId, uid, resUniLinkIdCount, uniLinkIds);
            // 根据Link获取RPUniRoad
            hprpUniRoad.DistrictOrder = uniLinkIds[0].DistrictOrder;
            hprpUniRoad.LinkID = (short) uniLinkIds[0].LinkID;
            return hprpUniRoad;
        } else {
            return null;
        }
    }

    /**
     * 更新重算方案参数
     *
     * @param min_time
     * @param min_dist
     * @param dflt
     */
    public static void setReplanScheme(int min_time, int min_dist, int dflt) {
        // Only positive values are sent, as engine parameters 27, 28 and 29, the same ids
        // normalRoutePlan uses for track plan tuning.
        if (routePlanApi != null) {
            HPLongResult result = new HPLongResult();
            if (min_time > 0) {
                result.setData(min_time);
                routePlanApi.setParams(27, result);
            }

            if (min_dist > 0) {
                result.setData(min_dist);
                routePlanApi.setParams(28, result);
            }

            if (dflt > 0) {
                result.setData(dflt);
                routePlanApi.setParams(29, result);
            }
        }
    }

    /**
     * Callback for the results of clearAvoidInfo, cancelAvoidPos and cancleAvoidInfoByUids.
     */
    public interface ICancelAvoidRoadListner {
        void onCancelAvoidSucess();

        void onCancelAvoidFail(int errCode);
    }

    /**
     * Callback for avoid requests; the failure codes sent from this file are -1, -2 (too many
     * avoided roads), -3 (nothing new to avoid) or an engine result.
     */
    public interface IAvoidRoadListner {
        void onAvoidSucess();

        void onAvoidFail(int errCode);
    }

    /**
     * Returns false for 4, 5, 7 to 14 and 66 to 71, which normalRoutePlan then does not retry in
     * the other net mode; any other code allows a retry.
     */
    protected static boolean isRoutePlanAgain(int errCode) {
        if (errCode == 4 || errCode == 5 || errCode == 7 || errCode == 8 || errCode == 9 || errCode == 10 || errCode == 11 || errCode == 12 || errCode == 13 || errCode == 14 || errCode == 66 || errCode == 67 || errCode == 68 || errCode == 69 || errCode == 70 || errCode == 71) {
            return false;
        } else {
            return true;
        }

    }
}
