/*
 * Static helpers for the map download screens. They format byte and KB sizes for display and read
 * map status, child maps and download tasks from the CnvMapMgr singleton. They also detect the
 * network type, open the D1/D2 download modes or move the main map to a region, stop download
 * tasks, and show free storage. The space checks create the download directory if it is missing,
 * read its free size, and require a 200 MB reserve on top of the sizes reported by CnvMapMgr.
 * Static state shared across calls includes last_SystemMemory, the cached storage text that
 * updateSystemMemory reuses, and isCreatedD2.
 */
package com.belbetra.cm.ui.mapmgr.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD2;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功 能：满足下载地图相关方法类<br>
 */
public class CldMapmgrUtil {
    /** 是否从下载提示领取下载 */
    public static final String KEY_MAP_DOWN_FLAG = "key_map_down_flag";

    private static final String KEY_MAP_REPEATDOWN_FLAG = "key_map_repeatdown_flag";
    /** 下载调起模块名称 */
    public static final String RETURN_MODE_NAME = "return_mode_name";
    /** intent标志 */
    public static String DLSERVICEACTION = CldPackage.getPackageName()
            + ".mapdownload";
    /** LOG_TAG */
    private static final String TAG = "CldMapmgrUtil";
    /** System可用内存 */
    public static String last_SystemMemory;
    /** 网络类型：-1 为无网络；0 为移动网络；1 为wifi */
    public static final int NONETWORK = -1;
    /**
     * These equal Android's ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, because
     * getConnectedType returns NetworkInfo.getType() unchanged.
     */
    public static final int MOBILE_NET = 0;
    public static final int WIFI_NET = 1;
    /** 是否创建了D2模块 */
    public static boolean isCreatedD2 = false;

    private static boolean mNeedShowRestore = true;
    /**
     * Converts to MB, and above 1024 MB to GB with up to two decimals. Below 1 MB the "#.#"
     * pattern keeps a leading zero: 524288 gives "0.5MB". Otherwise ".#" is used: 1572864 gives
     * "1.5MB", and 1610612736 (1536 MB) gives "1.5GB". Exactly 1024 MB stays in MB.
     */
    public static String byteEXChangeMBOrGB(long bytes) {
        double mBytes = bytes * 1.0;
        DecimalFormat df_Create = new DecimalFormat(".##");
        double hehe = mBytes / 1024.0 / 1024.0;
        if (hehe > 1024) {
            hehe = hehe / 1024.0;
            return df_Create.format(hehe) + "GB";
        } else if (hehe < 0.999999) {
            return new DecimalFormat("#.#").format(hehe) + "MB";
        } else {
            return new DecimalFormat(".#").format(hehe) + "MB";
        }
    }

    public static String byteToMBOrGBWithParentheses(long bytes) {
        // Zero gives an empty string, so callers can append the result without showing a size.
        if (0 == bytes) {
            return "";
        } else {
            return "(" + byteEXChangeMBOrGB(bytes) + ")";
        }
    }

    /**
     * 功 能: 将KB转换成大小<br>
     * 参 数: <br>
     */
    public static String kbEXChangeMBOrGB(long kbs) {
        // Same idea for KB input, but the result is already wrapped in parentheses and switches to
        // GB above 1000 MB rather than 1024. Example: 1000000 KB is 976.56 MB and gives
        // "(976.6MB)"; 1048576 KB gives "(1GB)".
        if (0 == kbs) {
            return "";
        } else {
            double mBytes = kbs * 1.0;
            DecimalFormat df_Create = new DecimalFormat(".##");
            double hehe = mBytes / 1024.0;
            if (hehe > 1000) {
                hehe = hehe / 1024.0;
                return "(" + df_Create.format(hehe) + "GB)";
            } else if (hehe < 0.999999) {
                return "(" + new DecimalFormat("#.#").format(hehe) + "MB)";
            } else {
                return "(" + new DecimalFormat(".#").format(hehe) + "MB)";
            }
        }
    }

    public static String formatPressent(float pressent) {
        // One decimal place; a trailing ".0" is removed, so 50.0 gives "50%" and 12.34 gives
        // "12.3%".
        String showSize = String.format("%.1f", pressent);
        if (showSize.endsWith(".0")) {
            showSize = showSize.replace(".0", "");
        }
        showSize += "%";
        return showSize;
    }

    /**
     * 功 能:获取指定地图的相关信息<br>
     * 参 数: <br>
     */
    public static CnvMapInfo getMapInfo(String mapNo) {
        // A fresh CnvMapInfo is filled in place by CnvMapMgr and returned to the caller.
        CnvMapInfo mapInfo = new CnvMapInfo();
        CnvMapMgr.getInstance().getMapInfo(mapNo, mapInfo);
        return mapInfo;
    }

