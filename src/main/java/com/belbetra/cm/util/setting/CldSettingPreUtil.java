/*
 * Stores the preferred voice type as an int under the key Voice_Type in CldSetting. When nothing
 * is stored, it reads back VoiceType.MANARDIN, which is 10.
 */
package com.belbetra.cm.util.setting;

import com.belbetra.setting.CldSetting;

public class CldSettingPreUtil {

    private final static String SETTING_VOICE_PREFRENCE = "Voice_Type";

    public static final class VoiceType {
        public static final int MANARDIN = 10;// 普通话

    }

    public static void setSettingVoicePreference(int type) {
        CldSetting.put(SETTING_VOICE_PREFRENCE, type);
    }

    public static int getSettingVoicePreference() {
        return CldSetting.getInt(SETTING_VOICE_PREFRENCE, VoiceType.MANARDIN);
    }

}
