/*
 * Carries one route plan request: start, destination, pass and avoid points, mode flags, truck and
 * enterprise settings, and the error info the engine fills on failure. The clone copies start and
 * destination by name and point into fresh positions and builds new truck and enterprise objects.
 * The copy shares the same pass list, avoid list and error-info objects, so a change through one
 * is seen through the other. passRoutes and isClearAvoidUids are not copied and keep their
 * defaults.
 */
package com.belbetra.nv.route.entity;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class RoutePlanParam {

    public boolean avoidLimit = true;
    public boolean isTruck=false;

    public HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();

    public HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();

    public ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();

    public ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();

    /**
     * Plan mode; bit 0x80 is an extra flag handed to the engine separately.
     */
    public int planMode = 1;

    /**
     * Read by the planner builder: 0 offline, 1 online, 2 offline when offline calculation is
     * possible, otherwise online; 3 or any other value online when the network is connected,
     * otherwise offline.
     */
    public int planNetMode = 3;

    /**
     * When set, the planner adds bit 1 to the plan option. If planning fails, it restores the
     * previous pass and avoid points and tries to bring back the previous route.
     */
    public boolean isRecoverLastRoute = false;

    public int planOption;

    /**
     * Filled by CldRoutePlanner.plan from the engine when a plan fails; a null value skips that
     * step.
     */
    public HPRoutePlanAPI.HPRPErrorInfo errInfo = new HPRoutePlanAPI.HPRPErrorInfo();

    /**
     * Null makes the planner clear the engine's truck parameters before planning.
     */
    public HPOSALDefine.HPTruckSetting truckSetting = null;

    public boolean truckWeightFlag = false;

    public boolean truckWeightPalyFlag = false;

    public HPOSALDefine.HPTruckSetting getTruckSetting() {
        return truckSetting;
    }

    public boolean isTruckWeightFlag() {
        return truckWeightFlag;
    }

    /**
     * A non-null value in the last successful request makes the planner treat the engine as able
     * to recover.
     */
    public EnterpriseRoutePlanParam enterpriseParam = null;

    public ArrayList<String> passRoutes = new ArrayList<String>();

    public boolean isClearAvoidUids;

    /**
     * Each field of the truck setting is copied one by one, so changing the copy's truck setting
     * leaves the source unchanged.
     */
    @Override
    public RoutePlanParam clone() {
        RoutePlanParam param = new RoutePlanParam();
        param.start.uiName = start.uiName;
        param.start.setPoint(start.getPoint());
        param.destination.uiName = destination.uiName;
        param.destination.setPoint(destination.getPoint());
        param.passLst = passLst;
        param.avoidLst = avoidLst;
        param.planMode = planMode;
        param.planNetMode = planNetMode;
        param.isRecoverLastRoute = isRecoverLastRoute;
        param.planOption = planOption;
        param.errInfo = errInfo;

        if (truckSetting != null) {
            param.truckSetting = new HPOSALDefine.HPTruckSetting();
            param.truckSetting.iAxleLoad = truckSetting.iAxleLoad;
            param.truckSetting.iWeight = truckSetting.iWeight;
            param.truckSetting.iWidth = truckSetting.iWidth;
            param.truckSetting.iHeight = truckSetting.iHeight;
            param.truckSetting.ulVehicleType = truckSetting.ulVehicleType;
            param.truckSetting.uiLicenseNumberType = truckSetting.uiLicenseNumberType;
            param.truckSetting.LicenseNumber = truckSetting.LicenseNumber;
        } else {
            param.truckSetting = null;
        }

        if (enterpriseParam != null) {
            EnterpriseRoutePlanParam t = new EnterpriseRoutePlanParam();
            t.corpid = enterpriseParam.corpid;
            t.taskid = enterpriseParam.taskid;
            param.enterpriseParam = t;
        }
        param.truckWeightFlag = truckWeightFlag;
        param.truckWeightPalyFlag = truckWeightPalyFlag;

        param.avoidLimit = avoidLimit;
        param.isTruck = isTruck;
        return param;
    }
}
