/*
 * Tracks the device location for the navigation app. start registers a CldLocationChangeListener
 * with CldLocationManager. That listener's callbacks store the latest latitude/longitude, the
 * network kcode and speed statistics in static fields; they also re-centre the map for network
 * fixes and feed GPS fixes and satellite data into the HPLocAPI queue. The static getters turn
 * this shared state into world points, district IDs, GPS signal summaries and validity checks, and
 * fall back to the BlueGPS device or the engineering-mode GPS emulator when the system GPS is not
 * valid. All state is static and shared by every caller, and map-related handling waits until
 * NaviAppBL reports the map is initialised.
 */
package com.belbetra.cm.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CldDialogActivity;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.cldbluegps.BlueGpsLocationUtil;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine.HPIntResult;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPSysTime;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPLocAPI;
import hmi.packages.HPLocAPI.HPLocCurrentPosition;
import hmi.packages.HPLocAPI.HPLocData;
import hmi.packages.HPLocAPI.HPLocGpsData;
import hmi.packages.HPLocAPI.HPLocGpsMsgParams;
import hmi.packages.HPLocAPI.HPLocGpsSatellite;
import hmi.packages.HPLocAPI.HPLocGpsSatelliteItem;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSGetNearestInfoInterface;
import hmi.packages.HPSysEnv;

import java.util.Calendar;
import java.util.HashMap;

public class CldLocator {
    /**
     * Cached world position. getLocationPosition fills it lazily and returns this same instance,
     * so a caller that modifies the returned point changes the cache.
     */
    private static HPWPoint mLocPostion   = new HPWPoint();
    /**
     * Set only by location type 2 fixes through CldAppUtilJni.convert2kcode. While non-null,
     * getLocationPosition derives the world point from it instead of from latitude/longitude.
     */
    private static String mLocKCode       = null;
    /** 本次启动定位的开始时间 **/
    private static long    mlLocStartTime = 0;
    /** 网络定位时长 **/
    private static long    mlLocNetTime   = 0;
    /** GPS连接时长 **/
    private static long    mlLocGPSTime   = 0;

    /**
     * Time of the last district lookup request in recordLoc4RegionMsg. It is set when the request
     * is sent, not when it succeeds.
     */
    private static long    m_lRecordTime  = 0;

    /**
     * Latest latitude in degrees, from a network fix or a valid GPS fix. 0 means no fix yet, which
     * getLocationPos and getLocationPosition treat as no position.
     */
    private static double  mLatitude      = 0.0;
    private static double  mLongtitude    = 0.0;

    /**
     * While true, promptGpsSwitch checks the GPS setting. It clears this before showing its
     * dialog, so the prompt appears once until enableCheckGpsSwitch(true) is called.
     */
    private static boolean mNeedCheckGpsSwitch = true;
    /** 为false时跳过一次地图回中 **/
    private static boolean mEnableAGps = true;
    
    /**
     * Becomes true once the user has answered the GPS prompt or no prompt was needed. Within this
     * class it is only ever set to true.
     */
    private static boolean isClickGpsTips = false;
    
    /**
     * Running speed statistics in km/h, updated by valid GPS fixes in onLocationChange and read by
     * getGpsPosInfo as the average speed.
     */
    private static double mAvgSpeed = 0.0, mTotalSpeed = 0.0;
    private static int mTotalSpeedNum = 0;

    /**
     * Last known district ID. It is returned unchanged whenever no district lookup can be made.
     */
    private static int mLocDistrictID = 440300;
    /**
     * Position of the last successful district lookup. recordLoc4RegionMsg compares against it to
     * skip lookups after small moves.
     */
    private static HPWPoint mLastLocPos = new HPWPoint();

    /**
     * Each call installs a new listener, whose constructor replaces the static location data
     * shared by all listeners, then starts location updates and restarts the first-fix timing
     * baseline.
     */
    public static void start(Context ctx) {
        CldLocationManager locMgr = CldLocationManager.getInstance();
        locMgr.setLocationListener(new CldLocationChangeListener());
        locMgr.setProductName("示例导航应用");
        locMgr.setContext(ctx);
        
        // Bd location stays enabled only when the server switch read by isBdLocSwitchOpen is on;
        // otherwise it is turned off before location starts.
        if (!isBdLocSwitchOpen())
        {
            locMgr.enableBdLocation(false);
        }

        locMgr.startLocation();

        // Baseline for the first-fix durations that onLocationChange measures for network and GPS.
        mlLocStartTime = System.currentTimeMillis();

        CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
		cldBlueGps.initPioneerBlueGPSStauts();
        // A BlueGPS status of 1 switches location input to the external device and starts its link
        // check timer.
        if (1 == cldBlueGps.GetioneerBlueGPSStauts())
        {
        	CldLog.i("------ cldBlueGps link-------------------="+cldBlueGps.getExtDeviceConnectionStatus());
            BlueGpsLocationUtil.EnableLocationByBlueGPS();
            BlueGpsLocationUtil.StartCheckLinkTimer();
        }
    }

