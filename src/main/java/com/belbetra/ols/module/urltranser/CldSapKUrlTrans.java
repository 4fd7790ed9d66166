/*
 * Builds the signed POST request for converting between long and short URLs. The request carries
 * fixed protocol fields, the type and the matching URL, and is signed with a key picked by
 * initKey. initKey must run first, or keyCode stays null when urlTransfer signs the request.
 */
package com.belbetra.ols.module.urltranser;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.HashMap;
import java.util.Map;

public class CldSapKUrlTrans {
	/**
	 * 接口版本号
	 */
	private static final int APIVER = 1;
	/**
	 * 返回数据字符集处理
	 */
	private static final int RSCHARSET = 1;
	/**
	 * 返回数据格式处理
	 */
	private static final int RSFORMAT = 1;
	/**
	 * 内部数据保存方式
	 */
	private static final int UMSAVER = 2;
	
	private static String keyCode;
	
	/**
	 * Picks the key from whether CldOlsEnv reports a test version.
	 */
	public static void initKey() {
		if (CldOlsEnv.getInstance().isTestVersion()) {
			// 测试用密钥
			keyCode = "TEST_KEY_PLACEHOLDER";
		} else {
			// 正式用密钥
			keyCode = "RELEASE_KEY_PLACEHOLDER";
		}
	}
	/**
	 * 长短链转化
	 * @param type 1.长链转短链;2.短链转长链
	 * @param longUrl 长链信息
	 * @param shortUrl 短链信息
	 * @return
	 */
	public static CldKReturn urlTransfer(int type, String longUrl,String shortUrl) {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("apiver", APIVER);
		requestParams.put("rscharset", RSCHARSET);
		requestParams.put("rsformat", RSFORMAT);
		requestParams.put("umsaver", UMSAVER);
		
		requestParams.put("type", type);
		// A type other than 1 or 2 still sends the common fields and the type, but neither longurl
		// nor shorturl.
		switch (type) {
		case 1:
			//长链转短链
			requestParams.put("longurl", longUrl);
			break;
		case 2:
			//短链转长链
			requestParams.put("shorturl", shortUrl);
			break;

		default:
			break;
		}
		
		String url = CldDalKConfig.getNaviSvrSu() + "api/transfer.php";
		// The endpoint is the configured server base from CldDalKConfig plus api/transfer.php, and
		// keyCode is passed in to sign the request parameters.
		return CldOlsNetUtils.getPostParms(requestParams, url, keyCode);
	}
}
