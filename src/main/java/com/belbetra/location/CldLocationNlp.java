/*
 * Runs a CldLocationClient in mode 2 with a 30000 ms network scan span and records the province,
 * city and time of each fix it reports. Fixes are forwarded through the static mLocListener. The
 * constructor overwrites that listener, and CldLocationBaidu also calls it, so the last instance
 * created or the last setListener call decides who receives fixes. A separate static callback
 * supplies the location switch value.
 */
package com.belbetra.location;

import android.content.Context;

public class CldLocationNlp {
	
    CldLocationClient locClient = null;
    
    private String  mProvince = null;
    private String  mCity = null;
    /**
     * Zero until the first fix, so isValid returns false until one arrives.
     */
    private long mLastLocTime = 0;
    
    static ICldNlpCB mNlpCb = null;
    
    public CldLocationNlp(Context context, ICldLocationChangeListener listener) {
    	locClient = new CldLocationClient(context);
    	CldLocationOption locOption = new CldLocationOption();
        locOption.setLocationMode(2);
        locOption.setNetworkScanSpan(30000);
        locClient.setLocOption(locOption);
        locClient.registerLocationListener(new CldLocationListener());
        mLocListener = listener;
    }
    
    public void start() {
        if (locClient != null) {
        	locClient.start();
        }
    }

    public void stop() {
        if (locClient != null) {
        	locClient.stop();
        }
    }
    
    /**
     * 设置定位模式,下次start时生效
     */
    public void setLocationMode(int mode) {
    	CldLocationOption locOption = locClient.getLocOption();
    	locOption.setLocationMode(mode);
    	locClient.setLocOption(locOption);
    }
    
    public String getCity(){
    	return mCity;
    }
    
    public String getProvince(){
    	return mProvince;
    }
    
    public boolean isValid(){
    	// Valid when the last fix is at most 60000 ms old: a fix from 45 s ago counts, one from 61
    	// s ago does not.
    	return System.currentTimeMillis() - mLastLocTime <= 1*60*1000;
    }
    
    private class CldLocationListener implements ICldLocationListener{
		@Override
		public void onReceiveLocation(CldLocation location) {
			if(location != null){
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				float acc = location.getAccuracy();
				String cycity = location.getCity();
				String cyprovince = location.getProvince();
				// Copied even when null or empty, so a fix without an address clears the stored
				// city and province.
				mProvince = cyprovince;
				mCity = cycity;
				mLastLocTime = System.currentTimeMillis();
				if(mLocListener != null){
					mLocListener.onLocationChange(0,lat,lon,(int)acc,0,0,0,0);
				}
			}
		}
    }
    
    public static ICldLocationChangeListener mLocListener = null;
    public static void setListener(ICldLocationChangeListener listener){
    	mLocListener = listener;
    }
    
    public interface ICldNlpCB{
    	int getLocSwitch();
    }
    
    /**
     * Overload of setListener that installs the switch callback rather than the location listener.
     */
    public static void setListener(ICldNlpCB cb){
    	mNlpCb = cb;
    }
    
    public static int getLocSwitch(){
    	// Returns 0 when no callback is set.
    	if(mNlpCb != null){
    		return mNlpCb.getLocSwitch();
    	}
    	return 0;
    }
}
