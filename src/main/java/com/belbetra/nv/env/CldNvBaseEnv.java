/*
 * Central static store for app-wide settings: the application context, startup mode, project and
 * vehicle type, and the root folder for navigation resources. getAppPath resolves that root and
 * caches it. It first tries a saved setting checked for the common data file. Otherwise it asks
 * phone storage for the navigation folder, then validates and persists the result. The parameter,
 * resource, log and download folder getters all build on getAppPath, and the parameter and log
 * getters also create their folder when it is missing.
 */
package com.belbetra.nv.env;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldDirectory;
import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPAppEnv;
import hmi.packages.HPSysEnv;

import java.io.File;

/**
 * 项目公共环境变量类
 */
public class CldNvBaseEnv {
    private final static String NAVIRES_DIR = "resources";
    private final static String NAVILOG_DIR = "log";
    private final static String DOWNLOAD_DIR = "download";
    private final static String PARAMS_DIR = "NaviParamsFile";
    private final static String USER_PARAMS_DIR = "user";
    /**
     * Not final: setNaviDir can rename the folder searched for, which only matters while no root
     * path is cached.
     */
    private static String NAVIONE_DIR = "NaviOne.CM";

    private static String PKEY_NAVIONE_PATH = "navione_path";
    public static final String COMMON_RES = "commdata.ndz";
    public static final String DOWNLOAD_DOMAIN = "http://download.mapdata.example/data/cnfmm";
    public static String SDK_VERSION = "";

    /**
     * Cached resource root; null means not resolved yet, so a failed resolution is retried on the
     * next getAppPath call.
     */
    private static String mNaviOnePath;

    private static Context mAppCtx;
    private static boolean mEMode = false; //判断软件是否从eMode启动
    private static int project_type = ProjectType.TYPE_CM;
    private static int vehicle_type = VehicleType.VT_CAR;


    /**
     * HPAppEnv管理类
     */
    public static HPSysEnv getHpSysEnv() {
        return HPAppEnv.getSysEnv();
    }

    public static Context getAppContext() {
        return mAppCtx;
    }

    /**
     * 设置应用Context
     */
    public static void setAppContext(Context context) {
        mAppCtx = context;
    }


