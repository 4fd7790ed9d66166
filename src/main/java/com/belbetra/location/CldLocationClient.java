/*
 * Delivers location fixes to one registered listener by wrapping a LocationManagerProxy. start()
 * reads the current options once, turns the location mode into a provider name and a GPS flag, and
 * registers an inner listener. That listener logs each fix, converts it to a CldLocation, stores
 * it with its arrival time, and forwards it. A handler message 0 runs as a repeating timeout
 * check: when no fix has arrived within mlTimeOutMs, it resends the last known location with error
 * code 10000. stop() undoes start(); destroy() also releases the proxy, after which start() and
 * stop() do nothing.
 */
package com.belbetra.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.location.inner.CldLoctionUpl;
import com.belbetra.locationex.Const;
import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.MapLocationListener;
import com.belbetra.locationex.MapLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.view.CldToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 定位客户端，负责接收调用者的定位请求，并将定位结果通过回调返回.
 */
public class CldLocationClient {
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this client. Message 0
	 * is the timeout check, and it reads mlLastLocTime, which the inner listener writes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 超时未收到新位置时，回退返回最后一次位置
				if(mLocListener != null) {
					long diff = System.currentTimeMillis() - mlLastLocTime;
					// For example, with a 3000 ms timeout and a last fix 4000 ms ago, diff is 4000
					// > 3000, so the cached fix is resent. A fix 1000 ms ago is not resent.
					if(diff > mlTimeOutMs) {
						CldLocation cldLoc = getLastKnownLocation();
						
						if(cldLoc != null) {
							cldLoc.setErrCode(10000);
							mLocListener.onReceiveLocation(cldLoc);
						}
					}
				}
				// The check reschedules itself only while the timeout is positive. With the
				// default 0 it runs once, at the 5 s check that start() schedules.
				if(mlTimeOutMs >0) {
					handler.sendEmptyMessageDelayed(0, mlTimeOutMs);
				}
				break;
			}
		}
	};
	
    /**
     * SDK版本号
     */
	private final String mVersion = "2.0.0";

	/**
	 * This is set to null by destroy(), so the null guards in start() and stop() turn both into
	 * no-ops afterwards.
	 */
	private LocationManagerProxy mLocClient = null;
	/**
	 * 定位参数.
	 */
    private CldLocationOption mLocOption = new CldLocationOption();
    /**
     * 定位结果监听器.
     */
    private ICldLocationListener mLocListener = null;
    
	/**
	 * 位置监听者.
	 */
	private LocationListener mInnerLocListener = new LocationListener();
	/**
	 * 是否已经开启定位.
	 */
	private boolean mbIsStarted = false;
	/**
	 * Records whether start() opened the upload channel, so stop() closes only a channel this
	 * client opened.
	 */
	private boolean mbIsUplOpen = false;
	
	/**
	 * The timeout stays 0 until setTimeOutMs is called, and setTimeOutMs never sets a value below
	 * 2000.
	 */
	private long mlTimeOutMs = 0;
	
	private long mlLastLocTime = 0;
	private CldLocation mLastLocation = null;

	/**
	 * 构造定位的请求者.
	 * @param ctx 应用程序的上下文.
	 */
	public CldLocationClient(Context ctx) {
		if(CldBase.isInit() == false) {
			CldBaseParam param = new CldBaseParam();
			param.ctx = ctx.getApplicationContext();
			CldBase.init(param);
		}
		mLocClient = LocationManagerProxy.getInstance(ctx);
	}
	
	/**
     * 设置定位参数.
     */
	public void setLocOption(CldLocationOption cldLocOption) {
		if(cldLocOption != null) {
			// Stores a copy, so later edits to the caller's object do not leak in. A null argument
			// keeps the current options.
			mLocOption = new CldLocationOption(cldLocOption);
		}
	}
	
	/**
	 * Returns the stored object itself. Edits to it take effect at the next start(), because
	 * start() reads the options only once.
	 */
	public CldLocationOption getLocOption() {
		return mLocOption;
	}
	
    /**
     * 设置回调函数
     */
    public void registerLocationListener(ICldLocationListener listener) {
    	// Replaces any earlier listener. Passing null silences both normal fixes and timeout
    	// resends.
    	mLocListener = listener;
    }
    
	/**
	 * 开始定位，定位结果通过设置的回调函数返回.
	 */
	public void start() {
		// The started flag makes a repeated start() a no-op until stop() is called.
		if (mLocClient != null && !mbIsStarted) {
			CldLog.d("CldLocationClient start!");
			Const.bDebug = false;
			mbIsStarted = true;
			
			int iLocMode = mLocOption.getLocationMode();
			long minTime = mLocOption.getNetworkScanSpan();
			long gpsTime = mLocOption.getGpsScanSpan();
			float minDistance = mLocOption.getMinDistance();
			MapLocationManager.setCoordType(mLocOption.getCoordType());
			
			String strProvider;
			boolean bGpsFirst = false;
			
			// Mode 1 uses "gps" with GPS enabled, mode 4 uses "lbs" with GPS enabled, and every
			// other mode uses "lbs" without GPS.
			if(iLocMode == 1) {
				strProvider = "gps";
				bGpsFirst = true;
			} else {
				strProvider = "lbs";
				if(iLocMode == 4) {
					bGpsFirst = true;
				} else {
					bGpsFirst = false;
				}
			}
			
			mLocClient.setGpsEnable(bGpsFirst);
			mLocClient.requestLocationUpdates(strProvider, minTime, gpsTime, minDistance, mInnerLocListener);

			if(bGpsFirst) {
				// 开始基站上传通道
				CldLoctionUpl.start();
				mbIsUplOpen = true;
			}
			// The first timeout check runs 5 s after start(), whatever timeout is set. Later
			// checks use mlTimeOutMs.
			handler.sendEmptyMessageDelayed(0, 5 * 1000);
		}
	}

	/**
	 * 关闭定位.
	 */
	public void stop() {
		if (mLocClient != null && mbIsStarted) {
			CldLog.d("CldLocationClient stop!");
			mbIsStarted = false;
			
			mLocClient.removeUpdates(mInnerLocListener);
			// Removes the pending check, so no fallback location is delivered after stop().
			handler.removeMessages(0);
			
			if(mbIsUplOpen) {
				CldLoctionUpl.stop();
				mbIsUplOpen = false;
			}
		}
	}

	/**
	 * 销毁定位对象.
	 */
	public void destroy() {
		handler.removeMessages(0);
		if (mLocClient != null) {
			mLocClient.destory();
			mLocClient = null;
		}
	}

	/**
	 * 是否已经开启定位.
	 */
	public boolean isStarted() {
		return mbIsStarted;
	}

	/**
	 * 获取最后的更新结果.
	 * @return 位置信息.
	 */
	public CldLocation getLastKnownLocation() {
		// Prefers the last fix received in this session. Otherwise it asks the proxy, using the
		// same mode-to-provider rule as start() ("gps" for mode 1, "lbs" otherwise), and converts
		// the result. It returns null if neither source has a location.
		CldLocation cldLoc = mLastLocation;
		if(cldLoc == null) {
			String strProvider;
			if(mLocOption.getLocationMode() == 1) {
				strProvider = "gps";
			} else {
				strProvider = "lbs";
			}
			
			cldLoc = newLocation(mLocClient.getLastKnownLocation(strProvider, 
					mLocOption.getCoordType()));
		}
		
		return cldLoc;
	}

	/**
	 * 开启日志.
	 */
	public void enableLog(Context ctx) {
    	GregorianCalendar hour = new GregorianCalendar();
    	// One is added to the month because Calendar.MONTH counts from 0.
    	String strLogName = String.format("CLDLOC_%04d%02d%02d%02d%02d%02d.LOG", hour.get(Calendar.YEAR), hour.get(Calendar.MONTH) + 1,
    			hour.get(Calendar.DAY_OF_MONTH), hour.get(Calendar.HOUR_OF_DAY), 
    			hour.get(Calendar.MINUTE), hour.get(Calendar.SECOND));
    	// The log is placed on the first storage path that CldPhoneStorage reports.
    	String strLogFile = CldPhoneStorage.getInstance().getStorageCardPaths().get(0) + "/" + strLogName;
    	
    	CldLocationManager cldLocMgr = CldLocationManager.getInstance();
    	cldLocMgr.setGpsLogFile(strLogFile);
    	cldLocMgr.setGpsLogSwith(true);
    	if(ctx != null) {
        	CldToast.makeText(ctx, "开启日志记录功能!", Toast.LENGTH_SHORT).show();
    	}
	}
	
	 /**
     *  定位超时时间
     * @param timeOutMs:>=2000，否则将超时时间置为2000毫秒。
     */
   public void setTimeOutMs(long timeOutMs) {
		// Values up to 2000 are clamped: 500 and 2000 both become 2000, while 2500 stays 2500.
		if(timeOutMs > 2000) {
			this.mlTimeOutMs = timeOutMs;
		} else {
			this.mlTimeOutMs = 2000;
		}
	}

	/**
	 * 位置返回监听器.
	 */
	private class LocationListener implements MapLocationListener {
		
		public void onLocationChanged(Location location) {
		}

		public void onLocationChanged(MapLocation location) {
			if (location != null) {
				double dAlt = location.getAltitude();
				double dLat = location.getLatitude();
				double dLon = location.getLongitude();
				float fAcc = location.getAccuracy();
				float fBearing = location.getBearing();
				float fSpeed = location.getSpeed();
				long lTime = location.getTime();
				String strAddr = location.getAddress();
				String adcode = location.getAdCode();
				String strDist = location.getDistrict();
				String strCity = location.getCity();
				String strCityCode = location.getCityCode();
				String strProvice = location.getProvince();
				String strLbsInfo = "lat:" + dLat + ",lon:" + dLon +
						"alt:" + dAlt + ",acc:" + fAcc + ",bear:" + fBearing + ",spd:" + fSpeed +
						",time:" + lTime + ",provice:" + strProvice + "city:" + strCity +
						",code:" + strCityCode + ",dist:" + strDist + 
						",addr:" + strAddr + ",adcode:" + adcode;
	    		if(CldLocationManager.isGpsLogEnable()) {
	        		CldLocationManager.log("[nlp]" + strLbsInfo + "\r\n", true);
	    		} else {
	    			CldLog.d(strLbsInfo);
	    		}
	    		
				// The arrival time is updated before the callback, so the timeout check measures
				// from the newest fix.
				mlLastLocTime = System.currentTimeMillis();
				
				mLastLocation = newLocation(location);
				if(mLocListener != null) {
					mLocListener.onReceiveLocation(mLastLocation);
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
	 * Returns null for null input. Otherwise it copies the province, city, city code, district,
	 * address and ad code onto the new CldLocation.
	 */
	private CldLocation newLocation(MapLocation location) {
		if(location == null) {
			return null;
		}
		
		CldLocation cldLoc = new CldLocation(location);
		cldLoc.setProvince(location.getProvince());
		cldLoc.setCity(location.getCity());
		cldLoc.setCityCode(location.getCityCode());
		cldLoc.setDistrict(location.getDistrict());
		cldLoc.setAddress(location.getAddress());
		cldLoc.setAdCode(location.getAdCode());
		
		return cldLoc;
	}
	
    /**
     * 获取SDK版本号
     * @return String SDK版本号
     */
	public String getVersion() {
		return mVersion;
	}
}
