/*
 * Singleton that records location requests, starts the GPS manager and a background thread running
 * the network locator, and fans results out. Both managers post to one MapLocationHandler. On
 * LOCATION_MESSAGE_SUCCESS the handler may shift the coordinates for "gcj02", calls every
 * registered listener, and caches and saves the location that getLastKnownLocation returns. The
 * public static flags can be read and written by other classes.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.locationex.core.CoreUtil;

import java.util.Vector;

public class MapLocationManager {

	public final static int LOCATION_MESSAGE_SUCCESS = 100;
	private static MapLocationManager _instance = null;
	private Context context;
	/**
	 * Static, but replaced with an empty Vector by each constructor, so a new instance after
	 * destory starts with no requests.
	 */
	private static Vector<RequestLocationEntity> requestlocations = null;
	private static GpsLocationManager gpsManager = null;
	private static NetworkLocationManager networkLocManager = null;// 网络定位
	/**
	 * Null means the network thread has not been started; destory resets it so a later instance
	 * can start a new one.
	 */
	private  Thread locThread = null;
	private  MapLocation currLocation;
	private MapLocationHandler mapLocationHandler = null;
	public static boolean locEnable = true;
	public static boolean mGpsFixed = false;
	public static boolean mGpsEnable = true;
	public static long mLastGpsFixedTime = 0;
	/**
	 * Only "gcj02" (any case) changes the results; any other value leaves the coordinates
	 * untouched.
	 */
	private static String mCoordType = "cld017";
	

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * results are delivered on that thread, which must have a looper.
	 */
	private MapLocationManager(Context context, LocationManager locationmanager) {
		this.context = context;
		requestlocations = new Vector<RequestLocationEntity>();
		mapLocationHandler = new MapLocationHandler();
		gpsManager = GpsLocationManager.getInstance(context, locationmanager, mapLocationHandler);
		networkLocManager = NetworkLocationManager.getInstance(context, mapLocationHandler);
	}

	public static MapLocationManager getInstance(Context context, LocationManager locationmanager) {
		synchronized (MapLocationManager.class) {
			if (_instance == null) {
				_instance = new MapLocationManager(context, locationmanager);
			}
		}
		return _instance;
	}

	/**
	 * 获取最后一次位置，内存中没有时从上次保存的位置中取
	 */
	public  MapLocation getLastKnownLocation() {
		if(currLocation != null){
			return currLocation;
		}
		return CoreUtil.getPrefsLocation(context);
	}

	/**
	 * The request is recorded before dispatch, and provider must be non-null. "lbs" also starts
	 * GPS while mGpsEnable is set. Each call resets the network interval, so requests with minTime
	 * 5000 then 1000 leave it at 1000. The thread starts only once.
	 */
	public void requestLocationUpdates(long minTime, long gpsMinTime,float minDistance, MapLocationListener listener, String provider) {
		RequestLocationEntity rle = new RequestLocationEntity(minTime,minDistance, listener, provider);
		requestlocations.add(rle);
		if(provider.equalsIgnoreCase("gps")){
			gpsManager.requestLocationUpdates(gpsMinTime, minDistance,listener, provider);
		}else if(provider.equalsIgnoreCase("lbs")){
			if(mGpsEnable){
				gpsManager.requestLocationUpdates(gpsMinTime, minDistance,listener, provider);
			}
			networkLocManager.setRequestTime(minTime);
			locEnable = true;
			if (locThread == null) {
				locThread = new Thread(networkLocManager, "cld-nlp-thread");
				locThread.start();
			}
		}
	}

	/**
	 * Stepping i back after a removal rechecks the element that shifted into slot i. When no
	 * requests remain, GPS stops and both flags clear; the network thread itself is not stopped
	 * here.
	 */
	public void removeUpdates( MapLocationListener listener) {
		int cnt = requestlocations.size();
		for(int i = 0 ; i < cnt ; i++){
			RequestLocationEntity request = requestlocations.get(i);
			if(listener.equals(request.listener)){
				requestlocations.remove(request);
				cnt -- ;
				i -- ;
			}
		}
		if(gpsManager != null){
			if(requestlocations.size() == 0){
				gpsManager.removeGPSUpdates();
				mGpsFixed = false;
				locEnable = false;
			}
		}
	}

	/**
	 * Affects only later "lbs" requests; GPS registrations already made are left running.
	 */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	    if (networkLocManager != null) {
	        networkLocManager.setUseGps(enable);
        }
	}

	
	/**
	 * Stops both managers before clearing the requests and resetting _instance, so nothing posts
	 * to a handler whose listener list is empty.
	 */
	public void destory(){
		if(networkLocManager != null){
			networkLocManager.destory();
			networkLocManager = null;
		}
		if(gpsManager != null){
			gpsManager.removeGPSUpdates();
			gpsManager = null;
		}
		requestlocations.clear();
		mGpsFixed = false;
		locThread = null;
		_instance = null;
	}
	
	/*
	 * 定位结果返回后的处理handler
	 */
	class MapLocationHandler extends Handler{
		/**
		 * Shifts the location in place before dispatch, so listeners and the saved copy both see
		 * it. Example: longitude 116.5 and latitude 40.0 become 116.407305 and 39.934083. A null
		 * result is dropped without updating the cache.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_MESSAGE_SUCCESS:
				MapLocation location = (MapLocation) msg.obj;
				if (location == null) {
					return;
				}
				if (mCoordType.equalsIgnoreCase("gcj02")) {
				    double mLongitude = location.getLongitude() - 0.092695;
	                double mLatitude = location.getLatitude() - 0.065917;
	                location.setLongitude(mLongitude);
	                location.setLatitude(mLatitude);
                }
				for (RequestLocationEntity entity : requestlocations) {
					entity.listener.onLocationChanged(location);
				}
				currLocation = location;
				CoreUtil.setPrefsLocation(context, currLocation);
				break;
			}
		};
	};

	/**
	 * Null or empty values are ignored; the type is static, so it applies to every listener and to
	 * the cached location.
	 */
	public static void setCoordType(String coordType) {
		if (!TextUtils.isEmpty(coordType)) 
		    mCoordType = coordType;
	}
	
	
}
