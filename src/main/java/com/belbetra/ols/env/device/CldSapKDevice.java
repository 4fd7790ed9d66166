package com.belbetra.ols.env.device;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the K account server for the device: its key, its registration and the server
 * time. key signs the account requests and decrypts the account fields.
 */
public class CldSapKDevice {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;
	private static final int UMSAVER = 2;
	/** 设备类型：手机 */
	private static final int OSTYPE = 1;

	/** 帐号模块密钥（已解码） */
	public static String key = "";

	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("umsaver", UMSAVER);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		return map;
	}

	/** Signed with the fixed id, so it works before any key exists. */
	public static CldKReturn initKeyCode() {
		String authId;
		if (CldOlsEnv.getInstance().isTestVersion()) {
			authId = "TEST_AUTH_ID_PLACEHOLDER";
		} else {
			authId = "AUTH_ID_PLACEHOLDER";
		}
		return CldOlsNetUtils.getGetParms(getPubMap(),
				CldDalKConfig.getNaviSvrKA() + "kaccount_get_code.php", authId);
	}

	public static void setKeyCode(String code) {
		key = CldPubFuction.decodeKey(code);
	}

	/** 设备注册: the reply carries the duid. */
	public static CldKReturn deviceRegister() {
		Map<String, Object> map = getPubMap();
		map.put("cid", CldOlsEnv.getInstance().getCid());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("ostype", OSTYPE);
		map.put("osver", CldPhoneManager.getOSVersion());
		map.put("model", CldPhoneManager.getPhoneModel());
		map.put("devicename", CldPhoneManager.getDeviceName());
		map.put("imei", CldPhoneManager.getImei());
		map.put("mac", CldPhoneNet.getMacAddress());
		return CldOlsNetUtils.getPostParms(map,
				CldDalKConfig.getNaviSvrKA() + "kaccount_device_register.php", key);
	}

	public static CldKReturn getSvrTime() {
		return CldOlsNetUtils.getGetParms(getPubMap(),
				CldDalKConfig.getNaviSvrKA() + "kaccount_get_server_time.php", key);
	}
}
