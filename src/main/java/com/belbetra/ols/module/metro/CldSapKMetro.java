/*
 * Builds signed GET requests against the navigation server's subway endpoints: one fetches a key
 * code, one a file version for a region, and one a file URL. Each request carries the same four
 * fixed protocol parameters. The class-wide keyCode signs the version and URL requests, so
 * setKeyCode must run before either of them.
 */
package com.belbetra.ols.module.metro;

import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;

import java.util.HashMap;
import java.util.Map;

public class CldSapKMetro {
	/**
	 * Holds the result of CldPubFuction.decodeKey. It stays null until setKeyCode is called.
	 */
	private static String keyCode;
	// 公共请求参数
	private static final int APIVER=1; // int API 协议版本
	private static final int RSCHARSET=1; //int 返回结果采用的编码
	private static final int RSFORMAT=1; // int 返回结果数据格式
	private static final int UMSAVER=2; //int 用户使用的地图的版本

	/**
	 * Signs with a literal key instead of keyCode, so this request can go out before setKeyCode
	 * has run.
	 */
	public static CldKReturn initKeyCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apiver", APIVER);
		params.put("rscharset", RSCHARSET);
		params.put("rsformat", RSFORMAT);
		params.put("umsaver", UMSAVER);

		String url = CldDalKConfig.getNaviSvrSubWay() + "ksubway_get_code.php";
		String key = "YOUR_API_KEY";

		return CldOlsNetUtils.getGetParms(params, url, key);
	}

	public static CldKReturn getFileVersion(int lastversionId, int cityId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apiver", APIVER);
		params.put("rscharset", RSCHARSET);
		params.put("rsformat", RSFORMAT);
		params.put("umsaver", UMSAVER);
		// The version id is sent under the "type" parameter, the same name getFileUrl uses for its
		// versionId.
		params.put("type", lastversionId);
		params.put("regioncode", cityId);

		String url = CldDalKConfig.getNaviSvrSubWay() + "ksubway_get_file_version.php";
		return CldOlsNetUtils.getGetParms(params, url, keyCode);
	}

	public static CldKReturn getFileUrl(int versionId, int cityId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apiver", APIVER);
		params.put("rscharset", RSCHARSET);
		params.put("rsformat", RSFORMAT);
		params.put("umsaver", UMSAVER);

		params.put("type", versionId);
		CldSapParser.putIntToMap(params, "regioncode", cityId);

		String url = CldDalKConfig.getNaviSvrSubWay() + "ksubway_get_file_url.php";
		return CldOlsNetUtils.getGetParms(params, url, keyCode);
	}

	public static void setKeyCode(String keyCode) {
		// Stores the decoded value, not the string passed in.
		CldSapKMetro.keyCode = CldPubFuction.decodeKey(keyCode);
	}
}
