/*
 * Static helpers for the navigation layer: resource strings through the app context, network
 * state, version checks, lenient integer parsing, an in-place ascending sort and the engine's
 * location upload rates. The only shared state is the version type, which is read from native code
 * once and then cached.
 */
package com.belbetra.nv.util;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPCommonAPI.HPOnlineUppositionParams;

public class CldNaviUtil {
    // 版本类型，-1表示未读取
    private static int mVersionType = -1;

    public static String getString(int id) {
        return CldNvBaseEnv.getAppContext().getResources().getString(id);
    }

    public static boolean isNetConnected() {
        return CldPhoneNet.isNetConnected();
    }

    /** 版本类型为0时为测试版本 */
    public static boolean isTestVerson() {
        // -1 marks the value as not yet read, so the native call happens on the first call and its
        // result is reused; a native value of -1 would be read again on every call.
        if (-1 == mVersionType) {
            mVersionType = CldAppUtilJni.getVersionType();
        }
        return 0 == mVersionType;
    }

    public static boolean isOlsTestVer() {
        return CldOlsEnv.getInstance().isTestVersion();
    }

    /**
     * Returns 0 whenever parsing throws, e.g. for null, "", "12a" or a value outside int range, so
     * a parsed 0 cannot be told apart from a failure.
     */
    public static int parseInt(String integer) {
        int ret = 0;
        try {
            ret = Integer.parseInt(integer);
        } catch (Exception e) {
        }
        return ret;
    }

    /** 升序排列 */
    public static void bubbleSort(int[] array) {
        // Sorts in place; each pass moves the largest remaining value to the end, e.g. {3,1,2}
        // becomes {1,2,3}; arrays of length 0 or 1 are left unchanged.
        for (int i = 0; i < array.length - 1; i++) {
            for (int j = 0; j < array.length - 1 - i; j++) {
                if (array[j] > array[j + 1]) {
                    int tmp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * 设置位置上报频率
     * @param isTeam 是否车队上报
     * @param recordRate 采点间隔(秒)，不大于0时取服务器配置
     * @param upRate 上报间隔(秒)，不大于0时取服务器配置
     */
    public static void setLocUploadInterval(boolean isTeam, int recordRate, int upRate) {
        if (recordRate <= 0) {
            recordRate = CldKConfigAPI.getInstance().getSvrRate(isTeam ? 3 : 0);
        }
        if (upRate <= 0) {
            upRate = CldKConfigAPI.getInstance().getSvrRate(isTeam ? 4 : 1);
        }
        // Nothing is set when the record interval is still not positive or the upload interval is
        // shorter than it.
        if (recordRate <= 0 || upRate < recordRate) {
            return;
        }
        HPOnlineUppositionParams params = new HPOnlineUppositionParams();
        params.setGpsTimeIntervalS((short) recordRate);
        // Points per package is the integer quotient, e.g. recordRate 10 and upRate 25 give 2
        // points per upload; both values are narrowed to short.
        params.setGpsPackagePoints((short) (upRate / recordRate));
        HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        commonAPI.setOnlineParams(9, params);
    }
}
