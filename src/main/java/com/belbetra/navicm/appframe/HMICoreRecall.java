/*
 * Starts and configures the navigation engine. `init` builds an `HPMainEntry` and calls `appInit`
 * with two listeners. The engine reports progress through `HMIInitProgressListener` and asks for
 * numbered setup tasks through `HMIInitTaskListener`. Each task number is sent to one or more
 * private steps: file API and picture resources, init parameters, map data and file paths, map
 * settings, and online services. Progress and the final result go out as UI messages through
 * `HFModesManager.sendMessage`. The class also registers map, graphic, voice and message hooks
 * that the engine calls later while it renders and speaks. Those hooks share the static
 * `mHalfJvBound` and `mToolbarBound` and the `HMIGlobalVars` object stored on the `HPSysEnv`.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.mapmgr.CldMapLoader;
import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.env.CldDataFlow;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldOnlineStatItem;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils.HMIGlobalVars;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWMediaPlayer;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMainEntry;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapListener;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPInitAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Holds the `HPSysEnv` passed to the constructor and uses it in several later steps. Other steps
 * take the environment from the task callback argument or from `NaviAppCtx.getHPSysEnv()`.
 */
public class HMICoreRecall {
    /**
     * The value is 32. It is used as both the screen and the frame-buffer colour depth, and also
     * when the map buffer is allocated.
     */
    private static final char COLOR_DEPTH = 0x20;

    /**
     * Passed to the engine as its minimum message id, so the two ids below are 1025 and 1026.
     */
    private static final int MSG_ID_BASE = 1024;

    public static final int MSG_ID_INIT_PROGRESS = MSG_ID_BASE + 1;

    public static final int MSG_ID_INIT_RESULT = MSG_ID_BASE + 2;

    /**
     * Filled lazily in `OnBeforeUpdate` from the bound of widget 100290 in the current mode.
     * Because the field is static and only filled while null, the first bound found is kept for
     * the rest of the process.
     */
    public static HFWidgetBound mHalfJvBound = null;

    /**
     * Read in `OnBeforeUpdate` to subtract a toolbar height. While it is null, that height counts
     * as 0.
     */
    public static HFWidgetBound mToolbarBound = null;

    /**
     * Defaults to 3 and is replaced by the `init` argument. It is returned to the engine when task
     * 18 asks for the entry type.
     */
    private int mInitType = 3;// 进入方式

    /**
     * The real density divided by the capped dpi, computed in `setProjectFileName`. For example,
     * 480 dpi is capped to 320, which gives 1.5. It stays 1.0 unless that method runs before
     * `initMapBefore` reads it.
     */
    private float dpiScale = 1.0f;

    /**
     * Set to true when task 14 runs and read through `isCoreInited`. Nothing in this class sets it
     * back to false.
     */
    private static boolean bCoreInited = false;

    private HPSysEnv mSysEnv = null;

    /**
     * The flow bucket text last sent with a statistics event. The flow entry is only added when
     * the bucket text changes.
     */
    private String mLastTotalFlow = "";

    /**
     * The number of per-type download counters. Download types outside 0..19 only add to the grand
     * total.
     */
    private final int MAX_STATIS_NUM = 20;

    /**
     * Built once by `getOnlineStatItem` and reused for every 10-minute report.
     */
    private CldOnlineStatItem[] mStatItems = null;

    public HMICoreRecall(HPSysEnv SysEnv) {
        super();
        mSysEnv = SysEnv;
    }

    /**
     * The type is stored before `appInit` runs, so task 18 can hand it back during initialisation.
     * The error code returned by `appInit` becomes the integer argument of the
     * `MSG_ID_INIT_RESULT` message.
     */
    public void init(int type) {
        mInitType = type;
        // 主控初始化
        HPMainEntry hpMain = new HPMainEntry();
        int errorCode = hpMain.appInit(null, mSysEnv, 0,
                new HMIInitProgressListener(), new HMIInitTaskListener());
        HFModesManager.sendMessage(null, HMICoreRecall.MSG_ID_INIT_RESULT,
                errorCode, null);
    }

