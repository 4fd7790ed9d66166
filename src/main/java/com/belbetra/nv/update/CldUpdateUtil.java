/*
 * Starts background update checks once. After 5 s, one timer task asks for an online map-version
 * check, and its result goes to CldCheckMapVerListener. A second task starts after 10 s and
 * repeats every 6 s to watch the online buffer files. When a buffer file is missing, it deletes
 * both files, marks the network data invalid and can post a message to the set Handler. While the
 * service reports no online version, it retries the version check every fifth counted run.
 */
package com.belbetra.nv.update;

import android.os.Handler;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.pub.CldKCommonAPI;

import hmi.packages.HPKintrAPI;

import java.util.Timer;
import java.util.TimerTask;

public class CldUpdateUtil {

    /**
     * After the first start this flag turns later startCheckUpdate calls into no-ops.
     */
    private static boolean mbStart = false;

    private static Handler mHandler = null;
    /**
     * Counts runs in which both buffer files existed, so it drives the retry interval.
     */
    private static long mTimerCount = 0;

    public static void startCheckUpdate() {
        if (!mbStart) {
            mbStart = true;
            // Each Timer runs its tasks on its own thread, so both checks run apart from the
            // caller.
            new Timer().schedule(getUpdateTimerTask(), 5 * 1000);
            new Timer().schedule(checkOnlineBuffer(), 10 * 1000, 6 * 1000);
        }
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    protected static TimerTask getUpdateTimerTask() {
        TimerTask checkTimer = new TimerTask() {
            @Override
            public void run() {
                CldKCommonAPI.getInstance().checkOnlineMapVersion(new CldCheckMapVerListener());
            }
        };
        return checkTimer;
    }

    protected static TimerTask checkOnlineBuffer() {
        TimerTask checkTimer = new TimerTask() {
            @Override
            public void run() {
                String cacheCDT = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDT";
                String cacheCDX = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDX";
                // a missing buffer file invalidates the online network data
                if (!CldFile.isExist(cacheCDT) || !CldFile.isExist(cacheCDX)) {
                    // Both files are deleted, so a lone leftover file does not stay behind.
                    CldFile.delete(cacheCDT);
                    CldFile.delete(cacheCDX);
                    HPKintrAPI.setInvalidNetWork(1);
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(1085);
                    return;
                }

                // The count goes up before the network test, so runs without a connection still
                // move the retry interval forward.
                CldUpdateUtil.mTimerCount++;
                if (!CldPhoneNet.isNetConnected())
                    return;
                String olver = CldKCommonAPI.getInstance().getMapVerInfo().getOnlinever();
                // At the 6 s period, every fifth counted run is about 30 s apart. Retries happen
                // only while no online version is known.
                if (TextUtils.isEmpty(olver) && CldUpdateUtil.mTimerCount % 5 == 0) {
                    CldLog.d("try to checkOnlineMapVersion!");
                    CldKCommonAPI.getInstance().checkOnlineMapVersion(new CldCheckMapVerListener());
                }

            }
        };
        return checkTimer;
    }
}
