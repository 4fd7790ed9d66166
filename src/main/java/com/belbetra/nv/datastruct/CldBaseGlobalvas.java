/*
 * Holds process-wide rendering and audio state in a single lazily created instance: screen size,
 * scale, orientation, render rectangle, map screen center and one media player. Creating the
 * instance also installs a new picture-resource API on the system environment, so that environment
 * must exist before the first getInstance call.
 */
package com.belbetra.nv.datastruct;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.facades.HWMediaPlayer;
import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class CldBaseGlobalvas {
    private static CldBaseGlobalvas baseGlobalvas = null;
    /**
     * 功能开关
     */
    public static long mFuncSwitch = 17L;

    // 音频
    private HWMediaPlayer mMediaPlayer = null;

    // 刷图
    public boolean bInitGl = false;

    public int glScreenWidth = 0, glScreenHeight = 0;

    // gl scale
    public float baseScal = 1;
    // 是否横屏
    public boolean isLandScreen = false;
    // gl 渲染屏
    public HPDefine.HPLRect screenRect = null;

    public HPDefine.HPPoint mapScreenCenter;

    public float getBaseScal() {
        return baseScal;
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static CldBaseGlobalvas getInstance() {
        if (null == baseGlobalvas) {
            baseGlobalvas = new CldBaseGlobalvas();
        }

        return baseGlobalvas;
    }

    private CldBaseGlobalvas() {
        mMediaPlayer = new HWMediaPlayer();

        screenRect = new HPDefine.HPLRect();

        HWPicresAPI mPicresAPI = new HWPicresAPI();

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();

        sysEnv.setPicresAPI(mPicresAPI);

        mapScreenCenter = new HPDefine.HPPoint();
    }

    /**
     * Builds a new player if unInitWaveLoader released the previous one.
     */
    public HWMediaPlayer getMediaPlayer() {
        if (null == mMediaPlayer) {
            mMediaPlayer = new HWMediaPlayer();
        }

        return mMediaPlayer;
    }

    public void unInitWaveLoader() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    /**
     * Clears only the render rectangle and the player; the instance and its other fields remain,
     * and getMediaPlayer can create a new player afterwards.
     */
    public void destroy() {
        screenRect = null;
        unInitWaveLoader();
    }

}
