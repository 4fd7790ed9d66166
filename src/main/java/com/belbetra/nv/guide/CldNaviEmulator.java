/*
 * Runs simulated navigation as a single shared object over the engine's emulation API: it loads
 * speed settings, starts, pauses, resumes and stops a run, and keeps the run state in
 * curEmuStatus. getInstance creates the object and registers an engine message listener that
 * passes engine updates on to the EmuListener. setUseSmoothMode must be called before init,
 * because the parameter set is chosen only when init runs. Each update call moves the engine on,
 * checks the simulated district with a limited-rate async lookup, and pushes guidance data to the
 * HUD. Start and stop also set and clear the navigation-emulation flag and start city held by
 * CldGuide.
 */
package com.belbetra.nv.guide;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPPOISearchAPI;

public class CldNaviEmulator {
    /** 模拟导航状态 */
    public class EMU_STATUS {
        /** 模拟停止 */
        public static final int NONE = 0;

        /** 模拟开始 */
        public static final int START = 1;

        /** 模拟暂停 */
        public static final int PAUSE = 2;
    }

    /**
     * Values run from SLOWEST 0 to FASTEST 4, five levels, the same count as the entries in each
     * array that initEmuParam loads.
     */
    public class EMU_LEVEL {
        /** 模拟级别--慢速 */
        public static final int SLOW = 1;

        /** 模拟级别--正常 */
        public static final int NORMAL = 2;

        /** 模拟级别--快速 */
        public static final int FAST = 3;
        
        /** 模拟级别--极速 */
        public static final int FASTEST = 4;
        
        /** 模拟级别--最慢 */
        public static final int SLOWEST = 0;
    }

    /**
     * The shared instance. getInstance creates it once and keeps it for later calls.
     */
    static private CldNaviEmulator cldEmu;

    private CldNaviEmulator() {
        emuApi = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
    }

    /**
     * Read only by initEmuParam, so a change takes effect on the next init call.
     */
    private boolean isUseSmoothMode = false;
    

    public void setUseSmoothMode(boolean isUseSmoothMode) {
        this.isUseSmoothMode = isUseSmoothMode;
    }
    
    public boolean isUseSmoothMode(){
        return this.isUseSmoothMode;
    }
    
    /**
     * Static time in milliseconds of the last district lookup, used by updateCityID to space out
     * queries.
     */
    private static long m_lRecordTime = 0;
    private HPEmuAPI emuApi = null;//模拟导航引擎
    /**
     * Holds the last district id from a successful lookup, and its initial value until then.
     */
    private static int mNaviEmuDistrictID = 440300;        //模拟导航定位区域
    /**
     * Map position at the last successful district lookup. It moves only when a lookup returns
     * lRet >= 0.
     */
    private static HPDefine.HPWPoint mLastLocPos = new HPDefine.HPWPoint();  
    private EmuListener emuListener;

    /**
     * Changed only by start, stop, pause, resume and resetEmu, and used to guard pause and resume.
     */
    private int curEmuStatus = EMU_STATUS.NONE;
    private static CldEngineMsgListener mEngineMsgListener = null;
    
    public EmuListener getEmuListener() {
        return emuListener;
    }

    public void setEmuListener(EmuListener emuListener) {
        this.emuListener = emuListener;
    }

    /**
     * On the first call this also registers the engine listener, so cldEmu is set before any
     * engine message can reach it.
     */
    public static CldNaviEmulator getInstance() {
        if (cldEmu == null) {
            cldEmu = new CldNaviEmulator();
            mEngineMsgListener = new CldEngineMsgListener();
            CldEngine.getInstance().registEngineListener(mEngineMsgListener);
        }
        return cldEmu;
    }

    public int init() {
        initEmuParam();
        return 0;
    }

