/*
 * Reads the mobile country code of the current network and decides from it whether the device
 * counts as mainland, where "460" or an empty code both do.
 */
package com.belbetra.locationex.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 客户端所在网络的国家码
 */
public class ClientInfoUtil {
	/** 中国大陆的移动国家码 */
	private static final String MCC_MAINLAND = "460";
	private static ClientInfoUtil instance;

	private ClientInfoUtil() {
	}

	/**
	 * The context argument is not used to build the instance.
	 */
	public static synchronized ClientInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ClientInfoUtil();
		}
		return instance;
	}

	/**
	 * @return 当前网络的移动国家码,取不到时为空串
	 */
	public String getMcc(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm != null ? tm.getNetworkOperator() : null;
		// A missing telephony service, or an operator string shorter than 3 chars, yields "".
		if (operator == null || operator.length() < 3) {
			return "";
		}
		// For an operator "46000" this returns "460".
		return operator.substring(0, 3);
	}

	/**
	 * 取不到国家码(无SIM卡)时按大陆处理
	 */
	public boolean isInMainLand(String mcc) {
		// An empty code counts as mainland, so devices without a readable operator get mainland
		// treatment.
		return TextUtils.isEmpty(mcc) || MCC_MAINLAND.equals(mcc);
	}
}
