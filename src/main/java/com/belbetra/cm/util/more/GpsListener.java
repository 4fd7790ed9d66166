/*
 * Receives NMEA text from the external GPS kit, appends each sentence to a log file and feeds it
 * to the navigation engine's location API. The constructor links the HPLocAPI holders so that
 * formatNmeaText writes the parsed position, time and satellites into the same objects that
 * addDataToQueue later reads. These holders are reused for every sentence. Input is split into
 * CRLF-terminated lines, and only lines that parse as a position result are queued, each one
 * followed by a mode message.
 */
package com.belbetra.cm.util.more;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.selvedex.PLocProviderKit.interfaces.LocationListener;

import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GpsListener implements LocationListener{
    
    private static String logfile = null;
    private HPLocAPI.HPLocData mLocData = null;
    private HPLocAPI.HPLocGpsMsgParams mGpsMsgParams = null;
    private HPLocAPI.HPLocGpsData mGpsData = null;
    private HPLocAPI.HPLocGpsSatellite mLocGpsSatellite = null;
    private HPLocAPI mLocator = null;
    private HPLocAPI.HPLOCFormatNmeaResult mNmeaOut = null;
    
    public GpsListener(){
        mLocData = new HPLocAPI.HPLocData();
        mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
        // mGpsData is the locator object inside mGpsMsgParams, and those params become the
        // location signal of mLocData, so one parse fills what mLocData carries.
        mGpsData = mGpsMsgParams.getLocator();
        mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
        mLocData.getMsgParams().setMsgQueueType(0);

        mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();

        mNmeaOut = new HPLocAPI.HPLOCFormatNmeaResult();
        // Parse results land in mGpsData, in mLocData's local date and time, and in
        // mLocGpsSatellite.
        mNmeaOut.setRawPosition(mGpsData);
        mNmeaOut.setLocalDateTime(mLocData.getLocalDateTime());
        mNmeaOut.setSatellite(mLocGpsSatellite);
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        mLocator = sysEnv.getLocAPI();
        // Takes the location API from the shared system environment and prepares the raw position
        // holder with it.
        mLocator.initGpsRawPosition(mGpsData);
    }
    
    @Override
    public void onReceiveLocationInfo(Location location) {
        
    }

    @Override
    public void onReceiveLocationInfo(String nmea) {
        // Sentences that arrive before the engine core is ready are dropped, not buffered.
        if (CldEngine.getInstance().isCoreInitOK()) {
            handleNmeaData(nmea);
        }
    }
    
    /**
     * Splits text into lines that keep their CRLF, stopping at the first empty line or when no
     * CRLF remains; text after the last CRLF is lost, and empty input returns null. Example: "A"
     * CRLF "B" CRLF finds CRLF at 1, giving EndPos 3 and "A" plus CRLF; then at 4, giving EndPos 6
     * and "B" plus CRLF; then indexOf returns -1 and the loop ends. Input that starts with CRLF
     * yields an empty list, because the loop needs an index above 0.
     */
    public List GpsData2LineList(String GpsData) {
        String Point1 = "\r\n";
        List LocList= null;
        int indexT;
        int StartPos =0;
        int EndPos =0;
        int indexLine;
        int llen = GpsData.length();
        if(llen > 0){
            LocList = new ArrayList<String>();
            indexLine = GpsData.indexOf(Point1, StartPos);
            
            while(indexLine > 0 && EndPos < GpsData.length())
            {
                EndPos = indexLine + Point1.length();
                indexT =EndPos - StartPos;
                // A segment of length 2 is a bare CRLF, that is, an empty line, and it ends the
                // split.
                if(indexT != 2){
                    LocList.add(GpsData.substring(StartPos, EndPos));
                    StartPos = EndPos;
                    indexLine = GpsData.indexOf(Point1, StartPos);
                }else{
                    return LocList;
                }
                
            }

        }
        return LocList;
    }
    
    //保存数据LOG文件到存储卡中
    private String  getLogfile_xianfeng_path(){
        // The name is stamped to the second, so calls within the same second append to one file,
        // and later calls start a new one.
        Calendar cal = (Calendar) new GregorianCalendar();
        String fileName = String.format("GPS_BLUE_LOG_%04d%02d%02d%02d%02d%02d.txt",
                cal.get(Calendar.YEAR), 
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
        
        return CldNvBaseEnv.getAppLogFilePath() + "/" + fileName;
    }

    public void handleNmeaData(String in_nmea){
        try{
            int eType;
            StringBuilder in_nmeaT =  new  StringBuilder();
            ArrayList<String> gpsDataLineList = null;
            String needWriteMessage;
            
            String nmea = in_nmea;
            Log.v("ReceiveNmea", nmea);
            
        //------------------保存需要的NMEA数据到SD卡中 --------------
            String logfile_xianfeng_path = getLogfile_xianfeng_path();
            if (!TextUtils.isEmpty(logfile_xianfeng_path)) {
                needWriteMessage = nmea;
                try {
                    File logfile_xianfeng_file = new File(logfile_xianfeng_path);
                    // Opened in append mode and closed after each sentence; a write failure is
                    // logged and parsing still goes on.
                    FileWriter filerWriter = new FileWriter(logfile_xianfeng_file, true);
                    BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                    bufWriter.write(needWriteMessage);
                    bufWriter.newLine();
                    bufWriter.close();
                    filerWriter.close();  
                } catch (Exception e) {
                    Log.e("GpsListener", "NMEA log write failed", e);
                }
            }
        //-------------------保存需要的NMEA数据到SD卡中 结束------------   
            in_nmeaT.append(nmea);
            // The added CRLF keeps the last sentence from being lost in GpsData2LineList and makes
            // the text non-empty, so the list is never null. If the input already ends in CRLF,
            // the extra one forms an empty line that simply ends the split.
            in_nmeaT.append("\r\n");
            gpsDataLineList = (ArrayList<String>) GpsData2LineList(in_nmeaT.toString());
            int ListSize = gpsDataLineList.size();
            for(int ii = 0;ii<ListSize;ii++){
                nmea = gpsDataLineList.get(ii);
               
                // 5: full NMEA text format
                eType = mLocator.formatNmeaText(5, nmea, nmea.length(), mNmeaOut, null);
                printf_Messages(eType);
                Log.d("eType", eType+"");
                
                Log.v("--nmea---", nmea);
                // 2: valid position (A), 1: invalid position (V)
                if (2 == eType || 1 == eType) {
                    
                    // Only a valid position sets blGPRMC to 1, and the satellite count comes from
                    // the holder the parse has just filled.
                    int blGPRMC = (2 == eType) ? 1 : 0;
                    mLocData.blGPRMC = blGPRMC;
                    mLocData.iValidSatellites = mLocGpsSatellite.iSatellitesInView;
                    // Each queued position is followed by a broadcast of mode message 1030.
                    mLocator.addDataToQueue(mLocData, mLocGpsSatellite);
                    HFModesManager.sendMessage(null, 1030, null, null);
               }
            }
        }catch(Exception e){
            // Any exception ends handling of the remaining lines of this input.
            Log.e("GpsListener", "NMEA handling failed", e);
        }
            
    }
    
    /**
     * Does nothing for any value.
     */
    private void printf_Messages(int etype){
        switch (etype) {
            default:
            break;
        }
    }
}
