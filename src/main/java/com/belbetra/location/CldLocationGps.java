/*
 * Wraps the Android LocationManager to feed GPS fixes, satellite data and, as a fallback, network
 * fixes to one ICldLocationChangeListener. startLocation picks a provider, registers the location,
 * NMEA and GPS-status listeners, and starts a Timer. Each timer tick re-reports the last position;
 * after several ticks without a valid fix, it posts messages to the handler to start or restart
 * network updates. The NMEA listener pulls the used-satellite list from $GPGSA sentences and hands
 * it to the status listener. The status listener fills shared satellite arrays, which the location
 * listener and the timer forward; listener callbacks and the timer thread share these mutable
 * fields.
 */
package com.belbetra.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belbetra.log.CldLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldLocationGps {

	/**
	 * Last accepted coordinates, static so every instance shares them; they keep their initial
	 * values until a GPS fix inside the accepted range replaces them.
	 */
	public static double mLatitude = 22.540884;
	public static double mLongtitude = 114.029828;
	/**
	 * Accuracy of the latest GPS fix in metres, or 0 when the fix has none; it is truncated to int
	 * when reported.
	 */
	public static float mAccuracy = 0;
	
	/**
	 * Runs the network-provider requests that the check timer posts: message 0 starts network
	 * updates and message 1 removes and re-requests them. The no-argument Handler binds to the
	 * Looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
      		switch (msg.what)
      		{
      		// The flag is set before requesting so the timer and the GPS listener treat network
      		// updates as active.
      		case 0: // AGPS
      			mIsUseNetwork = true;	
      			mGpsLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_NET_INTERVAL, mMinDistance, mNetworkListener);
      			break;
      		case 1: // AGPS reset
      			CldLog.i("net work location reset!");
      			// Removing first clears the current registration before it is requested again with
      			// the current interval and distance.
      			mGpsLocationManager.removeUpdates(mNetworkListener);
      			mGpsLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_NET_INTERVAL, mMinDistance, mNetworkListener);
      			break;
      		default:
      			break;
            }
          
	     };
	};
	
	
	
	private ICldLocationChangeListener   mCldLocationListener = null;
	/**
	 * Update period of the primary provider in ms; startLocation attaches the NMEA and status
	 * listeners only when it is exactly 1000.
	 */
	private int MIN_LOCAL_INTERVAL = 1000;
	private int MIN_NET_INTERVAL = 30000;
	/**
	 * Staleness limits in ms for satellite and location data; setUpdatePeriod sets both to five
	 * times the period, e.g. 2000 gives 10000.
	 */
	private int MAX_SATUPDATE_DELAY = 5000;
	private int MAX_LOCUPDATE_DELAY = 5000;
	private float mMinDistance = 0;
	/**
	 * Capacity of the satellite arrays and the cap on satellites copied per status event.
	 */
	private final int MAX_SATELLITE_NUM = 32;
	/**
	 * Lock for the listener notifications made from both the location callback and the timer
	 * thread.
	 */
	private String mLocSyn = "location_Synchronized";
	
	private LocationManager    mGpsLocationManager = null;
	/**
	 * Non-null only while location is running; startLocation and stopLocation use it as the
	 * started flag.
	 */
	private String             mLocationProvider = null;
	private CldNmeaListener    mNmeaListener = null;
	private CldGPSStatusListener mGPSStatusListener = null;
	private CldLocationListener  mLocationListener  = null;
	private CldNetworkListener   mNetworkListener   = null;
	private double             mAltitude = 0.0;
	private float              mBearing  = 0.0f;
	private long               mTime     = 0;
	private float              mSpeed    = 0;
	private int                mSvCount  = 0;
	/**
	 * Parallel arrays: entry i of each holds the PRN, SNR, elevation and azimuth of the same
	 * satellite, and only the first mSvCount entries are current.
	 */
	private int[]			   mPrns     = null;
	private float[]			   mSnrs     = null;
	private float[]			   mElev     = null;
	private float[]			   mAzim     = null;
	/**
	 * Set when the status listener has filled the arrays; cleared once that data is older than
	 * MAX_SATUPDATE_DELAY.
	 */
	private boolean            mIsSatInfoFill = false;
	/**
	 * True when the latest fix carried a timestamp different from the previous one; the status
	 * listener's fallback pass requires it.
	 */
	private boolean            mIsGpsTimeValid = false;
	
	private long               mLocLastUpdateTime = 0;
	private long               mSatLastUpdateTime = 0;
	private boolean            mIsGPSValide = false;//gps valid
	private boolean            mIsAGPSValide = false;//network location valid
	/**
	 * True while network updates are requested on mNetworkListener; any GPS fix clears it.
	 */
	private boolean			   mIsUseNetwork = false;
	/**
	 * Becomes false when the device exposes no network provider, which disables the network
	 * fallback; nothing sets it back to true.
	 */
	private boolean            mSupportNlp = true;
	/**
	 * True while the NMEA and status listeners are registered.
	 */
	private boolean            mIsUseGpsStus = false;
	
	private Timer              mGpsCheckTimer = null;
	/**
	 * Timer ticks since the last valid GPS fix; above 5, GPS is marked invalid and the fallback
	 * starts.
	 */
	private int                mGpsMonitorCounter = 0;
	/**
	 * Timer ticks while network updates are on; each accepted network fix resets it.
	 */
	private int                mAGpsMonitorCounter = 0;
	
	private CldLocationManager.CldGPSInfo mGpsInfo = new CldLocationManager.CldGPSInfo();
	
	private Context mContext = null;
	
	/**
	 * Province and locality from the last reverse geocode; a background thread writes them, and
	 * they stay null until a lookup succeeds.
	 */
	private String  mProvince = null;
	private String  mCity = null;
	
	/**
	 * Created only when the location switch is 1; start and stop reach it under the same switch
	 * check.
	 */
	public CldLocationNlp  mLocNlp = null;
	
	/**
	 * Allocates the satellite arrays and listeners but registers nothing with the system;
	 * startLocation does that.
	 */
	public CldLocationGps(Context context, ICldLocationChangeListener listener)
	{
		CldLog.i("create!");
		mContext = context;
		mGpsLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCldLocationListener = listener;
		
		mPrns = new int[MAX_SATELLITE_NUM];
		mSnrs = new float[MAX_SATELLITE_NUM];
		mElev = new float[MAX_SATELLITE_NUM];
		mAzim = new float[MAX_SATELLITE_NUM];
		mGPSStatusListener = new CldGPSStatusListener();
		mLocationListener  = new CldLocationListener();
		mNetworkListener   = new CldNetworkListener();
		mNmeaListener      = new CldNmeaListener();
        
        int locSwitch = CldLocationNlp.getLocSwitch();
        if (1 == locSwitch)
        {
        	mLocNlp = new CldLocationNlp(context, null);
        }
	}
	/**
	 * Does nothing when already started. A provider whose name contains gps gets updates every
	 * MIN_LOCAL_INTERVAL ms, plus network updates when isBdLocationForbid holds and a network
	 * provider exists. Any other provider gets updates every 15000 ms. The check timer first fires
	 * after MAX_LOCUPDATE_DELAY and then every MIN_LOCAL_INTERVAL.
	 */
	public void startLocation()
	{
		try 
		{
			if (null == mLocationProvider)
			{
				CldLog.i("startLocation! MIN_LOCAL_INTERVAL: "+MIN_LOCAL_INTERVAL);
				mLocationProvider = getLocProvider();
				if (null == mLocationProvider)
				{
					CldLog.e("gps provider null!");
					return;
				}
				// Status and NMEA listeners are attached only at the default 1 s period, matching
				// setUpdatePeriod, which removes them for longer periods.
				if (1000==MIN_LOCAL_INTERVAL)
				{
					mGpsLocationManager.addNmeaListener(mNmeaListener);	
					mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
					mIsUseGpsStus = true;
				}
				String tmpProvider = mLocationProvider;
				tmpProvider = tmpProvider.toLowerCase();
				LocationProvider nlpProvider = mGpsLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
				if (null == nlpProvider)
				{
					mSupportNlp = false;
				}
				if (tmpProvider.contains("gps"))
				{
					if (CldLocationManager.isBdLocationForbid() && mSupportNlp)
					{
						mIsUseNetwork = true;
						mGpsLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_NET_INTERVAL, mMinDistance, mNetworkListener);
					}
					mGpsLocationManager.requestLocationUpdates(mLocationProvider, MIN_LOCAL_INTERVAL, mMinDistance, mLocationListener);
				}
				else
				{
					mGpsLocationManager.requestLocationUpdates(mLocationProvider, 3*5*1000, mMinDistance, mLocationListener);
				}
				
				if (1 == CldLocationNlp.getLocSwitch())
        		{
					mLocNlp.start();
        		}
				
				mGpsCheckTimer = new Timer();
				mGpsCheckTimer.schedule(getGpsCheckTimerTask(), MAX_LOCUPDATE_DELAY, MIN_LOCAL_INTERVAL);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If the failure came before the timer was created, clearing the provider lets a later
			// call retry; once the timer exists, the instance stays marked as started.
			if (null == mGpsCheckTimer)
			{
				mLocationProvider = null;
			}
		}
	}
	
	/**
	 * Acts only when started: it removes every listener, cancels the timer, and clears the
	 * provider and the validity flag, so startLocation can run again.
	 */
	public void stopLocation()
	{
		try 
		{
			if (null != mLocationProvider)
			{
				CldLog.i("stopLocation!");
				mGpsLocationManager.removeNmeaListener(mNmeaListener);
				mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
				mIsUseGpsStus = false;
				if (mIsUseNetwork)
				{
					mIsUseNetwork = false;
					mGpsLocationManager.removeUpdates(mNetworkListener);
				}
				mGpsLocationManager.removeUpdates(mLocationListener);
				mGpsCheckTimer.cancel();
				mGpsCheckTimer = null;
				mLocationProvider = null;
				mIsGPSValide = false;
				
				if (1 == CldLocationNlp.getLocSwitch())
        		{
					mLocNlp.stop();
        		}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Periods above 1000 ms replace the location interval, set both staleness limits to five times
	 * it, and drop the NMEA and status listeners. Periods above 30000 also replace the network
	 * interval. Any differing value then re-requests updates with a 100 m minimum distance. E.g.
	 * 5000 gives interval 5000, limits 25000, and the network interval stays 30000.
	 */
	public void setUpdatePeriod(int updateMs)
	{
		CldLog.i("setUpdatePeriod: "+updateMs);
		if (MIN_LOCAL_INTERVAL != updateMs)
		{
			if (updateMs > 1000)
			{
				MIN_LOCAL_INTERVAL = updateMs;
				MAX_SATUPDATE_DELAY = updateMs*5;
				MAX_LOCUPDATE_DELAY = updateMs*5;
				if (mIsUseGpsStus)
				{
					mGpsLocationManager.removeNmeaListener(mNmeaListener);
					mGpsLocationManager.removeGpsStatusListener(mGPSStatusListener);
					mIsUseGpsStus = false;
				}
			}
			
			if (updateMs > 30000)
			{
				MIN_NET_INTERVAL = updateMs;
			}
			
			resetUpdate(100);
		}
	}
	
	/**
	 * Acts only when the listeners were removed, so at the default period it does nothing;
	 * otherwise it restores all defaults, reattaches the listeners and re-requests with no minimum
	 * distance.
	 */
	public void restoreUpdatePeriod()
	{
		CldLog.i("setUpdatePeriod default! ");
		if (!mIsUseGpsStus)
		{
			MIN_LOCAL_INTERVAL = 1000;
			MIN_NET_INTERVAL = 30000;
			MAX_SATUPDATE_DELAY = 5000;
			MAX_LOCUPDATE_DELAY = 5000;
			mGpsLocationManager.addNmeaListener(mNmeaListener);	
			mGpsLocationManager.addGpsStatusListener(mGPSStatusListener);
			mIsUseGpsStus = true;
			resetUpdate(0);
		}
	}
	
	/**
	 * Stores the distance even when stopped, so the next startLocation uses it. When running, it
	 * re-requests network updates (if active) and primary updates. It then restarts the timer with
	 * a 1 s first delay; a new Timer is needed because a cancelled Timer cannot schedule again.
	 */
	private void resetUpdate(float minDistance)
	{
		mMinDistance = minDistance;
		try 
		{
			if (null != mLocationProvider)
			{
				CldLog.i("resetUpdate! MIN_LOCAL_INTERVAL: "+MIN_LOCAL_INTERVAL);

				if (mIsUseNetwork)
				{
					mGpsLocationManager.removeUpdates(mNetworkListener);
					mGpsLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_NET_INTERVAL, minDistance, mNetworkListener);
				}
				mGpsLocationManager.removeUpdates(mLocationListener);
				mGpsLocationManager.requestLocationUpdates(mLocationProvider, MIN_LOCAL_INTERVAL, minDistance, mLocationListener);
				mGpsCheckTimer.cancel();
				mGpsCheckTimer = new Timer();
				mGpsCheckTimer.schedule(getGpsCheckTimerTask(), 1000, MIN_LOCAL_INTERVAL);
				
				if (CldLocationManager.isGpsLogEnable())
				{
					CldLocationManager.log("[resetUpdate] MIN_LOCAL_INTERVAL: "+MIN_LOCAL_INTERVAL+", minDistance: "+minDistance+", mLocationProvider: "+mLocationProvider+"\r\n", true);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isGpsValid()
	{
		return mIsGPSValide;	
	}
	
	/**
	 * Checks the GPS provider before start and the chosen provider after it; a missing manager or
	 * any exception yields false.
	 */
	public boolean isGpsEnabled()
	{
		boolean bEnabled = false;
		try 
		{
			if (mGpsLocationManager != null)
			{
				if (mLocationProvider == null)
				{
					bEnabled = mGpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				else
				{
					bEnabled = mGpsLocationManager.isProviderEnabled(mLocationProvider);
				}
			}
		} catch (Exception e) {
		}
		return bEnabled;
	}
	
	/**
	 * Returns the shared object itself, whose fields the location listener and the timer keep
	 * changing.
	 */
	public CldLocationManager.CldGPSInfo getGpsInfo()
	{
		return mGpsInfo;
	}
	
	protected class CldGPSStatusListener implements GpsStatus.Listener
	{
		/**
		 * GPGSA tail set by the NMEA listener; when non-empty it selects the PRN-matching pass,
		 * and it is cleared after that pass so each sentence serves one status event.
		 */
		private String mNmeaData = "";
		void setNmeaData(String strNmeaData)
		{
			mNmeaData = strNmeaData;
		}
		@Override
		public void onGpsStatusChanged(int event)
		{
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
			{
				if (null != mGpsLocationManager)
				{
					int iTotalSatNum = 0;
					int iSatType = 0;
					int iUseNum = 0;
					GpsStatus status = mGpsLocationManager.getGpsStatus(null);
					mSvCount = status.getMaxSatellites();
					// Clamps to the array size, e.g. 40 reported becomes 32.
					mSvCount = ((mSvCount<MAX_SATELLITE_NUM) ? mSvCount : MAX_SATELLITE_NUM);
					if (mSvCount > 0)
					{
						Iterable<GpsSatellite> satellites = status.getSatellites();
						Iterator<GpsSatellite> iter = satellites.iterator();
						if (null != iter)
						{
							// First pass keeps satellites whose PRN appears in the GPGSA tail; the
							// other pass keeps those the platform marks as used in the fix with
							// positive SNR.
							if (mNmeaData.length()>0)
							{
								iSatType = 1;
								while (iter.hasNext()) 
								{
									++iTotalSatNum;
						            // Stops once 32 satellites are copied, so the arrays never
						            // overflow.
						            if (iUseNum >= MAX_SATELLITE_NUM) 
						            {
						                break;
						            }
						            GpsSatellite sat = iter.next();
						            if (checkSatlliteStatus(sat.getPrn(), mNmeaData))
						            {
						            	mPrns[iUseNum] = sat.getPrn();
							            mSnrs[iUseNum] = sat.getSnr();
							            mElev[iUseNum] = sat.getElevation();
							            mAzim[iUseNum] = sat.getAzimuth();
							            ++iUseNum;
						            }
						        }
								mNmeaData = "";
							}
							else
							{
								iSatType = 2;
								while (iter.hasNext()) 
								{
									++iTotalSatNum;
						            if (iUseNum >= MAX_SATELLITE_NUM) 
						            {
						                break;
						            }
						            GpsSatellite sat = iter.next();
						            if (sat.usedInFix() && sat.getSnr()>0)
						            {
						            	mPrns[iUseNum] = sat.getPrn();
							            mSnrs[iUseNum] = sat.getSnr();
							            mElev[iUseNum] = sat.getElevation();
							            mAzim[iUseNum] = sat.getAzimuth();
							            ++iUseNum;
						            }
						        }
							}
				        }
						
						satellites = status.getSatellites();
						iter = satellites.iterator();
						// Fallback when fewer than three satellites were kept but a fix with a new
						// timestamp arrived within 3 s: it restarts from index 0 and keeps every
						// satellite with positive SNR.
						if ((null != iter) && (iUseNum < 3) && (System.currentTimeMillis() - mLocLastUpdateTime < 3000) && mIsGpsTimeValid)
						{
							iUseNum = 0;
							iTotalSatNum = 0;
							iSatType = 3;
							while (iter.hasNext()) 
							{
								++iTotalSatNum;
					            if (iUseNum >= MAX_SATELLITE_NUM) 
					            {
					                break;
					            }
					            GpsSatellite sat = iter.next();
					            if (sat.getSnr() > 0)
					            {
					            	mPrns[iUseNum] = sat.getPrn();
						            mSnrs[iUseNum] = sat.getSnr();
						            mElev[iUseNum] = sat.getElevation();
						            mAzim[iUseNum] = sat.getAzimuth();
						            ++iUseNum;
					            }
					        }
						}
					}
					// Reported count is the smaller of kept and clamped maximum, e.g. 32 and 9
					// kept gives 9; a zero maximum stays 0.
					mSvCount = (iUseNum<mSvCount ? iUseNum : mSvCount);
					mIsSatInfoFill = true;
					mSatLastUpdateTime = System.currentTimeMillis();
					
					if (CldLocationManager.isGpsLogEnable())
					{
						CldLocationManager.log("[onGpsStatusChanged] iTotalSatNum: "+iTotalSatNum+", mSvCount: "+mSvCount+", iSatType: "+iSatType+"\r\n", true);
					}
				}
			}
		}
	}
	
	protected class CldLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location) 
		{
			// Any non-null fix stops the network updates, since GPS is delivering.
			if (location != null)
			{
				if (mIsUseNetwork)
				{
					mIsUseNetwork = false;
					mGpsLocationManager.removeUpdates(mNetworkListener);
				}
				
				if (CldLocationManager.isGpsLogEnable())
				{
					CldLocationManager.log("[onLocationChanged]\r\n", true);
					String temp = "Lat:"+String.valueOf(location.getLatitude())+",Lon:"+String.valueOf(location.getLongitude())
							+",hasA:"+String.valueOf(location.hasAltitude())+",Alt:"+String.valueOf(location.getAltitude())
							+",hasB:"+String.valueOf(location.hasBearing())+",Bea:"+String.valueOf(location.getBearing())
							+",hasS:"+String.valueOf(location.hasSpeed())+",Speed:"+String.valueOf(location.getSpeed())
							+",Acc:"+String.valueOf(location.getAccuracy())+",Time:"+String.valueOf(location.getTime())
							+",Duration:"+String.valueOf(MIN_LOCAL_INTERVAL)
							+"\r\n";
					CldLocationManager.log(temp, true);
				}
				
				// An unchanged timestamp marks the fix as a repeat, which disables the status
				// listener's fallback pass.
				if (mTime != location.getTime())
				{
					mIsGpsTimeValid = true;
				}
				else
				{
					mIsGpsTimeValid = false;
				}
				
				double lon = location.getLongitude();
				double lat = location.getLatitude();
				float spd = 0;
				if (location.hasSpeed())
				{
					spd = location.getSpeed();
				}
				// Out-of-range coordinates are zeroed locally and clear the satellite count. The
				// stored position keeps its last accepted value and is still reported below.
				if (((lon<70) || (lon>140) || (lat<5) || (lat>75)))
				{
					lon = lat = 0.0;
					mSvCount = 0;
				}
				else
				{
					mLatitude = lat;
					mLongtitude = lon;
					mSpeed = spd;
				}
				
				mTime = location.getTime();
				mAccuracy = location.hasAccuracy() ? location.getAccuracy() : 0;
				mAltitude = location.hasAltitude() ? location.getAltitude() : 0.0;
				mBearing  = location.hasBearing() ? location.getBearing() : 0.0f;	
								
				// Reported under the lock because the timer thread makes the same call.
				synchronized(mLocSyn)
				{
					if (null != mCldLocationListener)
					{
						mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int)mAccuracy, mAltitude, mBearing, mTime, mSpeed);
					}
					mGpsInfo.lTime = mTime;
					mGpsInfo.fSpeed = mSpeed;
				}
				
				// Only an in-range fix marks GPS valid and resets the monitor counter; zeroed
				// coordinates fail this test.
				if ((lon>0) && (lat>0))
				{
					mIsGPSValide = true;
					mGpsMonitorCounter = 0;
				}
				
				// Satellite data is forwarded on each valid fix. Once it is older than
				// MAX_SATUPDATE_DELAY, the fill flag is cleared and its count copied into
				// mGpsInfo.
				if (mIsSatInfoFill && mIsGPSValide)
				{
					if (null != mCldLocationListener)
					{
						mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
					}
					if (System.currentTimeMillis() - mSatLastUpdateTime > MAX_SATUPDATE_DELAY)
					{
						mIsSatInfoFill = false;
						mGpsInfo.iSatCount = mSvCount;
					}
				}
				
				// Stamped after processing; the timer and the status fallback measure staleness
				// from this time.
				mLocLastUpdateTime = System.currentTimeMillis();	
			}
		}

		@Override
		public void onProviderDisabled(String provider) 
		{
			// Marks GPS invalid at once instead of waiting for the timer count.
			mIsGPSValide = false;
			CldLog.i("onProviderDisabled! provider: "+provider);
		}

		@Override
		public void onProviderEnabled(String provider) 
		{
			CldLog.i("onProviderEnabled! provider: "+provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{	
			CldLog.i("onStatusChanged! provider: "+provider+", status: "+status);
			if (status == LocationProvider.OUT_OF_SERVICE)
			{
				CldLog.e("LocationProvider.OUT_OF_SERVICE!! provider: "+provider);
			}
		}
		
	}
	
	protected class CldNetworkListener implements LocationListener
	{
		/**
		 * Coordinates of the last network fix, kept as fields so the geocoding thread can read
		 * them.
		 */
		double lon = 0.0;
		double lat = 0.0;
		@Override
		public void onLocationChanged(Location location) 
		{
			if (location != null)
			{
				// Network fixes are ignored entirely while GPS is valid.
				if (!isGpsValid())
				{
					if (CldLocationManager.isGpsLogEnable())
					{
						CldLocationManager.log("[onLocationChanged Network]\r\n", true);
						String temp = "Lat:"+String.valueOf(location.getLatitude())+",Lon:"+String.valueOf(location.getLongitude())
								+",hasA:"+String.valueOf(location.hasAltitude())+",Alt:"+String.valueOf(location.getAltitude())
								+",hasB:"+String.valueOf(location.hasBearing())+",Bea:"+String.valueOf(location.getBearing())
								+",hasS:"+String.valueOf(location.hasSpeed())+",Speed:"+String.valueOf(location.getSpeed())
								+",Acc:"+String.valueOf(location.getAccuracy())+",Time:"+String.valueOf(location.getTime())
								+"\r\n";
						CldLocationManager.log(temp, true);
					}
					else
					{
						String temp = "Network Lat:"+String.valueOf(location.getLatitude())+",Lon:"+String.valueOf(location.getLongitude())
								+",hasA:"+String.valueOf(location.hasAltitude())+",Alt:"+String.valueOf(location.getAltitude())
								+",hasB:"+String.valueOf(location.hasBearing())+",Bea:"+String.valueOf(location.getBearing())
								+",hasS:"+String.valueOf(location.hasSpeed())+",Speed:"+String.valueOf(location.getSpeed())
								+",Acc:"+String.valueOf(location.getAccuracy())+",Time:"+String.valueOf(location.getTime())
								+"\r\n";
						CldLog.i(temp);
					}
					
					lon = location.getLongitude();
					lat = location.getLatitude();
					int radius = (int)location.getAccuracy();
					// Rejects out-of-range coordinates and fixes whose accuracy is 2000 m or
					// worse; e.g. 1999.9 truncates to 1999 and passes.
					if (((lon<70) || (lon>140) || (lat<5) || (lat>75) || (radius>=2000)))
					{
						
					}
					else
					{
						if (null != mCldLocationListener)
						{
							// Type 0 marks a network fix; altitude, bearing, time and speed are
							// sent as zero.
							mCldLocationListener.onLocationChange(0, lat, lon, radius, 0.0, 0.0f, 0, 0.0f);
						}
						mAGpsMonitorCounter = 0;
						mIsAGPSValide = true;
						
						// Reverse geocoding blocks, so each accepted fix starts a new thread for
						// it. lat and lon are read when that thread runs and may already hold a
						// later fix.
						new Thread(new Runnable()
						{

							@Override
							public void run() 
							{
								Geocoder geoCoder = new Geocoder(mContext);
								
								try 
								{
									// 解析地址
									List<Address> list = geoCoder.getFromLocation(lat, lon, 1);

									if (null != list && list.size() > 0)
									{
										Address address = list.get(0);
										mProvince = address.getAdminArea();
										mCity = address.getLocality();
										if (CldLocationManager.isGpsLogEnable())
										{
											CldLocationManager.log("address: "+address.getAdminArea()+address.getLocality()+address.getSubLocality()+address.getThoroughfare(), true);
										}
										else
										{
											CldLog.i("address: "+address.getAdminArea()+address.getLocality()+address.getSubLocality()+address.getThoroughfare());
										}
									}
								} 
								catch (IOException e) 
								{
								}
							}
						}).start();
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) 
		{
			CldLog.i("Network onProviderDisabled! provider: "+provider);
		}

		@Override
		public void onProviderEnabled(String provider) 
		{
			CldLog.i("Network onProviderEnabled! provider: "+provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{	
			CldLog.i("Network onStatusChanged! provider: "+provider+", status: "+status);
		}
		
	}
	
	protected class CldNmeaListener implements GpsStatus.NmeaListener
	{
		@Override
		public void onNmeaReceived(long timestamp, String nmea) 
		{  			
			try 
			{
				String strGSVHeader = "$GPGSA";
				String strSpeartor  = ",";
				
				if (CldLocationManager.isGpsLogEnable())
				{
					CldLocationManager.log(nmea, true);
				}
				
				// Takes the first $GPGSA line in the chunk and reads the field after the second
				// comma as the fix type. When that type is not 1, it passes everything after the
				// field to the status listener; e.g. $GPGSA,A,3,04,05 gives type 3 and the tail
				// 04,05. The catch below drops malformed input silently.
				int begin = nmea.indexOf(strGSVHeader);
				if (-1 != begin)
				{
					int end = nmea.indexOf("\r\n", begin);
					if ((-1 != end) && (end > begin))
					{
						String strGSVLine = nmea.substring(begin, end);
						if (strGSVLine.startsWith(strGSVHeader))
						{
							int index = strGSVLine.indexOf(strSpeartor, 0);
							int locTypeBegin = strGSVLine.indexOf(strSpeartor, index+1)+1;
							if (-1 != locTypeBegin)
							{
								int locTypeEnd = strGSVLine.indexOf(strSpeartor, locTypeBegin);
								if ((-1!=locTypeEnd) && (locTypeEnd>locTypeBegin) )
								{
									String locType = strGSVLine.substring(locTypeBegin, locTypeEnd);
				        			Integer iType = Integer.valueOf(locType.replace("\"", ""));
				        			if (iType != 1) // fix type 1 means no fix
				        			{
				        				String strGPGSA = strGSVLine.substring(locTypeEnd+1);
										if (null != mGPSStatusListener)
										{
											mGPSStatusListener.setNmeaData(strGPGSA);
										}
				        			}
					            }
					        }
						}
					}
				} 
			} 
			catch (Exception e) 
			{
			}
        }
	}
	

	/**
	 * Pads a one-digit PRN to two digits and searches for that text anywhere in the tail; e.g. PRN
	 * 4 looks for 04 and PRN 17 for 17.
	 */
	protected boolean checkSatlliteStatus(int satNum, String strGPGSA)
	{
		boolean bUsed = false;
		String strSatNum = String.valueOf(satNum);
		if (strSatNum.length() >= 1)
		{
			if (strSatNum.length() == 1)
			{
				strSatNum="0"+strSatNum;
			}
			int index = -1;
			index = strGPGSA.indexOf(strSatNum);
			if (-1 != index)
			{
				bUsed = true;
			}
		}
		return bUsed;
	}
	
	/**
	 * The returned task runs on the Timer thread every MIN_LOCAL_INTERVAL ms.
	 */
	protected TimerTask getGpsCheckTimerTask()
	{
		TimerTask checkGpsTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// While GPS is invalid, the last stored position is re-reported on every tick, and
				// satellite data too once no fix has arrived within MAX_LOCUPDATE_DELAY.
				if (!mIsGPSValide)
				{
					if (System.currentTimeMillis() - mLocLastUpdateTime > MAX_LOCUPDATE_DELAY)
					{
						if (mIsSatInfoFill && (null != mCldLocationListener))
						{
							mCldLocationListener.onSatelliteStatusChange(mSvCount, mPrns, mSnrs, mElev, mAzim);
						}
						if (System.currentTimeMillis() - mSatLastUpdateTime > MAX_SATUPDATE_DELAY)
						{
							mIsSatInfoFill = false;
						}
					}
					
					synchronized(mLocSyn)
					{
						if (null != mCldLocationListener)
						{
							mCldLocationListener.onLocationChange(1, mLatitude, mLongtitude, (int)mAccuracy, mAltitude, mBearing, mTime, mSpeed);
						}
					}
				}
				
				// The counter stops at 6, so after six ticks without a valid fix this branch
				// repeats each tick. It clears validity and mGpsInfo and, when allowed, starts
				// network updates. It restarts them after more than MIN_NET_INTERVAL/1000 ticks
				// without a network fix, 30 by default.
				if (mGpsMonitorCounter>5)
				{
					mIsGPSValide  = false;
					mGpsInfo.lTime = 0;
					mGpsInfo.fSpeed = 0;
					mGpsInfo.iSatCount = 0;
					if (CldLocationManager.isBdLocationForbid() && mSupportNlp)
					{
						if (!mIsUseNetwork)
						{
							// Posting moves the provider request onto the handler's thread.
							handler.sendEmptyMessage(0);
						}
						else if (mAGpsMonitorCounter>(MIN_NET_INTERVAL/1000))
						{
							mAGpsMonitorCounter = 0;
							mIsAGPSValide = false;
							handler.sendEmptyMessage(1);
						}
					}
				}
				else
				{
					++mGpsMonitorCounter;
				}
				if (mIsUseNetwork)
				{
					++mAGpsMonitorCounter;
				}
			}
		};
		
		return checkGpsTimerTask;
	}
	
	/**
	 * Prefers the GPS provider; if there is none, it asks for the best enabled coarse, low-power
	 * provider, which can be null.
	 */
	protected String getLocProvider() 
	{
		String provider = LocationManager.GPS_PROVIDER;
		LocationProvider lp = mGpsLocationManager.getProvider(provider);
		
		if(null == lp)
		{
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			provider = mGpsLocationManager.getBestProvider(criteria, true);
		}
		
		CldLog.i("getLocProvider: "+provider);
		return provider;
	}
	
	public String getLocationProvince()
	{
		return mProvince;
	}
	
	public String getLocationCity()
	{
		return mCity;
	}

	/**
	 * True only while network updates are on and a network fix has been accepted since the last
	 * restart.
	 */
	public boolean isNetworkLocValid()
	{
		return mIsUseNetwork && mIsAGPSValide;	
	}
}
