/*
 * Replays a recorded log of NMEA text lines through the app's locator as if they came from a GPS
 * receiver. The constructor builds the parse-result and location-data objects, passes them the
 * same position, time and satellite objects, and gives the locator the raw position to start from.
 * StartGps reads the whole log on a new thread and hands the lines to a background task. That task
 * parses each line, queues the recognised fixes, posts a message and waits a second between them.
 * shutDownGps cancels the task and removes a test provider.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;

import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HMIGpsEmulator implements LocationListener {
    public static final String LOG_TAG = "ClDLOGTAG";
    private Context mContext;
    private HPLocAPI.HPLocData mLocData = null;
    private HPLocAPI.HPLocGpsMsgParams mGpsMsgParams = null;
    private HPLocAPI.HPLocGpsData mGpsData = null;
    private HPLocAPI.HPLocGpsSatellite mLocGpsSatellite = null;
    private HPLocAPI mLocator = null;
    private HPLocAPI.HPLOCFormatNmeaResult mNmeaOut = null;
    private MockGpsProvider mMockGpsProviderTask = null;
    

    
    public HMIGpsEmulator(Context c) {
        this.mContext = c;
        
        mLocData = new HPLocAPI.HPLocData();
        mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
        mGpsData = mGpsMsgParams.getLocator();
        mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
        mLocData.getMsgParams().setMsgQueueType(0);
        mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();
        mNmeaOut = new HPLocAPI.HPLOCFormatNmeaResult();
        mNmeaOut.setRawPosition(mGpsData);
        mNmeaOut.setLocalDateTime(mLocData.getLocalDateTime());
        mNmeaOut.setSatellite(mLocGpsSatellite);
        
        // The context must be an HFModeWidget whose application is a NaviApplication, or these
        // casts throw ClassCastException.
        NaviApplication mApplication = (NaviApplication)((HFModeWidget)c).getApplication();
        HPSysEnv mSysEnv = mApplication.getSysEnv();
        mLocator = mSysEnv.getLocAPI();    
        
        mLocator.initGpsRawPosition(mNmeaOut.getRawPosition());
    }
    
    private void printf_Messages(int etype) {
        switch (etype) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 127:
        case 0x80:
        default:
            return;
        }
    }
    
    public void onLocationChanged(Location location) {
    }
    
    public void onProviderDisabled(String provider) {
    	
    }
    
    public void onProviderEnabled(String provider) {
    	
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	
    }
    
    public void StartGps() {
        // Reading happens on a new thread, so the caller never blocks on file input. Any exception
        // is swallowed, so a failed read simply starts no replay.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare();
                    List<String> data = new ArrayList<String>();
                    // The log is read one sentence per line from the application's own directory.
                    String strGpsLog = NaviAppCtx.getAppPath() + "/" + "GPS_EMU.LOG";
                    File fileGpsLog = new File(strGpsLog);
                    if(fileGpsLog.exists()){
	                    InputStream is = new FileInputStream(fileGpsLog);
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	                    String line;
	                    
	                    while ((line = reader.readLine()) != null) {
	                        data.add(line);
	                    }  
	                    reader.close();
	                    
	                    // The array becomes the varargs parameter of doInBackground, one element
	                    // per line in file order.
	                    String[] gpsInfo = new String[data.size()];
	                    data.toArray(gpsInfo);                
	                    mMockGpsProviderTask = new MockGpsProvider();
	                    mMockGpsProviderTask.execute(gpsInfo);
                    } else {
                        // A missing log ends the thread quietly, so no task is created.
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }).start();

    }

    public void shutDownGps() {
        try {
            // If StartGps never created a task, the field is null and the call throws a
            // NullPointerException, which is caught here. cancel(true) interrupts the worker,
            // ending its one-second wait.
            mMockGpsProviderTask.cancel(true);
            mMockGpsProviderTask = null;
        } catch (Exception e) {

        }
        try {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeTestProvider(MockGpsProvider.LOG_TAG);
        } catch (Exception e) {

        }
    }

    private class MockGpsProvider extends AsyncTask<String, Integer, Void> {
        public static final String LOG_TAG = "GpsMockProvider";
        public static final String GPS_MOCK_PROVIDER = "GpsMockProvider";
        /**
         * index counts every line handed to the task, recognised or not, and is published before
         * each line is parsed.
         */
        public Integer index = 0;            
        @Override
        protected Void doInBackground(String... data) {
            for (String nmea : data) {  
                publishProgress(index);
                // readLine strips line endings, so CRLF is put back, and the length passed
                // includes those two characters.
                nmea += "\r\n"; 
                int eType = mLocator.formatNmeaText(5, nmea, nmea.length(), mNmeaOut, null);
                printf_Messages(eType);
                // Only results 1 and 2 are treated as fixes. For example, a result of 2 calls
                // setGPRMC(1) and a result of 1 calls setGPRMC(0); any other result just advances
                // index.
                if ((2 == eType) || (1 == eType)) {
                    mLocData.setGPRMC((2 == eType) ? 1 : 0);
                    mLocData.setValidSatellites((mLocGpsSatellite.getSatellitesInView()));
                    mLocator.addDataToQueue(mLocData, mLocGpsSatellite);
                    HFModesManager.sendMessage(null, 1030, null, null); 
                    try {
                        // A one-second pause follows each accepted sentence, so a log with 60
                        // accepted lines replays over about a minute.
                        Thread.sleep(1000);
                        if(Thread.currentThread().isInterrupted()){
                            throw new InterruptedException("");
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, whether thrown during the sleep or seen by the flag check,
                        // ends the whole replay.
                        return null;
                    }
                    
                    // This runs only after a completed pause, so it is skipped for the fix that
                    // was pending when cancellation arrived.
                    CldLocator.recordLoc4RegionMsg();
                }
                index++;
          }
           
          return null;
          
        } 
        @Override
        protected void onProgressUpdate(Integer... values) {
            
        }
  }
}
