package com.belbetra.olsbase;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.tools.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds signed requests. The sign is the MD5 of the parameters written as json in alphabetical
 * order, followed by the module key. No key, no sign.
 */
public class CldOlsNetUtils {

	/**
	 * GET request: url with the parameters (and sign) as query. jsonPost holds the same
	 * parameters as json for the services that take them as a post body.
	 */
	public static CldKReturn getGetParms(Map<String, Object> params, String url, String key) {
		Map<String, Object> all = sign(params, key);
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		for (Map.Entry<String, Object> e : all.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (!first) {
				sb.append("&");
			}
			first = false;
			sb.append(e.getKey()).append("=").append(encode(String.valueOf(e.getValue())));
		}
		CldKReturn ckr = new CldKReturn();
		ckr.url = sb.toString();
		ckr.jsonPost = CldSapParser.mapToJson(all);
		CldLog.i("ols", ckr.url);
		return ckr;
	}

	public static CldKReturn getGetParms(Map<String, Object> params, String url) {
		return getGetParms(params, url, "");
	}

	/**
	 * POST request: url as given, the parameters (and sign) as json body.
	 */
	public static CldKReturn getPostParms(Map<String, Object> params, String url, String key) {
		CldKReturn ckr = new CldKReturn();
		ckr.url = url;
		ckr.jsonPost = CldSapParser.mapToJson(sign(params, key));
		CldLog.i("ols", url);
		CldLog.d("ols", ckr.jsonPost);
		return ckr;
	}

	/** The parameters keep the caller's order; sign goes last. */
	private static Map<String, Object> sign(Map<String, Object> params, String key) {
		Map<String, Object> all = new LinkedHashMap<String, Object>(params);
		if (!TextUtils.isEmpty(key)) {
			all.put("sign", MD5Util.MD5(CldSapParser.mapToJson(params) + key));
		}
		return all;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