    /**
     * Builds a full system settings object and hands it to the engine. The max level is the array
     * length (5) and the start level is NORMAL (2).
     */
    private void initEmuParam() {
        HPEmuAPI.HPEmuSysSettings out_pSysSettings = new HPEmuAPI.HPEmuSysSettings();
        short[] speedArray = { 10, 15, 30, 40, 50 };
        short[] sleepTimeArray = { 1000, 800, 600, 400, 300 };
        short[] stepArray = { 5, 10, 15, 20, 25 };
        if(isUseSmoothMode){
         // 平滑模式参数
        	speedArray = new short[] { 10, 10, 10, 10, 10 };
        	sleepTimeArray = new short[] { 90, 90, 36, 20, 36 };
        	stepArray = new short[] { 1, 1, 1, 1, 2};
        }
        out_pSysSettings.setSpeedArray(speedArray);
        out_pSysSettings.setSleepTimeArray(sleepTimeArray);
        out_pSysSettings.setStepArray(stepArray);
        out_pSysSettings.setMaxLevel(sleepTimeArray.length);
        out_pSysSettings.setStartedLevel(EMU_LEVEL.NORMAL);
        emuApi.setSysSettings(out_pSysSettings);
    }

    /**
     * Reads the current user settings first, so only the loop flag changes and the other user
     * settings stay as they were.
     */
    public void setLoop(boolean isLoop) {
        HPEmuAPI.HPEmuUserSettings emuUsrSetting = new HPEmuAPI.HPEmuUserSettings();
        emuApi.getUserSettings(emuUsrSetting);
        emuUsrSetting.setLoop(isLoop);
        emuApi.setUserSettings(emuUsrSetting);
    }

    /**
     * Reads the current system settings first, so the arrays from initEmuParam are kept and only
     * the start level changes.
     */
    public void setStartLevel(int level) {
        HPEmuAPI.HPEmuSysSettings out_pSysSettings = new HPEmuAPI.HPEmuSysSettings();
        emuApi.getSysSettings(out_pSysSettings);
        out_pSysSettings.setStartedLevel(level);
        emuApi.setSysSettings(out_pSysSettings);
    }

    /**
     * Steps the engine one level at a time and reads getCurLevel after each step until it equals
     * the target. For example, going from 2 to 4 calls increaseLevel twice.
     */
    public void setEmuLevel(int level) {
        int curLevel = getCurLevel();
        if (level < curLevel) {// 若设置的emu级别低于当前级别
            while (getCurLevel() != level) {
                decreaseLevel();// 降低emu级别
            }
        } else if (level > curLevel) {// 若设置的emu级别高于当前级别
            while (getCurLevel() != level) {
                increaseLevel();// 提升emu级别
            }
        }
    }

    /**
     * resetEmu stops any run already active, so the engine is never started on top of one. The
     * arrival count is cleared before the new run.
     */
    public void start() {
    	CldGuide.setPostArriveCount(0);
    	CldGuide.getStartCityName();
     	resetEmu();
        emuApi.start();
        curEmuStatus = EMU_STATUS.START;
        CldGuide.setInNaviEmuStatus(true);
        if(emuListener!=null){
            emuListener.onStart();
        }
    }


    /**
     * The state resets only when emuApi exists, but the listener is told and the guide flags are
     * cleared in either case.
     */
    public void stop() {
        if (emuApi != null) {
            curEmuStatus = EMU_STATUS.NONE;
            emuApi.stop();
        }
        if(emuListener!=null){
            emuListener.onStop();
        }
        CldGuide.setStartCityName(null);
        CldGuide.setInNaviEmuStatus(false);
    }

    /**
     * Acts only from PAUSE. From any other state nothing happens and the listener is not told.
     */
    public void resume() {
        if ((curEmuStatus == EMU_STATUS.PAUSE) & (emuApi != null)) {
            curEmuStatus = EMU_STATUS.START;
            emuApi.pause(false);
            if(emuListener!=null){
                emuListener.onReSume();
            }
        }
    }

    /**
     * The engine pauses only from START, but onPause is sent on every call.
     */
    public void pause() {
        if ((curEmuStatus == EMU_STATUS.START) & (emuApi != null)) {
            curEmuStatus = EMU_STATUS.PAUSE;
            emuApi.pause(true);
        }
        if(emuListener!=null){
            emuListener.onPause();
        }
    }

