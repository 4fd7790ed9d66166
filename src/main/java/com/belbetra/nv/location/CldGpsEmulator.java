/*
 * Replays NMEA sentences from GPS_EMU.LOG in the app directory as if they were live GPS fixes.
 * start reads the whole file on a background thread. replay then feeds each line to the engine's
 * NMEA parser, and for each GPRMC result it queues the location, requests a map redraw, notifies
 * the locator listener, records region and speed data, and then sleeps mIntervalMs. stop or an
 * interrupted sleep clears mRunning, which replay checks before each line. The static emulation
 * flag and mGpsTime are shared by all instances.
 */
package com.belbetra.nv.location;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.env.device.CldKDeviceAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * GPS模拟器：逐行回放应用目录下GPS_EMU.LOG中的NMEA语句作为定位数据
 */
public class CldGpsEmulator {
    /**
     * Only stored and returned here; setting it does not start a replay.
     */
    private static boolean mIsGpsEmu = false;
    /**
     * Time taken from the most recent log sentence, kept because the queued data gets server time
     * instead.
     */
    private static HPDefine.HPSysTime mGpsTime = new HPDefine.HPSysTime();

    private final HPLocAPI.HPLocData mLocData;
    private final HPLocAPI.HPLocGpsMsgParams mGpsMsgParams;
    private final HPLocAPI.HPLocGpsSatellite mLocGpsSatellite;
    private final HPLocAPI.HPLOCFormatNmeaResult mNmeaOut;
    private final HPLocAPI mLocator;
    /** 两次定位之间的间隔(毫秒) */
    private long mIntervalMs = 1000;
    /**
     * volatile because stop runs on a different thread from the replay loop.
     */
    private volatile boolean mRunning = false;

    /**
     * Wires the parse buffers together: the NMEA result writes into mGpsMsgParams' raw position,
     * mLocData's local time and mLocGpsSatellite, so one successful parse fills mLocData directly.
     * The engine environment must already exist.
     */
    public CldGpsEmulator() {
        mLocData = new HPLocAPI.HPLocData();
        mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
        mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
        mLocData.getMsgParams().setMsgQueueType(0);
        mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();
        mNmeaOut = new HPLocAPI.HPLOCFormatNmeaResult();
        mNmeaOut.setRawPosition(mGpsMsgParams.getLocator());
        mNmeaOut.setLocalDateTime(mLocData.getLocalDateTime());
        mNmeaOut.setSatellite(mLocGpsSatellite);
        mLocator = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        mLocator.initGpsRawPosition(mNmeaOut.getRawPosition());
    }

    public static void setLocatorListener(ILocatorListener listener) {
        CldLocator.setLocatorListener(listener);
    }

    public static void setGpsEmu(boolean emu) {
        mIsGpsEmu = emu;
    }

    public static boolean isGpsEmu() {
        return mIsGpsEmu;
    }

    /** 回放速度，百分比，200表示两倍速 */
    public void setGpsEmuSpeed(int percent) {
        // Non-positive values are ignored. Examples: 200 gives 1000*100/200 = 500 ms, 50 gives
        // 2000 ms, and 300 gives 333 ms after integer division.
        if (percent > 0) {
            mIntervalMs = 1000L * 100 / percent;
        }
    }

    /** 模拟源的GPS时间 */
    public static HPDefine.HPSysTime getGpsTime() {
        // Returns the shared instance, which replay overwrites in place.
        return mGpsTime;
    }

    /** 用当前GPS速度更新行驶平均速度和最高速度 */
    public static void recordSpeed() {
        // Uses the last GPS info; with none available, nothing is recorded. The high speed rises
        // only when this speed exceeds it.
        CldLocator.GPSInfo info = CldLocator.getGpsInfo();
        if (info == null) {
            return;
        }
        float speed = (float) info.dSpeed;
        CldDriveAchievement achievement = CldDriveAchievement.getInstance();
        achievement.setSpeedAverage(speed);
        if (speed > achievement.getHighSpeed()) {
            achievement.setHighSpeed(speed);
        }
    }

