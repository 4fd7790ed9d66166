/*
 * Feeds positions from the platform location service and from app-supplied custom points into the
 * navigation engine's location queue, and keeps derived state such as position, district, average
 * speed and GPS quality for the rest of the app. start() installs a CldLocationChangeListener
 * whose constructor creates the shared HPLocData and satellite buffers. Each GPS fix then passes
 * through inflateLocation, WGS84 conversion and addData2Queue, while network fixes only move the
 * map center and the cached position. setLocation pushes custom points through the same buffers,
 * and for mCustomLocationInvalidTime after each call the listener ignores platform fixes and
 * satellite updates. All state is static, so the class works as one process-wide locator.
 */
package com.belbetra.nv.location;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine.HPIntResult;
import hmi.packages.HPDefine.HPLong64Result;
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
import hmi.packages.HPLocAPI.HPLocUploadPosition;
import hmi.packages.HPLocAPI.HPRESILocation;
import hmi.packages.HPLocAPI.HPRESIPosition;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSGetNearestInfoInterface;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 定位接收器<br>
 * 定位源：接收源可以是GPS或者网络。当Gps信号有效时以GPS信号为主。<br>
 * 输出方式：<br>
 * 1.直接通过HZLoc接收后把数据写入消息队列<br>
 * 2.通过监听机制将位置、速度、卫星相关信息分别输出<br>
 *
 */
public class CldLocator {
    /**当前标识类型 :使用第一次定位为true,持续定位为false**/
	private static boolean firstDirect = true;
	
	/**定位成功**/
    public static boolean isLocationSuccess = false;

	/**定位监听**/
	private static ILocatorListener locatorListener;
	/**
	 * Notified after each fix that goes through the GPS path of onLocationChange; network fixes
	 * and custom points never reach it.
	 */
	private static ILocationListener mLocationListener;

	/**定位数据**/
	private static HPLocAPI mLocator;
	/**
	 * The engine environment, the locator and the buffers below are created by the
	 * CldLocationChangeListener constructor, so they stay null until start() runs, and
	 * addData2Queue and inflateLocation must not be called before then. The same three buffers are
	 * reused for every fix, so each fix overwrites the previous values in place.
	 */
	private static HPSysEnv mSysEnv;
	private static HPLocData mLocData;
	private static HPLocGpsMsgParams mGpsMsgParams;
	private static HPLocGpsSatellite mLocGpsSatellite;
	/**
	 * Last network fix in engine units (degrees × 3,600,000, X from longitude);
	 * getGPSOrNetPosition returns it while location is valid but GPS is not.
	 */
	private static HPWPoint netPosition = new HPWPoint();
	
	/**
	 * Built on the first call to getLocationProvinceShortName and reused after that.
	 */
	private static HashMap<Integer, String> provinceShortNameMap;
	/**
	 * Used as the altitude of custom points in setLocation, so it ends up in the queued Z value.
	 */
	private static int mFloorId = 0;
	/**
	 * Speed estimated between consecutive custom points, in calWorldLineLen units per second; it
	 * is raised to at least 3 before use.
	 */
	private static long lastLightSpeed; // 轻位置定位时的速度
	/**
	 * Set when a valid GPS fix arrives or when a network fix arrives with a planned route, and
	 * nothing in this class clears it. The network branch is blocked only while both this and
	 * mForbidNLPAfterGpsValid are true.
	 */
	private static boolean forbidNLP = false;
	private static boolean mForbidNLPAfterGpsValid = false;
	/**
	 * While true, onLocationChange drops every fix before doing anything else.
	 */
	private static boolean mGpsIdle = false;
	/**
	 * Receives the shared satellite buffer after each satellite update that is not suppressed by
	 * custom-location mode.
	 */
	private static ISatelliteStatusChangeListener mSatelliteStatusChangeListener = null;

	/**
	 * Window in milliseconds after the last custom point during which platform fixes and satellite
	 * updates are ignored; 10 s unless setCustomLocation changes it.
	 */
	private static long mCustomLocationInvalidTime = 10 * 1000L;

	/**
	 * 设置GPS有效后disable network provider
	 * @param forbid 
	 */
	public static void setForbidNLPAfterGpsValid(boolean forbid) {
		mForbidNLPAfterGpsValid = forbid;
	}

	private static String logFileName = "";
	
