/*
 * Wraps the platform LocationManager in a process-wide singleton that sends each request either to
 * MapLocationManager (the "lbs" provider when the stored country code counts as mainland, and
 * "gps" listener updates) or straight to the platform service. getLastKnownLocation's "lbs" branch
 * and the listener form of requestLocationUpdates record the provider in currentProvider. The
 * proximity-alert methods read that value to choose between emulating alerts here and delegating
 * to the platform, so an "lbs" request must come first for emulation. Emulated alerts and
 * PendingIntent updates keep their targets in lists, and the inner listeners send each one the
 * location under KEY_LOCATION_CHANGED. destory drops the shared state and clears the singleton.
 */
package com.belbetra.locationex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.locationex.core.ClientInfoUtil;
import com.belbetra.locationex.core.CoreUtil;
import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.log.CldLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Description: 定位管理类
 */
public class LocationManagerProxy {

	public static final String NETWORK_PROVIDER = "network";
	public static final String GPS_PROVIDER = "gps";

	private Context context;
	private LocationManager androidLocManager = null;
	/**
	 * Shared singleton; init obtains it with the platform manager, and it serves every "lbs" and
	 * "gps" listener request.
	 */
	private MapLocationManager mMapLocationManager = null; 
	/**
	 * Targets of "lbs" PendingIntent updates; PendingChangeListener sends each of them every
	 * location it receives.
	 */
	private ArrayList<PendingIntent> pendingIntents;
	private PendingChangeListener pendingListener;
	private LocationListenerProxy pendingListenerProxy;
	private AlertChangeListener alertListener;
	private LocationListenerProxy alertListenerProxy;
	/**
	 * Lazily filled by getProvider, keyed by provider name, so each name maps to one proxy object
	 * for the life of this instance.
	 */
	private Hashtable<String, LocationProviderProxy> proxyProviders;
	/**
	 * Read once in init; every mainland check uses this snapshot, so a later change of network
	 * country is not seen.
	 */
	private String mcc;
	/**
	 * Null until a provider is recorded; while it is not "lbs", proximity alerts go to the
	 * platform.
	 */
	private String currentProvider;
	private static LocationManagerProxy _instance = null;
	/**
	 * alertLat, alertLng, alertRadius and alertEndTime form one alert shared by all emulated
	 * intents, and each addProximityAlert call overwrites them for the intents already registered.
	 */
	private double alertLat;
	private double alertLng;
	private boolean isAddAlert;
	private long alertEndTime;
	private double alertRadius;
	private List<PendingIntent> alertPendingIntents;
	private ClientInfoUtil clientInfo;
	
	public static final String KEY_LOCATION_CHANGED = "location";

	public static final String KEY_STATUS_CHANGED = "status";

	public static final String KEY_PROVIDER_ENABLED = "providerEnabled";

	public static final String KEY_PROXIMITY_ENTERING = "entering";
	
    
	/**
	 * Uses the application context so the singleton does not hold a reference to the Activity
	 * itself.
	 */
	private LocationManagerProxy(Activity activity) {
		isAddAlert = false;
		alertEndTime = 0;
		alertRadius = 0;
		alertPendingIntents = new ArrayList<PendingIntent>();
		pendingIntents = new ArrayList<PendingIntent>();
		proxyProviders = new Hashtable<String, LocationProviderProxy>();
		init(activity.getApplicationContext());
	}
	
	private LocationManagerProxy(Context context) {
		isAddAlert = false;
		alertEndTime = 0;
		alertRadius = 0;
		alertPendingIntents = new ArrayList<PendingIntent>();
		pendingIntents = new ArrayList<PendingIntent>();
		proxyProviders = new Hashtable<String, LocationProviderProxy>();
		init(context);
	}

	/**
	 * Order matters: clientInfo must exist before getMcc, and androidLocManager before
	 * MapLocationManager.getInstance, which receives it. If that singleton already exists, the
	 * manager passed here is ignored.
	 */
	private void init(Context context){
		this.context = context;
		clientInfo = ClientInfoUtil.getInstance(context);
        androidLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapLocationManager = MapLocationManager.getInstance(context.getApplicationContext(), androidLocManager);
        mcc = clientInfo.getMcc(context);
	}

