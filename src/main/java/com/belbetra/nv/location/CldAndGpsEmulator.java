/*
 * Replays a recorded location log as if it were live GPS input to the location engine. start()
 * builds shared static message objects and launches a background thread. The thread reads a log
 * file under the app path over and over, parses the lines that carry position fields and packs
 * each sample into the location data and satellite structures. Each sample is then converted
 * through the common API, queued on the locator, and reported to the map updater and the locator
 * listener. Playback is paced by sleeping whenever the bracketed time prefix of a log line
 * changes, and stop() ends the loop through a volatile flag and an interrupt. The protected
 * helpers read the static location data that start() creates.
 */
package com.belbetra.nv.location;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;

public class CldAndGpsEmulator {

    /**
     * Holds the replayed sample's date-time, copied by modifyGpsTime before the queued record's
     * time is replaced with server time; getGpsTime hands out this shared instance.
     */
    private static HPDefine.HPSysTime mGpsTime = new HPDefine.HPSysTime();
    
    private static HPLocAPI.HPLocData mLocData;
    private static HPLocAPI.HPLocGpsMsgParams mGpsMsgParams;
    private static HPLocAPI mLocator;
    private static HPLocAPI.HPLocGpsSatellite mLocGpsSatellite;
    
    private static Thread mThread;
    /**
     * Volatile so the worker thread sees stop()'s write; it is checked before each log line and
     * before each replay pass.
     */
    private static volatile boolean mbCancel = false;
    
    /**
     * Pause applied when the log's time key changes; the pause while a route is being planned is a
     * fixed 1000 ms instead.
     */
    private static long mSleepMs = 1000;

