/*
 * Base Application that loads the app's native libraries when the class is loaded, then builds
 * shared services in a fixed order during onCreate: StrictMode in test builds, the subclass's
 * initProject, the global context, CldBase, logging, crash capture, database, crash report,
 * statistics and push. Subclasses supply initProject, which runs right after super.onCreate and
 * before CldNaviCtx and CldBase are given the context. It also installs a static listener on
 * CldMapOnlineCheck that copies the map-list and base1 data files into per-version folders under
 * the app path when a car connection is reported. MultiDex is installed in attachBaseContext,
 * before onCreate runs.
 */
package com.belbetra.cm.frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.text.TextUtils;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.util.CldCrashReport;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.multidex.MultiDex;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapOnlineCheck;
import com.belbetra.nv.util.CldNaviUtil;

public abstract class AbsNaviApplication extends Application{
    private static final float TARGET_HEAP_UTILIZATION = 0.75f; 
    private static final int CWJ_HEAP_SIZE = 48 * 1024 * 1024; 
    
    static {
        // Libraries are loaded one after another in this order, once per class load and before any
        // instance exists; a caught exception is only printed and startup continues.
        try {
            System.loadLibrary("navione");
            System.loadLibrary("hmi_opengl_android");
            System.loadLibrary("cldbase");
            System.loadLibrary("hmi_package_android");
            System.loadLibrary("hmi_frame_android");
            System.loadLibrary("hmi_facade_android");
            System.loadLibrary("kclan_jni");
            System.loadLibrary("navicm_misc_v1.0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * @see android.app.Application#onCreate()
     * @description
     *              1、设置程序全局CONTEXT，方便调用任何地方
     *              2、记录动态日志(crash)
     *              3、记录静态日志(调试版本)
     */
    @Override
    public void onCreate() {
        // Test builds log every StrictMode thread and VM violation instead of stopping the app.
        if (CldNaviUtil.isTestVerson()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
        // The subclass hook runs here, before CldNaviCtx and CldBase receive the context below.
        super.onCreate();
        // 初始化工程文件
        initProject();

        // 1、设置程序全局CONTEXT，方便调用任何地方
        CldNaviCtx.setAppContext(getApplicationContext());
        CldNaviCtx.setApplication(this);
        
        // CldBase gets the application context through a parameter object; ctx is the only field
        // set here.
        CldBaseParam param = new CldBaseParam();
        param.ctx = getApplicationContext();
        CldBase.init(param);

        // 设置logs日志文件路径
        CldLog.setLogFileName(CldNaviCtx.getAppLogFilePath() + "/cldlog.txt");
        // Test builds write to both logcat and the file, with the size argument 100*1024*1024 =
        // 104857600 bytes and 2 as the second argument, and also switch on map-engine file
        // logging.
        if (CldNaviUtil.isTestVerson()) {
            CldLog.setLogEMode(true);
            CldLog.setLogCat(true);
            CldLog.setLogFile(true);
            CldLog.setLogFileSizeNum(100 * 1024 * 1024, (short) 2);
            // 设置导航天图本日志输出
            CnvMapMgr.getInstance().setLogToFile(1);
        } else {
            // Release builds switch off logcat and file output; the E mode flag is left as it is.
            CldLog.setLogCat(false);
            CldLog.setLogFile(false);
        }
        // 2.声明异常捕获类对象, 异常捕获属性配置
        CldCrashHandler crashHandler = CldCrashHandler.getInstance();
        // The trace file sits in the same log folder as cldlog.txt; the handler is initialised,
        // made the default uncaught-exception handler, then started, in that order.
        crashHandler.init(this, CldNaviCtx.getAppLogFilePath() + "/logtrace.cr");
        // 设置系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // 启动异常捕获
        crashHandler.start();
        
        // 创建数据库
        CldDbUtils.create(12);
        
        CldCrashReport cldCrashReport = new CldCrashReport();
        cldCrashReport.init(getApplicationContext());

        // 启动统计
        CldNvStatistics.init(this);

        // 初始化mipush
        CldMiPushAPI.init();
        
        // The large memory class is read and logged only when the manifest requests a large heap;
        // for example, a device reporting 512 logs "heapSize:512 M".
        ActivityManager am = ((ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        am.getMemoryClass();
        if (isLargeHeap(getApplicationContext())) {
            int heapSize = am.getLargeMemoryClass();
            CldLog.i("heapSize", "heapSize:" + heapSize + " M");
        }

        // The listener is a static field, so each onCreate replaces it; it does nothing unless a
        // car connection is reported.
        CldMapOnlineCheck.mapListUpdateListener = new CldMapOnlineCheck.IMapListUpdateListener() {
            
            @Override
            public void onBackUpMapListFile(String shortVersionMapList, String shortVersionBase1) {
                if (CldPndUpgradeUtil.hasCarConnect()) {
                    // For a version such as "V1", appPath/V1 is created and MDMAPLST.CLD is copied
                    // to appPath/V1/MDMAPLST.CLD only if no copy is there yet, so an earlier
                    // backup is kept.
                    if (!TextUtils.isEmpty(shortVersionMapList)) {
                        CldDirectory.makeDir(CldNvBaseEnv.getAppPath() + "/" + shortVersionMapList);
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + shortVersionMapList + "/MDMAPLST.CLD")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath()+"/MDMAPLST.CLD",CldNvBaseEnv.getAppPath() + "/" + shortVersionMapList+"/MDMAPLST.CLD", true);
                        }
                    }
                    
                    // base1.ndz and its .chk file come from appPath/data and are checked
                    // separately, so one missing file is restored even when the other exists.
                    if (!TextUtils.isEmpty(shortVersionBase1)) {
                        CldDirectory.makeDir(CldNvBaseEnv.getAppPath() + "/" + shortVersionBase1);
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + shortVersionBase1+"/base1.ndz")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath()+"/data/base1.ndz",CldNvBaseEnv.getAppPath() + "/" + shortVersionBase1+"/base1.ndz", true);
                        }
                        if (!CldFile.isExist(CldNvBaseEnv.getAppPath() + "/" + shortVersionBase1+"/base1.ndz.chk")) {
                            CldFile.copy(CldNvBaseEnv.getAppPath()+"/data/base1.ndz.chk",CldNvBaseEnv.getAppPath() + "/" + shortVersionBase1+"/base1.ndz.chk", true);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * True when the FLAG_LARGE_HEAP bit is set in the application's flags.
     */
    private static boolean isLargeHeap(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        
    }
    
    /**
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate(){
        super.onTerminate();
        System.exit(0);
    }

    /**
     * Subclass setup hook, called once from onCreate.
     */
    protected abstract void initProject();
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, which is before onCreate
        // runs.
        MultiDex.install(this);
    }
}
