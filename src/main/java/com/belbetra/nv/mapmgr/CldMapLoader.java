/*
 * Prepares map data at startup and tracks the map version. loadData first moves downloaded data
 * from data_new and data_new_base into data, then treats data/base1.ndz as the directory layout
 * and returns; otherwise it registers root-level ndz packs one by one with the engine. Version
 * text reaches a single shared MapVerInfo through updateMapInfo, from either the engine manifest
 * or server info, and MapVer2.cfg serves as a saved fallback. The district-file flag decides which
 * version source wins.
 */
package com.belbetra.nv.mapmgr;

import android.text.TextUtils;

import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.ols.module.pub.CldSapKCommonParm;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地图数据加载与版本信息。新数据在data目录，由引擎按目录读取；旧版数据为根目录下的ndz包，逐个加入。
 * 下载的新版本数据放在data_new目录（基础数据在data_new_base），启动时移入data。
 */
public class CldMapLoader {
    private static final String MAPVER2_FILE = "MapVer2.cfg";
    private static final String NEW_DATA_DIR = "data_new";
    private static final String NEW_BASE_DIR = "data_new_base";
    private static final String DATA_DIR = "data";

    /** 地图列表检查完成监听 */
    public interface IMapListCheckListener {
        void onMapListCheckResult();
    }

    /**
     * Public static hook; notifyMapListCheck calls it only when it has been set.
     */
    public static IMapListCheckListener iMapListCheckListener = null;

    /**
     * Set only by loadOldData and cleared by resetMapDataStatus; a load from the data directory
     * leaves it unchanged.
     */
    private static boolean mHasLoadOldMapData = false;
    private static MapVerInfo mMapVerInfo = new MapVerInfo();

    public static class MapVerInfo {
        public String version;
        public String isbn;
        public String check;
        public String product;
        public String publish;
    }

    /** 返回共享对象，调用者可看到之后的更新 */
    public static MapVerInfo getMapVerInfo() {
        return mMapVerInfo;
    }

    /** 是否有已下载待启用的新版本数据 */
    public static boolean hasNewVersionMapData() {
        // File.list returns null for a missing or unreadable directory, which counts as no new
        // data; any entry, including a subdirectory, counts as new data.
        File dir = new File(CldNvBaseEnv.getAppPath(), NEW_DATA_DIR);
        String[] files = dir.list();
        return files != null && files.length > 0;
    }

    /** 加载地图数据，返回0成功 */
    public static int loadData(HPSysEnv sysEnv, ICldProgressListener listener) {
        String appPath = CldNvBaseEnv.getAppPath();
        // Only the data_new move reports progress. data_new_base is moved silently on every call,
        // and both moves run before the base1.ndz check so freshly moved data is found.
        if (hasNewVersionMapData()) {
            if (listener != null) {
                listener.onMoveDataStart();
            }
            moveDir(NEW_DATA_DIR, DATA_DIR, listener);
            if (listener != null) {
                listener.onMoveDataFinish();
            }
        }
        moveDir(NEW_BASE_DIR, DATA_DIR, null);
        // Registers no pack and leaves mHasLoadOldMapData untouched.
        if (CldFile.isExist(appPath + "/" + DATA_DIR + "/base1.ndz")) {
            CldMapMgrUtil.setDistrictFileExist(true);
            return 0;
        }
        return loadOldData(sysEnv, appPath + "/");
    }

