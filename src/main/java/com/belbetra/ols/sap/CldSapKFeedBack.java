/*
 * Builds the feedback POST request without sending it. The url uses the test domain from
 * CldSapUtil when one is set, and otherwise the configured feedback server; the body is the whole
 * parameter serialized to JSON.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.ols.api.CldKFeedBackAPI;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

/** The older layer's feedback request: the whole parameter as json. */
public class CldSapKFeedBack {

	public static CldSapReturn feedBack(CldKFeedBackAPI.CldSapFBParam param) {
		String domain = CldSapUtil.getFBTestDomain();
		if (TextUtils.isEmpty(domain)) {
			domain = CldDalKConfig.getNaviSvrFeedBack();
		}
		CldSapReturn ret = new CldSapReturn();
		ret.url = domain + "feedback/add_feedback.php";
		ret.jsonPost = CldSapParser.objectToJson(param);
		return ret;
	}
}