    /**
     * Builds the layouts directory under the app resource path. The landscape variant below
     * returns the same string.
     */
    private String getLayoutsPath_Port() {
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppResFilePath()).append("/layouts/");
        return sb.toString();
    }

    private String getLayoutsPath_Land() {
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppResFilePath()).append("/layouts/");
        return sb.toString();
    }

    /**
     * Orientation 2 selects the portrait builder and any other value selects the landscape
     * builder.
     */
    protected String getLayoutsPath(int orientation) {
        return (orientation == 2) ? getLayoutsPath_Port()
                : getLayoutsPath_Land();
    }

    /**
     * The orientation argument is not used, so every call returns the same resource file path.
     */
    protected String getPicresFullFileName(int orientation) {
        // 图像资源
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppResFilePath()).append(
                "/CarelandNaviMain.dll");
        return sb.toString();
    }

    /**
     * Only mode 2 reads the table, and then `iIndex` must be 0..3 or the array access throws. For
     * example, (2, 1) gives 68. Any other mode gives 0.
     */
    protected static int getLookAngle(int eMode, int iIndex) {
        int[] arr = new int[] { 70, 68, 66, 64 };
        return (eMode == 2) ? arr[iIndex] : 0;
    }

    /**
     * Works like `getLookAngle`: (2, 3) gives 50, and any other mode gives 0 without reading the
     * index.
     */
    protected static int getSkyHeight(int eMode, int iIndex) {
        int[] arrSkyHeight = new int[] { 90, 80, 70, 50 };
        return (eMode == 2) ? arrSkyHeight[iIndex]
                : 0;
    }

    // 初始化资源文件
    private int initResource(HPSysEnv HPEnv) {
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppPath()).append("/");
        sb.append("commdata.ndz");
        String fileName = sb.toString();

        HPOSEXAPI HPOSEXAPI = HPEnv.getOSEXAPI();
        return HPOSEXAPI.addPack(fileName);
    }

    /**
     * Registers `resdata.ndz` through the environment held by `NaviAppCtx`, not through a
     * parameter. `setProjectFileName` calls it during task 17.
     */
    protected int initResData() {
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppPath()).append("/resdata.ndz");
        String fileName = sb.toString();
        HPOSEXAPI HPOSEXAPI = NaviAppCtx.getHPSysEnv().getOSEXAPI();
        return HPOSEXAPI.addPack(fileName);
    }

    // 初始化地图文件
    private int initMapData(HPSysEnv hpSysEnv) {
        StringBuilder sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppPath()).append("/");
        sb.append("NaviDBuf.CDT");
        String cacheCDT = sb.toString();
        sb = new StringBuilder();
        sb.append(NaviAppCtx.getAppPath()).append("/");
        sb.append("NaviDBuf.CDX");
        String cacheCDX = sb.toString();

        // If either cache file is missing, both are deleted, so the loader never starts with only
        // one of the pair.
        if (!CldFile.fileExist(cacheCDT) || !CldFile.fileExist(cacheCDX)) {
            CldFile.deleteFile(cacheCDT);
            CldFile.deleteFile(cacheCDX);
        }
        return CldMapLoader.loadData(hpSysEnv);
    }

    /**
     * 地图初始化之前
     * 
     * @param HPEnv
     */
    void initMapBefore(HPSysEnv HPEnv) {
        if (HPEnv == null) {
            return;
        }
        HPMapAPI.HPMapBeforeInit hpMapInit = new HPMapAPI.HPMapBeforeInit();
        HPMapAPI.HPMapSysSettings hpSysSettings = new HPMapAPI.HPMapSysSettings();
        HPMapAPI.HPMapUserSettings hpUserSettings = new HPMapAPI.HPMapUserSettings();
        HPMapView hpMapView = HPEnv.getMapView();
        if (hpMapView == null) {
            return;
        }
        hpMapView.getSysSettings(hpSysSettings, hpMapInit);

        hpSysSettings.setHWScaleIndex(4);
        hpSysSettings.setHighWayScale(true);
        hpSysSettings.setFullScreenJV(true);
        hpSysSettings.setResetCenter(true);
        hpSysSettings.setZoomNormalJV(false);
        hpSysSettings.setSyncScale(false);
        // Default map position. The same two coordinates are reused in `initMapAfter` as the
        // fallback centre.
        hpSysSettings.getDefaultPos().setX(410817200);

        hpSysSettings.getDefaultPos().setY(81362500);
        hpSysSettings.setDefaultName("默认位置");
        hpMapView.getUserSettings(hpUserSettings);
        hpUserSettings.setJVMode(0x01);
        hpUserSettings.setCursorMode(0);
        hpUserSettings.setViewMode(0x00);
        hpUserSettings.setRenderMode(1);
        // The setter names give a start of 7:00 and an end of 19:00, set as separate hour and
        // minute fields.
        hpUserSettings.setStartHourOfDay(7);
        hpUserSettings.setStartMinuteOfDay(0);
        hpUserSettings.setEndHourOfDay(19);
        hpUserSettings.setEndMinuteOfDay(0);

        hpUserSettings.setDisplayJV(true);
        hpUserSettings.setScaleIndex(2);
        hpUserSettings.setScaleIndexOf3D(2);
        hpUserSettings.setDirection(0);

        hpUserSettings.setDynamicRoadName(true);
        // The user's current centre starts at the default position set just above.
        hpUserSettings.getWpCurrentCenter().setX(
                hpSysSettings.getDefaultPos().getX());
        hpUserSettings.getWpCurrentCenter().setY(
                hpSysSettings.getDefaultPos().getY());
        // Uses the dpi that `setProjectFileName` gave `HFModesManager`, which is capped at 320,
        // together with `dpiScale`. For example, a 480 dpi device passes 320 as its dpi and 1.5 as
        // its scaling.
        hpMapInit.setHDPI((int) HFModesManager.getXdpi());
        hpMapInit.setVDPI((int) HFModesManager.getYdpi());
        hpMapInit.setScaling(dpiScale);
        hpMapInit.setJuncViewScale(4000);
        hpMapInit.setNotDisMapLabelPoi(null);
        hpMapInit.setMaxOfNotDisMapLabelPoi(0);
        hpMapInit.setSugArrowSpaceDis(50);
        hpMapInit.setSlaveSugArrowSpaceDis(50);

        hpMapInit.setNormalTextSizeOffsetIn3D(0);
        hpMapInit.setFarTextSizeOffsetIn3D(4);

        hpMapInit.setDisplayPOIPicSize(2);
        hpMapInit.setDisplayMetroPolygon(true);
        hpMapInit.setMapBGMode(1);
        hpMapInit.setLabelingType((byte) 2);
        hpMapView.setSysSettings(hpSysSettings, hpMapInit);
        hpMapView.setUserSettings(hpUserSettings);
    }

    /**
     * Finishes map display settings after the engine core is up. It copies the normal scale table
     * into bird view with 5 entries, sets a fallback centre, sets icon scales from the current
     * mode, and then reads the data manifest to publish the map version.
     */
    void initMapAfter(HPSysEnv hpSysEnv) {
        if (hpSysEnv == null) {
            return;
        }
        HPMapAPI.HPMapDisCtrl hpMapDisCtrl = new HPMapAPI.HPMapDisCtrl();
        HPMapView hpMapView = hpSysEnv.getMapView();
        hpMapView.getDisCtrl(hpMapDisCtrl);

        hpMapDisCtrl.setMapScaleTableBirdview(hpMapDisCtrl.getMapScaleTable());
        hpMapDisCtrl.setNumOfSacleTableBirdView(5);

        hpMapDisCtrl.setDisableARoad(true);
        hpMapDisCtrl.setUse2DRender(true);
        hpMapDisCtrl.setNewLookDownAngle(true);

        HPDefine.HPWPoint centerPt = new HPDefine.HPWPoint();
        hpMapView.getCenter(0, centerPt);
        // If either centre coordinate is zero or negative, both are replaced with the default
        // position from `initMapBefore`.
        if (centerPt.getX() <= 0 || centerPt.getY() <= 0) {
            centerPt.setX(410817200);
            centerPt.setY(81362500);
            hpMapView.setCenter(0, centerPt);
        }

        float[] pfZLevelHeight = new float[] { 6f, 4f, 3f, 2f, 2f };
        hpMapDisCtrl.setLevelHeight(pfZLevelHeight);
        hpMapDisCtrl.setMaxRoadNameLenIn3D(10);
        hpMapDisCtrl.setShadowAlpha(128);
        // Reads entry 10 of the scale table, so that table must have at least 11 entries.
        hpMapDisCtrl.setTilePngMinScaleValue(hpMapDisCtrl.getMapScaleTable()[10]);
        hpMapDisCtrl.seteIconScalesSwitch((byte) 0x3);

        HFModeWidget currentMode = HFModesManager.getCurrentMode();
        if (currentMode != null) {
            // Both width and height use the mode's X scale factor. Without a current mode, both
            // are 1.0.
            hpMapDisCtrl.setfIconWidthScales(currentMode.getXScaleFactor());
            hpMapDisCtrl.setfIconHeightScales(currentMode.getXScaleFactor());
        } else {
            hpMapDisCtrl.setfIconWidthScales(1.0f);
            hpMapDisCtrl.setfIconHeightScales(1.0f);
        }
        hpMapView.setDisCtrl(hpMapDisCtrl);

        // 地图数据版本号
        HPOSALDefine.HPManifestInfo out_manifest_v2 = new HPOSALDefine.HPManifestInfo();
        NaviAppCtx.getHPSysEnv().getOSEXAPI()
                .getManifestGetInfo(out_manifest_v2);
        // Stores the second map version from the manifest in `NaviAppCtx` and then passes the
        // whole manifest to the map loader.
        NaviAppCtx.setCurrentMapVer(out_manifest_v2.getMapVersion2());
        CldMapLoader.updateMapInfo(out_manifest_v2);
    }

    // 初始化图像符号库
    private void setPicresParams(HPSysEnv HPEnv, int orientation) {
        int iResult;

        HWPicresAPI hwPicRes = (HWPicresAPI) HPEnv.getPicresAPI();

        String fileName = getPicresFullFileName(2);
        // 主资源初始化
        iResult = hwPicRes.initResource(HFModesManager.getScreenWidth(),
                HFModesManager.getScreenHeight(), fileName, 0x01);
        // 另一方向的资源添加到主资源
        fileName = getPicresFullFileName(1);
        hwPicRes.addResourceFile(fileName);

        if (orientation == 1) {
            hwPicRes.switchResourceIndex(1);
        }
        if (iResult == 0) {
            Log.i("setPicresParams", "init resource succeed!");
        } else {
            Log.e("setPicresParams", "init resource failed!");
        }
    }

    // 设置符号库
    private void setSymbolParams(HPSysEnv HPEnv) {
        String mainPath = NaviAppCtx.getAppPath();
        HWPicresAPI picRes = (HWPicresAPI) HPEnv.getPicresAPI();
        StringBuilder sb = new StringBuilder();
        sb.append(mainPath).append("/carelandpicsymbol.dll");
        String fileName = sb.toString();
        int iResult;
        if (picRes != null) {
            iResult = picRes.initSymbol(fileName);
            if (iResult == 0) {
                Log.i("setSymbolParams", "init resource succeed!");
            } else {
                Log.e("setSymbolParams", "init resource failed!");
            }
        }
    }

    // 参数初始化
    private void setInitParams(HPSysEnv HPEnv, Object parameterAddress) {
        // 参数内存地址
        HPInitAPI.HPInitParams HPInitParams = (HPInitAPI.HPInitParams) parameterAddress;
        if (HPInitParams != null) {
            HMIGlobalVars hmi_gvp = (HMIGlobalVars) HPEnv.getHmiGvp();
            int dBarHeihgt = 0;
            if (!HFModesManager.isFullScreen()) {
                dBarHeihgt = HFModesManager.getStatusBarHeight();
            }
            HPInitParams
                    .setScreenWidth(HFModesManager.getScreenWidth());
            HPInitParams.setScreenHeight(HFModesManager.getScreenHeight()
                    - dBarHeihgt);
            HPInitParams.setFBWidth(HFModesManager.getScreenWidth());
            HPInitParams.setFBHeight(HFModesManager.getScreenHeight()
                    - dBarHeihgt);

            int MAX_MAP_POOL_SIZE = 0xc00000;
            HPWindowManager wm = new HPWindowManager(
                    NaviAppCtx.getCurrentContext());
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Chooses the map memory pool by density. Above 400 dpi it is 0x1400000 (20 MiB),
            // above 320 dpi 0x1000000 (16 MiB), otherwise 0xC00000 (12 MiB). Exactly 320 dpi gets
            // 12 MiB.
            if (dm.densityDpi > 400) {
                MAX_MAP_POOL_SIZE = 0x1400000;
            } else if (dm.densityDpi > 320) {
                MAX_MAP_POOL_SIZE = 0x1000000;
            } else {
                MAX_MAP_POOL_SIZE = 0xC00000;
            }

            HPInitParams.setMapPoolSize(MAX_MAP_POOL_SIZE);// 地图所占内存池
            HPInitParams.setSizeOfDetailRouteBuff(1024 * 1024);
            HPInitParams.setScreenColorDepth(COLOR_DEPTH);// 屏幕位数
            HPInitParams.setFBColorDepth(COLOR_DEPTH);
            HPInitParams.setSingleThread(true);
            HPInitParams.setMinOfMsg(MSG_ID_BASE);

            // Online mode and TMC both follow `NaviAppCtx.isSupportOnline()`.
            HPInitParams.setOnline(NaviAppCtx.isSupportOnline());

            HPEnv.setDrawingMode(1);

            HPInitParams.setMaxOfAddressBookItems(500);// 设置收藏夹条目数
            HPInitParams.setMaxOfAddressBookGroups(22);// 设置默认分组个数
            HPInitParams.setMaxGroupOfItem(200);// 每组中设置条目个数
            HPInitParams.setMaxOfHistoryTrackItems(15);

            HPInitParams.setMaxOfOffenUsedItems(8);
            HPInitParams.setIgnore3DCityImageFile(true);
            HPInitParams.setMaxOfHistoryPositionItems(100);
            HPInitParams.setMaxOfCustomCameraItems(500);

            // 设置多路线
            HPInitParams.setMultiRoute(true);
            HPInitParams.setMRDynamicMem(true);
            HPInitParams.setMaxOfRpAvoided(2);
            HPInitParams.setMaxOfRpJamLinks(64);
            HPInitParams.setMaxOfRpPassed(20);
            HPInitParams.setMaxOfRpRS(100);
            HPInitParams.setNumOfRpRSPerPage(6);
            HPInitParams.setSupportedDepth(false);
            HPInitParams.setTMC(NaviAppCtx.isSupportOnline());
            HPInitParams.setBlKTmc(true);// 是否打开K T 功能
            HPInitParams.setBlKCloud(true);

            // Allocates the map buffer from the width, height and depth already written to the
            // block. It must come after those setters.
            HPEnv.initMapBuffer(HPInitParams.getScreenWidth(),
                    HPInitParams.getScreenHeight(),
                    HPInitParams.getScreenColorDepth());

            HPInitParams.setDeviceID("DEVICE_ID_PLACEHOLDER");
            HPInitParams.setLicense("LICENSE_PLACEHOLDER");
            HPInitParams.setBlKCloud(true);

            // The client rectangle uses inclusive edges, so right and bottom are the size minus
            // one.
            hmi_gvp.getClient().setLeft(0);
            hmi_gvp.getClient().setTop(0);
            hmi_gvp.getClient().setRight(HFModesManager.getScreenWidth() - 1);
            hmi_gvp.getClient().setBottom(
                    HFModesManager.getScreenHeight() - dBarHeihgt - 1);
        }
    }

    /**
     * Speech text hook. For text type 178, with online RC support and RC mode off, it appends
     * route-event voice text to the incoming text. For type 324 it starts a city-change
     * announcement and blanks the output. It returns 1 after writing `out_pszText` and 0
     * otherwise, including type 178 when RC mode is on.
     */
    public class HMIReplaceTextInterface implements
            HPVoiceAPI.HPReplaceTextInterface {
        public int OnReplaceText(int eType, String in_pszText,
                Object out_pszText, Object out_pDataStruct) {
            InitializationBeansKey initKey = HMIModeUtils.initializationBeansKey;
            if (eType == 178
                    && out_pszText != null && NaviAppCtx.isSupportRcKuser()) {
                HPDefine.HPString text = (HPDefine.HPString) out_pszText;
                if (!initKey.getRcmode()) {// 关闭定制人群
                    String playStr = in_pszText;
                    // 路线获取事件
                    CldEventInfo[] events = CldKtmcUtil.getInstance()
                            .getRouteRcEvent();
                    // Only the first route event is used. If there are no events, or the built
                    // text is empty, the input text is passed through unchanged.
                    if (events != null && events.length > 0) {
                        CldEventInfo info = events[0];
                        String voiceContent = HMIRouteUtils.getOffRcVoiceContent(
                                info.eventDesc.EventDesc, info.Distance);
                        if (!TextUtils.isEmpty(voiceContent)) {
                            int length = voiceContent.length();
                            int index = 0;
                            while ((index = voiceContent.indexOf("1")) != -1) {
                                voiceContent = voiceContent.substring(0, index)
                                        + "\u4e00"
                                        + voiceContent.substring(index + 1,
                                                length);
                            }
                            playStr = in_pszText + voiceContent;
                        }
                    }
                    CldLog.v("playStr:", playStr);
                    text.setData(playStr);
                    return 1;
                }
            } else if (eType == 324
                    && in_pszText != null) {// 当前所在城市变化
                boolean isDistricteExsit = NaviAppCtx.isDistrictFileExist();
                playVoiceCityChange(isDistricteExsit, in_pszText);
                HPDefine.HPString text = (HPDefine.HPString) out_pszText;
                text.setData("");
                return 1;
            }
            return 0;
        }
    }

    /**
     * Callback used by the district lookup in `playVoiceCityChange`. It receives the district id
     * found and the tag given in the request.
     */
    public interface CLDGetCity {
        /**
         * 播报城市变化，道路交通事件
         * 
         * @param districtId
         * @param tag
         */
        public void playCityRoadevent(int districtId, String tag);
    }

    // 参数初始化
    private void setModuleParams(Object parameterAddress) {
        HPInitAPI.HPFilePath hpFilePath = (HPInitAPI.HPFilePath) parameterAddress;
        if (hpFilePath != null) {
            InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
            if (initializationBeansKey.getSelectRoadWayValue() <= 0) {
                initializationBeansKey.setSelectRoadWayValue(1);
            }

            StringBuilder userParamPath = new StringBuilder();
            long lastUserId = initializationBeansKey.getLastUserId();
            userParamPath.append(NaviAppCtx.getUserParamFilePath())
                    .append("/").append(lastUserId);
            StringBuilder sb = new StringBuilder();
            String voicePath = sb.append(NaviAppCtx.getAppPath()).toString();
            sb = new StringBuilder();
            String moduleParamPath = sb.append(NaviAppCtx.getAppPath())
                    .toString();
            hpFilePath.setMapFilePath(voicePath);
            hpFilePath.setParamsFilePath(userParamPath.toString());
            hpFilePath.setTTSFilePath(moduleParamPath);
            hpFilePath.setLocParamsFilePath(userParamPath.toString());
            hpFilePath.setWaveTempFilePath(getWaveTempFilePath());
        }
    }

    /**
     * Uses the application cache directory when a context is available and otherwise falls back to
     * the app path. The log lines record several context directories for diagnostics.
     */
    private String getWaveTempFilePath() {
        String waveFilePath = NaviAppCtx.getAppPath();
        Context ctx = NaviAppCtx.getCurrentContext();
        if (ctx != null) {
            ctx = ctx.getApplicationContext();
            waveFilePath = ctx.getCacheDir().getAbsolutePath();
            Log.d("CLDLOGTAG",
                    "cont.getCacheDir() = " + ctx.getCacheDir());
            Log.d("CLDLOGTAG",
                    "cont.getDatabasePath(\"temp\") = "
                            + ctx.getDatabasePath("temp"));
            Log.d("CLDLOGTAG", "cont.getFilesDir() = " + ctx.getFilesDir());
            Log.d("CLDLOGTAG",
                    "cont.getPackageCodePath() = " + ctx.getPackageCodePath());
            Log.d("CLDLOGTAG", "cont.getPackageResourcePath() = "
                    + ctx.getPackageResourcePath());
        }
        return waveFilePath;
    }

    /**
     * Attaches three render hooks to the engine's global variables: before update, master after
     * update and slave after update. It also attaches a view-update listener.
     */
    protected void setMapListener(HPSysEnv HPEnv) {
        HPGlobalVars hp_gvp = HPEnv.getGlobalVars();

        HPMapListener in_mapListener = new HPMapListener();
        in_mapListener
                .setOnBeforeUpdate(new HMIOnBeforeUpdateListener(HPEnv));
        in_mapListener
                .setOnMasterAfterUpdate(new HMPOnMasterAfterUpdateListener(
                        HPEnv));
        in_mapListener.setOnSlaveAfterUpdate(new HMIOnSlaveAfterUpdateInterface(
                HPEnv));

        hp_gvp.setMapListener(in_mapListener);
        hp_gvp.setMapViewUpdateListener(new HMIMapViewUpdateListener());
    }

    protected class HMIMapViewUpdateListener implements
            HPGlobalVars.HPMapViewUpdateInterface {
        /**
         * Every view update posts message 10000 with no arguments, whatever the value of
         * `bLoadTiles`.
         */
        public void OnUpdate(boolean bLoadTiles) {
            HFModesManager.sendMessage(null, 10000, null,
                    null);
        }
    }

    /**
     * Forwards orientation changes to `changeOrientation`, using the environment captured when the
     * listener was created.
     */
    protected class HMIOnChangeOrientationListener implements
            HFModesManager.HFOnChangeOrientationInterface {
        private HPSysEnv mSysEnv = null;

        public HMIOnChangeOrientationListener(HPSysEnv hpSysEnv) {
            mSysEnv = hpSysEnv;
        }

        public boolean OnChangeOrentation(HFModeWidget lpMode, int orientation) {
            return changeOrientation(mSysEnv, lpMode, orientation);
        }
    }

    protected class HMIOnSlaveAfterUpdateInterface implements
            HPMapListener.HPOnSlaveAfterUpdateInterface {
        private HPSysEnv m_SysEnv = null;

        public HMIOnSlaveAfterUpdateInterface(HPSysEnv sysEnv) {
            m_SysEnv = sysEnv;
        }

        /**
         * Draws the car icon on the slave view after it updates. It returns -1 when the
         * environment, current mode, map view or graphics API is missing. It returns 0 when there
         * is nothing to draw or after drawing.
         */
        public int OnSlaveAfterUpdate(Object lpScreen, int hVSN) {
            if (m_SysEnv == null)
                return -1;
            HFModeWidget lpMode = HFModesManager.getCurrentMode();
            if (lpMode == null)
                return -1;
            HPMapView pMapView = m_SysEnv.getMapView();
            HPGraphicAPI pGrApi = m_SysEnv.getGraphicAPI();

            if (pMapView == null || pGrApi == null) {
                return -1;
            }

            HPMapAPI.HPMapCarIconInfo pCarIconInfo = pMapView.getCarIconInfo(
                    true, true);

            if (pCarIconInfo == null || !pCarIconInfo.isCar()) {
                return 0;
            }
            HPGraphicAPI pGrAPI = m_SysEnv.getGraphicAPI();
            Drawable car = HFModesManager
                    .getDrawable(14900);
            if (car == null || pGrAPI == null) {
                return 0;
            }

            Matrix mtx = new Matrix();
            // Scales first and then rotates, so the rotation applies to the scaled image. The
            // angle is (90 - dir + 360) % 360: direction 30 gives 60, and direction 200 gives 250.
            mtx.postScale(lpMode.getXScaleFactor(), lpMode.getYScaleFactor());
            mtx.postRotate((90 - pCarIconInfo.getCarDir() + 360) % 360);

            // The drawing id varies with the car direction, and the icon is drawn at the car's
            // screen point.
            HMIMapSurround.drawScalePng(
                    2014032900
                            + pCarIconInfo.getCarDir(), m_SysEnv, car, mtx,
                    (int) pCarIconInfo.getCarPoint().getX(), (int) pCarIconInfo
                            .getCarPoint().getY(), 32, hVSN, 0, 0);
            return 0;
        }
    }

    private class HMIOnBeforeUpdateListener implements
            HPMapListener.HPOnBeforeUpdateInterface {
        HPSysEnv m_SysEnv = null;

        public HMIOnBeforeUpdateListener(HPSysEnv sysEnv) {
            m_SysEnv = sysEnv;
        }

        /**
         * Recomputes the master and slave screen rectangles and the origin points before each map
         * draw. It returns 1, skipping the hook's work, when the environment or screen data is
         * missing or an update cancel is flagged, and returns 0 otherwise.
         */
        public int OnBeforeUpdate(Object in_ptCurrentSettings,
                Object in_out_ptScreen, Object in_out_ptDisCtrl,
                Object out_ptSlaveSettings) {
            if (m_SysEnv == null || in_out_ptScreen == null
                    || HFMapWidget.isCancelUpdate())
                return 1;
            HMIGlobalVars hmi_gvp = (HMIGlobalVars) m_SysEnv.getHmiGvp();
            HPDefine.HPLRect pClient = hmi_gvp.getClient();
            HPDefine.HPLRect pMaster = hmi_gvp.getMaster();

            HPMapAPI.HPMapScreenSettings outSettings = (HPMapAPI.HPMapScreenSettings) in_out_ptScreen;
            HPMapAPI.HPMapCurrentSettings inSettings = (HPMapAPI.HPMapCurrentSettings) in_ptCurrentSettings;
            HPMapAPI.HPMapDisCtrl in_outDisCtrl = (HPMapAPI.HPMapDisCtrl) in_out_ptDisCtrl;

            outSettings.setFieldOfView(70);
            // View mode 2 gets a 28-degree look-down angle and the other modes get 0. Sky height
            // is 0 in both cases, so the later `+ getSkyHeight()` terms add nothing.
            if (inSettings.getViewMode() == 2) {
                outSettings.setSkyHeight(0);
                outSettings.setLookDownAngle(28);
            } else {
                outSettings.setSkyHeight(0);
                outSettings.setLookDownAngle(0);
            }

            short iEffectiveHeight = (short) (pClient.getBottom() - pClient
                    .getTop());
            short lOriginY = 0;
            // In follow mode, the car origin depends on view mode. For a client rectangle from 0
            // to 799, mode 0 decrements 799 to 798 and gives 399. Modes 1 and 2 give 799*2/3 =
            // 532. View modes other than 0, 1 and 2 leave the origin at 0.
            if (inSettings.getCursorMode() == 0) {
                switch ((int) inSettings.getViewMode()) {
                case 0:
                    iEffectiveHeight--;
                    lOriginY = (short) (iEffectiveHeight >> 1);
                    break;
                case 1:
                    lOriginY = (short) (iEffectiveHeight * 2 / 3); // 车标在下方2/3处显示
                    break;
                case 2:
                    lOriginY = (short) (iEffectiveHeight * 2 / 3); // 车标在下方2/3处显示
                    break;
                }
            } else {// 车标滑动状态
                outSettings.getMaster().setTop(
                        pClient.getTop() + outSettings.getSkyHeight());
                outSettings.getMaster().setBottom(pClient.getBottom());
                lOriginY = (short) ((outSettings.getMaster().getTop() + outSettings
                        .getMaster().getBottom()) >> 1);
            }
            // The split layout with a junction view needs follow mode, a non-zero junction-view
            // type and junction-view display turned on.
            if (inSettings.getCursorMode() == 0
                    && inSettings.getGDJVType() != 0
                    && inSettings.isDisplayJV()) { // 导航且显示JV

                inSettings.getGDJVType();

                // 半屏放大图
                if (mHalfJvBound == null) {
                    HFBaseWidget pCtrl = HMIModeUtils.findWidgetById(
                            HFModesManager.getCurrentMode(),
                            100290);
                    if (pCtrl != null) {
                        mHalfJvBound = pCtrl.getBound();
                    }
                }
                if (mHalfJvBound != null) {

                    outSettings.getSlave().setLeft(
                            mHalfJvBound.getLeft());
                    outSettings.getSlave().setTop(
                            mHalfJvBound.getTop()
                                    + outSettings.getSkyHeight());
                    // Shifting right by one and then left by one rounds the width down to an even
                    // number. For example, width 481 becomes 480, so right = left + 479. The
                    // height is handled the same way.
                    outSettings.getSlave()
                            .setRight(
                                    mHalfJvBound.getLeft()
                                            + (mHalfJvBound.getWidth() >> 1 << 1)
                                            - 1);
                    outSettings
                            .getSlave()
                            .setBottom(
                                    outSettings.getSlave().getTop()
                                            + (mHalfJvBound
                                                    .getHeight() >> 1 << 1)
                                            - 1);
                }

                // The slave centre is the midpoint of the slave rectangle. If no bound was found,
                // that rectangle is whatever the engine supplied.
                outSettings
                        .getSeCenter()
                        .setX((short) ((outSettings.getSlave().getLeft() + outSettings
                                .getSlave().getRight()) >> 1));
                outSettings
                        .getSeCenter()
                        .setY((short) ((outSettings.getSlave().getTop() + outSettings
                                .getSlave().getBottom()) >> 1));

                // The master area starts at the slave's bottom edge and spans the full client
                // width.
                outSettings.getMaster().setLeft(pClient.getLeft());
                outSettings.getMaster().setTop(
                        outSettings.getSlave().getBottom());
                outSettings.getMaster().setRight(pClient.getRight());
                outSettings.getMaster().setBottom(pClient.getBottom());

                // 主假原心点
                outSettings
                        .getMsCenter()
                        .setX((short) ((outSettings.getMaster().getLeft() + outSettings
                                .getMaster().getRight()) >> 1));
                int iToolBarHeight = 0;

                if (mToolbarBound == null) {
                    iToolBarHeight = 0;
                } else {
                    iToolBarHeight = mToolbarBound.getHeight();
                }

                // Places the origin inside the space below the slave, after removing the toolbar
                // height. Mode 0 puts it halfway and other modes at 3/5. For example, slave bottom
                // 400, client bottom 1000 and no toolbar give 700 for mode 0 and 760 otherwise.
                if (inSettings.getViewMode() == 0) {
                    lOriginY = (short) (outSettings.getSlave()
                            .getBottom() + (pClient.getBottom()
                            - outSettings.getSlave().getBottom() - iToolBarHeight) / 2);
                } else {
                    lOriginY = (short) ((outSettings.getSlave()
                            .getBottom() + (pClient.getBottom()
                            - outSettings.getSlave().getBottom() - iToolBarHeight)
                            * 3 / 5));
                }
                outSettings.getMsCenter().setY(lOriginY);
            } else {
                // The whole-route view uses the stored master rectangle and the global centre
                // point as the origin, not the values computed above.
                if (inSettings.isWholeRoute()) {
                    HPDefine.HPPoint eyePoint = hmi_gvp.getCenter();
                    outSettings.getMaster().setLeft(pMaster.getLeft());
                    outSettings.getMaster().setTop(
                            pMaster.getTop() + outSettings.getSkyHeight());
                    outSettings.getMaster().setRight(pMaster.getRight());
                    outSettings.getMaster().setBottom(pMaster.getBottom());

                    outSettings.getMsCenter().setX(eyePoint.getX());// 主位置的原心点
                    outSettings.getMsCenter().setY(eyePoint.getY());
                } else {
                    outSettings.getMaster().setLeft(pClient.getLeft());
                    outSettings.getMaster().setTop(
                            pClient.getTop() + outSettings.getSkyHeight());
                    outSettings.getMaster().setRight(pClient.getRight());
                    outSettings.getMaster().setBottom(pClient.getBottom());

                    outSettings
                            .getMsCenter()
                            .setX((short) ((outSettings.getMaster().getLeft() + outSettings
                                    .getMaster().getRight()) >> 1));// 主位置的原心点
                    outSettings.getMsCenter().setY(lOriginY);

                }
            }
            // Thresholds by scale index: one-way arrows at 2 or below, and address-book marks
            // (0x3) and pins at 4 or below. Dynamic road names are forced off at 10 and above,
            // otherwise left as they are. Extra POI points are 5 for index 0–1, 6 for index 2–5
            // and 0 above 5.
            in_outDisCtrl.setDrawOneWayRoadArrow(inSettings.getScaleIndex() <= 2 ? true
                    : false);// 是否显示单行道箭头
            in_outDisCtrl
                    .setAddrBDisMode((short) (inSettings.getScaleIndex() <= 4 ? 0x3
                            : 0));// 是否显示收藏夹标记
            in_outDisCtrl.seteDisplayPinIcon((byte) (inSettings.getScaleIndex() <= 4 ? 1
                    : 0));// 是否显示pin
            in_outDisCtrl
                    .setDynamicRoadName(inSettings.getScaleIndex() >= 10 ? false
                            : in_outDisCtrl.isDynamicRoadName());// 是否显示动态地图的道路名称
            in_outDisCtrl
                    .setExPoiRectPoints((byte) (inSettings.getScaleIndex() <= 5 ? ((inSettings
                            .getScaleIndex() == 0) || inSettings
                            .getScaleIndex() == 1) ? 5 : 6 : 0));
            return 0;
        }
    }

    private class HMPOnMasterAfterUpdateListener implements
            HPMapListener.HPOnMasterAfterUpdateInterface {
        HPSysEnv m_SysEnv = null;

        public HMPOnMasterAfterUpdateListener(HPSysEnv sysEnv) {
            m_SysEnv = sysEnv;
        }

        /**
         * Draws the overlays on the master view in this fixed order after it updates. The scale
         * ratio is refreshed before any drawing helper runs, and the in/out statistics are updated
         * last.
         */
        public int OnMasterAfterUpdate(Object lpScreen, int hVSN) {
            NaviAppCtx.setScaleRatioValue();
            // debug字符串
            HMIMapSurround.drawDebugFont(m_SysEnv, hVSN);
            // 验证定制POI
            HMIMapSurround.drawHotSpot_NJ(m_SysEnv, hVSN);
            // 道路图标
            HMIMapSurround.drawRoadIcon(m_SysEnv, hVSN);
            // 画热点
            HMIMapSurround.drawHotSpot(m_SysEnv, hVSN);
            // 路径上的符号
            HMIMapSurround.drawRouteSymbol(m_SysEnv, hVSN);

            // 泡泡
            HMIMapSurround.drawBubble(m_SysEnv, hVSN);
            // 画轨迹
            HMIMapSurround.drawCarLine(m_SysEnv, hVSN);
            // 画轨迹的圆圈
            HMIMapSurround.drawCarCircle(m_SysEnv, hVSN);
            // 画车图标
            HMIMapSurround.drawCarIcon(m_SysEnv, hVSN);
            // 画内存信息
            HMIMapSurround.drawMemoryInfo(NaviAppCtx.getCurrentContext(),
                    m_SysEnv, hVSN);
            // 画手机状态
            HMIMapSurround.drawPhoneInfo(m_SysEnv, hVSN);
            // 统计数据
            HMIModeUtils.updateInAndOut(m_SysEnv);
            return 0;
        }
    }

    // 转换屏幕方向的回调函数
    protected boolean changeOrientation(HPSysEnv HPEnv, HFModeWidget mode,
            int orientation) {
        String layoutsPath = getLayoutsPath(orientation);
        boolean bResult = HFModesManager.changeOrientation(orientation,
                layoutsPath);
        if (bResult) {
            HWPicresAPI hwPicRes = (HWPicresAPI) HPEnv.getPicresAPI();
            if (hwPicRes != null) {
                hwPicRes.switchResourceIndex((orientation == 2) ? 0
                        : 1);
            }
            // 切换内核图片库
        }
        return true;
    }

    /**
     * Handles task 17, and the order matters. `setFileAPI` creates the `HMIGlobalVars` that later
     * steps cast and use. The picture API must be on the environment before `initModesManager`
     * calls `setPicresParams`. The layout paths are returned to the engine through `outResource`
     * when it is non-null.
     */
    private void setProjectFileName(HPSysEnv HPEnv, Object outResource) {
        setFileAPI(HPEnv);
        HWPicresAPI hwPicAPI = null;
        HWDrawableLauncher hwDLauncher = null;
        if (HPEnv != null) {
            hwPicAPI = new HWPicresAPI();
            HPEnv.setPicresAPI(hwPicAPI);

            hwDLauncher = new HWDrawableLauncher(hwPicAPI);
            HPEnv.setDrawableLauncher(hwDLauncher);
        }
        HFModesManager.setFullScreen(false);
        initResData();
        HFModesManager.setOnLaunchDrawableListener(new OnLaunchDrawableListener(
                hwDLauncher));
        // 屏幕像素
        HPWindowManager wm = new HPWindowManager(
                NaviAppCtx.getCurrentContext());
        Display display = wm.getDefaultDisplay();
        HFModesManager.setScaleMode(true);// 开启缩放模式
        HFModesManager.setScreenPixels(display.getWidth(), display.getHeight());
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // 设置dpi
        float fDpi = dm.densityDpi;
        // Caps the dpi at 320. For example, 240 dpi stays 240 with a scale of 1.0, and 480 dpi
        // becomes 320 with a scale of 1.5.
        fDpi = fDpi < 320 ? fDpi : 320;
        dpiScale = dm.densityDpi / fDpi;
        HFModesManager.setXYdpi(fDpi, fDpi);
        // 初始化动画管理器,横屏竖屏资源一起加载
        initModesManager(HPEnv);
        HPDefine.HPStringResult pFileName = (HPDefine.HPStringResult) outResource; // 文件名称
        if (pFileName != null) {
            pFileName.setArrayList(HFModesManager.getLaoutsPath());
        }
        // 设置横竖屏监听事件
        HFModesManager
                .setOnChangeOrientationListener(new HMIOnChangeOrientationListener(
                        HPEnv));
    }

    /**
     * 初始化动画管理器,横屏与竖屏资源一起加载
     */
    private void initModesManager(HPSysEnv env) {
        int orientation = 2;
        Context context = NaviAppCtx.getCurrentContext();
        if (context != null) {
            Configuration cfg = context.getResources()
                    .getConfiguration();
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = 1;
                HFModesManager.init(1,
                        getLayoutsPath_Land());
            } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = 2;
                HFModesManager.init(2,
                        getLayoutsPath_Port());
            }
        }

        setPicresParams(env, orientation);
    }

    /**
     * 文件存取初始化设置
     */
    private void setFileAPI(HPSysEnv hp_sysEnv) {
        HPSysEnv HPEnv = hp_sysEnv;
        HPOSEXAPI hp_osexapi = null;
        HMIGlobalVars hmi_gvp = new HMIGlobalVars();
        HPEnv.setHmiGvp(hmi_gvp);

        hp_osexapi = HPEnv.getOSEXAPI();
        hp_osexapi.setExecutePath(NaviAppCtx.getAppPath());
        // The font path is only set on API level 21 and above.
        if (Build.VERSION.SDK_INT > 20) {
            // 系统字体路径设置
            hp_osexapi.setFontPath(NaviAppCtx.getAppPath()
                    + "/wqy-microhei.ttc");
        }
        hp_osexapi.setFileApi(1);
    }

    /**
     * 初始化系统设置
     */
    private void setHCAPI(HPSysEnv hp_sysEnv) {
        HPSysEnv HPEnv = hp_sysEnv;
        HPOSEXAPI hp_osexapi = null;
        hp_osexapi = HPEnv.getOSEXAPI();
        hp_osexapi.setMagicCode(256044L);
        HMIOSEXMessage HP_msgAPI = new HMIOSEXMessage();
        hp_osexapi.setMsgApi(HP_msgAPI, HP_msgAPI);
        // font表
        final int[] FONT_SIZE51 = { 9, 10, 0x0c, 0x0f, 0x12, 0x16, 0x18, 0x1e };
        hp_osexapi.setFreetypeMapTable(FONT_SIZE51);
        setGrListener(HPEnv);
        setMapListener(HPEnv);
        setVoiceListener(HPEnv);
    }

    /**
     * 内核消息转发
     */
    private class HMIOSEXMessage implements HPOSEXAPI.HPOSEXMessageInterface {
        /**
         * Message 1036 reports a sync result and is handled here. It runs the sync-limit check,
         * then calls the finish step for type 1, 4 or 32 when `ulParams2` is 32. Any other message
         * is forwarded to the UI with both parameters widened into a `long` array. It always
         * returns 0.
         */
        public int onTransferMessage(Object in_Handle, int ulMsg,
                int ulParams1, int ulParams2) {
            long[] params = new long[] { ulParams1, ulParams2 };
            if (ulMsg == 1036) {// 同步结果消息
                CldLog.p("HMIOSEXMessage  ulParams1 = " + ulParams1
                        + "--ulParams2 =" + ulParams2);
                CldSynchUtil.getInstance().checkSyncLimitCountStatus(
                        ulParams1, ulParams2);
                switch (ulParams1) {
                case 1:
                    CldLog.p("HMIOSEXMessage  我的收藏地址同步返回 ");
                    if (ulParams2 == 32) {
                        CldSynchUtil.getInstance().synchFinish(0);
                    }
                    break;
                case 4:
                    if (ulParams2 == 32) {
                        CldCloudDestination.getInstance().synchFinish();
                    }
                    break;
                case 32:
                    CldLog.p("HMIOSEXMessage  我的收藏路线同步返回 ");
                    if (ulParams2 == 32) {
                        CldSynchUtil.getInstance().synchFinish(1);
                    }
                    break;
                default:
                    break;
                }
            } else {
                HFModesManager.sendMessage(null, ulMsg, params, null);
            }
            return 0;
        }
    }

    /**
     * Registers three graphic hooks with the engine: copy-screen, JPEG-to-RGB565 scaling and
     * RGB565 scaling.
     */
    protected void setGrListener(HPSysEnv HPEnv) {
        HPGraphicAPI.HPGraphicListener graphicListener = new HPGraphicAPI.HPGraphicListener();
        graphicListener
                .setOnCopyScreenToTargetListener(new HMIGRCopyScreenToTargetListener());
        graphicListener
                .setOnScaleJpegToRgb565Listener(new HMIScaleJpegToRgb565Interface(
                        HPEnv));
        graphicListener
                .setOnScaleRgb565Listener(new HMIScaleRgb565Interface(HPEnv));
        HPGraphicAPI hp_graphApi = HPEnv.getGraphicAPI();
        hp_graphApi.setGraphicListener(graphicListener);// 绘图事件注册
    }

    /**
     * GR图层的事件响应定义 重载
     * 
     */
    private class HMIGRCopyScreenToTargetListener implements
            HPGraphicAPI.HPCopyScreenToTargetInterface {
        /**
         * Returns 0 without copying any data.
         */
        public int OnCopyScreenToTarget(int hVSN_Src, int iBitCount_Dest,
                byte[] pScreenData_Dest, HPDefine.HPIRect rtSRect_Src,
                int iStride_Dest, int iHeight_Dest,
                HPDefine.HPIRect rtDRect_Dest) {
            return 0;
        }
    }

    /**
     * 初始化语音系统设置
     */
    protected void setVoiceSysSettings(HPSysEnv env) {
        HPVoiceAPI.HPVoiceSysSettings pVoiceSysSettings = new HPVoiceAPI.HPVoiceSysSettings();
        HPVoiceAPI hpOfVoiceAPI = env.getVoiceAPI();
        hpOfVoiceAPI.getSysSettings(pVoiceSysSettings);
        pVoiceSysSettings.setTTSBufferBytes(2254 * 1024);
        pVoiceSysSettings.setTTSSpeed(6553); // 播报速度
        hpOfVoiceAPI.setSysSettings(pVoiceSysSettings);

    }

    /**
     * 初始化收藏夹分组
     * 
     * @param mHPSysEnv
     */
    public static void InitAddressBook(HPSysEnv mHPSysEnv) {
        HPAddressBookAPI hpAddressAPI = mHPSysEnv.getAddrBookAPI();
        int groupCount = hpAddressAPI.getGroupCount();
        if (groupCount < 2) {// 分组的数据初始化
            hpAddressAPI.deleteGroup(-1);// 删除所有分组
            hpAddressAPI.addGroup("吃喝玩乐", null);
            hpAddressAPI.addGroup("加油停车", null);
            hpAddressAPI.save();
        }
    }

    /**
     * 在线检索设置开启/关闭
     * 
     * @param hpSysEnv
     */
    private void setOnLineSearch(HPSysEnv hpSysEnv, boolean openSearch) {
        HPPOISearchAPI hpPOISearchAPI = hpSysEnv.getPOISearchAPI();
        if (hpPOISearchAPI == null) {
            return;
        }
        HPPOISearchAPI.HPPSSysSettings settings = new HPPOISearchAPI.HPPSSysSettings();
        hpPOISearchAPI.getSysSettings(settings);

        settings.setInternet((short) (openSearch ? 1 : 0));
        hpPOISearchAPI.setSysSettings(settings);
    }

    /**
     * Hands `mInitType` back to the engine through its result holder. A null holder is ignored.
     */
    private void setInitType(HPDefine.HPIntResult outType) {
        if (outType != null) {
            outType.setData(mInitType);
        }
    }

    /**
     * Only logs the license check result. Initialisation carries on whether the check passes or
     * fails.
     */
    private void checkLicense(HPSysEnv hp_sysEnv) {
        HPSysEnv mHPSysEnv = hp_sysEnv;
        HPCommonAPI mHVCommonAPI = mHPSysEnv.getCommonAPI();
        boolean res = mHVCommonAPI.checkLicense("LICENSE_PLACEHOLDER"); // 检测License有效
        if (res) {
            Log.i("CLDLOGTAG", "check license succeed!");
        } else {
            Log.e("CLDLOGTAG", "check license failed!");
        }
    }

    /**
     * Reads the guidance API from the field `mSysEnv`. It turns normal and special junction
     * pictures on and ZV off.
     */
    private void setJVStatus(HPSysEnv hpSysEnv, boolean blShowHDTiles) {
        HPGuidanceAPI mGuidance = mSysEnv.getGuidanceAPI();
        if (mGuidance != null) {
            HPGuidanceAPI.HPGDJVStatus in_out_ptJVStatus = new HPGuidanceAPI.HPGDJVStatus();
            in_out_ptJVStatus.setNormalPic(true);
            in_out_ptJVStatus.setSpecPic(true);
            in_out_ptJVStatus.setZV(false);
            mGuidance.setJVStatus(in_out_ptJVStatus);
        }
    }

    /**
     * Looks up the district at the map centre with tag 324. When the id is positive and the tag
     * matches, it fetches the district info, reads the id from `objects[0]` and the name from
     * `objects[1]`, and announces the city change.
     */
    private void playVoiceCityChange(final boolean isDistricteExsit,
            final String contentStr_) {
        HPDefine.HPWPoint centerWpt = new HPDefine.HPWPoint();
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView = mSysEnv.getMapView();
        mMapView.getCenter(0, centerWpt);
        final HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        HMISearchUtils.getDistrictIDByCoord(centerWpt, lpDistrictID,
                324, new CLDGetCity() {

                    @Override
                    public void playCityRoadevent(int lDistrictID, String tag) {
                        if (lDistrictID > 0
                                && tag.equals(String
                                        .valueOf(324))) {
                            Object[] objects = HMIMapSurround
                                    .getDistrictInfos(lDistrictID, 2);
                            if (objects != null) {
                                int currentDistrictId = (Integer) objects[0];
                                String cityDistricNname = (String) objects[1];
                                HMIMapSurround.playRoadEventCityChange(
                                        isDistricteExsit, cityDistricNname,
                                        contentStr_, currentDistrictId);
                            }
                        }
                    }
                }, false);

    }

    private class HMIInitProgressListener implements
            HPInitAPI.HPOnInitProgressInterface {
        /**
         * Forwards each progress value as the integer argument of `MSG_ID_INIT_PROGRESS`.
         */
        public void OnInitProgress(int eInitProgress, Object sysEnv,
                Object outDataStruct) {
            HFModesManager.sendMessage(null, MSG_ID_INIT_PROGRESS,
                    eInitProgress, null);
        }
    }

    private class HMIInitTaskListener implements HPInitAPI.HPOnInitTaskInterface {
        /**
         * Returns 0 for tasks 4, 10, 11, 12, 14, 17 and 18. Tasks 5 and 15 run their step and then
         * return 1, as do task numbers with no case.
         */
        public int OnInitTask(int eInitTask, Object sysEnv, Object outDataStruct) {
            switch (eInitTask) {
            case 5:
                setHCAPI((HPSysEnv) sysEnv);
                break;
            case 4:
                initResource((HPSysEnv) sysEnv);
                setInitParams((HPSysEnv) sysEnv, outDataStruct);
                return 0;
            case 10:
                initMapData((HPSysEnv) sysEnv);
                setModuleParams(outDataStruct);
                return 0;
            case 11:
                ((HPDefine.HPLong) outDataStruct).setData(0);
                return 0;
            case 12:
                initMapBefore((HPSysEnv) sysEnv);
                setVoiceSysSettings((HPSysEnv) sysEnv);
                HMITypeCode.SetTypeCodeItemList((HPSysEnv) sysEnv);
                setOnLineSearch((HPSysEnv) sysEnv,
                        NaviAppCtx.isSupportOnline());
                return 0;
            case 14:
                // Task 14 runs after the core is up. The flag is set before the online setup that
                // follows.
                bCoreInited = true;
                // The single `pParams` holder is reused: online parameter 6 gets 3, parameter 5
                // gets 20000 and parameter 3 gets 0. Each `setData` must come before its
                // `setOnlineParams` call.
                HPDefine.HPLongResult pParams = new HPDefine.HPLongResult();
                pParams.setData(3);

                HPCommonAPI commonAPI = NaviAppCtx.getHPSysEnv()
                        .getCommonAPI();
                commonAPI.setOnlineParams(
                        6, pParams);
                pParams.setData(20000);
                commonAPI.setOnlineParams(5,
                        pParams);
                checkLicense((HPSysEnv) sysEnv); // 检测License有效
                initMapAfter((HPSysEnv) sysEnv);
                int iRet = HPKintrAPI.init();
                // Tells `HPKintrAPI` whether the network is unavailable (1) or available (0) at
                // this moment.
                if (NaviAppUtil.isNetConnected()) {
                    HPKintrAPI.setInvalidNetWork(0);
                } else {
                    HPKintrAPI.setInvalidNetWork(1);
                }
                pParams.setData(0);
                commonAPI.setOnlineParams(3, pParams);
                // Download statistics listener. Running totals live in the anonymous object.
                // Logging runs at most once per more than 1000 ms, and reporting once per more
                // than 10 minutes. Both timestamps start at 0, so the first callback logs and
                // reports immediately.
                HPKintrAPI.setStatistListener(new HPKintrAPI.HPKintrStatistListener() {
                    long[] plTotal = new long[MAX_STATIS_NUM];
                    long[] plTimes = new long[MAX_STATIS_NUM];
                    long lTotalDlSize = 0;
                    long lJiaoDlSize = 0;
                    long lTotalOneTyp = 0;
                    long lLastLogTime = 0;
                    long lLastRepTime = 0;
                    boolean mbLogStatis = NaviAppUtil.isTestVerson();
                    
                    @Override
                    public void onStatistRecall(int eType, int ulDownloadSize,
                            int ulElapsedTime) {
                        lTotalDlSize += ulDownloadSize;
                        // Adds the call to the counters for its type when `eType` is 0..19.
                        // Otherwise `lTotalOneTyp` keeps the value from the last in-range call.
                        for (int i = 0; i < MAX_STATIS_NUM; i++)
                        {
                            if (eType == i)
                            {
                                plTotal[i] += ulDownloadSize;
                                plTimes[i] += ulElapsedTime;
                                lTotalOneTyp = plTotal[i];
                                break;
                            }
                        }
                        long lCurTime = System.currentTimeMillis();
                        if (lCurTime - lLastLogTime > 1000)
                        {
                            lLastLogTime = lCurTime;
                            CldDataFlow flow = new CldDataFlow();
                            CldKclanEnv.getInstanc().getDataFlow(0, flow);
                            // The combined total is the engine's download sum plus the sent and
                            // received bytes of data flow 0.
                            lJiaoDlSize = flow.Send + flow.Recv;
                            long lTotalSize = lTotalDlSize + lJiaoDlSize;
                            if (mbLogStatis)
                            {
                                String log = "[单次]eType: " + eType
                                    + ", ulDownloadSize: " + ulDownloadSize
                                    + ", ulElapsedTime:" + ulElapsedTime;
                                CldLog.logToFile(NaviAppCtx.getAppLogFilePath() + "/statistics.log", log);
                                log = "[累计]eType: " + eType + ", size: " + lTotalOneTyp + "("
                                    + lTotalOneTyp / 1024 + "KB)";
                                CldLog.logToFile(NaviAppCtx.getAppLogFilePath() + "/statistics.log", log);
                                log = "[累计]: " + lTotalDlSize + "(" + lTotalDlSize / 1024
                                    + "KB) 加 " + lJiaoDlSize + "(" + lJiaoDlSize / 1024 + "KB)"
                                    + " 共 " + lTotalSize + "(" + lTotalSize / 1024 + "KB)";
                                CldLog.logToFile(NaviAppCtx.getAppLogFilePath() + "/statistics.log", log);
                            }
                            if (NaviAppUtil.isTestVerson())
                            {
                                // Speed in KB/s, using `long` arithmetic and a minimum time of 1
                                // ms to avoid dividing by zero. For example, 512000 bytes in 2000
                                // ms gives 512000*1000/2000/1024 = 250, which is "SPD210~280".
                                String spddes = getSpeedDes((int) (ulDownloadSize * 1000L / Math.max(ulElapsedTime, 1) / 1024));
                                HashMap<String, String> dlinfo = new HashMap<String, String>();                           
                                dlinfo.put("CMDLINF_RATE", spddes);
                                String secdes = getElapsedTimeDes(ulElapsedTime);
                                dlinfo.put("CMDLINF_TIME", secdes);
                                String flwdes = getFlowDes(lTotalSize);
                                if (!mLastTotalFlow.equals(flwdes))
                                {
                                    dlinfo.put("CMDLINF_FLOW", flwdes);
                                    mLastTotalFlow = flwdes;
                                } 
                                NaviAppUtil.onUmengEvent("CMDLINF", dlinfo);
                            }
                        }
                        
                        if (lCurTime - lLastRepTime > 10 * 60 * 1000)
                        {
                            lLastRepTime = lCurTime;
                            // Overwrites the shared item array with the per-type totals and times,
                            // cast to `int`, and then reports all 20 items.
                            CldOnlineStatItem[] stat = getOnlineStatItem();
                            for (int i = 0; i < MAX_STATIS_NUM; i++)
                            {
                                stat[i].reqflowrate = (int)plTotal[i];
                                stat[i].reqtime = (int)plTimes[i];
                                stat[i].reqtype = i;
                            }
                            CldKclanEnv.getInstanc().reportOnlineStats(stat);
                        }
                    }
                });
                String naviAddr = CldKConfigAPI.getInstance().getSvrDomain(7);
                String tmcAddr = CldKConfigAPI.getInstance().getSvrDomain(15);
                // Test builds can override the two server domains. The first line of
                // `onlinedomain.cfg` in the app directory is the navigation domain and the second
                // is the TMC domain. A missing line makes `readLine` return null.
                if (NaviAppUtil.isTestVerson())
                {
                    try
                    {
                        File file = new File(NaviAppCtx.getAppPath() + "/onlinedomain.cfg");
                        if(file.exists())
                        {
                            BufferedReader reader = new BufferedReader( new FileReader(file));
                            naviAddr = reader.readLine();
                            tmcAddr = reader.readLine();
                            reader.close();
                        }
                    }catch(Exception e)
                    {
                        
                    }
                }
                HPKintrAPI.setDomain(naviAddr, tmcAddr);
                CldLog.f("HPKintrAPI.setDomain: " + naviAddr + ",tmc: " + tmcAddr);
                HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                NaviAppCtx.getHPSysEnv().getPOISearchAPI()
                        .getDistrictInfo(440304, out_pDistrictInfo, null);

                // These steps use the field `mSysEnv`, not the task's `sysEnv` argument.
                InitAddressBook(mSysEnv);
                setSymbolParams(mSysEnv);
                Log.i("ClDLOGTAG",
                        String.format("HPKintrAPI.init=%d.\n", iRet));

                // Route and guidance modules are initialised last, after the online and district
                // setup above.
                CldRoute.init(mSysEnv);
                CldGuide.init(mSysEnv);
                return 0;
            case 15:
                setJVStatus(mSysEnv, NaviAppCtx.isSupportOnline());
                break;
            case 17:
                setProjectFileName((HPSysEnv) sysEnv, outDataStruct);
                return 0;
            case 18:
                setInitType((HPDefine.HPIntResult) outDataStruct);
                return 0;
            }
            return 1;
        }

    }

    protected class HMIVoicePlaySoundListener implements
            HPVoiceAPI.HPVoicePlaySoundInterface {
        private HWMediaPlayer mediaPlayer = null;

        public HMIVoicePlaySoundListener(HWMediaPlayer mMediaPlayer) {
            mediaPlayer = mMediaPlayer;
        }

        /**
         * Plays the file only when a player exists and `HMIModeUtils.isPlayVoice` is true. It
         * returns 0 in every case.
         */
        public int OnPlaySound(String pcsSoundFile, boolean bUseMix) {
            if (mediaPlayer != null && HMIModeUtils.isPlayVoice) {
                mediaPlayer.play(pcsSoundFile, bUseMix);
            }
            return 0;
        }
    }

    /**
     * `getHmiGvp()` must already hold an `HMIGlobalVars`, because it is cast to that type to reach
     * the media player. The replace-text hook is registered on the same listener.
     */
    protected void setVoiceListener(HPSysEnv HPEnv) {
        HPVoiceAPI hpVoiceAPI = HPEnv.getVoiceAPI();
        HPVoiceAPI.HPVoiceListener hp_voiceListener = new HPVoiceAPI.HPVoiceListener();
        HMIGlobalVars hmi_gvp = (HMIGlobalVars) HPEnv.getHmiGvp();
        hp_voiceListener
                .setOnPlaySoundListener(new HMIVoicePlaySoundListener(hmi_gvp
                        .getMediaPlayer()));
        hp_voiceListener
                .setOnReplaceTextListener(new HMIReplaceTextInterface());
        hpVoiceAPI.setVoiceListener(hp_voiceListener);
    }

    protected class OnLaunchDrawableListener implements
            HFModesManager.HFOnLaunchDrawableInterface {
        private HWDrawableLauncher mLauncher = null;

        public OnLaunchDrawableListener(HWDrawableLauncher newLauncher) {
            mLauncher = newLauncher;
        }

        /**
         * Looks up a drawable by integer bitmap id through the launcher. It returns null when no
         * launcher was set.
         */
        public Drawable OnLaunchDrawable(int bitmap) {
            Drawable dr = null;
            if (mLauncher != null) {
                dr = mLauncher.SearchBitmapOffset(bitmap);
            }
            return dr;
        }

        /**
         * The argument must be an `HWPicresAPI.HWPRInfo`, or the cast throws. It returns null when
         * no launcher was set.
         */
        public Drawable OnLaunchDrawable(Object bitmap) {
            Drawable dr = null;
            if (mLauncher != null) {
                dr = mLauncher.SearchSymbolOffset((HWPicresAPI.HWPRInfo) bitmap);
            }

            return dr;
        }
    }

    private class HMIScaleJpegToRgb565Interface implements
            HPGraphicAPI.HPScaleJpegToRgb565Interface {
        HPSysEnv m_SysEnv = null;

        public HMIScaleJpegToRgb565Interface(HPSysEnv sysEnv) {
            m_SysEnv = sysEnv;
        }

        /**
         * Scales JPEG junction-view data into the RGB565 output through the OS layer, with
         * day-to-night conversion passed as 1 or 0. It returns early when the environment or OS
         * API is missing. The result is only logged.
         */
        @Override
        public void OnScaleJpegToRgb565(Object in_pJpegData, int lJpegBytes,
                Object out_pRgb565Data, int lDestW, int lDestH,
                Object out_lpWidth, Object out_lpHeight, boolean blDayToNight) {
            if (m_SysEnv == null) {
                return;
            }
            HPOSEXAPI osexApi = m_SysEnv.getOSEXAPI();
            if (osexApi == null) {
                return;
            }
            int re = osexApi.scaleJPEGJV((byte[]) in_pJpegData, lJpegBytes,
                    (byte[]) out_pRgb565Data, lDestW, lDestH,
                    (HPDefine.HPIntResult) out_lpWidth, (HPDefine.HPIntResult) out_lpHeight,
                    1, blDayToNight ? 1 : 0, 480, 60,
                    230, 80, 35, 0);
            Log.i("CLDLOGTAG", String.format("OnScaleJpegToRgb565 result = %d",
                    re));
        }
    }

    private class HMIScaleRgb565Interface implements
            HPGraphicAPI.HPScaleRgb565Interface {

        HPSysEnv m_SysEnv = null;

        public HMIScaleRgb565Interface(HPSysEnv sysEnv) {
            m_SysEnv = sysEnv;
        }

        /**
         * When `blDayToNight` is set, the source buffer is converted in place first. Scaling then
         * runs only if the conversion returned 0; on failure the output buffer is left as it was.
         * Without conversion, `ret` stays 0 and scaling always runs.
         */
        @Override
        public void OnScaleRgb565(Object in_pSrcRgb565Data, int lSrcW,
                int lSrcH, Object out_pDestRgb565Data, int lDestW,
                int lDestH, int lRgbFilterColor, boolean blDayToNight) {
            if (m_SysEnv == null) {
                return;
            }

            HPOSEXAPI osexApi = m_SysEnv.getOSEXAPI();
            int ret = 0;
            if (blDayToNight) {
                ret = osexApi.day2NightJV((byte[]) in_pSrcRgb565Data, lSrcW, lSrcH, 480, 60, 230, 80, 35, 0);
                Log.i("CLDLOGTAG", String.format("day2NightJV result = %d", ret));
            }

            // 日夜转换成功后再缩放
            if (ret == 0) {
                ret = osexApi.scaleRGB565JV((byte[]) in_pSrcRgb565Data, lSrcW,
                        lSrcH, (byte[]) out_pDestRgb565Data, lDestW, lDestH,
                        lRgbFilterColor);
                Log.i("CLDLOGTAG", String.format("scaleRGB565JV result = %d", ret));
            }
        }
    }
    
    /**
     * Speed buckets include the lower bound and exclude the upper bound. For example, 60 gives
     * "SPD60~100", and any negative value falls in "SPD0~10".
     */
    public static String getSpeedDes(int iSpeed){
        String des;
        if (iSpeed < 10)
        {
            des = "SPD0~10";
        }else if (iSpeed < 30)
        {
            des = "SPD10~30";
        }else if (iSpeed < 60)
        {
            des = "SPD30~60";
        }else if (iSpeed < 100)
        {
            des = "SPD60~100";
        }else if (iSpeed < 150)
        {
            des = "SPD100~150";
        }else if (iSpeed < 210)
        {
            des = "SPD150~210";
        }else if (iSpeed < 280)
        {
            des = "SPD210~280";
        }else if (iSpeed < 360)
        {
            des = "SPD280~360";
        }else if (iSpeed < 450)
        {
            des = "SPD360~450";
        }else
        {
            des = "SPD450+";
        }
        return des;
    }

    /**
     * Converts milliseconds to whole seconds, truncating, before choosing a bucket. 2999 ms gives
     * 2, which is "SEC0~3"; 3000 ms gives "SEC3~6".
     */
    public static String getElapsedTimeDes(long lElapsedTime){
        String des;
        long lSecs = lElapsedTime / 1000;
        if (lSecs < 3)
        {
            des = "SEC0~3";
        }else if (lSecs < 6)
        {
            des = "SEC3~6";
        }else if (lSecs < 10)
        {
            des = "SEC6~10";
        }else if (lSecs < 15)
        {
            des = "SEC10~15";
        }else if (lSecs < 30)
        {
            des = "SEC15~30";
        }else if (lSecs < 60)
        {
            des = "SEC30~60";
        }else
        {
            des = "SEC60+";
        }
        return des;
    }
    
    /**
     * Converts bytes to whole MiB, truncating. 1,048,575 bytes gives 0, which is "FLW0~1", and
     * 15,728,640 bytes gives 15, which is "FLW15~20".
     */
    protected String getFlowDes(long lTotalSize){
        String des;
        long lSize = lTotalSize / 1024/ 1024;
        if (lSize < 1)
        {
            des = "FLW0~1";
        }else if (lSize < 2)
        {
            des = "FLW1~2";
        }else if (lSize < 3)
        {
            des = "FLW2~3";
        }else if (lSize < 4)
        {
            des = "FLW3~4";
        }else if (lSize < 5)
        {
            des = "FLW4~5";
        }else if (lSize < 6)
        {
            des = "FLW5~6";
        }else if (lSize < 7)
        {
            des = "FLW6~7";
        }else if (lSize < 8)
        {
            des = "FLW7~8";
        }else if (lSize < 9)
        {
            des = "FLW8~9";
        }else if (lSize < 10)
        {
            des = "FLW9~10";
        }else if (lSize < 15)
        {
            des = "FLW10~15";
        }else if (lSize < 20)
        {
            des = "FLW15~20";
        }else if (lSize < 30)
        {
            des = "FLW20~30";
        }else if (lSize < 50)
        {
            des = "FLW30~50";
        }else
        {
            des = "FLW50+";
        }
        return des;
    }
    
    /**
     * Builds the 20 report items once. Each gets the stored user id cast to `int`, app type 1, the
     * app version and account flag 6010. Later reports reuse the same items, so the user id and
     * version are those read on the first call.
     */
    CldOnlineStatItem[] getOnlineStatItem(){
        if (mStatItems == null)
        {
            mStatItems = new CldOnlineStatItem[MAX_STATIS_NUM];
            int uid = (int)CldSetting.getLong("UserID");
            for (int i = 0; i < MAX_STATIS_NUM; i++)
            {
                mStatItems[i] = new CldOnlineStatItem();
                mStatItems[i].kuid = uid;
                mStatItems[i].apptype = 1;
                mStatItems[i].prover = NaviAppCtx.getAppVersion();
                mStatItems[i].accountflag = 6010;
            }
        }
        
        return mStatItems;
    }

    /**
     * Becomes true once task 14 has started and stays true for the rest of the process.
     */
    public static boolean isCoreInited() {
        return bCoreInited;
    }
}