	/**
	 * The name is built on the first call and reused afterwards, so all custom-location logging of
	 * a process goes to one file stamped with that first call's local time. The parts are
	 * zero-padded as year, month, day, hour, minute and second, with 1 added to the month because
	 * Calendar months start at 0.
	 */
	protected static String getLogFileName() {
		if (TextUtils.isEmpty(logFileName)) {
			GregorianCalendar calendar = new GregorianCalendar();
			String timeStr = String.format("custom_loc_%04d%02d%02d%02d%02d%02d.log",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			logFileName = CldNvBaseEnv.getAppLogFilePath() + "/" + timeStr;
		}
		return logFileName;
	}

	/**
	 * Writes only while CldLocationManager GPS logging is enabled, so no file name is built while
	 * logging stays off.
	 */
	protected static void log2File(String content) {
		if (!CldLocationManager.isGpsLogEnable())
			return;
		String logFileName = getLogFileName();
		if (TextUtils.isEmpty(logFileName))
			return;
		CldLog.logToFile(logFileName, content);
	}

	/**
	 * 获取定位所在省份的简称，定位无效时返回"京"
	 */
	public static String getLocationProvinceShortName() {
		// The lookup uses the cached mLocDistrictID without refreshing it. When location is
		// invalid the id 10000 is used, and any province id missing from the table also falls back
		// to "京".
		long provinceId;
		if (provinceShortNameMap == null || provinceShortNameMap.size() == 0) {
			provinceShortNameMap = new HashMap<Integer, String>();
			provinceShortNameMap.put(10000, "京");
			provinceShortNameMap.put(20000, "津");
			provinceShortNameMap.put(30000, "沪");
			provinceShortNameMap.put(40000, "渝");
			provinceShortNameMap.put(130000, "冀");
			provinceShortNameMap.put(140000, "晋");
			provinceShortNameMap.put(150000, "蒙");
			provinceShortNameMap.put(210000, "辽");
			provinceShortNameMap.put(220000, "吉");
			provinceShortNameMap.put(230000, "黑");
			provinceShortNameMap.put(320000, "苏");
			provinceShortNameMap.put(330000, "浙");
			provinceShortNameMap.put(340000, "皖");
			provinceShortNameMap.put(350000, "闽");
			provinceShortNameMap.put(360000, "赣");
			provinceShortNameMap.put(370000, "鲁");
			provinceShortNameMap.put(410000, "豫");
			provinceShortNameMap.put(420000, "鄂");
			provinceShortNameMap.put(430000, "湘");
			provinceShortNameMap.put(440000, "粤");
			provinceShortNameMap.put(450000, "桂");
			provinceShortNameMap.put(460000, "琼");
			provinceShortNameMap.put(510000, "川");
			provinceShortNameMap.put(520000, "贵");
			provinceShortNameMap.put(530000, "云");
			provinceShortNameMap.put(540000, "藏");
			provinceShortNameMap.put(610000, "陕");
			provinceShortNameMap.put(620000, "甘");
			provinceShortNameMap.put(630000, "青");
			provinceShortNameMap.put(640000, "宁");
			provinceShortNameMap.put(650000, "新");
		}

		if (isLocationValid()) {
			provinceId = CldSearchUtils.getProvinceId(CldNvBaseEnv.getHpSysEnv(), mLocDistrictID);
		} else {
			provinceId = 10000;
		}

		if (!provinceShortNameMap.containsKey((int) provinceId))
			return "京";

		return provinceShortNameMap.get((int) provinceId);
	}

	/**
	 * 设置定位监听
	 * 
	 * @param locatorListener
	 */
	public static void setLocatorListener(ILocatorListener locatorListener) {
		CldLocator.locatorListener = locatorListener;
	}

	public static ILocatorListener getLocatorListener() {
		return locatorListener;
	}

	public static void postLocDistrictChange(int districtID, String districtName) {
		if (locatorListener != null) {
			locatorListener.onLocDistrictChange(districtID, districtName);
		}
	}

	/**
	 * 设置位置监听
	 * 
	 * @param mLocationListener
	 */
	public static void setLocationListener(ILocationListener mLocationListener) {
		CldLocator.mLocationListener = mLocationListener;
	}

	public static ILocationListener getLocationListener() {
		return mLocationListener;
	}

	
	/**
	 * 定位开始
	 * 
	 * @param ctx
	 */
	public static void start(Context ctx) {
		// The listener is set before startLocation so its constructor has created the shared
		// buffers before any callback can arrive. The district id is restored from "regmsg_id",
		// which recordLoc4RegionMsg saves after each successful lookup; 440300 is used when
		// nothing has been saved.
		CldLocationManager cldLocationManager = CldLocationManager.getInstance();
		cldLocationManager.setLocationListener(new CldLocationChangeListener());
        cldLocationManager.setContext(ctx);
        cldLocationManager.startLocation();
        mLocDistrictID = CldSetting.getInt("regmsg_id", 440300);
	}

	/**
	 * 定位结束
	 * 
	 */
	public static void stop() {
		// Only the platform service is stopped; the cached position, district and speed values
		// stay as they were.
		CldLocationManager.getInstance().stopLocation();
	}

	/**
	 * 把位置点插入到定位队列中
	 * 
	 * @param blGprmc 类型
	 * @param locData  SDK定位信息类
	 * @param locGpsSatellite  GPS卫星信息实体类
	 */
	protected static void addData2Queue(int blGprmc, HPLocData locData, HPLocGpsSatellite locGpsSatellite) {
		// The satellite count is read from the shared mLocData, not from locData; both callers
		// pass mLocData, so the two are the same object. Fewer than 3 satellites gives
		// ValidateDataStatus 9, otherwise 1. setLocation forces 6 satellites, so custom points
		// always get 1.
		locData.blGPRMC = blGprmc;
		int nAccuracy;
		if (mLocData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum < 3) {
			nAccuracy = 9;
		} else {
			nAccuracy = 1;
		}
		mLocData.getMsgParams().getGpsMsgParam().getLocator().ValidateDataStatus = nAccuracy;
		locData.iValidSatellites = locGpsSatellite.iSatellitesInView;

		// The engine receives the filled buffers, and the next fix reuses the same objects.
		mLocator.addDataToQueue(locData, locGpsSatellite);
	}
	
	/**
	 * 
	 * 获取 ：x经度 ,y纬度, z , 原始x经度, 原始y纬度, 原始z 高程，GPS时间, GPS 信号定位角度  GPS速度
	 * 
	 * @param x 纬度
	 * @param y 经度
	 * @param altitude 高程
	 * @param speed GPS速度（m/s）
	 */
	protected static void inflateLocation(double x, double y, int z, 
								double altitude, float course, long time, float speed, HPLocData locData) {
		// Only the shared mLocData locator is written here; the locData argument is used only for
		// the local date-time. x is latitude and y is longitude in degrees, and each becomes
		// integer milliseconds of arc. For example, longitude 114.05 gives X = 410,580,000.
		HPLocGpsData gpsData = mLocData.getMsgParams().getGpsMsgParam().getLocator();                                    

		gpsData.X = (int) (y * 3600 * 1000);
		gpsData.Y = (int) (x * 3600 * 1000);  
		gpsData.Z = (int) altitude;
		// Origin fields start out equal to X, Y and Z for every fix.
		gpsData.OriginX = gpsData.X;
		gpsData.OriginY = gpsData.Y;
		gpsData.OriginZ = gpsData.Z;
        
		// Packed as HHMMSS by parseTime.
		gpsData.GPSTime = parseTime(time);
        gpsData.GPSCourse = (short)course;
        double dSpeed = speed;
        // Speed is converted from m/s to km/h (×3.6) and then scaled by 3600/1.852; getGpsPosInfo
        // reverses this to get km/h. Example: 10 m/s → 36 km/h → 69,978 stored → about 36.0 km/h
        // when read back.
        gpsData.GPSSpeed = (int) (float) (dSpeed * 3.6 * 3600 / 1.852);//Km/h转chn海里/小时
        gpsData.DriveSpeed = 0;
        gpsData.GyroSpeed = 0;
        splitDateTime(time, locData.getLocalDateTime());
        // Logged only while the high-speed custom mode is active, that is while firstDirect is
        // false.
        if (!firstDirect) {
            log2File("gpsData[x:" + gpsData.X 
                           + ",y:" + gpsData.Y
                           + ",z:" + gpsData.Z
                           + ",OriginX:" + gpsData.OriginX
                           + ",OriginY:" + gpsData.OriginY
                           + ",OriginZ:" + gpsData.OriginZ
                           + ",GPSTime:" + gpsData.GPSTime
                           + ",GPSCourse:" + gpsData.GPSCourse
                           + ",GPSSpeed:" + gpsData.GPSSpeed
                           + ",DriveSpeed:" + 0
                           + ",GyroSpeed:" + 0
                           + "]");
        }
	}
	
    /**
     * Uses the device default time zone; for example 14:05:09 gives 140509.
     */
    protected static int parseTime(long time) {
    	HPSysTime sysTime = new HPSysTime();
    	splitDateTime(time, sysTime);
        return sysTime.Hour*10000 + sysTime.Minute*100 + sysTime.Second;
    }
	
    /**
     * A time of zero or less leaves the calendar at the current moment, so a missing timestamp
     * becomes "now".
     */
    protected static void splitDateTime(long time, HPSysTime gpsTime) {
        Calendar cal = Calendar.getInstance();
        if (time > 0) {
            cal.setTimeInMillis(time);        
        }
        
        gpsTime.Year = cal.get(Calendar.YEAR);
        gpsTime.Month = cal.get(Calendar.MONTH) + 1;
        gpsTime.Day = cal.get(Calendar.DAY_OF_MONTH);
        gpsTime.Hour = cal.get(Calendar.HOUR_OF_DAY);
        gpsTime.Minute = cal.get(Calendar.MINUTE);
        gpsTime.Second = cal.get(Calendar.SECOND);
        gpsTime.Milliseconds = cal.get(Calendar.MILLISECOND);
    }
	
	/**
	 * Only stored and returned here; enableCheckGpsSwitch sets it.
	 */
	private static boolean mNeedCheckGpsSwitch = true;
    public static boolean ismNeedCheckGpsSwitch() {
		return mNeedCheckGpsSwitch;
	}
    
	/**
	 * When false, the next network fix is dropped and the flag turns back on, so each false
	 * setting skips exactly one network fix.
	 */
	private static boolean mEnableAGps = true;
	private static boolean isClickGpsTips = false;
	/**
	 * Average-speed state in km/h. The first 10 GPS fixes are summed, and after that each new
	 * sample replaces a tenth of the average (see onLocationChange).
	 */
	private static double mAvgSpeed = 0;
	private static double mTotalSpeed = 0;
	private static int mTotalSpeedNum = 0;

	/**
	 * Degrees from the last valid GPS fix only; network fixes and custom points do not change
	 * them. A latitude of 0 means no GPS fix yet.
	 */
	private static double mLatitude = 0; // 纬度
	private static double mLongtitude = 0; // 经度
	private static double mAltitude = 0; // 高度

	/**
	 * Cached district id, set by start, by getLocationDistrictID and by successful async lookups.
	 */
	private static int mLocDistrictID = 440300;
	/**
	 * Position of the last successful district lookup; recordLoc4RegionMsg uses it to decide
	 * whether the device has moved.
	 */
	private static HPWPoint mLastLocPos = new HPWPoint();

	/**
	 * Counts GPS fixes between UTC corrections in onLocationChange.
	 */
	private static int mModifyUtcCounter = 0;
	
	/**
	 * 获取当前位置的经纬度信息
	 * @return 位置信息经纬度 [ 经度 , 纬度 , 高度]
	 */
	public static double[] getLocationPos() {
		// Returned in the order longitude, latitude, altitude, unlike the member order.
		if (0 == mLatitude)
			return null;
		return new double[] { mLongtitude, mLatitude, mAltitude };
	}

	/**
	 * 当前位置的districtid
	 * @return
	 */
	public static int getLocationDistrictID() {
		// Without the district file or without a known position, the cached id is returned
		// unchanged.
		if (CldMapMgrUtil.isDistrictFileExist()) {
			HPPOISearchAPI mPoiSearch = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
			HPWPoint locationPosition = getLocationPosition();
			if (locationPosition != null) {
				HPLongResult longVal = new HPLongResult();
				// When district data exists and a position is known, the cached id is overwritten
				// by a fresh lookup around the current position.
				mPoiSearch.getDistrictIDByCoord(locationPosition, 200, longVal);
				mLocDistrictID = longVal.getData();
			}
		}
		return mLocDistrictID;
	}

	/**
	 * 直接返回缓存的区域ID，不重新查询
	 * @return
	 */
	public static int getLocationDistrictID4NoLogic() {
		return mLocDistrictID;
	}

	/**
	 * Current position in engine units; an x greater than 0 means it has been set.
	 * setLocationPosition copies into this object, so a caller that keeps the returned reference
	 * sees later updates.
	 */
	private static HPWPoint mLocPostion = new HPWPoint();

	public static HPWPoint getLocationPosition() {
		if (mLocPostion.x > 0) {
			return mLocPostion;
		}

		if (mLatitude > 0) {
			// With no stored position, one is derived from the last GPS degrees, and the field is
			// replaced with that converted object.
			return mLocPostion = CldCoordUtil.wgs84ToCLD(mLatitude, mLongtitude, 50);
		} else {
			return null;
		}
	}

	/**
	 * 设定当前位置点
	 * 
	 * @param mLocPostion
	 */
	public static void setLocationPosition(HPWPoint mLocPostion) {
		// A null argument is ignored. Each update stamps lastLocationTime, which setLocation uses
		// as the start of its speed interval, so updates from GPS, network or custom sources all
		// restart that interval.
		if (null != mLocPostion) {
			CldLocator.mLocPostion.x = mLocPostion.x;
			CldLocator.mLocPostion.y = mLocPostion.y;
			lastLocationTime = System.currentTimeMillis();
		}
	}

	/**
	 * Time of the last lookup attempt, set before the async call returns.
	 */
	private static long m_lRecordTime = 0;
	/**
	 * Lets the first successful lookup announce the city once even when the id did not change.
	 */
	public static boolean firstGetDistrictIDSucess = true;//地图首次拿到定位点所在城市ID

	/**
	 * 录制定位点<br/>
	 * 距上次录制不足10秒不录制；与上一个录制点接近时，60秒内不录制<br/>
	 * 回调出函数中，如果获取的城市ID发生变化，通知城市改变
	 */
	public static void recordLoc4RegionMsg() {
		HPWPoint point = getLocationPosition();
		if (point != null) {
			final long curTime = System.currentTimeMillis();
			long offTime = 10 * 1000;
			// Example: an attempt 5 s after the last one returns here at once.
			if ((curTime - m_lRecordTime) < offTime) // 10 sec
				return;
			// Near means both coordinate differences are under 33,000 units; after 30 s, a move of
			// 20,000 in x and 10,000 in y is skipped, while a move of 40,000 in x is recorded.
			boolean isNear = Math.abs(mLastLocPos.x - point.x) < 33000
					&& Math.abs(mLastLocPos.y - point.y) < 33000;

			offTime = 60 * 1000; // 60 sec
			if ((curTime - m_lRecordTime) < offTime && isNear)
			
				return;

			// Stamped before the async request, so a failed lookup still delays the next attempt.
			m_lRecordTime = curTime;
			final HPWPoint pnt = point;
			CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().asyncGetDistrictIDByCoord(pnt, 20,
					new HPPSGetNearestInfoInterface() {

						@Override
						public void OnGetNearestInfo(int status, int error, String errorMessage, int nDistrictID) {
							// Only on success are the point and id saved and mLastLocPos moved, so
							// a failed lookup does not become the new baseline.
							if (status >= 0) {
								CldSetting.put("regmsg_x", pnt.x);
								CldSetting.put("regmsg_y", pnt.y);
								CldSetting.put("regmsg_id", nDistrictID);
								// A changed id notifies with false. An unchanged id notifies with
								// true only on the first success.
								if (mLocDistrictID != nDistrictID) {
									mLocDistrictID = nDistrictID;
									CldEngine.notifyCityChange(false);
								} else if (firstGetDistrictIDSucess) {
									firstGetDistrictIDSucess = false;
									CldEngine.notifyCityChange(true);
								}
								
								mLastLocPos.x = pnt.x;
								mLastLocPos.y = pnt.y;
								
							}
						}
					}, 1010);
		}
	}

	/**
	 * 是否支持gps搜星超时后采用网络定位
	 */
	public static void enableAGps(boolean enable) {
		mEnableAGps = enable;
	}

	/**
	 * 是否检查gps开关
	 * @param enable 是否检查gps开关
	 */
	public static void enableCheckGpsSwitch(boolean enable) {
		mNeedCheckGpsSwitch = enable;
	}

	/**
	 * 返回Gps数据信息
	 */
	public static GPSInfo getGpsInfo() {
		// Null when the engine reports no valid location.
		GPSPosInfo posInfo = getGpsPosInfo();
		if (posInfo != null) {
			return posInfo.gpsInfo;
		} else {
			return null;
		}
	}
	
	public static GPSPosInfo getGpsPosInfo() {

		GPSInfo gpsInfo = null;
		GPSPosInfo posInfo = null;
		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		HPIntResult outStatus = new HPIntResult();
		HPIntResult outLocValidInfo = new HPIntResult();
		HPSysTime gpsTime = new HPSysTime();
		HPLocGpsSatellite satellite = new HPLocGpsSatellite();
		HPLocGpsMsgParams gpsMsgParams = new HPLocGpsMsgParams();
		// Each call asks the engine for its last fix into fresh result objects, so there is no
		// shared state here.
		locAPI.getLastInfo(outStatus, outLocValidInfo, gpsTime, satellite, gpsMsgParams, null);

		// 在有效状态下
		if (outLocValidInfo.getData() == 1) {
			// Only a last-info valid flag of exactly 1 produces a result; otherwise null is
			// returned.
			posInfo = new GPSPosInfo();
			gpsInfo = new GPSInfo();
			HPLocGpsData gpsData = gpsMsgParams.getLocator();
			
			// Reverses the knot-based scaling done in inflateLocation, so dSpeed is in km/h.
			gpsInfo.dSpeed = gpsData.GPSSpeed / 3600.0 * 1.852;
			gpsInfo.iSatNum = gpsData.SatelliteNum;
			// Capped at 12, which also bounds the satellite items read below.
			gpsInfo.iSatNum = gpsInfo.iSatNum < 12 ? gpsInfo.iSatNum : 12; 
			// In emulation the average is just the instant speed, because mAvgSpeed only tracks
			// real fixes.
			if (CldGpsEmulator.isGpsEmu()) {
				gpsInfo.time = CldGpsEmulator.getGpsTime();
				gpsInfo.dAvgSpeed = gpsInfo.dSpeed;
			} else {
				gpsInfo.time = gpsTime;
				gpsInfo.dAvgSpeed = mAvgSpeed;
			}
			
			// 获取信号强度
			if (gpsInfo.iSatNum < 6) {
				gpsInfo.iSigStrn = gpsInfo.iSatNum * 100 / 6 + 1;
			} else if (gpsInfo.iSatNum <= 9) {
				int total = 0;
				HPLocGpsSatelliteItem[] gpsLocGpsItem = satellite.getItems();
				for (int i = 0; i < gpsInfo.iSatNum; i++) {
					// For 6 to 9 satellites, each signal-to-noise value counts at most 80.
					// Example: six at 30 sum to 180, giving 84 + 16·180/240 = 96; a sum of 240 or
					// more gives 100.
					if(gpsLocGpsItem[i].iNSRate < 80){
						total += gpsLocGpsItem[i].iNSRate;
						continue;
					}
					total += 80;
				}
				if (total >= 240) {
					gpsInfo.iSigStrn = 100;
				} else {
					gpsInfo.iSigStrn = 84 + 16 * total / 240;
				}
			} else {
				gpsInfo.iSigStrn = 100;
			}
			
			posInfo.x = gpsData.X;
			posInfo.y = gpsData.Y;
			posInfo.z = gpsData.Z;
			posInfo.gpsInfo = gpsInfo;
		}

		return posInfo;
	}

	private static long lastLocationTime;
	private static long lightLocationTime;
	
	private static HPLocCurrentPosition locCurrentPosition = new HPLocCurrentPosition();

	/**
	 * 实时定位信息
	 * @return {@link HPLocCurrentPosition}
	 */
	public static HPLocCurrentPosition getCurrentPosition() {
		// While a route is being planned or replanned, the last cached position is returned
		// without asking the engine.
		if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
			return locCurrentPosition;
		}
		HPLocCurrentPosition position = CldNvBaseEnv.getHpSysEnv().getLocAPI().getCurrentPosition();

		// A null engine result is returned as is, but the cache keeps the previous value.
		if (position != null) {
			locCurrentPosition = position;
		}
		return position;
	}

