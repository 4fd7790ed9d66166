/*
 * Process-wide relay that passes guidance events to one registered ICldGuideObserver, checking for
 * null before each call, so events are dropped silently while none is registered. Several events
 * also log under the "GD" tag or update CldDriveAchievement counters: overspeed and yawing-replan
 * counts. Arrival is sent to two receivers, the CldNavi navigation listener and the observer.
 */
package com.belbetra.nv.guide.poster;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nbapi.navi.CldNavi;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.location.CldLocator;

public class CldGuidePoster {

    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    static CldGuidePoster instance;
    protected ICldGuideObserver guideObserver;

    public static CldGuidePoster getInstance() {
        if (instance == null) {
            instance = new CldGuidePoster();
        }

        return instance;
    }

    /**
     * Only one observer is kept: a new registration replaces the previous one, and registering
     * null stops all forwarding.
     */
    public void registerGuideObserver(ICldGuideObserver observer) {
        guideObserver = observer;
    }

    public void onStartGuide() {
        if (guideObserver != null) {
            guideObserver.onStart();
        }
    }

    public void onArrivePass(Object param) {
        if (guideObserver != null) {
            guideObserver.onArrivePass(param);
        }
    }

    public void onYaWingPlanStart() {
        CldLog.i("GD", "onYaWingPlanStart");
        if (guideObserver != null) {
            guideObserver.onYaWingPlanStart();
        }
    }

    /**
     * The engine's error code is passed through unchanged.
     */
    public void onYaWingPlanFail(final int code) {
        CldLog.i("GD", "onYaWingPlanFail");
        if (guideObserver != null) {
            guideObserver.onYaWingPlanFail(code);
        }
    }

    public void onCancleGuide() {
        if (guideObserver != null) {
            guideObserver.onCancle();
        }
    }

    public void onArriveDestNear() {
        if (guideObserver != null) {
            guideObserver.onArriveDestNear();
        }
    }

    public void onInterruptGuide() {
        if (guideObserver != null) {
            guideObserver.onInterrupt();
        }
    }

    /**
     * The CldNavi listener is told first, then the application observer; each is skipped
     * independently when null.
     */
    public void onArriveDest(Object param) {
        // 告知导航监听器已经到达目的地
        if (CldNavi.getInstance().getNaviListener() != null) {
            CldNavi.getInstance().getNaviListener().onArriveDestination();
        }

        // 告知上层应用已经到达目的地
        if (guideObserver != null) {
            guideObserver.onArriveDest(param);
        }
    }

    /**
     * Speed is cut to an int, e.g. 52.8 becomes 52, and stays 0 when no GPS info exists.
     */
    public void onOverSpeed() {
        CldLog.i("GD", "onOverSpeed");
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        int speed = 0;
        if (gpsInfo != null) {
            speed = (int) gpsInfo.dSpeed;
        }
        // The overspeed count grows only when both an observer and GPS info exist, so overspeeds
        // occurring with no observer are not counted.
        if (guideObserver != null && gpsInfo != null) {
            guideObserver.onOverSpeed(speed);
            int numOfOverSpeed = CldDriveAchievement.getInstance().getNumOfOverSpeed();
            CldDriveAchievement.getInstance().setNumOfOverSpeed(++numOfOverSpeed);
        }
    }

    /**
     * 离开上一城市，进入当前城市时会触发此函数
     *
     * @param startCityName 上一城市名称
     * @param cityName      当前城市名称
     */
    public void onLocCityChange(String startCityName, String cityName) {
        // The log text says onNotifyCityChange although the method is onLocCityChange.
        CldLog.i("GD", "onNotifyCityChange");
        if (guideObserver != null) {
            guideObserver.onCityChange(startCityName, cityName);
            CldLog.i("GD", "startCityName:" + startCityName + "cityName:" + cityName);
        }
    }

    /**
     * Unlike onOverSpeed, the yawing count below is incremented whether or not an observer is
     * registered.
     */
    public void onYaWingPlanSuccess(Bundle bundle) {
        CldLog.i("GD", "onYaWingPlanSuccess");
        if (guideObserver != null) {
            guideObserver.onYaWingPlanSuccess(bundle);
        }
        // 重新规划路径次数
        int numOfYaWing = CldDriveAchievement.getInstance().getNumOfYaWing();
        CldDriveAchievement.getInstance().setNumOfYaWing(++numOfYaWing);
    }

    /**
     * Description：引导HUD信息更新
     *
     * @param hudInfo HUD信息
     */
    public void onHudUpdate(CldHudInfo hudInfo) {
        if (guideObserver != null) {
            guideObserver.onHudUpdate(hudInfo);
        }
    }

    /**
     * Description：如果路线TMC状态有刷新时，会回调应用层
     */
    public void onRouteTmcReNew() {
        if (guideObserver != null) {
            guideObserver.onRouteTmcReNew();
        }
    }

    /**
     * Description：导航播放语音时通知上层
     *
     * @param text 引导语音文本
     * @param type 引导语音类型
     */
    public void onGuideVoicePlay(String text, int type) {
        // Null or empty voice text is not forwarded.
        if (guideObserver != null && !TextUtils.isEmpty(text)) {
            guideObserver.onGuideVoicePlay(text, type);
        }
    }

}
