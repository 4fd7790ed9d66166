/*
 * Mutable static settings shared across the location library. These are the debug, cache and GPS
 * switches, the service polling interval and start delay, and authentication parts. They also hold
 * identity strings that default to empty, plus a table of phone network type names. Other classes
 * read the flags directly; for example, Cache checks bUseCache on every call.
 */
package com.belbetra.locationex;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

/**
 * 定位库的全局设置与设备标识
 */
public class Const {
	/** 调试模式:日志写文件并弹出提示 */
	public static boolean bDebug = false;
	/** 是否使用定位结果缓存 */
	public static boolean bUseCache = true;
	/** 是否使用GPS */
	public static boolean bUseGps = false;

	/** 定位服务的轮询间隔(毫秒) */
	public static long lLoc = 300000;
	/** 定位服务启动后首次定位的延时(毫秒) */
	public static long lDelay = 1000;

	/** 认证信息,由setAuth设置(来源##license##clientid) */
	public static String strSrc = "";
	public static String strLicense = "";
	public static String strClientId = "";

	public static String strImei = "";
	public static String strImsi = "";
	public static String strPhnum = "";

	/** 手机网络类型名称 */
	public static SparseArray<String> saPhoneNets = new SparseArray<String>();

	static {
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");
		saPhoneNets.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
	}
}