	public static HPWPoint getCurrentPositionEx() {
		return CldMapApi.getNMapCenter();
	}

	/**
	 * 定位是否有效
	 * 
	 * @return 定位有效时返回<code>true</code>
	 */
	public static boolean isGpsValid() {
		//真实支持定位信号的是CldLocationManager发过来的
		if (CldLocationManager.getInstance().isGpsValid()) {
			return true;
		} else {
			// When the platform manager reports no GPS, the engine's last-info valid flag decides
			// instead.
			HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
			HPIntResult outStatus = new HPIntResult();
			HPIntResult outLocValidInfo = new HPIntResult();
			HPLocGpsSatellite outGpsSat = new HPLocGpsSatellite();
			locAPI.getLastInfo(outStatus, outLocValidInfo, null, outGpsSat, null, null);
			return outLocValidInfo.getData() == 1;
		}
	}

	/**
	 * 定位是否有效：包括GPS定位和网络定位
	 * 
	 * @return 定位有效时返回<code>true</code>
	 */
	public static boolean isLocationValid() {
		// Network-valid location counts first; otherwise the GPS checks above decide.
		if (CldLocationManager.getInstance().isLocationValid()) {
			return true;
		} else {
			return isGpsValid();
		}
	}

	public static double getGpsAvgSpeed() {
		return mAvgSpeed;
	}

