/*
 * Lazily created single wrapper around the external location kit, passing start, stop, state and
 * listener calls through with a stored context. It also holds a static status value that setting
 * persists to settings and init restores from them; the link-check timer acts only when it is 1.
 */
package com.belbetra.navicm.cldbluegps;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;

import com.belbetra.setting.CldSetting;
import com.selvedex.PLocProviderKit.PLocProviderKit;
import com.selvedex.PLocProviderKit.interfaces.LocationListener;
import com.selvedex.PLocProviderKit.interfaces.RemoteCtrlListener;
import com.selvedex.PLocProviderKit.interfaces.RequiredListener;
import com.selvedex.PLocProviderKit.interfaces.SatelliteListener;

public class CldPioneerBlueGPS {
	/**
	 * One kit per wrapper instance; since getInstance hands out a single instance, all callers
	 * share it.
	 */
	private PLocProviderKit pLocProviderKit = new PLocProviderKit();
	private Context mContext;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CldPioneerBlueGPS cldPioneerBlueGPS;
	/**
	 * 先锋蓝牙状态
	 */
	static int PioneerBlueGPSStauts =0;  
	
	public static CldPioneerBlueGPS getInstance() {
		if (cldPioneerBlueGPS == null) {
			cldPioneerBlueGPS = new CldPioneerBlueGPS();
		}
		return cldPioneerBlueGPS;
	}

	/**
	 * Must be called before start or stop, which pass this context to the kit; the location util
	 * does so in its static block.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void startLocation() {
		pLocProviderKit.startLocProvider(mContext);
	}

	public void stopLocation() {
		pLocProviderKit.stopLocProvider(mContext);
	}

	public Location getLatestLocation() {
		return pLocProviderKit.getLatestLocation();
	}

	/**
	 * May be null when no device is connected; the link-check task treats that as status 0.
	 */
	public BluetoothDevice getConnectedDevice() {
		return pLocProviderKit.getConnectedDevice();
	}

	public int getExtDeviceConnectionStatus() {
		return pLocProviderKit.getExtDeviceConnectionStatus();
	}

	public void registerGpsStastusListener(RequiredListener mRequiredListener) {
		pLocProviderKit.registerGpsStatusListener(mRequiredListener);
	}

	public void registerLocationListener(LocationListener mLocationListener) {
		pLocProviderKit.registerLocationListener(mLocationListener);
	}

	public void registerRemoteCtrlListener(RemoteCtrlListener mRemoteCtrlListener) {
		pLocProviderKit.registerRemoteCtrlListener(mRemoteCtrlListener);
	}

	public void registerSatelliteListener(SatelliteListener mSatelliteListener) {
		pLocProviderKit.registerSatelliteListener(mSatelliteListener);
	}

	public void unregisterGpsStatusListener(RequiredListener mRequiredListener) {
		pLocProviderKit.unregisterGpsStatusListener(mRequiredListener);
	}

	public void unregisterLocationListener(LocationListener mLocationListener) {
		pLocProviderKit.unregisterLocationListener(mLocationListener);
	}

	public void unregisterRemoteCtrlListener(RemoteCtrlListener mRemoteCtrlListener) {
		pLocProviderKit.unregisterRemoteCtrlListener(mRemoteCtrlListener);
	}

	public void unregisterSatelliteListener(SatelliteListener mSatelliteListener) {
		pLocProviderKit.unregisterSatelliteListener(mSatelliteListener);
	}
	
	public String GetListenerInfo() {
		return pLocProviderKit.getListenerInfo();
	}
	
	
	 /**  保存先锋蓝牙状态 */
     public void savePioneerBlueGPSStauts() {
   	   // Stored under the same key that initPioneerBlueGPSStauts reads back.
   	   CldSetting.put("PioneerBlueGPSStauts", PioneerBlueGPSStauts);
     }
	 /**   设置 先锋蓝牙状态*/ 
	 public void SetPioneerBlueGPSStauts(int status) {
		 // The field is changed before it is persisted, so memory and settings hold the same value
		 // afterwards.
		 PioneerBlueGPSStauts  =status;
		 savePioneerBlueGPSStauts();
	 }
	 /**   初始化 先锋蓝牙状态*/ 
	 public void initPioneerBlueGPSStauts(){
			// Until this runs, the field stays 0 whatever was saved; a missing key also yields 0.
			PioneerBlueGPSStauts = CldSetting.getInt("PioneerBlueGPSStauts", 0);
	}
	 /** 获取  先锋蓝牙状态  */
	 public int GetioneerBlueGPSStauts() {
		 // Read every 2 s by the link-check task, which skips all work unless this is 1.
		 return PioneerBlueGPSStauts;
	 }

}
