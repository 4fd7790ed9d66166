/*
 * Polls a network location every 30 s on a background thread and pushes the parsed latitude,
 * longitude and accuracy into the shared KldLocationManager. The static openAGPS and closeAGPS act
 * on the instance stored in googleMapLocation and do nothing when it is null. startAGpsMonitor
 * stops any running monitor before starting a new thread, and the volatile flag and thread field
 * are what the loop reads to decide when to exit. Each poll also sets
 * PositioningManager.IsOpenbaiduLocation: cleared on a parsed result, set when parsing fails.
 */
package cld.hmi.loc;

import android.content.Context;
import android.location.LocationManager;

import cld.navi.mainframe.KldLocationManager;
import cld.navi.mainframe.KldNetWorkLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapLocation {
    private Context mContext = null;
    private LocationManager mNetworkLocationManager = null;
    private volatile boolean mIsAGpsMonitorThreadRunning = false;
    private volatile Thread mAGpsMonitorThread = null;
    private KldNetWorkLocation mKldNetWorkLocation = null;
    public static GoogleMapLocation googleMapLocation = null;

    public GoogleMapLocation(Context context) {

        if (null != context) {
            mContext = context;
            mNetworkLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            mKldNetWorkLocation = new KldNetWorkLocation(mContext);
        }
    }


    public int getAGPS() {
        if (mNetworkLocationManager == null) {
            mNetworkLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // Returns 0 when the system network provider is enabled and -1 otherwise.
        return ((mNetworkLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true)) ? 0 : -1;
    }

    public static int openAGPS() {
        int iRet = 0;
        try {
            if (googleMapLocation != null)
                googleMapLocation.startAGpsMonitor();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from starting the monitor turns into -1; a missing instance still
            // returns 0.
            iRet = -1;
        }
        return iRet;
    }


    public static int closeAGPS() {
        int iRet = 0;
        try {
            if (googleMapLocation != null)
                googleMapLocation.stopAGpsMonitor();
        } catch (Exception e) {
            iRet = -1;
        }
        return iRet;
    }

    /**
     * The flag is cleared first so the loop exits at its next check. The thread is interrupted so a
     * 30 s sleep ends early, and the join waits at most 5 s.
     */
    public void stopAGpsMonitor() {
        mIsAGpsMonitorThreadRunning = false;
        try {
            if ((mAGpsMonitorThread != null) && (mAGpsMonitorThread.isAlive())) {
                mAGpsMonitorThread.interrupt();
                mAGpsMonitorThread.join(5000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAGpsMonitorThread = null;
    }

    public void startAGpsMonitor() {
        stopAGpsMonitor();
        mIsAGpsMonitorThreadRunning = true;
        mAGpsMonitorThread = new Thread(new AGpsMonitorRunnable());
        mAGpsMonitorThread.start();
    }

    class AGpsMonitorRunnable implements Runnable {
        @Override
        public void run() {
            setNetWorkLocInfo();
            // The thread-identity check lets an older thread exit once startAGpsMonitor has
            // replaced the field with a newer thread, even while the flag is true again.
            while (mIsAGpsMonitorThreadRunning == true && Thread.currentThread() == mAGpsMonitorThread) {
                setNetWorkLocInfo();

                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    // An interrupt from stopAGpsMonitor lands here; the loop then rereads the flag
                    // and exits.
                    e.printStackTrace();
                }
            }
        }
    }

    private void setNetWorkLocInfo() {        // JSON 提取数据
        try {
            String str = KldNetWorkLocation.getNetWorkLoc();        // 获取网络定位数据
            // A null string leaves the stored location and the Baidu flag unchanged.
            if (str != null) {
                // 解析获取的JSON
                JSONObject status = new JSONObject(str);
                JSONObject location = status.getJSONObject("location");
                double x = location.getDouble("latitude");
                double y = location.getDouble("longitude");
                double accuracy = location.getDouble("accuracy");
                // Accuracy is cut to an int, e.g. 35.7 becomes 35; a missing key throws
                // JSONException before anything is set.
                KldLocationManager.mKldMan.setNetWorkLocationInfor(x, y, (int) accuracy);
                PositioningManager.IsOpenbaiduLocation = false;
            }
        } catch (JSONException e) {
            PositioningManager.IsOpenbaiduLocation = true;
            e.printStackTrace();
        }
    }

    public void freeAll() {

        mContext = null;
        mNetworkLocationManager = null;
        System.gc();
    }
}