    /**
     * The HUD push is wrapped so that an exception from building or sending guidance data is
     * printed and not thrown to the caller.
     */
    public void update() {
        emuApi.continueWith();
        updateCityID();
        try {  
            CldGuide.onHudUpdate(CldGuide.getGdInfo(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static int getNaviEmuDistrictId() {
        return mNaviEmuDistrictID;
    }

    /**
     * Starts a district query when the map centre has moved at least 33000 on either axis since
     * the last success, or when 60000 ms have passed. For example, a move of (10000, 20000) after
     * 30 s is skipped, but after 61 s it queries.
     */
    private void updateCityID() {
        long time = 0;
        // 模拟导航判断当前城市
        if (mLastLocPos != null) {
            boolean bTooClose = false;
            HPDefine.HPWPoint point = CldMapApi.getNMapCenter();
            if (point != null) {
                // 位置变化较小且未超过60秒时不触发查询
                if ((Math.abs(mLastLocPos.getX() - point.getX()) < 33000)
                        & (Math.abs(mLastLocPos.getY() - point.getY()) < 33000)) {
                    bTooClose = true;
                }

                time = System.currentTimeMillis();
                if ((time - m_lRecordTime >= 60000) || (!bTooClose)) {
                    // The time is recorded before the async call, so a failed lookup still waits
                    // out the interval unless the position moves far enough.
                    m_lRecordTime = time;
                    final int uiMsg = 1010;
                    HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
                    pPOISearchApi.asyncGetDistrictIDByCoord(point, 20,
                            new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                                @Override
                                public void OnGetNearestInfo(int lRet, int ulParam, String out_puiName,
                                        int lDistrictID) {
                                    if (lRet >= 0) {
                                        // The id is stored even when it is 0 or below. Only an id
                                        // above 0 goes on to a city-name lookup.
                                        mNaviEmuDistrictID = lDistrictID;
                                        CldLog.i("当前模拟导航定位区域：" + mNaviEmuDistrictID);
                                        if (mNaviEmuDistrictID > 0) {
                                            Object[] curCityStr = CldSearchUtils.getSingleDistrict(mNaviEmuDistrictID,
                                                    2);
                                            // The city name is taken from the third element of the
                                            // district record and reported with the start city
                                            // only when it is non-empty.
                                            String cityName = (String) curCityStr[2];
                                            String  startCity = CldGuide.getStartCityName();
                                            if(!TextUtils.isEmpty(cityName)){
                                                CldGuide.onLocCityChange(startCity, cityName);
                                            }
                                        }
                                        mLastLocPos.setX(point.getX());
                                        mLastLocPos.setY(point.getY());
                                    }
                                }
                            }, uiMsg);
                }
            }
        }
    }

    public int getCurEmuStatus() {
        return curEmuStatus;
    }

    

    /**
     * Stops the engine only if a run is active, then sets NONE and clears the guide's emulation
     * flag either way.
     */
    public void resetEmu() {
        if(curEmuStatus!= EMU_STATUS.NONE){
            if(emuApi!=null){
                emuApi.stop();
            }
        }
        curEmuStatus = EMU_STATUS.NONE;
        CldGuide.setInNaviEmuStatus(false);
    }

    public void increaseLevel() {
        emuApi.increaseLevel();
    }

    public void decreaseLevel() {
        emuApi.decreaseLevel();
    }

    /**
     * Returns the current level only. The max level it reads is discarded.
     */
    public int getCurLevel() {
        HPDefine.HPIntResult maxlevel = new HPDefine.HPIntResult(),Currentlevel = new HPDefine.HPIntResult();
        if(emuApi!= null){
            emuApi.getLevel(maxlevel, Currentlevel);
        }
        return Currentlevel.getData();
    }
    
    /**
     * Static, so it reaches the emulator through the shared cldEmu field, which getInstance sets
     * before registering it.
     */
    private static class CldEngineMsgListener implements ICldEngineMsgListener{
        @Override
        public boolean isNeedHandle(int msgId) {
            return 1025 == msgId || 1026 == msgId;
        }

        @Override
        public void onMessageReceive(final int msgId, int param1, int param2) {
            // Only message 1025 is passed to the listener's onUpdate. Any other id ends at
            // default.
            switch (msgId) {
            case 1025: {
                EmuListener emuListener = cldEmu.getEmuListener();
                if(emuListener!=null){
                    emuListener.onUpdate();
                }
            }
               break;
            default:
                break;
            }
        }
        
    }

    /**
     * onUpdate comes from engine messages. The other callbacks come from start, stop, pause and
     * resume on this class.
     */
    public static interface EmuListener {
        public void onStart();
        public void onStop();
        public void onPause();
        public void onReSume();
        public void onUpdate();
    }
}
