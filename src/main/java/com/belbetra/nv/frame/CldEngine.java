/*
 * Brings the native navigation engine up and shuts it down again, through one lazily created
 * instance. init stores an optional progress listener and queues a background task. That task
 * clears stale route cache files and then calls HPMainEntry.appInit twice. The engine calls back
 * into CoreInitListener with numbered tasks, and each task sets up one area: file and font paths,
 * resource packs, map data paths, init parameters, map and voice settings, online domains,
 * routing, guidance and location. HPOnInitProgress reads the map versions at one progress mark,
 * and unInit releases the modules and saves settings. Fields such as mapOptions, enginInitType and
 * the map look flags are read during those tasks, so they must be set before init.
 */
package com.belbetra.nv.frame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldProtocolCfg;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nbapi.navi.CldNavi;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.hy.base.HpExs;
import com.belbetra.nv.hy.main.HyModule;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.map.IMapUpdateListener;
import com.belbetra.nv.map.MapUpdateAfterListener;
import com.belbetra.nv.map.MapUpdateBeforeListener;
import com.belbetra.nv.map.MapUpdateListener;
import com.belbetra.nv.map.assist.CldMapSkin;
import com.belbetra.nv.map.config.MapExpConfigLoader;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.online.CldKclanCallBack;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldCommonSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviTextUtils;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.nv.util.CldTimeUtil;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.base.bean.CldOlsUpdateParam;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.init.CldOlsBase;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMainEntry;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapListener;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPAppEnv;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLAPI;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPInitAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWindowManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * bInit comes from CldBaseModel and guards init and unInit on the calling thread. isCoreInitOK
 * only turns true once the queued worker has finished appInit and initCoreEX, so the two flags can
 * differ for a while after init returns.
 */
public class CldEngine extends CldBaseModel {
    /**
     * Created on the first getInstance call and kept for the life of the process; unInit resets
     * flags but not this reference.
     */
    private static CldEngine coreInitInst = null;
    /**
     * Taken from init's argument and may be null. The worker thread, the init tasks and setFileAPI
     * read it for progress, unzip, font path and result callbacks.
     */
    private ICldProgressListener listener;
    private ICldMapVersionModefyListener mICldMapVersionModefyListener;
    private HPOnInitProgress mInitProgress = null;
    private CldEngineNotifier mNotifier = null;
    private HPSysEnv mSysEnv;
    /**
     * Denominator for updateProgress: step 0 is reported in task 17, step 2 after appInit returns
     * and step 3 at the start of task 14.
     */
    private int mTotalStep = 3;

    private String TAG = "CldEngine";
    /**
     * Written true on the worker thread only after a zero appInit result and initCoreEX; unInit
     * clears it, and a failed start leaves it false.
     */
    private boolean isCoreInitOK = false;

    /**
     * When non-null it supplies the first map centre, view mode and render mode in initMapBefore,
     * and it makes task 14 call resetParams instead of initParams on the setting classes.
     */
    private CldMapOptions mapOptions = null;

    private static final char COLOR_DEPTH = ' ';//显示颜色深度32
    /**
     * 0x400 is 1024; setInitParams passes it as ulMinOfMsg.
     */
    private static final int MSG_ID_BASE = 0x400;//引擎消息表编号
    /**
     * Static so it can be set before or after the engine starts; HPKintrStatistic reads it on
     * every report, and a null value drops the report.
     */
    private static HPKintrAPI.HPKintrStatistListener mFlowListener;

    public interface ICldOnInitMapBeforeListener {
        /**
         * Called from initMapBefore after this class has filled in its defaults and before they
         * are written to the map view, so any change an implementer makes to the three objects is
         * what the map receives.
         */
        void onInitMapBefore(HPMapAPI.HPMapSysSettings sysSettings, HPMapAPI.HPMapBeforeInit mpaBeforeInit, HPMapAPI.HPMapUserSettings userSeetings);
    }

    /**
     * Last full district name this class has seen. notifyCityChange seeds it on first use and
     * compares against it to decide whether the district really changed.
     */
    public static String lastRegionName = null;

    public static void setLastRegionName(String name) {
        lastRegionName = name;
    }

    public static String getLastRegionName() {
        return lastRegionName;
    }

    /**
     * Does nothing when the navigation district id is 0 or negative. An empty lastRegionName is
     * first seeded from the full name, so the first call never posts a change. A district change
     * is posted only when the call is not forced, the network is up, no offline map covers the
     * current position and the full name differs from the stored one. onLocCityChange fires
     * whenever the short region name is non-empty, forced or not.
     */
    public static void notifyCityChange(boolean isForce) {
        int districtId = CldLocator.getNaviDistrictId();
        if (districtId > 0) {
            String regionName = (String) CldSearchUtils.getSingleDistrict(districtId, 2)[2];
            String oldRegionName = CldGuide.getStartCityName();
            if (lastRegionName == null || lastRegionName.length() == 0) {
                lastRegionName = CldSearchUtils.getDistrictFullName(districtId, false);
                CldLog.i("GD", "lastRegionName:" + lastRegionName);
            }
            if ((regionName != null) && (regionName.length() > 0)) {
                // The forced path, used by voice id 324 in setVoiceListener, skips this block and
                // only reaches the guide poster.
                if (!isForce && !TextUtils.isEmpty(lastRegionName) &&
                        CldPhoneNet.isNetConnected() && !CldMapMgrUtil.isOfflineMapExist(CldLocator.getLocationPosition(), null)) {
                    String newRegionName = CldSearchUtils.getDistrictFullName(districtId, false);
                    if (!TextUtils.isEmpty(newRegionName) && !newRegionName.equals(lastRegionName)) {
                        lastRegionName = newRegionName;
                        CldLocator.postLocDistrictChange(districtId, newRegionName);
                    }
                }
                CldGuidePoster.getInstance().onLocCityChange(oldRegionName, regionName);
            }
        }
    }

    public interface ICldMapVersionModefyListener {
        /**
         * initMapVersion passes three mutable strings. Whatever the implementer writes back
         * replaces the versions that are then given to the map manager.
         */
        void onMapVersionModefy(HPDefine.HPString offlineVer, HPDefine.HPString base2ver, HPDefine.HPString appMapListBase2Ver);
    }

    /**
     * Has effect on the map only when called before init, since initMapBefore and task 14 read
     * mapOptions; CldMapSetting receives the options at once.
     */
    public void setMapOptions(CldMapOptions options) {
        this.mapOptions = options;
        CldMapSetting.setMapOptions(this.mapOptions);
    }

    // 引擎初始化类型标识
    public int enginInitType = 1;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private CldEngine() {
    }

    /**
     * Not synchronized: the first caller creates the instance and later callers reuse it.
     */
    public static CldEngine getInstance() {
        if (coreInitInst == null) {
            coreInitInst = new CldEngine();
        }
        return coreInitInst;
    }

