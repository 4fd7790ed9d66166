/*
 * Provides a process-wide singleton that owns one CldLocationGps. The GPS locator is built on
 * start from the context and listener set beforehand, and is dropped on stop so that the next
 * start builds a fresh one. Most query methods delegate to the locator and return false or null
 * while none exists. Configuration flags are static: instance setters write them and static
 * getters read them. log() writes each message to logcat and can also append time-stamped lines to
 * a log file, adding a device header on the first write.
 */
package com.belbetra.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.location.inner.CldLoctionUpl;
import com.belbetra.locationex.provider.DefaultLocationProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 位置信息管理：
 * 1. 获取GPS和基站定位
 * 2. 调试用日志记录
 *
 */
public class CldLocationManager {
	
	/**
	 * 定位管理实例.
	 */
	private static CldLocationManager mCldLocMgr = null;
	/**
	 * Passed to CldLocationGps only when it is constructed, so it must be set before
	 * startLocation().
	 */
	private ICldLocationChangeListener mLocListener = null;
	private CldLocationGps mGpsLoc = null;
	
	private int mUpdatePeriod = 0;
	
	private static boolean mbGpsLogEnable = false; // 是否输出log
	
	private static String mLocPackageVersion = "3.0";
	private static String mstrGpsLogFile = "/sdcard/CLDLBSLOG.TR";
	/**
	 * True until the device header has been written to the log file.
	 */
	private static boolean mbOpenFirst = true;

	private static boolean mbUpdatePerSec = true;
	
	private static Context mCtx = null;
	
	private static boolean mbGpsFirst = true;
	
	/**
	 * 构造方法.
	 */
	private CldLocationManager() {
		
	}

	/**
	 * 获取实例.
	 */
	public static CldLocationManager getInstance() {
		// Creates the single instance on first use. Every later call returns that same instance.
		if (mCldLocMgr == null) {
			synchronized (CldLocationManager.class) {
				if (mCldLocMgr == null) {
					mCldLocMgr = new CldLocationManager();
				}
			}
		}
		
		return mCldLocMgr;
	}
	
	/**
	 * set context
	 */
	public void setContext(Context ctx) {
		// Must be called before the first startLocation(), because the context is handed to the
		// CldLocationGps constructor.
		mCtx = ctx;
	}
	
	/**
	 * 设置位置的监听器.
	 */
	public void setLocationListener(ICldLocationChangeListener listener) {
		// Ignored while a listener is already set, so the first non-null listener stays in place.
		if (mLocListener == null) {
			mLocListener = listener;
		}
	}
	
	private static String mProductName = null;
	private static boolean mbBdLocationForbid = false;
	
	/**
	 * 设置产品名称,第三方定位SDK使用
	 */
	public void setProductName(String name) {
		mProductName = name;
	}
	
	public static String getProductName() {
		return mProductName;
	}
	
	/**
	 * 是否允许第三方(百度)定位,禁止时由系统网络定位补充
	 */
	public void enableBdLocation(boolean bEnable) {
		// Stored inverted, so the default false means third-party location is allowed.
		mbBdLocationForbid = !bEnable;
	}
	
	public static boolean isBdLocationForbid() {
		return mbBdLocationForbid;
	}
	
	public void setGpsFirst(boolean bGpsFirst) {
		mbGpsFirst = bGpsFirst;
	}
	
	public static boolean isGpsFirst() {
		return mbGpsFirst;
	}
	
	/**
	 * 开始获取位置.
	 */
	public void startLocation() {
		// 通过GPS方式定位
		if (mGpsLoc == null) {
			// Built once and reused until stopLocation() clears it.
			mGpsLoc = new CldLocationGps(mCtx, mLocListener);
		}
		
		// 设置定位更新周期, 固定的
		if (mUpdatePeriod != 0) {
			// A period of 0 leaves the locator's own update period in place.
			mGpsLoc.setUpdatePeriod(mUpdatePeriod);
		}
		mGpsLoc.startLocation();
		
		// 开始基站上传通道
		if(isGpsPermission()) {
			CldLoctionUpl.start();
		}
	}
	
	public void setUserFlag(int flags) {
		if(mGpsLoc != null) {
			mGpsLoc.setBitFlags(flags);
		}
	}
	
	public boolean isNmeaCBEnable() {
		boolean bEnable = false;
		if(mGpsLoc != null) {
			bEnable = mGpsLoc.isNmeaCBEnable();
		}
		
		return bEnable;
	}
	public boolean isStatusCBEnable() {
		boolean bEnable = false;
		if(mGpsLoc != null) {
			bEnable = mGpsLoc.isStatusCBEnable();
		}
		
		return bEnable;
	}
	
	/**
	 * 开始获取位置.
	 */
	public void startLocation(int iLocMode) {
		// 通过GPS方式定位
		if (mGpsLoc == null) {
			mGpsLoc = new CldLocationGps(mCtx, mLocListener);
		}
		
		// 设置定位更新周期, 固定的
		if (mUpdatePeriod != 0) {
			mGpsLoc.setUpdatePeriod(mUpdatePeriod);
		}
		// 指定模式来获取位置
		mGpsLoc.setLocationMode(iLocMode);
		mGpsLoc.startLocation();
		
		// 开始基站上传通道
		if(isGpsPermission()) {
			CldLoctionUpl.start();
		}
	}