	/**
	 * Only the first call constructs; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static synchronized LocationManagerProxy getInstance(Activity activity) {
		if (_instance == null) {
			_instance  = new LocationManagerProxy(activity);
		}
		return _instance;
	}
	
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (_instance == null) {
			_instance  = new LocationManagerProxy(context);
		}
		return _instance;
	}

	/**
	 * In the emulated branch the alert listener polls every 10000 ms with the radius as its
	 * minimum distance. Example: expiration 60000 at time T gives alertEndTime T + 60000.
	 * Expiration -1 leaves alertEndTime unchanged, which is 0 (no expiry) after construction or
	 * removal.
	 */
	public void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent pendingIntent) {
		if ("lbs".equals(currentProvider) && clientInfo.isInMainLand(mcc)) {
			if (alertListenerProxy == null) {
				alertListenerProxy = new LocationListenerProxy(this);
			}
			if (alertListener == null) {
			    alertListener = new AlertChangeListener();
			}
			alertListenerProxy.startListening(alertListener, 10000L, radius, currentProvider);
			
			isAddAlert = true;
			alertLat  = latitude;
			alertLng  = longitude;
			alertRadius = radius;
			if (expiration != -1) {
				alertEndTime = CoreUtil.getCurrentTimeStampInMilly() + expiration;
			}
			alertPendingIntents.add(pendingIntent);
		} else {
			if (androidLocManager != null) {
				androidLocManager.addProximityAlert(latitude, longitude, radius, expiration, pendingIntent);
			}
		}
	}
	
	/**
	 * In the emulated branch this stops the single alert listener and resets the shared centre,
	 * radius and end time. Intents still in the list then get nothing until addProximityAlert runs
	 * again.
	 */
	public void removeProximityAlert(PendingIntent pendingIntent) {
		if ("lbs".equals(currentProvider) && clientInfo.isInMainLand(mcc)) {
            if (alertListenerProxy != null) {
                alertListenerProxy.stopListening();
            }
            alertPendingIntents.remove(pendingIntent);
            alertListenerProxy = null;
			isAddAlert = false;
			alertEndTime = 0;
			alertRadius = 0;
			alertLat = 0;
			alertLng = 0;
		} else {
			if (androidLocManager != null) {
				androidLocManager.removeProximityAlert(pendingIntent);
			}
		}
	}
	
	/**
	 * For "lbs" on the mainland, coordType is not applied here; MapLocationManager has already
	 * adjusted the cached location using its own coordinate type. On the platform path the
	 * projected point gets fixed offsets added.
	 */
	public MapLocation getLastKnownLocation(String provider, String coordType) {
		if ("lbs".equals(provider)&& clientInfo.isInMainLand(mcc)) {
		    currentProvider = provider;
		    if (mMapLocationManager!=null) {
		        return mMapLocationManager.getLastKnownLocation();
		    }
		    return null;
		} else {
			if (androidLocManager != null) {
				Location lastKnownLocation = androidLocManager.getLastKnownLocation(provider);
				if (lastKnownLocation != null) {
					//google坐标经纬度转换为GCJ偏移率
				    double[] projection = new double[2];
	                GCJProjection.project(lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude(), projection);
	                // The MapLocation copies the platform fix, and its coordinates are then
	                // overwritten with the projected values.
	                MapLocation location = new MapLocation(lastKnownLocation);;
	                location.setLatitude(projection[1] + 0.065917);
	                location.setLongitude(projection[0] + 0.092695);
	                // Example: projection gives (x, y). The location holds (x + 0.092695, y +
	                // 0.065917), and "gcj02" (any case) subtracts the offsets back to (x, y). Any
	                // other non-empty type keeps the offsets.
	                if (!TextUtils.isEmpty(coordType)) {
                        if (coordType.equalsIgnoreCase("gcj02")) {
                            double mLongitude = location.getLongitude() - 0.092695;
                            double mLatitude = location.getLatitude() - 0.065917;
                            location.setLongitude(mLongitude);
                            location.setLatitude(mLatitude);
                        }
                    }
	                return location;
				}
				return null;
			}
			return null;
		}
	}
	
    /**
     * Forwards to MapLocationManager, which decides whether later "lbs" requests also start GPS
     * and tells the network locator. This needs mMapLocationManager, so it must not run after
     * destory.
     */
    public void setGpsEnable(boolean mGpsEnable) {
        mMapLocationManager.setGpsEnable(mGpsEnable);
    }
	
	/**
	 * An empty or null provider does nothing. Outside the mainland "lbs" becomes the platform
	 * network provider. "gps" goes through MapLocationManager, which uses gpsMinTime. Other
	 * providers use minTime on the platform.
	 */
	public void requestLocationUpdates(String provider, long minTime,
			long gpsMinTime, float minDistance, MapLocationListener listener) {
		if (TextUtils.isEmpty(provider)) {
			return;
		}
		// 非大陆地区时lbs改用系统网络定位
		if (!clientInfo.isInMainLand(mcc)) {
			if ("lbs".equals(provider)) {
				provider = NETWORK_PROVIDER;
			}
		}
		CldLog.d("request location! provider: " + provider + ", mcc: #" + mcc + "#");
		currentProvider = provider;
		// After the rewrite above, "lbs" can only reach this test on the mainland.
		if ("lbs".equals(provider) && clientInfo.isInMainLand(mcc)) {
		    mMapLocationManager.requestLocationUpdates(minTime, gpsMinTime, minDistance, listener, "lbs");
		} else if ("gps".equals(provider)) {
		    mMapLocationManager.requestLocationUpdates(minTime, gpsMinTime, minDistance, listener, "gps");
		} else{
			// The platform path registers only when the platform knows the provider name; any
			// exception, such as a missing permission, is printed and swallowed.
			try {
				LocationProvider providerFromAndroid = androidLocManager.getProvider(provider);
				if (providerFromAndroid != null) {
					androidLocManager.requestLocationUpdates(provider, minTime, minDistance, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Removes the listener from both managers, because the platform branch of
	 * requestLocationUpdates registered it directly with the platform.
	 */
	public void removeUpdates(MapLocationListener listener) {
		if (listener != null) {
			if (mMapLocationManager != null) {
				mMapLocationManager.removeUpdates(listener);
			}
			androidLocManager.removeUpdates(listener);
		}
	}
	
	/**
	 * Does not record currentProvider and does not rewrite "lbs" abroad. Outside the mainland,
	 * "lbs" falls to the platform branch, which registers only if the platform has a provider of
	 * that name. All "lbs" intents share one listener proxy.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent pendingIntent){
		if (TextUtils.isEmpty(provider)) {
			return;
		}
		if ("lbs".equals(provider) && clientInfo.isInMainLand(mcc)) {
			if (pendingListenerProxy == null) {
				pendingListenerProxy = new LocationListenerProxy(this);
			}
			if (pendingListener == null) {
			    pendingListener = new PendingChangeListener();
			}
			pendingListenerProxy.startListening(pendingListener, minTime, minDistance);
			pendingIntents.add(pendingIntent);
		} else{
			try {
				LocationProvider providerFromAndroid = androidLocManager.getProvider(provider);
				if (providerFromAndroid != null) {
					androidLocManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} 
	}
	
	/**
	 * Stops the one shared listener proxy for every pending intent, not just this one. Nulling it
	 * makes the next "lbs" request build a new proxy, and the platform registration is always
	 * removed.
	 */
	public void removeUpdates(PendingIntent pendingIntent){
		if (pendingListenerProxy != null) {
			pendingIntents.remove(pendingIntent);
			pendingListenerProxy.stopListening();
		}
		pendingListenerProxy = null;
		androidLocManager.removeUpdates(pendingIntent);
	}
	
	/**
	 * "lbs" is appended only when the platform list does not already contain it.
	 */
	public List<String> getAllProviders() {
		List<String> allProviders = androidLocManager.getAllProviders();
		if (allProviders != null) {
			if (!allProviders.contains( "lbs")) {
				allProviders.add("lbs");
			}
		} else {
			allProviders = new ArrayList<String>();
			allProviders.add( "lbs");
			allProviders.addAll(androidLocManager.getAllProviders());
		}
		return allProviders;
	}
	
	/**
	 * "lbs" is added whenever the network is reachable, whatever the value of enabledOnly.
	 */
	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = androidLocManager.getProviders(enabledOnly);
		if (isProviderEnabled( "lbs")) {
			if (providers == null || providers.size() == 0) {
				providers = new ArrayList<String>();
			}
			providers.add("lbs");
		}
		return providers;
	}

	public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
		List<String> providers = androidLocManager.getProviders(criteria, enabledOnly);
		if (providers == null || providers.size() == 0) {
			providers = new ArrayList<String>();
		}
		String bestProvider = getBestProvider(criteria, enabledOnly);
		if ("lbs".equals(bestProvider)) {
			providers.add("lbs");
		}
		return providers;
	}
	
	/**
	 * A null criteria gives "lbs". Otherwise "lbs" wins unless its proxy fails the criteria.
	 * Example: enabledOnly true with no network returns the platform's choice even when "lbs"
	 * meets the criteria.
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		if (criteria == null) {
			return "lbs";
		}
		String result = "lbs";
		LocationProviderProxy aMapNetworkProvider = getProvider("lbs");
		if ( !aMapNetworkProvider.meetsCriteria(criteria)) {
			result = androidLocManager.getBestProvider(criteria, enabledOnly);
		}
		if (enabledOnly && !CoreUtil.isNetworkOK(context)) {
			return androidLocManager.getBestProvider(criteria, enabledOnly);
		}
		return result;
	}
	
	/**
	 * "lbs" counts as enabled exactly when CoreUtil reports the network as usable.
	 */
	public boolean isProviderEnabled(String provider) {
		if ("lbs".equals(provider)) {
			return CoreUtil.isNetworkOK(context);
		}
		return androidLocManager.isProviderEnabled(provider);
	}
	
	/**
	 * A null name throws IllegalArgumentException. Otherwise the first lookup of a name creates
	 * and caches the proxy, and later lookups return that same object.
	 */
	public LocationProviderProxy getProvider(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name不能为空！");
		}
		LocationProviderProxy LocationProviderProxy = null;
		if (proxyProviders.containsKey(name)) {
			LocationProviderProxy = proxyProviders.get(name);
		} else {
			LocationProviderProxy = LocationProviderProxy.makeLocationProviderProxy(androidLocManager, name);
			proxyProviders.put(name, LocationProviderProxy);
		}
		return LocationProviderProxy;
	}
	
	/**
	 * GpsStatus calls run only below API level N; from N on, this returns null, and the GNSS
	 * callback methods below are the route to satellite status.
	 */
	@SuppressWarnings("deprecation")
    public GpsStatus getGpsStatus(GpsStatus status) {
	    if (androidLocManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	        return androidLocManager.getGpsStatus(status);
        }
		return null;
	}

	/**
	 * No-op from API level N on, matching addGpsStatusListener, which never registers there.
	 */
	@SuppressWarnings("deprecation")
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
	    if (androidLocManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	        androidLocManager.removeGpsStatusListener(listener);
        }
	}
	
	public void unregisterGnssStatusCallback(GnssStatus.Callback callback) {
        if (androidLocManager != null) {
            androidLocManager.unregisterGnssStatusCallback(callback);
        }
    }

	/**
	 * Returns false from API level N on without registering anything.
	 */
	@SuppressWarnings("deprecation")
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
	    if (androidLocManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	        return androidLocManager.addGpsStatusListener(listener);
        }
		return false;
	}

	/**
	 * Returns false only when there is no platform manager; otherwise it returns the platform's
	 * result.
	 */
	public boolean registerGnssStatusCallback(GnssStatus.Callback callback) {
        if (androidLocManager != null) {
            return androidLocManager.registerGnssStatusCallback(callback);
        }
        return false;
    }
	
	/**
	 * The test-provider methods pass straight through to the platform and do nothing when no
	 * manager was obtained.
	 */
	public void addTestProvider(String name, boolean requiresNetwork,
			boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude,
			boolean supportsSpeed, boolean supportsBearing,
			int powerRequirement, int accuracy) {
		if (androidLocManager != null) {
			androidLocManager.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
		}
	}
	
	public void clearTestProviderEnabled(String provider) {
		if (androidLocManager != null) {
			androidLocManager.clearTestProviderEnabled(provider);
		}
	}
	
	public void clearTestProviderLocation(String provider) {
		if (androidLocManager != null) {
			androidLocManager.clearTestProviderLocation(provider);
		}
	}
	
	public void clearTestProviderStatus(String provider) {
		if (androidLocManager != null) {
			androidLocManager.clearTestProviderStatus(provider);
		}
	}
	
	/**
	 * Tears down MapLocationManager, clears and nulls the collections, and resets _instance, so
	 * the next getInstance builds a new proxy with fresh lists.
	 */
	public void destory() {
	    if (mMapLocationManager != null) {
	        mMapLocationManager.destory();
        }
	    if (proxyProviders != null){
	    	proxyProviders.clear();
	    }
	    if (pendingIntents != null) {
	    	pendingIntents.clear();
		}
	    if (alertPendingIntents != null) {
	    	alertPendingIntents.clear();
		}
	    proxyProviders = null;
	    pendingIntents = null;
	    alertPendingIntents = null;
	    mMapLocationManager = null;
		_instance  = null;
	}
	
	/**
	 * Fans each location out to every registered PendingIntent, with the location as a parcelable
	 * under KEY_LOCATION_CHANGED. A cancelled intent is logged and stays in the list.
	 */
	class PendingChangeListener implements MapLocationListener {

		@Override
		public void onLocationChanged(Location location) {
			
			if (pendingIntents != null && pendingIntents.size() > 0) {
				for (PendingIntent intent : pendingIntents) {
					final Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_LOCATION_CHANGED, location);
                    i.putExtras(bundle);
                    try {
                        intent.send(context, 0, i);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
				}
			}
		}

		@Override
		public void onLocationChanged(MapLocation location) {
			if (pendingIntents != null && pendingIntents.size() > 0) {
				for (PendingIntent intent : pendingIntents) {
					final Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_LOCATION_CHANGED,	location);
                    i.putExtras(bundle);
                    try {
                        intent.send(context, 0, i);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
				}
			}
		}

		/**
		 * Status and provider-state events are not forwarded to the pending intents.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
	
	
	/**
	 * Fires when the distance in metres from the center is within the radius. An
	 * alertEndTime of 0 means no expiry.
	 */
	class AlertChangeListener implements MapLocationListener{
        /**
         * The distance in metres is computed once per fix, then each intent is checked against
         * expiry and radius. Example: radius 200 and distance 150 sends every unexpired intent.
         * Once one intent expires, removeProximityAlert zeroes alertEndTime and alertRadius, so
         * the rest of that pass compares against radius 0.
         */
        @Override
        public void onLocationChanged(Location location) {
            if (isAddAlert && alertPendingIntents.size() > 0) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float[] results = new float[1];
                Location.distanceBetween(alertLat, alertLng, latitude, longitude, results);
                double dis = results[0];
                // 遍历副本，过期时removeProximityAlert会修改原列表
                for (PendingIntent intent : new ArrayList<PendingIntent>(alertPendingIntents)) {
                    if (CoreUtil.getCurrentTimeStampInMilly() > alertEndTime && alertEndTime != 0) {
                        removeProximityAlert(intent);
                        continue;
                    }
                    if (dis <= alertRadius) {
                        final Intent i = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(KEY_LOCATION_CHANGED, location);
                        i.putExtras(bundle);
                        try {
                            intent.send(context, 0, i);
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        /**
         * Same alert logic as the platform-Location overload, applied to fixes from
         * MapLocationManager.
         */
        @Override
        public void onLocationChanged(MapLocation location) {
            if (isAddAlert && alertPendingIntents.size() > 0) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float[] results = new float[1];
                Location.distanceBetween(alertLat, alertLng, latitude, longitude, results);
                double dis = results[0];
                // 遍历副本，过期时removeProximityAlert会修改原列表
                for (PendingIntent intent : new ArrayList<PendingIntent>(alertPendingIntents)) {
                    if (CoreUtil.getCurrentTimeStampInMilly() > alertEndTime && alertEndTime != 0) {
                        removeProximityAlert(intent);
                        continue;
                    }
                    if (dis <= alertRadius) {
                        final Intent i = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(KEY_LOCATION_CHANGED, location);
                        i.putExtras(bundle);
                        try {
                            intent.send(context, 0, i);
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        /**
         * Only location fixes matter for alerts; the status and provider callbacks are empty.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
	    
	}

}
