/*
 * Runs Android satellite positioning with a network fallback and forwards positions, satellite
 * tables and raw NMEA sentences to one ICldLocationChangeListener. startLocation picks a provider
 * through getLocProvider, registers a location listener and, if allowed, NMEA and satellite-status
 * callbacks, then starts a timer task that watches for stalled fixes. CldLocationListener updates
 * the shared position fields, some of them static and read through the static getters, and briefly
 * re-registers the status callback when the position moves; status callbacks fill fixed 32-slot
 * satellite arrays and unregister themselves. When fixes stop, the timer task replays the last
 * position, marks the fix invalid after a few ticks and, through Handler messages, starts or
 * restarts network positioning, whose results are projected and reverse-geocoded for province and
 * city. Period changes call stopLocation before startLocation so that every registration is undone
 * before it is made again.
 */
package com.belbetra.location.inner;

import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.CldLocationNlp;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.GeoCodeResult;
import com.belbetra.mapapi.search.geocode.GeoCoder;
import com.belbetra.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeOption;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * gps定位所需功能
 */
public class CldLocationGps {

	/**
	 * Capacity of the four satellite arrays; every fill loop stops at this index and mSvCount is
	 * clamped to it.
	 */
	private final int MAX_SATELLITE_NUM = 32; // 最多卫星数
	
	/**
	 * Lock object that serializes onLocationChange calls and mTime updates between the timer
	 * thread and the location callback.
	 */
	private String mLocSyn = "location_Synchronized";
    private LocationManager mGpsLocationManager = null; // GPS管理器
    /**
     * Provider name chosen at start; a non-null value marks positioning as started, so
     * startLocation_inline does nothing and stopLocation does the full teardown.
     */
    private String mLocationProvider = null; // GPS位置接收器
    private CldNmeaListener mNmeaListener = null; // 接收NMEA数据监听器
    private CldNmeaListenerNew mNmeaListenerNew = null; // API 24及以上使用
    private CldGPSStatusListener mGPSStatusListener = null; // 卫星数据监听器
    private CldGnssStatusListener mGnssStatusListener = null; // API 24及以上使用。Gnss卫星数据监听器
    private CldLocationListener mLocationListener = null; // 位置改变监听器
    private CldNetworkListener mNetworkListener = null; //net work listener
    private ICldLocationChangeListener mCldLocationListener = null; //外部信息回调

    /**
     * Static, so every instance and the static getters share the last accepted position; it keeps
     * these defaults until a fix passes the range check in onLocationChanged.
     */
    private static double mLatitude = 22.540884d; // 纬度,默认值
    private static double mLongtitude = 114.029828d; // 经度,默认值
    private double mAltitude = 0d; // 海拔
    /**
     * Static like the position; each fix overwrites it with its accuracy, or 0 when the fix has
     * none.
     */
    private static float mAccuracy = 15f; // 精度
    private static float mSpeed = 0f; // 速度
    private float mBearing = 0f; // 方向
    /**
     * Timestamp of the last fix. The timer adds 1000 to it for each replayed position, and the
     * next fix compares against it to set mIsGpsTimeValid.
     */
    private long mTime = 0; // 时间
    
    /**
     * Number of leading array entries that were picked as good satellites; isPrnFiltered checks
     * duplicates only against these entries.
     */
    private int mSvCount = 0; // 可用卫星数量
    private int[] mPrns = null; // 卫星Prn数组
    private float[] mSnrs = null; // 卫星信噪比数组
    private float[] mElev = null; //卫星仰角
    private float[] mAzim = null; //卫星方位角
    
    /**
     * True once a status update has filled the arrays; the timer clears it when satellite data is
     * older than MAX_SATUPDATE_DELAY.
     */
    private boolean mIsSatInfoFill = false; // 卫星信息是否有效
    /**
     * True when the latest fix carried a different timestamp than the one before; a status update
     * only takes its fallback pass while this holds.
     */
    private boolean mIsGpsTimeValid = false; // GPS时间是否有效

    /**
     * Wall-clock ms of the last fix, set at the end of onLocationChanged and read by the timer
     * task and by the 3-second test in the status updates.
     */
    private long mLocLastUpdateTime = 0; // 最后一次更新位置的毫秒数
    private long mSatLastUpdateTime = 0; // 最后一次更新卫星的毫秒数
    private long mLastLogUpdateTime = 0; // for log，最后一次更新卫星的毫秒数
    /**
     * Set by a fix with positive latitude and longitude; cleared by provider disable, by
     * stopLocation and after more than three timer ticks without a fix.
     */
    private boolean mIsGPSValide = false;
    /**
     * Set by each accepted network fix and cleared when the timer restarts network updates.
     */
    private boolean mIsAGPSValide = false;
    /**
     * True while the network listener is registered; the first satellite fix and stopLocation
     * unregister it and clear the flag.
     */
    private boolean mIsUseNetwork = false;
    
    /**
     * Requested update period in ms and also the timer period; setUpdatePeriod keeps it in the
     * range 1000 to 3000.
     */
    private int MIN_LOCAL_INTERVAL = 1000; // 极限值1Hz
    private int MIN_NET_INTERVAL = 30000; // 网络定位更新周期30秒
    /**
     * Both delays are five periods, so they are recomputed whenever the period changes, for
     * example 10000 ms for a 2000 ms period.
     */
    private int MAX_SATUPDATE_DELAY = 5 * MIN_LOCAL_INTERVAL; // 卫星最大更新毫秒数，即：5秒
    private int MAX_LOCUPDATE_DELAY = 5 * MIN_LOCAL_INTERVAL; // 定位信息最大更新毫秒数，即：5秒
    private float mMinDistance = 0f; // 最小更新距离

    /**
     * Non-null while the check task is scheduled; stopLocation cancels it and sets it back to
     * null.
     */
    private Timer mGpsCheckTimer = null; // 定位更新检测线程
    /**
     * Timer ticks since the last fix; a fix resets it to 0, more than 3 ticks invalidate the fix
     * and more than 6 ticks start the network fallback.
     */
    private int mGpsMonitorCounter = 0; // 卫星更新检测时间计数
    /**
     * Ticks counted while network updates are active; each accepted network fix resets it, and
     * past MIN_NET_INTERVAL/1000 ticks the timer restarts network updates.
     */
    private int mAGpsMonitorCounter = 0; // AGPS定位频率计数
    
    private CldLocationManager.CldGPSInfo mGpsInfo = new CldLocationManager.CldGPSInfo(); // gps信息
    private Context mContext = null;
    private String mProvince = null;
    private String mCity = null;
    private String mNlp = null;
    private CldLocationNlp mLocNlp = null;
    
    /**
     * Timer-thread decisions are posted here so that LocationManager calls run on the Handler's
     * thread: 0 starts network updates, 1 re-registers them, 3 reads the last known network
     * location if no update arrived, 4 restarts mLocNlp.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 0: {
            	mIsUseNetwork = true;
                requestNetworkLocation();
                break;
            }
            case 1: {
                CldLog.i("net work location reset!");
                try {
                    mGpsLocationManager.removeUpdates(mNetworkListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestNetworkLocation();
                break;
            }
            case 3: {
                CldLog.i("net work location delay!");
                if (mNetworkListener != null) {
                    try {
                        // Message 3 is posted 5 s after each network request and removed when a
                        // real network fix arrives, so this runs only when none came; a null
                        // last-known location is ignored by onLocationChanged.
                        Location location = mGpsLocationManager.getLastKnownLocation(mNlp);
                        mNetworkListener.onLocationChanged(location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 4: {
                mLocNlp.start();
                break;
            }
            default:
                break;
            }
        }
    };
    
    /**
     * Start point and distance used by the timer's replay logic; they are reset on the first valid
     * fix after an invalid period.
     */
    private double mStartLat = 0;
    private double mStartLng = 0;
    private float mfDistance = 0f;
    /**
     * Count of positions the timer has replayed since the start point was set; it is reset to 0
     * after 1200.
     */
    private int mRepeatNum = 0;
    /**
     * Makes the NMEA log header get written only once, before the first sentence.
     */
    private boolean mbOpenFirst = true;
    /**
     * Keeps isLocationChanged returning false until the first in-range fix has set a stored
     * position.
     */
    private boolean mbFirstLocation = true;
    
