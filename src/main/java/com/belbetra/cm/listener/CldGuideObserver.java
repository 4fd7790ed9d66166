/*
 * Receives guidance events and turns them into statistics records, HUD status codes and data, and
 * HFModesManager messages. onStart records the network total in mStartGuideFl, and arrival or
 * cancel subtracts it to report the navigation's traffic. onYaWingPlanStart records the time and
 * flow counter that the reroute fail and success callbacks subtract, so a start must come before
 * its matching end for the deltas to mean anything. routeStatistics fills CldNvStatistics.mRoute
 * from the route URL code and guidance info, and at navigation start it also sets the navigation
 * id and begins navigation statistics. sb collects voice text from onGuideVoicePlay, and
 * onHudUpdate hands it to the HUD as TTS and empties it.
 */
package com.belbetra.cm.listener;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.hud.HUDObservable;
import com.belbetra.cm.misc.hud.CldHudDataDispatcher;
import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.misc.statistics.CldNetFlowUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.CldHudModel;
import com.belbetra.nv.guide.poster.ICldGuideObserver;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

public class CldGuideObserver implements ICldGuideObserver {
    /**
     * Wall-clock time in ms when the latest reroute began; used to fill mRoute.Time.
     */
    private long mStartPlanMs = 0;
    /**
     * Flow counter value from GetNet50Flow at the start of the latest reroute; subtracted from the
     * value read at fail or success.
     */
    private long mStartPlanFl = 0;
    /**
     * Total network size when guidance started; stays 0 until onStart runs, in which case the
     * whole total is reported.
     */
    private long mStartGuideFl = 0;
   
    @Override
    public void onArriveDest(Object obj) {
        // A null argument means nothing is reported.
        if (obj == null) {
            return;
        }
        int driveDistance = CldDriveAchievement.getInstance().getDriveDistance();
        if(driveDistance > 2000){
            CldNvStatistics.onEvent("e2KMExitNavi_Event", "e2KMExit_NormalValue");
        }
        // The first argument is 0 here, while the cancel path passes 1 along with the remaining
        // distance. Traffic is the difference in totals, cast to int.
        CldNvStatistics.onEndNavi(0, 0, (int) (CldNetFlowUtil.getTotalSize() - mStartGuideFl), CldModeUtils.getCurCityId());
        // 停止导航读取流量
        CldNvStatistics.logToFile("EndNavigate!\r\n");
        CldStatistics.getInstanc().UploadNow();
        HFModesManager.sendMessage(null, 2037,
                null, null);
        // HUD status codes in this class: 1 start, 2 reroute start, 3 cancel, 4 arrival, 5 reroute
        // success, 6 reroute failure.
        CldHudUtil.sendGuideStatus(4);
        HUDObservable.notifyObservers(4);
        CldKfriendsReportApi.getInstance().reportNaviTask(driveDistance);
    }

    @Override
    public void onArriveDestNear() {
        CldLog.i("GD", "onArriveDestNear");
        CldUiGuideUtil.saveRDBeanList();
        HFModesManager.sendMessage(null, 2038, null, null);
    }

    @Override
    public void onStart() {
        CldLog.i("GD", "onStart");
        // Per-navigation state is cleared, and the destination is recorded, before any statistics
        // are taken.
        CldUiGuideUtil.setmCurrentCity("");
        CldUiGuideUtil.setmStartCity("");
        CldGuideRecord.getInStance().clearRecord();
        CldNRPoiSearchUtil.clearNearRouteData();
        CldGuideRecord.getInStance().setUserSetDest(
                CldRoute.getDestination());
        CldKNvUser.getInstance().cleanRouteKUser();
        // 剩余距离小于10公里时保存RDBeanList信息
        if (CldGuide.getGdInfo(false).lRemDistance < 10 * 1000)
            CldUiGuideUtil.saveRDBeanList();
        CldHudUtil.sendGuideStatus(1);
        HUDObservable.notifyObservers(1);
        // Voice text buffered before this navigation is dropped so it never reaches the HUD.
        sb.setLength(0);
        // Start mode stores the navigation id and begins navigation statistics.
        routeStatistics(true, true);
        // 开始导航读取流量
        mStartGuideFl = CldNetFlowUtil.getTotalSize();
    }

