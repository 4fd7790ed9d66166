/*
 * Keeps a running distance in meters from GPS speed. A repeating task samples the speed, converts
 * km/h to m/s, and adds that as one second of travel. The single shared instance holds the timer
 * and the total, and stop() zeroes the total so the next start() counts from zero.
 */
package com.belbetra.nbapi.navi.tmc;

import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldTask;

import java.util.concurrent.ScheduledFuture;

public class CldEdogSpeedApi {

    private static CldEdogSpeedApi mTmcApi = new CldEdogSpeedApi();

    private ScheduledFuture<?> disTimer;
    
    //累计里程
    private double mGoDis = 0;

    private boolean isStarted = false;
    
    private CldEdogSpeedApi(){
    }
    
    public static CldEdogSpeedApi getInstance(){
        return mTmcApi;
    }
    
    public void start(){
        // The flag makes repeated start() calls schedule only one timer until stop() clears it.
        if (!isStarted) {
            disTimer = CldTask.schedule(new Runnable() {
                @Override
                public void run() {
                    addDis();
                }
            }, 100,1000);
            isStarted = true;
        }
    }
    
    public void stop(){
        if (disTimer != null) {
            if (!disTimer.isCancelled())
                disTimer.cancel(false);
            disTimer = null;
        }
        mGoDis = 0;
        isStarted = false;
    }
    
    //每秒回调,更新累计里程
    private void addDis() {
        double gpsDis = getAddDis();
        // Missing fixes and non-positive speeds add nothing, so the total never decreases.
        if(gpsDis <= 0 ){
            return;
        }
        mGoDis += gpsDis;
    }
    
    /**
     * 获取从start开始累计行驶的里程
     * 
     * @return 返回行驶的距离, 单位: 米; 未启动时返回0
     */
    public int getDis() {
        return (int) mGoDis;
    }
    
    /**
     * 获取每秒走了多少米
     */
    private double getAddDis() {
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (gpsInfo == null) {
            return 0;
        }
        // 这里的很可能是 时速  也有可能是 瞬时速度
        double speed = gpsInfo.dSpeed;
        double meterSpeed = 0;
        if (speed > 0) {
            // 72 km/h gives 72 / 3.6 = 20, so one tick at that speed adds 20 m.
            meterSpeed = speed / 3.6;    // 时速 转成 每秒米数
        }
        return meterSpeed;
    }
}
