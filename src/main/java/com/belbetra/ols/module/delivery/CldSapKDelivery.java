/*
 * Builds the common parameter map for delivery requests and turns a map plus an api path into a
 * GET or json POST request. Both request kinds are addressed under the root from
 * CldDalKConfig.getNaviSvrHyGroup(). Callers take getPubMap(), add their own keys and pass the map
 * to get or post, which return the built CldKReturn.
 */
package com.belbetra.ols.module.delivery;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the enterprise (delivery) server: queries as GET, changes as json POST, both with
 * the user's session.
 */
public class CldSapKDelivery {

	/**
	 * Sent as apiver in every delivery map; the feedback module's public map has no such key.
	 */
	private static final int APIVER = 1;

	/** 公共参数，其余参数加入返回的map */
	public static Map<String, Object> getPubMap() {
		// A new map on each call, so keys a caller adds never reach another request.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		// kuid and session are read when the map is built, so a map kept across a login change
		// carries the old values.
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	public static CldKReturn get(Map<String, Object> map, String api) {
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrHyGroup() + api);
	}

	public static CldKReturn post(Map<String, Object> map, String api) {
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrHyGroup() + api, "");
	}
}
