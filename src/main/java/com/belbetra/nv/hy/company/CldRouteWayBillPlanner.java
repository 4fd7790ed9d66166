/*
 * Plans a truck waybill route online. It builds an online route request from the plan parameters
 * and has the engine turn it into a URL. It sends that URL, with the enterprise corp and task ids,
 * to the delivery service and imports the returned route package into the engine. onPlanStart
 * pushes truck settings before the base planner runs, and submitData2EnginCal does the request and
 * import. onPlanSucess records the destination in history and renews limits. Results are kept in
 * static state on CldWayBillRoute, which destroy frees.
 */
package com.belbetra.nv.hy.company;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.EnterpriseRoutePlanParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.impl.CldRouteOnlinePlanner;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CldRouteWayBillPlanner extends CldRouteOnlinePlanner {
    /**
     * Request object filled by each submitData2EnginCal call; the same object is later passed to
     * importRoutePackage.
     */
    protected HPRoutePlanAPI.HPOnLineRouteParams onLineRouteParams = new HPRoutePlanAPI.HPOnLineRouteParams();

    public CldRouteWayBillPlanner(RoutePlanParam planParam) {
        super(planParam);
    }
    /**
     * Set after a successful package import to true only when the service reports isRoute == 1
     * with non-null route info, then copied into CldWayBillRoute.isEnterpriseRouteActive.
     */
    private boolean isEnterpriseRoute = true;

    @Override
    protected void onPlanStart() {
        // The weight sent to the engine depends on two flags, and the caller's value is put back
        // afterwards. With iWeight 30: truckWeightFlag true gives 30 to both setParams and
        // setTruckParams. truckWeightFlag false with truckWeightPalyFlag true gives 30 to
        // setParams and 1 to setTruckParams. Both flags false give 1 to both.
        HPOSALDefine.HPTruckSetting truckSetting = routePlanParam.truckSetting;
        if (truckSetting != null) {
            short weight = truckSetting.iWeight;
            if (!routePlanParam.truckWeightFlag && !routePlanParam.truckWeightPalyFlag) {
                truckSetting.iWeight = (short) 1;
            }
            routePlanApi.setParams(3, truckSetting);
            routePlanApi.setTruckCalcRouteRule(0);
            if (!routePlanParam.truckWeightFlag) {
                truckSetting.iWeight = (short) 1;
            } else {
                truckSetting.iWeight = weight;
            }
            routePlanApi.setTruckParams(truckSetting);
            truckSetting.iWeight = weight;
        }
        // Truck parameters are set before the base planner starts.
        super.onPlanStart();
    }

    /**
     * 对象销毁
     */
    @Override
    public int destroy() {
        // Releases the static waybill route data before the base teardown.
        CldWayBillRoute.free();
        return super.destroy();
    }

    @Override
    protected void onPlanSucess() {
        // 更新货车禁行记录
        CldRouteLimit.getIns().refreshLimit();
        super.onPlanSucess();
        // The destination is saved as a history position; an empty name is replaced by the fixed
        // label "地图上的点".
        HPHistoryPositionAPI.HPHistoryPositionItem historyItem = new HPHistoryPositionAPI.HPHistoryPositionItem();
        historyItem.eType = 3;
        historyItem.eSourceType = 1;
        HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
        hpwPoint.x = routePlanParam.destination.getPoint().x;
        hpwPoint.y = routePlanParam.destination.getPoint().y;
        if (!TextUtils.isEmpty(routePlanParam.destination.uiName)) {
            historyItem.uiName = routePlanParam.destination.uiName;
        } else {
            historyItem.uiName = "地图上的点";
        }
        historyItem.setPoint(hpwPoint);
        CldNvBaseEnv.getHpSysEnv().getHistoryPositionAPI().addItem(historyItem);
        // enterpriseParam must be non-null here because its corpid is read. Route 1 of the
        // multi-route set is selected before limits are renewed and the multi-route cache is
        // planned.
        EnterpriseRoutePlanParam enterParam = routePlanParam.enterpriseParam;
        CldRoute.selectMulRoute(1);
        CldCompanyLimitManager.getInstance().renewEnterpriseLimit(enterParam.corpid);
        CldRoute.mulRouteCachePlanSync();
    }

    @Override
    protected int submitData2EnginCal() {
        HPDefine.HPString hpString = new HPDefine.HPString();
        onLineRouteParams.setStart(routePlanParam.start);
        onLineRouteParams.setDest(routePlanParam.destination);
        // Bit 0x20 sets downloadTMC and bit 8 sets isMulti, while useTMC needs both 0x10 and 0x20.
        // For planOption 0x38 all three are set; for 0x28 only downloadTMC and isMulti are set.
        if ((routePlanParam.planOption & 0x20) == 0x20) {
            onLineRouteParams.downloadTMC = true;
        }
        if ((routePlanParam.planOption & 8) == 8) {
            onLineRouteParams.isMulti = true;
        }
        if ((routePlanParam.planOption & 0x30) == 0x30) {
            onLineRouteParams.useTMC = true;
        }

        // Car icon info is read only when the map view exists or GL is initialised; otherwise
        // stIconInfo keeps its constructed values.
        HPMapAPI.HPMapCarIconInfo stIconInfo = new HPMapAPI.HPMapCarIconInfo();
        HPMapView mapview = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (CldMapApi.isMapViewCreated || CldBaseGlobalvas.getInstance().bInitGl) {
            mapview.getCarIconInfo(true, false, stIconInfo);
        }

        CldLocator.GPSInfo cldgpsInfo = CldLocator.getGpsInfo();
        // The car heading is sent only above a GPS speed of 8.0; at or below that speed, or with
        // no GPS info, direction is -1.
        if (cldgpsInfo != null && cldgpsInfo.dSpeed > 8.0) {
            onLineRouteParams.direction = stIconInfo.iCarDir;
        } else {
            onLineRouteParams.direction = -1;
        }

        onLineRouteParams.eRpCondition = (byte) routePlanParam.planMode;
        ArrayList<HPRoutePlanAPI.HPRPPosition> list = routePlanParam.passLst;
        ArrayList<HPRoutePlanAPI.HPRPPosition> avoidList = routePlanParam.avoidLst;
        if (null != list) {
            // The count is narrowed to short, and the array is built and passed only for a
            // non-empty list; a null or empty list sets no pass fields.
            short numOfPass = (short) list.size();
            if (numOfPass > 0) {
                onLineRouteParams.numOfPass = numOfPass;
                HPRoutePlanAPI.HPRPPosition[] pPos = new HPRoutePlanAPI.HPRPPosition[numOfPass];
                for (int i = 0; i < numOfPass; i++) {
                    pPos[i] = list.get(i);
                }
                onLineRouteParams.setPass(pPos);
            }
        }

        if (null != avoidList) {
            short numOfAvoid = (short) avoidList.size();
            if (numOfAvoid > 0) {
                onLineRouteParams.numOfAvoid = numOfAvoid;
                HPRoutePlanAPI.HPRPPosition[] avoids = new HPRoutePlanAPI.HPRPPosition[numOfAvoid];
                for (int i = 0; i < numOfAvoid; i++) {
                    avoids[i] = avoidList.get(i);
                }
                onLineRouteParams.setAvoid(avoids);
            }
        }
        HPOSALDefine.HPTruckSetting truckSetting = routePlanParam.truckSetting;
        // Same rule as onPlanStart: unless truckWeightFlag is set, the request carries weight 1,
        // and the original weight is restored after setTruckSetting.
        if (truckSetting != null) {
            short weight = truckSetting.iWeight;
            if (!routePlanParam.truckWeightFlag) {
                truckSetting.iWeight = (short) 1;
            }
            onLineRouteParams.setTruckSetting(truckSetting);
            truckSetting.iWeight = weight;
        }

        // getRouteURL writes the URL into hpString. Without enterpriseParam, its status ret is
        // returned directly and the service is not called.
        int ret = routePlanApi.getRouteURL(onLineRouteParams, hpString);
        String getRouteURL_result = hpString.getData();
        CldLog.i(CldRoute.TAG, "getRouteURL:" + getRouteURL_result);
        CldLog.i(CldRoute.TAG, "getRouteURL ret:" + ret);
        if (routePlanParam.enterpriseParam != null) {
            CldSapKDeliveryParam.CldCorpRouteInfo corpRouteInfo = CldWayBillRoute.getPlannedEnterpriseRoute();
            CldSapKDeliveryParam.CldDeliCorpRoutePlanResult enterpriseResult;
            // While navigating with a previously planned enterprise route, that route's routeid
            // and naviid are sent; otherwise both are 0.
            if (CldGuide.isInNaviStatus() && null != corpRouteInfo) {
                enterpriseResult = CldKDeliveryAPI.getInstance().requestCorpRoutePlan(
                        1, routePlanParam.enterpriseParam.corpid,
                        routePlanParam.enterpriseParam.taskid, corpRouteInfo.routeid,
                        corpRouteInfo.naviid, 0, getRouteURL_result);
            } else {
                enterpriseResult = CldKDeliveryAPI.getInstance().requestCorpRoutePlan(
                        1, routePlanParam.enterpriseParam.corpid,
                        routePlanParam.enterpriseParam.taskid, 0, 0, 0, getRouteURL_result);
            }
            // No response from the service fails the plan with -1.
            if (null == enterpriseResult) {
                return -1;
            }

            if (ret == 0) {
                CldLog.i(CldRoute.TAG, "onGetCorpRoutePlan ret:" + enterpriseResult.errCode);
                // A package is imported only when it is longer than 64 bytes; shorter or missing
                // data returns -1.
                if (enterpriseResult.rpData != null && enterpriseResult.rpData.length > 64) {
                    ret = routePlanApi.importRoutePackage(onLineRouteParams,
                            enterpriseResult.rpData, enterpriseResult.rpData.length);
                    CldLog.i(CldRoute.TAG, "cal importRoutePackage ret:" + ret);
                    CldLog.i(CldRoute.TAG, "cal result.routeInfo:" + enterpriseResult.routeInfo);
                    if (ret == 0) {
                        // On a successful import, the old static route is freed first. Then the
                        // new route info, the active flag and the corp id are stored.
                        CldWayBillRoute.free();
                        isEnterpriseRoute = enterpriseResult.isRoute == 1 && enterpriseResult.routeInfo != null ? true : false;
                        if (enterpriseResult.routeInfo != null) {
                            CldWayBillRoute.setPlannedEnterpriseRoute(enterpriseResult.routeInfo);
                        }
                        CldWayBillRoute.isEnterpriseRouteActive = isEnterpriseRoute;
                        CldWayBillRoute.enterpriseId = (this.routePlanParam.enterpriseParam).corpid;
                        // The package bytes overwrite enterPrise.ums only when that file already
                        // exists; write errors are printed and leave ret at 0.
                        File file = new File(CldNvBaseEnv.getAppPath() + "/enterPrise.ums");
                        if (file.exists()) {
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                fileOutputStream.write(enterpriseResult.rpData, 0, enterpriseResult.rpData.length);
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // On import failure, the engine's error details are copied into the
                        // caller's errInfo when one is supplied, and ret keeps the import's
                        // status.
                        HPRoutePlanAPI.HPRPErrorInfo errorInfo = routePlanParam.errInfo;
                        if (errorInfo != null) {
                            routePlanApi.getErrorInfo(errorInfo);
                            CldLog.i(CldRoute.TAG, "cal errInfo.getRpRet:" + errorInfo.lRpRet);
                        }
                    }
                } else {
                    if (enterpriseResult.rpData == null || enterpriseResult.rpData.length > 64) {
                        CldLog.i(CldRoute.TAG, "requestCorpRoutePlan :result.rpData is empty!");
                    }
                    return -1;
                }
            } else {
                // When URL building failed, the service's errCode becomes the return value.
                ret = enterpriseResult.errCode;
                CldLog.i(CldRoute.TAG, "onGetCorpRoutePlan ret:" + ret);
            }
        }

        return ret;
    }

    @Override
    public RouteType getRouteType() {
        return RouteType.WAYBILL;
    }

}
