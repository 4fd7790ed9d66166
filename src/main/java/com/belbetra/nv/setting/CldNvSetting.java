/*
 * Holds navigation voice and display preferences in static fields that mirror CldSetting storage.
 * initParams loads every key and resetParams restores the defaults; both then push the
 * voice-related fields into the engine's guidance voice settings, and resetParams also saves.
 * Setters update the field at once but differ: some also store their key, some also push to the
 * engine, and the three voice switches only push. Until initParams runs, the fields hold the
 * defaults declared here.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGuidanceAPI;

/**
 * 导航设置：播报开关、超速限速值、昼夜模式、播报模式，保存在CldSetting并同步到引擎
 */
public class CldNvSetting {
    private static final String KEY_MUTE = "cldnvsetting_isMute";
    private static final String KEY_CAMERA_VOICE = "cldnvsetting_isCameraVoice";
    private static final String KEY_SAFE_VOICE = "cldnvsetting_isSafeVoice";
    private static final String KEY_TMC_VOICE = "cldnvsetting_isTmcVoice";
    private static final String KEY_OVER_SPEED = "cldnvsetting_isPlayOverSpeed";
    private static final String KEY_HIGHWAY_SPEED = "cldnvsetting_highWayLimitSpeed";
    private static final String KEY_FAST_SPEED = "cldnvsetting_fastLimitSpeed";
    private static final String KEY_NORMAL_SPEED = "cldnvsetting_normalLimitSpeed";
    private static final String KEY_DAY_NIGHT = "cldnvsetting_naviDayNightMode";
    private static final String KEY_VOICE_PLAY_MOD = "cldnvsetting_naviVoicePlayMod";

    /**
     * These constants serve the field initialisers, the initParams fallbacks and resetParams, so
     * changing one constant changes all three.
     */
    private static final int DEF_HIGHWAY_SPEED = 120;
    private static final int DEF_FAST_SPEED = 90;
    private static final int DEF_NORMAL_SPEED = 60;

    private static boolean isMute = false;
    // 临时停止播报（通话、锁屏等），不保存
    private static boolean isPlayVoice = true;
    private static boolean isCameraVoiceSwitch = true;
    private static boolean isSafeVoiceSwitch = true;
    private static boolean isTmcVoiceSwitch = true;
    private static boolean isPlayOverSpeed = true;
    private static int highWayLimitSpeed = DEF_HIGHWAY_SPEED;
    private static int fastLimitSpeed = DEF_FAST_SPEED;
    private static int normalLimitSpeed = DEF_NORMAL_SPEED;
    /** 昼夜模式：0自动，1夜间，2日间 */
    private static int naviDayNightMode = 0;
    /** 播报模式：0简明，1详细 */
    private static int naviVoicePlayMod = 1;

    /** 从存储读取设置并同步到引擎 */
    public static void initParams() {
        // Missing keys fall back to the same values as the field initialisers, so a fresh install
        // loads the defaults.
        isMute = CldSetting.getBoolean(KEY_MUTE, false);
        isCameraVoiceSwitch = CldSetting.getBoolean(KEY_CAMERA_VOICE, true);
        isSafeVoiceSwitch = CldSetting.getBoolean(KEY_SAFE_VOICE, true);
        isTmcVoiceSwitch = CldSetting.getBoolean(KEY_TMC_VOICE, true);
        isPlayOverSpeed = CldSetting.getBoolean(KEY_OVER_SPEED, true);
        highWayLimitSpeed = CldSetting.getInt(KEY_HIGHWAY_SPEED, DEF_HIGHWAY_SPEED);
        fastLimitSpeed = CldSetting.getInt(KEY_FAST_SPEED, DEF_FAST_SPEED);
        normalLimitSpeed = CldSetting.getInt(KEY_NORMAL_SPEED, DEF_NORMAL_SPEED);
        naviDayNightMode = CldSetting.getInt(KEY_DAY_NIGHT, 0);
        naviVoicePlayMod = CldSetting.getInt(KEY_VOICE_PLAY_MOD, 1);
        // Pushed only after every field is loaded, so the engine receives one consistent set.
        applyVoiceSettings();
    }

    /** 恢复默认设置并保存 */
    public static void resetParams() {
        // isPlayVoice is not touched, so a temporary stop survives a reset.
        isMute = false;
        isCameraVoiceSwitch = true;
        isSafeVoiceSwitch = true;
        isTmcVoiceSwitch = true;
        isPlayOverSpeed = true;
        highWayLimitSpeed = DEF_HIGHWAY_SPEED;
        fastLimitSpeed = DEF_FAST_SPEED;
        normalLimitSpeed = DEF_NORMAL_SPEED;
        naviDayNightMode = 0;
        naviVoicePlayMod = 1;
        // Applied to the engine before saving. If the engine is not ready yet, the defaults are
        // still saved.
        applyVoiceSettings();
        saveParams();
    }