    public static int getMapDownState(String mapnum) {
        CnvMapInfo mapInfo = new CnvMapInfo();
        CnvMapMgr.getInstance().getMapInfo(mapnum, mapInfo);
        // Returns the raw status bits, unlike getMapStatusByNo, which maps them to small codes.
        return mapInfo.Status;
    }

    /**
     * 网络类型
     * */
    public static int aboutNetwork(Context context) {

        // CldPhoneNet must report a connection before ConnectivityManager is asked for the type.
        // If either says there is no connection, the result is NONETWORK.
        boolean isMobileNetWork = CldPhoneNet.isNetConnected();

        if (isMobileNetWork) {
            return getConnectedType(context);
        }
        return NONETWORK;
    }

    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                // Other Android network types pass through as their own values, which match
                // neither MOBILE_NET nor WIFI_NET.
                return mNetworkInfo.getType();
            }
        }
        return NONETWORK;
    }

    /**
     * 功 能: 其子地图是否存在于下载任务列表中<br>
     * 参 数: <br>
     * mapNo 省级地图的编号
     */
    public static boolean checkIsChildByNo(String mapNo) {

        // Returns true at the first child map for which getMapDLTaskByNo returns 0. A map with no
        // children gives false.
        int cityCount = CnvMapMgr.getInstance().getChildMapNum(mapNo);

        for (int i = 0; i < cityCount; i++) {
            CnvMapInfo cityInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getChildMapByIdx(mapNo, i, cityInfo);

            CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
            int num = CnvMapMgr.getInstance().getMapDLTaskByNo(
                    cityInfo.DistNo, taskInfo);
            if (num == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 功 能: 其子地图是否包含要下载的子地图<br>
     * 参 数: <br>
     * mapNo 省级地图的编号 childNo 子地图的编号
     */
    public static boolean containChildByNo(String mapNo, String childNo) {

        int cityCount = CnvMapMgr.getInstance().getChildMapNum(mapNo);

        // Linear scan over the children by index, comparing district numbers exactly.
        for (int i = 0; i < cityCount; i++) {
            CnvMapInfo cityInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getChildMapByIdx(mapNo, i, cityInfo);
            if (cityInfo.DistNo.equals(childNo)) {
                return true;

            }
        }

        return false;
    }

    /**
     * 功 能: 退出操作<br>
     * 参 数: <br>
     */
    public static void exitOperation(final CldMapDownLoadService downLoadService) {
        try {

            if (downLoadService != null) {
                // The stop work runs on a CldTask thread. The try/catch only covers scheduling it,
                // not exceptions thrown inside run. Tasks are stopped first, then the notification
                // is cleared, then the downloader is stopped.
                CldTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        downLoadService.stopAllMapDLTask(true);
                        /* 退出时需清除通知栏下载信息 **/
                        downLoadService.canelNotification();
                        CldDownloader.getInstance().stop();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功 能: 是否有最新可更新的地图数据<br>
     * 参 数: <br>
     */
    public static boolean hasUpdate() {
        return CnvMapMgr.getInstance().hasNewTask();
    }

    /**
     * 功 能: 获取地图当前状态<br>
     * 参 数: <br>
     */
    public static int getMapStatusByNo(String mapNo) {
        CnvMapInfo mapInfo = CldMapmgrUtil.getMapInfo(mapNo);
        int mapStatus = -1;

        // Exact matches only: 0x1 gives 0, 0x20 gives 2, 0x80 or 0x100 gives 1. Any other value,
        // including combined bits, gives -1.
        switch (mapInfo.Status) {
        case 0x1:
            mapStatus = 0;
            break;
        case 0x20:
            mapStatus = 2;
            break;
        case 0x80:
        case 0x100:
            // 需更新
            mapStatus = 1;
            break;
        default:
            break;
        }
        return mapStatus;
    }

    public static void setNetWork(Context context) {
        Intent intent = null;
        // Above API level 10 the public wireless settings action is used; older systems use the
        // explicit settings component.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    /**
     * 功 能: 进入地图下载页面<br>
     * 参 数: <br>
     * int mode D1 、D2 页面切换标志 String returnMode 下载调起模块名称
     */
    public static void enterDownMap(int mode, String returnMode) {
        Intent intent = new Intent();
        // Mode 1 opens D2 and any other value opens D1. The caller's mode name travels as an extra
        // so the opened mode can read it back with getIntentExtra.
        if (mode == 1) {
            intent.setClass(HFModesManager.getContext(),
                    CldModeD2.class);
        } else {
            intent.setClass(HFModesManager.getContext(),
                    CldModeD1.class);
        }
        intent.putExtra(RETURN_MODE_NAME, returnMode);
        HFModesManager.createMode(intent);
    }

    /**
     * 功 能: 获取intent中返回的模块信息<br>
     * 参 数: <br>
     */
    public static String getIntentExtra(Intent intent) {
        // A null intent gives null instead of throwing.
        if(intent != null) {
            return intent.getStringExtra(CldMapmgrUtil.RETURN_MODE_NAME);
        }
        return null;
    }

    public static void lookMap(String mapnum) {
        if (TextUtils.isEmpty(mapnum))
            return;
        mapnum = mapnum.trim();
        HPDefine.HPWPoint location;
        int index ;
        // "-1" and "0" are replaced by the fixed code 620500 at scale index 15. Codes ending in
        // "0000", except 10000 to 40000, use scale 12, so "440000" gives 12. All others use 9, so
        // "440100" gives 9.
        if("-1".equals(mapnum)|| "0".equals(mapnum)){
            index = 15;
            mapnum = "620500";
        }else if (mapnum.endsWith("0000") && !mapnum.equals("10000") && !mapnum.equals("20000") && !mapnum.equals("30000") && !mapnum.equals("40000")) {
            index = 12;
        }else{
            index = 9;
        }
        // new Integer throws NumberFormatException if the trimmed code is not numeric.
        location = CldSearchUtils.getCityPoint(new Integer(mapnum));

        // The order matters: clear the more-fragment flag, return to mode "A", send message 0x8c1
        // with the point, then set the scale on the map view.
        CldMoreUtil.mIsShowMoreFragment = false;
        HFModesManager.returnToMode("A");
        HFModesManager.sendMessage(null, 0x8c1, location, null);
        CldNvBaseEnv.getHpSysEnv().getMapView().setScaleIndex(index);
    }

    /**
     * 当前是否在下载地图数据
     */
    public static boolean isDownloadingMap() {
        JIntObject fileTaskType = new JIntObject(0);
        CnvDownFileInfo taskinfo = new CnvDownFileInfo();
        // True whenever CnvMapMgr reports a current download file, whatever its task type.
        return CnvMapMgr.getInstance().getCurDownFile(fileTaskType, taskinfo) != null;
    }

    /**
     * 
     * 描       述: 地图下载必要时强制退回的提示框
     * 输入参数: 
     */
    public static void mapDownNaviExitTips(Context context,CldPromptDialog.PromptDialogListener listener) {
        Resources mResources = context.getResources();
        CldPromptDialog.createPromptDialog(
                context,
                mResources.getString(R.string.map_down_navi_exit_title),
                mResources.getString(R.string.map_down_navi_exit_msg),
                mResources.getString(R.string.sure),
                mResources.getString(R.string.cancel), listener);
    }

    /**
     * 
     * 描        述: 地图下载必要时强制退回的提示框
     * 输入参数: 
     */
    public static void mapDownGuideRouteExitTips(Context context) {
        Resources mResources = context.getResources();
        CldPromptDialog.createPromptDialog(
            context,
            "",
            mResources.getString(R.string.map_down_guideroute_exit_title),
            mResources.getString(R.string.map_down_guideroute_exit_sure),
            mResources.getString(R.string.map_down_guideroute_exit_cancel),
            new CldPromptDialog.PromptDialogListener() {
                @Override
                public void onSure() {
                    HFModesManager.createMode(CldModeD2.class);
                }

                @Override
                public void onCancel() {
                }
            });
    }

    public static void stopOffMapDownLoad(boolean isCalcle) {
        // Acts only when D1's static service exists. It stops tasks with false, while
        // exitOperation passes true. The notification is cancelled only when isCalcle is set.
        if (CldModeD1.downLoadService != null) {
            CldModeD1.downLoadService.stopAllMapDLTask(false);
            if (isCalcle) {
                CldModeD1.downLoadService.canelNotification();
            }        
        }
    }

    /**
     * 功 能：格式化当前可用空间状态的信息<br>
     * 
     */
    public static void updateSystemMemory(TextView textViewSystemMemory, boolean isSd) {
        List<String> paths = CldPhoneStorage.getInstance().getStorageCardPaths();
        String map_path = CldNvBaseEnv.getAppDownloadFilePath();
        // Returns silently when no storage paths are known or the download directory still does
        // not exist after mkdir, which creates only the last path level.
        if (paths==null || paths.size()==0) {
            return;
        }
        if (!CldFile.isExist(map_path) ) {
            new File(map_path).mkdir();
        }
        if (!CldFile.isExist(map_path) )
            return;
        long freeSpace = 0;
        // Free space comes from CldPhoneStorage, while the total below comes from StatFs as block
        // size times block count.
        freeSpace = CldPhoneStorage.getInstance().getFreeSize(map_path);

        StatFs fs = new StatFs(map_path);
        long blockSize = fs.getBlockSize();
        long blockCount = fs.getBlockCount();
        long size = blockSize * blockCount;
        CldLog.p("CldMapmgrUtil---mobile_path-" + paths.get(0));
       
        CldLog.p("CldMapmgrUtil---map_path-" + map_path);
        int target = R.string.map_down_mobile_freesize;
        // The mobile-storage label is used when the download path contains the first storage path
        // as a substring; otherwise the SD-card label is used.
        if (!map_path.contains(paths.get(0))) {
            target = R.string.map_down_sdcard_freesize;
        } 
        Resources mResources = HFModesManager.getContext().getResources();
        if (mResources != null) {            
            mResources.getString(target, bytesToString(freeSpace), bytesToString(size));
            CharSequence text = mResources.getString(target, bytesToString(freeSpace), bytesToString(size));
            // A call with isSd true caches its text. A later call with false shows that cached
            // text, if any, instead of the text it just built.
            if (isSd) {
                last_SystemMemory = (String) text;
            } else {
                if (!TextUtils.isEmpty(last_SystemMemory)) {
                    text = last_SystemMemory;
                }
            }
            if (textViewSystemMemory != null) {
                textViewSystemMemory.setText(text);
                textViewSystemMemory.setVisibility(View.VISIBLE);
            }   
        }
    }

    private static String bytesToString(long size) {
        String sizeText = "";
        double result = 0.0d;
        if (size < 0) {
            size = 0;
        }
        // Below 1 KB the raw byte count is shown. Below 1 MB the count is shown as whole KB,
        // truncated, so 1536 gives "1KB".
        if (size < 1024) {
            result = size;
            sizeText = (long) result + "B";
        } else if (size < 1024 * 1024) {

            result = size / 1024;
            sizeText = (long) result + "KB";
        } else if (size < 1024 * 1024 * 1024 / 2) {

            // Below 512 MB the fraction counts tenths of a MB and the substring keeps one digit,
            // so 1572864 bytes gives "1.5M".
            result = size / (1024 * 1024);
            sizeText = (long) result + "."
                    + ((size % (1024 * 1024)) * 10 / (1024 * 1024));
            sizeText = sizeText.substring(0, sizeText.indexOf(".") + 2) + "M";
        } else {

            // From 512 MB the unit is GB, so 600 MB shows as "0.5G". The fraction counts tenths of
            // a GB.
            result = size / (1024 * 1024 * 1024);
            sizeText = (long) result + "."
                    + ((size % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024));
            sizeText = sizeText.substring(0, sizeText.indexOf(".") + 2) + "G";
        }
        return sizeText;
    }

    /**
     * 
     * 描       述: 判断某地图是否有足够空间下载
     * 输入参数: 
     */
    public static boolean hasSize(CnvMapInfo mapInfo) {
        // A single-element list sends the check down the single-map branch of the list version.
        List<CnvMapInfo> maps = new ArrayList<CnvMapInfo>();
        maps.add(mapInfo);
        return hasSize(maps);
    }
    
    /**
     * Returns 0 when free space covers the need, 1 when adding back the finished maps' sizes would
     * cover it, and -1 otherwise. It also returns -1 when free space reads as 0, including when
     * reading it failed.
     */
    public static int hasUpdateSize() {
        long freeSpace = 0;
        String map_path = CldNvBaseEnv.getAppDownloadFilePath();
        try {
            if (!CldFile.isExist(map_path) ) {
                new File(map_path).mkdir();
            }
            freeSpace = CldPhoneStorage.getInstance().getFreeSize(map_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (freeSpace == 0)
            return -1;
        long full = 0;
        // Sums NPakSize over every city of every finished province. The sum is later added to
        // freeSpace as-is.
        List<CnvMapListInfo.CnvProvince> provices = CnvMapMgr.getInstance().getAllFinishedTaskInfo();
        if (provices != null && provices.size() > 0) {
            for (int i = 0; i < provices.size(); i++) {
                CnvMapListInfo.CnvProvince province = provices.get(i);
                if (province != null && province.city != null) {
                    CnvMapInfo[] cities = province.city;
                    for (CnvMapInfo city : cities) {
                        full += city.NPakSize;
                    }
                }
            }
        }
        
        JIntObject countParam = new JIntObject(0);
        JIntObject pakSizeParam=new JIntObject(0);
        JIntObject distSizeParam=new JIntObject(0);      
        // Collects the pak and district sizes of all maps with status 256 (0x100, the value
        // getMapStatusByNo treats as needing an update). These sizes are scaled by 1024 below.
        // Example: pak 300000 and dist 100000 give 409600000 + 209715200 = 619315200.
        CnvMapMgr.getInstance().getChildSetByStatus("-1",256, countParam,  pakSizeParam, distSizeParam);
        long minsize = pakSizeParam.getInt() + distSizeParam.getInt();
        //至少预留200M
        minsize = 1024 * minsize + 200 * 1024 * 1024;

        if (minsize > freeSpace) {
            if (minsize < (full + freeSpace)) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * 
     * 描       述: 判断多个地图是否有足够空间下载
     * 输入参数: 
     */
    public static boolean hasSize(List<CnvMapInfo> maps) {
        // The multi-map branch starts its pak and dist totals from map "0"'s sizes.
        long pak = getMapInfo("0").NPakSize;
        long dist = getMapInfo("0").DistSize;
        String map_path = CldNvBaseEnv.getAppDownloadFilePath();
        long freeSpace = 0;
        try {
            if (!CldFile.isExist(map_path) ) {
                new File(map_path).mkdir();
            }
            freeSpace = CldPhoneStorage.getInstance().getFreeSize(map_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Free space of 0, including a failed read, counts as not enough.
        if (freeSpace == 0)
            return false;
        // 仅仅刷新
        if (maps.size() == 1) {
            CnvMapInfo map = maps.get(0);
            JIntObject countParam = new JIntObject(0);
            JIntObject pakSizeParam = new JIntObject(0);
            JIntObject distSizeParam = new JIntObject(0);
            // Status 1 query over the map's children. If it reports no pak size, the map's own
            // sizes are divided by 1024 instead. The needDist expression simplifies to that
            // converted DistSize.
            CnvMapMgr.getInstance().getChildSetByStatus(map.DistNo, 1, countParam, pakSizeParam, distSizeParam);

            long needPak = pakSizeParam.getInt();
            long needDist = distSizeParam.getInt();
            if (needPak == 0) {
                needPak = map.NPakSize / 1024;
                long copyl = map.DistSize / 1024;
                needDist = needPak - (needPak - copyl);
            }
            // Status 6 query over all maps; it overwrites the same holder objects used by the
            // query above.
            CnvMapMgr.getInstance().getChildSetByStatus("-1", 6, countParam, pakSizeParam, distSizeParam);
            long freepak = pakSizeParam.getInt();
            long freedist = distSizeParam.getInt();

            long minsize = needPak + freepak;
            long minmapsize = 0;
            // Pak sizes are summed, but only the larger of the two district sizes is taken.
            // Example: needPak 100000, freepak 50000, needDist 20000 and freedist 30000 give
            // 180000*1024 + 209715200 = 394035200, which must not exceed freeSpace.
            if (freedist > needDist) {
                minmapsize = freedist;
            } else {
                minmapsize = needDist;
            }

            //至少预留200M
            minsize = 1024 * minsize + minmapsize * 1024 + 200 * 1024 * 1024;
            if (minsize <= freeSpace) {
                return true;
            } else {
                return false;
            }
        } else {
            // An entry "-1" replaces dist with its DistSize times 1024. Other entries except "0"
            // add their unscaled DistSize, and pak keeps the largest NPakSize seen. Entry "0" is
            // skipped.
            for (int j = 0; j < maps.size(); j++) {
                CnvMapInfo curmap = getMapInfo(maps.get(j).DistNo);
                if (!TextUtils.isEmpty(maps.get(j).DistNo) && maps.get(j).DistNo.equals("-1")) {
                    dist = curmap.DistSize * 1024;
                } else if (!curmap.DistNo.equals("0")) {
                    dist += curmap.DistSize;

                    if (pak < curmap.NPakSize) {
                        pak = curmap.NPakSize;
                    }
                }
            }
            //至少预留200M
            return dist + pak <= freeSpace - 200 * 1024 * 1024;
        }
    }
    
    // 删除地图下载文件
    public static void deleteDownloadDir() {
        File downloadDir = new File(CldNvBaseEnv.getAppPath() + "/download");
        // Only an existing directory is removed; a plain file with this name is left in place.
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            // File.delete removes a directory only when it is empty; CldFile.delete removes its
            // contents first.
            CldFile.delete(downloadDir.getAbsolutePath());
        }
    }

}
