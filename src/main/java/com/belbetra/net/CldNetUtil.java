/*
 * Static network helpers: gzip compression and its reverse for request and response bodies, a name
 * cut from a URL, lookups of the connection and mobile radio type, and traffic counters. The
 * counters live in one shared CldFlowBean that updateFlow adds to under the class lock.
 * getFlowInfo hands out that same live object, and isMoblieFlowExhausted compares its mobile total
 * with a settable cap.
 */
package com.belbetra.net;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CldNetUtil {
	
	/**
	 * Maps TelephonyManager radio type codes to display names; filled once in the static block
	 * below.
	 */
	private static final SparseArray<String> mPhoneNets = new SparseArray<String>();

	/**
	 * Default mobile cap: 120 × 1024 × 1024 = 125,829,120 bytes.
	 */
	private static long mMaxMobileFlow = 120 * 1024 * 1024;
	private static CldFlowBean mFlow = new CldFlowBean();

	static {
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");
		mPhoneNets.append(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
	}
	
	public static byte[] unZip(byte[] data) throws Exception {
		if ((data == null) || (data.length < 1)) {
			return data;
		}
		// Data whose first value, as read by CldSerializer.bytesToUshort, is not the gzip magic
		// number is returned as is, so uncompressed replies pass through unchanged.
		if(CldSerializer.bytesToUshort(data) != GZIPInputStream.GZIP_MAGIC) {
			return data;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPInputStream ungzip = new GZIPInputStream(bais);
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = ungzip.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		ungzip.close();
		data = out.toByteArray();

		return data;
	}
	
	public static byte[] zip(byte[] data) throws IOException {
		// Null or empty input is returned unchanged rather than wrapped in a gzip header.
		if ((data == null) || (data.length < 1)) {
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// finish writes the gzip trailer before the buffer is copied out.
		gzip.finish();
		gzip.close();
		data = out.toByteArray();
		return data;
	}
	
	public static String getUrlTag(String url) {
		String res = null;
		int n = url.lastIndexOf("/");
		if (n >= 0) {
			res = url.substring(n+1);
		}
		n = res.indexOf("?");
		if (n > 0) {
			res = res.substring(0, n);
		}
		return res;
	}
	
	public static int getNetworkType(NetworkInfo connectNetworkInfo) {
		// Returns the platform type only for a network that is both available and connected;
		// otherwise -1.
		if (connectNetworkInfo != null && connectNetworkInfo.isAvailable() && connectNetworkInfo.isConnected()) {
			return connectNetworkInfo.getType();
		}
		return -1;
	}
	
	public static String getNetType(TelephonyManager tm) {
		// A null manager looks up 0, NETWORK_TYPE_UNKNOWN. Codes missing from the table also give
		// UNKNOWN.
		return mPhoneNets.get(tm != null ? tm.getNetworkType() : 0, "UNKNOWN");
	}
	
	/** Types 1 and 2 are counted as wifi traffic, all others as mobile. */
	public synchronized static void updateFlow(int type, long send, long recv) {
		switch (type) {
		case 1:
		case 2:
			mFlow.wifiSend += send;
			mFlow.wifiRecv += recv;
			break;
		default:
			mFlow.mobileSend += send;
			mFlow.mobileRecv += recv;
		}
		mFlow.totalSend += send;
		mFlow.totalRecv += recv;
	}
	
	public static void setMaxMoblieFlow(long maxFlow) {
		mMaxMobileFlow = maxFlow;
	}
	
	public static long getMaxMoblieFlow() {
		return mMaxMobileFlow;
	}
	
	public static boolean isMoblieFlowExhausted() {
		// Strictly greater: usage exactly equal to the cap does not count as exhausted.
		return (mFlow.mobileSend + mFlow.mobileRecv) > mMaxMobileFlow;
	}
	
	public static long getTotalFlowBytes() {
		return mFlow.totalSend + mFlow.totalRecv;
	}
	
	public static CldFlowBean getFlowInfo() {
		return mFlow;
	}
}
