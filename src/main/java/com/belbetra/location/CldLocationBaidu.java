/*
 * Wraps a LocationClient that polls for network fixes in bd09ll coordinates and passes accepted
 * fixes to the listener given at construction. The constructor configures the client and registers
 * the inner listener, so startLocation and stopLocation only switch polling on and off. Each fix
 * is first copied into the static mLat, mLon and mAcc fields and forwarded unfiltered to
 * CldLocationNlp.mLocListener. Only fixes that pass the bounds check reach the owner's listener,
 * update province and city, and mark the source valid. After the first accepted fix the polling
 * interval is widened once.
 */
package com.belbetra.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class CldLocationBaidu {

    private LocationClient mLocClient = null;
    private BDLocationListener mBDLocationListener = null;
    private ICldLocationChangeListener mCldLocationListener = null;
    private String  mProvince = null;
    private String  mCity = null;
    /**
     * Set true by the inner listener on each accepted fix; only setBDLocationValid can set it back
     * to false.
     */
    private boolean mIsBDValide = false;
    /**
     * Initial poll interval in milliseconds, used until the first accepted fix arrives.
     */
    private final int MIN_LOCAL_INTERVAL = 15000;
	/**
	 * Poll interval in milliseconds that the client is switched to after the first accepted fix.
	 */
	private final int MIN_NET_INTERVAL = 30000;

    /**
     * Static, so the last fix, whether accepted or not, is shared by all instances and can be read
     * without one.
     */
    public static double  mLat;
    public static double  mLon;
    public static int mAcc;

    public CldLocationBaidu(Context context, ICldLocationChangeListener listener) {
        Log.i("CldLocationBaidu", "create!");
        mLocClient= new LocationClient(context);
        mBDLocationListener = new LocationListener();
        mCldLocationListener = listener;
        InitLocation();
    }

    /**
     * Uses high accuracy mode with GPS off, polls every 15000 ms and asks for the "all" address
     * type, then attaches the inner listener to the client.
     */
    public void InitLocation(){
        Log.i("CldLocationBaidu", "InitLocation!");
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setProdName(CldLocationManager.getProductName());
        option.setScanSpan(MIN_LOCAL_INTERVAL);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(mBDLocationListener);
    }

    public void startLocation() {
        // The isStarted guard stops repeated calls from restarting a running client; any exception
        // from start is printed and swallowed.
        if (!mLocClient.isStarted()) {
            try {
                Log.i("CldLocationBaidu", "startLocation!");
                mLocClient.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopLocation() {
        if (mLocClient.isStarted()) {
            Log.i("CldLocationBaidu", "stopLocation!");
            mLocClient.stop();
        }
    }

    /**
     * Returns the last non-empty province from an accepted fix, or null before any fix has been
     * accepted.
     */
    public String getLocationProvince(){
        return mProvince;
    }

    public String getLocationCity(){
        return mCity;
    }

    public void setBDLocationValid(boolean bValid) {
        mIsBDValide = bValid;
    }

    public boolean isBDLocationValid() {
        return mIsBDValide;
    }

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                int rad = (int) location.getRadius();
                String province = location.getProvince();
                String city = location.getCity();
                Log.i("BDLocationListener", "lat:" + lat + ", lon:" + lon + ", rad:" + rad + ", province: " + province + ", city: " + city);
                if(CldLocationManager.isGpsLogEnable()){
                	CldLocationManager.log("[BDLocationListener]lat:" + lat + ", lon:" + lon + ", rad:" + rad + ", province: " + province + ", city: " + city, true);
                }
                // Stored before the bounds check, so these statics can hold a fix that is then
                // rejected.
                mLon = lon;
                mLat = lat;
                mAcc = rad;
                // The shared NLP listener receives every non-null fix, including the ones rejected
                // below.
                if(CldLocationNlp.mLocListener != null){
                	CldLocationNlp.mLocListener.onLocationChange(2, lat, lon, rad, 0, 0, 0,0);	
                }
                // Ignore fixes outside the expected coordinate bounds or too imprecise without a city
                if(lon < 70 || lon > 140 || lat < 5 || lat > 75 || (rad >= 2000 && TextUtils.isEmpty(city))){
                    return;
                } else {
                	mIsBDValide = true;
                	if(mCldLocationListener != null){
                		mCldLocationListener.onLocationChange(2, lat, lon, rad, 0, 0, 0,0);
                	}
                    // Empty values do not overwrite, so the last known province and city survive
                    // fixes that lack them.
                    if (!TextUtils.isEmpty(province)) {
                        mProvince = province;
                    }
                    if (!TextUtils.isEmpty(city)) {
                        mCity = city;
                    }

                    LocationClientOption option = mLocClient.getLocOption();
                    // This is true only while the span is still 15000, so the switch to a 30000 ms
                    // span with detail addresses happens once per client.
                    if (option.getScanSpan() < MIN_NET_INTERVAL) {
                        option.setScanSpan(MIN_NET_INTERVAL);
                        option.setAddrType("detail");
                        mLocClient.setLocOption(option);
                    }
                }
            }
        }

    }
}