	public static boolean isClickGpsTips() {
		return isClickGpsTips;
	}

	public static void setClickGpsTips(boolean clickGpsTips) {
		isClickGpsTips = clickGpsTips;
	}
	
	/**
	 * GPS信息类
	 *
	 */
	public static class GPSInfo {
		/**
		 * time is the fix time, dSpeed and dAvgSpeed are in km/h, iSatNum is at most 12, and
		 * iSigStrn ranges from 1 to 100.
		 */
		public HPSysTime time = null;
		public double dSpeed = 0.0;
		public double dAvgSpeed = 0.0;
		public int iSatNum = 0;
		public int iSigStrn = 0;
		
		@Override
		public String toString() {
			return "GPSInfo [time=" + time + ", dSpeed=" + dSpeed + ", dAvgSpeed=" + dAvgSpeed + ", iSatNum="
					+ iSatNum + ", iSigStrn=" + iSigStrn + "]";
		}
	}
	
	public static class GPSPosInfo {
		public int x, y, z;
		public short nDirection;
		public long lCellId;
		public long lRoadUId;
		public GPSInfo gpsInfo;
	}

	/**
	 * Registered by start(). It turns platform callbacks into engine queue entries, using the
	 * static shared buffers of the outer class.
	 */
	public static class CldLocationChangeListener implements ICldLocationChangeListener {
		
