/*
 * Singleton manager for simulated navigation driving the HPEmuAPI engine. It tracks a NONE,
 * WORKING or PAUSE status so that start, pause, resume and continue calls reach the engine only
 * from matching states, while stop always resets. prepare loads per-level speed, sleep and step
 * arrays; speed levels are translated between the SimulateSpeedLevel enum and engine indexes 0 to
 * 2 and changed one step at a time. A nested engine listener registered by the constructor reacts
 * to message 1025 by asking the SimulateListener to renew guidance.
 */
package com.belbetra.nv.guide.simulate;

import android.util.Log;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;

/**
 * 模拟导航管理类，对外提供接口给上层调用，包括getInstance()、start()、
 * stop()、pause()、resume()、setSpeedLevel()、setStartLevel()。
 */
public class CldSimulate {

    /**
     * Static so the static nested listener can reach it; assigned in the constructor, so it is
     * null until getInstance first runs.
     */
    private static HPEmuAPI emuApi;

    /**
     * 模拟导航管理类对象，单例模式
     */
    private static CldSimulate cldSimulate = null;

    /**
     * Transitions: start moves to WORKING, pause only from WORKING to PAUSE, resume only from
     * PAUSE to WORKING, stop to NONE from any state.
     */
    private SimulateStatus curSimulateStatus = SimulateStatus.NONE;

    /**
     * Returned until setSimulateDistrictID is called; stop clears hasGetEmuDistrictId but leaves
     * this value as it was.
     */
    private int mNaviEmuDistrictID = 440300;

    private SimulateListener simulateListener;

    private boolean hasGetEmuDistrictId = false;

    /**
     * Only stored and read back through its accessors; nothing else in this class uses it.
     */
    private boolean isUseSmoothMode = false;

    /**
     * The three arrays are indexed by engine level 0 to 2, and prepare sends them as one settings
     * object.
     */
    private short[] speedArray = {60, 60, 60};

    private short[] sleepTimeArray = {100, 100, 50};

    private short[] stepArray = {2, 4, 32};

    private SimulateEngineMsgListener simulateEngineMsgListener;

    /**
     * 构造函数，获取模拟导航引擎接口并注册引擎消息监听
     */
    CldSimulate() {
        // The API is fetched before the listener is registered, so an engine message handled
        // afterwards finds emuApi set.
        emuApi = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
        simulateEngineMsgListener = new SimulateEngineMsgListener();
        CldEngine.getInstance().registEngineListener(simulateEngineMsgListener);
    }

    public boolean isUseSmoothMode() {
        return isUseSmoothMode;
    }

    public void setUseSmoothMode(boolean value) {
        isUseSmoothMode = value;
    }

    /**
     * 获取唯一实例.
     *
     * @return CldSimulate 对象
     */
    public static CldSimulate getInstance() {
        if (cldSimulate == null) {
            cldSimulate = new CldSimulate();
        }
        return cldSimulate;
    }

    /**
     * 模拟导航进行中时，通知引擎继续模拟
     */
    public void postEnginRefreshSimulateGuide() {
        // Ignored while paused or stopped, so a paused simulation does not advance.
        if (curSimulateStatus == SimulateStatus.WORKING) {
            emuApi.continueWith();
        }
    }

    /**
     * 开始模拟导航 Description:
     */
    public void start() {
        // Any status other than WORKING, including PAUSE, calls emuApi.start again here.
        if (curSimulateStatus != SimulateStatus.WORKING) {
            // If no route among several has been chosen, the highlighted one is selected before
            // starting; with zero routes nothing is selected.
            if (!CldRoute.isMulRouteSelected()) {
                int numOfMulRoute = CldRoute.getNumOfMulRoute();
                if (numOfMulRoute > 0) {
                    int pathIndex = CldRoute.getHighLightMulRouteIndex();
                    CldRoute.selectMulRoute(pathIndex);
                }
            }
            Log.v("Simulate SDK", "start;time:"+System.currentTimeMillis());
            emuApi.start();
            curSimulateStatus = SimulateStatus.WORKING;
        }
        // The emulation flag is set even when the simulation was already working.
        boolean navigationEmuFlag = CldGuide.isInNaviEmuStatus();
        if (!navigationEmuFlag) {
            CldGuide.setInNaviEmuStatus(true);
        }

    }

