/*
 * Wraps the position module's request builders for the older layer. The static methods build a
 * request after useKey copies this layer's keyCode into the module. The instance overloads then
 * send that request blocking, parse a fellow list and append it to the caller's data. keyCode is
 * one static value shared by every caller, so setKeyCode on the singleton changes it for all later
 * requests.
 */
package com.belbetra.ols.sap;

import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.ols.sap.parse.CldKPosParse;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;

import java.util.List;

/**
 * The older layer's position requests, built by the position module with this layer's key.
 */
public class CldSapKPosition {
	/** 位置模块密钥 */
	public static String keyCode;
	private static CldSapKPosition instance;

	private CldSapKPosition() {
	}

	public static synchronized CldSapKPosition getInstance() {
		if (instance == null) {
			instance = new CldSapKPosition();
		}
		return instance;
	}

	/**
	 * Keeps url and jsonPost; errCode is set later, when the reply is parsed.
	 */
	private static CldSapReturn of(CldKReturn ckr) {
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url;
		ret.jsonPost = ckr.jsonPost;
		return ret;
	}

	/** Signs with this layer's key once it has one (the same server as the position module's). */
	private static void useKey() {
		// A null key is not pushed, so the module keeps whatever key it already holds.
		if (keyCode != null) {
			com.belbetra.ols.module.position.CldSapKPosition.setKeyCode(keyCode);
		}
	}

	/** The get-key request. */
	public static CldSapReturn initKeyCode() {
		// Does not call useKey, so the request is built with the module's current key.
		return of(com.belbetra.ols.module.position.CldSapKPosition.initKeyCode());
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String key) {
		keyCode = key;
	}

	/** 范围内K友 request. */
	public static CldSapReturn getPoiByArea(long minx, long miny, long maxx, long maxy, int zoom, int source,
			long duid) {
		useKey();
		return of(com.belbetra.ols.module.position.CldSapKPosition.getPoiByArea(minx, miny, maxx, maxy, zoom,
				source, duid));
	}

	/** 范围内K友 (blocking), appended to data. */
	public CldSapReturn getPoiByArea(long minx, long miny, long maxx, long maxy, int zoom, int source, long duid,
			List<CldSapKPParm.CldKFellow> data) {
		CldSapReturn request = getPoiByArea(minx, miny, maxx, maxy, zoom, source, duid);
		// Sent as a GET without formatJsonString, unlike the business requests. handleErr runs
		// first in every case, and data is appended only for a parsed reply with errCode 0.
		CldKPosParse.ProtListKFellow prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
				CldKPosParse.ProtListKFellow.class, request);
		CldOlsErrManager.handleErr(request, null);
		if (prot != null && request.errCode == 0) {
			prot.protParse(data);
		}
		return request;
	}

	/** 沿途K友 request (a post). */
	public static CldSapReturn getPoiByRoute(int num, String uids, long duid) {
		useKey();
		return of(com.belbetra.ols.module.position.CldSapKPosition.getPoiByRoute(num, uids, duid));
	}

	/** 沿途K友 (blocking), appended to data. */
	public CldSapReturn getPoiByRoute(int num, String uids, long duid, List<CldSapKPParm.CldKFellow> data) {
		CldSapReturn request = getPoiByRoute(num, uids, duid);
		// Sent as a POST with the body the module built, and otherwise handled like getPoiByArea.
		CldKPosParse.ProtListKFellow prot = CldSapParser.parseJson(CldHttpClient.post(request.url, request.jsonPost),
				CldKPosParse.ProtListKFellow.class, request);
		CldOlsErrManager.handleErr(request, null);
		if (prot != null && request.errCode == 0) {
			prot.protParse(data);
		}
		return request;
	}
}
