/*
 * Selects one of three location sources by number, 1 for GPS through KldLocationManager, 2 for
 * GoogleMapLocation and 3 for BaiduMapLocation, creating each source's static instance on first
 * use. StartLocation first stops the network sources that were not chosen and then starts the
 * chosen one; GPS is not stopped by that step. The mode and the Baidu fallback flag are static, so
 * every instance and the location classes share them.
 */
package cld.hmi.loc;

import android.content.Context;

import cld.navi.mainframe.KldLocationManager;

public class PositioningManager {
    public static final int MIN_GPS = 1000;                        //GPS定位时间间隔
    public static final int MIN_NET = 30000;                        //NET定位时间间隔
    public static final int MIN_LOCAL = 10000;                    //百度定位时间间隔
    public static int POSITYPE = 1;                        //定位模式 1:GPS定位 2:Google网络 3 百度定位
    public static boolean IsOpenbaiduLocation = false;    //是否启动百度备援
    private Context context;

    public PositioningManager(Context context, int positype) {

        this.context = context;
        // The mode is static, so a second instance overwrites the mode of the first.
        POSITYPE = positype;

        if (KldLocationManager.mKldMan == null) {

            KldLocationManager.mKldMan = new KldLocationManager(context);
        }
    }

    public static void StopLocation(int positype) {
        // Mode 1 closes only GPS; any other value closes both the Google and Baidu sources and
        // leaves GPS running.
        if (positype == 1) {
            // GPS定位
            if (KldLocationManager.mKldMan != null) {
                KldLocationManager.mKldMan.closeGPS();
            }
        } else {
            if (GoogleMapLocation.googleMapLocation != null) {
                GoogleMapLocation.closeAGPS();
            }
            if (BaiduMapLocation.baiduMapLocation != null) {
                BaiduMapLocation.BaiduLocalStop();
            }
        }
    }

    public void StartLocation(int positype) {
        // E.g. StartLocation(3) stops the Google monitor here and then starts Baidu; a value
        // outside 1–3 only stops the network sources.
        CloseLocation(positype);

        if (positype == 1) { // GPS定位
            if (KldLocationManager.mKldMan == null) {
                KldLocationManager.mKldMan = new KldLocationManager(context);
            }
            if (KldLocationManager.mKldMan != null) {
                KldLocationManager.mKldMan.openGPS();
            }
        } else if (positype == 2) {        //网络定位模式
            if (GoogleMapLocation.googleMapLocation == null) {
                GoogleMapLocation.googleMapLocation = new GoogleMapLocation(context);
            }
            if (GoogleMapLocation.googleMapLocation != null) {
                GoogleMapLocation.openAGPS();
            }
        } else if (positype == 3) {            //百度定位模式
            if (BaiduMapLocation.baiduMapLocation == null) {
                BaiduMapLocation.baiduMapLocation = new BaiduMapLocation(context);
            }
            if (BaiduMapLocation.baiduMapLocation != null) {
                BaiduMapLocation.BaiduLocalStart();
            }
        }
    }

    //关闭所有定位
    public void CloseLocation() {
        if (BaiduMapLocation.baiduMapLocation != null) {
            BaiduMapLocation.BaiduLocalStop();
        }

        if (GoogleMapLocation.googleMapLocation != null) {
            GoogleMapLocation.closeAGPS();
        }

        if (KldLocationManager.mKldMan != null) {
            KldLocationManager.mKldMan.closeGPS();
        }

    }

    //关闭其他定位
    public void CloseLocation(int positype) {
        // Only network sources are stopped here, never GPS; the source matching positype is left
        // running.
        if ((BaiduMapLocation.baiduMapLocation != null) && (3 != positype)) {
            BaiduMapLocation.BaiduLocalStop();
        }

        if ((GoogleMapLocation.googleMapLocation != null) && (2 != positype)) {
            GoogleMapLocation.closeAGPS();
        }
    }
}
