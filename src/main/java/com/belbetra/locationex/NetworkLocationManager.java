/*
 * Background polling loop that fetches a LocationInfo from the location service on each pass. The
 * result is converted to a MapLocation and posted to MapLocationManager's handler. A pass is
 * skipped when locEnable is off or GPS fixed within the last request interval. The loop runs until
 * destory clears mRunning and drops the singleton.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.os.Message;

import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

/**
 * 网络定位线程:按请求间隔向网络定位服务取位置,交给MapLocationManager的handler分发。
 * GPS近期已定位时不请求网络定位。
 */
public class NetworkLocationManager implements Runnable {
	private static final long MIN_REQUEST_TIME = 1000;

	private static NetworkLocationManager instance;

	private ILocationService mLocService;
	private MapLocationManager.MapLocationHandler mHandler;
	/**
	 * Volatile, because setters and destory write these fields from other threads while run()
	 * reads them.
	 */
	private volatile long mRequestTime = 5000;
	private volatile boolean mUseGps = true;
	private volatile boolean mRunning = true;

	private NetworkLocationManager(Context context, MapLocationManager.MapLocationHandler handler) {
		mHandler = handler;
		mLocService = LocationServiceFactory.getInstance();
		mLocService.init(context);
	}

	public static synchronized NetworkLocationManager getInstance(Context context,
			MapLocationManager.MapLocationHandler handler) {
		if (instance == null) {
			instance = new NetworkLocationManager(context, handler);
		}
		return instance;
	}

	public void setRequestTime(long requestTime) {
		// Requests below 1000 ms are raised; for example, 200 becomes 1000.
		mRequestTime = Math.max(requestTime, MIN_REQUEST_TIME);
	}

	public void setUseGps(boolean useGps) {
		mUseGps = useGps;
		mLocService.setUseGps(useGps);
	}

	@Override
	public void run() {
		while (mRunning) {
			// The whole request is skipped while a recent GPS fix exists, so the two sources do
			// not both post at once.
			if (MapLocationManager.locEnable && !gpsFixedRecently()) {
				try {
					LocationInfo info = mLocService.getLocation();
					// mRunning is checked again after the blocking fetch, so a result that arrives
					// after destory is dropped.
					if (info != null && mRunning) {
						mHandler.sendMessage(Message.obtain(mHandler,
								MapLocationManager.LOCATION_MESSAGE_SUCCESS, toMapLocation(info)));
					}
				} catch (Exception e) {
					CldLog.e("NetworkLocationManager", e.toString());
				}
			}
			// The sleep runs after failures and skips too, so errors never make the loop spin.
			CldTask.sleep(mRequestTime);
		}
	}

	/**
	 * Clearing instance lets the next getInstance build a new manager with a new handler.
	 */
	public synchronized void destory() {
		mRunning = false;
		mLocService.destroy();
		instance = null;
	}

	/**
	 * With mRequestTime 5000, a fix 3000 ms ago counts as recent, but one 6000 ms ago does not. If
	 * mUseGps is false, this is always false.
	 */
	private boolean gpsFixedRecently() {
		return mUseGps && MapLocationManager.mGpsFixed
				&& System.currentTimeMillis() - MapLocationManager.mLastGpsFixedTime < mRequestTime;
	}

	private static MapLocation toMapLocation(LocationInfo info) {
		MapLocation location = new MapLocation(info.getProvider());
		location.setLongitude(info.getLon());
		location.setLatitude(info.getLat());
		location.setAccuracy(info.getAccuracy());
		location.setSpeed(info.getSpeed());
		location.setBearing(info.getBearing());
		location.setTime(info.getTime());
		location.setProvince(info.getProvince());
		location.setCity(info.getCity());
		location.setDistrict(info.getDistrict());
		location.setAddress(info.getAddress());
		location.setAdCode(info.getAdcode());
		return location;
	}
}
