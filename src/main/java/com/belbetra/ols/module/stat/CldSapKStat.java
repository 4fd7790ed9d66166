/*
 * Builds statistics-server requests without sending them: each method returns a CldKReturn made by
 * CldOlsNetUtils from common fields plus its own data. The key request is signed with a fixed id,
 * chosen by whether this is a test version. Uploads are signed with keyCode, which stays null
 * until setKeyCode stores a decoded key. So initKeyCode and setKeyCode must come before any
 * upload.
 */
package com.belbetra.ols.module.stat;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.stat.bean.CldDownloadFailedInfo;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;

import java.util.HashMap;
import java.util.Map;

/** Requests of the statistics server. */
public class CldSapKStat {
	private static final int APIVER = 1;
	private static final int RSCHARSET = 1;
	private static final int RSFORMAT = 1;

	/**
	 * Shared by all uploads; holds the decoded form of whatever setKeyCode last received.
	 */
	private static String keyCode;

	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rscharset", RSCHARSET);
		map.put("rsformat", RSFORMAT);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		return map;
	}

	/** Signed with the fixed id, so it works before any key exists. */
	public static CldKReturn initKeyCode() {
		String authId;
		// The environment's test flag picks which fixed id signs the key request.
		if (CldOlsEnv.getInstance().isTestVersion()) {
			authId = "TEST_AUTH_ID_PLACEHOLDER";
		} else {
			authId = "AUTH_ID_PLACEHOLDER";
		}
		return CldOlsNetUtils.getGetParms(getPubMap(), CldDalKConfig.getNaviSvrStat() + "get_code.php", authId);
	}

	public static void setKeyCode(String code) {
		keyCode = CldPubFuction.decodeKey(code);
	}

	/** 货车数据 */
	public static CldKReturn uploadHYData(CldHYUpData data) {
		Map<String, Object> map = getPubMap();
		map.put("data", data);
		// The data object is put into the map as it is and goes out as a json POST.
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrStat() + "upload_hy_data.php", keyCode);
	}

	/** 下载失败统计 */
	public static CldKReturn upDownloadFailed(CldDownloadFailedInfo info) {
		Map<String, Object> map = getPubMap();
		map.put("data", info);
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrStat() + "upload_download_failed.php",
				keyCode);
	}
}
