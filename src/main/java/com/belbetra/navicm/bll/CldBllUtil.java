/*
 * Holds the client identity values (app type, business id, app id, OS type, module) in one lazily
 * created instance, and reads device and system details from Android services when asked. initData
 * must run first. It stores the Application that the screen, telephony and Wi-Fi lookups use,
 * creates the preferences helper that setApptype writes through, and resets the identity fields to
 * their defaults. setCarMode and setIponeMode switch the identity to preset combinations. The
 * string getters return null instead of an empty string, and getDeviceCode chains four of them as
 * fallbacks.
 */
package com.belbetra.navicm.bll;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.kclan.api.CldKAccountAPI;
import com.belbetra.navicm.kclan.api.CldKMessageAPI;
import com.belbetra.navicm.util.PreferencesHelper;

public class CldBllUtil {

	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static CldBllUtil cldBllUtil;
	private Application application;

	/**
	 * Kept in step with the preferences entry "apptype" by initData and setApptype.
	 */
	private String apptype = "1";

	private int bussinessid = 1; 

	private int appid = 9;
	private int osType = 1;
	private int module = 1;

	private PreferencesHelper	preferencesHelper;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private CldBllUtil() {

	}

	/**
	 * Returns the same instance after the first call; its Application and preferences helper stay
	 * null until initData runs.
	 */
	public static CldBllUtil getInstance() {
		if (cldBllUtil == null) {
			cldBllUtil = new CldBllUtil();
		}
		return cldBllUtil;
	}

	/**
	 * The values set here match the field initializers, so calling this again undoes setCarMode or
	 * setIponeMode and overwrites the persisted apptype with "1". The account and message APIs are
	 * then given the same Application.
	 */
	public void initData(Application application) {
		this.application = application;
		preferencesHelper = new PreferencesHelper(application.getApplicationContext());
		this.apptype = "1";
		preferencesHelper.put("apptype", "1");
		this.bussinessid = 1;
		this.appid = 9;
		this.osType = 1;
		this.module = 1;
		CldKAccountAPI.getInstance().initData(application);
		CldKMessageAPI.getInstance().initData(application);
	}
	
	/**
	 * Preset apptype "5", business id 5, OS type 1; appid and module keep their current values.
	 */
	public void setCarMode(){
		Log.d("Mode", "carMode");
		this.setApptype("5");
		this.setBussinessid(5);
		this.setOsType(1);
	}
	
	/**
	 * Preset apptype "2", business id 4, OS type 2; appid and module are left unchanged.
	 */
	public void setIponeMode(){
		Log.d("Mode", "iphoneMode");
		this.setApptype("2");
		this.setBussinessid(4);
		this.setOsType(2);
	}

	public String getApptype() {
		Log.d("apptype", apptype);
		return apptype;
	}
	
	/**
	 * Needs initData first, because preferencesHelper is only created there; before that this
	 * throws NullPointerException.
	 */
	public void setApptype(String apptype) {
		this.apptype = apptype;
		preferencesHelper.put("apptype", apptype);
	}

	public int getBussinessid() {
		return bussinessid;
	}

