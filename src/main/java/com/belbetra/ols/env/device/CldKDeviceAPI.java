package com.belbetra.ols.env.device;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.device.CldSapKDeviceParse.ProtDeviceInfo;
import com.belbetra.ols.env.device.CldSapKDeviceParse.ProtSvrTime;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtKeyCode;

/**
 * The device as the K account server knows it. The init calls block and belong on a worker
 * thread.
 */
public class CldKDeviceAPI {
	private static final String TAG = "ols_device";

	/** 设备id */
	public static long getDuid() {
		return CldDalDevice.getInstance().getDuid();
	}

	/** 服务器时间，秒 */
	public static long getSvrTime() {
		return CldDalDevice.getInstance().getSvrTime();
	}

	/**
	 * Gets the account key, from the settings or the server; retries until it has one or the
	 * thread is interrupted, waiting longer after each failure (5 s up to 30 s) and polling every
	 * 3 s while offline.
	 */
	public static void initKey() {
		String keyCode = CldDalDevice.getInstance().getCldKAKey();
		int wait = 5;
		while (TextUtils.isEmpty(keyCode)) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			if (!CldPhoneNet.isNetConnected()) {
				sleep(3);
				continue;
			}
			CldKReturn ckr = CldSapKDevice.initKeyCode();
			ProtKeyCode prot = CldSapParser.parseJson(CldHttpClient.get(ckr.url), ProtKeyCode.class, ckr);
			CldLog.d(TAG, ckr.errCode + "_initKAKey");
			CldOlsErrManager.handleErr(ckr, null);
			if (prot != null && ckr.errCode == 0 && !TextUtils.isEmpty(prot.code)) {
				keyCode = prot.code;
				CldDalDevice.getInstance().setCldKAKey(keyCode);
			} else {
				sleep(wait);
				wait = wait >= 30 ? 30 : wait + 5;
			}
		}
		CldSapKDevice.setKeyCode(keyCode);
	}

	/**
	 * Registers the device if it has no duid yet. 301 means it was registered before, and the
	 * reply still carries its duid. Returns the server's code (0 when a duid was kept).
	 */
	public static int initDuid() {
		if (getDuid() != 0) {
			return 0;
		}
		CldKReturn ckr = CldSapKDevice.deviceRegister();
		ProtDeviceInfo prot = CldSapParser.parseJson(CldHttpClient.post(ckr.url, ckr.jsonPost),
				ProtDeviceInfo.class, ckr);
		CldLog.d(TAG, ckr.errCode + "_deviceRegister");
		CldOlsErrManager.handleErr(ckr, null);
		if (prot != null && (ckr.errCode == 0 || ckr.errCode == 301) && prot.duid != 0) {
			CldDalDevice.getInstance().setDuid(prot.duid);
			return 0;
		}
		if (ckr.errCode == 402) {
			// 密钥失效
			CldDalDevice.getInstance().setCldKAKey("");
		}
		return ckr.errCode;
	}

	/** Reads the server clock. Returns the server's code. */
	public static int initSvrTime() {
		CldKReturn ckr = CldSapKDevice.getSvrTime();
		ProtSvrTime prot = CldSapParser.parseJson(CldHttpClient.get(ckr.url), ProtSvrTime.class, ckr);
		CldOlsErrManager.handleErr(ckr, null);
		if (prot != null && ckr.errCode == 0 && prot.data != null) {
			CldDalDevice.getInstance().setSvrTime(prot.data.server_time);
		}
		return ckr.errCode;
	}

	private static void sleep(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
