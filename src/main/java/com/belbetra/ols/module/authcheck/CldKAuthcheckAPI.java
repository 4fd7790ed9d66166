/*
 * Asks the auth server, through one blocking GET, what type it grants the application's key. The
 * answer is cached in persistent settings, so later reads need no network. getAkeyType only reads
 * that cache back.
 */
package com.belbetra.ols.module.authcheck;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.setting.CldSetting;

import java.util.HashMap;
import java.util.Map;

/** 授权码鉴权: the type the auth server grants the application's key. */
public class CldKAuthcheckAPI {
	private static final String KEY_AKEY_TYPE = "ols_akey_type";
	private static CldKAuthcheckAPI instance;

	private CldKAuthcheckAPI() {
	}

	/**
	 * Lazily creates the single instance; synchronized so that two threads calling at once cannot
	 * each build one.
	 */
	public static synchronized CldKAuthcheckAPI getInstance() {
		if (instance == null) {
			instance = new CldKAuthcheckAPI();
		}
		return instance;
	}

	/** 授权类型 from the last check, 0 when the key was never granted. */
	public int getAkeyType() {
		return CldSetting.getInt(KEY_AKEY_TYPE, 0);
	}

	/** Asks the auth server for the key's type (blocking) and keeps it. */
	public void checkAkey() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ak", CldOlsEnv.getInstance().getKey());
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("duid", CldKDeviceAPI.getDuid());
		CldKReturn request = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrAC() + "ak_check.php");
		ProtAkey prot = CldSapParser.parseJson(CldHttpClient.get(request.url), ProtAkey.class, request);
		CldLog.d("ols_auth", request.errCode + "_checkAkey");
		CldOlsErrManager.handleErr(request, null);
		// A failed or unparsed reply leaves the stored type untouched, so getAkeyType keeps
		// returning the last granted type, or 0 if none was ever stored.
		if (prot != null && request.errCode == 0) {
			CldSetting.put(KEY_AKEY_TYPE, prot.akeytype);
		}
	}

	/** 鉴权 reply */
	public static class ProtAkey extends ProtBase {
		public int akeytype;
	}
}
