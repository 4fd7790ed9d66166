/*
 * Builds the older layer's public requests. Each method passes its arguments to the public module,
 * then copies the url and post body of the result into the older result type.
 */
package com.belbetra.ols.sap;

import com.belbetra.ols.module.pub.CldSapKCommon;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;

/** The older layer's public requests, built by the public module. */
public class CldSapKPub {

	/** 在线地图版本 */
	public static CldSapReturn getOnlineMapVersion(long kuid, String session, int rstype, int product, int version) {
		// The fourth argument is the literal 0.
		return of(CldSapKCommon.checkOnlineMapVersion(rstype, product, version, 0));
	}

	/** 路况版本 */
	public static CldSapReturn checkKrtiVersion() {
		return of(CldSapKCommon.checkKrtiVersion());
	}

	/** 支持路况的城市 */
	public static CldSapReturn updateCityId(long kuid, String session, int bussinessid, int version, int apptype,
			long duid) {
		return of(CldSapKCommon.updateCityId(bussinessid, version, apptype, duid));
	}

	/**
	 * Carries over only url and jsonPost; no other field of ckr reaches the returned object.
	 */
	private static CldSapReturn of(CldKReturn ckr) {
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url;
		ret.jsonPost = ckr.jsonPost;
		return ret;
	}
}
