package com.belbetra.net.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.belbetra.log.CldLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi hotspot of the device, through the WifiManager methods that the SDK hides. Where the
 * device does not offer them the hotspot reads as off and cannot be switched.
 */
public class WifiApManager {

	private final WifiManager mWifiManager;

	public WifiApManager(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	private Object call(String name, Class<?>[] types, Object... args) throws Exception {
		return WifiManager.class.getMethod(name, types).invoke(mWifiManager, args);
	}

	public boolean isEnabled() {
		try {
			return (Boolean) call("isWifiApEnabled", new Class<?>[0]);
		} catch (Exception e) {
			CldLog.e("isWifiApEnabled: " + e);
			return false;
		}
	}

	public WifiConfiguration getConfiguration() {
		try {
			return (WifiConfiguration) call("getWifiApConfiguration", new Class<?>[0]);
		} catch (Exception e) {
			CldLog.e("getWifiApConfiguration: " + e);
			return null;
		}
	}

	public boolean setEnabled(WifiConfiguration config, boolean enabled) {
		try {
			// the hotspot and the Wi-Fi client cannot run together
			if (enabled)
				mWifiManager.setWifiEnabled(false);
			return (Boolean) call("setWifiApEnabled",
					new Class<?>[] { WifiConfiguration.class, boolean.class }, config, enabled);
		} catch (Exception e) {
			CldLog.e("setWifiApEnabled: " + e);
			return false;
		}
	}

	/** The IP addresses of the peers connected to the hotspot, from the ARP table. */
	public List<String> getConnectedIP() {
		List<String> ips = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line = reader.readLine(); // header
			while ((line = reader.readLine()) != null) {
				String[] cols = line.trim().split("\\s+");
				// IP address, HW type, flags (0x2 = complete), HW address, ...
				if (cols.length >= 4 && "0x2".equals(cols[2]))
					ips.add(cols[0]);
			}
		} catch (IOException e) {
			CldLog.e("arp: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return ips;
	}

	/** The IPv4 address of this device on the hotspot (or Wi-Fi) interface, or null. */
	public String getLocalHostIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = ni.getName();
				if (!name.startsWith("wlan") && !name.startsWith("ap"))
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			CldLog.e("getLocalHostIP: " + e);
		}
		return null;
	}
}
