/*
 * Static wrapper around the platform WifiManager and a WifiApManager built on it, covering the
 * radio switch, saved network configs, connection details, addresses, wifi and multicast locks,
 * and hotspot state. init must run first, since most methods use mWifiManager without a null check
 * and getApLocalHostIP uses the AP manager unguarded. All state is static and shared by the whole
 * process: one lazily created lock of each kind, the busy flag of enableAp, and a hotspot state
 * cached for three seconds by isApEnable, which getWifiOrApIpAddress uses to choose where the
 * address comes from.
 */
package com.belbetra.net.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;

import java.net.InetAddress;
import java.util.List;

public class CldWifiUtil {

	public enum PassType {
		/** 无密码 */
		NullPass,
		/** WEP加密 */
		SimplePass,
		/** WPA加密 */
		WapPass
	}

	/**
	 * Wifi selects the branch of createWifiInfo that quotes values and drops a saved network of
	 * the same name; any other value uses SSID and password exactly as given.
	 */
	public enum ConfigurationType {
		Wifi, AP
	}

	/**
	 * Last hotspot state read by isApEnable, and the time of that read in milliseconds.
	 */
	private static boolean mApEnable;
	private static long mLastGetEnableTime;
	/**
	 * True while enableAp is working; a second call made meanwhile returns false at once.
	 */
	private static boolean mEnabling;
	private static WifiManager mWifiManager;
	private static final String WIFI_LOCK = "WifiLock";
	private static WifiManager.WifiLock mWifiLock;
	private static final String MULTICAST_LOCK = "MulticastLock";
	private static WifiManager.MulticastLock mMulticastLock;

	private static WifiApManager m_wifiAp;

	/** 初始化WifiManager */
	public static void init(Context context) {
		// Only the first call takes effect; later contexts are ignored.
		if (null == mWifiManager) {
			mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			m_wifiAp = new WifiApManager(mWifiManager);
		}
	}

	/** 打开Wifi */
	public static void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** 关闭Wifi */
	public static void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/** 检查Wifi网卡是否打开 */
	public static boolean isWifiOpen() {
		return mWifiManager.isWifiEnabled();
	}

	/** 创建WifiConfiguration对象 */
	public static WifiConfiguration createWifiInfo(String SSID,
			String Password, PassType Type, ConfigurationType configurationType) {
		// 热点的配置类
		WifiConfiguration config = new WifiConfiguration();
		// Starts from empty bit sets so only the options set below apply.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		WifiConfiguration tempConfig;
		switch (configurationType) {
		case Wifi:
			// The platform expects the SSID and text keys of a saved network inside double quotes.
			config.SSID = "\"" + SSID + "\"";

			// isExsits matches only the quoted form, so an older saved entry with this exact name
			// is removed before the new settings are built.
			tempConfig = isExsits(SSID);
			if (tempConfig != null) {
				mWifiManager.removeNetwork(tempConfig.networkId);
			}

			switch (Type) {
			case SimplePass: // WIFICIPHER_WEP
				config.hiddenSSID = true;
				config.wepKeys[0] = "\"" + Password + "\"";
				config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
				config.allowedKeyManagement.set(KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
				break;
			case WapPass: // WIFICIPHER_WPA
				config.preSharedKey = "\"" + Password + "\"";
				config.hiddenSSID = true;
				config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);// 开放系统认证
				config.allowedGroupCiphers.set(GroupCipher.TKIP);
				config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
				config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
				config.allowedGroupCiphers.set(GroupCipher.CCMP);
				config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
				break;
			default:
				// Bit 0 is KeyMgmt.NONE, an open network.
				config.allowedKeyManagement.set(0);
				break;
			}
			break;
		default:
			// This branch stores SSID and password unquoted.
			config.SSID = SSID;
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(GroupCipher.CCMP);
			config.allowedGroupCiphers.set(GroupCipher.TKIP);
			config.allowedGroupCiphers.set(GroupCipher.WEP40);
			config.allowedGroupCiphers.set(GroupCipher.WEP104);
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
			switch (Type) {
			case NullPass: // WIFICIPHER_NOPASS
			{
				config.wepKeys[0] = "";
				config.allowedKeyManagement.set(KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
				break;
			}
			case SimplePass: // WIFICIPHER_WEP
				config.hiddenSSID = true;
				config.wepKeys[0] = Password;
				break;
			case WapPass: // WIFICIPHER_WPA
				config.preSharedKey = Password;
				config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);// 开放系统认证
				config.allowedProtocols.set(Protocol.RSN);
				config.allowedProtocols.set(Protocol.WPA);
				// Undoes the NONE bit set above, since this case uses WPA_PSK instead.
				config.allowedKeyManagement.clear(KeyMgmt.NONE);
				config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
				config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
				config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
				break;
			default:
				break;
			}
			break;
		}
		return config;
	}