    /**
     * 关闭模拟导航 Description:
     */
    public void stop() {
        // emuApi.stop is called whatever the current status, even if start never ran.
        hasGetEmuDistrictId = false;
        curSimulateStatus = SimulateStatus.NONE;
        emuApi.stop();
        CldGuide.setInNaviEmuStatus(false);

    }

    /**
     * 暂停模拟导航 Description:
     */
    public void pause() {
        if (curSimulateStatus == SimulateStatus.WORKING) {
            curSimulateStatus = SimulateStatus.PAUSE;
            emuApi.pause(true);
        }

    }

    /**
     * 恢复模拟导航 Description:
     */
    public void resume() {
        if (curSimulateStatus == SimulateStatus.PAUSE) {
            curSimulateStatus = SimulateStatus.WORKING;
            emuApi.pause(false);
        }

    }

    /**
     * Description：设置模拟导航的速度、间隔时间、步长及等级
     */
    public int prepare() {
        HPEmuAPI.HPEmuSysSettings simulateSettings = new HPEmuAPI.HPEmuSysSettings();
        simulateSettings.setSpeedArray(speedArray);
        simulateSettings.setSleepTimeArray(sleepTimeArray);
        simulateSettings.setStepArray(stepArray);
        // iMaxLevel is the array length, 3, and level 1 is the start, which
        // enginLevel2simulateSpeedLevel maps to NORMAL; the engine's result code is returned.
        simulateSettings.iMaxLevel = (short) sleepTimeArray.length;
        simulateSettings.iStartedLevel = 1;
        return emuApi.setSysSettings(simulateSettings);
    }

    /**
     * 设置模拟导航是否设为循环模式
     *
     * @param blLoop true表示循环，false表示不循环
     */
    public void setLoop(boolean blLoop) {
        HPEmuAPI.HPEmuUserSettings settings = new HPEmuAPI.HPEmuUserSettings();
        // The current user settings are read first so that only the loop flag changes and the
        // other fields are written back as they were.
        emuApi.getUserSettings(settings);
        settings.blLoop = blLoop;
        emuApi.setUserSettings(settings);
    }

    /**
     * 获取是否为模拟导航循环模式
     *
     * @return true表示循环，false表示不循环
     */
    public boolean isLoop() {
        HPEmuAPI.HPEmuUserSettings settings = new HPEmuAPI.HPEmuUserSettings();
        emuApi.getUserSettings(settings);
        return settings.blLoop;
    }

    /**
     * 将透传的模拟导航速度等级转换为引擎的等级 Description: 1、SLOW->0 2、NORMAL->1 3、FAST->2
     *
     * @param level 透传的模拟导航速度等级
     * @return 对应引擎的模拟导航速度等级
     */
    private static int simulateSpeedLevel2EnginLevel(SimulateSpeedLevel level) {
        int enginLevel;
        switch (level) {
            case SLOW:
                enginLevel = 0;
                break;
            case NORMAL:
                enginLevel = 1;
                break;
            // Any level other than SLOW or NORMAL maps to engine level 2.
            default:
                enginLevel = 2;
                break;
        }
        return enginLevel;
    }

    /**
     * 将引擎的模拟导航速度等级转换为透传的等级 Description: 1、0->SLOW 2、1->NORMAL 3、2->FAST
     *
     * @param enginLevel 引擎的模拟导航速度等级
     * @return 透传的模拟导航速度等级
     */
    private static SimulateSpeedLevel enginLevel2simulateSpeedLevel(int enginLevel) {
        SimulateSpeedLevel simulateLevel;
        switch (enginLevel) {
            case 0:
                simulateLevel = SimulateSpeedLevel.SLOW;
                break;
            case 1:
                simulateLevel = SimulateSpeedLevel.NORMAL;
                break;
            case 2:
                simulateLevel = SimulateSpeedLevel.FAST;
                break;
            // Unknown engine levels fall back to NORMAL rather than failing.
            default:
                simulateLevel = SimulateSpeedLevel.NORMAL;
                break;
        }
        return simulateLevel;
    }

