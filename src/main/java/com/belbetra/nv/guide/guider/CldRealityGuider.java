/*
 * Real (non-simulated) navigation guider built on CldGuider that keeps the global in-navigation
 * flag of CldGuide in step with its lifecycle: it is set after a successful create and cleared on
 * each exit path (destroy, cancel, inner destroy, forced end). Each call to
 * requestNewGuideInfomation refreshes the location and may start an asynchronous yawing replan
 * whose callbacks are relayed to CldGuidePoster. When no replan is started, it adds the distance
 * moved since the last point to CldDriveAchievement and lets the base class build the guide info.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IYawingRePlanListener;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;

/**
 * 实际导航引导器
 */
public class CldRealityGuider extends CldGuider {

    /**
     * When false, requestNewGuideInfomation skips the location query and reuses the previous
     * locRefreshResult; volatile so a change made from another thread is seen by the refresh loop.
     */
    protected volatile boolean isLocRefresh = true;

    /**
     * Result of the most recent location refresh; stays null until the first refresh, and the
     * replan check guards against that.
     */
    protected HPLocAPI.HPLocRefreshResult locRefreshResult;

    @Override
    protected int onCreat() {
        // The in-navigation flag is set only when the base creation returns 0; any other code
        // leaves it untouched.
        int resultCode = super.onCreat();
        if (resultCode == 0) {
            CldGuide.setInNaviStatus(true);
        }
        return resultCode;
    }

    @Override
    public boolean doDestroy() {
        CldGuide.setInNaviStatus(false);
        return super.doDestroy();
    }

    @Override
    public boolean doCancle(Bundle bundle) {
        CldGuide.setInNaviStatus(false);
        return super.doCancle(bundle);
    }

    @Override
    protected boolean destroyInner() {
        CldGuide.setInNaviStatus(false);
        return super.destroyInner();
    }

    @Override
    public boolean forceEndNavigation(Bundle bundle) {
        CldGuide.setInNaviStatus(false);
        return super.forceEndNavigation(bundle);
    }

    /**
     * Called with a null bundle by the replan listener on success; CldGuidePoster then notifies
     * the observer and increments the yawing count.
     */
    protected void yaWingRePlanRouteSuccess(Bundle bundle) {
        CldGuidePoster.getInstance().onYaWingPlanSuccess(bundle);
    }

    @Override
    public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {

        // While a replan or a plan is running, the current info is returned without refreshing the
        // location or counting distance.
        if (CldRoute.isYawingReplanningRoute() || CldRoute.isPlanningRoute()) {
            return getNavigationInfomation();
        }

        if (isLocRefresh == true) {
            this.locRefreshResult = CldGuide.updateLocationOrNavigation();
        }

        // Automatic replanning is allowed only while bit 0x100 of mFuncSwitch is clear, e.g. a
        // value of 0x104 has the bit set and disables it.
        boolean isAutomaticDetermine = false;
        long scidTest = 0x100;
        if (0 == (CldBaseGlobalvas.mFuncSwitch & scidTest)) {
            isAutomaticDetermine = true;
        } else {
            isAutomaticDetermine = false;
        }
        boolean bIsPlannedRoute = CldRoute.isPlannedRoute();
        // A replan needs a refresh result that asks for one, an already planned route and the
        // automatic switch all at once.
        if (locRefreshResult != null && locRefreshResult.blNeedToReplan && bIsPlannedRoute
                && isAutomaticDetermine) {
            CldRoute.yawingReplanRoute(locRefreshResult, new IYawingRePlanListener() {
                @Override
                public void onYaWingRePlanRouteFailed(int errorCode) {
                    CldGuidePoster.getInstance().onYaWingPlanFail(errorCode);
                }

                @Override
                public void onYaWingRePlanRouteSuccess() {
                    yaWingRePlanRouteSuccess(null);
                }

                @Override
                public void onYaWingRePlanRouteStart() {
                    CldGuidePoster.getInstance().onYaWingPlanStart();
                }
            });
            // Returning here skips both the distance step and the base class for this round.
            return getNavigationInfomation();
        }

        HPMathAPI hpMathApi = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        // 获取地图中心点经纬度
        HPDefine.HPWPoint aGPSpoint = CldMapApi.getNMapCenter();
        // 计算地图中心点到上一个点之间的距离（单位：米）
        float addMileNum = (float) hpMathApi.getLengthByMeter((int) aGPSpoint.x, (int) aGPSpoint.y,
                (int) lastPoint.x, (int) lastPoint.y);

        float curTotalMile = CldDriveAchievement.getInstance().getDriveDistanceInner();
        // Only steps strictly between 0 and 100 meters are counted: a 35 m step raises the total
        // by 35, while 0 m or a 150 m jump is ignored; lastPoint is inherited and not updated
        // here.
        if (addMileNum > 0 && addMileNum < 100) {
            // 行驶的总距离
            CldDriveAchievement.getInstance().setDriveDistance(curTotalMile + addMileNum,
                    addMileNum);
        }
        // The base class builds the guide info once the replan and distance steps are done.
        return super.requestNewGuideInfomation();
    }
}
