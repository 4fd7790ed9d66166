/*
 * Sets up the process for the navigation app. Native libraries load when the class is initialized.
 * onCreate then tunes the heap, registers the context with CldNaviCtx, initializes the base
 * library, configures logging, installs a crash handler, and starts crash reporting and
 * statistics.
 */
package com.belbetra.cm.frame;

import android.app.Application;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.CldCrashReport;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

import dalvik.system.VMRuntime;

public class NaviApplication extends Application {
    /**
     * 48 × 1048576 bytes, i.e. 48 MiB, used as the minimum heap size.
     */
    private static final int CWJ_HEAP_SIZE = 48 * 1048576;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

    static{ 
        try{ 
            // Loaded once, in the listed order, before any instance method runs.
            System.loadLibrary("expat_2.0.1");
            System.loadLibrary("log4c_1.2.4");
            System.loadLibrary("navione");
            System.loadLibrary("hmi_opengl_android");
            System.loadLibrary("hmi_package_android");
            System.loadLibrary("hmi_frame_android");
            System.loadLibrary("hmi_facade_android");
            System.loadLibrary("cldbase");
            System.loadLibrary("kclan_jni");
            System.loadLibrary("navicm_misc_v1.0");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
        CldNaviCtx.setAppContext(getApplicationContext());
        CldNaviCtx.setApplication(this);
        
        // Initialize the base library.
        CldBaseParam para = new CldBaseParam();
        para.ctx = getApplicationContext();
        CldBase.init(para);
        
        // Set the log file.
        CldLog.setLogFileName(CldNaviCtx.getAppLogFilePath() + "/cldlog.txt");
        // Enable or disable the log information.
        if (CldNaviUtil.isTestVerson()) {
            CldLog.setLogCat(true);
            CldLog.setLogFile(true);
        } else {
            CldLog.setLogCat(false);
            CldLog.setLogFile(false);
        }
        
        // Initialize a crash handler and then set it as default crash handler.
        CldCrashHandler crashHandler = CldCrashHandler.getInstance();
        crashHandler.init(this, CldNaviCtx.getAppLogFilePath() + "/logtrace.cr");
        // Uncaught exceptions on any thread without its own handler now go to the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        crashHandler.start();

        // Initialize the crash report.
        CldCrashReport report = new CldCrashReport();
        report.init(getApplicationContext());

        // Initialize the statistics.
        CldNvStatistics.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Ends the whole process after the framework's terminate callback.
        System.exit(0);
    }
    
}