		/**
		 * Creates the shared buffers and links the GPS message parameters into mLocData before the
		 * locator initialises its raw position from them, so this order must be kept.
		 */
		public CldLocationChangeListener() {
			mLocData = new HPLocData();
			mGpsMsgParams = new HPLocGpsMsgParams();
			mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
			mLocGpsSatellite = new HPLocGpsSatellite();
		    mLocData.getMsgParams().setMsgQueueType(0);
			
			mSysEnv = CldNvBaseEnv.getHpSysEnv(); 
			mLocator = mSysEnv.getLocAPI();
			mLocator.initGpsRawPosition(mLocData.getMsgParams().getGpsMsgParam().getLocator());
		}
	
		
		@Override
		public void onLocationChange(int locType, double x,
				double y, int occur, double altitude, float course, long lTime, float speed) {
            // Custom points take priority: platform fixes are ignored until
            // mCustomLocationInvalidTime has passed since the last setLocation or
            // refreshUseCustomLocTime.
            if (CldLocator.isUseCustomLocation()) {
                return;
            }

		    if (isGpsIdle()) {
		        return;
		    }
			
		    // A platform fix arriving after high-speed custom mode restores the normal locator
		    // settings, matching the non-high-speed branch of setLocation.
		    if (!firstDirect) {
                CldLocator.mLocator.setFirstDirctLocator(0);
                CldLocator.mLocator.singleLocateSwitch((short)0);
                CldLocator.mLocator.setGRPDistance((short)75, (short)50);
                CldGuide.setNearDestDistance();
                firstDirect = true;
                setIsArrivalDestRecall(false);
                log2File("setFirstDirctLocator 0");
		    }
			try {
				// Fixes are dropped while the engine is not ready, under GPS emulation, or while a
				// route is being planned or replanned, so the queue only receives fixes when no
				// route computation is running.
				if (!CldEngine.getInstance().isCoreInitOK()) {
					return;
				}
				if(CldGpsEmulator.isGpsEmu() || CldRoute.isPlanningRoute()) {
					return;
				}
				
				if (CldRoute.isYawingReplanningRoute()) {
                    return;
				}
				
				//填充数据
				CldLocator.recordLoc4RegionMsg();
				if (mSysEnv == null) {
					return;
				}
				// Network fixes are processed only if the district recording above ran and the
				// environment exists.
				HPCommonAPI commonApi = mSysEnv.getCommonAPI();
				//从网络定位中获取经纬度
				if(locType == 2){
					// The network branch is skipped only when both flags are true, that is after a
					// GPS fix or a planned route, and only if blocking after GPS is enabled.
					if (!mForbidNLPAfterGpsValid || !forbidNLP) {//gps定位后不走网络定位

	                    HPWPoint pos = new HPWPoint();
	                    // Platform y is longitude and becomes pos.x; both are converted to
	                    // milliseconds of arc.
	                    pos.x = (long)(y * 3600000.0);
	                    pos.y = (long)(x * 3600000.0);
	                    netPosition.x = pos.x;
	                    netPosition.y = pos.y;
						// Upload runs only when the server switch read from CldKConfigAPI equals
						// 1.
						int gpsUpLoadState = CldKConfigAPI.getInstance().getSvrSwitch(1021);
						if (mLocator != null && gpsUpLoadState == 1) {
							HPLocUploadPosition ppos = mLocator.new HPLocUploadPosition();
							ppos.lX = (int) pos.x;
							ppos.lY = (int) pos.y;
							ppos.lZ = 0;
							ppos.lSpeed = 0;

							long lSvrUTCTime = CldKclanEnv.getInstanc().getSvrUTC();
							// The server UTC is converted from seconds to milliseconds because
							// splitDateTime expects milliseconds.
							lSvrUTCTime *= 1000;
							HPSysTime sysTime = new HPSysTime();
							splitDateTime(lSvrUTCTime, sysTime);
							
							HPLong64Result longResult = new HPLong64Result();
							commonApi.dateTimeToUTCTimesStamp(sysTime, longResult);
							ppos.lTime = longResult.getData();
							// Searched within 100 of the point; 0 is used when no road is found.
							HPRoadUID roadUID = CldRoute.getNearestRoadUIDByPoint(pos, 100);
							ppos.lRoadUID = roadUID != null ? roadUID.UID : 0;
							int retValue = mLocator.addUpLoadPosition(ppos);
							CldLog.i("addUpLoadPosition retValue:" + retValue);
						}
						
						// With a planned route the network fix is not applied, and network fixes
						// are blocked from then on.
						if (CldRoute.isPlannedRoute()) {
							forbidNLP = true;
                            return;
                        }
						
						// 根据是否启用网络定位的设置
						if (!mEnableAGps) {
							// Consumes the single skip requested through enableAGps(false).
							mEnableAGps = true;
							return;
						}
						
                        // A coordinate type of 0 makes the fix be discarded before it moves the
                        // map.
                        int coordType = CldCoordUtil.getCoordType(pos.y, pos.x);
                        if (coordType == 0) {
                               return;
                        }
                        
                        HPMapView mapView = mSysEnv.getMapView();
                        if (mapView == null) {
                            return;
                        }
                        
                        // Network fixes only move the map center and cached position and notify
                        // listeners; they never enter the engine queue.
                        mapView.setCenter(0, pos);
                        
					    CldLocator.setLocationPosition(pos);
		                CldLocator.isLocationSuccess = true;
						if (CldLocationManager.isGpsLogEnable()) {
						    CldLocationManager.log("[use nlp] x:" + pos.x + ", y: " + pos.y + "\r\n", true);
						}
		                
						//通知底图网络位置信息
						CldMapUpdater.postLocUpdateCallBack();
						if (locatorListener != null) {
							locatorListener.onLocChange(occur, lTime, speed);
						}
					}
					// Every network fix ends here, whether or not it was applied.
					return;
				}
				
				//检查是否支持GPS定位
			    int gprmc = 1;
				// Without valid GPS the satellite buffer is cleared and the fix is queued with the
				// GPRMC flag set to 0.
				boolean isSupportGpsLoc = CldLocationManager.getInstance().isGpsValid();
				if (!isSupportGpsLoc) {
					inflateGpsSatellite(0, null, null,
										null, null, mLocGpsSatellite);
					gprmc = 0;
				} else {
	                HPWPoint pos = new HPWPoint();
	                // These locator coordinates still hold the values written for the previous
	                // fix, because inflateLocation runs later in this method.
	                pos.x = mLocData.getMsgParams().getGpsMsgParam().getLocator().X;
	                pos.y = mLocData.getMsgParams().getGpsMsgParam().getLocator().Y;

                    // 采用GPS定位后不走网络定位
	                CldLocator.setLocationPosition(pos);
	                // Network fixes are blocked once any valid GPS fix is seen, subject to
	                // mForbidNLPAfterGpsValid.
	                if (!forbidNLP) {
	                    forbidNLP = true;
	                }
	                CldLocator.isLocationSuccess = true;
	                // 速度低于3时，若与上次定位点距离超过6米，则认为已开始移动
	                if(speed < 3){
	                    // Measured from the last stored GPS degrees; before the first fix these
	                    // are 0, so the distance is large and the speed becomes 3.
	                    int departLongtitude = (int)(mLongtitude * 3600000.0);
	                    int departLatitude = (int)(mLatitude * 3600000.0);
	                    double len = mSysEnv.getMathAPI().getLengthByMeterEx(departLongtitude, departLatitude, (int)(y * 3600000.0), (int)(x * 3600000.0));
	                    if (len > 6) {//回头点和定位点距离大于6则可认为可以移动了
	                        speed = 3;
	                    }
	                }

					// The post-increment means the correction runs on every 32nd GPS fix, after
					// which the counter restarts.
					if (mModifyUtcCounter++ > 30) { 
						// 校对当前时间为协助定位提供更正确的时间
						long utcTime = lTime;
						// Timestamps above 4,000,000,000 are treated as milliseconds and divided
						// down to seconds.
						if (utcTime > 4000000000L) {
							utcTime = utcTime/1000;							
						}
						CldKclanEnv.getInstanc().setCurUTC(utcTime);
						mModifyUtcCounter = 0;
					}

					// Updated after the movement check above, so that check compares with the
					// previous fix.
					mLatitude = x;		// 纬度
					mLongtitude = y;	// 经度
					mAltitude = altitude;// 高度

					double v = speed * 3.6;
					if (mTotalSpeedNum < 10) {
						mTotalSpeed += v;
						mTotalSpeedNum++;
					} else {
						// After 10 samples the total keeps ten times the average. Example: average
						// 50, new 60 → total 510 → average 51.
						mTotalSpeed += (v - mAvgSpeed);
					}
					mAvgSpeed = mTotalSpeed / (double) mTotalSpeedNum;
					
					CldDriveAchievement.getInstance().setSpeedAverage((float) mAvgSpeed);
					float maxSpeed = CldDriveAchievement.getInstance().getHighSpeed();
					// The small margin avoids rewriting the high speed for float noise; otherwise
					// the old maximum is written back.
					if (v - maxSpeed > 0.0001 ) {
						CldDriveAchievement.getInstance().setHighSpeed((float) v);
					} else {
						CldDriveAchievement.getInstance().setHighSpeed(maxSpeed);
					}
				}
				// The queued entry is filled with this fix; conversion then rewrites the locator
				// coordinates in place before queuing.
				inflateLocation(x, y, occur, altitude, course, lTime, speed, mLocData);
				commonApi.convertWGS84Coords(mLocData.getMsgParams().getGpsMsgParam().getLocator());
				addData2Queue(gprmc, mLocData, mLocGpsSatellite);
				
				// The map is refreshed only when the engine init type has the bit with value 4
				// set.
				if ((CldEngine.getInstance().enginInitType & 4) > 0) {
					CldMapUpdater.postLocUpdateCallBack();
				}
				// Listeners get 15 for a GPS fix and -1 when GPS is invalid, together with the
				// possibly adjusted speed.
				if (locatorListener != null) {
					if(isSupportGpsLoc){
						locatorListener.onLocChange(15, lTime, speed);
					} else {
						locatorListener.onLocChange(-1, lTime, speed);
					}
				}
				if (null != mLocationListener) {
					mLocationListener.onLocationChanged();
				}
			} catch (Exception e) {
				// Any exception is logged and this fix is dropped; the callback never rethrows.
				e.printStackTrace();
			}
		}

