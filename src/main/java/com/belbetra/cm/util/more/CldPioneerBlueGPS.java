/*
 * Wraps one PLocProviderKit behind a lazily created singleton, passing start, stop, location,
 * connection and listener calls straight through to it. It also holds the external GPS on/off
 * status in a static field and persists that status in CldSetting under the key
 * PioneerBlueGPSStauts.
 */
package com.belbetra.cm.util.more;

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
    
    private static CldPioneerBlueGPS cldPioneerBlueGPS;
    
    private PLocProviderKit pLocProviderKit = new PLocProviderKit();

    private Context mContext;
    
    /**
     * Created on the first call and reused after that, so all callers share one kit, one context
     * and one set of registered listeners.
     */
    public static CldPioneerBlueGPS getInstance(){
        if (cldPioneerBlueGPS == null) {
            cldPioneerBlueGPS = new CldPioneerBlueGPS();
        }
        return cldPioneerBlueGPS;
    }
    
    /**
     * Must be set before startLocation or stopLocation, which pass this context to the kit;
     * BlueGpsLocationUtil sets it when that class loads.
     */
    public void setmContext(Context context){
        this.mContext = context;
    }
    
    public void startLocation(){
        pLocProviderKit.startLocProvider(mContext);
        }
    
    public void stopLocation(){
        pLocProviderKit.stopLocProvider(mContext);
    }
    
    public Location getLatestLocation(){
        return pLocProviderKit.getLatestLocation();
    }
    
    public BluetoothDevice getConnectedDevice(){
        return pLocProviderKit.getConnectedDevice();
    }
    
    public int getExtDeviceConnectionStatus(){
        return pLocProviderKit.getExtDeviceConnectionStatus();
    }
    
    public void registerGpsStastusListener(RequiredListener listener){
        pLocProviderKit.registerGpsStatusListener(listener);
    }
    
    public void registerLocationListener(LocationListener listener){
        pLocProviderKit.registerLocationListener(listener);
    }
    
    public void registerRemoteCtrlListener(RemoteCtrlListener listener){
        pLocProviderKit.registerRemoteCtrlListener(listener);
    }
    
    public void registerSatelliteListener(SatelliteListener listener){
        pLocProviderKit.registerSatelliteListener(listener);
    }
    
    public void unregisterGpsStatusListener(RequiredListener listener){
        pLocProviderKit.unregisterGpsStatusListener(listener);
    }
    
    public void unregisterLocationListener(LocationListener listener){
        pLocProviderKit.unregisterLocationListener(listener);
    }
    
    public void unregisterRemoteCtrlListener(RemoteCtrlListener listener){
        pLocProviderKit.unregisterRemoteCtrlListener(listener);
    }
    
    public void unregisterSatelliteListener(SatelliteListener listener){
        pLocProviderKit.unregisterSatelliteListener(listener);
    }
    
    public String GetListenerInfo(){
        return pLocProviderKit.getListenerInfo();
    }
    
    /**
     * Static, so it is shared across the process. Callers treat 0 as external GPS off and any
     * other value as on. It stays 0 until initPioneerBlueGPSStauts loads the saved value.
     */
    static int PioneerBlueGPSStauts = 0;
    public void savePioneerBlueGPSStauts() {
        CldSetting.put("PioneerBlueGPSStauts", PioneerBlueGPSStauts);
    }

    /**
     * Updates memory first and then persists, so readers see the new value at once.
     */
    public void SetPioneerBlueGPSStauts(int status) {
        PioneerBlueGPSStauts = status;
        savePioneerBlueGPSStauts();
    }

    public void initPioneerBlueGPSStauts() {
        // Falls back to 0 when nothing has been saved under the key.
        PioneerBlueGPSStauts = CldSetting.getInt("PioneerBlueGPSStauts", 0);
    }

    public int GetioneerBlueGPSStauts() {
        return PioneerBlueGPSStauts;
    }
    

}
