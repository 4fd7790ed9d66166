/*
 * Drives start-up of the navigation engine and the app layers on top of it, and reports progress
 * to one listener supplied by the caller. init registers the base manager with parameters from the
 * project settings, runs the model manager and posts a manager-done message. When the base manager
 * reports success, its progress listener wires map, flow and statistics listeners and posts a
 * base-done message. The Handler treats those two messages as a join: mainUiTaskInit runs when the
 * base-done message arrives, and the caller's onSuccess fires once, only after both messages have
 * come in. Step timings are kept in static fields and reported when base start-up ends.
 */
package com.belbetra.cm.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.cm.listener.CldCustomMarkListener;
import com.belbetra.cm.listener.CldGestureListener;
import com.belbetra.cm.listener.CldGuideObserver;
import com.belbetra.cm.listener.CldHotSpotListener;
import com.belbetra.cm.listener.CldLocationListener;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.listener.CldOlsInitCallBack;
import com.belbetra.cm.listener.CldVoiceListener;
import com.belbetra.cm.misc.hud.TCHudManager;
import com.belbetra.cm.misc.sensor.CldSensor;
import com.belbetra.cm.misc.statistics.CldHPDataFlow;
import com.belbetra.cm.misc.statistics.CldHPKintrStatistic;
import com.belbetra.cm.misc.statistics.CldNetworkFlow;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.ui.edog.util.CldEDogApi;
import com.belbetra.cm.ui.navi.util.CldAvoidUtils;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.sub.util.CldSubApi;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.env.CldKclanEnvJni;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldBaseModel;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.CldModelManager;
import com.belbetra.nv.frame.CldNvBaseInitParam;
import com.belbetra.nv.frame.CldNvBaseManager;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.setting.CldSetting;

import java.io.File;

