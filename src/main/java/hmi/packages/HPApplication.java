/*
 * Android application class that builds one HPSysEnv when onCreate runs and returns it from
 * getSysEnv.
 */
package hmi.packages;

import android.app.Application;

/**
 * 主Application类
 * 
 */
public class HPApplication extends Application {

    private HPSysEnv mHPSysEnv = null;

    @Override
    public void onCreate() {
        mHPSysEnv = new HPSysEnv();
    }

    /**
     * 返回系统公共配置对象
     * 
     * @return The sysEnv.
     */
    public HPSysEnv getSysEnv() {
        // Returns null if called before onCreate has run.
        return mHPSysEnv;
    }

}