    /**
     * Returns 0 at once and does the real work on a CldTask worker. A second call while bInit is
     * set does nothing and still returns 0. bInit becomes true as soon as the task is queued, so
     * callers learn the outcome from the listener or from isCoreInitOK, not from this return
     * value.
     */
    @Override
    public int init(Object param) {
        if (!bInit) {
            // The parameter must be an ICldProgressListener or null. Callbacks on the worker
            // thread call onFailure and onSuccess on it when it is set.
            listener = (ICldProgressListener) param;
            // Created before the task is queued so that HMIOSEXMessage and appInit find a notifier
            // and a progress handler as soon as the engine starts calling back.
            mNotifier = new CldEngineNotifier();
            mInitProgress = new HPOnInitProgress();
            if (listener != null) {
                listener.onStart();
            }
            // Runs on the caller's thread before any engine work, so an implementer can still set
            // enginInitType, mapOptions or the map look flags here and have the tasks see them.
            if (null != mICldOnInitEngineBeforeListener) {
                mICldOnInitEngineBeforeListener.OnInitEngineBefore();
            }
            CldMapUpdater.init();
            CldTask.add(new Runnable() {
                @Override
                public void run() {
                    // Everything below runs on the worker thread, not on the thread that called
                    // init.
                    HPMainEntry mainEntry = new HPMainEntry();
                    mSysEnv = CldNvBaseEnv.getHpSysEnv();
                    // Without a system environment the task reports -1 and stops. bInit stays
                    // true, so a later init call is a no-op until unInit clears it.
                    if (mSysEnv == null) {
                        if (listener != null) {
                            listener.onFailure(-1, "system env null!");
                        }
                        return;
                    }
                    CldLog.i(TAG, "engin init start");

                    String verPathname = CldNvBaseEnv.getAppPath() + "/" + "NvVersion.cdt";
                    String verpathNameOf64 = CldNvBaseEnv.getAppPath() + "/" + "NvVersion.cdx";
                    String naviCdtPathname = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.cdt";
                    long fileSize = CldFile.getSize(naviCdtPathname);
                    // The route buffer files are removed when neither version file exists or when
                    // NaviDBuf.cdt is larger than 500 × 1024 × 1024 = 524,288,000 bytes. For
                    // example, a 600 MB cdt file is deleted even if a version file exists, while a
                    // 100 MB file is kept when one exists.
                    if ((!CldFile.isExist(verPathname) && !CldFile.isExist(verpathNameOf64))
                            || (fileSize > 500 * 1024 * 1024)) {
                        CldFile.delete(CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.cdt");
                        CldFile.delete(CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.cdx");
                    }

                    // The two appInit passes use CoreInitListener types 1 and 2, which task 18
                    // hands back to the engine. Only the second pass's return value decides
                    // success or failure.
                    mainEntry.appInit(null, mSysEnv, 0, mInitProgress, new CoreInitListener(1));

                    int initResult = mainEntry.appInit(null, mSysEnv, 0, mInitProgress, new CoreInitListener(2));
                    // A non-zero result reports failure and returns before initCoreEX, so
                    // isCoreInitOK stays false and onSuccess is not called.
                    if (initResult != 0) {
                        if (listener != null) {
                            listener.onFailure(initResult, "engine appInit fail!");
                        }
                        CldLog.i(TAG, "engine appInit fail:result=" + initResult);
                        return;
                    }
                    if (listener != null) {
                        listener.updateProgress(2, mTotalStep);
                    }
                    // Runs after all engine tasks, including task 17's initKclanEnv, so the
                    // protocol config and tokens are set on a kclan environment that already has
                    // its callback and base env.
                    initCoreEX();
                    isCoreInitOK = true;
                    CldLog.i(TAG, "engin init result:" + initResult);
                    // The presence of UseMachineTime.cfg in the app folder decides the time source
                    // for the task 21 callback. The field is set again on each successful start,
                    // so the file is only checked here.
                    if (new File(CldNvBaseEnv.getAppPath(), "UseMachineTime.cfg").exists()) {
                        isUseMachineTime = true;
                    } else {
                        isUseMachineTime = false;
                    }
                    if (initResult != 0) {
                        listener.onFailure(initResult, "engine appInit fail!");
                    } else {
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        // After onSuccess the normal map skin is applied; a skin exception is only
                        // printed. Speed-limit data under data/speedlimit is loaded only if
                        // initSpeedLimit was set before this point.
                        try {
                            CldMapApi.switchMapSymbol(CldMapSkin.SKIN_NORMAL);
                        } catch (CldMapApi.MapSymbolChangeException e) {
                            e.printStackTrace();
                        }
                        //初始化电子狗
                        if (initSpeedLimit)
                            mSysEnv.getGuidanceAPI().initSpeedLimit(CldNvBaseEnv.getAppPath() + "/data/speedlimit");

                    }
                }
            });
            bInit = true;
        }
        return 0;
    }

    /**
     * Acts only when bInit is set. It releases global vars, voice and the map warper thread, the
     * HC service when flag 4 is set, then route, guide, map API and controller. It saves map and
     * navigation settings before the map manager is released, and clears both flags so that init
     * can run again.
     */
    @Override
    public int unInit() {
        if (bInit) {
            CldBaseGlobalvas.getInstance().destroy();
            CldVoiceApi.unInit();
            if (mSysEnv != null) {
                HPMapView mapView = mSysEnv.getMapView();
                if (mapView != null && mapView.getMapWarper() != null)
                    mapView.getMapWarper().destroyThread();
            }
            // enginInitType defaults to 1, so with the default value this branch is skipped.
            if ((CldEngine.getInstance().enginInitType & 4) == 4) {
                // 反初始化HC服务
                HPKintrAPI.uninit();
            }
            CldRoute.unInit();
            CldGuide.unInit();
            CldMapApi.destroy();
            CldMapController.getInstatnce().destroy();
            // Saving happens after the map objects are destroyed but before uninitMapMgr, so
            // setting classes still write their current values.
            CldMapSetting.saveParams();
            CldNvSetting.saveParams();
            CnvMapMgr.getInstance().uninitMapMgr();
            bInit = false;
            isCoreInitOK = false;
        }
        return 0;
    }

    //判断引擎是否初始化完成
    public boolean isCoreInitOK() {
        // False while the worker is still running, after a failed start and after unInit; true
        // only after a successful worker run.
        return isCoreInitOK;
    }

    /*
	 * 注册地图消息监听
	 */
    public void registEngineListener(ICldEngineMsgListener eListener) {
        // Before the first init there is no notifier, and a listener registered then is dropped
        // without error, so register after init.
        if (mNotifier != null) {
            mNotifier.registListener(eListener);
        }
    }

    /*
     * 删除地图消息监听
     */
    public void removeEngineListener(ICldEngineMsgListener eListener) {
        // Has no effect before init, for the same reason as registration.
        if (mNotifier != null) {
            mNotifier.removeListener(eListener);
        }
    }

    //设置HC流量统计接口
    public static void setFlowListener(HPKintrAPI.HPKintrStatistListener flowListener) {
        // May be set at any time, even before an instance exists; each later traffic report goes
        // to the listener current at that moment.
        mFlowListener = flowListener;
    }

    // 初始化协议环境与鉴权信息
    private void initCoreEX() {
        // versionType is 1 for normal builds and 0 when CldNaviUtil reports an OLS test version.
        // The auth token is set twice: from CldPackage's key before initProtocol and from the OLS
        // environment key afterwards, and the second call comes last.
        int appType = CldOlsEnv.getInstance().getApptype();
        int versionType = !CldNaviUtil.isOlsTestVer() ? 1 : 0;
        String appVersion = CldPackage.getAppVersion();
        CldKclanEnv kclanEnv = CldKclanEnv.getInstanc();
        kclanEnv.SetAuthentToken(CldPackage.getKey());
        CldProtocolCfg protocolCfg = new CldProtocolCfg(appType, versionType, appVersion);
        protocolCfg.BussinessID = CldOlsEnv.getInstance().getBussinessid();
        CldLog.d("kclan", "initKclan:AppType=" + protocolCfg.AppType + ",BussinessID=" + protocolCfg.BussinessID
                + ",ExternalVer=" + protocolCfg.ExternalVer + ",VersionType=" + protocolCfg.VersionType);
        kclanEnv.initProtocol(protocolCfg);
        // 4194304 bytes is 4 MiB, passed with the kclan log path under the app log folder.
        kclanEnv.setLogFile(CldNvBaseEnv.getAppLogFilePath() + "/kclan.txt", 4194304);
        kclanEnv.SetAuthentToken(CldOlsEnv.getInstance().getKey());
        // TMC and the online map check start only after the protocol and tokens are in place.
        CldKNvTmc.getInstance().init();
        CldMapOnlineCheck.start();
    }


    /***** 核心 ********/
    private class HMIGRCopyScreenToTargetListener implements HPGraphicAPI.HPCopyScreenToTargetInterface {

        /**
         * The screen copy callback does no work and always reports 0.
         */
        @Override
        public int OnCopyScreenToTarget(int srcType, int srcBGRA, byte[] srcAdress, HPDefine.HPIRect srcRotateRect, int targetType, int targetBGRA, HPDefine.HPIRect targetRotateRect) {
            return 0;
        }
    }

    private class HMIOSEXMessage implements HPOSEXAPI.HPOSEXMessageInterface {
        /**
         * Forwards the engine message id and its two int parameters to the registered engine
         * listeners; param1 is not passed on, and the engine always gets 0 back.
         */
        @Override
        public int onTransferMessage(Object param1, int message, int param2, int param3) {
            if (mNotifier != null) {
                mNotifier.messageNotify(message, param2, param3);
            }
            return 0;
        }
    }

    /**
     * One instance is made per appInit pass; its type, 1 or 2, is read only in task 18.
     */
    private class CoreInitListener implements HPInitAPI.HPOnInitTaskInterface {
        private int type = 1;

        public CoreInitListener(int hcType) {
            this.type = hcType;
        }

        /**
         * Dispatches the engine's numbered init tasks and always returns 0, whatever a step inside
         * returns. Start and end are logged with the elapsed milliseconds, so slow tasks show in
         * the log.
         */
        @Override
        public int OnInitTask(int task, Object data, Object data2) {
            long start = System.currentTimeMillis();
            CldLog.i(TAG, "OnInitTask_0:" + task);
            switch (task) {
                // Task 17 sets up the kclan env, then the file API and picture resource objects,
                // then the resource pack. setPicresParams comes last because it casts the
                // HWPicresAPI that setProjectFileName has just installed.
                case 17:
                    initKclanEnv();
                    CldLog.i(TAG, "OnInitTask:SetProjectFilePathName:initKclanEnv:0");
                    setProjectFileName((HPSysEnv) data, data2);
                    CldLog.i(TAG, "OnInitTask:SetProjectFilePathName:setProjectFileName:1");
                    initResData();
                    CldLog.i(TAG, "OnInitTask:SetProjectFilePathName:initResData:2");

                    if (listener != null) {
                        listener.updateProgress(0, mTotalStep);
                    }
                    // 设置图形资源
                    setPicresParams((HPSysEnv) data, 0);
                    CldLog.i(TAG, "OnInitTask:SetProjectFilePathName:setPicresParams:3");
                    break;
                // Task 5 installs the magic code, the message callback, the font size table, and
                // the graphic, map and voice listeners.
                case 5: {
                    // 注册文件系统接口
                    setHCAPI((HPSysEnv) data);
                    break;
                }
                case 9: {
                    // 旧版地图数据使用兼容模式
                    if (hasOldMapData()) {
                        // hasOldMapData also sets currentNdzType to 1, and setModuleParams in task
                        // 10 then points sMap at the app root instead of data, so this task has to
                        // run before task 10 for old layouts to be found.
                        HPOSEXAPI.setNdzLegacyMode(1);
                    }
                    break;
                }
                case 10: {
                    // 初始化地图数据
                    boolean hasNewMapData = CldMapLoader.hasNewVersionMapData();
                    if (hasNewMapData) {
                        if (listener != null) {
                            listener.onLoadUnZipDataStart();
                        }
                    }
                    initMapData((HPSysEnv) data);
                    // 资源文件初始化
                    setModuleParams(data2);

                    if (hasNewMapData) {
                        if (listener != null) {
                            listener.onLoadUnZipDataEnd();
                        }
                    }
                    break;
                }
                // Task 11 writes 0 into the engine's long result.
                case 11: {
                    ((HPDefine.HPLong) data2).setData(0);
                    break;
                }
                // Task 4 adds commdata.ndz as a pack and then fills the engine's HPInitParams.
                case 4: {
                    // 核心传入初始化参数
                    initResource((HPSysEnv) data);
                    setInitParams((HPSysEnv) data, data2);
                    break;
                }
                case 12: {
                    // Task 12 sets the map defaults, then the voice system settings, then switches
                    // POI search to online.
                    initMapBefore((HPSysEnv) data);

                    setVoiceSysSettings((HPSysEnv) data);
                    setOnLineSearch((HPSysEnv) data, true);

                    break;
                }
                case 13:
                    init3DControlParam();// 初始化三维相关的控制参数
                    break;
                // Task 14 does most of the late setup: online parameters, the license check
                // (logged only), map display control, HPKintrAPI start and domains, address book,
                // symbols, route and guide, settings, voice, map experience config, location
                // parameters and hiding the mini window.
                case 14: {
                    if (listener != null) {
                        listener.updateProgress(3, mTotalStep);
                    }
                    // 设置在线参数
                    HPDefine.HPLongResult onlineParam = new HPDefine.HPLongResult();
                    // One HPLongResult is reused for each pair of setData and setOnlineParams
                    // calls, so every value must be set just before the call that reads it.
                    onlineParam.setData(3);
                    HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
                    commonAPI.setOnlineParams(6, onlineParam);
                    onlineParam.setData(4);
                    commonAPI.setOnlineParams(17, onlineParam);
                    onlineParam.setData(20000);
                    commonAPI.setOnlineParams(5, onlineParam);
                    onlineParam.setData(3);
                    commonAPI.setOnlineParams(14, onlineParam);
                    // Other parameter 5 gets 2 when server switch 1023 equals 1, and 0 otherwise.
                    onlineParam.setData(CldKConfigAPI.getInstance().getSvrSwitch(1023) == 1 ? 2 : 0);
                    commonAPI.setOtherParams(5, onlineParam);

                    checkLicense((HPSysEnv) data);
                    initMapAfter((HPSysEnv) data);

                    boolean useOpenPlatForm = false;
                    // A missing app property counts as open platform enabled; initKclanEnv applies
                    // the same rule.
                    if (CldNvBaseManager.getInstance().getAppProperty() != null) {
                        useOpenPlatForm = CldNvBaseManager.getInstance().getAppProperty().useOpenPlatForm;
                    } else {
                        useOpenPlatForm = true;
                    }
                    int ret = 0;
                    // Open-platform start needs both flag 4 in enginInitType and useOpenPlatForm.
                    // Only then does init get the extra true argument, and the API key from the
                    // manifest meta-data becomes the auth token.
                    if ((CldEngine.getInstance().enginInitType & 4) == 4 && useOpenPlatForm) {
                        ret = HPKintrAPI.init(CldKDecoupAPI.getInstance().getKuid(), CldKDeviceAPI.getDuid(), 36, true);
                        String token = getAuthValue(CldNvBaseEnv.getAppContext());
                        HPKintrAPI.setAuthentToken(token);
                    } else {
                        ret = HPKintrAPI.init(CldKDecoupAPI.getInstance().getKuid(), CldKDeviceAPI.getDuid(), 36);
                    }
                    CldLog.d(TAG, "result:" + ret + "duid:" + CldKDeviceAPI.getDuid());


                    HPKintrAPI.setTMCStatMode(1);
                    HPDefine.HPLongResult arg = new HPDefine.HPLongResult();
                    arg.setData(1);
                    HPKintrAPI.setOption(6, arg);

                    // Network state is read once here, so HPKintrAPI is told 1 (invalid) when the
                    // phone is offline at start-up.
                    if (CldPhoneNet.isNetConnected()) {
                        HPKintrAPI.setInvalidNetWork(0);
                    } else {
                        HPKintrAPI.setInvalidNetWork(1);
                    }

                    // 设置离线地图下载
                    if (!TextUtils.isEmpty(CldMapMgrUtil.getCacheVersion())) {
                        onlineParam.setData(0);
                        commonAPI.setOnlineParams(3, onlineParam);
                        CldLog.i("switch off online map download!");
                    }

                    HPKintrAPI.setStatistListener(new HPKintrStatistic());
                    // 设置域名修改选项
                    String naviUrl = CldKConfigAPI.getInstance().getSvrDomain(18);
                    String tmcUrl = CldKConfigAPI.getInstance().getSvrDomain(1016);
                    String openPlatFormUrl = CldKConfigAPI.getInstance().getSvrDomain(1014);
                    String vdsAnd3dsDomain = CldKConfigAPI.getInstance().getSvrDomain(18);

                    // In test builds or E mode, nvconfig.ini in the app folder may override each
                    // domain; a missing key keeps the server value, which is passed as the
                    // default.
                    if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
                        String fileName = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
                        CldIniFile inifile = new CldIniFile(fileName);
                        naviUrl = (String) inifile.getValue("config", "navi", naviUrl);
                        tmcUrl = (String) inifile.getValue("config", "tmc", tmcUrl);
                        openPlatFormUrl = (String) inifile.getValue("config", "open", openPlatFormUrl);
                        vdsAnd3dsDomain = (String) inifile.getValue("config", "navi1", vdsAnd3dsDomain);
                    }

                    String callMeUrl = openPlatFormUrl;
                    // In open-platform mode callMeUrl is the open platform URL with api/v1/
                    // removed, so host/api/v1/x becomes host/x. Otherwise the four-argument
                    // setDomain is used, with null for the open platform.
                    if ((CldEngine.getInstance().enginInitType & 4) == 4 && useOpenPlatForm) {
                        if (!TextUtils.isEmpty(openPlatFormUrl)) {
                            callMeUrl = openPlatFormUrl.replace("api/v1/", "");
                        }

                        CldLog.v("CLDLOG", "callMeUrl:" + callMeUrl);
                        HPKintrAPI.setDomain(naviUrl, tmcUrl, openPlatFormUrl, vdsAnd3dsDomain, callMeUrl);
                    } else {
                        HPKintrAPI.setDomain(naviUrl, tmcUrl, null, vdsAnd3dsDomain);
                    }

                    CldLog.i(TAG, "HPKintrAPI.setDomain: " + naviUrl + ",tmc: " + tmcUrl + ",openPlatForm:" + openPlatFormUrl + ",vdsAnd3dsDomain:" + vdsAnd3dsDomain);

                    // 设置传入参数
                    HPPOISearchAPI poiSearchAPI;
                    poiSearchAPI = CldNvBaseEnv.getHpSysEnv()
                            .getPOISearchAPI();
                    HPPOISearchAPI.HPPSDistrictInfo hpInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                    poiSearchAPI.getDistrictInfo(440304,
                            hpInfo, null);
                    // 设置地址本默认分组
                    InitAddressBook((HPSysEnv) data);

                    // 设置资源文件
                    setSymbolParams((HPSysEnv) data);
                    CldLog.i(String.format("HPKintrAPI.init=%d.\n", ret));
                    CldRoute.init((HPSysEnv) data);
                    CldGuide.init((HPSysEnv) data);
                    // 资源文件初始化
                    if (mapOptions == null) {
                        CldNvSetting.initParams();
                        CldMapSetting.initParams();
                    } else {
                        CldNvSetting.resetParams();
                        CldMapSetting.resetParams();
                    }

                    // Voice system settings are written again here, after route and guide start,
                    // with the same values task 12 wrote.
                    setVoiceSysSettings((HPSysEnv) data);
                    // Flag 2 in enginInitType turns on the truck restriction voice tip.
                    if ((CldEngine.getInstance().enginInitType & 2) > 0) {
                        // 开启导航播报卡车禁行
                        CldVoiceApi.setTruckLimitTip(true);
                    }
                    MapExpConfigLoader.getInstatnce().loadMapExpConfig(CldNvBaseEnv.getAppContext(), CldNvBaseEnv.getAppPath() + "/poiRectConfig.txt");
                    // Location tuning runs last, before the mini map window is hidden with both
                    // flags false.
                    initLocParams();
                    // 地图最小化参数设置
                    setMinWindowShow(false, false);
                    break;
                }
                case 15: {
                    // Task 15 uses the mSysEnv field set by the worker, not the data argument.
                    setJVStatus(mSysEnv, CldNvSetting.isSupportOnline());
                    setGdControlParam(mSysEnv);
                    break;
                }
                // Task 18 tells the engine which appInit pass is running by writing this
                // listener's type.
                case 18: {
                    ((HPDefine.HPIntResult) data2).setData(type);
                    CldLog.i(TAG, "init AskingForInitHC :" + type);
                    break;
                }
                // Only when flag 2 is set, HyModule gets a time callback. what 0 to 3 return
                // logical time as millis, UTC, minute of day and calendar, and any other value
                // returns null. isUseMachineTime is read on each call, so the value set after
                // appInit applies to later calls. CldRoute.init runs here as well, before HyModule
                // starts.
                case 21: {
                    if ((CldEngine.getInstance().enginInitType & 2) == 2) {
                        HpExs.IGetTimeListenter biz = new HpExs.IGetTimeListenter() {
                            @Override
                            public Object getTimeData(int what) {
                                if (what == 0) {
                                    return CldTimeUtil.getLogicTime(isUseMachineTime, CldTimeUtil.TimeType.eTimeMillis);
                                } else if (what == 1) {
                                    return CldTimeUtil.getLogicTime(isUseMachineTime, CldTimeUtil.TimeType.eUTCTime);
                                } else if (what == 2) {
                                    return CldTimeUtil.getLogicTime(isUseMachineTime, CldTimeUtil.TimeType.eMinOfDay);
                                } else if (what == 3) {
                                    return CldTimeUtil.getLogicTime(isUseMachineTime, CldTimeUtil.TimeType.eCalendar);
                                }
                                return null;
                            }
                        };


                        CldRoute.init((HPSysEnv) data);
                        HyModule.getIns().setTimeRecall(biz);
                        HyModule.getIns().init(null);
                    }
                    break;
                }
                default:
                    break;
            }
            // Elapsed milliseconds for this task, logged with the task number.
            long dif = System.currentTimeMillis() - start;
            CldLog.i(TAG, "OnInitTask_1:" + task + ",kill=" + dif);
            return 0;
        }
    }

    /*
     * 核心初始化进度
     */
    private class HPOnInitProgress implements HPInitAPI.HPOnInitProgressInterface {

        /**
         * Only the 5 percent mark does any work; at that point initMapVersion reads the map
         * versions and starts the map manager, and other percentages are ignored.
         */
        @Override
        public void OnInitProgress(int percent, Object data, Object data2) {
            if (percent == 5) {
                initMapVersion();
            }
        }
    }

    /**
     * If either NaviDBuf.CDT or NaviDBuf.CDX is missing, both names are deleted, so the pair stays
     * together or goes together. CldMapLoader.loadData then loads the map with the progress
     * listener.
     */
    private int initMapData(HPSysEnv hpSysEnv) {
        String naviCdtPathname = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDT";
        String naviCdxPathname = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDX";
        if (!CldFile.isExist(naviCdtPathname) || !CldFile.isExist(naviCdxPathname)) {
            CldFile.delete(naviCdtPathname);
            CldFile.delete(naviCdxPathname);
        }
        return CldMapLoader.loadData(hpSysEnv, listener);
    }

    /**
     * Fills the engine's path struct with the map data, user parameter, TTS, location parameter,
     * temporary wave and write folders, and with the camera file when flag 4 is clear. A null
     * struct returns before anything is set.
     */
    private void setModuleParams(Object data) {
        HPInitAPI.HPFilePath pPath = ((HPInitAPI.HPFilePath) data);
        if (pPath == null)
            return;
        // User folder per last user id; with no stored id the path ends in 0. It is created if
        // absent, and a failure is only printed.
        String userPathName = CldNvBaseEnv.getUserParamFilePath() + "/" + CldSetting.getLong("lastUserId", 0L);
        String userDataCourse = userPathName;

        try {
            File userDataFile = new File(userPathName);
            if (!userDataFile.exists()) {

                userDataFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dataPathName = CldNvBaseEnv.getAppPath();
        String sMapData;
        // currentNdzType 0 uses the data subfolder. 1, set by hasOldMapData in task 9, uses the
        // app folder itself.
        if (currentNdzType == 0) {
            sMapData = dataPathName + "/data";
        } else {
            sMapData = dataPathName;
        }

        pPath.sMap = sMapData;
        pPath.sParams = userDataCourse;
        pPath.sTTS = dataPathName;
        pPath.sLocParams = userDataCourse;

        pPath.sWaveTemp = getWaveTempFilePath();
        pPath.sWriteMapDataDir = dataPathName;
        // 非在线模式时设置摄像头文件
        if ((CldEngine.getInstance().enginInitType & 4) == 0) {
            pPath.sCamera = "nvcamera.cld";
        }
    }

    private String getWaveTempFilePath() {
        return CldNvBaseEnv.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Reads the current system and user settings from the map view, overrides them, lets
     * mICldOnInitMapBeforeListener adjust them and writes both back. It returns without touching
     * the map when the environment or map view is null.
     */
    private void initMapBefore(HPSysEnv sysEnv) {
        HPMapAPI.HPMapBeforeInit mpaBeforeInit = new HPMapAPI.HPMapBeforeInit();
        HPMapAPI.HPMapSysSettings sysSettings = new HPMapAPI.HPMapSysSettings();
        HPMapAPI.HPMapUserSettings userSeetings = new HPMapAPI.HPMapUserSettings();
        if (sysEnv == null)
            return;
        HPMapView mapView = sysEnv.getMapView();
        if (mapView == null)
            return;
        mapView.getSysSettings(sysSettings, mpaBeforeInit);
        sysSettings.b5HWScaleIndex = 4;
        sysSettings.blHighWayScale = true;
        sysSettings.blFullScreenJV = true;
        sysSettings.blResetCenter = true;
        sysSettings.blZoomNormalJV = false;
        sysSettings.blSyncScale = true;
        if (mapOptions != null) {
            sysSettings.getDefaultPos().x = mapOptions.mapCenter.x;
            sysSettings.getDefaultPos().y = mapOptions.mapCenter.y;
        } else {
            // Without mapOptions the default centre comes from the saved regmsg_x and regmsg_y
            // values, with fixed fallbacks when none were saved.
            long x = CldSetting.getLong("regmsg_x", 419364588L);
            long y = CldSetting.getLong("regmsg_y", 143908600L);
            sysSettings.getDefaultPos().x = x;
            sysSettings.getDefaultPos().y = y;
        }
        sysSettings.uiDefaultName = "";

        mapView.getUserSettings(userSeetings);
        userSeetings.eJVASMode = 1;
        userSeetings.eCursorMode = 0;
        userSeetings.eViewMode = (short) (mapOptions != null ? mapOptions.mapViewMode : 0);
        userSeetings.eRenderMode = (short) (mapOptions != null ? mapOptions.mapRenderMode : 1);

        //初始显示开始时间
        userSeetings.b5StartHourOfDay = 7;
        userSeetings.b6StartMinuteOfDay = 0;
        userSeetings.b5EndHourOfDay = 19;
        userSeetings.b6EndMinuteOfDay = 0;

        userSeetings.blDisplayJV = true;
        userSeetings.b5ScaleIndex = 2;
        userSeetings.b5ScaleIndexOf3D = 2;
        userSeetings.b9Direction = 0;
        userSeetings.blDynamicRoadName = true;
        userSeetings.eDisplayRouteMode = 1;
        // The user's current centre copies the default position, so the first view opens there
        // whether it came from mapOptions or from saved values.
        userSeetings.getWpCurrentCenter().x = sysSettings.getDefaultPos().x;
        userSeetings.getWpCurrentCenter().y = sysSettings.getDefaultPos().y;

        HPWindowManager windowman = new HPWindowManager(CldNvBaseEnv.getAppContext());
        Display display = windowman.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        // dpi is capped at 320 and scaling makes up the rest. densityDpi 480 gives dpi 320 and
        // scaling 480 / 320 = 1.5; densityDpi 240 gives dpi 240 and scaling 1.0.
        float dpi = metric.densityDpi;
        if (dpi >= 320) {// 显示密度最高取320
            dpi = 320;
        }
        float scaling = metric.densityDpi / dpi;
        //初始化底图分辨率
        mpaBeforeInit.uiVDPI = (int) dpi;
        mpaBeforeInit.uiHDPI = (int) dpi;
        mpaBeforeInit.fScaling = scaling;
        mpaBeforeInit.lJuncViewScale = 4000;
        mpaBeforeInit.lpNotDisMapLabelPoi = null;
        mpaBeforeInit.iMaxOfNotDisMapLabelPoi = 0;
        mpaBeforeInit.sugArrowSpaceDis = 50;
        mpaBeforeInit.slaveSugArrowSpaceDis = 50;
        mpaBeforeInit.ucNormalTextSizeOffsetIn3D = 0;
        mpaBeforeInit.ucFarTextSizeOffsetIn3D = 4;
        mpaBeforeInit.b2DisplayPOIPicSize = 2;
        mpaBeforeInit.eDisplayMetroPolygon = 2;
        mpaBeforeInit.blUnselectedRouteTmc = true;
        // mapBgMode, showParkLoft and complexModel are package fields read here, so they must be
        // set before task 12 runs.
        mpaBeforeInit.eMapBGMode = mapBgMode;//底图渲染模式
        mpaBeforeInit.eLabelingType = 2;
        mpaBeforeInit.notUseTruckRender = true;// 不使用卡车渲染
        mpaBeforeInit.fontDPI = 320;
        mpaBeforeInit.parkingLot = showParkLoft;
        mpaBeforeInit.keepValidPosForSugRoute = true;
        mpaBeforeInit.scopeScale = 250;
        mpaBeforeInit.complexModel = complexModel;
        if (mICldOnInitMapBeforeListener != null) {
            mICldOnInitMapBeforeListener.onInitMapBefore(sysSettings, mpaBeforeInit, userSeetings);
        }
        mapView.setSysSettings(sysSettings, mpaBeforeInit);
        mapView.setUserSettings(userSeetings);

    }

    /**
     * 语音系统属性修改
     */
    protected void setVoiceSysSettings(HPSysEnv sysEnv) {
        // Copies the engine's voice settings, changes the TTS buffer and speed, and writes them
        // back. 2867200 bytes is 2800 KiB. Tasks 12 and 14 both call this.
        HPVoiceAPI.HPVoiceSysSettings voiceSysSettings = new HPVoiceAPI.HPVoiceSysSettings();
        HPVoiceAPI mVoiceApi = sysEnv.getVoiceAPI();
        mVoiceApi.getSysSettings(voiceSysSettings);
        voiceSysSettings.lTTSBufferBytes = 2867200;
        // 设置合成音播放语速
        voiceSysSettings.iTTSSpeed = 3276;
        mVoiceApi.setSysSettings(voiceSysSettings);
        mVoiceApi.setDigitReadType(0);
    }

    /*
	 *
	 * 设置POI查询在线模式
	 */
    private void setOnLineSearch(HPSysEnv hpSysEnv, boolean isOnline) {
        // Copies the current POI search settings, changes only eOnline and writes them back.
        // Nothing happens when the POI API is null; task 12 passes true.
        HPPOISearchAPI poiApi = hpSysEnv.getPOISearchAPI();
        if (poiApi != null) {
            HPPOISearchAPI.HPPSSysSettings setting = new HPPOISearchAPI.HPPSSysSettings();
            poiApi.getSysSettings(setting);
            setting.eOnline = (short) (isOnline ? 1 : 0);

            poiApi.setSysSettings(setting);
        }
    }

    /**
     * 初始化资源
     *
     * @return
     */
    private int initResource(HPSysEnv pSysEnv) {
        // Adds commdata.ndz from the app folder to the engine's packs and returns addPack's
        // result.
        String resPath = CldNvBaseEnv.getAppPath() + "/" + "commdata.ndz";
        HPOSEXAPI osexApi = pSysEnv.getOSEXAPI();

        return osexApi.addPack(resPath);
    }

    /**
     * Fills HPInitParams from the display metrics and fixed limits. A null struct returns before
     * anything else, including setDrawingMode and initMapBuffer.
     */
    private void setInitParams(HPSysEnv pSysEnv, Object data) {
        HPInitAPI.HPInitParams initParam = (HPInitAPI.HPInitParams) data;
        if (initParam == null)
            return;

        HPWindowManager windowman = new HPWindowManager(CldNvBaseEnv.getAppContext());
        Display display = windowman.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);

        DisplayMetrics mureal = new DisplayMetrics();
        display.getRealMetrics(mureal);
        // Screen width and height come from getMetrics. Frame buffer height comes from
        // getRealMetrics, which includes system bars, while frame buffer width also uses
        // getMetrics.
        int deviceW = metric.widthPixels;
        int deviceH = metric.heightPixels - 0;
        int deviceRealW = metric.widthPixels;
        int deviceRealH = mureal.heightPixels - 0;

        initParam.iScreenWidth = (short) deviceW;
        initParam.iScreenHeight = (short) deviceH;
        initParam.iFBWidth = (short) deviceRealW;
        initParam.iFBHeight = (short) deviceRealH;

        initParam.iMaxOfTmcSubscribes = 20;
        display.getMetrics(metric);
        // Incremental camera and safety data and the online tunnel and lock-road options are off
        // only when flag 4 is set and bit 0 of mFuncSwitch is clear; otherwise all four are on.
        if ((CldEngine.getInstance().enginInitType & 4) == 4 &&
                0 == (CldBaseGlobalvas.mFuncSwitch & 1L)) {
            initParam.blIncrementalCamera = false;
            initParam.blIncrementalSafety = false;
            initParam.blOnlineTunnelInertial = false;
            initParam.blOnlineLockRoad = false;
        } else {
            initParam.blIncrementalCamera = true;
            initParam.blIncrementalSafety = true;
            initParam.blOnlineTunnelInertial = true;
            initParam.blOnlineLockRoad = true;
        }
        // With incremental cameras on, a NaviCmaFile folder is created in the app folder if no
        // such folder exists.
        if (initParam.blIncrementalCamera) {
            File file = new File(CldNvBaseEnv.getAppPath(), "NaviCmaFile");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
        }
        // The map pool is 0x1200000 = 18,874,368 bytes, or 0x1600000 = 23,068,672 bytes above 400
        // dpi.
        int mapSize = 0x1200000;//18M
        if (metric.densityDpi > 400) {
            mapSize = 0x1600000;//22M
        }

        // On tablets the pool grows to at least width × height × 2 × 6. For 1920 × 1200 that is
        // 27,648,000 bytes, which replaces either fixed size.
        if (CldPhoneManager.isTabletDevice(CldNvBaseEnv.getAppContext())) {
            final int bufferSize = metric.heightPixels * metric.widthPixels * 2 * 6;
            if (mapSize < bufferSize) {
                mapSize = bufferSize;
            }
        }

        initParam.lMapPoolSize = mapSize;
        initParam.iScreenColorDepth = COLOR_DEPTH;
        initParam.b6FBColorDepth = COLOR_DEPTH;
        initParam.blSingleThread = true;
        initParam.ulMinOfMsg = MSG_ID_BASE;
        initParam.blOnline = true;
        pSysEnv.setDrawingMode(1);

        initParam.iMaxOfAddressBookItems = 500;
        initParam.iMaxOfAddressBookGroups = 22;
        initParam.iMaxGroupOfItem = 200;
        initParam.iMaxOfShareMapItems = 50;
        initParam.iMaxOfCharactPoiItems = 1000;
        initParam.iMaxOfColeShareMapItems = 50;
        initParam.iMaxOfColeCharactPoiItems = 1000;
        initParam.drawTMSThreads = 4;
        initParam.iMaxOfHistoryTrackItems = 15;// 历史轨迹15条
        initParam.iMaxOfOffenUsedItems = 8;// 常用地址8条
        initParam.blIgnore3DCityImageFile = true;

        initParam.iMaxOfHistoryPositionItems = 100;//历史目的地
        initParam.iMaxOfCustomCameraItems = 500;
        initParam.blMultiRoute = true;// 开启多路线
        initParam.blMRDynamicMem = true;
        initParam.iMaxOfRpAvoided = 2;
        initParam.iMaxOfRpJamLinks = 64;
        initParam.iMaxOfRpPassed = 256;
        initParam.iMaxOfRpRS = 100;
        initParam.iNumOfRpRSPerPage = 6;
        initParam.blSupportedDepth = true;
        initParam.lSizeOfDetailRouteBuff = 4194304;
        initParam.blTMC = true;

        initParam.blKTmc = true;//新TMC开启
        initParam.blKCloud = true;
        initParam.blAvoidCongestion = true;//避堵

        // The map buffer is sized from the width, height and colour depth set above, so this call
        // must stay after those assignments.
        pSysEnv.initMapBuffer(initParam.iScreenWidth, initParam.iScreenHeight, initParam.iScreenColorDepth);

        String deviceID = CldCommonSetting.getInstatnce().getDeviceID();
        String cnasetting = CldCommonSetting.getInstatnce().getLicense();
        initParam.sDeviceID = deviceID;
        initParam.sLicense = cnasetting;

        if ((CldEngine.getInstance().enginInitType & 4) == 4) {
            CldMapOnlineCheck.enableSymbolUpdate(false);
        }
        initParam.blKCloud = true;
        /**
         * 记录屏幕大小
         */
        CldBaseGlobalvas gvas = CldBaseGlobalvas.getInstance();
        // The right and bottom edges are rounded down to an even pixel count minus one: a width of
        // 1081 or 1080 gives 1079.
        gvas.screenRect.left = 0L;
        gvas.screenRect.top = 0L;
        gvas.screenRect.right = ((metric.widthPixels >> 1 << 1) - 1);
        gvas.screenRect.bottom = ((metric.heightPixels >> 1 << 1) - 1);

        String mapa3dFile = CldNvBaseEnv.getAppPath() + "/3d_a1.ndz";
        // The map number is set only when 3d_a1.ndz exists and contains a navimapa.cld entry.
        if (hasNaviMapaFile(mapa3dFile)) {
            if (initParam != null) {
                initParam.cNaviMapNumber = (char) 65;
            }
        }

        initParam.blNewVerRouteService = true;
        initParam.blHadVersion = false;
        initParam.eSlaveMapFBType = 1;

        // The restriction flags are only ever set true here. Otherwise they keep whatever value
        // the engine put in the struct.
        if (CldNvBaseEnv.getProjectType() != 1 || (CldEngine.getInstance().enginInitType & 4) == 4) {
            // 设置限行
            initParam.blRestrict = true;
            initParam.blNewRestrict = true;
        }
        // The conflict option simply follows flag 4 of enginInitType.
        if ((CldEngine.getInstance().enginInitType & 4) == 4) {
            initParam.blConflict = true;
        } else {
            initParam.blConflict = false;
        }

    }

    /**
     * Installs the graphic callbacks: screen copy (no work), JPEG to RGB565 and RGB565 scaling,
     * the last two using this environment's OSEX API.
     */
    protected void setGrListener(HPSysEnv pSysEnv) {
        HPGraphicAPI.HPGraphicListener HPGraphicListener = new HPGraphicAPI.HPGraphicListener();
        // 设置截屏回调接口
        HPGraphicListener
                .setOnCopyScreenToTargetListener(new HMIGRCopyScreenToTargetListener());
        // 设置jpeg转rgb接口
        HPGraphicListener
                .setOnScaleJpegToRgb565Listener(new HMIScaleJpegToRgb565Interface(pSysEnv));
        // 设置rgb565缩放接口
        HPGraphicListener.setOnScaleRgb565Listener(new HMIScaleRgb565Interface(pSysEnv));
        // 设置回调接口
        HPGraphicAPI grAPI = pSysEnv.getGraphicAPI();
        grAPI.setGraphicListener(HPGraphicListener);
    }

    /**
     * Before and after updates go to the fixed listener classes. Each draw callback looks up
     * CldMapController's mapUpdateListener on every call, so it may be set or replaced after init.
     * The callbacks return false when none is set.
     */
    protected void setMapListener(HPSysEnv pSysEnv) {
        HPGlobalVars globalVars = pSysEnv.getGlobalVars();
        HPMapListener listener = new HPMapListener();
        listener.setOnBeforeUpdate(new MapUpdateBeforeListener());
        listener.setOnMasterAfterUpdate(new MapUpdateAfterListener());
        listener.setOnSlaveAfterUpdate(new HMIOnSlaveAfterUpdateInterface(pSysEnv));
        listener.setOnNotify(new HPMapListener.HPOnNotifyInterface() {
                    @Override
                    public int OnNotify(int uiCode, Object lpData) {
                        // Notifications are dropped when no map update listener is set; the engine
                        // always gets 0.
                        IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
                        if (listener != null)
                            listener.OnNotify(uiCode, lpData);
                        return 0;
                    }
                }
        );
        listener.setDrawAlongRoutePinEx(new HPMapListener.HPOnDrawAlongRoutePinExInterface() {
            @Override
            public boolean OnDrawAlongRoutePinEx(Object pPin, Object pRoute, Object pPoint, short uiUserParam) {
                IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
                if (listener != null) {
                    listener.onDrawAlongRoutePinEx(pPin, pRoute, (HPDefine.HPPoint) pPoint, uiUserParam);
                    return true;
                }
                return false;
            }
        });
        listener.setDrawCamera(new HPMapListener.HPOnDrawCameraInterface() {
            @Override
            public boolean OnDrawCamera(Object pCamera, Object pFrom, Object pTo, byte ucNaviFlag, byte ucUserFlag, short uiUserParam) {
                IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
                if (listener != null) {
                    listener.onDrawCamera((HPCommonAPI.HPCamera) pCamera, (HPDefine.HPPoint) pFrom, (HPDefine.HPPoint) pTo, ucNaviFlag, ucUserFlag, uiUserParam);
                    return true;
                }
                return false;
            }
        });
        listener.setDrawSafety(new HPMapListener.HPOnDrawSafetyInterface() {
            @Override
            public boolean OnDrawSafety(Object pphOnDrawSafeInfo, Object pphPoint, byte ucUserFlag, short uiUserParam) {
                IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
                if (listener != null) {
                    listener.onDrawSafety((HPCommonAPI.HPSafety) pphOnDrawSafeInfo, (HPDefine.HPPoint) pphPoint, ucUserFlag, uiUserParam);
                    return true;
                }
                return false;
            }
        });
        listener.setOnDrawSky(new HPMapListener.HPOnDrawBirdViewSkyInterface() {
            @Override
            public boolean OnDrawBirdViewSky(Object pRtSkyRegion, Object pPalette, Object pLookDownPoint, int lBirdViewAlgorithm) {
                IMapUpdateListener listener = CldMapController.getInstatnce().mapUpdateListener;
                if (listener != null) {

                    // Unlike the other draw callbacks, the sky callback returns the listener's own
                    // answer rather than a fixed true.
                    return listener.onDrawSky((HPDefine.HPIRect) pRtSkyRegion, (HPMapAPI.HPMapScreenSettings) pPalette, (HPDefine.HPPoint) pLookDownPoint, lBirdViewAlgorithm);
                }
                return false;
            }
        });
        // 设置组件回调接口
        globalVars.setMapListener(listener);
        // 设置MapView回调接口
        globalVars.setMapViewUpdateListener(new MapUpdateListener());
    }


    /**
     * Registers voice callbacks for playback, voice id rewriting, text replacement and start and
     * stop, plus the can-play listener when one was set before task 5.
     */
    protected void setVoiceListener(HPSysEnv pSysEnv) {
        HPVoiceAPI hpVoiceApi = pSysEnv.getVoiceAPI();
        // 播放声音接口
        HPVoiceAPI.HPVoiceListener hpVoiceListener = new HPVoiceAPI.HPVoiceListener();
        hpVoiceListener.setOnPlaySoundListener(new CldVoiceApi.HMIVoicePlaySoundListener());
        hpVoiceListener
                .setOnModifyVoiceIDsListener(new VoiceIdListener());
        hpVoiceListener.setOnReplaceTextListener(new HPVoiceAPI.HPReplaceTextInterface() {

            @Override
            public int OnReplaceText(int lVoiceID, String in_puiText, Object out_puiText, Object pVoiceType) {
                // Voice ids 162 and 163 report over speed, and 324 forces a city change notice.
                // These side effects happen even with no voiceListener. The text replacement
                // result comes from voiceListener when set, and is 0 otherwise.
                int ret = 0;

                // 超速提示
                if (162 == lVoiceID
                        || 163 == lVoiceID) {
                    CldGuidePoster.getInstance().onOverSpeed();
                } else if (324 == lVoiceID) {
                    CldEngine.notifyCityChange(true);
                }
                if (CldVoiceApi.voiceListener != null) {
                    HPDefine.HPString outString = (HPDefine.HPString) out_puiText;
                    CldLog.i("Voice", "lVoiceID:" + lVoiceID + "in_puiText:" + in_puiText + "out_puiText:" + outString.getData());
                    ret = CldVoiceApi.voiceListener.onTextReplace(lVoiceID, in_puiText, outString);
                }
                return ret;
            }

        });
        // isPlayingVoice is set after the listener's onStart and cleared after OnStop, so code
        // that polls it sees playback between the two callbacks.
        hpVoiceListener.setOnStartListener(new HPVoiceAPI.HPVoiceStartInterface() {
            @Override
            public void OnStart() {
                if (CldVoiceApi.voiceListener != null) {
                    CldVoiceApi.voiceListener.onStart();
                }
                CldVoiceApi.isPlayingVoice = true;
            }
        });
        hpVoiceListener.setOnStopListener(new HPVoiceAPI.HPVoiceStopInterface() {
            @Override
            public void OnStop() {
                if (CldVoiceApi.voiceListener != null) {
                    CldVoiceApi.voiceListener.OnStop();
                }
                CldVoiceApi.isPlayingVoice = false;
            }
        });
        // Read once, in task 5; a listener set later through setOnIsCanPlayVoiceListener is not
        // registered.
        if (mOnIsCanPlayVoiceListener != null)
            hpVoiceListener.setOnIsCanPlayListener(mOnIsCanPlayVoiceListener);
        hpVoiceApi.setVoiceListener(hpVoiceListener);
    }

    /**
     * Task 5 setup: the magic code and message callback go to the OSEX API first, then the font
     * size table, then the graphic, map and voice listeners.
     */
    private void setHCAPI(HPSysEnv pSysEnv) {
        HPOSEXAPI osexApi = pSysEnv.getOSEXAPI();
        // 设置加密码
        String magicCode = CldCommonSetting.getInstatnce().getMagicCode();

        osexApi.setMagicCode(magicCode);

        // 设置消息回调接口
        HMIOSEXMessage hmiosexMessage = new HMIOSEXMessage();
        osexApi.setMsgApi(hmiosexMessage, hmiosexMessage);

        // Font pixel sizes the engine can use with FreeType, in ascending order.
        int[] fontSizes = {9, 10, 12, 15, 18, 22, 24, 30};
        osexApi.setFreetypeMapTable(fontSizes);
        setGrListener(pSysEnv);
        setMapListener(pSysEnv);
        setVoiceListener(pSysEnv);
    }

    /**
     * Font choice runs in this order: a non-empty path from listener.onSetFontPath, then
     * wqy-microhei.ttc in the app folder, then the system CJK font on Android 7.0 and later. Older
     * systems with neither file get no font path here.
     */
    private void setFileAPI(HPSysEnv pSysEnv) {
        HPOSEXAPI osexApi = pSysEnv.getOSEXAPI();

        // 设置执行路径
        osexApi.setExecutePath(CldNvBaseEnv.getAppPath());
        String customFontPath = "";
        if (listener != null)
            customFontPath = listener.onSetFontPath();
        if (!TextUtils.isEmpty(customFontPath)) {
            CldLog.v("CLDLOG", "set custom font path");
            osexApi.setFontPath(customFontPath, null);
        } else {
            if (CldFile.isExist(CldNvBaseEnv.getAppPath() + "/wqy-microhei.ttc")) {
                osexApi.setFontPath(CldNvBaseEnv.getAppPath() + "/wqy-microhei.ttc", null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    osexApi.setFontPath("/system/fonts/NotoSansCJK-Regular.ttc", null);
                }
            }
        }

        osexApi.setFileApi(1);
    }

    /**
     * Only logs the outcome; a failed license check does not stop the start-up.
     */
    private void checkLicense(HPSysEnv pSysEnv) {
        if (pSysEnv.getCommonAPI().checkLicense(CldCommonSetting.getInstatnce().getLicense())) {
            CldLog.i(TAG, "check license succeed!");
        } else {
            CldLog.e(TAG, "check license failed!");
        }
    }

    /**
     * Called in task 17 before setPicresParams. The same HWPicresAPI instance is set on the
     * environment and wrapped by the drawable launcher, and the layout folder is fixed at
     * lay/720x1280 under the app folder.
     */
    private void setProjectFileName(HPSysEnv pSysEnv, Object data) {
        // 设置组件工厂、文件实现
        setFileAPI(pSysEnv);
        // 设置资源接口
        if (pSysEnv != null) {
            HWPicresAPI picresAPI = new HWPicresAPI();
            pSysEnv.setPicresAPI(picresAPI);
            pSysEnv.setDrawableLauncher(new HWDrawableLauncher(picresAPI));
        }
        HPDefine.HPStringResult lpFileName = (HPDefine.HPStringResult) data;
        if (lpFileName != null)
            // 设置视图显示文件名称
            lpFileName.setArrayList(CldNvBaseEnv.getAppPath() + "/lay/" + "720x1280/");
    }

    /**
     * Reads the map display control, adjusts it and writes it back. It then saves the manifest map
     * info, as initMapVersion also does.
     */
    void initMapAfter(HPSysEnv sysenv) {
        HPMapAPI.HPMapDisCtrl mapDisCtrl = new HPMapAPI.HPMapDisCtrl();
        if (sysenv == null)
            return;
        HPMapView mapView = sysenv.getMapView();
        mapView.getDisCtrl(mapDisCtrl);
        mapDisCtrl.lpMapScaleTableBirdview = mapDisCtrl.lpMapScaleTable;
        mapDisCtrl.ucNumOfSacleTableBirdView = 5;
        mapDisCtrl.blDisableARoad = true;
        mapDisCtrl.blUse2DRender = true;
        mapDisCtrl.blNewLookDownAngle = true;
        HPDefine.HPWPoint centerPos = new HPDefine.HPWPoint();
        mapView.getCenter(0, centerPos);
        // A centre with a zero or negative coordinate is replaced by a fixed default, so a fresh
        // install never opens at the origin.
        if (centerPos.x <= 0 || centerPos.y <= 0) {// 设置默认中心点
            centerPos.x = 410817200L;
            centerPos.y = 81362500L;
            mapView.setCenter(0, centerPos);
        }
        mapDisCtrl.pfZLevelHeight = new float[]{6, 4, 3, 2, 2};

        mapDisCtrl.ucMaxRoadNameLenIn3D = 10;
        mapDisCtrl.ucShadowAlpha = 128;
        // Reads index 10 of the scale table, so that table must hold at least 11 entries.
        mapDisCtrl.lTilePngMinScaleValue = mapDisCtrl.lpMapScaleTable[10];
        mapDisCtrl.eIconScalesSwitch = 11;
        mapDisCtrl.fIconWidthScales = 1;
        mapDisCtrl.fIconHeightScales = 1;
        mapDisCtrl.eDisplayMetroMode = 1;
        mapDisCtrl.floorHeightCM = 100;
        mapDisCtrl.lBuildingMaxScaleValue = 4777;
        mapDisCtrl.blDepthBuffer = true;

        // The bird-view table already shares the normal scale table, and from here it also shares
        // its entry count.
        mapDisCtrl.ucNumOfSacleTableBirdView = mapDisCtrl.ucNumOfSacleTable;
        mapView.setDisCtrl(mapDisCtrl);

        HPOSALDefine.HPManifestInfo manifestInfo = new HPOSALDefine.HPManifestInfo();
        CldNvBaseEnv.getHpSysEnv().getOSEXAPI().getManifestGetInfo(manifestInfo);
        CldMapLoader.updateMapInfo(manifestInfo);
        CldMapLoader.saveMapVer2File(manifestInfo.strMapVersion2);
    }

    /**
     * With fewer than two groups, the address book's groups are deleted and replaced by two
     * default groups, then saved. Once two or more groups exist, later starts skip this.
     */
    public void InitAddressBook(HPSysEnv pSysEnv) {
        HPAddressBookAPI pSysActress = pSysEnv.getAddrBookAPI();
        if (pSysActress.getGroupCount() < 2) {
            // 删除地址本默认分组
            pSysActress.deleteGroup(-1);
            pSysActress.addGroup("吃喝玩乐", null);
            pSysActress.addGroup("加油停车", null);
            pSysActress.save();
        }
    }

    /**
     * Uses the picture resource API installed in task 17; with none installed the symbol pack is
     * not loaded and nothing is logged.
     */
    private void setSymbolParams(HPSysEnv pSysEnv) {
        String resPath = CldNvBaseEnv.getAppPath();
        HWPicresAPI picresAPI = (HWPicresAPI) pSysEnv.getPicresAPI();
        String dllPathName = resPath + "/carelandpicsymbol.dll";
        if (picresAPI != null) {
            int result = picresAPI.initSymbol(dllPathName);
            if (result == 0) {
                CldLog.i("init resource succeed!");
            } else {
                CldLog.e("init resource failed!");
            }
        }
    }

    /**
     * Uses the mSysEnv field rather than the parameter. One HPLongResult is reused, so each
     * setParams call takes the value set just before it: 1 for parameters 3, 7, 5 and 9 and 0 for
     * parameter 4.
     */
    private void setGdControlParam(HPSysEnv pSysEnv) {
        HPGuidanceAPI gd_api = mSysEnv.getGuidanceAPI();
        gd_api.hwOutputDest((short) 1);
        HPDefine.HPLongResult _ulSetInfo = new HPDefine.HPLongResult();
        // 设置诱导参数
        _ulSetInfo.setData(1);
        gd_api.setParams(3, _ulSetInfo);
        gd_api.setParams(7, _ulSetInfo);
        gd_api.setParams(5, _ulSetInfo);

        _ulSetInfo.setData(0);
        gd_api.setParams(4, _ulSetInfo);

        _ulSetInfo.setData(1);
        gd_api.setParams(9, _ulSetInfo);
        new HPDefine.HPLongResult();
    }

    /**
     * Also reads mSysEnv instead of the parameter, and skips the call when there is no guidance
     * API.
     */
    private void setJVStatus(HPSysEnv pSysEnv, boolean isSupportOnline) {
        HPGuidanceAPI gd_api = mSysEnv.getGuidanceAPI();
        if (gd_api != null) {
            // 设置JV图显示状态
            HPGuidanceAPI.HPGDJVStatus jvStatus = new HPGuidanceAPI.HPGDJVStatus();
            jvStatus.blNormalPic = true;
            jvStatus.blSpecPic = true;
            jvStatus.blZV = false;

            gd_api.setJVStatus(jvStatus);
        }
    }

    /**
     * 设置符号资源文件
     */
    protected int initResData() {
        // A missing resdata.ndz is not treated as an error: 0 is returned and no pack is added.
        String resPath1 = CldNvBaseEnv.getAppPath() + "/resdata.ndz";
        HPOSEXAPI osexApi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
        File file = new File(resPath1);
        if (file.exists()) {
            return osexApi.addPack(resPath1);
        } else {
            return 0;
        }
    }

    /**
     * Sets three groups of GL options: hidden layers and route width, overpass junction view
     * parameters, and landmark alpha. The first and last use separate parameter objects with their
     * own masks.
     */
    public void init3DControlParam() {
        HPGLAPI glapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
        HPGLAPI.HPGLControlParams hpglControlParams = new HPGLAPI.HPGLControlParams();

        // 视角为0或1时隐藏指定图层
        int demModel = CldMapApi.getMapAngleView();
        // View angles 0 and 1 hide one layer, id 11; any other angle leaves the hidden layer list
        // as the new object has it.
        boolean mapAuto = demModel == 0 || demModel == 1 ? true : false;
        if (mapAuto) {
            HPOSALDefine.CNV_GL_NODISLAYERID layer = hpglControlParams.getNoDisLayer();
            int[] layerIds = layer.getLayerId();
            short num = layer.numOfLayerId;
            layerIds[0] = 11;
            layer.numOfLayerId = 1;
        }
        hpglControlParams.setSugWidthRate(2.0f);
        int ret = glapi.setContrlParam(hpglControlParams, 524337);

        CldLog.i(TAG, "init3DControlParam：" + ret);

        // 高架联动
        HPGLAPI.HPGlSugRouteOverPassJVParams hpGlSugRouteOverPassJVParams = new HPGLAPI.HPGlSugRouteOverPassJVParams();
        glapi.getSugRouteOverpassJVParams(hpGlSugRouteOverPassJVParams);
        // The overpass view keeps its other engine values; only the look-down angles and the data
        // version from the offline map version change.
        hpGlSugRouteOverPassJVParams.setLookDownAngle(new short[]{30, 65, 30});
        hpGlSugRouteOverPassJVParams.sDataVersion = CldMapLoader.getOfflineMapver();
        glapi.setSugRouteOverpassJVParams(hpGlSugRouteOverPassJVParams);

        // 地标透明度
        HPGLAPI.HPGLControlParams hpglControlParams1 = new HPGLAPI.HPGLControlParams();
        // 0xff is full opacity for landmarks.
        hpglControlParams1.setLandmarkAlpha((byte) 0xff);//地标透明度
        glapi.setContrlParam(hpglControlParams1, 33554432L);

    }

    /**
     * The shorter screen side goes first. Landscape 1920 × 1080 calls initResource(1080, 1920,
     * CarelandNaviMain_h.dll) and adds the main dll. Portrait 1080 × 1920 starts from the main dll
     * and adds the _h one. The common 2x dll is added in both cases. Failure is only logged.
     */
    private void setPicresParams(HPSysEnv pSysEnv, int uiLanguageFlag) {

        HPWindowManager windowman = new HPWindowManager(CldNvBaseEnv.getAppContext());
        Display display = windowman.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);

        String resPath = CldNvBaseEnv.getAppPath();
        String resPath2 = CldNvBaseEnv.getAppPath();

        HWPicresAPI hwPicresAPI = (HWPicresAPI) pSysEnv.getPicresAPI();
        String dllPathName = resPath + "/CarelandNaviMain.dll";
        String hDllPathName = resPath + "/CarelandNaviMain_h.dll";
        String dllPathName2x = resPath2 + "/common_2x.dll";

        int bnResult;
        if (metric.widthPixels > metric.heightPixels) {
            bnResult = hwPicresAPI.initResource(metric.heightPixels,
                    metric.widthPixels, hDllPathName,
                    1);
            hwPicresAPI.addResourceFile(dllPathName);
        } else {
            bnResult = hwPicresAPI.initResource(metric.widthPixels,
                    metric.heightPixels, dllPathName,
                    1);
            hwPicresAPI.addResourceFile(hDllPathName);
        }

        hwPicresAPI.addResourceFile(dllPathName2x);

        HWPicresAPI.HWResourceMapping[] arrMapping = new HWPicresAPI.HWResourceMapping[2];
        arrMapping[0] = new HWPicresAPI.HWResourceMapping();
        arrMapping[0].iPrivateIndex = 0;
        arrMapping[0].iCommonIndex = 2;
        arrMapping[1] = new HWPicresAPI.HWResourceMapping();
        arrMapping[1].iPrivateIndex = 1;
        arrMapping[1].iCommonIndex = 2;
        hwPicresAPI.setResourceMappings(arrMapping, 2);

        if (bnResult == 0) {
            CldLog.i(TAG, "init resource succeed!");
        } else {
            CldLog.e(TAG, "init resource failed!");
        }
    }

    /**
     * Returns true only when the file exists, opens as a ZIP and has an entry named exactly
     * navimapa.cld. Any exception yields false, and the file is closed in finally.
     */
    private boolean hasNaviMapaFile(String assetName) {
        boolean ret = false;
        if (!CldFile.isExist(assetName))
            return false;

        ZipFile file = null;
        try {

            file = new ZipFile(assetName);
            Enumeration<?> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Entries whose names contain ../ are skipped before the name is compared.
                if (entry.getName().contains("../"))
                    continue;
                if ("navimapa.cld".equals(entry.getName())) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Reads the API key from the application's manifest meta-data. A missing package returns an
     * empty string.
     */
    private static String getAuthValue(Context c) {
        String appid = "";
        try {
            appid = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.belbetra.lbsapi.API_KEY");
            // Logs only whether the key is set, never its value.
            CldLog.d("Tag", "api_key:" + (TextUtils.isEmpty(appid) ? "empty" : "set"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appid;
    }

    /**
     * Bridges HPKintrAPI traffic reports to the static mFlowListener, read on each call.
     */
    private class HPKintrStatistic implements HPKintrAPI.HPKintrStatistListener {

        @Override
        public void onStatistRecall(int what, int ulSendByte, int ulReceivedByte) {
            if (mFlowListener != null) {
                mFlowListener.onStatistRecall(what, ulSendByte, ulReceivedByte);
            }
        }

    }

    /**
     * Called once on the caller's thread at the start of init, before the worker is queued.
     */
    public ICldOnInitEngineBeforeListener mICldOnInitEngineBeforeListener = null;

    public interface ICldOnInitEngineBeforeListener {

        void OnInitEngineBefore();
    }

    /**
     * Must be set before init; initMapBefore reads it in task 12.
     */
    public ICldOnInitMapBeforeListener mICldOnInitMapBeforeListener;

    // 是否使用机器的时间
    public boolean isUseMachineTime = true;


    /**
     * Stores the three colours for resetBuildingColor and splits each ARGB int into bytes.
     * 0xD8F0F0F0 gives alpha 0xD8 and red, green and blue 0xF0. The shift sign-extends the
     * negative int, but the byte cast keeps only the low eight bits, so the values come out right.
     */
    public void setBuildingColor(int roofArgb, int wallLightArgb, int wallDarkArgb) {
        hasSetBuildingColor = true;
        this.roofArgb = roofArgb;
        this.wallLightArgb = wallLightArgb;
        this.wallDarkArgb = wallDarkArgb;
        HPGLAPI hpglapi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
        HPGLAPI.HPGLControlParams glControlParams = new HPGLAPI.HPGLControlParams();
        HPOSALDefine.CNV_GL_BUILDINGPOLYGON_COLOR buildingPolygonColor = new HPOSALDefine.CNV_GL_BUILDINGPOLYGON_COLOR();
        HPOSALDefine.CNV_GL_COLOR lightColor = new HPOSALDefine.CNV_GL_COLOR();
        HPOSALDefine.CNV_GL_COLOR darkColor = new HPOSALDefine.CNV_GL_COLOR();
        HPOSALDefine.CNV_GL_COLOR darkColor2 = new HPOSALDefine.CNV_GL_COLOR();
        lightColor.alpha = (byte) ((roofArgb & 0xff000000) >> 24);
        lightColor.red = (byte) ((roofArgb & 0x00ff0000) >> 16);
        lightColor.green = (byte) ((roofArgb & 0x0000ff00) >> 8);
        lightColor.blue = (byte) ((roofArgb & 0x000000ff));
        darkColor.alpha = (byte) ((wallLightArgb & 0xff000000) >> 24);
        darkColor.red = (byte) ((wallLightArgb & 0x00ff0000) >> 16);
        darkColor.green = (byte) ((wallLightArgb & 0x0000ff00) >> 8);
        darkColor.blue = (byte) ((wallLightArgb & 0x000000ff));
        darkColor2.alpha = (byte) ((wallDarkArgb & 0xff000000) >> 24);
        darkColor2.red = (byte) ((wallDarkArgb & 0x00ff0000) >> 16);
        darkColor2.green = (byte) ((wallDarkArgb & 0x0000ff00) >> 8);
        darkColor2.blue = (byte) ((wallDarkArgb & 0x000000ff));
        buildingPolygonColor.setRoof(lightColor);
        buildingPolygonColor.setWallLight(darkColor);
        buildingPolygonColor.setWallDark(darkColor2);
        glControlParams.settBPColor(buildingPolygonColor);
        // The GL call result is only logged.
        int res = hpglapi.setContrlParam(glControlParams, 8388608L);
        CldLog.d("setGLBuildingColor ret=" + res);

    }

    /**
     * The initial colours below are replaced by the first setBuildingColor call, and
     * resetBuildingColor does nothing before that call.
     */
    private boolean hasSetBuildingColor = false;
    private int roofArgb = 0xD8F0F0F0;
    private int wallLightArgb = 0xD8E8E8E8;
    private int wallDarkArgb = 0xD8E1E1E1;

    /**
     * Sends the colours from the last setBuildingColor call to the GL layer again.
     */
    public void resetBuildingColor() {
        if (hasSetBuildingColor) {
            setBuildingColor(roofArgb, wallLightArgb, wallDarkArgb);
        }
    }

    /**
     * Must be set before init to take part at the 5 percent progress mark.
     */
    public void setCldMapVersionModefyListener(ICldMapVersionModefyListener listener) {
        mICldMapVersionModefyListener = listener;
    }

    // 读取地图版本信息并初始化地图管理
    private void initMapVersion() {
        // Runs from HPOnInitProgress. It saves map info and the second map version, updates the
        // OLS base env, works out the offline, base2 and app map list base2 versions (test
        // overrides, then the listener), starts the map manager with them, and flags a newer map
        // list or mismatched base2 data.
        HPOSALDefine.HPManifestInfo manifestInfo = new HPOSALDefine.HPManifestInfo();
        CldNvBaseEnv.getHpSysEnv().getOSEXAPI().getManifestGetInfo(manifestInfo);
        CldMapLoader.updateMapInfo(manifestInfo);
        CldMapLoader.saveMapVer2File(manifestInfo.strMapVersion2);
        String offlineMapver = CldMapLoader.getOfflineMapver();
        CldOlsUpdateParam updateParam = new CldOlsUpdateParam();
        // appver is the first 12 characters of the project info plus, when the offline version has
        // at least 11 characters, its characters 0–2 and 7–10. For ABCDEFGHIJK that adds ABCHIJK;
        // a shorter version adds nothing.
        updateParam.appver = CldAppUtilJni.getProjectInfo().substring(0, 12)
                + (offlineMapver.length() >= 11 ? offlineMapver.substring(0, 3) + offlineMapver.substring(7, 11) : "");
        updateParam.mapver = CldMapLoader.getAutoMapver();
        CldOlsBase.getInstance().updateBaseEnv(updateParam);
        // truckFlag is 1 when flag 2 is set in enginInitType, and 0 otherwise.
        int truckFlag = (enginInitType & 2) > 0 ? 1 : 0;
        String base2Ver = CldMapMgrUtil.getBase2Ver();
        String appMapListBase2Ver = CldMapMgrUtil.getAppMapListBase2Ver();
        // In test builds config.ini can override the versions. carDownloadMapver always applies,
        // while curMapVer and base2ver apply only when the current value is non-empty.
        if (CldNaviUtil.isTestVerson()) {
            String fileName = CldNvBaseEnv.getAppPath() + "/config.ini";
            CldIniFile inifile = new CldIniFile(fileName);
            appMapListBase2Ver = inifile.getValue("config", "carDownloadMapver", appMapListBase2Ver).toString();
            if (!TextUtils.isEmpty(offlineMapver)) {
                offlineMapver = inifile.getValue("config", "curMapVer", offlineMapver).toString();
            }
            if (!TextUtils.isEmpty(base2Ver)) {
                base2Ver = inifile.getValue("config", "base2ver", base2Ver).toString();
            }
        }
        // The listener may change any of the three strings; changed values replace the locals
        // before the map manager starts.
        if (mICldMapVersionModefyListener != null) {
            HPDefine.HPString offlineVerString = new HPDefine.HPString();
            HPDefine.HPString base2VerString = new HPDefine.HPString();
            HPDefine.HPString appMapListBase2VerString = new HPDefine.HPString();
            offlineVerString.setData(offlineMapver);
            base2VerString.setData(base2Ver);
            appMapListBase2VerString.setData(appMapListBase2Ver);
            mICldMapVersionModefyListener.onMapVersionModefy(offlineVerString, base2VerString, appMapListBase2VerString);
            if (offlineVerString.getData() != offlineMapver) {
                offlineMapver = offlineVerString.getData();
            }
            if (base2VerString.getData() != base2Ver) {
                base2Ver = base2VerString.getData();
            }
            if (appMapListBase2VerString.getData() != appMapListBase2Ver) {
                appMapListBase2Ver = appMapListBase2VerString.getData();
            }
        }
        // Starts the map manager with the final versions, the truck flag and the app folder.
        CnvMapMgr.getInstance().initMapMgr(CldNvBaseEnv.getAppPath(), null, offlineMapver, base2Ver, truckFlag, 0,
                appMapListBase2Ver, null);
        // An empty server download domain falls back to a fixed default. The domain is then
        // lowercased before it is handed to the map manager.
        String downloadDomain = CldKConfigAPI.getInstance().getSvrDomain(23);
        if (TextUtils.isEmpty(downloadDomain)) {
            downloadDomain = "http://download.example/data/cnfmm";
        }
        String domain = !TextUtils.isEmpty(downloadDomain)
                ? downloadDomain.toLowerCase() : downloadDomain;
        CnvMapMgr.getInstance().setDownloadDomain(domain);
        String mapListVer = CnvMapMgr.getInstance().getMapListVer();
        // When the map list version is newer than the offline version, it is marked as the new map
        // version. A backup callback gets short versions, but only for strings longer than 12
        // characters; shorter ones become empty.
        if (CldMapMgrUtil.compareMapver(mapListVer, offlineMapver) > 0) {
            CnvMapMgr.getInstance().setNewMapVersion(mapListVer, 0, 1);
            if (CldMapOnlineCheck.mapListUpdateListener != null) {
                String newVer = mapListVer.length() > 12
                        ? mapListVer.substring(0, 3) + mapListVer.substring(7, 11) : "";
                String oldVer = offlineMapver.length() > 12
                        ? offlineMapver.substring(0, 3) + offlineMapver.substring(7, 11) : "";
                CldMapOnlineCheck.mapListUpdateListener.onBackUpMapListFile(newVer, oldVer);
            }
        }
        // When no old map data was loaded and the base2 versions differ, district files and
        // partial map data are marked unusable.
        if (!CldMapLoader.hasLoadOldMapData() && CldMapMgrUtil.compareMapver(base2Ver, appMapListBase2Ver) != 0) {
            CldMapMgrUtil.setDistrictFileExist(false);
            CldMapMgrUtil.setUsePartMapData(false);
        }
    }

    /**
     * Slave map updates are accepted and ignored; the constructor keeps no state.
     */
    protected class HMIOnSlaveAfterUpdateInterface implements HPMapListener.HPOnSlaveAfterUpdateInterface {

        public HMIOnSlaveAfterUpdateInterface(HPSysEnv pSysEnv) {
        }

        @Override
        public int OnSlaveAfterUpdate(Object lpDspMapInfo, int lDspMapInfoLen) {
            return 0;
        }
    }

    /**
     * Scales junction view JPEGs to RGB565 through the OSEX API. The only difference between day
     * and night is the flag after the first 1 (1 for night, 0 for day). Nothing happens without an
     * environment or OSEX API, and the result is only logged.
     */
    private class HMIScaleJpegToRgb565Interface implements HPGraphicAPI.HPScaleJpegToRgb565Interface {
        HPSysEnv sysEnv = null;

        public HMIScaleJpegToRgb565Interface(HPSysEnv pSysEnv) {
            sysEnv = pSysEnv;
        }

        @Override
        public void OnScaleJpegToRgb565(Object pSrcBuff, int uiSrcSize,
                                        Object pDstBuff, int uiDstBuffSize, int uiDirection, Object pDstWidth,
                                        Object pDstHeight, boolean bNight) {

            if (sysEnv == null) return;
            HPOSEXAPI objHpOSEXAPI = sysEnv.getOSEXAPI();
            if (objHpOSEXAPI != null) {
                int result = 0;
                if (bNight) {
                    result = objHpOSEXAPI.scaleJPEGJV((byte[]) pSrcBuff, uiSrcSize, (byte[]) pDstBuff,
                            uiDstBuffSize, uiDirection, (HPDefine.HPIntResult) pDstWidth,
                            (HPDefine.HPIntResult) pDstHeight, 1, 1, 480, 60, 230, 80,
                            35, 0);
                } else {
                    result = objHpOSEXAPI.scaleJPEGJV((byte[]) pSrcBuff, uiSrcSize, (byte[]) pDstBuff,
                            uiDstBuffSize, uiDirection, (HPDefine.HPIntResult) pDstWidth,
                            (HPDefine.HPIntResult) pDstHeight, 1, 0, 480, 60, 230, 80,
                            35, 0);
                }
                CldLog.i("OnScaleJpegToRgb565 result = " + result);
            }
        }
    }

    /**
     * At night the buffer is first converted in place with the same constants the JPEG path uses.
     * Scaling runs only when that conversion returned 0; by day it always runs.
     */
    private class HMIScaleRgb565Interface implements HPGraphicAPI.HPScaleRgb565Interface {
        HPSysEnv sysEnv = null;

        public HMIScaleRgb565Interface(HPSysEnv pSysEnv) {
            sysEnv = pSysEnv;
        }

        @Override
        public void OnScaleRgb565(Object pSrcBuff, int uiAdjustment,
                                  int uiSrcHeight, Object pDstBuff, int uiDstWidth, int uiDstHeight,
                                  int uiColorMode, boolean bNight) {

            if (sysEnv == null) return;
            HPOSEXAPI objHpOSEXAPI = sysEnv.getOSEXAPI();
            int result = 0;
            if (bNight) {
                result = objHpOSEXAPI.day2NightJV((byte[]) pSrcBuff, uiAdjustment, uiSrcHeight,
                        480, 60, 230, 80, 35, 0);
                CldLog.i("day2NightJV result = " + result);
            }
            if (result == 0) {
                result = objHpOSEXAPI.scaleRGB565JV((byte[]) pSrcBuff, uiAdjustment, uiSrcHeight,
                        (byte[]) pDstBuff, uiDstWidth, uiDstHeight, uiColorMode);
                CldLog.i("scaleRGB565JV result = " + result);
            }

        }
    }

    public boolean isFristUpdateMapDone = false;

    /**
     * These package-level look flags are read in initMapBefore during task 12, and initSpeedLimit
     * after onSuccess. Changing them after those points does not reach the engine here.
     */
    boolean showParkLoft = false;

    int mapBgMode = 2;

    boolean initSpeedLimit = false;

    boolean complexModel = false;

    //语音别名监听
    private class VoiceIdListener implements HPVoiceAPI.HPModifyVoiceIDsInterface {

        /**
         * Only works while in electronic dog mode, or with a planned route during real or
         * simulated navigation; otherwise it returns 0 and leaves the ids alone. In those modes it
         * joins the voice texts, writes the count back as 0 and passes the text to the guide
         * poster, the navi listener and the voice listener.
         */
        @Override
        public int OnModifyVoiceIDs(Object[] lpInOutVoiceIDs, Object pVoiceNum,
                                    int lDigitReadType, int eVoiceStyle) {
            if (!CldGuide.isInEDogMode() && !(CldRoute.isPlannedRoute() && (CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus()))) {
                return 0;
            }

            if (lpInOutVoiceIDs.length > 0) {
                HPVoiceAPI.HPVoiceId[] voiceids = (HPVoiceAPI.HPVoiceId[]) lpInOutVoiceIDs;
                HPDefine.HPLong lnum = null;
                short num = 0;
                if (pVoiceNum != null) {
                    lnum = (HPDefine.HPLong) pVoiceNum;
                    // With no count object, num stays 0, so no ids are read and no text is sent.
                    num = (short) lnum.getData();
                }
                String total = "";
                int i = 0;
                String temp;
                for (i = 0; i < num; i++) {
                    if (null != voiceids[i]) {
                        if (voiceids[i].blUText) {
                            temp = voiceids[i].getText();
                            if (!CldNaviTextUtils.isEmpty(temp)) {
                                total += temp;
                            }
                        } else if (voiceids[i].lID < 0 || voiceids[i].lID > 8) {
                            temp = CldNvBaseEnv.getHpSysEnv().getVoiceAPI().waveIdToUText(voiceids[i].lID);
                            if (!CldNaviTextUtils.isEmpty(temp)) {
                                total += temp;
                            }
                        }
                    }
                }
                // The count is written back as 0 even when no text was collected.
                if (null != lnum) {
                    lnum.setData(0);
                }
                if (!TextUtils.isEmpty(total)) {
                    // Each [W] marker becomes a full stop and a space, so "Turn left[W]Go
                    // straight" becomes "Turn left。 Go straight".
                    String startVoice = total.replaceAll("\\[W\\]", "。 ");

                    CldGuidePoster.getInstance().onGuideVoicePlay(startVoice, eVoiceStyle);
                    if (CldNavi.getInstance().getNaviListener() != null) {
                        CldNavi.getInstance().getNaviListener().onGetNavigationText(startVoice);
                    }
                    if (CldVoiceApi.voiceListener != null) {
                        CldVoiceApi.voiceListener.OnModifyVoiceIDs(startVoice);
                    }

                }
            }

            return 0;

        }

    }

    /**
     * Used in task 9. It returns false at once if base1.ndz exists under data or data_new.
     * Otherwise it reports old data when more than three listed .ndz files, or at least two nvdd_p
     * patch files, sit in the app folder. A true result also sets currentNdzType to 1.
     */
    private boolean hasOldMapData() {
        boolean result = false;
        String assert_map_old_dynamic = CldNvBaseEnv.getAppPath() + "/data/base1.ndz";
        String assert_map_old_dynamic1 = CldNvBaseEnv.getAppPath() + "/data_new/base1.ndz";
        if (!CldFile.isExist(assert_map_old_dynamic) &&
                !CldFile.isExist(assert_map_old_dynamic1)) {
            String appPath = CldNvBaseEnv.getAppPath();
            File appPathFile = new File(appPath);
            if (appPathFile.exists()) {
                File[] files = appPathFile.listFiles();
                if (files != null) {
                    // A file counts when its name appears inside this comma-separated text and
                    // ends with .ndz; four such files are needed before the first loop stops.
                    final String str = "dynmap.ndz,data1.ndz,data2.ndz,data3.ndz,data4.ndz,3d_a1.ndz,rjv.ndz,net.ndz,copoi.ndz,data5.ndz,patches.ndz";
                    int count = 0;
                    for (File f : files) {
                        if (str.indexOf(f.getName()) >= 0) {
                            if (f.getName().endsWith(".ndz")) {
                                count++;
                                if (count > 3) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!result) {
                        int patchCount = 0;
                        for (File f : files) {
                            // Patch files are counted only when the first loop found too few
                            // listed files.
                            if (CldMapLoader.existFile(f, "^nvdd_p[\\s\\S]*.ndz$")) {
                                patchCount++;
                                if (patchCount >= 2) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // currentNdzType is only ever raised to 1; nothing in this class sets it back to 0.
        if (result) {
            currentNdzType = 1;
        }
        return result;

    }

    /**
     * 0 keeps map data in the data subfolder; 1 means the old layout in the app folder, read by
     * setModuleParams.
     */
    private int currentNdzType = 0;

    /**
     * First step of task 17. It sets the kclan callback, switches on the open API when flag 4 is
     * set and open platform is allowed, and finally calls initBaseEnv once both are in place.
     */
    private void initKclanEnv() {
        CldLog.i(TAG, "initKclanEnv:start");
        CldKclanEnv kclanEnv = CldKclanEnv.getInstanc();
        CldLog.i(TAG, "initKclanEnv:start-0：context=" + CldNvBaseEnv.getAppContext());
        CldKclanCallBack cldKclanCallBack = new CldKclanCallBack(CldNvBaseEnv.getAppContext());

        CldLog.i(TAG, "initKclanEnv:start-1");
        kclanEnv.setCallBack(cldKclanCallBack);

        // 设置App验证信息
        CldLog.i(TAG, "initKclanEnv:start-2");
        boolean useOpenPlatForm = false;
        if (CldNvBaseManager.getInstance().getAppProperty() != null) {
            useOpenPlatForm = CldNvBaseManager.getInstance().getAppProperty().useOpenPlatForm;
        } else {
            useOpenPlatForm = true;
        }

        CldLog.i(TAG, "initKclanEnv:start-3");
        if ((enginInitType & 4) == 4 && useOpenPlatForm) {
            kclanEnv.useOpenApi(1);
        }

        CldLog.i(TAG, "initKclanEnv:next flag");
        kclanEnv.initBaseEnv();
        CldLog.i(TAG, "initKclanEnv:end:kclanEnv.initBaseEnv()");
    }


    /**
     * Called at the end of task 14; without a location API nothing is set.
     */
    private void initLocParams() {
        HPLocAPI locApi = HPAppEnv.getSysEnv().getLocAPI();
        if (locApi == null) {
            return;
        }

        //桥隧进入开关
        locApi.tunnelInsSwitch((short) 3);
        //纠偏插值参数
        if (0 != (CldBaseGlobalvas.mFuncSwitch & 0x10L)) {
            // Smoothing parameters apply only when bit 0x10 of mFuncSwitch is set, and the result
            // is only logged.
            long ret = locApi.setSmoothParam(2, 5, 1000);
            CldLog.i("setSmoothParam: " + ret);
        }
    }

    /**
     * Reads the mini window settings under parameter id 7 and writes them back with the two flags
     * only when the read returned 0, so other mini window fields keep their values.
     */
    public void setMinWindowShow(boolean blVisible, boolean blRectangle) {

        HPMapView pClsMapView = HPAppEnv.getSysEnv().getMapView();
        HPMapAPI.HPMinWindowSettings pMinWindowSettings = new HPMapAPI.HPMinWindowSettings();
        int uiResult = pClsMapView.getParams(7, pMinWindowSettings);
        if (uiResult == 0) {
            pMinWindowSettings.blVisible = blVisible;
            pMinWindowSettings.blRectangle = blRectangle;
            pClsMapView.setParams(7, pMinWindowSettings);

        }
    }

    /**
     * 更新最小化视图大小
     *
     * @param rect null 不更新
     */
    public void updateMinWindowSize(Rect rect) {
        // A 400 × 300 rect at 0,0 gives side 300 and margin 300 × 5 / 128 = 11 (integer division).
        // The mini map runs from 11 to 0 + 300 + 1 − 11 = 290, and the background from 0 to 301.
        if (rect == null) {
            return;
        }
        HPMapView pClsMapView = HPAppEnv.getSysEnv().getMapView();
        HPMapAPI.HPMinWindowSettings pMinWindowSettings = new HPMapAPI.HPMinWindowSettings();
        int uiResult = pClsMapView.getParams(7, pMinWindowSettings);
        if (uiResult == 0) {
            int margin = Math.min(rect.width(), rect.height()) * 5 / 128;
            pMinWindowSettings.rtMinMap.left = rect.left + margin;
            pMinWindowSettings.rtMinMap.top = rect.top + margin;
            // The shorter side is rounded down to even before use, so an odd side of 301 is
            // treated as 300.
            pMinWindowSettings.rtMinMap.right = rect.left + (Math.min(rect.width(), rect.height()) >> 1 << 1) + 1 - margin;
            pMinWindowSettings.rtMinMap.bottom = rect.top + (Math.min(rect.width(), rect.height()) >> 1 << 1) + 1 - margin;
            pMinWindowSettings.rtBackground.left = rect.left;
            pMinWindowSettings.rtBackground.top = rect.top;
            pMinWindowSettings.rtBackground.right = rect.left + (Math.min(rect.width(), rect.height()) >> 1 << 1) + 1;
            pMinWindowSettings.rtBackground.bottom = rect.top + (Math.min(rect.width(), rect.height()) >> 1 << 1) + 1;
            // The centre is cast to short, which covers only coordinates up to 32767.
            pMinWindowSettings.disCtrl2.scx = (short) (rect.centerX());
            pMinWindowSettings.disCtrl2.scy = (short) rect.centerY();
            pClsMapView.setParams(7, pMinWindowSettings);
        }

    }

    /**
     * Has effect only if set before task 5, when setVoiceListener reads it.
     */
    public void setOnIsCanPlayVoiceListener(ICldCanPlayVoiceListener listener) {
        mOnIsCanPlayVoiceListener = listener;
    }

    private ICldCanPlayVoiceListener mOnIsCanPlayVoiceListener = null;

    /**
     * The CldBaseModel hooks below return fixed values; this class's state lives in its fields and
     * the engine environment.
     */
    @Override
    public Object getParams() {
        return null;
    }

    @Override
    public int loadData() {
        return 0;
    }

    @Override
    public int loadDefaultData() {
        return 0;
    }

    @Override
    public int setParams(Object param) {
        return 0;
    }

}
