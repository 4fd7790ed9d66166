/*
 * Reports the device's network state and identifiers: connection status, connection type, Wi-Fi
 * SSID and signal strength, MAC and Bluetooth addresses, proxy and DNS. init() caches the
 * connectivity and Wi-Fi system services in static fields, and most queries read them, so init()
 * should run first. Without it, the queries that use those fields either skip the lookup or fail
 * inside their try block and return their default value. Most Wi-Fi queries return a default
 * unless the privacy policy has been agreed. pingHost() records its result in a shared flag that
 * isNetConnected() uses as a fallback, and setReplaceFunc() can replace isNetConnected() entirely.
 */
package com.belbetra.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldPackage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CldPhoneNet {

	/**
	 * Each type value is a distinct power of two, so the values can be combined as bit flags;
	 * getNetworkType only ever returns WIFI, 2G, 3G, 4G or UNKNOWN.
	 */
	public final static int NET_TYPE_UNKNOWN = 0; // 未知
	public final static int NET_TYPE_ETHERNET = 0x00000001; // 有线网络
	public final static int NET_TYPE_WIFI = 0x00000002; // 无线WIFI
	public final static int NET_TYPE_3G = 0x00000004; // 手机网络3G
	public final static int NET_TYPE_2G = 0x00000008; // 手机网络2G
	public final static int NET_TYPE_WAP = 0x00000010; // WAP接入
	public final static int NET_TYPE_4G = 0x00000020; // 手机网络4G
	public final static int NET_TYPE_5G = 0x00000040; // 手机网络5G

	/**
	 * These managers stay null until init() runs and are shared by every static query below.
	 */
	private static ConnectivityManager mConnectivityManager = null;
	private static WifiManager mWifiManager = null;
	/**
	 * Written only by pingHost and read by isNetConnected when the active network reports nothing
	 * available.
	 */
	private static boolean mbNetAvailable = false;

	/**
	 * When set, isNetConnected delegates to it before any privacy or system check.
	 */
	private static IReplaceFunc mReplanceFunc = null;

	/**
	 * Runs only while mConnectivityManager is null, so repeated calls after the first successful
	 * one do nothing.
	 */
	public static void init() {
		if (mConnectivityManager == null) {
			Context context = CldBase.getAppContext();
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			try {
				// Touches the Bluetooth adapter only when the manifest permission is held and the
				// privacy policy is agreed; any exception is logged rather than thrown.
				if (CldPackage.checkPermission(Manifest.permission.BLUETOOTH)) {
					if(isPermissionGranted()){
						BluetoothAdapter.getDefaultAdapter();
					}
				}
			} catch (Exception e) {
				CldLog.e("CldPhoneNet", "init " + e.toString());
			}
		}
	}

	/**
	 * Every privacy-gated query returns its default value whenever this reports false.
	 */
	public static boolean isPermissionGranted() {
		if (!CldPhoneManager.isAgreePrivacypolicy()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取当前连接WIFI的SSID
	 */
	public static String getWifiSsid() {
		String ssid = "UNKNOWN";
		if (!isPermissionGranted()) {
			return ssid;
		}
		// If init() was never called, the null manager throws here, the exception is caught, and
		// "UNKNOWN" is returned.
		try {
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info != null && info.getBSSID() != null) {
				ssid = info.getSSID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CldLog.e("CldPhoneNet", "getWifiSsid " + e.toString());
		}
		return ssid;
	}

	/**
	 * 获取mac地址
	 * 
	 * @return 当前手机或Pad的网卡的物理地址
	 */
	public static String getMacAddress() {
		if (!isPermissionGranted()) {
			return "00:00:00:00:00:00";
		}
		String macAddress = "00:00:00:00:00:00";
		try {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String tempMac = wifiInfo.getMacAddress();
				if (tempMac != null) {
					macAddress = tempMac;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CldLog.e("CldPhoneNet", "getMacAddress " + e.toString());
		}

		// When the Wi-Fi API yields an all-zero address, the method falls back to reading the
		// kernel's interface address file.
		if (macAddress.contains("00:00:00:00:00")) {
			FileReader fstream = null;
			BufferedReader in = null;
			try {
				// Tries wlan0 first and only then eth0; if neither file exists, the previous value
				// is kept.
				fstream = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException e) {
				try {
					fstream = new FileReader("/sys/class/net/eth0/address");
				} catch (FileNotFoundException ex) {
					fstream = null;
				}
			}

			if (fstream != null) {
				try {
					in = new BufferedReader(fstream, 1024);
					macAddress = in.readLine();
				} catch (IOException e) {
					// 读取失败时保留原地址
				} finally {
					// Both the reader and the underlying file are closed, each in its own try, so
					// a failure closing one does not skip the other.
					try {
						if (fstream != null) {
							fstream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// When the result equals this fixed value, the method re-queries through the
		// NetworkInterface list instead.
		if (macAddress.equalsIgnoreCase("02:00:00:00:00:00")) {
			macAddress = getMacAddressEx();
		}

		return macAddress;
	}

	/**
	 * 通过wlan0网卡获取MAC地址
	 */
	public static String getMacAddressEx() {
		String macAddress = "02:00:00:00:00:00";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Every interface is visited, so if several are named wlan0, the last one with a
			// hardware address wins.
			while (interfaces.hasMoreElements()) {
				NetworkInterface iF = interfaces.nextElement();
				if (!iF.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				byte[] addrBytes = iF.getHardwareAddress();
				if (addrBytes == null || addrBytes.length == 0) {
					continue;
				}
				StringBuilder addrSb = new StringBuilder();
				for (byte b : addrBytes) {
					// Each byte becomes two uppercase hex digits plus a colon, and the trailing
					// colon is removed below; six bytes give a 17-character string.
					addrSb.append(String.format("%02X:", b));
				}
				if (addrSb.length() > 0) {
					addrSb.deleteCharAt(addrSb.length() - 1);
				}
				macAddress = addrSb.toString();
				Log.d("---mac", "interfaceName=" + iF.getName() + ", mac=" + addrSb);
			}
		} catch (Exception e) {
		}
		return macAddress;
	}

	/**
	 * 获取蓝牙MAC地址
	 */
	public static String getBluetoothAddress() {
		String mac = "00:00:00:00:00:00";
		try {
			// Needs only the manifest permission, not privacy agreement, and returns the zero
			// address while the adapter is absent or disabled.
			if (CldPackage.checkPermission(Manifest.permission.BLUETOOTH)) {
				BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				if (defaultAdapter != null && defaultAdapter.isEnabled()) {
					String address = defaultAdapter.getAddress();
					if (address != null) {
						mac = address;
					}
				}
			}
		} catch (Exception e) {
			CldLog.e("CldPhoneNet", "getBluetoothAddress " + e.toString());
		}
		return mac;
	}

	/**
	 * 获取当前连接的WIFI的信号强度
	 * 
	 * @return 信号强度(0-100)
	 */
	public static int getWifiRssi() {
		if (!isPermissionGranted()) {
			return 0;
		}
		try {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiManager.isWifiEnabled() && wifiInfo != null) {
				int rssi = wifiInfo.getRssi();
				// Maps dBm linearly onto 0 to 100 between -100 and -45; for example, -70 gives
				// 100*30/55 = 54 after integer division.
				if (rssi <= -100) {
					return 0;
				} else if (rssi >= -45) {
					return 100;
				} else {
					return (100 * (rssi - (-100)) / 55);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取代理
	 */
	public static String getProxy() {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// Returns null when no host is set, the host is empty, or the port is -1; otherwise
		// returns "host:port".
		if (host == null || host.equals("") || port == -1) {
			return null;
		} else {
			return host + ":" + port;
		}
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isNetConnected() {
		// The replacement takes priority even over the privacy check.
		if (mReplanceFunc != null) {
			return mReplanceFunc.isNetConnected();
		}
		if (!isPermissionGranted()) {
			return false;
		}
		boolean bConnected = false;
		try {
			if (mConnectivityManager != null) {
				NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null) {
					bConnected = netInfo.isAvailable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to the last pingHost result, so a recent successful ping can report connected
		// when the system says otherwise.
		if (!bConnected) {
			bConnected = mbNetAvailable;
		}
		return bConnected;
	}

	/**
	 * Ping主机
	 * 
	 * @param host 主机地址或IP地址
	 * @return Ping成功返回true，否则false
	 */
	public static boolean pingHost(String host) {
		try {
			// Makes up to three single-packet attempts, stopping at the first success; the final
			// outcome is also stored in mbNetAvailable.
			Process process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + host);
			mbNetAvailable = (process.waitFor() == 0); // 进程执行结果：exitValue返回0执行成功，否则失败
			process.destroy();
			if (!mbNetAvailable) {
				process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + host); // 再ping一次
				mbNetAvailable = (process.waitFor() == 0);
				process.destroy();
			}
			if (!mbNetAvailable) {
				process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + host); // 再ping一次
				mbNetAvailable = (process.waitFor() == 0);
				process.destroy();
			}
			return mbNetAvailable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * wifi是否已连接
	 */
	public static boolean isWifiConnected() {
		// Returns false until init() has set both managers, and also whenever Wi-Fi is switched
		// off.
		if (mWifiManager != null && mConnectivityManager != null) {
			if (!mWifiManager.isWifiEnabled()) {
				return false;
			}
			try {
				NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null) {
					return info.isConnected() || info.getState() == NetworkInfo.State.CONNECTED;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取连接的网络类型
	 */
	public static int getNetworkType() {
		try {
			if (mConnectivityManager != null) {
				// Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports
				// WIFI.
				NetworkInfo wifiNI = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNI != null && wifiNI.getState() == NetworkInfo.State.CONNECTED) {
					return NET_TYPE_WIFI;
				}
				NetworkInfo mobileNI = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileNI != null && mobileNI.getState() == NetworkInfo.State.CONNECTED) {
					// Mobile radio technologies are grouped into 2G, 3G or 4G; any type not listed
					// here, including 5G, falls through to UNKNOWN.
					int type = CldPhoneManager.getTm().getNetworkType();
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return NET_TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return NET_TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return NET_TYPE_4G;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NET_TYPE_UNKNOWN;
	}

	public static void toNetWorkSetting(Context context) {
		// On API 14 and above it opens the general settings screen, and below that the wireless
		// settings screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * 获取DNS地址
	 */
	public static String getDNS() {
		String dnsAddr = "0.0.0.0";

		try {
			Process ifc = Runtime.getRuntime().exec("getprop net.dns1");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ifc.getInputStream()));

			dnsAddr = bufferedReader.readLine();
			
			CldLog.i("get dns: " + dnsAddr);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return dnsAddr;
	}

	/**
	 * 替换类处理网络连接接口
	 * 
	 */
	public interface IReplaceFunc {
		/**
		 * 网络是否已连接
		 */
		boolean isNetConnected();
	}

	/**
	 * Passing null restores the built-in connectivity check in isNetConnected.
	 */
	public static void setReplaceFunc(IReplaceFunc func) {
		mReplanceFunc = func;
	}
}
