/*
 * Holds the shared update flags and starts the check. startCheckUpdate schedules a timer task
 * which, if native code allows it, asks CldKScatAPI to check for an upgrade with a new
 * CldUpdateListener as the callback. That listener sets the static flags, and showUpdateTips reads
 * them to open CldUpdateVersionActivity.
 */
package com.belbetra.cm.ui.update.util;

import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.utils.CldTask;

import java.util.TimerTask;

public class CldUpdateUtil {

    /**
     * Written by CldUpdateListener; once isShowEd is true, showUpdateTips will not open the screen
     * again.
     */
    public static boolean hasUpdateVer = false;
    public static boolean isNeedShow = false;
    public static boolean isShowEd = false;

    public static void startCheckUpdate() {
        // The check runs 8 seconds (8000 ms) after this call, not immediately.
        CldTask.schedule(getUpdateTimerTask(), 8 * 1000L);
    }

    public static void showUpdateTips(Context context) {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if (curMode != null) {
            CldLog.d("TAG", curMode.getName());
        }
        // Opens only when a tip is pending, has not been shown yet, and the current mode is named
        // A or A0. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        if(isNeedShow && !isShowEd && curMode != null &&
                ("A".equals(curMode.getName()) ||
                 "A0".equals(curMode.getName()))) {
            Intent intent = new Intent(context, CldUpdateVersionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isShowEd = true;
        }
    }

    public static void hideUpdateTips() {

    }

    protected static TimerTask getUpdateTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                // Native code must return exactly 1 to allow the check, and the version it reports
                // is sent along with the request.
                if (1 == CldAppUtilJni.isAllowUpdate()) {
                    CldKScatAPI.ICldScatCheckUpgradeListener listener = new CldUpdateListener();
                    CldKScatAPI.getInstance().checkUpgrade(CldAppUtilJni.getIntVersion(), listener);
                }
            }

        };
    }

    public static boolean isHaveFreeZoonByPath(String path, long fileSize) {
        boolean isFreeZoon = false;
        try {
            // True only when the free space at path is strictly larger than fileSize; any
            // exception leaves the result false.
            isFreeZoon = fileSize < CldPhoneStorage.getInstance().getFreeSize(path);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFreeZoon;
    }
}
