/*
 * Builds GET request urls for the logo server without sending them. Both public methods put their
 * query values in a fresh map and pass it with an endpoint name to get, which joins the configured
 * logo server address and the endpoint.
 */
package com.belbetra.ols.sap;

import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

/** The older layer's logo server requests. */
public class CldSapKLogo {

	public static CldSapReturn getLogoUrl(int apptype, String prover, int screenX, int screenY) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apptype", apptype);
		map.put("prover", prover);
		map.put("screen_x", screenX);
		map.put("screen_y", screenY);
		return get(map, "get_logo.php");
	}

	public static CldSapReturn getActivityList(long utc, int apptype, String prover) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("utc", utc);
		map.put("apptype", apptype);
		map.put("prover", prover);
		return get(map, "get_activity_list.php");
	}

	/**
	 * Only the url is carried over: jsonPost stays unset, and no key is passed to getGetParms.
	 */
	private static CldSapReturn get(Map<String, Object> map, String api) {
		CldKReturn ckr = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrLogo() + api);
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url;
		return ret;
	}
}
