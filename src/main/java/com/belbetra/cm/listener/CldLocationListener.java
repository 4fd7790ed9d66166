/*
 * Reacts to locator updates. Each location change posts message 0 to a handler that refreshes the
 * map or notifies certain modes. The first valid fix after a normal start resets zoom, records
 * statistics, notifies the UI and refreshes city info in the background. A district change
 * refreshes city info, announces the new city by voice in modes A1 and A4, and for project type 2
 * forwards the change to CldDeliLibUtil.
 */
package com.belbetra.cm.listener;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.hy.CldDeliLibUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.hy.ui.more.util.CldDriverUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.ILocatorListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

/**
 * 定位监听
 */
public class CldLocationListener implements ILocatorListener {
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this listener, so the
     * map and mode work below runs on that thread, not on the locator's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                HFModeWidget mCurMode = HFModesManager.getCurrentMode();
                // Only fragment modes are handled; other mode widgets ignore the update.
                if (mCurMode instanceof HFModeFragment) {
                    String modeName = mCurMode.getName();
                    // For modes A, A1, A4, A7 and A8 only message 1030 is sent, and the
                    // map-refresh path is skipped.
                    if(modeName.equals("A")||modeName.equals("A1")||modeName.equals("A4")||modeName.equals("A7")||modeName.equals("A8")){
                        HFModesManager.sendMessage(null, 1030, null, null);
                    }else {
                        // G5 gets message 1030 and still falls through to the map-mode refresh
                        // below.
                        if(modeName.equals("G5")){
                            HFModesManager.sendMessage(null, 1030, null, null);
                        }

                        if (CldModeUtils.isMapMode(mCurMode)) {
                            // The location and map refresh is skipped while a route is being
                            // planned or replanned after yawing.
                            if (!CldRoute.isPlanningRoute() && !CldRoute.isYawingReplanningRoute()) {
                                // Guidance and the stored position are updated only when a
                                // location API exists, but the map is redrawn either way.
                                if (CldNvBaseEnv.getHpSysEnv()
                                        .getLocAPI() != null) {
                                    CldGuide.updateLocationOrNavigation();
                                    HPDefine.HPWPoint realGps = CldLocator.getCurrentPositionEx();
                                    // A null current position leaves the previously set location
                                    // untouched.
                                    if (realGps != null) {
                                        CldLocator.setLocationPosition(realGps);
                                    }
                                }
                                CldMapController.getInstatnce().updateMap(true);
                            }
                        }
                    }
                }
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onLocChange(int loctionAccuracy, long dateTime, float speed) {
        //#数据更新
        handler.sendEmptyMessage(0);
        //#保存 准确度
        if (-1 != loctionAccuracy) {
            // This block runs only when accuracy isn't -1; with -1 neither the stored accuracy nor
            // the first-fix flag changes, though the handler message and push handling still
            // happen.
            CldMapSurround.locAccuracy = loctionAccuracy;
            final boolean isLocation = CldLocator.isLocationValid();
            if (isLocation) {
                // The first-fix work runs only while the first-fix flag is still false and the app
                // start type is 0.
                if (!CldNaviCtx.isFirstLocSuccess() && CldNaviCtx.getAppStartType() == 0) {
                    // 重新定位成功
                    CldLog.i("clp", "重新定位成功 恢复出装 or出装");
                    // Zoom is capped at 3, so a level of 5 becomes 3 and levels of 3 or below are
                    // kept.
                    if (CldMapApi.getZoomLevel() > 3) {
                        CldMapApi.setZoomLevel(3);
                    }
                    //#发送统计首次定位时间
                    Long tTime = CldStatisticUtils.getGPSTime();
                    CldNvStatistics.onEvent("eGPS_Time_Event", tTime.toString());
                    CldLog.d("CldLocated", "located time = " + tTime);
                    //#第一次定位成功通知界面
                    HFModesManager.sendMessage(null, 2092, null, null);
                    if (CldModeUtils.isTruckCarMode()){
                        CldDriverUtil.init();
                    }
                    // Sets the static first-location marker on CldMapUpdateListener.
                    CldMapUpdateListener.misFirstLocation = true;
                    CldPndAppUpgradeUtil.trace("FirstLoc.txt", "onLocChange");
                    // City info is refreshed on a CldTask worker rather than on the locator
                    // callback thread.
                    CldTask.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            CldKfriendsReportApi.getInstance().updateCityInfo();
                        }
                        
                    });
                }
            }
            // The flag is set on any update with accuracy other than -1, even one without a valid
            // location, so the first-fix branch can only run if the first such update already has
            // a valid fix.
            if(!CldNaviCtx.isFirstLocSuccess()) {
                CldNaviCtx.setFirstLocSuccess(true);
            }
        }
        //#推送等相关数据处理
        CldMiPushAPI.onLocate();
    }

    @Override
    public void onLocDistrictChange(int curCityId, String curCityName) {
        // The announcement text is built from the new city name.
        String PlayInfoStr = "您已进入" + curCityName;
        // City info is refreshed in the background on every district change, whatever the current
        // mode.
        CldTask.execute(new Runnable() {
            
            @Override
            public void run() {
                CldKfriendsReportApi.getInstance().updateCityInfo();
            }
        });
        //#在A1、A4页面语音提示进入城市
        if (CldModeUtils.isCurrentMode("A1") || 
            CldModeUtils.isCurrentMode("A4")) {
            // The voice prompt plays only when the current mode is A1 or A4.
            CldVoiceApi.PlayVoice(PlayInfoStr, 0);
            CldLog.i("GD", PlayInfoStr);
        }
        // Only project type 2 passes the city change to the deli library.
        if (CldNvBaseEnv.getProjectType() == 2) {
            CldDeliLibUtil.getInstance().dealOnDeliChange(curCityId,curCityName);
        }
    }

}
