package com.belbetra.ols.sap.parse;

import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.Map;

/** The older layer's reply heads and request builder. */
public class CldKBaseParse extends com.belbetra.ols.tools.parse.CldKBaseParse {

	/**
	 * A GET request with the parameters (signed when key is given). The url ends with "&", so a
	 * caller can append a further parameter.
	 */
	public static CldSapReturn getGetParms(Map<String, Object> params, String url, String key) {
		CldKReturn ckr = CldOlsNetUtils.getGetParms(params, url, key);
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url + "&";
		ret.jsonPost = ckr.jsonPost;
		return ret;
	}
}