    /** 旧版数据：根目录下的ndz包 */
    private static int loadOldData(HPSysEnv sysEnv, String path) {
        HPOSEXAPI exapi = sysEnv.getOSEXAPI();
        // olbase.ndz is added without an existence check and its result is ignored; only
        // dynmap.ndz's result is returned.
        exapi.addPack(path + "olbase.ndz");
        boolean bDistrict = false;
        // The presence of data3.ndz selects the fixed pack list. Each pack is added only if
        // present, but bDistrict becomes true even if only data3.ndz exists.
        if (CldFile.isExist(path + "data3.ndz")) {
            String[] packs = {"data1.ndz", "data2.ndz", "data3.ndz", "data4.ndz", "data5.ndz", "3d_a1.ndz", "rjv.ndz",
                    "net.ndz", "copoi.ndz", "patches.ndz"};
            for (String pack : packs) {
                if (CldFile.isExist(path + pack)) {
                    CldLog.i("addPack: " + pack + ", ret: " + exapi.addPack(path + pack));
                }
            }
            bDistrict = true;
        } else {
            // 分区包：先地图包再补丁包
            List<String> packs = getNdzFileList(path, "nvdd_p");
            // bDistrict is true only when at least one matching pack exists. Each prefix group is
            // sorted separately, so every nvdd_p pack precedes every nvdd_e pack.
            packs.addAll(getNdzFileList(path, "nvdd_e"));
            for (String pack : packs) {
                CldLog.i("addPack: " + pack + ", ret: " + exapi.addPack(path + pack));
                bDistrict = true;
            }
        }
        int ret = exapi.addPack(path + "dynmap.ndz");
        mHasLoadOldMapData = bDistrict;
        CldMapMgrUtil.setDistrictFileExist(bDistrict);
        return ret;
    }