    public void start() {
        final File log = new File(CldNvBaseEnv.getAppPath(), "GPS_EMU.LOG");
        // Without the log file nothing starts, and mRunning stays false.
        if (!log.exists()) {
            return;
        }
        // Set before the thread starts, so a stop issued immediately afterwards is still seen by
        // replay.
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole file is read into memory first. A read error is logged and ends the
                // thread with nothing replayed.
                List<String> lines = new ArrayList<String>();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(log)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                    reader.close();
                } catch (Exception e) {
                    CldLog.e("gps emu read fail: " + e);
                    return;
                }
                replay(lines);
            }
        }, "cld-gps-emu-thread").start();
    }

    public void stop() {
        mRunning = false;
    }

    private void replay(List<String> lines) {
        for (String nmea : lines) {
            // Checked before each line, so a stop takes effect within about one interval.
            if (!mRunning) {
                return;
            }
            // 算路和偏航重算过程中不发送定位
            if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
                // A line reached during route planning or yaw replanning is dropped, not held
                // back; it still costs one interval.
                sleep();
                continue;
            }
            // readLine strips the line terminator, so CRLF is added back; the length passed
            // includes those two characters.
            nmea = nmea + "\r\n";
            int eType = mLocator.formatNmeaText(5, nmea, nmea.length(), mNmeaOut, null);
            // 1:GPRMC无效定位 2:GPRMC有效定位
            if (1 == eType || 2 == eType) {
                // blGPRMC is 1 for a valid fix and 0 for an invalid one.
                mLocData.blGPRMC = 2 == eType ? 1 : 0;
                mLocData.iValidSatellites = mLocGpsSatellite.iSatellitesInView;
                // Must run before addDataToQueue so that the queued data carries server time.
                modifyGpsTime(mLocData.getLocalDateTime());
                // Lines of any other parse type skip all of this, including the sleep, so they
                // take no replay time.
                mLocator.addDataToQueue(mLocData, mLocGpsSatellite);
                CldMapUpdater.postLocUpdateCallBack();
                ILocatorListener listener = CldLocator.getLocatorListener();
                if (listener != null) {
                    listener.onLocChange(15, 0L, 0.0F);
                }
                CldLocator.recordLoc4RegionMsg();
                recordSpeed();
                sleep();
            }
        }
        // Reaching the end of the file also clears the flag; the replay does not loop.
        mRunning = false;
    }

    private void sleep() {
        try {
            Thread.sleep(mIntervalMs);
        } catch (InterruptedException e) {
            // An interrupt ends the replay at the next line check.
            mRunning = false;
        }
    }

    /** 记下日志中的时间，队列中的数据改用服务器时间 */
    private static void modifyGpsTime(HPDefine.HPSysTime tm) {
        // Copies every parsed time field into mGpsTime, then overwrites tm's date and clock fields
        // with server time. tm's DayOfWeek is left as parsed.
        mGpsTime.Year = tm.Year;
        mGpsTime.Month = tm.Month;
        mGpsTime.Day = tm.Day;
        mGpsTime.DayOfWeek = tm.DayOfWeek;
        mGpsTime.Hour = tm.Hour;
        mGpsTime.Minute = tm.Minute;
        mGpsTime.Second = tm.Second;
        mGpsTime.Milliseconds = tm.Milliseconds;
        Calendar calendar = Calendar.getInstance();
        // getSvrTime is taken as seconds and scaled to milliseconds. Calendar months start at 0,
        // so 1 is added.
        calendar.setTimeInMillis(CldKDeviceAPI.getSvrTime() * 1000L);
        tm.Year = calendar.get(Calendar.YEAR);
        tm.Month = calendar.get(Calendar.MONTH) + 1;
        tm.Day = calendar.get(Calendar.DATE);
        tm.Hour = calendar.get(Calendar.HOUR_OF_DAY);
        tm.Minute = calendar.get(Calendar.MINUTE);
        tm.Second = calendar.get(Calendar.SECOND);
        tm.Milliseconds = calendar.get(Calendar.MILLISECOND);
    }
}