		protected void inflateGpsSatellite(int satInViewCount, int[] prnArray, float[] sigArray,
				float[] elevationArray, float[] azimuthArray, HPLocGpsSatellite gpsSatellite) {
			// The count is clamped to 0 to 12. When it is 0, the null arrays passed for an invalid
			// GPS are never read.
			if (satInViewCount < 0) {
				satInViewCount = 0;
			}
			if (satInViewCount >= 12) {
				satInViewCount = 12;
			}
            mLocData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum = satInViewCount;
			gpsSatellite.iSatellitesInView = (short)satInViewCount;
			HPLocGpsSatelliteItem[] items = gpsSatellite.getItems();
			for (int i = 0; i < satInViewCount; i++) {
				// Negative values become 0; the arrays must hold at least the clamped count of
				// entries.
				items[i].ucSatelliteID = (byte)(prnArray[i] < 0 ? 0 : prnArray[i]);
		        items[i].iNSRate = (short)(sigArray[i] < 0 ? 0 : sigArray[i]);
                items[i].iAngleOfElevation = (short)(elevationArray[i] < 0 ? 0 : elevationArray[i]);
                items[i].iAzimuth = (short)(azimuthArray[i] < 0 ? 0 : azimuthArray[i]);
            }
		}
		
		@Override
		public void onOutputNmeaData(long time, String nmea) {
		}

