/*
 * Stores three boolean electronic-dog voice preferences, for the camera, safety and traffic
 * announcements, under fixed keys in CldSetting. Each key defaults to true when it has never been
 * written. setEdogSetting copies the stored values into the navigation voice switches.
 * recoveryNaviSetting hands control back to CldNvSetting.initParams.
 */
package com.belbetra.cm.ui.edog.util;

import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

public class CldEDogSetting {
    /**
     * The keys are persisted names, so renaming one would make the existing stored value
     * unreachable and restore the default of true.
     */
    private static final String EDOG_SETTING_CAMREA = "e_dog_camera";
    private static final String EDOG_SETTING_SAFE = "e_dog_safe";
    private static final String EDOG_SETTING_TMC = "e_dog_tmc";

    public static boolean isPlaySafe() {
        return CldSetting.getBoolean(EDOG_SETTING_SAFE, true);
    }

    public static void setPlaySafe(boolean setting) {
        CldSetting.put(EDOG_SETTING_SAFE, setting);
    }

    public static boolean isPlayCamera() {
        return CldSetting.getBoolean(EDOG_SETTING_CAMREA, true);
    }

    public static void setPlayCamera(boolean setting) {
        CldSetting.put(EDOG_SETTING_CAMREA, setting);
    }

    public static boolean isPlayTmc() {
        return CldSetting.getBoolean(EDOG_SETTING_TMC, true);
    }

    public static void setPlayTmc(boolean setting) {
        CldSetting.put(EDOG_SETTING_TMC, setting);
    }

    /*-----------------------------电子狗回退---------------------------*/
    //恢复导航设置
    public static void recoveryNaviSetting() {
        CldNvSetting.initParams();
    }

    /** 
     * 将电子狗设置应用到导航设置
     */
    public static void setEdogSetting() {
        // Reads the persisted keys rather than taking arguments, so callers must call the setters
        // first for their new values to take effect.
        CldNvSetting.setCameraVoiceSwitch(CldSetting.getBoolean(EDOG_SETTING_CAMREA, true));
        CldNvSetting.setSafeVoiceSwitch(CldSetting.getBoolean(EDOG_SETTING_SAFE, true));
        CldNvSetting.setTmcVoiceSwitch(CldSetting.getBoolean(EDOG_SETTING_TMC, true));
    }
}
