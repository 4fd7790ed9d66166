/*
 * Builds signed GET requests for the subway service. Each request starts from a fresh shared
 * parameter map, adds its own fields, and is signed through CldOlsNetUtils with the server address
 * from the shared configuration. initKeyCode signs with a fixed id. getFileVersion and getFileUrl
 * sign with keyCode, so keyCode must be set before either of them is called.
 */
package com.belbetra.ols.sap;

import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

/** The older layer's subway requests, signed with the subway key. */
public class CldSapKSubway {
	/** 地铁模块密钥 */
	public static String keyCode;

	/**
	 * Creates a new map on every call, so the type and regioncode that one request adds never leak
	 * into another.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", 1);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		return map;
	}

	/** Signed with the fixed id, so it works before any key exists. */
	public static CldSapReturn initKeyCode() {
		// The id chosen depends only on whether the environment reports a test version.
		String authId = CldOlsEnv.getInstance().isTestVersion() ? "TEST_AUTH_ID_PLACEHOLDER" : "AUTH_ID_PLACEHOLDER";
		return of(CldOlsNetUtils.getGetParms(getPubMap(), CldDalKConfig.getNaviSvrSubWay() + "get_code.php", authId));
	}

	/** 地铁文件版本 of a type (0..5) and city (-1 for all). */
	public static CldSapReturn getFileVersion(int type, int regioncode) {
		// type and regioncode are added on top of apiver, apptype and prover from the shared map.
		Map<String, Object> map = getPubMap();
		map.put("type", type);
		map.put("regioncode", regioncode);
		return of(CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrSubWay() + "get_file_version.php", keyCode));
	}

	/** 地铁文件下载地址 */
	public static CldSapReturn getFileUrl(int type, int regioncode) {
		Map<String, Object> map = getPubMap();
		map.put("type", type);
		map.put("regioncode", regioncode);
		return of(CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrSubWay() + "get_file_url.php", keyCode));
	}

	/**
	 * Copies only the url, so the returned object's jsonPost is left unset; these are GET
	 * requests.
	 */
	private static CldSapReturn of(CldKReturn ckr) {
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url;
		return ret;
	}
}