	public void setBussinessid(int bussinessid) {
		this.bussinessid = bussinessid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getOsType() {
		return osType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public String getProver() {
		return NaviAppCtx.getAppVersion();
	}

	/**
	 * Joins the first 12 chars of the project info, the first 3 chars of the map version and its
	 * chars 7 to 10; e.g. map version "ABCDEFGHIJKLM" adds "ABC" + "HIJK". Project info shorter
	 * than 12 or a map version shorter than 11 throws StringIndexOutOfBoundsException.
	 */
	public String getAppver() {
		// 软件版本
		return CldAppUtilJni.getProjectInfo().substring(0, 12)
				+ NaviAppCtx.getCurrentMapVer().substring(0, 3)
				+ NaviAppCtx.getCurrentMapVer().substring(7, 11);
	}

	public String getMapver() {
		return NaviAppCtx.getCurrentMapVer();
	}

	/**
	 * Reads the default display through the stored Application, so initData must have run.
	 */
	public int getScreenW() {
		WindowManager mWindowManager = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int screenw = mWindowManager.getDefaultDisplay().getWidth();
		return screenw;
	}

	public int getScreenH() {
		WindowManager mWindowManager = (WindowManager) application
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int screenh = mWindowManager.getDefaultDisplay().getHeight();
		return screenh;
	}

	/**
	 * Returns 11 for any of the first three operator codes, 12 or 13 for the single codes after
	 * them, and -1 when there is no SIM operator or the code is not listed.
	 */
	public int getUimtype() {
		int uimtype = -1;
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = tm.getSimOperator();

		if (operator != null && operator.length() > 0) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				uimtype = 11;
			} else if (operator.equals("46003")) {
				uimtype = 12;
			} else if (operator.equals("46001")) {
				uimtype = 13;
			}
		} else {
			Log.i("sim", "无卡");
		}

		return uimtype;
	}

	/**
	 * An empty MAC is turned into null so callers only need a null check.
	 */
	public String getWifiMac() {
		WifiManager wifiManager = (WifiManager) application
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifimac = wifiInfo.getMacAddress();

		if (wifimac != null && wifimac.length() > 0) {
		} else {
			wifimac = null;
		}
		return wifimac;
	}

	/**
	 * Returns null when the device has no Bluetooth adapter or the address is empty.
	 */
	public String getBlueMac() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return null;
		}

		String lbluetoothmac = mBluetoothAdapter.getAddress();

		if (lbluetoothmac != null && lbluetoothmac.length() > 0) {
			return lbluetoothmac;
		} else {
			return null;
		}
	}

	/**
	 * An empty device id is returned as null, which is what makes getDeviceCode move on to the
	 * Wi-Fi MAC.
	 */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		if (imei != null && imei.length() > 0) {
		} else {
			imei = null;
		}
		return imei;
	}

	public String getImsi() {
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi != null && imsi.length() > 0) {
		} else {
			imsi = null;
		}
		return imsi;
	}

	public String getSN() {
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simno = tm.getSimSerialNumber();
		if (simno != null && simno.length() > 0) {
		} else {
			simno = null;
		}
		return simno;
	}

	public String getModel() {
		String model = android.os.Build.MODEL;
		if (model != null && model.length() > 0) {
		} else {
			model = null;
		}
		return model;
	}

	public String getOSversion() {
		String osversion = android.os.Build.VERSION.SDK;
		if (osversion != null && osversion.length() > 0) {
		} else {
			osversion = null;
		}
		return osversion;
	}

	public String getOSrelease() {
		String osrelease = android.os.Build.VERSION.RELEASE;
		if (osrelease != null && osrelease.length() > 0) {
		} else {
			osrelease = null;
		}
		return osrelease;
	}

	/**
	 * 设备代号: IMEI, 否则依次取 WiFi MAC, SIM 序列号, 蓝牙 MAC
	 * **/
	public String getDeviceCode() {
		// A source is queried only when every earlier one gave null; e.g. with an IMEI present, no
		// Wi-Fi, SIM or Bluetooth lookup happens. The result is null when all four are null.
		String code = null;
		String imeiMac = getImei();
		if (imeiMac != null) {
			code = imeiMac;
		} else {
			String wifiMac = getWifiMac();
			if (wifiMac != null) {
				code = wifiMac;
			} else {
				String conMac = getSN();
				if (conMac != null) {
					code = conMac;
				} else {
					String conBTMac = getBlueMac();
					if (conBTMac != null) {
						code = conBTMac;
					} else {
						code = null;
					}
				}
			}
		}
		return code;
	}

	/**
	 * 设备名称, 即设备代号
	 */
	public String getDeviceName() {
		// Returns exactly getDeviceCode's value, including null.
		String name;
		name = getDeviceCode();
		return name;
	}
}
