/*
 * Replays recorded NMEA sentences from a log file into the navigation locator as if they came from
 * a live GPS receiver. The constructor links one set of location, satellite and parse-result
 * objects and hands the raw position to the locator. start reads the log on a new thread and
 * launches a background task, and stop cancels that task. The task parses each line into the
 * shared objects, queues fixes, overwrites their time with server time and sends one fix per
 * second. The last parsed time is kept in a static field that getGpsTime returns.
 */
package com.belbetra.cm.misc;

import android.os.AsyncTask;
import android.os.Looper;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.ols.api.CldKAccountAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * GPS模拟器
 */
public class CldGpsEmulator {
    /**
     * These objects are created once and reused for every sentence: the parser writes into them
     * and the queue call reads them, so they must stay linked as the constructor sets them up.
     */
    private HPLocAPI.HPLocData mLocData = null;
    private HPLocAPI.HPLocGpsMsgParams mGpsMsgParams = null;
    private HPLocAPI.HPLocGpsData mGpsData = null;
    private HPLocAPI.HPLocGpsSatellite mLocGpsSatellite = null;
    private HPLocAPI mLocator = null;
    private HPLocAPI.HPLOCFormatNmeaResult mNmeaOut = null;

    private MockGpsProvider mMockGpsProviderTask = null;

    private static HPDefine.HPSysTime mGpsTime = new HPDefine.HPSysTime();

    public CldGpsEmulator() {
        // 初始化定位API
        mLocData = new HPLocAPI.HPLocData();
        mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
        // mGpsData is the locator object inside mGpsMsgParams, so parse results written through
        // mNmeaOut land in the message params attached to mLocData.
        mGpsData = mGpsMsgParams.getLocator();
        mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
        mLocData.getMsgParams().setMsgQueueType(0);
        mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();
        mNmeaOut = new HPLocAPI.HPLOCFormatNmeaResult();
        mNmeaOut.setRawPosition(mGpsData);
        // Parse results share mLocData's date-time object, which is why modifyGpsTime can read and
        // overwrite the fix time through mLocData.
        mNmeaOut.setLocalDateTime(mLocData.getLocalDateTime());
        mNmeaOut.setSatellite(mLocGpsSatellite);
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        mLocator = sysEnv.getLocAPI();
        // Registers that same raw-position object with the locator, so it must run after
        // setRawPosition for both sides to share one instance.
        mLocator.initGpsRawPosition(mNmeaOut.getRawPosition());
    }

    /**
     * Maps a parse result code to a readable name and logs it; codes outside 0 to 7 are logged as
     * unknown.
     */
    private void printf_Messages(int etype) {
        String msg = "unknown";
        switch (etype) 
        {
            case 0:
                msg = "eLocFormatType_GPRMC_Ready";
                break;
            case 1:
                msg = "eLocFormatType_GPRMC_V";
                break;
            case 2:
                msg = "eLocFormatType_GPRMC_A";
                break;
            case 3:
                msg = "eLocFormatType_GPGGA";
                break;
            case 4:
                msg = "eLocFormatType_GPGSA";
                break;
            case 5:
                msg = "eLocFormatType_Satellite";
                break;
            case 6:
                msg = "eLocFormatType_Ing";
                break;
            case 7:
                msg = "eLocFormatType_Failed";
                break;
        }
        
        CldLog.d("formatNmeaText: " + msg);
    }