    /**
     * Bit flags for the NMEA and satellite-status callbacks; uLocalFlags records which of them are
     * registered right now.
     */
    private final int FLAG_CB_NMEA = 0x01;
    private final int FLAG_CB_STATUS = 0x02;
    private int uLocalFlags = 0;
    /**
     * Both bits start set, so startLocation registers neither callback until setBitFlags clears a
     * bit; only the NMEA bit is ever changed in this class.
     */
    private int mInitForbidFlags = FLAG_CB_NMEA | FLAG_CB_STATUS; // 初始的禁止标识位
    /**
     * Guards status-callback registration, because the location callback, the status callbacks and
     * the delayed removal can call these paths on different threads.
     */
    private Object synObject = new Object();
    /**
     * Elapsed-realtime ms of the last successful status-callback registration.
     */
    private long lLastAddStatusListenerTick = 0;
    /**
     * Posts the delayed removal of the status callback two seconds after it is registered.
     */
    private Handler mSynHandler = new Handler();
    
    /**
     * Creates exactly one NMEA and status listener pair for the SDK level; later code picks the
     * API by testing which of them is non-null. mLocNlp exists only with coarse permission and,
     * when present, replaces the built-in network-provider path.
     */
    public CldLocationGps(Context ctx, ICldLocationChangeListener mLocationChangeListener) {
        CldLog.i("create!");
        mContext = ctx;
        mGpsLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        mCldLocationListener = mLocationChangeListener;
        mPrns       = new int[MAX_SATELLITE_NUM];
        mSnrs       = new float[MAX_SATELLITE_NUM];
        mElev       = new float[MAX_SATELLITE_NUM];
        mAzim       = new float[MAX_SATELLITE_NUM];
        mLocationListener = new CldLocationListener();
        mNetworkListener = new CldNetworkListener();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        	mGnssStatusListener = new CldGnssStatusListener();
            mNmeaListenerNew    = new CldNmeaListenerNew(); 
        }else{
            mGPSStatusListener  = new CldGPSStatusListener();
            mNmeaListener       = new CldNmeaListener();
        }
        if(isCoarseGPsPermission()){
            mLocNlp = new CldLocationNlp(ctx, mLocationChangeListener);
        }
    }

	/**
     * gps初始化（手机和平板都调用）
     * 注：调用gps之前必须保证动态权限已获取
     */
    @SuppressWarnings({ "MissingPermission" })
    public void startLocation_inline() {
    	// Does nothing once a provider is set. Order matters here: network fallback first, then
    	// the optional XTRA command, then provider updates and callbacks, then the timer, which
    	// stopLocation expects to exist whenever mLocationProvider is non-null.
    	try {
    		if (mLocationProvider == null) {
    			CldLog.i("startLocation! MIN_LOCAL_INTERVAL: " + MIN_LOCAL_INTERVAL);
    			String profider = getLocProvider();
    			mLocationProvider = profider;
    			if (profider == null) {
    				CldLog.e("gps provider null!");
    			} else {
    			    profider = profider.toLowerCase();
    			    CldLog.i("mLocationProvider=" + mLocationProvider);
    			}
    			// A GPS provider, or no provider at all, gets the network fallback. Any other
    			// provider is polled every 15 s instead. With no provider only the network path
    			// and the check timer start.
    			if (profider == null || profider.contains("gps")) {
    			    // 启动网络定位，需要粗略定位权限
    			    if (isCoarseGPsPermission()) {
    			        if(mLocNlp != null){
    			            CldLog.i("Network Location start!");
    			            mLocNlp.start();
    			        }else{
    			            // Tries the network provider, then the passive one; if neither exists
    			            // mNlp stays null, and the timer's fallback is then skipped because it
    			            // checks mNlp for emptiness.
    			            mNlp = LocationManager.NETWORK_PROVIDER;
    			            LocationProvider locProvider = mGpsLocationManager.getProvider(mNlp);
    			            if(locProvider == null){
    			                mNlp = LocationManager.PASSIVE_PROVIDER;
    			                locProvider = mGpsLocationManager.getProvider(mNlp);
    			                if(locProvider == null){
    			                    mNlp = null;
    			                }
    			            }
    			            if(locProvider != null){
    			                mIsUseNetwork = true;
    			                requestNetworkLocation();
    			            }
    			        }
    			        
    			    } else {
    			        CldLog.e("android.permission.ACCESS_COARSE_LOCATION is denied!");
    			    }
    			    // 强制注入XTRA数据，加快冷启动首次定位时间(TTFF)
    			    try {
    			        if(CldPackage.checkPermission("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")){
    			            mGpsLocationManager.sendExtraCommand(mLocationProvider, "force_xtra_injection", null);
    			        }
    				} catch (Exception e) {
    				}
    				if (profider != null) { // gps
                		mGpsLocationManager.requestLocationUpdates(mLocationProvider, MIN_LOCAL_INTERVAL, mMinDistance, mLocationListener); // 位置更新的时间间隔为定位的最小时间间隔
				    	// NMEA registration happens only when its forbid bit is clear, and the bit
				    	// in uLocalFlags records the success for isNmeaCBEnable and setBitFlags.
				    	if((mInitForbidFlags & FLAG_CB_NMEA) == 0){
					        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					        	if (mNmeaListenerNew != null){
					        		mGpsLocationManager.addNmeaListener(mNmeaListenerNew);
					        		uLocalFlags |= FLAG_CB_NMEA;
					        	}
					        }else{
					        	if(mNmeaListener != null){
					        		mGpsLocationManager.addNmeaListener(mNmeaListener);
					        		uLocalFlags |= FLAG_CB_NMEA;
					        	}
					        }
				    	}
				        if((mInitForbidFlags & FLAG_CB_STATUS) == 0){
					        // Registers whichever status API matches the SDK level; at most one of
					        // the two listeners is non-null.
					        if(mGPSStatusListener != null || mGnssStatusListener != null){
					            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
					                mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
					            }else{
					                mGpsLocationManager.registerGnssStatusCallback(mGnssStatusListener);
					            }
					            uLocalFlags |= FLAG_CB_STATUS; 
					        }
				        }
    				}
    			} else {
    			    // 非gps定位源，15秒更新一次
    			    mGpsLocationManager.requestLocationUpdates(mLocationProvider, 15000L, mMinDistance, mLocationListener);
    			}
    			// First check runs after MAX_LOCUPDATE_DELAY, for example 5000 ms, and then once
    			// every MIN_LOCAL_INTERVAL.
    			mGpsCheckTimer = new Timer("cld-gps-check-timer"); // 监测定位状态的读秒程序
    			mGpsCheckTimer.schedule(getGpsCheckTimerTask(), MAX_LOCUPDATE_DELAY, MIN_LOCAL_INTERVAL); // 更新检测定时任务
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		// If the failure came before the timer was created, clearing the provider lets a later
    		// call try again; once the timer exists the provider is kept, so a retry cannot
    		// schedule a second timer.
    		if (mGpsCheckTimer == null) {
    			mLocationProvider = null;
    		}
    	}
	}
    
    /**
     * Starts only when both fine and coarse permissions are granted; otherwise the call is
     * silently ignored.
     */
    @SuppressWarnings({ "MissingPermission" })
	public void startLocation() {
        if(isGpsPermission()){
            startLocation_inline();
        }
    }
	
    /**
     * 关闭GPS接口
     */
    public void stopLocation() {
        // 关闭gps接口
        try {
            // This branch undoes what startLocation_inline registered and cancels the timer. The
            // later check cancels a timer that was started without any provider.
            if (mLocationProvider != null) {
            	CldLog.i("stopLocation!");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                	if (mNmeaListenerNew != null){
                		mGpsLocationManager.removeNmeaListener(mNmeaListenerNew);
                		uLocalFlags &= ~FLAG_CB_NMEA;
                	}
                } else {
                	if(mNmeaListener != null){
                        mGpsLocationManager.removeNmeaListener(mNmeaListener);
                        uLocalFlags &= ~FLAG_CB_NMEA;
                	}
                }

                if (mGPSStatusListener != null || mGnssStatusListener != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
                    } else {
                        mGpsLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
                    }
                	uLocalFlags &= ~FLAG_CB_STATUS;
                }
                
                if(mLocationListener != null){
                    mGpsLocationManager.removeUpdates(mLocationListener);
                }
                mGpsCheckTimer.cancel();
                mGpsCheckTimer = null;
                mLocationProvider = null;
                mIsGPSValide = false;
            }
            if (mGpsCheckTimer != null) {
                mGpsCheckTimer.cancel();
                mGpsCheckTimer = null;
            }
            // The network listener is removed only while marked active, and the flag is cleared
            // first so the timer does not treat network as running.
            if(mIsUseNetwork){
                mIsUseNetwork = false;
                mGpsLocationManager.removeUpdates(mNetworkListener);
            }
            if(mLocNlp != null){
                mLocNlp.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Values of 1000 or less are ignored, and an unchanged value returns early. For 2000 the
	 * period becomes 2000 and both delays 10000. For 45000 the period is capped at 3000, the
	 * delays become 15000 and the network period becomes 45000; the restart applies the new
	 * values.
	 */
	public void setUpdatePeriod(int iMilliseconds) {
		CldLog.i("setUpdatePeriod: " + iMilliseconds);
		if(MIN_LOCAL_INTERVAL == iMilliseconds) {
			return;
		}
		// 只接受大于1秒的周期，定位周期最大3秒
		if(iMilliseconds > 1000){
			stopLocation();
			int iTemp = iMilliseconds <= 3000 ? iMilliseconds : 3000;
			MIN_LOCAL_INTERVAL = iTemp;
			MAX_LOCUPDATE_DELAY = MAX_SATUPDATE_DELAY = 5 * MIN_LOCAL_INTERVAL;
			// 周期超过30秒时同时作为网络定位周期
	        if (iMilliseconds > 30000) {
	            MIN_NET_INTERVAL = iMilliseconds;
	        }
			startLocation();
		}
	}

	/**
	 * Returns to the 1 Hz defaults with the same stop and start sequence; it skips the restart
	 * when the period is already 1000.
	 */
	public void restoreUpdatePeriod() {
		CldLog.i("setUpdatePeriod default! ");
		if(1000 == MIN_LOCAL_INTERVAL) {
			return;
		}

		stopLocation();
		MIN_LOCAL_INTERVAL = 1000; // 极限值1Hz
		MIN_NET_INTERVAL = 30000; // 网络定位更新周期30秒
		MAX_SATUPDATE_DELAY = 5 * MIN_LOCAL_INTERVAL;
		MAX_LOCUPDATE_DELAY = 5 * MIN_LOCAL_INTERVAL;
		startLocation();
	}
	
	public boolean isGpsValid() {
		return mIsGPSValide;
	}

	/**
	 * Checks the active provider, or the GPS provider before start; a null manager or an exception
	 * reports false.
	 */
	public boolean isGpsEnabled() {
		boolean bGpsEnable = false;
		try {
		    if(mGpsLocationManager != null){
		        if(mLocationProvider == null){
		            bGpsEnable = mGpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		        }else{
		            bGpsEnable = mGpsLocationManager.isProviderEnabled(mLocationProvider);
		        }
		    }
		} catch (Exception e) {
		}
		return bGpsEnable;
	}
	//是否有精确定位权限
    public boolean isFineGPsPermission(){
        return CldPackage.checkPermission("android.permission.ACCESS_FINE_LOCATION");
    }
    
    //是否有模糊定位权限
    public boolean isCoarseGPsPermission(){
        return CldPackage.checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }
    
    //是否有gps权限				
    public boolean isGpsPermission(){
        return isFineGPsPermission() && isCoarseGPsPermission();
    }
    
	public CldLocationManager.CldGPSInfo getGpsInfo() {
		return mGpsInfo;
	}

	// 判断位置是否有变化，有变化返回true，静止返回false
    private boolean isLocationChanged(Location location) {
        // Must run before onLocationChanged overwrites the stored position, because it compares
        // the new fix with the previous accepted one using exact double equality.
        if(mbFirstLocation){
            return false;
        }
        
        double dLon = location.getLongitude();
        double dLat = location.getLatitude();
        if (mLatitude != dLat || mLongtitude != dLon) {
            return true;
        } else {
            return false;
        }
    }

    // 更新卫星信息，bGsaValid：是否是从GSA中标识出有效的卫星，bFromStatusCB：是否是从状态回调中，否则就是NMEA数据
	private void updateGpsStatus(boolean bGsaValid, boolean bFromStatusCB) {
		// Fills the arrays from a polled GpsStatus in up to three passes: the first pass takes
		// PRN>0 with SNR>0 when a GSA fix was seen, otherwise only satellites used in the fix; a
		// fallback pass replaces it with every SNR>0 satellite when fewer than three were found
		// and a fresh fix exists; the last pass appends the remaining satellites. iSatType records
		// 0, 1, 2 or 3 for logging.
		int iTotalSatNum = 0; // 遍历过的卫星数
		int iSatType = 3; // 卫星数据的取法
		int iSatNum = 0; // 已填入数组的卫星数
		// 增加日志，便于调试
		if(CldLocationManager.isGpsLogEnable()){
	        CldLocationManager.log("updateGpsStatus:mbGsaValid=" + bGsaValid + ", bFromStatusCB=" + bFromStatusCB + "\r\n", true);
		}else{
		    CldLog.d("updateGpsStatus:mbGsaValid=" + bGsaValid + ", bFromStatusCB=" + bFromStatusCB);
		}
		if (mGpsLocationManager == null){
			return;
		}

        GpsStatus gpsStatus = null;
        try {
            gpsStatus = mGpsLocationManager.getGpsStatus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (gpsStatus == null) {
			return;
		}

		// The maximum reported by the platform is the starting count, clamped to 32; a count of 0
		// skips the selection passes and only the append pass runs.
		mSvCount = gpsStatus.getMaxSatellites();
		if(CldLocationManager.isGpsLogEnable()){
		    CldLocationManager.log("updateGpsStatus:mSvCount_ori=" + mSvCount + "\r\n", true);
		}else{
		    CldLog.d("updateGpsStatus:mSvCount_ori=" + mSvCount);
		}
		if (mSvCount >= MAX_SATELLITE_NUM) {
			mSvCount = MAX_SATELLITE_NUM;
		}
		// 只有可用卫星数大于0才需要重置数组
		if (mSvCount > 0) {
			int iFirstSatType = 0;
			//只取信噪比大于0的第一组数据
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            if(iterator != null){
		        if (bGsaValid) {
		            iFirstSatType = 1;
	                while (iterator.hasNext()) {
	                    iTotalSatNum++;
	                    if(iSatNum >= MAX_SATELLITE_NUM){ // 最多取MAX_SATELLITE_NUM颗
	                        break;
	                    }
	                    GpsSatellite gpsSatellite = iterator.next();
	                    if(gpsSatellite.getPrn() > 0 && gpsSatellite.getSnr() > 0.0f){
	                        mPrns[iSatNum] = gpsSatellite.getPrn();
	                        mSnrs[iSatNum] = gpsSatellite.getSnr();
	                        mElev[iSatNum] = gpsSatellite.getElevation();
	                        mAzim[iSatNum] = gpsSatellite.getAzimuth();
	                        iSatNum++;
	                    }
	                }
		        } else {
                    iFirstSatType = 2;
	                while (iterator.hasNext()) {
	                    iTotalSatNum++;
	                    if(iSatNum >= MAX_SATELLITE_NUM){ // 最多取MAX_SATELLITE_NUM颗
	                        break;
	                    }
	                    GpsSatellite gpsSatellite = iterator.next();
	                    if(gpsSatellite.usedInFix() && gpsSatellite.getSnr() > 0.0f){
	                        mPrns[iSatNum] = gpsSatellite.getPrn();
	                        mSnrs[iSatNum] = gpsSatellite.getSnr();
	                        mElev[iSatNum] = gpsSatellite.getElevation();
	                        mAzim[iSatNum] = gpsSatellite.getAzimuth();
	                        iSatNum++;
	                    }
	                }
		        }
            }
            
		    //只有定位更新3秒以内认为时间有效
            iterator = gpsStatus.getSatellites().iterator();
		    // The fallback runs only when fewer than three satellites were picked, the last fix is
		    // under 3 s old and had a new timestamp; it starts over at index 0 and overwrites the
		    // first pass.
		    if(iterator != null && iSatNum < 3 && (System.currentTimeMillis() - mLocLastUpdateTime) < 3 * 1000 && mIsGpsTimeValid){
                //不论是否用作定位，取信噪比大于0的卫星
                iTotalSatNum = 0;
                iSatNum = 0;
                while (iterator.hasNext()) {
                    iTotalSatNum++;
                    if(iSatNum >= MAX_SATELLITE_NUM){ // 最多取MAX_SATELLITE_NUM颗
                        break;
                    }
                    GpsSatellite gpsSatellite = iterator.next();
                    if(gpsSatellite.getSnr() > 0.0f){
                        mPrns[iSatNum] = gpsSatellite.getPrn();
                        mSnrs[iSatNum] = gpsSatellite.getSnr();
                        mElev[iSatNum] = gpsSatellite.getElevation();
                        mAzim[iSatNum] = gpsSatellite.getAzimuth();
                        iSatNum++;
                    }
                }
		    } else {
		        iSatType = iFirstSatType;
		    }
		} else {
		    iSatType = 0;
		}
	    // 补充未在列表中的卫星
	    mSvCount = iSatNum < mSvCount ? iSatNum : mSvCount;
	    for (int idx = iSatNum; idx < MAX_SATELLITE_NUM; idx++) {
	    	mPrns[idx] = 0;
	    }
        Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
        if(iterator != null){
            while (iterator.hasNext() && iSatNum < MAX_SATELLITE_NUM) {
                GpsSatellite gpsSatellite = iterator.next();
                if (isPrnFiltered(gpsSatellite.getPrn())) {
                    continue;
                }
                mPrns[iSatNum] = gpsSatellite.getPrn();
                mSnrs[iSatNum] = gpsSatellite.getSnr();
                mElev[iSatNum] = gpsSatellite.getElevation();
                mAzim[iSatNum] = gpsSatellite.getAzimuth();
                iSatNum++;
            }
        }
		// Marks the arrays as filled and stamps the time the timer task uses to expire them.
		mIsSatInfoFill = true;
		mSatLastUpdateTime = System.currentTimeMillis();
		if (CldLocationManager.isGpsLogEnable()) {
			CldLocationManager.log("[onGpsStatusChanged] iTotalSatNum: " + iTotalSatNum + ", mSvCount: " + mSvCount + ", iSatType: " + iSatType + "\r\n", true);
		    mLastLogUpdateTime = System.currentTimeMillis();
		}else{
		    CldLog.d("[onGpsStatusChanged] iTotalSatNum: " + iTotalSatNum + ", mSvCount: " + mSvCount + ", iSatType: " + iSatType);
		}
	}
	
	// 更新卫星信息，bGsaValid：是否是从GSA中标识出有效的卫星，bFromStatusCB：是否是从状态回调中，否则就是NMEA数据
	private void updateGnssStatus(boolean bGsaValid, boolean bFromStatusCB, GnssStatus gpsStatus) {
		// Same three-pass selection as updateGpsStatus, but it reads the GnssStatus handed to the
		// callback, wrapped in CldLocationGpsStatus, instead of polling the manager.
		int iTotalSatNum = 0; // 遍历过的卫星数
		int iSatType = 3; // 卫星数据的取法
		int iSatNum = 0; // 已填入数组的卫星数
		// 增加日志，便于调试
		if (CldLocationManager.isGpsLogEnable()) {
			CldLocationManager.log("updateGnssStatus:mbGsaValid=" + bGsaValid + ", bFromStatusCB=" + bFromStatusCB + "\r\n", true);
		} else {
			CldLog.d("updateGnssStatus:mbGsaValid=" + bGsaValid + ", bFromStatusCB=" + bFromStatusCB);
		}
		if(mGpsLocationManager == null){
			return;
		}
		
		CldLocationGpsStatus cldGnssStatus = new CldLocationGpsStatus();
		cldGnssStatus.setGpsStatus(gpsStatus);
		mSvCount = cldGnssStatus.getMaxSatellites();
		if (CldLocationManager.isGpsLogEnable()) {
			CldLocationManager.log("updateGpsStatus:mSvCount_ori=" + mSvCount + "\r\n", true);
		} else {
			CldLog.d("updateGpsStatus:mSvCount_ori=" + mSvCount);
		}
		if (mSvCount >= MAX_SATELLITE_NUM) {
			mSvCount = MAX_SATELLITE_NUM;
		}
		// 只有可用卫星数大于0才需要重置数组
		if (mSvCount > 0) {
			int iFirstSatType = 0;
			//只取信噪比大于0的第一组数据
			Iterator<CldLocationGpsSatellite> iterator = cldGnssStatus.getSatellites().iterator();
			if (iterator != null) {
				if (bGsaValid) {
					iFirstSatType = 1;
					while (iterator.hasNext()) {
						iTotalSatNum++;
						if (iSatNum >= MAX_SATELLITE_NUM) { // 最多取MAX_SATELLITE_NUM颗
							break;
						}
						CldLocationGpsSatellite gpsSatellite = iterator.next();
						if (gpsSatellite.getPrn() > 0 && gpsSatellite.getSnr() > 0.0f) {
							mPrns[iSatNum] = gpsSatellite.getPrn();
							mSnrs[iSatNum] = gpsSatellite.getSnr();
							mElev[iSatNum] = gpsSatellite.getElevation();
							mAzim[iSatNum] = gpsSatellite.getAzimuth();
							iSatNum++;
						}
					}
				} else {
					iFirstSatType = 2;
					while (iterator.hasNext()) {
						iTotalSatNum++;
						if (iSatNum >= MAX_SATELLITE_NUM) { // 最多取MAX_SATELLITE_NUM颗
							break;
						}
						CldLocationGpsSatellite gpsSatellite = iterator.next();
						if (gpsSatellite.usedInFix() && gpsSatellite.getSnr() > 0.0f) {
							mPrns[iSatNum] = gpsSatellite.getPrn();
							mSnrs[iSatNum] = gpsSatellite.getSnr();
							mElev[iSatNum] = gpsSatellite.getElevation();
							mAzim[iSatNum] = gpsSatellite.getAzimuth();
							iSatNum++;
						}
					}
				}
			}

			// 只有定位更新3秒以内认为时间有效
			iterator = cldGnssStatus.getSatellites().iterator();
			if (iterator != null && iSatNum < 3 && (System.currentTimeMillis() - mLocLastUpdateTime) < 3 * 1000
					&& mIsGpsTimeValid) {
				// 不论是否用作定位，取信噪比大于0的卫星
				iTotalSatNum = 0;
				iSatNum = 0;
				while (iterator.hasNext()) {
					iTotalSatNum++;
					if (iSatNum >= MAX_SATELLITE_NUM) { // 最多取MAX_SATELLITE_NUM颗
						break;
					}
					CldLocationGpsSatellite gpsSatellite = iterator.next();
					if (gpsSatellite.getSnr() > 0.0f) {
						mPrns[iSatNum] = gpsSatellite.getPrn();
						mSnrs[iSatNum] = gpsSatellite.getSnr();
						mElev[iSatNum] = gpsSatellite.getElevation();
						mAzim[iSatNum] = gpsSatellite.getAzimuth();
						iSatNum++;
					}
				}
			} else {
				iSatType = iFirstSatType;
			}
		} else {
			iSatType = 0;
		}
		// 补充未在列表中的卫星
		mSvCount = iSatNum < mSvCount ? iSatNum : mSvCount;
		for (int idx = iSatNum; idx < MAX_SATELLITE_NUM; idx++) {
			mPrns[idx] = 0;
		}
		Iterator<CldLocationGpsSatellite> iterator = cldGnssStatus.getSatellites().iterator();
		if (iterator != null) {
			while (iterator.hasNext() && iSatNum < MAX_SATELLITE_NUM) {
				CldLocationGpsSatellite gpsSatellite = iterator.next();
				if (isPrnFiltered(gpsSatellite.getPrn())) {
					continue;
				}
				mPrns[iSatNum] = gpsSatellite.getPrn();
				mSnrs[iSatNum] = gpsSatellite.getSnr();
				mElev[iSatNum] = gpsSatellite.getElevation();
				mAzim[iSatNum] = gpsSatellite.getAzimuth();
				iSatNum++;
			}
		}
		mIsSatInfoFill = true;
		mSatLastUpdateTime = System.currentTimeMillis();
		if (CldLocationManager.isGpsLogEnable()) {
			CldLocationManager.log("[onGnssStatusChanged] iTotalSatNum: " + iTotalSatNum + ", mSvCount: " + mSvCount + ", iSatType: " + iSatType + "\r\n", true);
		    mLastLogUpdateTime = System.currentTimeMillis();
		}else{
		    CldLog.d("[onGnssStatusChanged] iTotalSatNum: " + iTotalSatNum + ", mSvCount: " + mSvCount + ", iSatType: " + iSatType);
		}
	}
	
    // 判断颗卫星是否是显示卫星列表里已显示列表里的卫星
	private boolean isPrnFiltered(int iData) {
		// Used by the append pass: a PRN of 0 or less is skipped, and so is a PRN already in the
		// first mSvCount entries, so the picked satellites are not added twice.
		if (iData <= 0) {
			return true;
		}
		for (int i = 0; i < mSvCount; i++) {
			if (iData == mPrns[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 卫星更新检测定时任务
	 * @return
	 */
	protected TimerTask getGpsCheckTimerTask() {
		// Runs on the timer thread once per period. While there is no valid fix it replays stale
		// satellite and position data, and on every tick it tracks missed fixes to drive the
		// network fallback through the Handler.
		return new TimerTask() {
			@Override
			public void run() {
				if (!mIsGPSValide) {
					// 超过一定时间没有定位更新，更新卫星信息(不管卫星是否更新)
					long lTimeoutTime = System.currentTimeMillis();
					long lTempCurTime = lTimeoutTime - mLocLastUpdateTime;
					// With no fix for longer than MAX_LOCUPDATE_DELAY the last satellite table is
					// re-sent, and if satellite data is also older than MAX_SATUPDATE_DELAY the
					// arrays are cleared and marked empty.
					if (lTempCurTime > MAX_LOCUPDATE_DELAY) {
						if (mIsSatInfoFill && mCldLocationListener != null) {
							mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
						}
						//超过一定时间没有卫星更新，清空所有的卫星信息
						lTempCurTime = System.currentTimeMillis() - mSatLastUpdateTime;
						if(lTempCurTime > MAX_SATUPDATE_DELAY){
							mIsSatInfoFill = false;
							resetGpsStatus();
						}
					}

					// In per-second mode the last position is replayed on every tick with its time
					// advanced by 1000 ms, so listeners keep getting a steady stream.
					if (CldLocationManager.isUpdatePerSec()) {
						// 这块需要加锁
						synchronized (mLocSyn) {
							if (mCldLocationListener != null) {
								mTime = mTime + 1000;
								mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int) mAccuracy, mAltitude, mBearing, mTime, mSpeed);
							}
						}
					} else {
						// Otherwise replay happens only for the first three ticks, or while the
						// start-to-last distance is over 100. The distance is computed once, while
						// still under 1, and only after a start point (latitude above 1) exists;
						// the reset after 1200 replays allows a new measure.
						if (mStartLat > 1) {
							if (mfDistance < 1) {
								double[] startEnd = { mStartLat, mStartLng, mLatitude, mLongtitude };
								mfDistance = Utils.distance(startEnd);
							}
						}
						if ((mfDistance > 100) || (mRepeatNum < 3)) {
							synchronized (mLocSyn) {
								if (mCldLocationListener != null) {
									mRepeatNum++;
									if (mRepeatNum > 1200) {
										mRepeatNum = 0;
										mStartLat = 0;
										mfDistance = 0;
									}
									mTime = mTime + 1000;
									mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int) mAccuracy, mAltitude, mBearing, mTime, mSpeed);
								}
							}
						}
					}
				}
				
				// 连续多次未收到定位，认为gps无效，必要时启动网络定位
                if(mGpsMonitorCounter > 3){
                    mIsGPSValide = false;
                    mGpsInfo.lTime = 0;
                    mGpsInfo.fSpeed = 0;
                    mGpsInfo.iSatCount = 0;
                    if(mGpsMonitorCounter > 6){
                        // With mLocNlp, it is restarted whenever it reports invalid. Otherwise
                        // network updates start if inactive, or are re-registered after more than
                        // MIN_NET_INTERVAL/1000 ticks, 30 by default, without a network fix.
                        if(mLocNlp != null){
                            if(!mLocNlp.isValid()){
                                handler.sendEmptyMessage(4);
                            }
                        }else if(!TextUtils.isEmpty(mNlp)){
                            if (!mIsUseNetwork) {
                                handler.sendEmptyMessage(0);
                            } else if(mAGpsMonitorCounter > MIN_NET_INTERVAL / 1000){
                                mAGpsMonitorCounter = 0;
                                mIsAGPSValide = false;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }else{
                        mGpsMonitorCounter++;
                    }
                }else{
                    mGpsMonitorCounter++;
                }
                if(mIsUseNetwork){
                    mAGpsMonitorCounter++;
                }
                
                // 一秒内没有收到回调，对tooltip做处理
                if (CldLocationManager.isGpsLogEnable() && 0 != mLastLogUpdateTime) {
                    if (System.currentTimeMillis() - mLastLogUpdateTime > 1100) {
                        CldLocationManager.log("[onGpsStatusChanged] iTotalSatNum: 0", true);
                    }
                }
			}
		};
	}
	
	/**
	 * Receives provider fixes. mIntervalCnt counts moving fixes and sets how often the
	 * satellite-status callback is registered again.
	 */
	protected class CldLocationListener implements LocationListener {
        private int mIntervalCnt = 0;

        /**
         * Updates the shared state in order: network shutdown, change test, time-validity test,
         * range check, validity, stored attributes, listener call, satellite broadcast, timestamp,
         * and periodic status re-registration. Reordering these steps would break the comparisons
         * that read the previous values.
         */
        @Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
            // Any satellite fix ends network positioning.
            if(mIsUseNetwork){
                mIsUseNetwork = false;
                mGpsLocationManager.removeUpdates(mNetworkListener);
            }
			// debug日志
            if (CldLocationManager.isGpsLogEnable()) {
                CldLocationManager.log("onLocationChanged:mIntervalCnt=" + mIntervalCnt, true);
            } else {
                CldLog.d("onLocationChanged:mIntervalCnt=" + mIntervalCnt);
            }
            boolean bLocChanged = isLocationChanged(location); // 判断经纬度是否有变化
			if (CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log("[onLocationChanged] Lat:" + String.valueOf(location.getLatitude()) + 
						",Lon:" + String.valueOf(location.getLongitude()) + 
						",hasA:" + String.valueOf(location.hasAltitude()) + 
						",Alt:" + String.valueOf(location.getAltitude()) + 
						",hasB:" + String.valueOf(location.hasBearing()) + 
						",Bea:" + String.valueOf(location.getBearing()) + 
						",hasS:" + String.valueOf(location.hasSpeed()) + 
						",Speed:" + String.valueOf(location.getSpeed()) + 
						",Acc:" + String.valueOf(location.getAccuracy()) + 
						",Time:" + String.valueOf(location.getTime()) + 
						",Duration:" + String.valueOf(MIN_LOCAL_INTERVAL) +
						"\r\n", true);
				mLastLogUpdateTime = System.currentTimeMillis();
			} else {
				CldLog.d("[onLocationChanged] Lat:" + String.valueOf(location.getLatitude()) + 
						",Lon:" + String.valueOf(location.getLongitude()) + 
						",hasA:" + String.valueOf(location.hasAltitude()) + 
						",Alt:" + String.valueOf(location.getAltitude()) + 
						",hasB:" + String.valueOf(location.hasBearing()) + 
						",Bea:" + String.valueOf(location.getBearing()) + 
						",hasS:" + String.valueOf(location.hasSpeed()) + 
						",Speed:" + String.valueOf(location.getSpeed()) + 
						",Acc:" + String.valueOf(location.getAccuracy()) + 
						",Time:" + String.valueOf(location.getTime()) + 
						",Duration:" + String.valueOf(MIN_LOCAL_INTERVAL));
			}
			// Compares against mTime before it is overwritten below; a repeated timestamp marks
			// the satellite fallback pass as not allowed.
			if (mTime != location.getTime()){
				mIsGpsTimeValid = true;
			} else {
				mIsGpsTimeValid = false;
			}
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            float speed = 0f;
            if(location.hasSpeed()){
                speed = location.getSpeed();
            }

            // 经纬度合理性判定
            if(lon < 70 || lon > 140 || lat < 5 || lat > 75){
                mSvCount = 0;
                lon = lat = 0;
            }else{
                mLatitude = lat;
                mLongtitude = lon;
                mSpeed = speed;
                // On a transition from invalid to valid, the start point and replay counters are
                // reset so the timer's distance test measures from here.
                if (!mIsGPSValide) {
                    mStartLat = mLatitude;
                    mStartLng = mLongtitude;
                    mfDistance = 0;
                    mRepeatNum = 0;
                    mbFirstLocation = false;
                }
            }
            
            // An accepted fix resets the missed-tick counter and stops mLocNlp, since satellite
            // data now takes over.
            if(lat > 0 && lon > 0){
                mIsGPSValide = true;
                mGpsMonitorCounter = 0;
                if(mLocNlp != null){
                    mLocNlp.stop();
                }
            }
            
            // 有些定位源不支持Altitude,Accuracy,Bearings,都需要判断一下
            mTime = location.getTime();
            mAccuracy = location.hasAccuracy() ? location.getAccuracy() : 0;
            mAltitude = location.hasAltitude() ? location.getAltitude() : 0;
            mBearing = location.hasBearing() ? location.getBearing() : 0;
            // Held because the timer thread also changes mTime and calls the same listener.
            synchronized (mLocSyn) {
	            if (mCldLocationListener != null) {
			        mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int) mAccuracy, mAltitude,
			                mBearing, mTime, mSpeed);
	            }
                mGpsInfo.lTime = mTime;
                mGpsInfo.fSpeed = mSpeed;
            }
            
            // 广播卫星更新
            if(mIsSatInfoFill && mIsGPSValide){
            	if(mCldLocationListener != null)
                    mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
                if(mSvCount < 3){
                    mSvCount = 3;
                }
                mGpsInfo.iSatCount = mSvCount;
            }
            // 记录最后一次定位更新时间，供定时任务检测gps是否正常
            mLocLastUpdateTime = System.currentTimeMillis();
            // On moving fixes the status callback is registered again on counts 0, 5, 10 and so
            // on; it removes itself on its first event or after 2 s. The counter is reset once it
            // reaches bit 24.
            if(bLocChanged){
                if((mIntervalCnt++ % 5) == 0){ // 防抖过滤
                    addGpsStatusListener();
                    if((mIntervalCnt&0x01000000) > 0){
                        mIntervalCnt = 0;
                    }
                }
            }
		}

		/**
		 * Marks the fix invalid at once, without waiting for the timer's missed-tick count.
		 */
		@Override
		public void onProviderDisabled(String provider) {
			mIsGPSValide = false;
			CldLog.i("onProviderDisabled! provider: " + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			CldLog.i("onProviderEnabled! provider: " + provider);
		}

		@Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
			CldLog.i("onStatusChanged! provider: " + provider + ", status: " + status);
			if (status == LocationProvider.OUT_OF_SERVICE) {
				CldLog.e("LocationProvider.OUT_OF_SERVICE!! provider: " + provider);
			}
		}

	}
    
    /**
     * Pre-N satellite listener. mbGsaValid is set by NMEA once a GSA sentence with fix mode 2 or 3
     * arrives and is never cleared. Each status event unregisters the listener before updating, so
     * one registration yields one snapshot.
     */
    protected class CldGPSStatusListener implements android.location.GpsStatus.Listener {
        private boolean mbGsaValid = false;
        public void setGsaValid(){
            mbGsaValid = true;
        }
        @Override
        public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            	removeGpsStatusListener();
                updateGpsStatus(mbGsaValid, true);
            }
    	}
    }
    
    // API 24及以上使用
    protected class CldGnssStatusListener extends GnssStatus.Callback{
        /**
         * Callback for N and later, with the same one-shot behaviour and GSA flag as
         * CldGPSStatusListener, passing the delivered GnssStatus directly.
         */
        private boolean mbGsaValid = false;
        public void setGsaValid(){
            mbGsaValid = true;
        }
        
		@Override
		public void onSatelliteStatusChanged(GnssStatus gpsStatus) {
            removeGpsStatusListener();
            updateGnssStatus(mbGsaValid, true, gpsStatus);
		}
    }
    
    /**
     * Pre-N NMEA listener: it forwards each sentence, appends it to the .nmea log when GPS logging
     * is on, and sets the GSA flag on the one active status listener. The substring match covers
     * any talker prefix, and all exceptions are swallowed.
     */
    protected class CldNmeaListener implements GpsStatus.NmeaListener {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            try {
                if (mCldLocationListener != null) {
                    mCldLocationListener.onOutputNmeaData(timestamp, nmea);
                }

                // 写入nmea日志
                if (CldLocationManager.isGpsLogEnable()) {
                    String NMEAfile = CldLocationManager.getGpsLogFile() + ".nmea";

                    if (mbOpenFirst) {
                        mbOpenFirst = false;
                        CldLog.logToFileNoSizeLimit(NMEAfile, CldLog.getLogHeader("[gps nmea]"), false);
                    }
                    CldLog.logToFileNoSizeLimit(NMEAfile, nmea, false);
                }
                if (mGPSStatusListener != null) {
                    if (nmea.contains("GSA,A,2") || nmea.contains("GSA,A,3")) {
                        mGPSStatusListener.setGsaValid();
                    }
                } else if (mGnssStatusListener != null) {
                    if (nmea.contains("GSA,A,2") || nmea.contains("GSA,A,3")) {
                        mGnssStatusListener.setGsaValid();
                    }

                }
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * N and later form of the NMEA listener, with the same forwarding, logging and GSA detection;
     * only the argument order differs.
     */
    protected class CldNmeaListenerNew implements OnNmeaMessageListener {

		@Override
		public void onNmeaMessage(String message, long timestamp) {
	        try {
	            if (mCldLocationListener != null) {
	                mCldLocationListener.onOutputNmeaData(timestamp, message);
	            }

	            // 写入nmea日志
	            if (CldLocationManager.isGpsLogEnable()) {
	                String NMEAfile = CldLocationManager.getGpsLogFile() + ".nmea";

	                if (mbOpenFirst) {
	                    mbOpenFirst = false;
	                    CldLog.logToFileNoSizeLimit(NMEAfile, CldLog.getLogHeader("[gps nmea]"), false);
	                }
	                CldLog.logToFileNoSizeLimit(NMEAfile, message, false);
	            }
	            if (mGPSStatusListener != null) {
	                if (message.contains("GSA,A,2") || message.contains("GSA,A,3")) {
	                    mGPSStatusListener.setGsaValid();
	                }
	            } else if (mGnssStatusListener != null) {
	                if (message.contains("GSA,A,2") || message.contains("GSA,A,3")) {
	                    mGnssStatusListener.setGsaValid();
	                }

	            }
	        } catch (Exception e) {

	        }
		}
    }
    
	/**
	 * Ignored while a satellite fix is valid. lon and lat are fields that the geocode task reads
	 * when it runs, so a later fix can change them before it runs.
	 */
	protected class CldNetworkListener implements LocationListener {
		double lon = 0.0;
		double lat = 0.0;

		@Override
        public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			if(isGpsValid()){
				return;
			}
			// A real update arrived, so the pending 5-second fallback read is cancelled.
			handler.removeMessages(3);
			
			if (CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log("[onLocationChanged Network]\r\n", true);
				CldLocationManager.log("Lat:" + String.valueOf(location.getLatitude()) + 
						",Lon:" + String.valueOf(location.getLongitude()) + 
						",hasA:" + String.valueOf(location.hasAltitude()) + 
						",Alt:" + String.valueOf(location.getAltitude()) + 
						",hasB:" + String.valueOf(location.hasBearing()) + 
						",Bea:" + String.valueOf(location.getBearing()) + 
						",hasS:" + String.valueOf(location.hasSpeed()) + 
						",Speed:" + String.valueOf(location.getSpeed()) + 
						",Acc:" + String.valueOf(location.getAccuracy()) + 
						",Time:" + String.valueOf(location.getTime()) + 
						"\r\n", true);
			} else {
				CldLog.i("Network Lat:" + String.valueOf(location.getLatitude()) + 
						",Lon:" + String.valueOf(location.getLongitude()) + 
						",hasA:" + String.valueOf(location.hasAltitude()) + 
						",Alt:" + String.valueOf(location.getAltitude()) + 
						",hasB:" + String.valueOf(location.hasBearing()) + 
						",Bea:" + String.valueOf(location.getBearing()) + 
						",hasS:" + String.valueOf(location.hasSpeed()) + 
						",Speed:" + String.valueOf(location.getSpeed()) + 
						",Acc:" + String.valueOf(location.getAccuracy()) + 
						",Time:" + String.valueOf(location.getTime()) + 
						"\r\n");
			}
			lon = location.getLongitude();
			lat = location.getLatitude();
			int accuracy = (int)location.getAccuracy();
			// Rejects the fix if it is outside the same coordinate box used for satellite fixes or
			// its accuracy is 2000 or more.
			if(lon < 70 || lon > 140 || lat < 5 || lat > 75 || accuracy >= 2000){
				return;
			}
			if (mCldLocationListener != null) {
                double[] GPS_DACCIENNE = new double[2];
                // The position is projected with GCJProjection and fixed offsets are added, then
                // it is reported as source 2 with zero altitude, bearing, time and speed.
                GCJProjection.project(lon, lat, GPS_DACCIENNE);
                lon = GPS_DACCIENNE[0] + 0.092695;
                lat = GPS_DACCIENNE[1] + 0.065917;
            	mCldLocationListener.onLocationChange(2, lat, lon, accuracy, 0, 0, 0, 0);
        	}
        	// An accepted fix resets the restart counter and marks network positioning as valid
        	// for isNetworkLocValid.
        	mAGpsMonitorCounter = 0;
        	mIsAGPSValide = true;
            // Reverse geocoding runs on a background task; on a result with errorCode 0 only the
            // province and city are stored, and other fields are only logged.
            CldTask.execute(new Runnable() {
                
                @Override
                public void run() {
                    // 获取位置信息
                    GeoCoder code = GeoCoder.newInstance();
                    ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                    option.location.latitude = lat;
                    option.location.longitude = lon;
                    code.setOnGetGeoCodeResultListener(new  OnGetGeoCoderResultListener() {
                        
                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                            if (result != null && result.errorCode == 0) {
                                // 获取相应地址信息，包括所在省，所在城市，所在区县，街道等信息
                                mProvince = result.addressDetail.province;
                                mCity = result.addressDetail.city;
                                if(CldLocationManager.isGpsLogEnable()){
                                    CldLocationManager.log("address: " + result.addressDetail.province + result.addressDetail.city + result.addressDetail.district + result.addressDetail.street, true);
                                } else {
                                    CldLog.i("address: " + result.addressDetail.province + result.addressDetail.city + result.addressDetail.district + result.addressDetail.street);
                                }
                            }
                            
                        }
                        
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult arg0) {
                            
                        }
                    });
                    try {
                        code.reverseGeoCode(option);
                    } catch (IllegalSearchArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onProviderDisabled(String provider) {
            CldLog.i("Network onProviderDisabled! provider: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            CldLog.i("Network onProviderEnabled! provider: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            CldLog.i("Network onStatusChanged! provider: " + provider + ", status: " + status);
        }

    }
	
    /**
     * Registers network updates every MIN_NET_INTERVAL and posts message 3 for 5 s later, so the
     * last known location is used if no update arrives by then.
     */
    @SuppressWarnings("MissingPermission")
    private void requestNetworkLocation(){
        try {
    		mGpsLocationManager.requestLocationUpdates(mNlp, MIN_NET_INTERVAL, mMinDistance, mNetworkListener);
            handler.sendEmptyMessageDelayed(3, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * In GPS-first mode it returns the GPS provider when fine permission holds and the provider
	 * exists, else the best enabled medium-accuracy low-power provider when coarse permission
	 * holds, else null. In the other mode it returns the best enabled fine provider with altitude,
	 * bearing and speed, falling back to GPS when that result is empty.
	 */
	protected String getLocProvider() {
		LocationProvider provider = null;
	    String bestProvider = LocationManager.GPS_PROVIDER;
	    if (CldLocationManager.isGpsFirst()) {
	    	if(CldPackage.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
    	        provider = mGpsLocationManager.getProvider(LocationManager.GPS_PROVIDER);
	    	} else {
	    	    bestProvider = null;
	    	}
	        
	        if (provider == null) {
	        	Criteria criteria = new Criteria();
				// 中级精度，偏差不超过400m。 是比较精确定位。但定位速度比较慢。
				criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
	            criteria.setAltitudeRequired(false);
	            criteria.setBearingRequired(false);
	            criteria.setPowerRequirement(Criteria.POWER_LOW);
	            // 添加权限检测
                if(CldPackage.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)){
                    bestProvider = mGpsLocationManager.getBestProvider(criteria, true);
                    provider = null;
                }else{
                    bestProvider = null;
                }
	        }
	    } else {
        	Criteria criteria = new Criteria();
			// 高精度的位置信息。需要包括卫星等信息
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            String bType = mGpsLocationManager.getBestProvider(criteria, true);
            if (!TextUtils.isEmpty(bType)) {
                bestProvider = bType;
            }
	    }
	    String string = bestProvider;
	    CldLog.i("getLocProvider: " + string);
	    return string;
	}
	
    /**
     * mLocNlp, when present, is the source; otherwise the value comes from the last reverse
     * geocode, which is null before the first.
     */
    public String getLocationProvince(){
        if(mLocNlp != null){
            return mLocNlp.getProvince();
        }
        return mProvince;
    }

    public String getLocationCity(){
        if(mLocNlp != null){
            return mLocNlp.getCity();
        }
        return mCity;
    }

    //网络定位数据是否有效，单独只是导航使用
    public boolean isNetworkLocValid(){
        if(mLocNlp != null){
            return mLocNlp.isValid();
        }else{
            return mIsUseNetwork && mIsAGPSValide;
        }
    }

    public void startNlp(){
        if(mLocNlp != null){
            mLocNlp.start();
        }
    }

	public void stopNlp(){
	    if(mLocNlp != null){
	        mLocNlp.stop();
	    }
	}
	
	/**
	 * Static, so these return the last accepted values, or the defaults, regardless of which
	 * instance received them.
	 */
	public static double getLatitude() {
		return mLatitude;
	}

	public static double getLongtitude() {
		return mLongtitude;
	}

	public static float getAccuracy() {
		return mAccuracy;
	}

	public static float getSpeed() {
		return mSpeed;
	}
	
    /**
     * Clears every slot, not just the first mSvCount, so listeners never see stale entries.
     */
    private void resetGpsStatus() {
        mSvCount = 0;
        for (int i = 0; i < MAX_SATELLITE_NUM; ++i) {
            mPrns[i] = 0;
            mSnrs[i] = 0.0f;
            mElev[i] = 0.0f;
            mAzim[i] = 0.0f;
        }
    }
	
	public void setLocationMode(int mode){
	    if(mLocNlp != null){
	        mLocNlp.setLocationMode(mode);
	    }
	}
	
	public boolean isNmeaCBEnable(){
		return (uLocalFlags & FLAG_CB_NMEA) > 0;
	}
	
	public boolean isStatusCBEnable(){
		return (uLocalFlags & FLAG_CB_STATUS) > 0;
	}
	
	//返回执行的次数
	public int setBitFlags(int iSetFlags) {
		// A set bit disables and a clear bit enables that callback. The return counts
		// registrations actually changed; for example 0x01 with NMEA on and status off removes
		// NMEA and adds status, returning 2. Only the NMEA bit updates mInitForbidFlags, so it
		// also affects the next start.
		int iRetCnt = 0;
		if (((iSetFlags & FLAG_CB_NMEA)) > 0) {
			if ((uLocalFlags & FLAG_CB_NMEA) > 0) {
				if (mGpsLocationManager != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						if (mNmeaListenerNew != null) {
							mGpsLocationManager.removeNmeaListener(mNmeaListenerNew);
						}
					} else {
						if (mNmeaListener != null) {
							mGpsLocationManager.removeNmeaListener(mNmeaListener);
						}
					}
				}
				uLocalFlags &= ~FLAG_CB_NMEA;
				mInitForbidFlags |= FLAG_CB_NMEA;
				iRetCnt++;
			}
		} else {
			if ((uLocalFlags & FLAG_CB_NMEA) == 0) {
				if (mGpsLocationManager != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						if (mNmeaListenerNew != null) {
							mGpsLocationManager.addNmeaListener(mNmeaListenerNew);
							uLocalFlags |= FLAG_CB_NMEA;
							iRetCnt++;
						}
					} else {
						if (mNmeaListener != null) {
							mGpsLocationManager.addNmeaListener(mNmeaListener);
							uLocalFlags |= FLAG_CB_NMEA;
							iRetCnt++;
						}
					}
				}
				mInitForbidFlags &= ~FLAG_CB_NMEA;
			}
		}

		if (((iSetFlags & FLAG_CB_STATUS)) > 0) {
			if ((uLocalFlags & FLAG_CB_STATUS) > 0
					&& mGpsLocationManager != null && (mGPSStatusListener != null || mGnssStatusListener != null)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
				} else {
					mGpsLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
				}
				uLocalFlags &= ~FLAG_CB_STATUS;
				iRetCnt++;
			}
		} else {
			if ((uLocalFlags & FLAG_CB_STATUS) == 0
					&& mGpsLocationManager != null && (mGPSStatusListener != null || mGnssStatusListener != null)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
				} else {
					mGpsLocationManager.registerGnssStatusCallback(mGnssStatusListener);
				}
				uLocalFlags |= FLAG_CB_STATUS;
				iRetCnt++;
			}
		}
		return iRetCnt;
	}
	
	/**
	 * Unregisters whatever status API matches the SDK level and clears the flag; it is called by
	 * the status callbacks and by the delayed runnable, so it must tolerate a listener already
	 * removed.
	 */
	private void removeGpsStatusListener(){
		synchronized (synObject) {
			if (CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log("removeGpsStatusListener:uLocalFlags=" + uLocalFlags + ",thread_id=" + Thread.currentThread().getId(), true);
			} else {
				CldLog.d("removeGpsStatusListener:uLocalFlags=" + uLocalFlags + ",thread_id=" + Thread.currentThread().getId());
			}
			if (mGpsLocationManager != null && (mGPSStatusListener != null || mGnssStatusListener != null)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
				} else {
					mGpsLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
				}
				uLocalFlags &= ~FLAG_CB_STATUS;
			}
		}
	}
	
	/**
	 * Registers only when not already registered, and returns true only on a successful
	 * registration, which also schedules removal 2 s later; overlapping registrations are avoided
	 * by the flag check inside the lock.
	 */
	private boolean addGpsStatusListener(){
		synchronized (synObject) {
			if (CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log("addGpsStatusListener:uLocalFlags=" + uLocalFlags + ",thread_id=" + Thread.currentThread().getId(), true);
			} else {
				CldLog.d("addGpsStatusListener:uLocalFlags=" + uLocalFlags + ",thread_id=" + Thread.currentThread().getId());
			}
			if (mGpsLocationManager != null && (mGPSStatusListener != null || mGnssStatusListener != null)
					&& (uLocalFlags & FLAG_CB_STATUS) == 0) {
				boolean bRet = false;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					bRet = mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
				} else {
					bRet = mGpsLocationManager.registerGnssStatusCallback(mGnssStatusListener);
				}
				if (bRet) {
					uLocalFlags |= FLAG_CB_STATUS;
					lLastAddStatusListenerTick = getMacTickMillis();
					// 2秒后移除卫星状态监听
					mSynHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							removeGpsStatusListener();
						}
					}, 2000);
					return bRet;
				}
			}
			return false;
		}
	}

	/**
	 * Elapsed realtime in ms since boot, counting deep sleep and unaffected by wall-clock changes.
	 */
	private long getMacTickMillis() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Whole seconds since iStart on the same clock, truncated; for example 12500 ms now and start
	 * 2000 gives 10.
	 */
	@SuppressWarnings("unused")
	private int getIntervalSecond(int iStart) {
		return (int) ((getMacTickMillis() - iStart) / 1000);
	}
}