    /**
     * Only stops the location manager. Cached positions, first-fix times and speed statistics are
     * kept.
     */
    public static void stop() {
        CldLocationManager locMgr = CldLocationManager.getInstance();
        locMgr.stopLocation();

    }

    public static boolean ismNeedCheckGpsSwitch() {
        return mNeedCheckGpsSwitch;
    }

    /** GPS开关未开时错误提示 **/
    public static void promptGpsSwitch() {
    	
        // Acts only while the check is enabled and GPS is off. The flag is cleared before the
        // dialog is posted, so repeated calls don't stack dialogs. The current context must be an
        // Activity, because the dialog is posted through runOnUiThread.
        if (mNeedCheckGpsSwitch) {
            boolean bok = CldLocationManager.getInstance().isGpsEnabled();
            if (!bok) {
                mNeedCheckGpsSwitch = false;
                final Context context = NaviAppCtx.getCurrentContext();
                final Resources resources = context.getResources();
                Activity act = ((Activity)context);
                act.runOnUiThread(new Runnable(){
                    public void run() {
                        CldCustomDialogUtil.showDialog(context,resources.getString(R.string.common_selected_content_setgps),60,new HMIModeUtils.OnAlertSelectId(){
                            public void onDialogItemClick(int dialogType, int whichButton) {
                                /** 确定后，转到设置界面 */
                                if (whichButton == 0) {
                                    // Button 0 opens the system location source settings. The tips
                                    // flag is set before launching, so it holds even if the launch
                                    // fails.
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                    	CldLocator.setClickGpsTips(true);
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        // When no activity handles the location settings screen,
                                        // the general settings page is tried instead; a second
                                        // failure is ignored.
                                        intent.setAction("android.settings.SETTINGS");
                                        try {
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                else{
                                	// Any other button also counts as answering the prompt. It
                                	// then sends message 10083 to mode A1 when the cloud
                                	// destination needs a sync prompt and no CldDialogActivity
                                	// dialog is showing.
                                	CldLocator.setClickGpsTips(true);
                                	if(CldCloudDestination.getInstance().isNeedsynchPrompty()&&!CldDialogActivity.isShowingDialog)
                                		CldModeA1.mode_A1.sendEmptyMessage(10083);
                                }
                            }
                        });
                    }
                });
            }
        } else {
        	// With the check disabled no prompt is shown, so the tips count as handled. When the
        	// check is enabled but GPS is on, neither branch runs and the flag is left unchanged.
        	CldLocator.setClickGpsTips(true);
        }
    }

    /**
     * Reports a timeout for each source that has no first fix yet but is available: GPS when
     * enabled, network when connected. Nothing is sent when both sources have reported or the
     * unready ones are off. Exceptions are only printed.
     */
    public static void reportLocStatus() {
        try {
            if (0 == mlLocGPSTime || 0 == mlLocNetTime) {
                boolean bToReport = false;
                HashMap<String, String> evtParam = new HashMap<String, String>();
                if (0 == mlLocGPSTime) {
                    boolean bopen = CldLocationManager.getInstance().isGpsEnabled();
                    if (bopen) {
                        evtParam.put("CMLOC_TIME_GPS", "timeout");
                        bToReport = true;
                    }
                }

                if (0 == mlLocNetTime) {
                    boolean bopen = NaviAppUtil.isNetConnected();
                    if (bopen) {
                        evtParam.put("CMLOC_TIME_NET", "timeout");
                        bToReport = true;
                    }
                }
                if (bToReport) {
                    NaviAppUtil.onUmengEvent("CMLOC_TIME", evtParam);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {longitude, latitude} in degrees, in that order. It returns null while latitude is
     * exactly 0.
     */
    public static double[] getLocationPos() {
        double[] pos = null;
        if (0 != mLatitude) {
            pos = new double[] { mLongtitude, mLatitude };
        }
        return pos;
    }

    /**
     * Looks up the district at the current world position with a radius argument of 200 and caches
     * the result. Without a district file or a position it returns the cached value, which is
     * 440300 until a lookup succeeds.
     */
    public static int getLocationDistrictID() {
        if (NaviAppCtx.isDistrictFileExist()) {
            HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
            HPWPoint pos = getLocationPosition();
            if (pos != null) {
                HPLongResult ret = new HPLongResult();
                pPOISearchApi.getDistrictIDByCoord(pos, 200, ret);
                mLocDistrictID = ret.getData();
            }
        }

        return mLocDistrictID;
    }

    /**
     * Reuses the cached point once its X is positive, so later fixes don't change it; only
     * setLocationPosition does. Otherwise it builds the point from the last fix: through
     * kCodeToWorld when a kcode exists, else through covertWGS84 with a fixed altitude argument of
     * 50. It returns null while latitude is not positive. The local variable shadows the static
     * field, hence the CldLocator qualifier on the cache.
     */
    public static HPWPoint getLocationPosition() {
        HPWPoint mLocPostion;
        if (CldLocator.mLocPostion.getX() > 0) {
            mLocPostion = CldLocator.mLocPostion;
        } else {
            if (mLatitude > 0) {
                if (null == mLocKCode) {
                    long[] locPos = NaviAppUtil.covertWGS84(mLatitude, mLongtitude, 50);
                    CldLocator.mLocPostion.setX(locPos[0]);
                    CldLocator.mLocPostion.setY(locPos[1]);
                } else {
                    HPWPoint p = NaviAppCtx.getHPSysEnv().getCommonAPI().kCodeToWorld(mLocKCode);
                    CldLocator.mLocPostion.setX(p.getX());
                    CldLocator.mLocPostion.setY(p.getY());
                }

                mLocPostion = CldLocator.mLocPostion;
            } else {
                mLocPostion = null;
            }
        }
        return mLocPostion;
    }
    /**
     * Copies the coordinates into the cached point instead of keeping the caller's object. Null is
     * ignored.
     */
    public static void setLocationPosition(HPWPoint postion) {
        if (null != postion) {
            mLocPostion.setX(postion.getX());
            mLocPostion.setY(postion.getY());
        }
    }

    /**
     * Throttles asynchronous district lookups. A request is sent when 60 s have passed since the
     * last request, or when the position has moved 33000 or more on either axis from the last
     * successful lookup. Example: 30 s after a request, a move of 10000 in X and 5000 in Y sends
     * nothing, while a move of 40000 in X sends a request at once.
     */
    public static void recordLoc4RegionMsg() {
        final HPWPoint pnt = CldLocator.getLocationPosition();
        if (pnt != null) {
            boolean bTooClose = false;
            if (Math.abs(mLastLocPos.getX() - pnt.getX()) < 33000 && Math.abs(mLastLocPos.getY() - pnt.getY()) < 33000) {
                bTooClose = true;
            }
            long time = System.currentTimeMillis();
            if ((time - m_lRecordTime) >= 60 * 1000 || !bTooClose) {
                m_lRecordTime = time;
                HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
                pPOISearchApi.asyncGetDistrictIDByCoord(pnt, 20, new HPPSGetNearestInfoInterface() {
                    public void OnGetNearestInfo(int lRet, int ulParam, String out_puiName, int lDistrictID) {
                        // Only a non-negative result saves the point and district ID to settings,
                        // updates the cached district and moves the reference point. After a
                        // failure the next call still compares against the old reference point.
                        if (lRet >= 0) {
                            CldSetting.put("regmsg_x", pnt.getX());
                            CldSetting.put("regmsg_y", pnt.getY());
                            CldSetting.put("regmsg_id", lDistrictID);
                            CldLocator.mLocDistrictID = lDistrictID;
                            mLastLocPos.setX(pnt.getX());
                            mLastLocPos.setY(pnt.getY());
                        }
                    }
                }, 1010);
            }
        }
    }

    /**
     * Passing false makes the next network fix in mode A1 skip one map re-centre. onLocationChange
     * then sets the flag back to true.
     */
    public static void enableAGps(boolean enable) {
        mEnableAGps = enable;
    }

    public static void enableCheckGpsSwitch(boolean enable) {
        mNeedCheckGpsSwitch = enable;
    }

    /**
     * GPS quality snapshot built by getGpsPosInfo. iSigStrn ranges from 1 to 100 and iSatNum is
     * capped at 12.
     */
    public static class GPSInfo {

        public HPSysTime time   = null; /** 定位时间 */
        public double    dSpeed = 0.0;  /** 速度，公里每小时 */
        public double    dAvgSpeed = 0.0; /** 平均速度 */
        public int       iSatNum = 0;   /** GPS定位的卫星数目 */
        public int       iSigStrn = 0;  /** 信号强度 */
    }

    /**
     * Position snapshot from getGpsPosInfo. Every returned instance has gpsInfo set; direction,
     * cell ID and road ID stay 0 when HPLocAPI has no current position.
     */
    public static class GPSPosInfo {

        public int  x;          /** KMicro */
        public int  y;          /** KMicro */
        public int  z;          /** 海拔 */
        public short nDirection; /** 角度 */
        public GPSInfo gpsInfo;
        public long lCellId;
        public long lRoadUId;   /** 当前道路ID */
    }


    /**
     * Returns null whenever getGpsPosInfo has no valid fix.
     */
    public static GPSInfo getGpsInfo() {
    	GPSPosInfo gpsPos = getGpsPosInfo();
    	return gpsPos != null ? gpsPos.gpsInfo : null;
    }
    
    /**
     * Reads the last fix from HPLocAPI when the system GPS is valid, the BlueGPS status is
     * non-zero or the GPS emulator is on. It returns null unless the GPRMC flag is 1.
     */
    public static GPSPosInfo getGpsPosInfo() {
        GPSPosInfo gpsPosInfo = null;
        if (CldLocationManager.getInstance().isGpsValid()
        		|| CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts() != 0
        		|| EngineeringModeUtil.isGpsEmu()) {
	        /** 通过HPApi获取当前位置信息 */
	        HPLocAPI pLocApi = NaviAppCtx.getHPSysEnv().getLocAPI();
	        HPIntResult out_piValidSatellites = new HPIntResult();
	        HPIntResult out_pblGPRMC = new HPIntResult();
	        HPSysTime out_pDatetime = new HPSysTime();
	        HPLocGpsSatellite out_pGpsSatellite = new HPLocGpsSatellite();
	        HPLocGpsMsgParams out_pGPS = new HPLocGpsMsgParams();
	        pLocApi.getLastInfo(out_piValidSatellites, out_pblGPRMC, out_pDatetime, out_pGpsSatellite, out_pGPS, null);
	        // 如果当前定位有效
	        if (out_pblGPRMC.getData() == 1) {
	            gpsPosInfo = new GPSPosInfo();
	            gpsPosInfo.gpsInfo = new GPSInfo();
	            HPLocGpsData gpsData = out_pGPS.getLocator();
	            // Inverse of the scale that inflateLocation writes with: 10 m/s is stored as
	            // 69978, and 69978 / 3600 * 1.852 gives about 36.0 km/h.
	            gpsPosInfo.gpsInfo.dSpeed =  (gpsData.getGPSSpeed() / 3600.0) * 1.852; // kn转换成km/h
	            gpsPosInfo.gpsInfo.iSatNum = gpsData.getSatelliteNum();
	            // Capped at 12, the same limit inflateGpsSatellite applies.
	            gpsPosInfo.gpsInfo.iSatNum = gpsPosInfo.gpsInfo.iSatNum < 12 ? gpsPosInfo.gpsInfo.iSatNum : 12;
	            // onLocationChange returns early in emulator mode and never updates mAvgSpeed
	            // there, so emulator fixes use the emulator clock and report the current speed as
	            // the average.
	            if(EngineeringModeUtil.isGpsEmu()){
	            	gpsPosInfo.gpsInfo.time = CldGpsEmulator.getGpsTime();
	            	gpsPosInfo.gpsInfo.dAvgSpeed = gpsPosInfo.gpsInfo.dSpeed;
	            }
	            else{
	            	gpsPosInfo.gpsInfo.time = out_pDatetime;
	            	gpsPosInfo.gpsInfo.dAvgSpeed = mAvgSpeed;
	            }
	            // Fewer than 6 satellites scale linearly: 3 gives 300/6+1 = 51, 5 gives 84 and 0
	            // gives 1.
	            if (gpsPosInfo.gpsInfo.iSatNum < 6) {
	                gpsPosInfo.gpsInfo.iSigStrn = (gpsPosInfo.gpsInfo.iSatNum * 100 / 6 + 1);
	            } else if (gpsPosInfo.gpsInfo.iSatNum <= 9) {
	                HPLocGpsSatelliteItem[] items = out_pGpsSatellite.getItems();
	                int iTotalRate = 0;
	                for (int i = 0; i < gpsPosInfo.gpsInfo.iSatNum; i++) {
	                    int iRate = items[i].getNSRate();
	                    if (iRate >= 80) {
	                        iRate = 80;
	                    }
	                    iTotalRate += iRate;
	                }
	                int iRate = 240;
	                if (iTotalRate >= iRate) {
	                    gpsPosInfo.gpsInfo.iSigStrn = 100;
	                } else {
	                    gpsPosInfo.gpsInfo.iSigStrn = (84 + (iTotalRate * 16 / iRate));
	                }
	            } else {
	                gpsPosInfo.gpsInfo.iSigStrn = 100;
	            }
	            gpsPosInfo.x = gpsData.getX();
	            gpsPosInfo.y = gpsData.getY();
	            gpsPosInfo.z = gpsData.getZ();
	            HPLocCurrentPosition pos = pLocApi.getCurrentPosition();
	            if (pos != null) {
	                // Turns the heading by 270 degrees, modulo 360: 90 becomes 0 and 0 becomes
	                // 270.
	                gpsPosInfo.nDirection = (short) ((pos.getDirection() + 270) % 360);
	                gpsPosInfo.lCellId = pos.getCellID();
	                gpsPosInfo.lRoadUId = pos.getlUID();
	            }
	        }
        }
        return gpsPosInfo;
    }

    /**
     * Valid whenever the system GPS is valid. Otherwise it reaches the HPLocAPI GPRMC check only
     * when the emulator is on, or when the BlueGPS status is non-zero and a device is connected.
     */
    public static boolean isGpsValid() {
        boolean bok = false;
        bok = CldLocationManager.getInstance().isGpsValid();
        if (!bok) {	
            if(0 == CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts() && !EngineeringModeUtil.isGpsEmu())
            	return false;
            if(!EngineeringModeUtil.isGpsEmu() && null == CldPioneerBlueGPS.getInstance().getConnectedDevice())
            	return false;
            /** 通过HPApi获取当前位置信息 */
            HPLocAPI pLocApi = NaviAppCtx.getHPSysEnv().getLocAPI();
            HPIntResult out_piValidSatellites = new HPIntResult();
            HPIntResult out_pblGPRMC = new HPIntResult();
            HPLocGpsSatellite out_pGpsSatellite = new HPLocGpsSatellite();
            pLocApi.getLastInfo(out_piValidSatellites, out_pblGPRMC, null, out_pGpsSatellite, null, null);
            // 如果当前定位有效
            if (out_pblGPRMC.getData() == 1) {
                bok = true;
            }
        }
        return bok;
    }

    /**
     * True when the location manager reports any valid location; otherwise the result falls back
     * to isGpsValid.
     */
    public static boolean isLocationValid() {
        boolean bLocValid = CldLocationManager.getInstance().isLocationValid();
        if (!bLocValid) {
            return isGpsValid();
        }
        return true;
    }
    
    /**
     * Only a server switch value of exactly 1 counts as open.
     */
    private static boolean isBdLocSwitchOpen(){
        return (1 == CldKConfigAPI.getInstance().getSvrSwitch(9));
    }

	public static boolean isClickGpsTips() {
		return isClickGpsTips;
	}

	public static void setClickGpsTips(boolean isClickGpsTips) {
		CldLocator.isClickGpsTips = isClickGpsTips;
	}

    /** GPS 更新事件监听接口 */
    public static class CldLocationChangeListener implements ICldLocationChangeListener {

        /**
         * Static even though each constructor sets it. Every new listener, including one per start
         * call, replaces the instance that all listeners then fill and queue.
         */
        private static HPLocData        mLocData        = null;


        /**
         * Attached to mLocData as its location signal in the constructor.
         */
        private HPLocGpsMsgParams mGpsMsgParams = null;

        /**
         * Satellite list filled by onSatelliteStatusChange and sent with each GPS fix through
         * addData2Queue.
         */
        private HPLocGpsSatellite mLocGpsSatellite = null;
    	private HPLocAPI mLocator = null;
    	private HPSysEnv mSysEnv = null;

        /**
         * Location types 0 and 2 are handled as network fixes and any other type as a GPS fix.
         * Updates are ignored entirely in emulator mode and while a route is being planned or
         * replanned. Any exception is printed and that update is dropped.
         */
        public void onLocationChange(int locType, double latitude, double longtitude, int accuracy, double altitude,
                float bearing, long time, float speed) {
            try {
            	if(EngineeringModeUtil.isGpsEmu() || HMIMapSurround.isPlaningRoute() || HMIMapSurround.isReplaningRoute())
            		return;
                /** 如果是网络定位 */
                if (locType == 0 || locType == 2) {

                    // On the first network fix only, this records the time since start and reports
                    // it once as CMLOC_TIME_NET.
                    if (0 == mlLocNetTime) {
                        mlLocNetTime = System.currentTimeMillis() - mlLocStartTime;
                        HashMap<String, String> evtParam = new HashMap<String, String>();
                        evtParam.put("CMLOC_TIME_NET", HMICoreRecall.getElapsedTimeDes(mlLocNetTime));
                        NaviAppUtil.onUmengEvent("CMLOC_TIME", evtParam);
                    }
                    // Type 2 fixes also get a kcode, which getLocationPosition and the re-centre
                    // below use instead of latitude/longitude.
                    if (locType == 2) {
                        mLocKCode = CldAppUtilJni.convert2kcode(longtitude, latitude, altitude, 2);
                    }
                    mLatitude = latitude;
                    mLongtitude = longtitude;
                }
                
                // 只有在地图初始化以后才做定位处理
                if (!NaviAppBL.isMapInit()) {
                    return;
                }
                // Runs before the mSysEnv check, so district throttling happens for every location
                // type once the map is initialised.
                recordLoc4RegionMsg();
                if(mSysEnv==null)
                	return;
                HPCommonAPI commonapi = mSysEnv.getCommonAPI();
                /** 如果是基站定位，或者网络定位 */
                if (locType == 0 || locType == 2) {
                	// Network fixes never move the map while a planned route exists, and they
                	// re-centre only in mode A1.
                	if(HMIMapSurround.isPlanedRoute())
                		return;
                	HFModeWidget curMode = HFModesManager.getCurrentMode();
                	if(curMode!=null){
                		String modeName = curMode.getName();
                		if(modeName!=null && modeName.equals("A1")){
                			// A pending skip from enableAGps(false) uses up this fix and turns
                			// re-centring back on for the next one.
                			if (!mEnableAGps) {
                				mEnableAGps = true;
    	
                			} else {
                				// Centres the map on the fix and stores the point as the cached
                				// position, which getLocationPosition then returns.
                				HPMapView mapView = mSysEnv.getMapView();
                				if (mapView != null) {
                					HPWPoint pos = new HPWPoint();
                					if (locType == 2) {
                						pos = commonapi.kCodeToWorld(mLocKCode);
                					} else {
                						long locPos[] = NaviAppUtil.covertWGS84(latitude, longtitude, altitude);
                						pos.setX(locPos[0]);
                                        pos.setY(locPos[1]);
                					}
                					mapView.setCenter(0, pos);
                					CldLocator.setLocationPosition(pos);
                					HMIModeUtils.updateMap();
                				}
                			}
                		}
                		
                	}

                } else {
                    int gprmcValid = 0;
                    boolean bGpsValid = CldLocationManager.getInstance().isGpsValid();
                    // Without a valid GPS state the satellite list is zeroed, but the fix is still
                    // queued below with GPRMC 0.
                    if (!bGpsValid) {
                        // 无卫星信息，使用0填充卫星信息
                    	inflateGpsSatellite(0, null, null, null, null, mLocGpsSatellite);
                    } else {
                        // On the first valid GPS fix only, this records the time since start and
                        // reports it once as CMLOC_TIME_GPS.
                        if (0 == mlLocGPSTime) {
                            mlLocGPSTime = System.currentTimeMillis() - mlLocStartTime;
                            HashMap<String, String> evtParam = new HashMap<String, String>();
                            evtParam.put("CMLOC_TIME_GPS", HMICoreRecall.getElapsedTimeDes(mlLocGPSTime));
                            NaviAppUtil.onUmengEvent("CMLOC_TIME", evtParam);
                        }
                        long utc;
                        // Values above 4,000,000,000 are treated as milliseconds and cut to
                        // seconds, so 5,000,000,000 becomes 5,000,000. Smaller values are passed
                        // on as seconds.
                        if (time > 4 * 1000000000L) {
                            utc = time / 1000L;
                        } else {
                            utc = time;
                        }

                        CldKclanEnv.getInstanc().setCurUTC(utc);

                        mLatitude = latitude;
                        mLongtitude = longtitude;
                        
                        gprmcValid = 1;
                        
                        // Speed arrives in m/s and is converted to km/h. The first 10 samples
                        // build a plain sum. After that, each sample replaces one average's worth,
                        // so the count stays at 10: with an average of 50 and a total of 500, a
                        // new 60 gives a total of 510 and an average of 51.
                        if(mTotalSpeedNum < 10){
                        	mTotalSpeed += speed*3.6;
                        	mTotalSpeedNum++; 
                        }else{
                        	mTotalSpeed += (speed*3.6 - mAvgSpeed);
                        }
                        mAvgSpeed = mTotalSpeed/mTotalSpeedNum;
                    }

                    /** 填充地图定位数据 */
                    inflateLocation(latitude, longtitude, accuracy, altitude, bearing, time, speed, mLocData);
                    // Rewrites the coordinates that inflateLocation stored in place, before the
                    // data is queued.
                    commonapi.convertWGS84Coords(mLocData.getMsgParams().getGpsMsgParam().getLocator()); // 转换KMico
                    
                    // 将当前定位数据加入更新队列
                    addData2Queue(gprmcValid, mLocData, mLocGpsSatellite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Refreshes the shared satellite list, which is queued with the next GPS fix.
         */
        public void onSatelliteStatusChange(int mSvCount, int[] mPrns, float[] mSnrs, float[] mElev, float[] mAzim) {
            inflateGpsSatellite(mSvCount, mPrns, mSnrs, mElev, mAzim, mLocGpsSatellite);
        }

        /** Raw NMEA sentences of the location source; this listener does not use them. */
        public void onOutputNmeaData(long time, String nmea) {
        }

        /**
         * Wires the reusable HPLocData: its message params get mGpsMsgParams as signal and queue
         * type 0, and the raw GPS position is initialised through HPLocAPI. NaviAppCtx.getHPSysEnv
         * must already return the environment when this runs.
         */
        public CldLocationChangeListener()
        {
            mLocData = new HPLocData();
            mGpsMsgParams = new HPLocGpsMsgParams();
            mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
            mLocGpsSatellite = new HPLocGpsSatellite();
            mLocData.getMsgParams().setMsgQueueType(0);
            mSysEnv = NaviAppCtx.getHPSysEnv();
            mLocator = mSysEnv.getLocAPI();
            mLocator.initGpsRawPosition(mLocData.getMsgParams().getGpsMsgParam().getLocator());
        }

        /**
         * 组装Location对象，用于加入定位信息队列
         * 
         * @param latitude
         *            : 纬度
         * @param longtitude
         *            :经度
         * @param accuracy
         *            :精准度
         * @param altitude
         *            ：海拔
         * @param bearing
         *            ：方向
         * @param time
         *            ：定位时间
         * @param speed
         *            ：速度
         * @param locData
         *            :返回时Locator对象
         */
        protected void inflateLocation(double latitude, double longtitude, int accuracy, double altitude,
                float bearing, long time, float speed, HPLocData locData) {
            // Writes into the shared mLocData, not into the locData argument. onLocationChange
            // passes mLocData for both, so they are the same object here; only the local date-time
            // is written through locData.
            HPLocGpsData gpsData = mLocData.getMsgParams().getGpsMsgParam().getLocator();
            // 经纬度转换为千分之一秒单位
            int x = (int) (longtitude * 3600 * 1000);
            // Latitude uses the same scale as longitude. A longitude of 114.0 gives 410,400,000,
            // and the full 180 degrees gives 648,000,000, which is within int range.
            int y = (int) (latitude * 3600 * 1000);
            // Negative altitude is stored as 0, and fractions are truncated.
            int z = (int) (altitude > 0.0 ? altitude : 0.0);
            int t = parseTime(time);
            float b = bearing;
            float s = speed;
            s = (float) (s * 3.6 * 3600 / 1.852); // m/s转换为knot/h
            gpsData.setX(x);
            gpsData.setY(y);
            gpsData.setZ(z);
            gpsData.setOriginX(x);
            gpsData.setOriginY(y);
            gpsData.setOriginZ(z);
            gpsData.setGPSTime(t);
            gpsData.setGPSCourse((short) b);
            gpsData.setGPSSpeed((int) s);
            gpsData.setDriveSpeed(0); // 无关数据
            gpsData.setGyroSpeed(0); // 无关数据
            // The raw time is passed on as milliseconds, because splitDateTime uses
            // Calendar.setTimeInMillis.
            splitDateTime(time, locData.getLocalDateTime());
        }

        /**
         * Packs the local time of day as HHMMSS and drops the date: 14:05:09 becomes 140509.
         */
        protected int parseTime(long utcdt) {
            HPSysTime sdt = new HPSysTime();
            splitDateTime(utcdt, sdt);
            return sdt.getHour() * 10000 + sdt.getMinute() * 100 + sdt.getSecond();
        }

        /**
         * Splits milliseconds since the epoch in the default time zone. Calendar months start at
         * 0, hence the +1.
         */
        protected void splitDateTime(long utcdt, HPSysTime sdt) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(utcdt);
            sdt.setYear(c.get(Calendar.YEAR));
            sdt.setMonth(c.get(Calendar.MONTH) + 1);
            sdt.setDay(c.get(Calendar.DAY_OF_MONTH));
            sdt.setHour(c.get(Calendar.HOUR_OF_DAY));
            sdt.setMinute(c.get(Calendar.MINUTE));
            sdt.setSecond(c.get(Calendar.SECOND));
            sdt.setMilliseconds(c.get(Calendar.MILLISECOND));
        }

        /**
         * Clamps the count to 0..12, so a count of 0 with null arrays, as onLocationChange passes,
         * reads nothing from them. Negative readings become 0, and fractions are truncated. Each
         * array must hold at least the clamped count of entries.
         */
        protected void inflateGpsSatellite(int mSvCount, int[] mPrns, float[] mSnrs, float[] mElev, float[] mAzim,
                HPLocGpsSatellite statellites) {
            int iSatNum = mSvCount < 0 ? 0 : mSvCount;
            iSatNum = iSatNum >= 12 ? 12 : iSatNum;
            /** 更新定位点的可用卫星数 */
            mLocData.getMsgParams().getGpsMsgParam().getLocator().setSatelliteNum(iSatNum);
            /** 更新地图API可用卫星数 */
            statellites.setSatellitesInView(iSatNum);
            HPLocGpsSatelliteItem[] items = statellites.getItems();
            for (int i = 0; i < iSatNum; i++) {
                items[i].setSatelliteID(mPrns[i] < 0 ? 0 : mPrns[i]); // 卫星编号
                items[i].setNSRate((int) (mSnrs[i] < 0 ? 0 : mSnrs[i])); // 卫星信号强度
                items[i].setAngleOfElevation((int) (mElev[i] < 0 ? 0 : mElev[i])); // 仰角
                items[i].setAzimuth((int) (mAzim[i] < 0 ? 0 : mAzim[i])); // 方位角
            }
        }

        /**
         * 将GPS接收器返回的卫星状态和定位点数据加入队列
         * 
         * @param gprmcA
         *            : 1-有效
         * @param locData
         *            ：定位点数据
         * @param statellites
         *            : 卫星数据
         */
        protected void addData2Queue(int gprmcA, HPLocData locData, HPLocGpsSatellite statellites) {
            // The status word always carries 0x0001 and adds 0x08 when the shared locator reports
            // fewer than 3 satellites, so 2 satellites give 0x09.
            locData.setGPRMC(gprmcA); // 有效数据
            int vds = 0x0001;
            if (mLocData.getMsgParams().getGpsMsgParam().getLocator().getSatelliteNum() < 3) {
                vds |= 0x08;
            }
            mLocData.getMsgParams().getGpsMsgParam().getLocator().setValidateDataStatus(vds);
            locData.setValidSatellites(statellites.getSatellitesInView());
            mLocator.addDataToQueue(locData, statellites);
            // Sends message 1030 to the mode manager after every queued fix.
            HFModesManager.sendMessage(null, 1030, null, null);
        }
    }
}