		@Override
		public void onSatelliteStatusChange(int satelliteCount, int[] prnArray, float[] sigArray,
				float[] elevationArray, float[] azimuthArray) {
		    // While custom points are active, satellite data is left unchanged and the listener is
		    // not called.
		    if (CldLocator.isUseCustomLocation()) {
		        return;
		    }
		    
			inflateGpsSatellite(satelliteCount, prnArray, sigArray,
                    elevationArray, azimuthArray, mLocGpsSatellite);
			if (mSatelliteStatusChangeListener != null) {
				mSatelliteStatusChangeListener.onSatelliteStatusChangeListener(mLocGpsSatellite);
			}
		}
	}

	/**
	 * Set by each setLocation call, even one rejected for invalid input.
	 */
	private static boolean isNearDestLightId = false;

	/**
	 * <pre>
	 * 是否靠近轻位置点
	 * </pre>
	 * 
	 * @return <code>true</code> 靠近轻位置点
	 * <code>false</code> 未靠近轻位置点
	 */
	public static boolean isNearDestLight() {
		return isNearDestLightId;
	}
	
	/**
	 * <pre>
	 * 刷新定位楼层信息
	 * </pre>
	 * 
	 * @param floorId
	 *            更新后的楼层ID
	 */
	public static void setFloorId(int floorId) {
		if (floorId != mFloorId) {
			mFloorId = floorId;
		}
	}

	/**
	 * pos holds the previous custom point in engine units, from which speed and bearing are
	 * measured; posCustom holds the new one.
	 */
	private static HPWPoint pos = new HPWPoint();
	private static HPWPoint posCustom = new HPWPoint();

	/**
	 * Last smoothed bearing in whole degrees, clockwise from north.
	 */
	private static long lastBearing;

	/**
     * <pre>
     * 用户自定义位置信息
     * </pre>
     * 
     * @param latlng
     *            位置信息点大地坐标
     */
    public static void setLocation(final LatLng latlng, final boolean nearDestLightId, final boolean highCustomeSpeed) {
        // Input coordinates are already integer engine units, since they are divided by 3,600,000
        // to get degrees below.
        isNearDestLightId = nearDestLightId;
        log2File("setLocation isNearDestLightId:" + nearDestLightId);
        // Points with a zero coordinate are rejected, as are calls made before start() has created
        // the buffers.
        if (latlng == null || latlng.latitude == 0 || latlng.longitude == 0 || mLocData == null || mLocGpsSatellite == null) {
            return;
        }
        
        // High-speed mode applies the locator settings on every call, but changes firstDirect and
        // logs only on the transition.
        if (highCustomeSpeed) {
            mLocator.setFirstDirctLocator(2);
            mLocator.setGRPDistance((short)10, (short)10);
            mLocator.singleLocateSwitch((short)1);
            if (firstDirect) {
                firstDirect = false;
                setIsArrivalDestRecall(true);
                log2File("setFirstDirctLocator 2");
            }
        } else {
            // Restores the normal settings once when leaving high-speed mode.
            if (!firstDirect) {
                firstDirect = true;
                mLocator.setFirstDirctLocator(0);
                mLocator.setGRPDistance((short)75, (short)50);
                mLocator.singleLocateSwitch((short)0);
                setIsArrivalDestRecall(false);
                log2File("setFirstDirctLocator 0");
            }
        }
        CldGuide.setNearDestDistance();
        
        double distance = 0;
        long duration = 0;
        
        // A speed is measured only when a previous custom point exists and some position update
        // has happened.
        if (lastLocationTime > 0 && pos.x > 0 && pos.y > 0) {
            long now = System.currentTimeMillis();
            duration = now - lastLocationTime;
            posCustom.x = (long)latlng.longitude;
            posCustom.y = (long)latlng.latitude;
            if (duration > 0) {
                distance = CldMathApi.calWorldLineLen(pos, posCustom);
                // Example: 100 units over 10,000 ms gives 10 per second. Because lTemp is a long,
                // the 16.7 limit accepts values up to 16, and larger jumps keep the previous
                // speed.
                long lTemp = (long)(distance/duration * 1000);
                if(lTemp <= 16.7) {
                    lastLightSpeed = lTemp;
                }
            }
        }
        
        // Starts or extends the window in which isUseCustomLocation is true.
        lightLocationTime = System.currentTimeMillis();
        
        long bearingX = (long)latlng.longitude - pos.x;
        long bearingY = (long)latlng.latitude - pos.y;
        
        double bearingTemp = 0;
        double bearing = lastBearing;
        int a = 0;
        if (distance != 0 && !(bearingX == 0 && bearingY == 0) ) {
            // The angle is measured from north, which is +y, and turns clockwise: a move east
            // gives 90 and a move west gives 270.
            bearingTemp = Math.toDegrees(Math.acos(((double) bearingY) / Math.sqrt(bearingX* bearingX + bearingY * bearingY)));
            if (bearingX < 0) {
                bearingTemp = 360 - bearingTemp;
            }

            a = 0;
            // a marks whether the new bearing is numerically ahead; when the difference wraps past
            // 180 it is inverted so that it reflects the shorter turn.
            if (bearingTemp > lastBearing) {
                a = 1;
            }
            
            double d = Math.abs(bearingTemp - lastBearing);
            if (d > 180) {
                d = 360 - d;
                a = (a ^ 1); //相位反转
            }
            
            bearing = bearingTemp;
            // Turns over 70 degrees are halved back toward the last bearing. Example: last 10, new
            // 100 gives 55; last 350, new 80 wraps to a difference of 90 and gives 35.
            if (d > 70) {
                if (a != 0) {
                    bearing = bearingTemp - d/2;
                } else {
                    bearing = bearingTemp + d/2;
                }
            }
            
            // Normalised to [0, 360). With no movement, the previous bearing is kept.
            bearing = (bearing + 360.0) % 360.0;
        }
        
        pos.x = (long)latlng.longitude;
        pos.y = (long)latlng.latitude;
        posCustom.x = pos.x;
        posCustom.y = pos.y;
        CldLocator.setLocationPosition(pos);
        
        // Floored at 3 so a stationary or first custom point still reports some speed.
        lastLightSpeed = lastLightSpeed < 3 ? 3 : lastLightSpeed;
        log2File("distance:" + distance
               + ",lastLightSpeed:" + lastLightSpeed
               + ",lastBearing:" + lastBearing
               + ",bearingTemp:" + bearingTemp
               + ",location:[" + (long)latlng.longitude + "," + (long)latlng.latitude + "]"
               + ",time:" + System.currentTimeMillis()/1000
               );
        
        // Forces 6 satellites, so addData2Queue marks the point with status 1.
        mLocData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum = 6;
        // The coordinates are passed as degrees, latitude first; mFloorId fills the altitude
        // position, and the smoothed bearing becomes the course. Unlike GPS fixes, no WGS84
        // conversion is applied.
        inflateLocation(latlng.latitude / 3600000.0, latlng.longitude / 3600000.0, 10,
                mFloorId, (int)bearing, System.currentTimeMillis(),
                lastLightSpeed, mLocData);
        addData2Queue(1, mLocData, mLocGpsSatellite);
        
        // Truncated to whole degrees for smoothing the next point.
        lastBearing = (long)bearing;
        
        if ((CldEngine.getInstance().enginInitType & 4) > 0) {
            CldMapUpdater.postLocUpdateCallBack();
        }
        if (locatorListener != null) {
            // Reported with listener type 15, the same value GPS fixes use.
            locatorListener.onLocChange(15, lightLocationTime, lastLightSpeed);
        }
        CldMapController.getInstatnce().updateMap(true);
        return;
    }
	