	/** 添加指定网络 */
	public static int addNetwork(WifiConfiguration wcg) {
		return mWifiManager.addNetwork(wcg);
	}

	/** 使网络状态可用 */
	public static boolean enableNetwork(int id, boolean disableOthers) {
		return mWifiManager.enableNetwork(id, disableOthers);
	}

	/** 添加一个网络并连接 */
	public static boolean addNetworkConnect(WifiConfiguration wcg,
			boolean disableOthers) {
		// The id from addNetwork, -1 on failure, goes straight to enableNetwork.
		return enableNetwork(mWifiManager.addNetwork(wcg), disableOthers);
	}

	/** 断开指定配置的网络 */
	public static void disconnectWifi(WifiConfiguration config) {
		if (config != null) {
			disconnectWifi(config.networkId);
		}
	}

	/** 断开指定ID的网络 */
	public static void disconnectWifi(int id) {
		mWifiManager.disableNetwork(id);
	}

	/** 查看以前是否也配置过这个网络 */
	private static WifiConfiguration isExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifiManager
				.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Saved SSIDs are compared in quoted form; the first match is returned.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	/** 得到连接信息 */
	public static WifiInfo getCurrentWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/** get BSSID */
	public static String getCurrentBSSID() {
		WifiInfo info = getCurrentWifiInfo();
		if (null != info) {
			String bssid = info.getBSSID();
			if (!TextUtils.isEmpty(bssid)) {
				return bssid;
			}
		}
		// All-zero placeholder when no BSSID is known.
		return "00:00:00:00:00:00";
	}

	/** 得到SSID */
	public static String getCurrentWifiName() {
		WifiInfo info = getCurrentWifiInfo();
		if (null != info) {
			String ssid = info.getSSID();
			// Only names wrapped in quotes are returned, without them: "Home" gives Home. Anything
			// else, including an empty name, gives an empty string.
			if (!TextUtils.isEmpty(ssid) && ssid.length() > 2
					&& ssid.charAt(0) == '\"'
					&& ssid.charAt(ssid.length() - 1) == '\"') {
				return ssid.substring(1, ssid.length() - 1);
			}
		}
		return "";
	}

	/** 得到当前NETWORK ID */
	public static int getCurrentNetworkId() {
		WifiInfo info = getCurrentWifiInfo();
		// 0 when there is no connection info.
		return info != null ? info.getNetworkId() : 0;
	}

	/** 取得MAC地址 */
	public static String getMacAddress() {
		return CldPhoneNet.getMacAddress();
	}

