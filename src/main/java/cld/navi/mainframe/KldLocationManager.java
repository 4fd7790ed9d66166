/*
 * Bridges Android location services to a native navigation layer through the JNI methods declared
 * here. openGPS registers an NMEA listener, a GPS-status listener and a location listener, then
 * starts a one-second monitor thread. The NMEA listener passes the $GPGSA tail to the status
 * listener, which fills the parallel satellite arrays. The location listener forwards each
 * accepted fix and those arrays to native code and posts message 8 to MainActivity, and the
 * monitor posts the same message when fixes stop. A second thread polls KldNetWorkLocation for a
 * JSON network position, and getLatLong returns the GPS position once one is accepted, otherwise
 * the network position.
 */
package cld.navi.mainframe;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.cynolor.utils.CommonHelper;
import com.cynolor.utils.ShareMethod;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KldLocationManager {

  /**
   * Size of the four satellite arrays and upper clamp for mSvCount, so no write index can pass 31.
   */
  public static final int MAX_SATELLITE_NUM = 32;
  /**
   * A GPS fix older than this many milliseconds counts as stale: the monitor thread then posts on
   * its own, and the network listener forwards its fix.
   */
  private static final int MAX_LOCUPDATE_DELAY = 5000;
  /**
   * Satellite data older than this many milliseconds makes mIsSatInfoFill drop to false after its
   * next push to native code.
   */
  private static final int MAX_SATUPDATE_DELAY = 5000;
  /**
   * Minimum time between GPS updates passed to requestLocationUpdates as mMinTime.
   */
  private static final int MIN_LOCUPDATE_INTERVAL = 1000;
  /**
   * Static, so it is shared by every instance, and freeAll clears it for all of them.
   */
  private static Context mContext = null;
  /**
   * Points to the most recently constructed instance, because the constructor overwrites it each
   * time.
   */
  public static KldLocationManager mKldMan = null;
  /**
   * Starts at 1 and is rewritten on every getLatLong call that returns true.
   */
  public static long gpstype = 1;// 0:GPS经纬度 1:NETWORK经纬度
  /**
   * Lock object around the native setLocationInfor and setNetWorkLocationInfor calls made from the
   * two location listeners.
   */
  private String mLocSyn = "location Synchronized";
  /**
   * Both managers come from the same system service. freeAll nulls them, and getGPS, openGPS and
   * getAGPS fetch them again when they are null.
   */
  private LocationManager mGpsLocationManager = null;
  private LocationManager mNetworkLocationManager = null;
  private KldNetWorkLocation mKldNetWorkLocation = null;
  /**
   * Non-null only after openGPS has reached its provider assignment. closeGPS uses it to decide
   * whether there is anything to unregister.
   */
  private String mLocationProvider = null;
  private String mNtLocationProvider = null;
  private NetWorkLocationListener mNetWorkLocationListener = null;
  private NaviNmeaListener mNmeaListener = null;
  private NaviGPSStatusListener mGPSStatusListener = null;
  private NaviLocationListener mLocationListener = null;
  /**
   * Fields from mLatitude to mSpeed hold the last fix accepted by NaviLocationListener. mAccuracy
   * is also rewritten by getAccuracy and setBaiduLoc.
   */
  private double mLatitude = 0;
  private double mLongtitude = 0;
  private float mAccuracy = 0;
  private double mAltitude = 0;
  private float mBearing = 0;
  private long mTime = 0;
  private float mSpeed = 0;
  // 当前的卫星个数
  private int mSvCount = 0;
  /**
   * mPrns, mSnrs, mElev and mAzim are parallel arrays, and only indexes 0 to mSvCount-1 hold data
   * from the latest status event.
   */
  private int[] mPrns = null;
  private float[] mSnrs = null;
  private float[] mElev = null;
  private float[] mAzim = null;
  /**
   * These three masks keep their initial 0 in this class and are passed unchanged to
   * setSatelliteStatus.
   */
  private int mEphemerisMask = 0;
  private int mAlmanacMask = 0;
  private int mUsedInFixMask = 0;
  /**
   * getLatLong treats a 0 in either network coordinate as meaning no network position yet.
   */
  private double mNetLatitude = 0;
  private double mNetLongitude = 0;
  private long mNMinTime = 20000;
  private long MAX_AGPSUPDATE_DELAY = (long) 1000 * 60 * 1; // 超过60秒没有新位置更新则重新获取基站位置
  private long mMinTime = MIN_LOCUPDATE_INTERVAL;
  private float mMinDistance = 0;
  private boolean mIsAGpsMonitorThreadRunning = false;
  private Thread mAGpsMonitorThread = null;
  /**
   * Counts one-second ticks. It is not reset by startAGpsMonitor, so a restarted thread skips the
   * initial wait.
   */
  private long mAGpsMonitorCounter = 30;// 启动后等待30秒再检查AGPS更新
  /**
   * Set by setNetWorkLocInfo and by NetWorkLocationListener, and compared against
   * MAX_AGPSUPDATE_DELAY.
   */
  private long mLocLastAGpsUpdateTime = 0;

  // 判断卫星信息是否可用
  private boolean mIsSatInfoFill = false;
  /**
   * True when the latest processed fix carried a timestamp different from the previous one. It
   * gates the SNR-only satellite fallback.
   */
  private boolean mIsGpsTimeValid = false;

  private long mLocLastUpdateTime = 0; // 最近一次位置更新时间，单位：millisecond
  private long mSatLastUpdateTime = 0; // 最近一次卫星信息更新时间，单位：millisecond

  private Thread mGpsMonitorThread = null;
  private boolean mIsGpsMonitorThreadRunning = false;
  /**
   * The monitor thread decrements this once per second, and every fix resets it to 5, so staleness
   * checks start only after about five fix-free ticks.
   */
  private int mGpsMonitorCounter = 5;
  // 定位是否有效
  private boolean mIsGPSValide = false;
  /**
   * Set true by each successful network lookup.
   */
  private boolean mIsAGPSValide = false;

  /**
   * With a null context no location managers or network helper are created, but the arrays and
   * listeners are, and the instance still becomes mKldMan.
   */
  public KldLocationManager(Context context) {
    if (null != context) {
      mContext = context;
      mGpsLocationManager = (LocationManager) mContext
              .getSystemService(Context.LOCATION_SERVICE);
      mNetworkLocationManager = (LocationManager) mContext
              .getSystemService(Context.LOCATION_SERVICE);
      // 加强AGPS功能
      mKldNetWorkLocation = new KldNetWorkLocation(mContext);
    }

    mPrns = new int[MAX_SATELLITE_NUM];
    mSnrs = new float[MAX_SATELLITE_NUM];
    mElev = new float[MAX_SATELLITE_NUM];
    mAzim = new float[MAX_SATELLITE_NUM];

    mNmeaListener = new NaviNmeaListener();
    mGPSStatusListener = new NaviGPSStatusListener();
    mLocationListener = new NaviLocationListener();
    mNetWorkLocationListener = new NetWorkLocationListener();

    KldLocationManager.mKldMan = this;
  }

  // JNI声明
  public native void setLocationInfor(double latitude, double longtitude, double altitude,
                                      int accuracy, float bearing, long time, float speed);

  public native void setSatelliteStatus(int svCount, int prns[], float snrs[], float elev[],
                                        float azim[], int ephemerisMask, int almanacMask, int usedInFixMask);

  public native void setNetWorkLocationInfor(double Latitude, double Longtitude, int Accuracy);

  /**
   * Drops references and clears the GPS-monitor flag, so that loop exits within about a second.
   * closeGPS needs the managers and listeners nulled here, so it has to run before this.
   */
  public void freeAll() {
    mGpsMonitorThread = null;
    mIsGpsMonitorThreadRunning = false;
    mPrns = null;
    mSnrs = null;
    mElev = null;
    mAzim = null;

    mContext = null;

    mGpsLocationManager = null;
    mLocationProvider = null;

    mNetworkLocationManager = null;
    mNmeaListener = null;
    mGPSStatusListener = null;
    mLocationListener = null;
    mNetWorkLocationListener = null;
    System.gc();
  }

  // 对外提供AGPS接口 Start
  public int getAGPS() {

    // Fetches the manager again after freeAll has nulled it, which needs mContext to be non-null.
    if (null == mNetworkLocationManager) {
      mNetworkLocationManager = (LocationManager) mContext
              .getSystemService(Context.LOCATION_SERVICE);
    }

    boolean enable = mNetworkLocationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // Returns 0 when the network provider is enabled and -1 otherwise.
    return enable ? 0 : -1;

  }

  /**
   * Returns 0 once the AGPS monitor thread is started, or -1 if starting it throws.
   */
  public int openAGPS() {
    try {
      startAGpsMonitor();
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  public int closeAGPS() {
    try {
      stopAGpsMonitor();
    } catch (Exception e) {
      return -1;
    }

    return 0;
  }

  public void stopAGpsMonitor() {
    // Clearing the flag ends the AGPS loop after its current one-second sleep. The join waits up
    // to 5 seconds for that.
    mIsAGpsMonitorThreadRunning = false;

    try {
      if ((null != mAGpsMonitorThread) && mAGpsMonitorThread.isAlive()) {
        mAGpsMonitorThread.join(5000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    mAGpsMonitorThread = null;
  }

  public void startAGpsMonitor() {
    // Stopping first ensures this instance never runs two AGPS monitor threads at once.
    stopAGpsMonitor();

    mIsAGpsMonitorThreadRunning = true;
    mAGpsMonitorThread = new Thread(new AGpsMonitorRunnable());
    mAGpsMonitorThread.start();
  }

  /**
   * Expects JSON whose "location" object has latitude, longitude, accuracy and address.region.
   * Accuracy is truncated for native code, so 65.8 becomes 65. A JSONException leaves
   * mLocLastAGpsUpdateTime unchanged, so once the initial wait is over the monitor retries on
   * every tick.
   */
  private void setNetWorkLocInfo() {
    try {
      String result = KldNetWorkLocation.getNetWorkLoc();
      if (result != null) {
        JSONObject jsonObj = new JSONObject(result).getJSONObject("location");

        double latitude = jsonObj.getDouble("latitude");
        double longitude = jsonObj.getDouble("longitude");
        double accuracy = jsonObj.getDouble("accuracy");

        String address = (String) jsonObj.getJSONObject("address").get("region");
        // Passes the region string to ShareMethod.CheckRegion before the position is forwarded.
        ShareMethod.CheckRegion(address);

        Log.i("KLDLOGTAG",
                "latitude:" + latitude + " longitude:" + longitude
                        + " accuracy" + accuracy);

        KldLocationManager.this.setNetWorkLocationInfor(latitude, longitude,
                (int) accuracy);

        // This timestamp restarts the 60-second refresh interval of the AGPS monitor.
        mLocLastAGpsUpdateTime = System.currentTimeMillis();
        // 判断是否有了有效定位
        mNetLatitude = latitude;
        mNetLongitude = longitude;
        mIsAGPSValide = true;

      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // End

  // 对外提供GPS接口Start
  public int getGPS() {

    if (null == mGpsLocationManager) {
      mGpsLocationManager = (LocationManager) mContext
              .getSystemService(Context.LOCATION_SERVICE);
    }

    boolean enable = mGpsLocationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER);

    return enable ? 0 : -1;

  }

  /**
   * Returns 2 on success and 0 if any step throws. Listeners are added before
   * requestLocationUpdates so that status and NMEA data can arrive alongside the first fix.
   */
  public int openGPS() {
    try {
      if (null == mGpsLocationManager) {
        mGpsLocationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
      }
      mLocationProvider = LocationManager.GPS_PROVIDER;
      mGpsLocationManager.addNmeaListener(mNmeaListener);
      mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
      mGpsLocationManager.requestLocationUpdates(mLocationProvider, mMinTime,
              mMinDistance, mLocationListener);
      // Seeds the flag from the current provider state, so onProviderDisabled can report a loss
      // even when onProviderEnabled never fired.
      mLocationListener.mIsProviderEnable = mGpsLocationManager
              .isProviderEnabled(mLocationProvider);

      startGpsMonitor();
    } catch (Exception e) {
      return 0;
    }
    return 2;
  }

  /**
   * Always returns 0. The GPS monitor is stopped even if openGPS never succeeded.
   */
  public int closeGPS() {
    try {
      // 判断GPS开启成功后才执行CloseGPS
      if (mLocationProvider != null) {
        mGpsLocationManager.removeNmeaListener(mNmeaListener);
        mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
        mGpsLocationManager.removeUpdates(mLocationListener);
        mLocationProvider = null;
      }

      stopGpsMonitor();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Pads a one-digit PRN to two digits and reports whether that text occurs anywhere in the stored
   * $GPGSA tail. For example, PRN 5 becomes "05", which matches "05,12,,".
   */
  public boolean checkSatlliteStatus(int prn, String strGPGSA) {

    boolean iRet = false;

    String Prn = String.valueOf(prn);
    if (Prn.length() < 1) {
      iRet = false;
      return iRet;
    } else if (Prn.length() == 1) {
      Prn = "0" + Prn;
    }

    int iPos = strGPGSA.indexOf(Prn);
    if (-1 != iPos) {
      iRet = true;
    }

    return iRet;
  }

  // 对外提供GPS接口End

  // 监视Gps的线程

  public void stopGpsMonitor() {

    // 通知线程退出
    mIsGpsMonitorThreadRunning = false;

    try {
      if (null != mGpsMonitorThread && mGpsMonitorThread.isAlive()) {
        mGpsMonitorThread.join(5000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    mGpsMonitorThread = null;
  }

  public void startGpsMonitor() {

    // Stopping first ensures this instance never runs two GPS monitor threads at once.
    stopGpsMonitor();

    // 开始监视...
    mIsGpsMonitorThreadRunning = true;
    mGpsMonitorThread = new Thread(new GpsMonitorRunnable());
    mGpsMonitorThread.start();

  }

  // GPS定位有效时返回GPS经纬度，否则返回基站经纬度
  public boolean getLatLong(double[] out_LatLong) {
    if (mIsGPSValide) {
      out_LatLong[0] = mLatitude;
      out_LatLong[1] = mLongtitude;
      gpstype = 0;
    } else {
      if (mNetLatitude == 0 || mNetLongitude == 0) {
        return false;
      }
      out_LatLong[0] = mNetLatitude;
      out_LatLong[1] = mNetLongitude;
      gpstype = 1;
    }
    return true;
  }

  public static long getGpsType() {
    return gpstype;
  }

  /**
   * Returns 15 once any GPS fix has been accepted. Otherwise values outside 5 to 2000 are replaced
   * by 200: 0 or 3000 become 200, while 40 stays 40. The result is also written back into
   * mAccuracy.
   */
  public float getAccuracy() {
    if (mIsGPSValide) {
      mAccuracy = 15.0f;
    } else if (mAccuracy < 5.0f || mAccuracy > 2000.0f) {
      mAccuracy = 200.0f;
    }
    return mAccuracy;
  }

  /**
   * Stores an externally supplied network position and accuracy. Unlike setNetWorkLocInfo, it does
   * not update mIsAGPSValide or the AGPS timestamp.
   */
  public void setBaiduLoc(double latitude, double longtitude, float accuracy) {
    mNetLatitude = latitude;
    mNetLongitude = longtitude;
    mAccuracy = accuracy;
  }

  /**
   * Each one-second tick either counts mGpsMonitorCounter down or, once it is zero, checks for
   * stale fixes. Because mLocLastUpdateTime starts at 0, the first check after start always treats
   * the fix as stale.
   */
  class GpsMonitorRunnable implements Runnable {

    @Override
    public void run() {
      while (mIsGpsMonitorThreadRunning) {
        // 每隔5秒检测状态
        if (mGpsMonitorCounter > 0) {
          mGpsMonitorCounter--;
        } else {

          // 检查定位更新时间
          if ((System.currentTimeMillis() - mLocLastUpdateTime) > MAX_LOCUPDATE_DELAY) {
            // Clears MainActivity's flag, so NaviLocationListener ignores incoming fixes until the
            // flag is raised again.
            MainActivity.mIsGpsMsgProcess = false;

            // 检查卫星更新时间
            if (mIsSatInfoFill) {
              setSatelliteStatus(mSvCount, mPrns, mSnrs, mElev, mAzim,
                      mEphemerisMask, mAlmanacMask, mUsedInFixMask);
              // 超过5秒未更新卫星信息则认为不可用
              if ((System.currentTimeMillis() - mSatLastUpdateTime) > MAX_SATUPDATE_DELAY) {
                mIsSatInfoFill = false;
              }
            }

            // The same message that a processed fix posts, so MainActivity keeps receiving it even
            // with no GPS fix.
            MainActivity.mMainActivity.packAndSendMessage(
                    8, MainActivity.mMainActivity
                            .getAppThreadId(), MainActivity.mMainActivity
                            .getMainThreadId(), null);
          }

        }

        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Finds a $GPGSA sentence and reads the field after its second comma, the fix type. When that
   * field is not 1, it keeps everything after the third comma. For example,
   * "$GPGSA,A,3,05,12,,..." yields type 3 and stores "05,12,,...".
   */
  public class NaviNmeaListener implements GpsStatus.NmeaListener {

    public void onNmeaReceived(long timestamp, String nmea) {

      final String strGSVHeader = "$GPGSA";
      final String strSpeartor = ",";
      if (MainActivity.mMainActivity.getstartGPSLog() == 1) {
        CommonHelper.GPSLog(nmea, true);
      }
      int iBegin = nmea.indexOf(strGSVHeader);
      if (-1 != iBegin) {
        int iEnd = nmea.indexOf("\r\n", iBegin);
        if (-1 != iEnd && iEnd > iBegin) {

          String strGSVLine = nmea.substring(iBegin, iEnd);
          if (strGSVLine.startsWith(strGSVHeader)) {
            int iIndex = strGSVLine.indexOf(strSpeartor, 0);
            // The +1 moves past the second comma, so iBegin points at the first character of the
            // fix-type field.
            iBegin = strGSVLine.indexOf(strSpeartor, iIndex + 1) + 1;
            if (-1 != iBegin) {
              iEnd = strGSVLine.indexOf(strSpeartor, iBegin);
              if (-1 != iEnd && iEnd > iBegin) {
                String strLocType = strGSVLine.substring(iBegin, iEnd);
                int iLocType = Integer.valueOf(strLocType).intValue();
                if (iLocType != 1) {
                  String strGPGSA = strGSVLine.substring(iEnd + 1);
                  if (null != mGPSStatusListener) {
                    mGPSStatusListener.setNmeaData(strGPGSA);
                  }
                }
              }
            }
          }
        }
      }

    }

  }

  /**
   * Holds the latest $GPGSA tail from NaviNmeaListener until one satellite-status event consumes
   * it.
   */
  public class NaviGPSStatusListener implements GpsStatus.Listener {

    private String mNmeaData = "";

    void setNmeaData(String strNmeaData) {
      mNmeaData = strNmeaData;
    }

    /**
     * Chooses satellites in up to three passes: PRNs listed in $GPGSA, else satellites used in the
     * fix that have positive SNR, and as a fallback any satellite with positive SNR.
     */
    public void onGpsStatusChanged(int event) {
      switch (event) {
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
          // 当前卫星状态改变
          if (null != mGpsLocationManager) {
            int i = 0;
            int itotalsatNum = 0;
            int iSatType = 0;
            GpsStatus gs = mGpsLocationManager.getGpsStatus(null);
            // 当前环境最多支持多少颗卫星
            mSvCount = gs.getMaxSatellites();
            // Clamps the count to the array size, so a reported maximum of 50 becomes 32.
            mSvCount = mSvCount < MAX_SATELLITE_NUM ? mSvCount : MAX_SATELLITE_NUM;

            if (mSvCount > 0) {
              // 获取搜索到的卫星列表.
              Iterator<GpsSatellite> iterator = gs.getSatellites().iterator();
              if (iterator != null) {
                if (mNmeaData.length() > 0) {
                  iSatType = 1;
                  while (iterator.hasNext()) {
                    // itotalsatNum counts every satellite visited, including one reached when the
                    // arrays are already full, and is only written to the log.
                    ++itotalsatNum;
                    if (i >= MAX_SATELLITE_NUM) {
                      break;
                    }
                    GpsSatellite gpsSat = iterator.next();
                    boolean wusedInFix = checkSatlliteStatus(gpsSat.getPrn(), mNmeaData);
                    if (wusedInFix) {
                      mPrns[i] = gpsSat.getPrn();
                      mSnrs[i] = gpsSat.getSnr();
                      mElev[i] = gpsSat.getElevation();
                      mAzim[i] = gpsSat.getAzimuth();
                      i++;
                    }
                  }
                  // Emptying the string means the next event uses the NMEA path only if a fresh
                  // $GPGSA sentence has arrived in between.
                  mNmeaData = "";
                } else {
                  // 卫星用于定位且信噪比大于0则认为卫星可用

                  {
                    iSatType = 2;
                    while (iterator.hasNext()) {
                      ++itotalsatNum;
                      if (i >= MAX_SATELLITE_NUM) {
                        break;
                      }
                      GpsSatellite gpsSat = iterator.next();

                      if (gpsSat.usedInFix() && gpsSat.getSnr() > 0) {
                        mPrns[i] = gpsSat.getPrn();
                        mSnrs[i] = gpsSat.getSnr();
                        mElev[i] = gpsSat.getElevation();
                        mAzim[i] = gpsSat.getAzimuth();
                        i++;
                      }
                    }

                  }//end check usedInFix
                }//end check if NmeaData leng > 0
              }//end check iterator != null
              // A fresh iterator is needed because the passes above may have consumed the first
              // one.
              iterator = gs.getSatellites().iterator();
              // 按照卫星信噪比判断卫星是否可用，此处作为补充
              if (iterator != null) {
                // This fallback runs when fewer than 3 satellites were kept and a fix with a new
                // timestamp arrived within 3 seconds. It restarts at index 0, so 2 used-in-fix
                // satellites can become 6 that have positive SNR.
                if (i < 3) {
                  if (((System.currentTimeMillis() - mLocLastUpdateTime) < 3000)
                          && mIsGpsTimeValid) {
                    i = 0;
                    itotalsatNum = 0;
                    iSatType = 3;
                    while (iterator.hasNext()) {
                      ++itotalsatNum;
                      if (i >= MAX_SATELLITE_NUM) {
                        break;
                      }
                      GpsSatellite gpsSat = iterator.next();
                      if (gpsSat.getSnr() > 0) {
                        mPrns[i] = gpsSat.getPrn();
                        mSnrs[i] = gpsSat.getSnr();
                        mElev[i] = gpsSat.getElevation();
                        mAzim[i] = gpsSat.getAzimuth();
                        i++;
                      }
                    }
                  }
                }
              }
            }
            // The final count is the smaller of the stored entries and the clamped maximum, e.g.
            // min(6, 32) = 6.
            mSvCount = (i < mSvCount) ? i : mSvCount;
            // Marks the arrays fresh even when no satellite was kept, so native code can receive a
            // count of 0.
            mIsSatInfoFill = true;
            mSatLastUpdateTime = System.currentTimeMillis();
            if (MainActivity.mMainActivity.getstartGPSLog() == 1) {
              CommonHelper.GPSLog("[onGpsStatusChanged] iTotalSatNum: "
                      + itotalsatNum + ", mSvCount: " + mSvCount
                      + ", iSatType: " + iSatType + "\r\n", true);
            }
          }
          break;
        case GpsStatus.GPS_EVENT_FIRST_FIX:
          break;

        default:
          break;
      }
    }
  }

  /**
   * Turns Android fixes into native calls and message 8, paced by MainActivity.mIsGpsMsgProcess.
   */
  public class NaviLocationListener implements LocationListener {

    private boolean mIsProviderEnable = false;

    NaviLocationListener() {

    }

    public void onLocationChanged(Location location) {
      // 如果数据满头，则刷新当前的位置信息
      if (MainActivity.mMainActivity.getstartGPSLog() == 1) {
        CommonHelper.GPSLog("[onLocationChanged]\r\n", true);
        CommonHelper.GPSLog("Lat:" + String.valueOf(location.getLatitude())
                + ",Lon:" + String.valueOf(location.getLongitude()) + ",hasA:"
                + String.valueOf(location.hasAltitude()) + ",Alt:"
                + String.valueOf(location.getAltitude()) + ",hasB:"
                + String.valueOf(location.hasBearing()) + ",Bea:"
                + String.valueOf(location.getBearing()) + ",hasS:"
                + String.valueOf(location.hasSpeed()) + ",Speed:"
                + String.valueOf(location.getSpeed()) + ",Acc:"
                + String.valueOf(location.getAccuracy()) + ",Time:"
                + String.valueOf(location.getTime()) + "\r\n", true);
      }

      // 判断线程是否超时
      mGpsMonitorCounter = 5;

      // The flag is cleared before the fix is processed, so one fix is handled each time the flag
      // is raised. Fixes that arrive while it is false are dropped.
      if (MainActivity.mIsGpsMsgProcess) {
        // 线程同步....
        MainActivity.mIsGpsMsgProcess = false;
        if (mTime != location.getTime()) {
          mIsGpsTimeValid = true;
        } else {
          mIsGpsTimeValid = false;
        }
        mTime = location.getTime();
        mLatitude = location.getLatitude();
        mLongtitude = location.getLongitude();
        // Missing optional fields become 0, and accuracy is truncated to an int for native code,
        // so 7.9 becomes 7.
        mAccuracy = (location.hasAccuracy() ? location.getAccuracy() : 0);
        mAltitude = (location.hasAltitude() ? location.getAltitude() : 0);
        mBearing = (location.hasBearing() ? location.getBearing() : 0);
        mSpeed = (location.hasSpeed() ? location.getSpeed() : 0);

        synchronized (mLocSyn) {
          KldLocationManager.this.setLocationInfor(mLatitude, mLongtitude,
                  mAltitude, (int) mAccuracy, mBearing, mTime, mSpeed);
        }

        // 卫星信息可用
        if (mIsSatInfoFill) {
          KldLocationManager.this.setSatelliteStatus(mSvCount, mPrns, mSnrs,
                  mElev, mAzim, mEphemerisMask, mAlmanacMask, mUsedInFixMask);
          // 超过5秒未更新..不再是可用状态
          if ((System.currentTimeMillis() - mSatLastUpdateTime) > MAX_SATUPDATE_DELAY) {
            mIsSatInfoFill = false;
          }
        }

        mLocLastUpdateTime = System.currentTimeMillis();
        MainActivity.mMainActivity.packAndSendMessage(
                8, MainActivity.mMainActivity
                        .getAppThreadId(), MainActivity.mMainActivity
                        .getMainThreadId(), null);
        // Once set, only onProviderDisabled clears this, so getLatLong keeps preferring the last
        // GPS position.
        mIsGPSValide = true;
      }

    }

    public void onProviderDisabled(String provider) {
      // Only reports loss of the provider if it was seen enabled on this listener first.
      // Message 9 carries 8 bytes: the size (8) at offset 0 and the kind (1) at offset 4.
      if (mIsProviderEnable) {
        int iMsgKind = 1;
        int iSize = 8;
        byte[] iParam = new byte[iSize];
        CommonHelper.int2byte(iSize, iParam, 0);
        CommonHelper.int2byte(iMsgKind, iParam, 4);
        MainActivity.mMainActivity.packAndSendMessage(
                9, MainActivity.mMainActivity
                        .getAppThreadId(), MainActivity.mMainActivity
                        .getMainThreadId(), iParam);
        iParam = null;
        mIsGPSValide = false;
      }
    }

    public void onProviderEnabled(String provider) {
      // Needed so a later onProviderDisabled call will report the loss.
      mIsProviderEnable = true;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
  }

  /**
   * Forwards network fixes to native code only while GPS is stale. It keeps the last raw values in
   * its own fields, starting with an accuracy of 500.
   */
  public class NetWorkLocationListener implements LocationListener {

    private double latitude = 0;
    private double longtitude = 0;
    private double accuracy = 500;

    public void onLocationChanged(Location location) {
      latitude = location.getLatitude();
      longtitude = location.getLongitude();
      accuracy = location.getAccuracy();

      // Accepts only positive latitude and longitude and accuracy below 1500. For example,
      // latitude -33 or accuracy 2000 is dropped without updating any timestamp.
      if (latitude > 0 && longtitude > 0 && accuracy < 1500) {
        // 记录基站定位更新时间
        mLocLastAGpsUpdateTime = System.currentTimeMillis();

        // GPS超过5秒未更新时才使用基站位置
        if (mLocLastAGpsUpdateTime - mLocLastUpdateTime > MAX_LOCUPDATE_DELAY) {
          synchronized (mLocSyn) {
            KldLocationManager.this.setNetWorkLocationInfor(latitude,
                    longtitude, (int) accuracy);
          }
        }
      }
    }

    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  }

  /**
   * Fetches a network position once immediately, then waits mAGpsMonitorCounter one-second ticks.
   * After that it fetches again on any tick where more than 60 seconds have passed since the last
   * network update.
   */
  class AGpsMonitorRunnable implements Runnable {

    @Override
    public void run() {

      // 启动的时候立即从基站获取自己的位置
      setNetWorkLocInfo();

      while (mIsAGpsMonitorThreadRunning) {
        // 启动后先等待30秒

        if (mAGpsMonitorCounter > 0) {
          mAGpsMonitorCounter--;
        } else {
          // 超过60秒没有更新则重新获取
          if ((System.currentTimeMillis() - mLocLastAGpsUpdateTime) > MAX_AGPSUPDATE_DELAY) {
            setNetWorkLocInfo();
          }
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

    }
  }

} // End of class