    /**
     * 获取模拟导航速度等级
     *
     * @return 返回速度等级
     */
    public SimulateSpeedLevel getSpeedLevel() {
        HPDefine.HPIntResult curSpeedLevel = new HPDefine.HPIntResult();
        HPDefine.HPIntResult defaultLevel = new HPDefine.HPIntResult();
        // Without emuApi the engine is not queried and the level comes from an unfilled
        // HPIntResult.
        if (emuApi != null) {
            emuApi.getLevel(defaultLevel, curSpeedLevel);
        }
        return enginLevel2simulateSpeedLevel(curSpeedLevel.getData());
    }

    /**
     * 设置模拟导航起始速度等级（未实现）
     */
    public void setStartLevel(SimulateSpeedLevel speedLevel) {
    }

    /**
     * 增加模拟导航速度
     */
    private void increaseLevel() {
        emuApi.increaseLevel();
    }

    public SimulateStatus getSimulateStatus() {
        return curSimulateStatus;
    }

    /**
     * 减少模拟导航速度
     */
    private void decreaseLevel() {
        emuApi.decreaseLevel();
    }

    /**
     * 设置模拟导航速度
     *
     * @param speedLevel 速度等级枚举变量
     */
    public void setSpeedLevel(SimulateSpeedLevel speedLevel) {
        SimulateSpeedLevel curSpeedLevel = getSpeedLevel();
        // compareTo follows the declaration order of SimulateSpeedLevel; each loop steps one level
        // and re-reads the engine, ending only when the engine reports the target.
        if (speedLevel.compareTo(curSpeedLevel) < 0) {
            while (getSpeedLevel() != speedLevel) {
                decreaseLevel();
            }
        } else if (speedLevel.compareTo(curSpeedLevel) > 0) {
            while (getSpeedLevel() != speedLevel) {
                increaseLevel();
            }
        }
    }

    /**
     * Description：模拟导航行政区域ID
     *
     * @param id 行政区域ID
     */
    public void setSimulateDistrictID(int id) {
        // Marks that a district has been supplied; stop resets only this flag.
        hasGetEmuDistrictId = true;
        mNaviEmuDistrictID = id;
    }

    /**
     * 获取模拟导航行政区域ID
     *
     * @return 行政区域
     */
    public int getSimulateDistrictId() {
        return mNaviEmuDistrictID;
    }

    /**
     * 设置模拟导航监听器
     *
     * @param simulateListener 自定义模拟导航回调监听器
     */
    public void setSimulateListener(SimulateListener simulateListener) {
        this.simulateListener = simulateListener;
    }

    /**
     * Description：获取模拟导航监听器接口实例
     *
     * @return SimulateListener接口实例
     */
    protected SimulateListener getSimulateListener() {
        return simulateListener;
    }

    public boolean hasGetEmuDistrictId() {
        return hasGetEmuDistrictId;
    }

    /**
     * Static nested class so it holds no outer instance; it reaches the shared state through the
     * static emuApi and getInstance.
     */
    private static class SimulateEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public void onMessageReceive(int msgId, int param1, int param2) {
            // 1025: 模拟导航继续消息
            if (1025 == msgId) {
                // The system settings are read only to be logged before the listener is notified.
                HPEmuAPI.HPEmuSysSettings settings = new HPEmuAPI.HPEmuSysSettings();
                emuApi.getSysSettings(settings);
                CldLog.v("MSG_EMU_CONTINUE iMaxLevel:" + settings.iMaxLevel
                        + ",iStartedLevel:" + settings.iStartedLevel + "getSpeedArray:" + settings.getSpeedArray());
                SimulateListener listener = CldSimulate.getInstance().getSimulateListener();
                if (null != listener) {
                    listener.onNeedRenewGuide();
                }
            }
        }

        @Override
        public boolean isNeedHandle(int msgId) {
            // Both 1025 and 1026 are accepted, but onMessageReceive acts only on 1025.
            return msgId == 1025
                    || msgId == 1026;
        }

    }
}