    /**
     * 开启GPS模拟功能
     */
    public static void start() {
        // A second start() while a worker exists does nothing; stop() clears mThread, so a later
        // start() builds fresh objects and a new thread.
        if (mThread != null) {
            return;
        }
        
        mLocData = new HPLocAPI.HPLocData();
        mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
        mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
        mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();

        mLocData.getMsgParams().setMsgQueueType(0);

        mLocator = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        // Initializes the locator with the same GPS data object that inflateLocation and the WGS84
        // conversion later fill for every sample.
        mLocator.initGpsRawPosition(mLocData.getMsgParams().getGpsMsgParam().getLocator());

        mbCancel = false;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String strRead;
                    BufferedReader reader;
                    // Each pass replays the whole file and then waits 10 seconds before reopening
                    // it; a missing file throws and ends the thread through the catch below.
                    while (!mbCancel) {
                        String strLogPath = CldNvBaseEnv.getAppPath() + "/" + "AND_GPS_EMU.LOG";
                        reader = new BufferedReader(new FileReader(strLogPath));
                        String oldTm = null;
                        // Defaults used until the first in-range sample arrives; out-of-range
                        // samples leave the last good position and speed in place.
                        float Acc = 15;
                        double Lat = 22.540884;
                        double Lon = 114.029828;
                        double Alt = 0;
                        float Bea = 0;
                        float Speed = 0;
                        int mSvCount = 0;
                        int GPS_Timer = 0;
                        long nTime = 0;
                        // 1 marks the current sample as usable, 0 as unusable; it is passed to
                        // addData2Queue as the record's validity flag.
                        int blGPRMC = 0;
                        long nUpdateTime = 0;
                        while ((strRead = reader.readLine()) != null) {
                            if (mbCancel) {
                                break;
                            }
                            if (strRead.length() > 10 && strRead.startsWith("[")) {
                                // The first ten characters of a line starting with "[" act as its
                                // time key; every line sharing a key is sent without delay, and a
                                // new key triggers a pause.
                                String strTm = strRead.substring(0, 10);
                                if (oldTm == null) {
                                    oldTm = strTm;
                                }
                                // While a route is being planned or replanned after a yaw, lines
                                // are skipped but the time key still advances with its one-second
                                // pauses, so playback time keeps moving.
                                if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
                                    if (!oldTm.equals(strTm)) {
                                        Thread.sleep(1000);
                                        oldTm = strTm;
                                    }
                                    continue;
                                }
                                int index = 0;
                                // GPS_Timer is reset only after a position line, so the first two
                                // satellite-count lines after it are skipped and the third falls
                                // through and resends the last position with the new count.
                                if ((index = strRead.indexOf("mSvCount:")) > 0) {
                                    strRead = strRead.substring(index);
                                    mSvCount = CldNumber.parseInt(strRead);
                                    if (++GPS_Timer < 3) {
                                        continue;
                                    }
                                }
                                long curTime = System.currentTimeMillis();

                                int laPos = strRead.indexOf("Lat:");
                                int tiPos = strRead.indexOf("Time:");
                                // A position line needs "Lat:" before "Time:" and at least ten
                                // comma fields: latitude, longitude, altitude flag, altitude,
                                // bearing flag, bearing, speed flag, speed, accuracy, time.
                                if (laPos > 0 && tiPos > laPos) {
                                    strRead = strRead.substring(laPos);
                                    String[] tab = strRead.split(",");
                                    if (tab != null && tab.length >= 10) {
                                        double tmLat = CldNumber.parseDouble(tab[0]);
                                        double tmLon = CldNumber.parseDouble(tab[1]);
                                        if (tab[2].contains("hasA:true")) {
                                            Alt = CldNumber.parseDouble(tab[3]);
                                        } else {
                                            Alt = 0;
                                        }
                                        if (tab[4].contains("hasB:true")) {
                                            Bea = CldNumber.parseFloat(tab[5]);
                                        } else {
                                            Bea = 0;
                                        }
                                        float tmSpeed = 0;
                                        if (tab[6].contains("hasS:true")) {
                                            tmSpeed = CldNumber.parseFloat(tab[7]);
                                        }
                                        Acc = CldNumber.parseFloat(tab[8]);
                                        nTime = CldNumber.parseLong(tab[9]);
                                        // Samples outside longitude 70–140 or latitude 5–75 keep
                                        // the previous position and speed but are marked unusable
                                        // with no satellites; altitude, bearing, accuracy and time
                                        // are still overwritten.
                                        if (tmLon < 70 || tmLon > 140 || tmLat < 5 || tmLat > 75) {
                                            mSvCount = 0;
                                            blGPRMC = 0;
                                        } else {
                                            Lon = tmLon;
                                            Lat = tmLat;
                                            Speed = tmSpeed;
                                            blGPRMC = 1;
                                            nUpdateTime = curTime;
                                        }
                                        CldLog.v("Lat:" + tmLat + ",Lon:" + tmLon + ",Alt:" + Alt + ",Bea:" + Bea
                                                + ",Speed:" + tmSpeed + ",Acc:" + Acc + ",Time:" + nTime
                                                + ", mSvCount: " + mSvCount);
                                        GPS_Timer = 0;
                                    }
                                }

                                // 如果在3秒内没收到数据,认为gps断了
                                if (curTime - nUpdateTime > 3000) {
                                    // nUpdateTime starts at 0, so until the first in-range sample
                                    // every line is sent as unusable with no satellites.
                                    mSvCount = 0;
                                    blGPRMC = 0;
                                }

                                // Satellites are filled first because addData2Queue derives
                                // validity from the satellite count stored there, and the WGS84
                                // conversion must run after inflateLocation has written the raw
                                // position.
                                inflateGpsSatellite(mSvCount, mLocGpsSatellite);
                                inflateLocation(Lat, Lon, (int) Acc, Alt, Bea, nTime, Speed, mLocData);
                                // 转成cld的世界坐标
                                CldNvBaseEnv.getHpSysEnv().getCommonAPI()
                                        .convertWGS84Coords(mLocData.getMsgParams().getGpsMsgParam().getLocator());
                                addData2Queue(blGPRMC, mLocData, mLocGpsSatellite);
                                CldMapUpdater.postLocUpdateCallBack();
                                ILocatorListener listener = CldLocator.getLocatorListener();
                                if (null != listener) {
                                    // The listener always receives the same fixed arguments,
                                    // whatever the sample holds.
                                    listener.onLocChange(15, 0L, 0.0F);
                                }
                                CldLocator.recordLoc4RegionMsg();
                                CldGpsEmulator.recordSpeed();
                                if (!oldTm.equals(strTm)) {
                                    Thread.sleep(mSleepMs);
                                    oldTm = strTm;
                                }
                            }
                        }
                        reader.close();
                        // Waits 10 seconds between replays of the log file.
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    // Any exception, including the interruption stop() causes during a sleep, ends
                    // the worker thread.
                    e.printStackTrace();
                }
            }
        }, "cld-andgps-emu-thread");
        mThread.start();
    }

    /**
     * 关闭GPS模拟功能
     */
    public static void stop() {
        // The flag is set before the interrupt so the loop also stops when the interrupt arrives
        // between sleeps; clearing the references lets the next start() rebuild them.
        mbCancel = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
            mLocData = null;
            mGpsMsgParams = null;
            mLocGpsSatellite = null;
        }
    }

    /**
     * 获取模拟源GPS时间
     */
    public static HPDefine.HPSysTime getGpsTime() {
        return mGpsTime;
    }
    
    /**
     * Takes effect at the next time-key change; it does not change the fixed one-second pause used
     * during route planning.
     */
    public static void setSleepMs(long sleepMs) {
        mSleepMs = sleepMs;
    }

    protected static void inflateLocation(double lat, double lon, int accuracy,
            double alt, float bearing, long time, float fSpeed, HPLocAPI.HPLocData data) {
        // Writes into the locator data reached through the static mLocData rather than through the
        // data argument, which is used only for the local date-time.
        HPLocAPI.HPLocGpsData gpsData = mLocData.getMsgParams().getGpsMsgParam().getLocator();

        // Degrees become integers scaled by 3,600,000: longitude 114.029828 gives 410,507,380 and
        // latitude 22.540884 gives 81,147,182, truncated toward zero.
        int px = (int) (lon * 3600.0 * 1000.0);
        int py = (int) (lat * 3600.0 * 1000.0);
        int pz = (int) (alt > 0 ? alt : 0);
        int gt = parseTime(time);

        // A speed of 10 gives 36 after the first line and 36 × 3600 / 1.852 ≈ 69,978 after the
        // second, which is stored truncated as GPSSpeed.
        double fSpeedKmh = fSpeed * 3.6;
        double hSpeedKnot = fSpeedKmh * 3600 / 1.852;
        gpsData.X = px;
        gpsData.Y = py;
        gpsData.Z = pz;
        gpsData.OriginX = px;
        gpsData.OriginY = py;
        gpsData.OriginZ = pz;
        gpsData.GPSTime = gt;
        gpsData.GPSCourse = (short) (int) bearing;
        gpsData.GPSSpeed = (int) (float) hSpeedKnot;
        gpsData.DriveSpeed = 0; // 动力速度
        gpsData.GyroSpeed = 0;

        // 时间格式
        splitDateTime(time, data.getLocalDateTime());

    }

    protected static int parseTime(long time) {
        // Packs the clock time as HHMMSS in the device's default time zone; 14:05:09 becomes
        // 140509.
        HPDefine.HPSysTime tm = new HPDefine.HPSysTime();
        splitDateTime(time, tm);
        return tm.Hour * 10000 + tm.Minute * 100 + tm.Second;
    }

    protected static void splitDateTime(long time, HPDefine.HPSysTime lt) {
        // Fills the fields from epoch milliseconds in the default time zone, turning Calendar's
        // zero-based month into 1–12; DayOfWeek is left as it was.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        lt.Year = calendar.get(Calendar.YEAR);
        lt.Month = calendar.get(Calendar.MONTH) + 1;
        lt.Day = calendar.get(Calendar.DAY_OF_MONTH);
        lt.Hour = calendar.get(Calendar.HOUR_OF_DAY);
        lt.Minute = calendar.get(Calendar.MINUTE);
        lt.Second = calendar.get(Calendar.SECOND);
        lt.Milliseconds = calendar.get(Calendar.MILLISECOND);
    }

    protected static void inflateGpsSatellite(int n, HPLocAPI.HPLocGpsSatellite satelite) {
        // Clamps the count to 0–12, and the items array must hold at least that many entries.
        if (n < 0)
            n = 0;
        if (n >= 12) {
            n = 12;
        }
        mLocData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum = n;

        satelite.iSatellitesInView = (short) n;

        HPLocAPI.HPLocGpsSatelliteItem[] items = satelite.getItems();
        // Each of the first n items gets values made from its index i: ID i, rate 4i, elevation
        // and azimuth 30i, so item 2 gets ID 2, rate 8, elevation 60 and azimuth 60.
        for (int i = 0; i < n; ++i) {
            items[i].ucSatelliteID = (byte) i;
            items[i].iNSRate = (short) (i * 4);
            items[i].iAngleOfElevation = (short) (i * 30);
            items[i].iAzimuth = (short) (i * 30);
        }
    }

    protected static void addData2Queue(int useful, HPLocAPI.HPLocData data,
            HPLocAPI.HPLocGpsSatellite gpsSatellite) {
        data.blGPRMC = useful;
        // Three or more satellites mark the position data status 1, fewer mark it 9.
        int iValid = mLocData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum >= 3 ? 1
                : 9;
        mLocData.getMsgParams().getGpsMsgParam().getLocator().ValidateDataStatus = iValid;
        data.iValidSatellites = gpsSatellite.iSatellitesInView;
        // Must run before queueing, because it saves the sample time for getGpsTime and then
        // stamps the record with server time.
        modifyGpsTime(data.getLocalDateTime());
        mLocator.addDataToQueue(data, gpsSatellite);
    }

    private static void modifyGpsTime(HPDefine.HPSysTime tm) {
        mGpsTime.Day = tm.Day;
        mGpsTime.DayOfWeek = tm.DayOfWeek;
        mGpsTime.Hour = tm.Hour;
        mGpsTime.Milliseconds = tm.Milliseconds;
        mGpsTime.Minute = tm.Minute;
        mGpsTime.Month = tm.Month;
        mGpsTime.Second = tm.Second;
        mGpsTime.Year = tm.Year;
        // The server time is treated as seconds and scaled to milliseconds; DayOfWeek is copied
        // above but not refreshed here.
        long tSecond = CldKDeviceAPI.getSvrTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tSecond * 1000L);
        tm.Year = calendar.get(Calendar.YEAR);
        tm.Month = calendar.get(Calendar.MONTH) + 1;
        tm.Day = calendar.get(Calendar.DATE);
        tm.Hour = calendar.get(Calendar.HOUR_OF_DAY);
        tm.Minute = calendar.get(Calendar.MINUTE);
        tm.Second = calendar.get(Calendar.SECOND);
        tm.Milliseconds = calendar.get(Calendar.MILLISECOND);
    }
    
}