    @Override
    public void onCancle() {
        // If there is no guidance info, all statistics are skipped, but unmuting and HUD status 3
        // still happen.
        HPGuidanceAPI.HPGDInfo GdInfo = CldGuide.getGdInfo(false);
        if (GdInfo != null) {
            CldKfriendsReportApi.getInstance().reportNaviTask(CldDriveAchievement.getInstance().getDriveDistance());
        	// The variable named time holds the remaining distance. For example, 750 logs Less1000
        	// only, while 3000 logs both the e2KM abnormal event and Less5000. Exactly 2000 logs
        	// Less2000 but not the e2KM event.
        	int time = GdInfo.lRemDistance;
            if(time > 2000){
                CldNvStatistics.onEvent("e2KMExitNavi_Event", "e2KMExit_AbnormalValue");
            }
            if(time <= 100){
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_Less100");
            }else if(time <= 500){
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_Less500");
            }else if(time <= 1000){
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_Less1000");
            }else if(time <= 2000){
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_Less2000");
            }else if(time <= 5000){
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_Less5000");
            }else{
                CldNvStatistics.onEvent("eManualExitNavi_Event", "eManualExitNavi_More5000");
            }
            
            int driveDistance = CldDriveAchievement.getInstance()
                    .getDriveDistance();
            CldNvStatistics.onEndNavi(1, GdInfo.lRemDistance, (int)(CldNetFlowUtil.getTotalSize() - mStartGuideFl), CldModeUtils.getCurCityId());
            // 停止导航读取流量
            CldNvStatistics.logToFile("EndNavigate!\r\n");
            CldStatistics.getInstanc().UploadNow();
        }

        // Mute is cleared whenever guidance is cancelled.
        CldNvSetting.setMute(false);
        CldNRPoiSearchUtil.clearNearRouteData();
        CldHudUtil.sendGuideStatus(3);
        HUDObservable.notifyObservers(3);
    }

    @Override
    public void onArrivePass(Object obj) {
        if (obj == null) {
            return;
        }
        CldGuideRecord.getInStance().setOverPass(true);
    }

    @Override
    public void onYaWingPlanStart() {
        CldLog.i("SDK", "onYaWingPlanStart");
        // The same refresh type 1 is set again when the reroute fails or succeeds.
        CldGuide.setNaviRefreshType(1);
        HFModesManager.sendMessage(null, 2034,
                null, null);
        CldTask.sleep(200);
        CldPndAppUpgradeUtil.trace("YAWINGPLAN.txt", "重算");
        // Marks the route record as a deviation reroute before its timing and flow baselines are
        // taken.
        CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_DEVIATION;
        mStartPlanMs = System.currentTimeMillis();
        // 开始偏航读取流量
        mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(
                10000, 10100);
        // The route record is stamped with the time returned by CldKDeviceAPI.getSvrTime().
        CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
        HUDObservable.notifyObservers(2);
    }

