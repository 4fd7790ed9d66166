/*
 * Warns about a lost network connection with a toast and, at a throttled rate, a spoken prompt.
 * checkNet returns at once when connected. Otherwise it shows the toast whenever isToast allows
 * it. If isPlay allows speech, it cancels any earlier timer and starts a 2-second polling task.
 * The task waits for other speech to end, speaks once, cancels itself and records the time. The
 * toast and play timestamps are shared with isToast and isPlay, and unInit resets both to -1 so
 * the next check warns immediately.
 */
package com.belbetra.cm.ui.edog.util;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.utils.CldTask;

import hmi.packages.HPRoutePlanAPI;

import java.util.concurrent.ScheduledFuture;

public class CldEDogNetApi {
    private static CldEDogNetApi mPlayApi = new CldEDogNetApi();
    private ScheduledFuture<?> mPlayNetTimer;
    private long mLastToastTime = -1;
    private long mLastPlayTime = -1;
    private int mPlayCount = 0;
    /**
     * With the toast interval at 0 seconds, any non-negative difference passes, so the toast is
     * shown on every disconnected check.
     */
    private final int TOAST_DIFFERTIME = 0;//时间间隔 s
    private final int PLAY_DIFFERTIME = 1800;//时间间隔 s

    private CldEDogNetApi() {
    }

    public static CldEDogNetApi getInstance() {
        return mPlayApi;
    }

    public void checkNet() {
        if (CldPhoneNet.isNetConnected())
            return;
        if (isToast()) {
            mLastToastTime = System.currentTimeMillis();
            ToastDialog.showToast("网络不给力，请检查网络连接");
        }
        if (!isPlay())
            return;
        // Cancelling the earlier timer keeps at most one polling task active, so repeated calls
        // cannot queue several spoken warnings.
        if (mPlayNetTimer != null && !mPlayNetTimer.isCancelled()) {
            mPlayNetTimer.cancel(false);
        }
        mPlayCount = 0;
        mPlayNetTimer = CldTask.schedule(new Runnable() {

            @Override
            public void run() {
                if (CldVoiceApi.isPlayingVoice) {
                    //正在播报时等待，超过次数则停止定时器
                    if (mPlayCount == 10) {
                        mPlayNetTimer.cancel(false);
                    } else {
                        mPlayCount++;
                    }
                } else {
                    //地图没有显示或者不是地图界面时播报
                    if (!CldModeUtils.isCurrentMode("A8") || !CldActivitySwiUtil.isMapActivityStoped()) {
                        CldVoiceApi.PlayVoice("网络不给力，请检查网络连接", 10);
                    }
                    mPlayNetTimer.cancel(false);
                    mLastPlayTime = System.currentTimeMillis();
                }
            }
        }, 2 * 1000, 2 * 1000);
    }

    /**
     * 是否需要弹窗 
     */
    private boolean isToast() {
        if (mLastToastTime <= 0) {
            return true;
        }
        long nowTime = System.currentTimeMillis();
        int secondDiffer = (int) (nowTime - mLastToastTime) / 1000;
        if (secondDiffer < TOAST_DIFFERTIME) {
            return false;
        }
        return true;
    }

    /**
     * 是否需要语音播报
     */
    private boolean isPlay() {
        // Speech is suppressed while the current position lies in an area covered by an offline
        // map, whatever time has passed since the last warning.
        if (hasOffMap()) {
            return false;
        }
        if (mLastPlayTime <= 0) {
            return true;
        }
        long nowTime = System.currentTimeMillis();
        int secondDiffer = (int) (nowTime - mLastPlayTime) / 1000;
        // With the default of 1800, a warning spoken at 10:00:00 blocks a new one until 10:30:00.
        if (secondDiffer < getTime()) {
            return false;
        }
        return true;
    }

    /**获取配置时间*/
    private int getTime() {
        int time = PLAY_DIFFERTIME;
        String configPath = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
        boolean isExist = CldFile.isExist(configPath);
        if (isExist) {
            CldIniFile ini = new CldIniFile(configPath);
            // The key nettime in section config of nvconfig.ini overrides the 1800-second default,
            // which is also used when the file is missing. The file is read again on every call.
            time = (int) ini.getKey("config", "nettime", 1800L, 10);
        }
        CldLog.i("edog", "nettime =" + time);
        return time;
    }

    /**
     * 判断当前位置是否有离线地图
     */
    private boolean hasOffMap() {
        // Until the first location fix succeeds, the position is treated as having no offline map,
        // so speech is not blocked.
        if (!CldNaviCtx.isFirstLocSuccess()) {
            return false;
        }
        HPRoutePlanAPI.HPRPPosition rpPosition = CldModeUtils.getLocPosition();
        if (rpPosition == null) {
            return false;
        }
        return CldRouteUtis.isOffLineMapRPPoint(rpPosition);

    }

    /**
     * 重置提示时间
     */
    public void unInit() {
        mLastToastTime = -1;
        mLastPlayTime = -1;
    }

}