	/** 转换IP地址 */
	public static String intToIp(int i) {
		// Lowest byte first: 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/** 取得IP地址 */
	public static String getIPAddress() {
		WifiInfo info = getCurrentWifiInfo();
		return info != null ? intToIp(info.getIpAddress()) : "0.0.0.0";
	}

	/** 获取当前热点或wifi的ip地址 */
	public static String getWifiOrApIpAddress() {
		String ip;
		if (isApEnable()) {// 当前是热点
			ip = getApLocalHostIP();
		} else {
			ip = getIPAddress();
		}
		return ip;
	}

	/** 开始扫面WifiAp */
	public static void startScan() {
		mWifiManager.startScan();
	}

	/** 取得扫描结果 */
	public static List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/** 上次广播成功的地址 */
	public static String getLastSucceedAddress() {
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		if (dhcpInfo == null) {
			return "255.255.255.255";
		}
		int broadCast = (dhcpInfo.ipAddress & dhcpInfo.netmask)
				| ~dhcpInfo.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadCast >> (k * 8)) & 0xFF);
		}
		try {
			InetAddress src = InetAddress.getByAddress(quads);
			return src.getHostAddress();
		} catch (Exception e) {
		}
		return "255.255.255.255";
	}

	/** 创建Wifi锁 */
	public static void lockWifi() {
		if (mWifiLock == null) {
			// Created once and reused; every call acquires it again.
			mWifiLock = mWifiManager.createWifiLock(WIFI_LOCK);
		}
		mWifiLock.acquire();
	}

	/** 解除Wifi锁 */
	public static void unlockWifi() {
		// Releases at most once per call, and only while held.
		if (mWifiLock != null) {
			if (mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		}
	}

	/** 创建组播锁 */
	public static void lockMulticast() {
		if (mMulticastLock == null) {
			mMulticastLock = mWifiManager
					.createMulticastLock(MULTICAST_LOCK);
		}
		mMulticastLock.acquire();
	}

	/** 解除组播锁 */
	public static void unlockMulticast() {
		if (mMulticastLock != null) {
			if (mMulticastLock.isHeld()) {
				mMulticastLock.release();
			}
		}
	}

	/** 设置开启 */
	public static boolean enableAp(boolean isOpen) {
		boolean isSuccess = false;
		if (m_wifiAp != null && !mEnabling) {
			mEnabling = true;
			// Nothing is changed when the hotspot is already in the requested state.
			boolean isEnable = m_wifiAp.isEnabled();
			if (isOpen != isEnable) {
				try {
					WifiConfiguration conf = m_wifiAp.getConfiguration();
					// Reapplies the current hotspot configuration, then polls up to 20 times at
					// 600 ms each, so the caller can be blocked for about 12 s.
					m_wifiAp.setEnabled(conf, isOpen);
					int i = 0;
					while (isOpen != isEnable && i++ < 20) {
						Thread.sleep(400);
						isEnable = m_wifiAp.isEnabled();
						Thread.sleep(200);
					}
				} catch (Exception e) {
					// An exception ends polling; the result then reflects the last state read.
					e.printStackTrace();
				}
			}
			if (isOpen) {
				CldLog.d("enable result: " + isEnable);
			} else {
				CldLog.d("disable result: " + isEnable);
			}
			mEnabling = false;
			// Success only when the last state read matches the request.
			isSuccess = (isOpen == isEnable);
		}
		return isSuccess;
	}

	/** 返回当前热点的状态。3秒以内获取的返回同一个结果。 */
	public static boolean isApEnable() {
		if (null == m_wifiAp) {
			return false;
		}
		long now = System.currentTimeMillis();
		// A value read within 3000 ms is reused. The first call always queries, since the stored
		// time starts at 0.
		if (now - mLastGetEnableTime > 3 * 1000) {
			mLastGetEnableTime = now;
			mApEnable = m_wifiAp.isEnabled();
		}
		return mApEnable;
	}

	/** 获取热点的配置 */
	public static WifiConfiguration getApConfiguration() {
		if (null == m_wifiAp) {
			return null;
		}
		return m_wifiAp.getConfiguration();
	}

	/** 获取连接到本机热点的Peer ip列表 */
	public static List<String> getApConnectedIP() {
		if (null == m_wifiAp) {
			return null;
		}
		return m_wifiAp.getConnectedIP();
	}

	/** 返回当前热点的ip地址 */
	public static String getApLocalHostIP() {
		// Needs init to have run, as this getter has no null check.
		return m_wifiAp.getLocalHostIP();
	}

}