public class CldNaviManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static CldNaviManager mNaviMgr=null;
    /**
     * Duration of each engine start-up step, filled by updateProgress and keyed on maxStep; step 1
     * counts from mLaunchTime, later steps count from mLastTime.
     */
    private static long mInitTime1 = 0;
    private static long mInitTime2 = 0;
    private static long mInitTime3 = 0;
    private static long mInitTime4 = 0;
    /**
     * Holds the time of the first getInstance call until initAfterBaseNavi overwrites it with the
     * time elapsed since then.
     */
    private static long mLaunchTime = 0;
    /**
     * End time of the last step, used as the base for the next step's duration. Example: launch at
     * 1000 ms, step 1 at 1300 and step 2 at 1800 give mInitTime1 300 and mInitTime2 500.
     */
    private static long mLastTime = 0;
    /**
     * Optional hooks run after the app's own work-thread and UI start-up steps; null means none.
     */
    private ILibInitListener ibInitListener;
    /**
     * onWorkThreadInitEx is called at the end of the listener set-up in initAfterBaseNavi, and
     * onUiInitEx at the end of mainUiTaskInit.
     */
    public interface ILibInitListener {
        void onWorkThreadInitEx();
        void onUiInitEx();
    }
    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that creates this instance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            switch (msgID) {
            // The base engine has finished, so UI-side set-up runs first, whichever of the two
            // messages came first.
            case MSG_NVBASE_INIT_SUCCESS:
                mainUiTaskInit();
                // Both messages must be seen before success is reported. The first one only
                // records its id in mInitStatus; the second finds the other's id there, fires
                // onSuccess and drops the listener so it fires once.
                if(mProgress != null && MSG_NVMGR_INIT_SUCCESS == mInitStatus) {//以防万一
                   mProgress.onSuccess();
                   mProgress = null;
                }else{
                    mInitStatus = MSG_NVBASE_INIT_SUCCESS;
                }
                break;
            case MSG_NVMGR_INIT_SUCCESS:
                if(mProgress != null && MSG_NVBASE_INIT_SUCCESS == mInitStatus) {//以防万一
                    mProgress.onSuccess();
                    mProgress = null;
                }else{
                    mInitStatus = MSG_NVMGR_INIT_SUCCESS;
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Caller's listener from init; every forwarded callback checks it for null, and it is cleared
     * after success or cancel.
     */
    private ICldProgressListener mProgress = null;
    
    /**
     * The first call also stamps mLaunchTime, the start point of the launch timing.
     */
    public static CldNaviManager getInstance() {
        if (mNaviMgr == null) {
            mLaunchTime = System.currentTimeMillis();
            mNaviMgr = new CldNaviManager();
        }
        return mNaviMgr;
    }
    
    /**
     * Ids of the two start-up messages; mInitStatus holds 0 until one arrives, then the id of the
     * one seen.
     */
    public final int MSG_NVBASE_INIT_SUCCESS = 1;
    public final int MSG_NVMGR_INIT_SUCCESS  = 2;
    private int mInitStatus = 0;
    /**
     * Returns the model manager's result, 0 on success. A nonzero value is passed to initCheck,
     * which reports failure to pl, yet the remaining steps still run and the manager-done message
     * is still posted.
     */
    public int init(ICldProgressListener pl) {
        initMapProcessListener();
        CldSetting.put("isHasLocBefore", false);
        CldMapUpdateListener.misFirstLocation = false;
        // When the stored version_code (0 if unset) differs from the installed version, map
        // options reset to zoom level 16 and isFirstInit is set.
        if (CldNvBaseEnv.getAppVersionCode() != CldSetting.getInt("version_code", 0)) {
            CldMapOptions mapOptions = new CldMapOptions();
            mapOptions.zoomLevel = 16;
            CldEngine.getInstance().setMapOptions(mapOptions);
            CldSetting.put("isFirstInit", true);
        }
        // Stored before the engine starts so that progress callbacks raised during
        // CldModelManager.init reach it.
        mProgress = pl;
        if (mProgress != null) {
            mProgress.onStart();
        }
        CldNvBaseManager mgr = CldNvBaseManager.getInstance();
        // Assigned before the manager is registered and initialised, so the model can build its
        // start-up parameters from it.
        mgr.mInterface = new CldBaseModel.ICldModelInterface() {
            @Override
            public Object getInitParams() {
                CldProjectParam projectParam = CldNaviCtx.getProjectParam();
                CldNvBaseInitParam param = new CldNvBaseInitParam();
                param.context = CldNaviCtx.getAppContext();
                param.naviPath = CldNaviCtx.getAppPath();
                param.cid = CldNaviCtx.getChannelNo();
                param.listener = new CldProgressListener();
                param.olsInitListener = new CldOlsInitCallBack();
                // Without project settings, fixed values are used (appid 9, apptype 1, appname CM,
                // bussinessid 1); otherwise each field is copied from the project settings.
                if (projectParam == null) {
                    param.authCode = "YOUR_AUTH_CODE";
                    param.apptype = 1;
                    param.appname = "CM";
                    param.appid = 9;
                    param.bussinessid = 1;
                } else {
                    param.authCode = projectParam.authCode;
                    param.appid = projectParam.appid;
                    param.apptype = projectParam.apptype;
                    param.appname = projectParam.appname;
                    param.bussinessid = projectParam.bussinessid;
                }
                return param;
            }

        };
        CldModelManager.regist(mgr);
        CldKAccountUtil.getInstance().init();
        CldKMessageUtil.getInstance().init();
        CldSubApi.getInstance().init();
        int ret = CldModelManager.init();
        if (ret != 0) {
            initCheck(ret);
        }
        CldUpdateUtil.startCheckUpdate();
        CldNaviCtx.initFaceMap();

        // Posted on every path, including after a nonzero ret; onSuccess still waits for the
        // base-done message, which comes from CldProgressListener.onSuccess.
        mHandler.sendEmptyMessage(MSG_NVMGR_INIT_SUCCESS);
        /** 数据同步初始化 **/
        CldPndUpgradeDataMgr.init();
        
        CldEDogApi.getInstance().init();
        CldLog.e("voicetype", ""+CldSetting.getInt("voicetype", 0));
        
        
        return ret;
    }

    /**
     * Unloads statistics before shutting the models down, the reverse of initAfterBaseNavi, which
     * loads them after start-up.
     */
    public int unInit() {
        CldNvStatistics.unLoad();
        return CldModelManager.unInit();
    }
    
    public int loadDefaultData() {
        return CldModelManager.loadDefaultData();
    }
    
    /**
     * Builds a message for a failed start-up and hands it to the caller. Codes 250 and 251 map to
     * the two auth-check strings. For any other code the app folder is checked for resdata.ndz,
     * then commdata.ndz, and the first missing file chooses the message; if both exist, onFailure
     * receives a null message.
     */
    protected void initCheck(int errCode) {
        String sBuf = CldNaviCtx.getAppPath() + File.separator;
        Context context = CldNaviCtx.getAppContext();
        String desc = null;
        if (250 == errCode) {
            desc = context.getString(R.string.err_check_auth);
        } else if (251 == errCode) {
            desc = context.getString(R.string.err_check_auth_ex);
        } 
        if(null == desc){
            if (!CldFile.isExist(sBuf + "resdata.ndz")) {
                desc = context.getString(R.string.err_check_resdata);
            }else if (!CldFile.isExist(sBuf + "commdata.ndz")) {
                desc = context.getString(R.string.err_check_commdata);
            }
        }
        if (null != mProgress) {
            mProgress.onFailure(errCode, desc);
        }
    }
    
    /**
     * Listener handed to the base manager. It forwards unzip, move, progress, failure and cancel
     * events to mProgress, and adds the start-up timing and the set-up that follows success.
     */
    private class CldProgressListener implements ICldProgressListener {

        @Override
        public void onLoadUnZipDataStart() {
            if (mProgress != null) {
                mProgress.onLoadUnZipDataStart();
            }
        }

        @Override
        public void onLoadUnZipDataEnd() {
            if (mProgress != null) {
                mProgress.onLoadUnZipDataEnd();
            }
        }

        @Override
        public void onLoadUnZipDataProgress(int fileNo, int current, int total) {
            if (mProgress != null) {
                mProgress.onLoadUnZipDataProgress(fileNo, current, total);
            }
        }
        

        @Override
        public void onMoveDataStart() {
            if (mProgress != null) {
                mProgress.onMoveDataStart();
            }
        }

        @Override
        public void onMoveDataFinish() {
            if (mProgress != null) {
                mProgress.onMoveDataFinish();
            }
        }
        
        @Override
        public String onSetFontPath() {
            // No custom font path is given.
            return null;
        }

        @Override
        public void onStart() {
            CldLog.i("CldNvBaseManager init start!");
        }

        @Override
        public void updateProgress(int maxStep, int currentStep) {
            CldLog.i("CldNvBaseManager init update: " + maxStep + "/" + currentStep);
            // A step with maxStep 2 first starts CldModeFrame, before the caller sees the
            // progress.
            if(2 == maxStep) {
                CldModeFrame.getInstance().init();
            }

            if (mProgress != null) {
               mProgress.updateProgress(maxStep, currentStep);  
            }
            // Records how long the step took and restarts the clock; values outside 1 to 4 are not
            // timed.
            switch(maxStep) {
            case 1:
                mInitTime1 = System.currentTimeMillis()-mLaunchTime;
                mLastTime = System.currentTimeMillis();
                break;
            case 2:
                mInitTime2 = System.currentTimeMillis()-mLastTime;
                mLastTime = System.currentTimeMillis();
                break;
            case 3:
                mInitTime3 = System.currentTimeMillis()-mLastTime;
                mLastTime = System.currentTimeMillis();
                break;
            case 4:
                mInitTime4 = System.currentTimeMillis()-mLastTime;
                mLastTime = System.currentTimeMillis();
                break;
            }
        }
        
        @Override
        public void onSuccess() {
            CldLog.i("CldNvBaseManager init success!");
            long time= System.currentTimeMillis();
            initAfterBaseNavi();
            CldLog.w("init", "initAfterBaseNavi:"+(System.currentTimeMillis()-time));
            mHandler.sendEmptyMessage(MSG_NVBASE_INIT_SUCCESS);
        }

        @Override
        public void onFailure(int errCode, String msg) {
            CldLog.i("CldNvBaseManager init fail! errCode: " + errCode + ", errMsg: " + msg);
            if (mProgress != null) {
                mProgress.onFailure(errCode, msg);
            }
        }

        @Override
        public void onCancel() {
            CldLog.i("CldNvBaseManager init cancel!");
            if (mProgress != null) {
                mProgress.onCancel();
                mProgress = null;
            }
        }
        
    }
    
    public ILibInitListener getIbInitListener() {
        return ibInitListener;
    }

    public void setIbInitListener(ILibInitListener ibInitListener) {
        this.ibInitListener = ibInitListener;
    }
    
    /**
     * Connects the map update, hot spot, custom mark, engine flow, data-flow and network-flow
     * listeners, loads statistics, runs the caller's work-thread hook, then sends the launch
     * timing.
     */
    private void initAfterBaseNavi() {
        CldMapController.getInstatnce().mapUpdateListener = new CldMapUpdateListener();
        CldHotSpotManager.getInstatnce().setHotSpotListener(new CldHotSpotListener());

        CldCustomMarkManager.getInstatnce().setCustomMarkListener(new CldCustomMarkListener());
        CldEngine.setFlowListener( new CldHPKintrStatistic());
        // 设置HTTP统计监听
        CldKclanEnvJni.getInstance().setOnDataFlowListener(new CldHPDataFlow());
       
        CldHttpClient.setFlowListener(new CldNetworkFlow());
        CldNvStatistics.load();
        if (null != ibInitListener) {
            ibInitListener.onWorkThreadInitEx();
        }
        
        // 启动耗时：从获取实例到基础初始化完成
        mLaunchTime = System.currentTimeMillis() - mLaunchTime;
        CldNvStatistics.launch((int)mLaunchTime,(int)mInitTime1,(int)mInitTime2,(int)mInitTime3,(int)mInitTime4);
        CldLog.w("init", "mLaunchTime:"+mLaunchTime+",mInitTime1:"+mInitTime1+",mInitTime2:"+mInitTime2+",mInitTime3:"+mInitTime3+",mInitTime4:"+mInitTime4);

        
        CldDownloader.setKeepChkFile(1);
        CldAvoidUtils.setAvoidRouteSwitchNotSetting(false);
    }
    
    /**
     * Runs on the handler after base start-up. It starts the kclan, user-center and auto-login
     * services, registers the guide, gesture, voice and location listeners, starts the sensor, hot
     * link and HUD checks, then calls the caller's UI hook.
     */
    private void mainUiTaskInit() {
        CldKclanUtil.initKclan();// 初始化KCLAN
        CldUcenterUiUtils.init();       
        CldKAccountUtil.getInstance().startAutoLogin();
        
        CldGuidePoster.getInstance().registerGuideObserver(new CldGuideObserver());
        CldNvBaseEnv.getHpSysEnv().getGlobalVars().setGestureRecognizerListener(new CldGestureListener());
        CldVoiceApi.voiceListener = new CldVoiceListener();

        CldGuide.setNotifyApproachDestDis(1000);//调整抵达目的地的提醒距离
        // SENSOR init
        CldSensor.getInstance().init();
        CldLocator.setLocatorListener(new CldLocationListener());
        CldHotLink.getInstance().init();
        TCHudManager.getInstance().checkOnlineJvVer();
        TCHudManager.getInstance().checkC730Connected();       
        if (null != ibInitListener) {
            ibInitListener.onUiInitEx();
        }
    }
    
    /**
     * Installs a callback that, while a car connection is present, copies the map list file, and
     * base1.ndz with its .chk file, from the app folder into the given subfolders. Each copy
     * happens only when the target file is missing, and an empty path skips its part.
     */
    private void initMapProcessListener(){
        CldMapOnlineCheck.mapListUpdateListener = new CldMapOnlineCheck.IMapListUpdateListener() {
            @Override
            public void onBackUpMapListFile(String mapListPath, String basePath) {
                if (CldPndUpgradeUtil.hasCarConnect()) {
                    if(!TextUtils.isEmpty(mapListPath)){
                        CldDirectory.makeDir(CldNvBaseEnv.getAppPath() + "/" + mapListPath);
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + mapListPath
                                + "/MDMAPLST.CLD")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath() + "/MDMAPLST.CLD",
                                    CldNvBaseEnv.getAppPath() + "/" + mapListPath + "/MDMAPLST.CLD", true);
                        }
                    }

                    if(!TextUtils.isEmpty(basePath)){
                        CldDirectory.makeDir(CldNvBaseEnv.getAppPath() + "/" + basePath);
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + basePath
                                + "/base1.ndz")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath() + "/data/base1.ndz",
                                    CldNvBaseEnv.getAppPath() + "/" + basePath + "/base1.ndz", true);
                        }
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + basePath
                                + "/base1.ndz.chk")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath() + "/data/base1.ndz.chk",
                                    CldNvBaseEnv.getAppPath() + "/" + basePath + "/base1.ndz.chk", true);
                        }
                    }
                }
            }
        };
    }

}