    /**
     * Writes every stored field, including the voice switches that their setters leave unsaved.
     * isPlayVoice is never written.
     */
    public static void saveParams() {
        CldSetting.put(KEY_MUTE, isMute);
        CldSetting.put(KEY_CAMERA_VOICE, isCameraVoiceSwitch);
        CldSetting.put(KEY_SAFE_VOICE, isSafeVoiceSwitch);
        CldSetting.put(KEY_TMC_VOICE, isTmcVoiceSwitch);
        CldSetting.put(KEY_OVER_SPEED, isPlayOverSpeed);
        CldSetting.put(KEY_HIGHWAY_SPEED, highWayLimitSpeed);
        CldSetting.put(KEY_FAST_SPEED, fastLimitSpeed);
        CldSetting.put(KEY_NORMAL_SPEED, normalLimitSpeed);
        CldSetting.put(KEY_DAY_NIGHT, naviDayNightMode);
        CldSetting.put(KEY_VOICE_PLAY_MOD, naviVoicePlayMod);
    }

    /** 把播报相关设置写入引擎诱导语音设置 */
    private static void applyVoiceSettings() {
        // Before the environment or guidance API exists, this returns without effect, so setters
        // change only memory and storage. A later initParams or pushing setter sends the values.
        if (CldNvBaseEnv.getHpSysEnv() == null) {
            return;
        }
        HPGuidanceAPI api = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        if (api == null) {
            return;
        }
        HPGuidanceAPI.HPGDVoiceSettings settings = new HPGuidanceAPI.HPGDVoiceSettings();
        // Reads the engine's current settings first, so fields this method does not set keep their
        // engine values.
        api.getVoiceSettings(settings);
        settings.setCamera(isCameraVoiceSwitch);
        settings.setSafety(isSafeVoiceSwitch);
        settings.blTmc = isTmcVoiceSwitch;
        settings.setHighWay(isPlayOverSpeed);
        settings.setExpressWay(fastLimitSpeed);
        settings.setNormalWay(normalLimitSpeed);
        // 详细播报包含直行提示
        settings.setStraight(naviVoicePlayMod == 1);
        api.setVoiceSettings(settings);
    }

    public static boolean isMute() {
        return isMute;
    }

    public static void setMute(boolean mute) {
        isMute = mute;
        // Stored at once; applyVoiceSettings does not read isMute, so the engine settings are not
        // changed here.
        CldSetting.put(KEY_MUTE, mute);
    }

    public static boolean isPlayVoice() {
        return isPlayVoice;
    }

    public static void setPlayVoice(boolean play) {
        isPlayVoice = play;
    }

    public static boolean isCameraVoiceSwitch() {
        return isCameraVoiceSwitch;
    }

    /**
     * The voice switches change guidance at once and are stored by saveParams (on exit), so the
     * e-dog and navigation start can switch them for a while and initParams restores them.
     */
    public static void setCameraVoiceSwitch(boolean open) {
        isCameraVoiceSwitch = open;
        applyVoiceSettings();
    }

    public static boolean isSafeVoiceSwitch() {
        return isSafeVoiceSwitch;
    }

    public static void setSafeVoiceSwitch(boolean open) {
        isSafeVoiceSwitch = open;
        applyVoiceSettings();
    }

    public static boolean isTmcVoiceSwitch() {
        return isTmcVoiceSwitch;
    }

    public static void setTmcVoiceSwitch(boolean open) {
        isTmcVoiceSwitch = open;
        applyVoiceSettings();
    }

    public static boolean isPlayOverSpeed() {
        return isPlayOverSpeed;
    }

    public static void setPlayOverSpeed(boolean play) {
        isPlayOverSpeed = play;
        // Stored immediately and also pushed to the engine, unlike the three voice switches.
        CldSetting.put(KEY_OVER_SPEED, play);
        applyVoiceSettings();
    }

    public static int getHighWayLimitSpeed() {
        return highWayLimitSpeed;
    }

    public static void setHighWayLimitSpeed(int speed) {
        highWayLimitSpeed = speed;
        CldSetting.put(KEY_HIGHWAY_SPEED, speed);
        applyVoiceSettings();
    }

    public static int getFastLimitSpeed() {
        return fastLimitSpeed;
    }

    public static void setFastLimitSpeed(int speed) {
        fastLimitSpeed = speed;
        // Stored, then pushed to the engine as the express-way value.
        CldSetting.put(KEY_FAST_SPEED, speed);
        applyVoiceSettings();
    }

    public static int getNormalLimitSpeed() {
        return normalLimitSpeed;
    }

    public static void setNormalLimitSpeed(int speed) {
        normalLimitSpeed = speed;
        // Stored, then pushed to the engine as the normal-road value.
        CldSetting.put(KEY_NORMAL_SPEED, speed);
        applyVoiceSettings();
    }

    public static int getNaviDayNightMode() {
        return naviDayNightMode;
    }

    public static void setNaviDayNightMode(int mode) {
        naviDayNightMode = mode;
        // Stored only; applyVoiceSettings does not read this mode, so nothing is sent to the
        // engine here.
        CldSetting.put(KEY_DAY_NIGHT, mode);
    }

    public static int getNaviVoicePlayMod() {
        return naviVoicePlayMod;
    }

    public static void setNaviVoicePlayMod(int mod) {
        naviVoicePlayMod = mod;
        // When pushed, mode 1 turns straight-ahead prompts on and any other value turns them off.
        CldSetting.put(KEY_VOICE_PLAY_MOD, mod);
        applyVoiceSettings();
    }

    /** 路口放大图是否显示 */
    public static void setJVVisible(boolean visible) {
        // Passed straight to guidance and not stored, so initParams does not restore it.
        CldGuide.setJvVisible(visible);
    }

    /** 是否支持在线功能 */
    public static boolean isSupportOnline() {
        // Constant true; no stored setting backs it.
        return true;
    }
}