    /**
     * The file is read on a new thread, not the caller's. If the file is missing, nothing is
     * replayed, and any exception ends the thread silently.
     */
    public void start() {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Gives this worker thread a Looper before the AsyncTask is created and
                    // executed from it.
                    Looper.prepare();
                    List<String> data = new ArrayList<String>();
                    // Each line of GPS_EMU.LOG under the app path is taken as one NMEA sentence,
                    // in file order.
                    String strGpsLog = NaviAppCtx.getAppPath() + "/" + "GPS_EMU.LOG";
                    File fileGpsLog = new File(strGpsLog);
                    if (fileGpsLog.exists()) {
                        InputStream is = new FileInputStream(fileGpsLog);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String nmeaSentence = null;
                        while ((nmeaSentence = reader.readLine()) != null) {
                            data.add(nmeaSentence);
                        }
                        reader.close();
                        String[] coordinates = new String[data.size()];
                        data.toArray(coordinates);
                        mMockGpsProviderTask = new MockGpsProvider();
                        mMockGpsProviderTask.execute(coordinates);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Cancelling with interruption lets a pending one-second sleep in the task throw and end the
     * replay loop; if start never launched a task, the resulting exception is swallowed.
     */
    public void stop() {
        try {
            mMockGpsProviderTask.cancel(true);
            mMockGpsProviderTask = null;
        } catch (Exception e) {

        }
    }

    /**
     * Saves the parsed fix time into the static mGpsTime, then overwrites the passed object with
     * server time. Queued fixes therefore carry server time, while getGpsTime still returns the
     * time read from the log.
     */
    private void modifyGpsTime(HPDefine.HPSysTime time) {
        mGpsTime.setDay(time.getDay());
        mGpsTime.setDayOfWeek(time.getDayOfWeek());
        mGpsTime.setHour(time.getHour());
        mGpsTime.setMilliseconds(time.getMilliseconds());
        mGpsTime.setMinute(time.getMinute());
        mGpsTime.setMonth(time.getMonth());
        mGpsTime.setSecond(time.getSecond());
        mGpsTime.setYear(time.getYear());

        long utc = CldKAccountAPI.getInstance().getSvrTime();
        Calendar calendar = Calendar.getInstance();
        // The server time is treated as seconds and scaled to milliseconds; the Calendar fields
        // then follow the device's default time zone.
        calendar.setTimeInMillis(utc * 1000);
        
        time.setYear(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, so one is added; for March, Calendar gives 2 and 3 is
        // stored.
        time.setMonth(calendar.get(Calendar.MONTH) + 1);
        time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(calendar.get(Calendar.MINUTE));
        time.setSecond(calendar.get(Calendar.SECOND));
        time.setMilliseconds(calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Returns the shared static instance itself, so callers see later updates made by
     * modifyGpsTime.
     */
    public static HPDefine.HPSysTime getGpsTime() {
        return mGpsTime;
    }

    /**
     * GPS模拟任务
     */
    private class MockGpsProvider extends AsyncTask<String, Integer, Void> {
        public Integer index = 0;

        @Override
        protected Void doInBackground(String... params) {
            // Walks the sentences once, in order; index counts every line, skipped ones included,
            // and is published as progress.
            for (String nmea : params) {
                publishProgress(index);

                // readLine strips line endings, so CRLF is added back before parsing, and the
                // length passed includes those two characters.
                nmea = nmea + "\r\n"; 

                //算路和重算路过程中停止发送GPS定位信号
                if (HMIMapSurround.isPlaningRoute()
                    || HMIMapSurround.isReplaningRoute()) {
                    index++;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                
                    }
                } else {
                    int eType = mLocator.formatNmeaText(5, nmea, nmea.length(), mNmeaOut, null);
                    // Per printf_Messages, 2 is an RMC sentence with status A and 1 is one with
                    // status V. Only these two queue a fix and wait, so the other sentences
                    // between them are parsed without delay and only update the shared objects.
                    if (2 == eType
                        || 1 == eType) {
                        // Status A sets the GPRMC flag to 1, and status V sets it to 0.
                        mLocData.setGPRMC(2 == eType ? 1 : 0);
                        mLocData.setValidSatellites(mLocGpsSatellite.getSatellitesInView());
                        modifyGpsTime(mLocData.getLocalDateTime());
                        mLocator.addDataToQueue(mLocData, mLocGpsSatellite);
                        HFModesManager.sendMessage(null, 1030, null, null);
                        try {
                            // 1s 发送一个定位信号
                            Thread.sleep(1000);
                            // cancel(true) interrupts the thread. An interrupt during the sleep
                            // throws at once, and this check catches a flag still set afterwards;
                            // both cases leave the loop.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException("");
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                        CldLocator.recordLoc4RegionMsg();
                    }

                    index++;
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