    @Override
    public void onYaWingPlanFail(int errorCode) {
        // Statistics run inside try, so an exception is printed and swallowed, and message 2036
        // with the error code is still sent from finally.
        try {
            CldGuide.setNaviRefreshType(1);
            CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
            // 计算偏航路径花费的流量
            long planEndFl = CldStatistics.getInstanc().GetNet50Flow(
                    10000, 10100);
            CldNvStatistics.mRoute.Flow = (int) (planEndFl - mStartPlanFl);

            routeStatistics(false, false);
            // The error code is logged as the event value, in string form.
            CldNvStatistics.onEvent("eReRouteError_Event", "" + errorCode);
            // The auto-calculation failure listener is notified only when one is registered.
            if(CldDriveRouteUtil.getIAutoCalFailListener() != null){
                CldDriveRouteUtil.getIAutoCalFailListener().onAutoCalFail(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HFModesManager.sendMessage(null, 2036,
                    new Integer(errorCode), null);
        }
        HUDObservable.notifyObservers(6);
    }

    @Override
    public void onYaWingPlanSuccess(Bundle bundle) {
        // Mirrors the failure path: timing and flow go into mRoute, and message 2035 is sent from
        // finally even if recording throws.
        try {
            CldGuide.setNaviRefreshType(1);
            CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
            // 计算偏航路径花费的流量
            long planEndFl = CldStatistics.getInstanc().GetNet50Flow(
                    10000, 10100);
            CldNvStatistics.mRoute.Flow = (int) (planEndFl - mStartPlanFl);
            routeStatistics(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HFModesManager.sendMessage(null,
                    2035, null, null);
        }
        HUDObservable.notifyObservers(5);
    }

    @Override
    public void onOverSpeed(int overSpeedLimit) {
        CldNvStatistics.mbOverSd = true;

    }

    /**
     * isStart picks total or remaining figures and whether the navigation id and begin-navigation
     * record are set. isSuccess becomes mRoute.Result as 1 or 0.
     */
    private void routeStatistics(boolean isStart, boolean isSuccess) {

        HPRoutePlanAPI routeAPI = CldNvBaseEnv.getHpSysEnv()
                .getRoutePlanAPI();
        // Without a route planning API nothing is recorded.
        if (routeAPI == null) {
            return;
        }
        HPDefine.HPString hpUrl = new HPDefine.HPString();
        // The URL code is read through the HPString out parameter.
        routeAPI.getOnlineURLUCode(hpUrl);
        String url = hpUrl.getData();
        // mRouteId changes only at navigation start. Reroute records therefore keep the start's id
        // in pszNaviID, while pszID takes the current URL code.
        if (isStart) {
            CldNvStatistics.mRouteId = url;
        }
        CldNvStatistics.mRoute.pszID = url;
        CldNvStatistics.mRoute.pszNaviID = CldNvStatistics.mRouteId;
        CldNvStatistics.mRoute.Result = isSuccess ? 1 : 0;

        HPGuidanceAPI.HPGDInfo gdinfo = CldGuide.getGdInfo(false);
        if (gdinfo != null) {
            // Navigation start reports total distance and time; reroutes report what remains.
            if (isStart) {
                CldNvStatistics.mRoute.RouteDis = gdinfo.lTotalDistance;
                CldNvStatistics.mRoute.RouteTime = gdinfo.lTotalTime;
            } else {
                CldNvStatistics.mRoute.RouteDis = gdinfo.lRemDistance;
                CldNvStatistics.mRoute.RouteTime = gdinfo.lRemTime;
            }
        }
        // 上报路径行为
        CldNvStatistics.routePlan();

        if (isStart) {
            // The condition is read from the route API only while it is 0, so an earlier non-zero
            // value is kept.
            if (CldNvStatistics.mCondition == 0) {
                CldNvStatistics.mCondition = routeAPI
                        .getCurSelectedCondition();
            }
            CldNvStatistics.onBeginNavi(url, CldNvStatistics.mCondition,
                    CldModeUtils.getCurCityId());
            CldNvStatistics.logToFile("\r\nBeginNavigate:" + url + ", condition:" + CldNvStatistics.mCondition);
        }
    }

    @Override
    public void onCityChange(String startCity, String curCity) {
        CldLog.i("clp", "导航当前城市=" + curCity + ";导航起点城市=" + startCity);
        // City names are stored only during navigation or emulated navigation.
        if (CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus()) {
            CldUiGuideUtil.setmCurrentCity(curCity);
            CldUiGuideUtil.setmStartCity(startCity);
        }
    }
    private StringBuffer sb = new StringBuffer();

    @Override
    public void onInterrupt() {
        return;
    }

    @Override
    public void onHudUpdate(CldHudInfo info) {
        if (info != null) {
            CldHudModel.HudGuide guide = info.getHudGuide();
            // A distance of 0 becomes 1, and a remaining time under 60 is raised to 61. For
            // example, remTime 30 goes out as 61.
            if (guide!=null && guide.distance==0){
                guide.distance = 1;
            }
            if (guide!=null && guide.remTime<60){
                guide.remTime = 61;
            }
           // For road description type 1, the road name is replaced with the current location's
           // road name plus a leading space, or a fixed label when that name is empty.
           if(guide!=null && guide.roadDescType==1){
               
               String text = CldGuideUtils.getLocRoadName();
               if (!TextUtils.isEmpty(text)){
                   text = " "+text;
               }else{
                   text = " 当前道路";
               }
               guide.roadName = text;
           }
            
            // When not muted, the buffered voice text, possibly empty, goes out as TTS type 0.
            // When muted, TTS is set to null.
            if (!CldNvSetting.isMute()){
                CldHudModel.HudTTS tts = new CldHudModel.HudTTS();
                tts.voiceText = sb.toString();
                tts.type = 0;
                info.setHudTTS(tts);
            }else{
                info.setHudTTS(null);
            }
            // The buffer is emptied on every update, so text collected while muted is discarded.
            sb.setLength(0);
            if(info.getHudCamera()!=null){
                CldHudModel.HudCamera camera = info.getHudCamera();
                // Camera type 14 is remapped to 4 before dispatch.
                if(camera.type==14){
                    camera.type = 4;
                }
            }
            // The adjusted info goes to the dispatcher first and then to HUD observers.
            CldHudDataDispatcher.getInstance().dispatchHudData(info);
            HUDObservable.notifyObservers(info);
        }
    }

    @Override
    public void onRouteTmcReNew() {
        HFModesManager.sendMessage(null,
                2041, null, null);
    }

    @Override
    public void onGuideVoicePlay(String voiceText, int voicePriority) {
        // voiceText must not be null, because contains is called on it first. A doubled word is
        // collapsed into one.
        if (voiceText.contains("附近附近")) {
            voiceText = voiceText.replace("附近附近", "附近");
        }
        boolean played = true;
        // While isConnectedC550 is true, the text is buffered for the HUD and marked not played.
        // Otherwise it counts as played only when the phone is idle.
        if(CldBluetoothApi.isConnectedC550()){
            sb.append(voiceText);
            played = false;
        }else{
            played = CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE;
        }
        CldNvSetting.setPlayVoice(played);
       
    }

   
}
