/*
 * Lazily created singleton that reads three engine licensing strings from CldSetting, each
 * defaulting to an empty string. This class only reads the values; nothing here writes them.
 */
package com.belbetra.nv.setting;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.setting.CldSetting;

/**
 * 引擎授权相关设置：设备号、授权码、数据校验码，保存在CldSetting
 */
public class CldCommonSetting {
    private static final String KEY_DEVICE_ID = "cldcommonsetting_deviceID";
    private static final String KEY_LICENSE = "cldcommonsetting_license";
    private static final String KEY_MAGIC_CODE = "cldcommonsetting_magicCode";

    private static CldCommonSetting mInstance = null;

    private CldCommonSetting() {
    }

    public static synchronized CldCommonSetting getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldCommonSetting();
        }
        return mInstance;
    }

    /** 未保存时使用设备IMEI */
    public String getDeviceID() {
        String deviceID = CldSetting.getString(KEY_DEVICE_ID, "");
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // phone manager's IMEI. The fallback is not written back, so every call asks again.
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = CldPhoneManager.getImei();
        }
        return deviceID;
    }

    public String getLicense() {
        return CldSetting.getString(KEY_LICENSE, "");
    }

    public String getMagicCode() {
        return CldSetting.getString(KEY_MAGIC_CODE, "");
    }
}
