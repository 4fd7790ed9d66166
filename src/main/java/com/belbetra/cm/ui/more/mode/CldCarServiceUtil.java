/*
 * Static getters and setters that read and write show/hide flags for car-owner service entries
 * through CldSetting, one string key per entry. Each getter passes a fixed default as the fallback
 * argument to CldSetting.getBoolean. Each setter stores a value under that same key, so later
 * reads return the stored value rather than the default.
 */
package com.belbetra.cm.ui.more.mode;

import com.belbetra.setting.CldSetting;

/**
 * 车主服务项配置工具类
 */
public class CldCarServiceUtil {

	/**
	 * These strings are the storage keys themselves. Renaming one means stored values are no
	 * longer found under the new key. Note that the rescue key is lower case and unlike the
	 * others.
	 */
	private static final String KEY_M11_CAR_RESCUE = "car_rescue";
	private static final String KEY_M11_CALLNAVI = "KEY_M11_CALLNAVI";
	private static final String KEY_M11_BLUETOOTH = "KEY_M11_BLUETOOTH";
	private static final String KEY_M11_QUERY_VIOLATION ="KEY_M11_QUERY_VIOLATION";
	private static final String KEY_M11_upgrade ="KEY_M11_upgrade";
	private static final String KEY_M11_UTOINSURANCE ="KEY_M11_UTOINSURANCE";
	private static final String KEY_M11_PRICEEVALUATION ="KEY_M11_PRICEEVALUATION";
	private static final String KEY_M11_WIRELESS ="KEY_M11_WIRELESS";
	
	/**
	 * Fallback values: rescue, price evaluation and wireless default to hidden, and the other
	 * entries default to shown.
	 */
	private static final boolean KEY_M11_CAR_RESCUE_SHOW=false;
	private static final boolean KEY_M11_CALLNAVI_SHOW =true;
	private static final boolean KEY_M11_BLUETOOTH_SHOW =true;
	private static final boolean KEY_M11_QUERY_VIOLATION_SHOW =true;
	private static final boolean KEY_M11_upgrade_SHOW =true;
	private static final boolean KEY_M11_UTOINSURANCE_SHOW =true;
	private static final boolean KEY_M11_PRICEEVALUATION_SHOW =false;
	private static final boolean KEY_M11_WIRELESS_SHOW =false;
	
	
    public static boolean isShowCarRescue() {
        return CldSetting.getBoolean(KEY_M11_CAR_RESCUE, KEY_M11_CAR_RESCUE_SHOW);
    }

    public static void setShowCarRescue(boolean isShow) {
        CldSetting.put(KEY_M11_CAR_RESCUE, isShow);
    }
    
    
    /**
     * This class has no setter for this key, so within it the result is whatever CldSetting holds
     * for the key, or true.
     */
    public static boolean isShowCallNavi() {
        return CldSetting.getBoolean(KEY_M11_CALLNAVI, KEY_M11_CALLNAVI_SHOW);
    }
    
    public static boolean isShowWireless() {
        return CldSetting.getBoolean(KEY_M11_WIRELESS, KEY_M11_WIRELESS_SHOW);
    }

    public static void setShowWireless(boolean isShow) {
        CldSetting.put(KEY_M11_WIRELESS, isShow);
    }
    
    public static boolean isShowQueryVio() {
        return CldSetting.getBoolean(KEY_M11_QUERY_VIOLATION, KEY_M11_QUERY_VIOLATION_SHOW);
    }

    public static void setShowQueryVio(boolean isShow) {
        CldSetting.put(KEY_M11_QUERY_VIOLATION, isShow);
    }
    
    /**
     * Method names do not match key names here. The Cal pair uses the insurance key and the Tran
     * pair uses the price-evaluation key, so keep each getter and setter on the same key when
     * editing.
     */
    public static boolean isShowCarCal() {
        return CldSetting.getBoolean(KEY_M11_UTOINSURANCE, KEY_M11_UTOINSURANCE_SHOW);
    }

    public static void setShowCarCal(boolean isShow) {
        CldSetting.put(KEY_M11_UTOINSURANCE, isShow);
    }
    
    public static boolean isShowCarTran() {
        return CldSetting.getBoolean(KEY_M11_PRICEEVALUATION, KEY_M11_PRICEEVALUATION_SHOW);
    }

    public static void setShowCarTran(boolean isShow) {
        CldSetting.put(KEY_M11_PRICEEVALUATION, isShow);
    }
    public static boolean isShowBlue() {
        return CldSetting.getBoolean(KEY_M11_BLUETOOTH, KEY_M11_BLUETOOTH_SHOW);
    }

    public static void setShowBlue(boolean isShow) {
        CldSetting.put(KEY_M11_BLUETOOTH, isShow);
    }
    
    /**
     * This key and its default constant use lower-case "upgrade", unlike the other key names.
     */
    public static boolean isShowUpgrade() {
        return CldSetting.getBoolean(KEY_M11_upgrade, KEY_M11_upgrade_SHOW);
    }

    public static void setShowUpgrade(boolean isShow) {
        CldSetting.put(KEY_M11_upgrade, isShow);
    }
}
