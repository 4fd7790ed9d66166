package com.belbetra.navicm.sap;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.olsbase.CldPubFuction;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * Request helpers of the account and message clients: signing, optional parameters, server
 * addresses and the HTTP calls.
 */
public class CldSapUtil {

	/** MD5 of the UTF-8 text, 32 lower-case hex digits. */
	public static String MD5(String text) {
		return MD5Util.MD5(text);
	}

	public static String decodeKey(String key) {
		return CldPubFuction.decodeKey(key);
	}

	/** name followed by value when value is set, else "". */
	public static String isStrParmRequest(String name, String value) {
		return TextUtils.isEmpty(value) ? "" : name + value;
	}

	public static String isIntParmRequest(String name, int value) {
		return value == 0 ? "" : name + value;
	}

	public static String isLongParmRequest(String name, long value) {
		return CldPubFuction.isLongParmRequest(name, value);
	}

	public static String getUrlEncodeString(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** Address of the message server. */
	public static String getNaviSvrMsg() {
		return CldDalKConfig.getNaviSvrMsg();
	}

	/** Server address (or service number) of the given type from the configuration. */
	public static String getSvrAddr(int type) {
		return CldDalKConfig.getSvrAddr(type);
	}

	/** Body of a GET request; null when it fails. */
	public static String getStringContentByUrl(String url) {
		return CldHttpClient.get(url);
	}

	/** Body of the answer to posting json; null when it fails. */
	public static String postObjByUrl(String url, String json) {
		return CldHttpClient.post(url, json);
	}

	public static boolean isNetConnected() {
		return CldPhoneNet.isNetConnected();
	}

	/** Local time in seconds, as the servers count it. */
	public static long getLocalTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** Identifier of one request of this device at the given time. */
	public static String getGuid(Context context, long time) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return MD5(id + time);
	}

	/** First IPv4 address of the device that is not the loopback one; "" when there is none. */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** True when a SIM card is inserted and ready. */
	public static boolean isSIMOK(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static void sendSMS(String number, String text, Context context) {
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}
}