    /**
     * Defaults to high-speed mode.
     */
    public static void setLocation(final LatLng latlng, final boolean nearDestLightId) {
        setLocation(latlng, nearDestLightId, true);
    }
    
	/**
     * <pre>
     * 底层是否使用用户自定义位置
     * </pre>
     * 
     * @return <code>true</code>  使用自定义位置
     * <code>false</code> 未使用自定义位置
     */
	public static boolean isUseCustomLocation() {
        // Example: with the 10 s default, a point set 4 s ago is still active.
        return (System.currentTimeMillis() - lightLocationTime) < mCustomLocationInvalidTime;
    }
    
	/**
     * <pre>
     * 设置自定义位置的有效时长
     * </pre>
     * 
     * @param time 有效时长(毫秒)
     * void
     */
    public static void setCustomLocation(long time) {
        mCustomLocationInvalidTime = time;
    }
    
    /**
     * <pre>
     * 刷新用户自定义位置时间
     * </pre>
     * void
     */
    public static void refreshUseCustomLocTime() {
        // Extends custom-location mode without sending a point.
        lightLocationTime = System.currentTimeMillis();    
    }

	/**
	 * 获取网络定位位置点
	 * 
	 * @return 定位有效且GPS无效时返回网络定位点，否则返回当前位置点
	 */
	public static HPWPoint getGPSOrNetPosition() {
		// The network point is returned only when location is valid but GPS is not; every other
		// case uses the cached position, which may be null.
		if (CldLocator.isLocationValid()) {
			if (CldLocator.isGpsValid()) {
			    return getLocationPosition();
			} else {
			    return netPosition;
			}
		} else {
		    return getLocationPosition();
		}
	}
	
	/**
	 * During navigation emulation the simulated district is used instead of a lookup.
	 */
	public static int getNaviDistrictId() {
	    int districtId;
	    if (CldGuide.isInNaviEmuStatus()) {
	        districtId = CldSimulate.getInstance().getSimulateDistrictId();
	    } else {
	        districtId = getLocationDistrictID();
	    }
	    
	    return districtId;
	}
	
	public static HPLocData getLocData() {
		return mLocData;
	}
	
	public static HPLocGpsSatellite getLocGpsSatellite() {
		return mLocGpsSatellite;
	}

	public static void setSatelliteStatusChangeListener(
			ISatelliteStatusChangeListener satelliteStatusChangeListener) {
		CldLocator.mSatelliteStatusChangeListener = satelliteStatusChangeListener;
	}

	public static ISatelliteStatusChangeListener getStatelliteStatusChangeListener() {
		return mSatelliteStatusChangeListener;
	}

	private static void setIsArrivalDestRecall(boolean isArrivalDestRecall) {
	}
	
	/**
	 * Checked first in onLocationChange; while true, every platform fix is dropped.
	 */
	public static void setGpsIdle(boolean gpsIdle) {
	    mGpsIdle = gpsIdle;
	}
	
	public static boolean isGpsIdle() {
	    return mGpsIdle;
	}
	
	/**
	 * 是否是上过车
	 * @param mLoadPassengers
	 */
	public static void setLoadPassengers(boolean mLoadPassengers) {
	}
	
	/**
     * 住宅小区定位.
     * @param customerGps 用户gps数据
     * @param gpgsa gps定位状态数据
     * @param idResult 匹配结果
     * @return 参数有效性错误码
     */
    public static int residentailLocate(ArrayList<HPRESILocation> customerGps, ArrayList<HPRESILocation> gpgsa, HPRESIPosition idResult) {
    	// Returns -3 when no locator exists yet, that is before start().
    	if (mLocator != null) {
    		HPRESILocation[] customer_gps_arr = null;
    		// A null or empty customer list is passed to the engine as null, while the GPGSA list
    		// is required.
    		if (customerGps != null && customerGps.size() > 0) {
    			customer_gps_arr = new HPRESILocation[customerGps.size()];
    			for (int i = 0; i < customerGps.size(); i++) {
    				customer_gps_arr[i] = customerGps.get(i);
				}
			}
    		
    		HPRESILocation[] gpgsa_arr = null;
    		if (gpgsa != null && gpgsa.size() > 0) {
    			gpgsa_arr = new HPRESILocation[gpgsa.size()];
    			for (int i = 0; i < gpgsa.size(); i++) {
    				gpgsa_arr[i] = gpgsa.get(i);
				}
			}
    		
    		// A missing or empty GPGSA list returns -2 without calling the engine.
    		if (gpgsa_arr == null) {
    			return -2;
    		}
    		
    		return mLocator.residentailLocate(customer_gps_arr, gpgsa_arr, idResult);
		} 

    	return -3;
    }
}
