/*
 * Gets and holds the public-service key. initKey fetches it once, on a pool thread, from the
 * settings or the public server. getKeyCode returns the decoded form. keyCode is static so it can
 * be read without the instance, and it stays empty until a task ends.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.setting.CldSetting;

import java.util.HashMap;
import java.util.Map;

/** The older layer's public service key. */
public class CldBllKPub {
	private static CldBllKPub instance;
	/**
	 * Static, so getKeyCode can read it without the instance. It is rewritten each time an initKey
	 * task ends.
	 */
	private static String keyCode;
	private boolean isRequestKey = false;

	private CldBllKPub() {
	}

	public static synchronized CldBllKPub getInstance() {
		if (instance == null) {
			instance = new CldBllKPub();
		}
		return instance;
	}

	/** 公共服务的密钥, "" before initKey got one. */
	public static String getKeyCode() {
		return keyCode == null ? "" : keyCode;
	}

	/**
	 * Gets the key on a pool thread, from the settings or the server, retrying until it has one
	 * (3 s while offline, 5 s up to 30 s after a failure).
	 */
	public void initKey(final CldOlsBase.ICldOlsInitListener listener) {
		// Calls made while a task is running return at once, and their listeners are dropped.
		if (isRequestKey) {
			return;
		}
		isRequestKey = true;
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String key = CldSetting.getString("CldKPubKey", "");
				int wait = 5;
				while (TextUtils.isEmpty(key)) {
					int sleep = 3;
					if (CldPhoneNet.isNetConnected()) {
						// This key request carries only apiver and apptype, with no device or user
						// fields.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("apiver", 1);
						map.put("apptype", CldOlsEnv.getInstance().getApptype());
						String authId = CldOlsEnv.getInstance().isTestVersion() ? "TEST_AUTH_ID_PLACEHOLDER"
								: "AUTH_ID_PLACEHOLDER";
						CldSapReturn request = new CldSapReturn();
						request.url = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrPub() + "get_code.php",
								authId).url;
						CldKBaseParse.ProtKeyCode prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
								CldKBaseParse.ProtKeyCode.class, request);
						CldOlsErrManager.handleErr(request, null);
						// Accepted only with a parsed object, error code 0 and a non-empty code.
						// The raw code is persisted under CldKPubKey so later starts skip the
						// network.
						if (prot != null && request.errCode == 0 && !TextUtils.isEmpty(prot.code)) {
							key = prot.code;
							CldSetting.put("CldKPubKey", key);
							break;
						}
						sleep = wait;
						wait = wait >= 30 ? 30 : wait + 5;
					}
					try {
						Thread.sleep(sleep * 1000L);
					} catch (InterruptedException e) {
						// An interrupt leaves the loop with key possibly empty; the listener is
						// then not called.
						break;
					}
				}
				// Decoded after the loop from the raw key. The flag is cleared before the
				// listener, so the listener may call initKey again.
				keyCode = CldPubFuction.decodeKey(key);
				isRequestKey = false;
				if (listener != null && !TextUtils.isEmpty(key)) {
					listener.onInitReslut();
				}
			}
		});
	}
}
