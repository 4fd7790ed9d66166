/*
 * Switches the position source between the built-in CldLocationManager and the external GPS kit,
 * and watches the external link while the kit is in use. Enabling the external GPS starts the kit,
 * registers the shared GpsListener and starts a two-second poll on a Timer thread. Each poll
 * compares locationway with the link status and posts to mHandler, which stops or restarts
 * built-in location on the handler's thread. All state is static and shared by every caller.
 */
package com.belbetra.cm.util.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;

import java.util.Timer;
import java.util.TimerTask;

public class BlueGpsLocationUtil {
    
    /**
     * One listener instance is both registered and unregistered, so the same object reaches both
     * calls.
     */
    static GpsListener gpsListener = new GpsListener();
    static Context ctx = CldNaviCtx.getAppContext();
    static CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
    static Timer GetBlueGpsLinkTimer = null;
    static CldLocationManager locMgr = CldLocationManager.getInstance();
    static long beginCheckTime = 0; 
    /**
     * Only EnableLocationBycld and DisableLocationBycld change it; the poll reads it to decide
     * when to post.
     */
    static int locationway = 1;//1:自车  2:BlueGPS
    
    private static Handler mHandler ;
    final static int USE_CLD_LOCATION = 1;
    final static int USE_BLUE_GPS_LOCATION = 2;
    final static int MSG_CLD_BLUE_GPS_LINKCHANGE = 3;
    
    static{
        // Gives the kit singleton its context before any start or stop call, since those pass it
        // on to the provider kit.
        cldBlueGps.setmContext(ctx);
        // Created with no Looper argument, so it runs on the Looper of the thread that first loads
        // this class. The timer task posts here rather than calling the location manager from the
        // timer thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MSG_CLD_BLUE_GPS_LINKCHANGE:
                        int blueGpsLinkStatus = (Integer)msg.obj;
                        CldLog.p("blueGpsLinkStatus---"+blueGpsLinkStatus );
                        // Status 3 leaves only the external source running and sets locationway to
                        // 2. Any other status restarts built-in location and sets it back to 1,
                        // which stops further posts from the poll.
                        if(3 == blueGpsLinkStatus){
                            DisableLocationBycld();
                        }else{
                            DisableLocationBycld();
                            EnableLocationBycld();
                        }
                    break;
                }
            }
        };
    }
    
    /*
     * 启用自车定位
     */
    public static void EnableLocationBycld(){
        locMgr.startLocation();  
        locationway = 1;
    }
    
    /*
     * 关闭自车定位
     */
    public static void DisableLocationBycld(){
        locMgr.stopLocation(); 
        locationway = 2;
    }
    
    public static int GetLocationWay(){
        return locationway ;
    }
    /*
     * 外接GPS启用
     */
    public static void EnableLocationByBlueGPS(){

        StartCheckLinkTimer();
        cldBlueGps.startLocation();
        cldBlueGps.registerLocationListener(gpsListener);
        
    }
    
    /*
     * 外接GPS关闭
     */
    public static void DisableLocationByBlueGPS(){
        // Polling is cancelled first, so no tick posts a switch after the kit has stopped.
        CanleTask();
        cldBlueGps.stopLocation();
        cldBlueGps.unregisterLocationListener(gpsListener);
    }
    

    
    /*
     * 取消轮询进程
     */
    public static void CanleTask(){
        if (GetBlueGpsLinkTimer != null) {
            GetBlueGpsLinkTimer.cancel();
            GetBlueGpsLinkTimer = null;
        }
    }

    /*
     * 开始轮询
     */
    public static void StartCheckLinkTimer(){
        // Cancelling first leaves the field null, so each call builds a fresh timer and at most
        // one poll runs at a time. The first tick comes after 2000 ms, then one every 2000 ms.
        CanleTask();
        beginCheckTime = System.currentTimeMillis();
        if (GetBlueGpsLinkTimer == null) {
            GetBlueGpsLinkTimer = new Timer( "cld-blue-gps-link-timer");

        }
        GetBlueGpsLinkTimer.schedule(new GetBlueGpsLinkTask(), 2000, 2000);
    }
    
    /*
     * 定时轮询是否连上外接BlueGPS
     */
    public static class GetBlueGpsLinkTask extends TimerTask {
        public void run() {
            // The poll acts only while the saved status is 1; a device that is not connected
            // counts as link status 0, so built-in location comes back. Posts happen only when
            // the way and the link status disagree, which avoids sending a message every tick.
            if((1 == cldBlueGps.GetioneerBlueGPSStauts())){
                
                int LinkStatusnow = null != cldBlueGps.getConnectedDevice() ? cldBlueGps.getExtDeviceConnectionStatus() : 0;
                if((locationway == 1) && (3 == LinkStatusnow)){
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_CLD_BLUE_GPS_LINKCHANGE;
                        msg.obj = LinkStatusnow;
                        mHandler.sendMessage(msg);
                    }
                }
                
                if((locationway == 2) && (3 != LinkStatusnow)){
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_CLD_BLUE_GPS_LINKCHANGE;
                        msg.obj = LinkStatusnow;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
