// Stands in for the Baidu location SDK's LocationClient (com.baidu.location): hands on to Android's
// location providers, registering for updates every scan span and reporting each Android fix to the
// listeners as a BDLocation. Coordinates stay as Android gives them (WGS-84).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mAndroidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation(location);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(bdLocation);
			}
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
		if (mStarted) {
			requestUpdates();
		}
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		mStarted = true;
		requestUpdates();
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mAndroidListener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void requestUpdates() {
		mLocationManager.removeUpdates(mAndroidListener);
		List<String> providers = mLocationManager.getAllProviders();
		try {
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mOption.getScanSpan(), 0,
						mAndroidListener, Looper.getMainLooper());
			}
			if (mOption.mOpenGps && providers.contains(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.getScanSpan(), 0,
						mAndroidListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission no fixes arrive, as with the SDK.
		}
	}
}