    /**
     * 获取应用资源存放根目录路径,(如果从sharepref读取到的路径无效就重新获取并保存sharepref)
     */
    public static String getAppPath() {

        if (mNaviOnePath != null) {
            //*已缓存路径，直接返回，避免重复读取
            return mNaviOnePath;
        }

        mNaviOnePath = readNaviOnePath();

        // Reached when no path was saved or the saved one no longer holds the common data file.
        if (TextUtils.isEmpty(mNaviOnePath)) {
            CldPhoneStorage storage = CldPhoneStorage.getInstance();
            mNaviOnePath = storage.getDesignationPath(NAVIONE_DIR, COMMON_RES);
            CldLog.i("mNaviOnePath: " + mNaviOnePath);
            if (!TextUtils.isEmpty(mNaviOnePath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //校验路径的合法性
                String builtin = storage.getStorageCardPaths().get(0);
                String pkgName = CldPackage.getPackageName();
                CldLog.d("builtin: " + builtin + ", pkgName: " + pkgName);
                //既不在内置存储也不在应用包路径下的资源不可用，返回null
                if (!mNaviOnePath.contains(builtin) && !mNaviOnePath.contains(pkgName)) {
                    mNaviOnePath = null;
                }
            }

            // Only a non-empty, accepted path is persisted, so a rejected one is searched for
            // again next time.
            if (!TextUtils.isEmpty(mNaviOnePath)) {
                saveNaviOnePath(mNaviOnePath);
            }
        }

        return mNaviOnePath;
    }

    /**
     * 由SDK根目录对应的具体路径
     *
     * @param rootPath 根目录 e.g.  getAppPath()
     */
    public static String getNaviOnePath(String rootPath) {
        // For example /sdcard becomes /sdcard/NaviOne.CM with the default folder name.
        return rootPath + File.separator + NAVIONE_DIR;
    }

    /**
     * 获取软件参数文件存放目录
     */
    public static String getAppParamFilePath() {

        String path = getAppPath() + File.separator + PARAMS_DIR;
        File fPath = new File(path);
        try {
            // mkdir creates only the last level, so the resource root must already exist; a
            // failure is logged and the path is still returned.
            if (!fPath.exists() && !fPath.isDirectory()) {
                fPath.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 获取用户参数文件存放目录
     */
    public static String getUserParamFilePath() {
        // Does not create the user subfolder; only the parameter folder above it is created when
        // missing.
        return getAppParamFilePath() + File.separator + USER_PARAMS_DIR;
    }

    /**
     * 私有数据路径
     */
    public static String getPrivateDataPath() {
        // Requires setAppContext to have been called first.
        return "/data/data/" + getAppContext().getPackageName();
    }

    /**
     * 获取Android/data/ +应用包名，文件目录，存放应用资源到外部存储
     */
    public static String getFilesPath(String path) {
        if (mAppCtx != null) {
            // Uses the external files directory when storage is mounted or not removable, and the
            // internal files directory otherwise or when that directory is unavailable. Returns an empty string when no context is set.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                File extDir = mAppCtx.getExternalFilesDir(null);
                path = extDir != null ? extDir.getPath() : mAppCtx.getFilesDir().getPath();

            } else {
                path = mAppCtx.getFilesDir().getPath();
            }
            return path;
        }
        return "";
    }

    /**
     * 同getFilesPath
     */
    public static String getAndroidDataPath(String android_data) {
        return getFilesPath(android_data);
    }

    public static String getAppResFilePath() {

        return getAppPath() + "/" + NAVIRES_DIR;
    }

    /**
     * 获取日志文件存放目录
     */
    public static String getAppLogFilePath() {
        String path = getAppPath();

        // No log folder without a resolved root, so callers must handle a null result.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        path += "/" + NAVILOG_DIR;

        File file = new File(path);

        if (!file.exists()) {
            // mkdirs also creates any missing folders above the log folder.
            file.mkdirs();
        }

        return path;
    }


    /**
     * 获取文件下载存放目录
     */
    public static String getAppDownloadFilePath() {
        // Not created here, unlike the parameter and log folders.
        return getAppPath() + File.separator + DOWNLOAD_DIR;
    }


    private static String readNaviOnePath() {
        String path = null;
        try {
            // A failed read counts as no saved path.
            path = CldSetting.getString(PKEY_NAVIONE_PATH, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            // An empty or missing value is passed back unchanged, which makes getAppPath fall back
            // to the storage lookup.
            return path;
        }
        try {
            File f = new File(path);
            // A saved folder counts as valid only if the common data file is found in it, and its
            // absolute form is returned.
            if (CldDirectory.findFileInDirectory(f, CldNvBaseEnv.COMMON_RES)) {
                return f.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself throws, the saved path is returned without being verified.
            return path;
        }
        try {
            // A stale path is cleared to an empty string, so later reads skip the file check.
            CldSetting.put(PKEY_NAVIONE_PATH, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 保存根目录路径
     */
    public static void saveNaviOnePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The cache is updated even if persisting fails, so the path holds for the rest of the
        // process.
        mNaviOnePath = path;
        try {
            CldSetting.put(PKEY_NAVIONE_PATH, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取应用版本名称
     */
    public static String getAppVersion() {
        return CldPackage.getAppVersion();
    }

    /**
     * 获取应用版本号
     */
    public static int getAppVersionCode() {
        return CldPackage.getAppVersionCode();
    }

    /**
     * 软件是否E模式启动
     */
    public static boolean isEMode() {
        return mEMode;
    }

    public static void setEMode(boolean mode) {
        mEMode = mode;
    }

    /**
     * 设置导航资源目录
     *
     * @param name 目录名
     */
    public static void setNaviDir(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Empty names are ignored and the previous folder name is kept.
            NAVIONE_DIR = name;
        }
    }

    /**
     * 设置工程类型
     *
     * @param type 工程类型
     */
    public static void setProjectType(int type) {
        // Any int is stored without checking; the ProjectType constants are the known values.
        project_type = type;
    }

    public static int getProjectType() {
        return project_type;
    }

    /**
     * 工程类型
     */
    public static final class ProjectType {
        /**
         * CM类型
         */
        public static final int TYPE_CM = 1;
        public static final int TYPE_HY = 2;

    }


    /**
     * 设置车辆类型
     */
    public static void setVehicleType(int type) {
        vehicle_type = type;
    }

    public static int getVehicleType() {
        return vehicle_type;
    }

    public static final class VehicleType {
        /**
         * 小车
         */
        public static final int VT_CAR = 0;
        /**
         * 大车
         */
        public static final int VT_TRUCK = 1;
        /**
         * 工程车
         */
        public static final int VT_DUMP = 2;

    }


}
