/*
 * Drives route display and route planning for the navigation UI through static methods and shared
 * static state. The show*Route methods reset the HMI master viewport, switch the map widget
 * between whole-route, normal and section views, and record the result in curRouteShowMode;
 * showNormalRoute restores the 2D/3D mode that showWholeRoute saved. calcRoute builds a plan
 * request and forwards the engine's start, success and fail callbacks to onRoutePlanStart,
 * onRoutePlanSucess and onRoutePlanFail, which use threadProgressMutex so they close only a
 * progress indicator they opened themselves. getRDLst turns route detail items into display beans.
 * The avoid methods build CldAvoidBean records from those items or from traffic events, keep
 * successful detail-list avoids in avoidBeanLst, and cancel them by list position.
 */
package com.belbetra.cm.navi.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Display;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.navi.api.CldEmu;
import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldHmiRDBean;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.CldAvoidBean;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CldRouteUtil {

    /**
     * 2D/3D view mode saved by showWholeRoute before it forces 2D, and written back by
     * showNormalRoute; it stays 0 until showWholeRoute runs, so showNormalRoute restores 0 if
     * called first.
     */
    private static int            ornViewMode               = 0;

    /**
     * Holds one of the RouteShowMode constants and is set by each successful show*Route call.
     */
    private static int            curRouteShowMode          = 0;

    /**
     * True only while onRoutePlanStart owns the progress indicator it opened; the success and fail
     * handlers close the progress only when this is set, then clear it.
     */
    private static boolean        threadProgressMutex       = false;   // 关闭Progress互斥体

    /**
     * Avoid records added by avoidRoadByRDItem on success; cancleAvoidRoad looks them up by
     * position, and each successful route plan empties the list.
     */
    private static List<CldAvoidBean> avoidBeanLst          = new ArrayList<CldAvoidBean>(); // 回避的后台数据信息

    /**
     * Returns the live list itself, so callers that add or remove entries change the shared state.
     */
    public static List<CldAvoidBean> getAvoidBeanLst() {
        return avoidBeanLst;
    }

    /**
     * Called on each successful route plan, so recorded avoids do not survive a new plan.
     */
    public static void clearAvoidBeanLst() {
        avoidBeanLst.clear();
    }

    /**
     * Walks every route detail item and counts those flagged as passed; with no items the loop is
     * skipped and 0 is returned.
     */
    public static int getRdCrossedCount() {
        int iCrossedCount = 0;
        int iDetailRdCnt = CldGuide.getNumOfRouteDetailItem();
        for (int i = 0; i < iDetailRdCnt; i++) {
            hmi.packages.HPGuidanceAPI.HPGDRDInfo hpRDinfo = CldGuide
                    .getRouteDetailItem(i);
            if (hpRDinfo.isPassed()) {
                iCrossedCount++;
            }
        }
        return iCrossedCount;
    }

    public static int getCurRouteShowMode() {
        return curRouteShowMode;
    }

    public static void setCurRouteShowMode(int curRouteShowMode) {
        CldRouteUtil.curRouteShowMode = curRouteShowMode;
    }

    /**
     * 显示全路径线图
     * 
     * @param pobjMode
     * @return
     */
    public static boolean showWholeRoute(HFModeFragment pobjMode) {
        // Returns false without touching the map when the fragment has no map widget or the widget
        // has no map view.
        boolean result = false;
        HFMapWidget mMapWidget = pobjMode.getMapWidget();
        HPMapView mMapView = null != mMapWidget ? mMapWidget.getMapView() : null;
        if (null != mMapWidget && null != mMapView) {
            mMapView.setCursorMode(1);
            HFWidgetBound bound = mMapWidget.getBound();
            HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) pobjMode.sysEnv
                    .getHmiGvp();
            hmi_gvp.getMaster().setTop(0);
            hmi_gvp.getMaster().setLeft(0);
            // The master viewport spans the widget bound: for an 800x480 widget the right edge is
            // 799, the bottom is 479 and the center is (399, 239) after integer division and the
            // short cast.
            hmi_gvp.getMaster().setRight(bound.getWidth() - 1);
            hmi_gvp.getMaster().setBottom(bound.getHeight() - 1);
            hmi_gvp.getCenter().setX((short) ((bound.getWidth() - 1) / 2));
            hmi_gvp.getCenter().setY((short) ((bound.getHeight() - 1) / 2));
            // The mode must be read before the switch to 2D below, or showNormalRoute would
            // restore 2D instead of the user's mode.
            ornViewMode = mMapView.getViewMode(); // 先保存当前的2D/3D的状态
            if (0 != ornViewMode) // 切换到2D模式
                mMapView.setViewMode(0);
            mMapWidget.showWholeRoute();
            mMapWidget.update(true);
            setCurRouteShowMode(RouteShowMode.WHOLEROUTE);
            result = true;
        }
        return result;
    }

    /**
     * 取消全路径线图
     * 
     * @return
     */
    public static boolean showNormalRoute(HFModeFragment pobjMode) {
        // Mirrors showWholeRoute but sizes the viewport from the display, not the widget bound,
        // and returns false when the map widget or view is missing.
        boolean result = false;
        HFMapWidget mMapWidget = pobjMode.getMapWidget();
        HPMapView mMapView = null != mMapWidget ? mMapWidget.getMapView() : null;
        if (null != mMapWidget && null != mMapView) {
            HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) pobjMode.sysEnv
                    .getHmiGvp();
            Display display = pobjMode.getActivity().getWindowManager()
                    .getDefaultDisplay();
            // The viewport is reset only when the global vars and master exist; the route view is
            // still restored when they don't.
            if (null != hmi_gvp && null != hmi_gvp.getMaster()) {
                hmi_gvp.getMaster().setTop(0);
                hmi_gvp.getMaster().setLeft(0);
                hmi_gvp.getMaster().setRight(display.getWidth() - 1);
                hmi_gvp.getMaster().setBottom(display.getHeight() - 1);
                hmi_gvp.getCenter().setX(
                        (short) ((display.getWidth() - 1) / 2));
                hmi_gvp.getCenter().setY(
                        (short) ((display.getHeight() - 1) / 2));
            }
            mMapWidget.cancelWholeRoute();
            mMapView.setCursorMode(0);
            // Writes back the mode saved by the last showWholeRoute call.
            mMapView.setViewMode(ornViewMode);
            mMapWidget.update(true);
            setCurRouteShowMode(RouteShowMode.NORMAL);
            result = true;
        }
        return result;
    }

    /**
     * 显示局部路径含自车
     * 
     */
    public static boolean showSectionRoute(HFModeFragment pobjMode,
            CldHmiRDBean rdItem) {
        // Centers the map on the chosen detail item when it has a usable point, otherwise
        // re-applies the current center; both paths record SECTIONROUTE and return true when the
        // map exists.
        boolean result = false;
        HFMapWidget mMapWidget = pobjMode.getMapWidget();
        HPMapView mMapView = null != mMapWidget ? mMapWidget.getMapView() : null;
        if (null != mMapWidget && null != mMapView) {
            HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
            // A point counts as usable when X or Y is positive, so a (0, 0) point falls back to
            // the current center; rdItem's route detail info must not be null here.
            if (null != rdItem
                    && (rdItem.getHpRDinfo().getPoint().getX() > 0 || rdItem
                            .getHpRDinfo().getPoint().getY() > 0)) {
                pt.setX((int) rdItem.getHpRDinfo().getPoint().getX());
                pt.setY((int) rdItem.getHpRDinfo().getPoint().getY());
            } else {
                mMapWidget.getMapView().getCenter(1, pt);
                pt.setX((int) pt.getX());
                pt.setY((int) pt.getY());
            }
            mMapWidget.getMapView().setCenter(1, pt);
            mMapWidget.update(true);
            setCurRouteShowMode(RouteShowMode.SECTIONROUTE);
            result = true;
        }
        return result;
    }

    /**
     * 路线搜索成功处理
     */
    public static void onRoutePlanSucess() {
        // Runs after the engine reports a planned route: it closes any owned progress, clears
        // avoid records, syncs the cloud destination, starts guidance and then, if a mode is
        // showing, updates the map and notifies the mode.
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Only the progress opened by onRoutePlanStart is closed; one shown by other code stays
        // open.
        if (threadProgressMutex) {
            HFModesManager.closeProgress();
            threadProgressMutex = false;
            CldLog.i("PM", "threadProgressMutex :" + threadProgressMutex);
        }
        CldLog.i("RP", "onRoutePlanSucess");
        clearAvoidBeanLst(); // 清空回避缓存
        CldCloudDestination.getInstance().sync();
        CldGuide.onStartGuide();
        HPRoutePlanAPI.HPRPPosition destination = CldRoute.getDestination();
        CldCloudDestination.getInstance().setDestination(
                destination.getPoint(), destination.getName());
        // Everything below, including the event report, is skipped when no mode is current, unlike
        // onRoutePlanFail, which reports in every case.
        if (null != mode) {
            HPSysEnv sysEnv = mode.getSysEnv();
            if (sysEnv != null) {
                HPMapView mapView = sysEnv.getMapView();
                // 车标到路线起点
                HPRoutePlanAPI.HPRPPosition start = CldRoute.getStart();
                // The map is centered on the start only when CldRoute.checkRPPoint accepts it, and
                // only when the mode has a system environment and map view.
                if (null != mapView && CldRoute.checkRPPoint(start)) {
                    mapView.setCenter(0, start.getPoint());
                }
            }
            if (UserOpRoute.getInstance().isRpPlayWarnning())
                HMIModeUtils.playSystemWarningSound();
            CldEmu.getInstance().resetEmu();
            mode.sendEmptyMessage(10015);

            // 统计算路
            HashMap<String, String> evtParam = new HashMap<String, String>();
            evtParam.put("CMRP_PLAN_CONDITION",
                    "" + CldRoute.getPlanCondition());
            evtParam.put("CMRP_PLAN_RETCODE", "" + 0);
            evtParam.put("CMRP_PLAN_TYPE", "" + CldRoute.getRoutePlanNetMode());
            NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
        }
    }

    /**
     * 路径开始计算 规划通用前准备类
     */
    public static void onRoutePlanStart(CldRoute.RoutePlanParam routePlanParam) {
        // Shows a progress indicator if none is showing, then resets coupon state and records the
        // destination change with the cloud destination store.
        HPRoutePlanAPI.HPRPPosition destination = routePlanParam.getDestination();
        HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();

        HFModeWidget mode = HFModesManager.getCurrentMode();
        // The flag is set only when this call opened the progress; if another progress is showing,
        // or the flag is already set, the flag is cleared and no new one is shown.
        if (null != mode && !HFModesManager.isShowingProgress()
                && !threadProgressMutex) {
            HFModesManager.showProgress("正在计算路径...");
            threadProgressMutex = true;
            try {
                // Blocks the calling thread for 200 ms after the progress is shown; an interrupt
                // only prints the stack trace and planning continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            threadProgressMutex = false;
        }
        CldLog.i("PM", "threadProgressMutex :" + threadProgressMutex);
        // With a planned route and coupons already fetched, coupons reset only when the new
        // destination differs from dPoint in X or Y; with no planned route they always reset.
        if (CldRoute.isPlannedRoute()) {
            if (HMIGroupsCoupons.isGetCoupons) {
                if (HMIGroupsCoupons.dPoint.getX() != destination.getPoint()
                        .getX()
                        || HMIGroupsCoupons.dPoint.getY() != destination
                                .getPoint().getY())
                    groupsCoupons.resetGroupsCoupons();
            }
        } else {
            groupsCoupons.resetGroupsCoupons();
        }

        CldCloudDestination.getInstance().setDestinationModifyTime(destination);
        CldCloudDestination.getInstance().judgeCurrentDestinationIsExsit(
                destination.getPoint(), destination.getName());
    }

    /**
     * 路线搜索失败处理
     */
    public static void onRoutePlanFail(int errorCode) {
        // Closes the owned progress, resets the user operation to 0 and passes errorCode to the
        // current mode with message 10017 when a mode is current.
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (threadProgressMutex) {
            HFModesManager.closeProgress();
            threadProgressMutex = false;
            CldLog.i("PM", "threadProgressMutex :" + threadProgressMutex);
        }
        CldLog.i("RP", "onRoutePlanFail" + errorCode);
        CldCloudDestination.getInstance().setPromptySynch(false);

        UserOpRoute.getInstance().setUserOp(0);
        if (mode != null) {
            mode.sendMessage(10017, Integer.valueOf(errorCode));
        }
        // The failure is reported even when no mode is current, with errorCode as the return code.
        HashMap<String, String> evtParam = new HashMap<String, String>();
        evtParam.put("CMRP_PLAN_CONDITION",
                "" + CldRoute.getPlanCondition());
        evtParam.put("CMRP_PLAN_RETCODE", "" + errorCode);
        evtParam.put("CMRP_PLAN_TYPE", "" + CldRoute.getRoutePlanNetMode());
        NaviAppUtil.onUmengEvent("CMRP_PLAN", evtParam);
    }

    /**
     * 算路 普通规划
     * 
     * @param mode
     *            - HFModeFragment
     * @param started
     *            - 起点
     * @param passed
     *            - 途径点
     * @param destination
     *            - 终点
     * @param planMode
     *            - 规划模式
     * @param planNetMode
     *            - 联网模式
     */
    public static int calcRoute(HFModeFragment mode,
            final HPRoutePlanAPI.HPRPPosition started, HPRoutePlanAPI.HPRPPosition passed,
            final HPRoutePlanAPI.HPRPPosition destination, int planMode, int planNetMode) {

        // Same as the full overload with isRecoverLastRoute set to false.
        return calcRoute(mode, started, passed, destination, planMode,
                planNetMode, false);
    }

    /**
     * 算路 普通规划
     * 
     * @param mode
     *            - HFModeFragment
     * @param started
     *            - 起点
     * @param passed
     *            - 途径点
     * @param destination
     *            - 终点
     * @param planMode
     *            - 规划模式
     * @param planNetMode
     *            - 联网模式
     * @param isRecoverLastRoute
     *            是否是回避恢复重构路线
     */
    public static int calcRoute(HFModeFragment mode,
            final HPRoutePlanAPI.HPRPPosition started, HPRoutePlanAPI.HPRPPosition passed,
            final HPRoutePlanAPI.HPRPPosition destination, int planMode, int planNetMode,
            boolean isRecoverLastRoute) {
        // Stays -1 when planning is skipped; otherwise it holds the value returned by
        // CldRoute.planRoute.
        int ret = -1;

        // 验证地图是否存在
        boolean isExistStartPoi = NaviAppCtx.isOfflineMapExist(
                started.getPoint(), null);
        boolean isExistdestinationPoi = NaviAppCtx.isOfflineMapExist(
                destination.getPoint(), null);
        // With no through point, the through-point map check counts as passed, so only start and
        // destination decide.
        boolean isExistThroughPoi = true;
        if (passed != null)
            isExistThroughPoi = NaviAppCtx.isOfflineMapExist(
                    passed.getPoint(), null);
        ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = null;

        // Planning goes ahead when all given points lie in offline map coverage, or whenever
        // HMIModeUtils.isPromptNoNet() returns false even if coverage is missing.
        if ((isExistThroughPoi && isExistStartPoi && isExistdestinationPoi)
                || !HMIModeUtils.isPromptNoNet()) {
            // The through point is sent only when CldRoute.checkRPPoint accepts it; otherwise
            // passLst stays null and no via point is planned.
            if (CldRoute.checkRPPoint(passed)) {
                passLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                passLst.add(passed);
            }
            // A destination without a name gets a fixed label, and the name is changed on the
            // caller's object.
            if (TextUtils.isEmpty(destination.getName())) {
                destination.setName("地图上的点");
            }

            final CldRoute.RoutePlanParam routePlanParam = CldRoute.RoutePlanParam.newInstance();
            routePlanParam.setPassLst(passLst);
            routePlanParam.setDestination(destination);
            routePlanParam.setPlanMode(planMode);
            routePlanParam.setPlanNetMode(planNetMode);
            routePlanParam.setRecoverLastRoute(isRecoverLastRoute);
            routePlanParam.setStart(started);
            routePlanParam.setAvoidLst(null);
            CldLog.i("RP", "destination Name" + destination.getName());
            // The listener only forwards to this class's static handlers; the start callback gets
            // the same routePlanParam so it can read the destination.
            ret = CldRoute.planRoute(routePlanParam,
                    new CldRoute.IRoutePlanListener() {
                        @Override
                        public void onRoutePlanSucess() {
                            CldRouteUtil.onRoutePlanSucess();
                        }

                        @Override
                        public void onRoutePlanFail(int errorCode) {
                            CldRouteUtil.onRoutePlanFail(errorCode);

                        }

                        @Override
                        public void onRoutePlanStart() {
                            CldRouteUtil.onRoutePlanStart(routePlanParam);
                        }
                    });

        } else {
            // When planning is skipped, any showing progress is closed, whoever opened it, and -1
            // is returned.
            if (HFModesManager.isShowingProgress()) {
                HFModesManager.closeProgress();
            }
            CldLog.i("aKeyCall", "3-2");
        }

        return ret;
    }

    /**
     * 返回中文描述的转弯信息
     * 
     * @param context
     * @param actionType
     * @return
     */
    private static String getRDTurnString(Context context, int actionType) {
        // Starts from the straight-ahead text and replaces it only for action types 4 to 9; every
        // other value, including negatives, keeps the straight text.
        String action;
        Resources resources = context.getResources();
        action = resources.getString(R.string.rodeinfo_gostright);// "直行";
        switch (actionType) {
        case 4:
            action = resources.getString(R.string.rodeinfo_halfright);// "稍向右转";
            break;
        case 5:
            action = resources.getString(R.string.rodeinfo_justright);// "向右转";
            break;
        case 6:
            action = resources.getString(R.string.rodeinfo_muchright);// "大右转";
            break;
        case 7:
            action = resources.getString(R.string.rodeinfo_uturn);// "调头";
            break;
        case 8:
            action = resources.getString(R.string.rodeinfo_justleft);// "向左转";
            break;
        case 9:
            action = resources.getString(R.string.rodeinfo_halfleft);// "稍向左转";
            break;
        }
        return action;
    }

    /**
     * 取得转弯信息图标的id
     * 
     * @param roadType
     * @return
     */
    private static int getRDTurnIconImgId(int roadType) {
        // Maps a route detail icon type to an image id; types -1 to 16 except 10 have an entry,
        // and any other value, including 10, yields -1.
        int imgID = -1;
        switch (roadType) {
        case -1:
            imgID = 42860;
            break;
        case 0:
            imgID = 14280;
            break;
        case 1:
            imgID = 14270;
            break;
        case 2:
            imgID = 14260;
            break;
        case 3:
            imgID = 14290;
            break;
        case 4:
            imgID = 14310;
            break;
        case 5:
            imgID = 14350;
            break;
        case 6:
            imgID = 14330;
            break;
        case 7:
            imgID = 14320;
            break;
        case 8:
            imgID = 14340;
            break;
        case 9:
            imgID = 14300;
            break;
        case 11:
            imgID = 14380;
            break;
        case 12:
            imgID = 14360;
            break;
        case 13:
            imgID = 14370;
            break;
        case 14:
            imgID = 14400;
            break;
        case 15:
            imgID = 14410;
            break;
        case 16:
            imgID = 14390;
            break;
        default:
            break;
        }
        return imgID;
    }

    /**
     * 路口名称： 路口动作： 路修正：
     * 
     * 
     * @param context
     * @param numOfItem
     * @param position
     */
    private static String getRDItemRoadName(Context context, int numOfItem,
            int position) {
        // Returns an empty string when no mode is current or context is null; the mode's system
        // environment is assumed to be non-null.
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (null != curMode && null != context) {
            HPSysEnv sysEnv = curMode.getSysEnv();
            HPCommonAPI commonApi = sysEnv.getCommonAPI();
            Resources resources = context.getResources();
            HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
            StringBuilder builder = new StringBuilder();

            // Every item but the last is described by its action and distance to the next item;
            // the last item is described as the destination.
            if (position < numOfItem - 1) {
                int ornDistance = CldGuide.getRouteDetailItem(position + 1)
                        .getLength();
                rdInfo = CldGuide.getRouteDetailItem(position);
                // The distance is the next item's length minus this item's: with lengths 500 at
                // this position and 1300 at the next, 800 is formatted.
                int distance = ornDistance - rdInfo.getLength();
                // Icon type 2 produces the go-ahead text and distance with no road name; other
                // types produce the turn text, road name and distance.
                if (rdInfo.getIconType() == 2) { // 初始位置，路直行
                    builder.append(resources
                            .getString(R.string.rodeinfo_goahead));
                    builder.append(resources.getString(R.string.rodeinfo_divide));
                    builder.append(NaviAppUtil.meterDisToString(distance, true));
                } else {
                    // 转弯动作
                    builder.append(getRDTurnString(context,
                            rdInfo.getIconType()));
                    builder.append(resources.getString(R.string.rodeinfo_divide_));

                    // A null road name is replaced by a fixed fork label; otherwise the road
                    // number is joined to the name by the common API.
                    builder.append(rdInfo.getName() == null ? "岔路口"
                            : commonApi.roadNoAppendName(rdInfo.getRoadNo(),
                                    rdInfo.getName()));
                    // The side-road suffix is added only when the pulled-out road type is 1 and
                    // the icon type is not 0, 1 or 2.
                    if (rdInfo.getPulledOutRoadType() == 1
                            && rdInfo.getIconType() != 0
                            && rdInfo.getIconType() != 1
                            && rdInfo.getIconType() != 2) {
                        builder.append("辅道");

                    }
                    builder.append(resources.getString(R.string.rodeinfo_divide));
                    // 距离下一个路口
                    builder.append(NaviAppUtil.meterDisToString(distance, true));
                }

            } else {
                // 终点
                rdInfo = CldGuide.getRouteDetailItem(position);
                // A null destination name gives a fixed map-point label, the same text calcRoute
                // uses for unnamed destinations.
                builder.append(resources.getString(R.string.rodeinfo_destionation));
                if (rdInfo.getName() == null) {
                    builder.append("地图上的点");

                } else {
                    // Names of 19 or more characters keep their full text and get "..." appended
                    // after the road-number join; they are not cut.
                    if (19 <= rdInfo.getName().length()) {
                        builder.append(commonApi.roadNoAppendName(
                                rdInfo.getRoadNo(), rdInfo.getName())
                                + "...");
                    } else {
                        builder.append(commonApi.roadNoAppendName(
                                rdInfo.getRoadNo(), rdInfo.getName()));
                    }
                }
            }
            return builder.toString();
        }
        return "";

    }

    private static String getRDStartedRoadName(Context context) {
        // Builds start text only from item 0, and only when its icon type is 2; otherwise, or when
        // no mode is current or context is null, an empty string is returned.
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (null != curMode && null != context) {
            HPSysEnv sysEnv = curMode.getSysEnv();
            HPCommonAPI commonApi = sysEnv.getCommonAPI();
            Resources resources = context.getResources();
            StringBuilder builder = new StringBuilder();
            HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
            {
                rdInfo = CldGuide.getRouteDetailItem(0);
                if (rdInfo.getIconType() == 2) { // 初始位置，路直行
                    builder.append(resources.getString(R.string.rodeinfo_started));
                    // An empty or null start road name falls back to a fixed my-location label.
                    builder.append(TextUtils.isEmpty(rdInfo.getName()) ? "我的位置"
                            : commonApi.roadNoAppendName(rdInfo.getRoadNo(),
                                    rdInfo.getName()));
                    builder.append(resources.getString(R.string.rodeinfo_divide));
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * 路线形成的RdItem集合List
     * 
     * @return
     */
    public static List<CldHmiRDBean> getRDLst(Context context,
            boolean isOrderByShort) {
        // Builds one bean per route detail item, in index order when isOrderByShort is true and in
        // reverse order otherwise.
        List<CldHmiRDBean> cldRoadInfos = new ArrayList<CldHmiRDBean>();
        CldHmiRDBean cldRoadInfo;

        int iDetailRdCnt = CldGuide.getNumOfRouteDetailItem();
        for (int i = 0; i < iDetailRdCnt; i++) {
            cldRoadInfo = new CldHmiRDBean();
            int Count = 0;
            int hpRDItemindex = 0;
            // In reverse order, with 5 items i = 0 reads item 4 and i = 4 reads item 0.
            if (isOrderByShort) {
                hpRDItemindex = i;
            } else {
                hpRDItemindex = iDetailRdCnt - i - 1;
            }

            // Traffic events are attached only when the navigation context supports them and the
            // initialization key enables this mode; Count stays 0 otherwise.
            if (NaviAppCtx.isSupportRcKuser()
                    && HMIModeUtils.initializationBeansKey.getRcmode()) {
                cldRoadInfo
                        .setArrEvnetInfos(CldKtmcUtil.getInstance()
                                .getRcEventByRoadId(hpRDItemindex));
                Count = cldRoadInfo.getArrEvnetInfos().length;
            }
            HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
            rdInfo = CldGuide.getRouteDetailItem(hpRDItemindex);

            // Start text goes on the bean whose source item is index 0 in both orders: the first
            // bean when forward, the last bean when reversed.
            if (isOrderByShort) {
                if (i == 0) {
                    cldRoadInfo.setStartedInfo(getRDStartedRoadName(context));
                }
            } else {
                if (i == iDetailRdCnt - 1) {
                    cldRoadInfo.setStartedInfo(getRDStartedRoadName(context));
                }
            }
            cldRoadInfo.setHpRDinfo(rdInfo);
            // The stored icon type is the image id from getRDTurnIconImgId, not the raw engine
            // type, which stays available through the detail info.
            cldRoadInfo.setIconType(getRDTurnIconImgId(rdInfo.getIconType()));
            cldRoadInfo.setTmcCount(Count);
            // The text is built from the source index, so it stays right in either order.
            cldRoadInfo.setItemContent(getRDItemRoadName(context,
                    iDetailRdCnt, hpRDItemindex));
            // Without that support the event array is set to null, so code reading the beans must
            // handle a null array.
            if (!NaviAppCtx.isSupportRcKuser()) {
                cldRoadInfo.setArrEvnetInfos(null);
            }
            cldRoadInfos.add(cldRoadInfo);
        }

        return cldRoadInfos;
    }

    /**
     * 据点选的路段生成回避属性
     * 
     * @param index
     * @param rdLst
     * @return
     */
    public static CldAvoidBean createAvoidBeanByRDItem(int index,
            List<CldHmiRDBean> rdLst) {
        // 创建回避bean
        CldAvoidBean mCldAvoidBean = new CldAvoidBean();
        // The UID list is taken from the new bean, so adding to it fills the bean in place.
        List<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDLst = mCldAvoidBean.getmHPRoadUIDLst();
        // The key is all UIDs joined as text: UIDs 12 and 345 give "12345", and an item with no
        // UIDs gives an empty key.
        String avoidId = "";// 供暂存回避数据的key建用
        mCldAvoidBean.setFromType(1); // 回避来源为详情列表

        // 根据指定路段id获取Id集合
        List<HPRoutePlanAPI.HPRoadUID> itemUidLst = CldGuide.getRouteDetaiUIDs(CldGuide
                .getNumOfRouteDetailItem() - index - 1);
        // The UIDs are read at count - index - 1, the same mapping getRDLst uses when
        // isOrderByShort is false, so index is a position in a reversed list.
        if (itemUidLst.size() > 0) {
            mHPRoadUIDLst.addAll(itemUidLst);
            for (int i = 0; i < itemUidLst.size(); i++) {
                avoidId = avoidId + itemUidLst.get(i).getUID();
            }
        }
        mCldAvoidBean.setAvoidId(avoidId);
        // index must be a valid position in rdLst, or get throws.
        mCldAvoidBean.setmCldRoadInfo(rdLst.get(index));

        return mCldAvoidBean;
    }

    /**
     * 根据TMC信息生成回避信息
     * 
     * @param tmcInfo
     * @return
     */
    public static CldAvoidBean createAvoidBeanByTmc(CldEventInfo tmcInfo) {
        // 创建回避bean
        CldAvoidBean mCldAvoidBean = new CldAvoidBean();
        // Source type 0 marks traffic-event avoids, and 1 marks detail-list avoids in
        // createAvoidBeanByRDItem.
        mCldAvoidBean.setFromType(0); // 回避来源为tmc
        List<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDBeanLst = mCldAvoidBean.getmHPRoadUIDLst();

        mCldAvoidBean.setCldEventInfo(tmcInfo);
        int uidNum = tmcInfo.UIDNum;
        long eventId = tmcInfo.ID;
        int type = tmcInfo.Type;
        // A point event stores one UID taken from the event ID cast to int, with the cell ID set
        // to UIDNum.
        if (10000 == type) { // 点事件特殊处理
            HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
            mHPRoadUIDBean.setUID((int) eventId);
            mHPRoadUIDBean.setCellID(uidNum);
            mHPRoadUIDBeanLst.add(mHPRoadUIDBean);

        } else if (tmcInfo.Type == 3 && uidNum > 0) { // 范围事件处理
            // An area event allocates UIDNum empty entries, lets getEventUID fill them and report
            // how many it wrote, then copies that many UIDs with their own cell IDs.
            CldKtmc cldKtmc = CldKtmc.getInstance();
            CldRoadUID[] CldRoadUIDs = new CldRoadUID[uidNum];
            JIntObject count = new JIntObject(0);
            for (int i = 0; i < uidNum; i++) {
                CldRoadUIDs[i] = new CldRoadUID();
            }
            cldKtmc.getEventUID(eventId, CldRoadUIDs, count);

            for (int i = 0; i < count.getInt(); i++) {
                HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
                mHPRoadUIDBean.setUID((int) CldRoadUIDs[i].mUID);
                mHPRoadUIDBean.setCellID((int) CldRoadUIDs[i].mCellID);
                mHPRoadUIDBeanLst.add(mHPRoadUIDBean);
            }
        } else if (tmcInfo.Type == 1 && uidNum > 0) { // 道路事件处理
            // A road event is looked up the same way, but only the first UID is kept, paired with
            // the event's own cell ID.
            CldKtmc cldKtmc = CldKtmc.getInstance();
            CldRoadUID[] CldRoadUIDs = new CldRoadUID[uidNum];
            JIntObject count = new JIntObject(0);
            for (int i = 0; i < uidNum; i++) {
                CldRoadUIDs[i] = new CldRoadUID();
            }
            cldKtmc.getEventUID(eventId, CldRoadUIDs, count);

            {
                HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
                mHPRoadUIDBean.setUID((int) CldRoadUIDs[0].mUID);
                mHPRoadUIDBean.setCellID(tmcInfo.CellID);
                mHPRoadUIDBeanLst.add(mHPRoadUIDBean);
            }

        } else {
            // Any other type, or an area or road event with no UIDs, gives no bean.
            mCldAvoidBean = null;
        }

        boolean isAvoidTmcExist = false;// 回避TMC是否就是已有回避
        // An event whose ID already appears in a stored avoid record yields null, even when a bean
        // was built above.
        for (int i = 0; i < CldRouteUtil.getAvoidBeanLst().size(); i++) {
            CldAvoidBean avoidBean = CldRouteUtil.getAvoidBeanLst().get(i);
            if (avoidBean.getCldEventInfo().ID == eventId) {
                isAvoidTmcExist = true;
                break;
            }
        }

        if (isAvoidTmcExist) {
            mCldAvoidBean = null;
        }
        return mCldAvoidBean;
    }

    /**
     * 根据tmc信息进行回避，主要处理从地图点选事件及点开详情进行回避
     * 
     * @param mCldAvoidBean
     *            回避依赖数据信息
     * @return
     */
    public static int avoidRoadByTmc(final CldAvoidBean mCldAvoidBean,
            CldRoute.IAvoidRoadListner avoidRoadListner) {
        // Always returns 0; success or failure reaches the caller only through the listener.
        int errorCode = 0;
        // 根据id算路
        if (null != mCldAvoidBean) {
            // The route start becomes the current mode's center point with a placeholder name, set
            // before the avoid request so the replanned route starts there.
            final HPDefine.HPWPoint mHPWPoint = HMIModeUtils
                    .getCurrentModeCenterPoint(0);
            HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
            hpStart.setName(NaviAppUtil.getString(R.string.search_no_result));
            hpStart.setPoint(mHPWPoint);
            CldRoute.setStart(hpStart);
            // The nearest-place name is looked up only inside offline map coverage, and its
            // callback may replace the start name after avoidRoadByUIDs has been called.
            boolean isExistPoi = NaviAppCtx.isOfflineMapExist(mHPWPoint, null);
            if (isExistPoi) {
                HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                        .getPOISearchAPI();
                pPOISearchApi.asyncGetNearestName(mHPWPoint, 200,
                        new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                            @Override
                            public void OnGetNearestInfo(int state, int reqId,
                                    String pcPoiName, int distance) {
                                String nearestName;
                                // An empty place name falls back to the same placeholder text, so
                                // the length check below filters it only if that text is empty.
                                if (!TextUtils.isEmpty(pcPoiName)) {
                                    nearestName = pcPoiName;
                                } else {
                                    nearestName = NaviAppUtil
                                            .getString(R.string.search_no_result);
                                }
                                if (nearestName != null
                                        && nearestName.length() > 0) {
                                    HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
                                    hpStart.setName(nearestName);
                                    hpStart.setPoint(mHPWPoint);
                                    CldRoute.setStart(hpStart);
                                }
                            }
                        }, 0);
            }
            HFModesManager.showProgress("正在回避...");
            CldRoute.avoidRoadByUIDs(
                    mCldAvoidBean.getmHPRoadUIDLst(), avoidRoadListner);
        } else {
            // A null bean, such as a duplicate from createAvoidBeanByTmc, is reported as failure
            // code -1 when a listener is given.
            if (null != avoidRoadListner) {
                avoidRoadListner.onAvoidFail(-1);
            }
        }
        return errorCode;
    }

    /**
     * 根据详情列表road信息进行回避
     * 
     * @param index
     * @param rdLst
     * @return
     */
    public static int avoidRoadByRDItem(int index, List<CldHmiRDBean> rdLst) {
        // The bean is built before the request so the success callback can record it; index must
        // use the reversed order of getRDLst.
        final CldAvoidBean mCldAvoidBean = createAvoidBeanByRDItem(index, rdLst);

        HFModesManager.showProgress("正在回避...");
        CldRoute.avoidRoadByRoadDetailItem(index,
                new CldRoute.IAvoidRoadListner() {

                    @Override
                    public void onAvoidSucess() {
                        CldEmu.getInstance().resetEmu();
                        UserOpRoute.getInstance().setUserOp(3);
                        // Only successful avoids are recorded, so positions in avoidBeanLst match
                        // the avoids cancleAvoidRoad can cancel.
                        CldRouteUtil.avoidBeanLst.add(mCldAvoidBean);
                        HFModesManager.getCurrentMode().sendEmptyMessage(10008);
                        CldLog.i("AD",
                                "avoidRoadByRoadDetailItem : onAvoidSucess");
                    }

                    @Override
                    public void onAvoidFail(int errorCode) {
                        // Code -2 is reported to the current mode with its own message; every
                        // other code shares one failure message, and the user operation is reset
                        // to 0.
                        if (errorCode == -2)
                            HFModesManager.getCurrentMode().sendEmptyMessage(10014);
                        else
                            HFModesManager.getCurrentMode().sendEmptyMessage(10009);

                        UserOpRoute.getInstance().setUserOp(0);
                        CldLog.i("AD",
                                "avoidRoadByRoadDetailItem : onAvoidFail");
                    }
                });

        // Returns the given index unchanged; the outcome arrives through the listener's messages.
        return index;
    }

    public static void cancleAvoidRoad(int index,
            CldRoute.ICancleAvoidRoadListner cancleAvoidRoadListner) {
        // 判断是否存在回避
        List<HPRoutePlanAPI.HPRoadUID> allAvoidRoadUIDLst = CldRoute.getAvoidRoadUIDs();
        // Nothing happens and the listener is not called when the engine reports no avoided roads.
        if (null != allAvoidRoadUIDLst && allAvoidRoadUIDLst.size() > 0) {
            HFModesManager.showProgress("正在取消回避...");
            // -1 clears every avoid; any other value must be a valid position in avoidBeanLst, or
            // get throws.
            if (-1 == index) {
                CldRoute.clearAvoidInfo(cancleAvoidRoadListner);
            } else {
                CldAvoidBean cldAvoidItem = avoidBeanLst.get(index);
                if (null != cldAvoidItem) {
                    List<HPRoutePlanAPI.HPRoadUID> uidLst = cldAvoidItem.getmHPRoadUIDLst();
                    // The record's UID list is passed as an ArrayList; an empty list fails with -1
                    // instead of calling the engine.
                    if (uidLst.size() > 0) {
                        CldRoute.cancleAvoidInfoByUids((ArrayList<HPRoutePlanAPI.HPRoadUID>) uidLst,
                                cancleAvoidRoadListner);
                    } else {
                        if (null != cancleAvoidRoadListner) {
                            cancleAvoidRoadListner
                                    .onCancleAvoidFail(-1);
                        }
                    }
                } else {
                    if (null != cancleAvoidRoadListner) {
                        cancleAvoidRoadListner
                                .onCancleAvoidFail(-1);
                    }
                }
            }
        }
    }

    /**
     * Values stored in curRouteShowMode by the show*Route methods.
     */
    public class RouteShowMode {
        public static final int        NORMAL               = 0;        // 正常画线
        public static final int        WHOLEROUTE           = 1;        // 全图线
        public static final int        SECTIONROUTE         = 2;        // 局部路径画线
    }
}