    private static List<String> getNdzFileList(String dir, String prefix) {
        List<String> files = new ArrayList<String>();
        // A null listing yields an empty list. The name sort is lexicographic, so nvdd_p10.ndz
        // precedes nvdd_p2.ndz.
        String[] names = new File(dir).list();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(prefix) && name.endsWith(".ndz")) {
                    files.add(name);
                }
            }
        }
        Collections.sort(files);
        return files;
    }

    /** 是否加载了旧版地图数据 */
    public static boolean hasLoadOldMapData() {
        return mHasLoadOldMapData;
    }

    /** 旧版数据已清除，按新数据处理 */
    public static void resetMapDataStatus() {
        mHasLoadOldMapData = false;
    }

    /**
     * 把应用目录下from目录的内容移到to目录（覆盖同名文件），然后删除from目录
     */
    public static void moveDir(String from, String to) {
        moveDir(from, to, null);
    }

    private static void moveDir(String from, String to, ICldProgressListener listener) {
        String appPath = CldNvBaseEnv.getAppPath();
        String fromPath = appPath + "/" + from;
        String toPath = appPath + "/" + to;
        String[] names = new File(fromPath).list();
        if (names == null) {
            return;
        }
        CldDirectory.makeDir(toPath);
        for (int i = 0; i < names.length; i++) {
            File src = new File(fromPath, names[i]);
            if (src.isDirectory()) {
                // Subdirectories recurse without the listener, so progress counts only this
                // level's entries. A failure inside a subdirectory returns only from that
                // recursive call, and this level carries on.
                moveDir(from + "/" + names[i], to + "/" + names[i], null);
            } else {
                String dst = toPath + "/" + names[i];
                // The target is deleted first so the rename does not meet an existing file; copy
                // is the fallback when rename fails.
                CldFile.delete(dst);
                if (CldFile.rename(src.getAbsolutePath(), dst) != 0
                        && CldFile.copy(src.getAbsolutePath(), dst, true) != 0) {
                    CldLog.e("move map data fail: " + src.getAbsolutePath());
                    if (listener != null) {
                        // On failure, status 2 is reported and the method returns before
                        // removeDir, leaving the source directory and any unmoved files in place.
                        listener.onLoadUnZipDataProgress(i + 1, names.length, 2);
                    }
                    return;
                }
            }
            if (listener != null) {
                // Example: three entries report (1,3,0), (2,3,0), (3,3,0).
                listener.onLoadUnZipDataProgress(i + 1, names.length, 0);
            }
        }
        CldDirectory.removeDir(fromPath);
    }

    /** 文件名是否匹配正则 */
    public static boolean existFile(File file, String regex) {
        // String.matches requires the whole file name to match the regex, not just a part of it.
        return file != null && file.isFile() && file.getName().matches(regex);
    }

    /** 指定地图版本和sp号的基础补丁包是否存在 */
    public static boolean isBasePatchExist(String ver, int useSp) {
        // Example: ver "AB12345X" with useSp 7 gives "345" and nvdd_e_34507.ndz; useSp 12 gives
        // nvdd_e_345012.ndz. A ver shorter than 7 characters throws
        // StringIndexOutOfBoundsException.
        String patchVer = ver.substring(4, 7);
        String name = CldNvBaseEnv.getAppPath() + "/nvdd_e_" + patchVer + "0" + useSp + ".ndz";
        return CldFile.isExist(name);
    }

    /** 离线地图版本，引擎未给出时读取上次保存的版本 */
    public static String getOfflineMapver() {
        // The in-memory version wins. The file is read only when that version is empty, and a
        // missing file gives "".
        if (!TextUtils.isEmpty(mMapVerInfo.version)) {
            return mMapVerInfo.version;
        }
        String file = CldNvBaseEnv.getAppParamFilePath() + "/" + MAPVER2_FILE;
        byte[] data = CldFile.fileToByte(file);
        if (data == null) {
            return "";
        }
        return new String(data).trim();
    }

    /** 在线地图版本（引擎缓存的在线版本） */
    public static String getOnlineMapver() {
        String ver = CldMapMgrUtil.getCacheVersion();
        return ver == null ? "" : ver;
    }

    /** 有离线数据时为离线版本，否则为在线版本 */
    public static String getAutoMapver() {
        String offline = getOfflineMapver();
        // Example: with no district files, an online "X" and an offline "Y" give "X"; an empty
        // online version falls back to the offline one, which may itself be "".
        if (CldMapMgrUtil.isDistrictFileExist() && !TextUtils.isEmpty(offline)) {
            return offline;
        }
        String online = getOnlineMapver();
        return TextUtils.isEmpty(online) ? offline : online;
    }

    /** 保存地图版本，供引擎初始化前读取 */
    public static void saveMapVer2File(String ver) {
        if (TextUtils.isEmpty(ver)) {
            return;
        }
        String file = CldNvBaseEnv.getAppParamFilePath() + "/" + MAPVER2_FILE;
        byte[] old = CldFile.fileToByte(file);
        // Both values are trimmed before comparing, so an unchanged version is not rewritten.
        if (old != null && ver.trim().equals(new String(old).trim())) {
            return;
        }
        byte[] data = ver.trim().getBytes();
        CldFile.write(file, data, data.length, false);
    }

    /**
     * 更新地图版本信息：服务器版本信息只在没有离线分区数据时采用且只覆盖非空项，引擎清单信息全部覆盖
     */
    public static void updateMapInfo(Object obj) {
        if (obj instanceof CldSapKCommonParm.CldVersionInfo) {
            CldSapKCommonParm.CldVersionInfo info = (CldSapKCommonParm.CldVersionInfo) obj;
            // Server info is ignored whenever district files exist, and empty server fields keep
            // their previous values.
            if (!CldMapMgrUtil.isDistrictFileExist()) {
                if (!TextUtils.isEmpty(info.getVer())) {
                    mMapVerInfo.version = info.getVer();
                }
                if (!TextUtils.isEmpty(info.getIsbn())) {
                    mMapVerInfo.isbn = info.getIsbn();
                }
                if (!TextUtils.isEmpty(info.getCheck())) {
                    mMapVerInfo.check = info.getCheck();
                }
                if (!TextUtils.isEmpty(info.getProduct())) {
                    mMapVerInfo.product = info.getProduct();
                }
                if (!TextUtils.isEmpty(info.getPublish())) {
                    mMapVerInfo.publish = info.getPublish();
                }
            }
        } else if (obj instanceof HPOSALDefine.HPManifestInfo) {
            HPOSALDefine.HPManifestInfo info = (HPOSALDefine.HPManifestInfo) obj;
            // Manifest values overwrite all five fields, even with empty or null values.
            mMapVerInfo.version = info.getMapVersion2();
            mMapVerInfo.isbn = info.getISBN();
            mMapVerInfo.check = info.getCheckVersion();
            mMapVerInfo.product = info.getProduction();
            mMapVerInfo.publish = info.getPublish();
        }
    }

    /** 通知地图列表检查完成 */
    public static void notifyMapListCheck() {
        if (iMapListCheckListener != null) {
            iMapListCheckListener.onMapListCheckResult();
        }
    }
}