	/**
	 * 关闭位置获取定位.
	 */
	public void stopLocation() {
		if (mGpsLoc != null) {
			// 获取位置结束
			mGpsLoc.stopLocation();
			// Clearing the reference makes the next start build a new locator with the current
			// context and listener.
			mGpsLoc = null;
		}
		
		// 关闭基站上传通道
		CldLoctionUpl.stop();
	}
	
	public String getLocationProvince() {
		return mGpsLoc != null ? mGpsLoc.getLocationProvince()
				: null;
	}
	
	public String getLocationCity() {
		return mGpsLoc != null ? mGpsLoc.getLocationCity()
				: null;
	}
	
	public static class CldLocType {
		public static final int GPS = 1;
		public static final int NLP = 2;
	}
	
	/**
	 * @note gps和nlp信息的统一封装
	 */
	public static class CldGPSInfo {
		public long	lTime;
		public float fSpeed;
		public int iSatCount;
		public CldGPSInfo() {
			lTime = 0;
			fSpeed = 0;
			iSatCount = 0;
		}
	}
	
	public CldGPSInfo getGpsInfo() {
		CldGPSInfo gpsInfo = null;
		// Returns null unless a locator exists and reports a valid GPS fix.
		if (mGpsLoc != null && mGpsLoc.isGpsValid()) {
			gpsInfo = mGpsLoc.getGpsInfo();
		}
		
		return gpsInfo;
	}
	
	public void setGpsLogSwith(boolean bOpen) {
		mbGpsLogEnable = bOpen;
	}
	
	public static boolean isGpsLogEnable() {
		return mbGpsLogEnable;
	}
	
	public void setGpsLogFile(String strFile) {
		mstrGpsLogFile = strFile;
	}
	
	public static String getGpsLogFile() {
		return mstrGpsLogFile;
	}
	
	public boolean isLocationValid() {
		boolean bValid = false;
		if (mGpsLoc != null) {
			// Valid when either a GPS fix or a network fix is valid.
			bValid = mGpsLoc.isGpsValid() || mGpsLoc.isNetworkLocValid();
		}
		
		return bValid;
	}

	public boolean isGpsValid() {
		return (mGpsLoc != null) ? mGpsLoc.isGpsValid() : false;
	}
	
	public boolean isGpsEnabled() {
		// before the locator starts, the phone's GPS switch tells it
		return (mGpsLoc != null) ? mGpsLoc.isGpsEnabled() : ((LocationManager) CldBase.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public boolean isGpsPermission() {
		return (mGpsLoc != null) ? mGpsLoc.isGpsPermission() : false;
	}
	
	/**
	 * 设置位置自带的服务地址
	 * @param strUrl
	 */
	public void setInnerLocUrl(String strUrl) {
		DefaultLocationProvider.setInnerProviderUrl(strUrl);
	}
	
	/**
	 * 设置位置的请求地址
	 * @param strUrl 服务的url地址
	 */
	public void setLocUrl(String strUrl) {
		DefaultLocationProvider.setProviderUrl(strUrl);
	}
	
	public void startNlp() {
		if(mGpsLoc != null) {
			mGpsLoc.startNlp();
		}
	}
	
	public void stopNlp() {
		if(mGpsLoc != null) {
			mGpsLoc.stopNlp();
		}
	}
	
	public void setUpdatePerSec(boolean update) {
		mbUpdatePerSec = update;
	}
	
	public static boolean isUpdatePerSec() {
		return mbUpdatePerSec;
	}
	
	private static String mLocLogFile = null;
	/**
	 * log记录
	 * 
	 * @param msg 信息内容.
	 */
	public static void log(String msg, boolean bpost) {
		Log.i("CldLocationManager", msg);
		
		if (bpost) {
			// The log path is captured on the first posted write, so a later setGpsLogFile() does
			// not redirect output.
			if (mLocLogFile == null) {
				//判断SDcard是否存在
				boolean exist= Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); 
				// Without mounted storage the method returns before caching a path, so the check
				// repeats on the next call.
				if(!exist) {
					return;
				}
				
				mLocLogFile = getGpsLogFile();
				mbOpenFirst = true;
			}
			
			// 写log到文件
			synchronized (mLocLogFile) {
				try {
					// Opens the file in append mode on every call and closes it after writing.
					FileOutputStream fos = new FileOutputStream(mLocLogFile, true);
					if (mbOpenFirst) {
						fos.write(("location info for com.belbetra.location V" + mLocPackageVersion + "\r\n").getBytes());
						fos.write("=========================================\r\n".getBytes());
						fos.write(("device: " + Build.DEVICE + "\r\n").getBytes());
						fos.write(("model: " + Build.MODEL  + "\r\n").getBytes());
						fos.write(("build: " + Build.VERSION.RELEASE + "\r\n").getBytes());
						fos.write("=========================================\r\n".getBytes());
						
						mbOpenFirst = false;
					}
						
					GregorianCalendar hour = new GregorianCalendar();
					// For example, a message at 9:05:03 is written as "[09:05:03]    " followed by
					// the message.
					String strMsg = String.format("[%02d:%02d:%02d]    %s", hour.get(Calendar.HOUR_OF_DAY), 
								hour.get(Calendar.MINUTE), hour.get(Calendar.SECOND), msg);
					// Adds a line ending only when the message lacks one, so lines are not
					// doubled.
					if(!msg.endsWith("\r\n")) {
						strMsg += "\r\n";
					}
					
					fos.write(strMsg.getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					// Write errors are only printed; the caller never sees them.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
