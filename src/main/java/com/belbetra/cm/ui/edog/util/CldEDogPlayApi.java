/*
 * Speaks a fatigue warning once the accumulated driving time reaches a configured limit. check
 * compares the time with getTime, 10800 by default, which matches the three hours in the spoken
 * text when counted in seconds. The first time the limit is reached, it starts a polling timer and
 * sets isPlayFatDring. The timer waits for other speech to end and then speaks once. The flag
 * stops any further warning until uiInit cancels the timer and clears it.
 */
package com.belbetra.cm.ui.edog.util;

import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.utils.CldTask;

import java.util.concurrent.ScheduledFuture;

public class CldEDogPlayApi {
    private static CldEDogPlayApi mPlayApi = new CldEDogPlayApi();
    private ScheduledFuture<?> mFatDriingTimer;
    private boolean isPlayFatDring;
    private int mPlayCount = 0;

    private CldEDogPlayApi() {
    }

    public static CldEDogPlayApi getInstance() {
        return mPlayApi;
    }

    private final String PLAYTEXT = "您已连续驾驶3个小时，请注意休息";

    /**
     * 播报疲劳驾驶
     */
    private void playFatDriving() {
        // The counter is shared with the timer task and reset here so every new schedule gets its
        // full waiting budget.
        mPlayCount = 0;
        mFatDriingTimer = CldTask.schedule(new Runnable() {

            @Override
            public void run() {
                if (CldVoiceApi.isPlayingVoice) {
                    // The first run is at 100 ms, then every 2 s. If speech never stops, the count
                    // reaches 60 on the 61st tick, at about 120.1 s, and the warning is dropped.
                    if (mPlayCount == 60) {
                        mFatDriingTimer.cancel(false);
                    } else {
                        mPlayCount++;
                    }
                } else {
                    //地图没有显示或者不是地图界面时播报
                    if (!CldModeUtils.isCurrentMode("A8") || !CldActivitySwiUtil.isMapActivityStoped()) {
                        CldVoiceApi.PlayVoice(PLAYTEXT, 0);
                    }
                    mFatDriingTimer.cancel(false);
                }
            }
        }, 100, 2 * 1000);
    }

    /**获取配置时间*/
    private int getTime() {
        int time = 10800;
        String configPath = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
        boolean isExist = CldFile.isExist(configPath);
        if (isExist) {
            CldIniFile ini = new CldIniFile(configPath);
            // The key time in section config of nvconfig.ini overrides 10800, and the default is
            // kept when the file is absent. The file is read again on every check call.
            time = (int) ini.getKey("config", "time", 10800, 10);
        }
        CldLog.i("edog", "time =" + time);
        return time;
    }

    /*-----------------------------UI接口---------------------------*/

    public void uiInit() {
        // Resets the state for a new session so that check can announce again. It must run before
        // a session where a fresh warning is wanted.
        if (mFatDriingTimer != null) {
            if (!mFatDriingTimer.isCancelled()) {
                mFatDriingTimer.cancel(false);
            }
            mFatDriingTimer = null;
        }
        isPlayFatDring = false;

    }

    //累计驾驶时间达到配置时间时播报
    public void check(int accumilateTime) {
        // Below the limit nothing happens. At or above it the warning is scheduled, so for example
        // 10799 returns and 10800 schedules.
        if (accumilateTime < getTime())
            return;
        //防止多次播报
        if (isPlayFatDring)
            return;
        playFatDriving();
        isPlayFatDring = true;
    }

}
