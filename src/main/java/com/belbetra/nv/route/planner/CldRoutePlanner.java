/*
 * Plans a car route through the engine's route-plan API and tries to keep the previous route when
 * a re-plan fails. plan checks the parameters, moves the 0x80 mode bit into engine parameter 25,
 * and saves the current pass and avoid points. It then clears or backs up the existing route,
 * loads the new points and calls the engine through submitData2EnginCal. On success it stores the
 * request in the static lastRouteSucessPlanParam and resets route and guidance state. On failure
 * with recovery requested, it restores the old points and tries an engine recover, then a re-plan
 * with the last successful request. The static field is shared by every planner instance.
 */
package com.belbetra.nv.route.planner;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldWalkRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.utils.CldRouteUtis;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class CldRoutePlanner extends BaseCldRoutePlanner {

    /**
     * Number of engine recover attempts, and also of re-plan attempts, after a failed plan; each
     * loop stops at its first success.
     */
    public int MAX_HMI_RECOVER_PLAN = 4;

    /**
     * Set only in setCldRouteParams after a successful plan; it holds that request object itself.
     */
    public static RoutePlanParam lastRouteSucessPlanParam;

    protected CldRoutePlanner(RoutePlanParam routePlanParam) {
        super(routePlanParam);
    }

    /**
     * Returns false for a null request or when no plan has succeeded yet. Returns true whenever
     * the last success carried enterprise data. Otherwise it returns true only when mode, net
     * mode, option and truck setting match, and for trucks both weight flags match too. A true
     * result leaves the current route untouched in plan.
     */
    private boolean isEnginCanRecover(RoutePlanParam planParam) {
        if (planParam == null) {
            return false;
        }
        if (lastRouteSucessPlanParam == null) {
            return false;
        }
        if (lastRouteSucessPlanParam.enterpriseParam != null) {
            return true;
        }
        // RoutePlanParam does not override equals, so this is an identity check. Re-planning with
        // the very object that last succeeded gives false.
        if (planParam.equals(lastRouteSucessPlanParam)) {
            return false;
        }
        if (planParam.planMode == lastRouteSucessPlanParam.planMode
                && planParam.planNetMode == lastRouteSucessPlanParam.planNetMode
                && planParam.planOption == lastRouteSucessPlanParam
                .planOption) {
            if (!CldRouteUtis.isSameTruckSetting(planParam.truckSetting,
                    lastRouteSucessPlanParam.truckSetting)) {
                return false;
            }
            // The weight flags matter only when the new request has a truck setting.
            if (planParam.truckSetting != null) {
                if (planParam.truckWeightFlag != lastRouteSucessPlanParam.truckWeightFlag) {
                    return false;
                }
                if (planParam.truckWeightPalyFlag != lastRouteSucessPlanParam.truckWeightPalyFlag) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the engine's plan code, which plan treats as success when 0. Example: planMode 0x81
     * is sent as 1, and option 4 with recovery becomes 5.
     */
    protected int submitData2EnginCal() {
        int mode = routePlanParam.planMode;
        if ((mode & 0x80) == 0x80) {
            mode = mode - 0x80;
        }
        int option = routePlanParam.planOption;
        boolean isRecoverLastRoute = routePlanParam.isRecoverLastRoute;
        CldRoute.setRoutePlanNetMode(routePlanParam.planNetMode);
        if (isRecoverLastRoute) {
            option = option | 1;
        }
        return routePlanApi.plan(mode, option);
    }

    @Override
    public int plan() {
        // A nonzero check code returns before onPlanStart and before any route state is touched.
        int code = routePlanParamCheck();
        if (code != 0) {
            return code;
        }

        onPlanStart();

        HPRoutePlanAPI.HPRPPosition start = routePlanParam.start;
        HPRoutePlanAPI.HPRPPosition destination = routePlanParam.destination;
        ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = routePlanParam.passLst;
        ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = routePlanParam.avoidLst;
        int mode = routePlanParam.planMode;
        int netmode = routePlanParam.planNetMode;
        int option = routePlanParam.planOption;
        boolean isRecoverLastRoute = routePlanParam.isRecoverLastRoute;
        HPRoutePlanAPI.HPRPErrorInfo errInfo = routePlanParam.errInfo;

        // The 0x80 bit of the plan mode is passed to the engine as parameter 25
        int isJV = 0;
        // planMode 0x82 gives isJV 1 and mode 2; planMode 2 gives isJV 0. Parameter 25 is
        // therefore rewritten on every plan.
        if ((mode & 0x80) == 0x80) {
            isJV = 1;
            mode = mode - 0x80;
        }
        HPDefine.HPLongResult data = new HPDefine.HPLongResult();
        data.setData(isJV);
        CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().setParams(25, data);

        CldLog.i(CldRoute.TAG, " start" + start.uiName + ";start.x=" + start.getPoint().x
                + ";start.y=" + start.getPoint().y);
        CldLog.i(CldRoute.TAG, " start Kcode:" + CldCoordUtil.cldToKCode(start.getPoint()));
        CldLog.i(CldRoute.TAG, " end Kcode:" + CldCoordUtil.cldToKCode(destination.getPoint()));
        CldLog.i(CldRoute.TAG, " des =" + destination.uiName + ";mDestination.x="
                + destination.getPoint().x + ";mDestination.y=" + destination.getPoint().y);
        CldLog.i(CldRoute.TAG, " planMode = " + mode + ";routePlanParam.PlanOption=" + option);

        // Walk plans are not added to position history.
        setRecordHistory(mode != CldRoute.RoutePlanMode.MOD_WALK);

        // Cleared at the end of plan, whether planning succeeded or failed.
        CldRoute.setPlanningRoute(true);
        // The current points are saved before they are cleared below, so a failed plan with
        // recovery can put them back.
        ArrayList<HPRoutePlanAPI.HPRPPosition> oldPassLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
        ArrayList<HPRoutePlanAPI.HPRPPosition> oldAvoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
        for (int j = 0; j < CldRoute.getNumOfPass(); j++) {
            oldPassLst.add(CldRoute.getPass(j));
        }
        for (int j = 0; j < CldRoute.getNumOfAvoid(); j++) {
            oldAvoidLst.add(CldRoute.getAvoid(j));
        }
        boolean needRecoverLast = false;
        if (CldRoute.isPlannedRoute()) {
            // An online route with alternatives but no selection gets alternative 1 selected
            // before the route is cleared or backed up.
            if (CldRoute.isOnlineRoute() && !CldRoute.isMulRouteSelected()
                    && CldRoute.getNumOfMulRoute() > 0) {
                CldRoute.selectMulRoute(1);
            }
            // Without recovery the old route is simply dropped.
            if (!isRecoverLastRoute) {
                needRecoverLast = true;
                CldRoute.clearRoute();
            } else {
                if (!isEnginCanRecover(routePlanParam)) {
                    // A backup status of 0 lets the route be cleared and marked for recovery; any
                    // other status leaves the route in place with no recovery attempt.
                    if (CldRoute.useEnginMethodBackAndRecover) {
                        int backUpStatus = routePlanApi.backup();
                        if (backUpStatus == 0) {
                            CldRoute.clearRoute();
                            needRecoverLast = true;
                        } else {
                            needRecoverLast = false;
                        }
                    } else {
                        // An online route with no network is kept rather than cleared, since it
                        // could not be re-planned online.
                        if (CldRoute.isOnlineRoute() && !CldPhoneNet.isNetConnected()) {
                            needRecoverLast = false;
                        } else {
                            needRecoverLast = true;
                            CldRoute.clearRoute();
                        }
                    }
                }
            }
        }

        // A non-null truck setting is not pushed to the engine here.
        if (routePlanParam.truckSetting == null) {
            routePlanApi.setTruckParams(null);
        }

        // Old pass points, avoid points and avoid-road UIDs are removed before the new ones load;
        // points rejected by checkRPPoint are skipped.
        CldRoute.clearPass();
        CldRoute.clearAvoid();
        CldRoute.clearAvoidRoadUIDs();
        CldRoute.setStart(start);
        CldRoute.setDestination(destination);
        if (passLst != null) {
            for (HPRoutePlanAPI.HPRPPosition position : passLst) {
                if (CldRouteUtis.checkRPPoint(position)) {
                    CldRoute.addPass(position);
                }
            }
        }
        if (avoidLst != null) {
            for (HPRoutePlanAPI.HPRPPosition position : avoidLst) {
                if (CldRouteUtis.checkRPPoint(position)) {
                    CldRoute.addAvoid(position);
                }
            }
        }

        int result = submitData2EnginCal();

        if (result != 0) {
            // Planning failed: restore the previous route if requested
            if (errInfo != null) {
                routePlanApi.getErrorInfo(errInfo);
                CldLog.i(CldRoute.TAG, "cal errInfo.getRpRet:" + errInfo.lRpRet);
            }
            // The saved points go back first, so any re-plan below starts from the previous pass
            // and avoid lists.
            if (isRecoverLastRoute) {
                CldRoute.clearPass();
                CldRoute.clearAvoid();
                for (HPRoutePlanAPI.HPRPPosition pos : oldPassLst) {
                    if (CldRouteUtis.checkRPPoint(pos)) {
                        CldRoute.addPass(pos);
                    }
                }
                for (HPRoutePlanAPI.HPRPPosition pos : oldAvoidLst) {
                    if (CldRouteUtis.checkRPPoint(pos)) {
                        CldRoute.addAvoid(pos);
                    }
                }
                if (needRecoverLast) {
                    boolean isRecoverHmiLast = false;
                    if (CldRoute.useEnginMethodBackAndRecover) {
                        // Stops at the first recover that returns 0.
                        for (int i = 0; i < MAX_HMI_RECOVER_PLAN; i++) {
                            int recoverStatus = routePlanApi.recover();
                            if (recoverStatus == 0) {
                                isRecoverHmiLast = true;
                                break;
                            }
                        }
                    }
                    // Engine recovery failed: re-plan with the last successful parameters
                    if (!isRecoverHmiLast) {

                        // Each try runs a full plan with the last successful request through the
                        // factory, which stores it again on success. With no previous success, the
                        // loop does nothing.
                        for (int i = 0; i < MAX_HMI_RECOVER_PLAN; i++) {
                            if (lastRouteSucessPlanParam != null) {
                                int recoveResult = CldRoutePlannerFactory
                                        .createRoutePlanner(lastRouteSucessPlanParam).plan();
                                CldLog.i(CldRoute.TAG, "CldRoute.isOnlineRoute():"
                                        + CldRoute.isOnlineRoute());
                                CldLog.i(CldRoute.TAG, "hmi recover last count:" + i);
                                CldLog.i(CldRoute.TAG, "hmi recover last ret:" + recoveResult);
                                if (recoveResult == 0) {
                                    if (CldRoute.isOnlineRoute()) {

                                        int num = CldRoute.getNumOfMulRoute();
                                        int route = CldRoute.getSelectMulRouteIndex();
                                        int selIndex;
                                        // Keeps the selected alternative if it is still in range,
                                        // otherwise uses 1. Example: 3 routes with 2 selected keep
                                        // 2; 1 route with 2 selected gives 1.
                                        if (num >= route) {
                                            selIndex = CldRoute.getSelectMulRouteIndex();
                                        } else {
                                            selIndex = 1;
                                        }
                                        CldRoute.selectMulRoute(selIndex);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                }
            }
            // result stays the original failure code even when a recovery re-plan succeeded.
            result = onPlanFail(result, errInfo);
        } else {
            onPlanSucess();
        }
        CldLog.i(CldRoute.TAG, "cal result:" + result);
        CldRoute.setPlanningRoute(false);
        // Route parameters are saved after every plan that passed the parameter check.
        CldRoute.saveParams();
        return result;
    }

    @Override
    protected int onPlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo errInfo) {
        return errCode;
    }

    @Override
    protected void onPlanStart() {

    }

    @Override
    protected int routePlanParamCheck() {
        if (routePlanParam == null) {
            return -1000;
        }
        HPRoutePlanAPI.HPRPPosition start = routePlanParam.start;
        HPRoutePlanAPI.HPRPPosition destination = routePlanParam.destination;

        if (CldRouteUtis.checkRPPoint(start) && CldRouteUtis.checkRPPoint(destination)) {
            CldRouteUtis.isSameRPPoint(start, destination);
        }

        return CldRouteUtis.checkCanOnLineCalc(routePlanParam);
    }

    /**
     * Does nothing when the history API is unavailable.
     */
    protected void setRecordHistory(boolean isRecord) {
        HPHistoryPositionAPI hist = CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI();
        if (hist != null) {
            hist.switchAdding(isRecord);
        }
    }

    @Override
    protected void onPlanSucess() {
        setCldRouteParams();
    }

    /**
     * Resets the current route parameters before storing this request as the last success and
     * setting the plan mode and option. The navigation refresh type is 1 while navigating and 3
     * otherwise.
     */
    protected void setCldRouteParams() {
        CldRoute.resetCurRouteParams();
        lastRouteSucessPlanParam = routePlanParam;
        CldRoute.setPlanMode(routePlanParam.planMode);
        CldRoute.setPlanOption(routePlanParam.planOption);
        if (CldGuide.isInNaviStatus()) {
            CldGuide.setNaviRefreshType(1);
        } else {
            CldGuide.setNaviRefreshType(3);
        }

        CldWalkRoute.clearWalkMarker();
    }

    @Override
    public int destroy() {
        return 0;
    }

    @Override
    public RouteType getRouteType() {
        return RouteType.CAR;
    }
}
