/*
 * Holds the message key and gets K-message replies from the message server. initKey runs a task on
 * a pool thread. The task reads the key from the settings or fetches it, then decodes it into
 * keyCode. Only after that does get sign its URLs with a real key. pubMap supplies the
 * application, device and user fields that the key request starts from. The reply classes at the
 * end are what callers pass to get as cls.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older layer's K message requests (messages, one-key call, system messages) on the message
 * server, signed with the message key.
 */
public class CldBllKMessage {
	private static CldBllKMessage instance;
	/**
	 * Decoded key used by get to sign each URL. It is null until initKey's task has run, and get
	 * signs with whatever it holds at the moment of the call.
	 */
	private String keyCode;
	/**
	 * Set while a key task is running and cleared when that task ends, whether or not a key was
	 * got.
	 */
	private boolean isRequestKey = false;

	private CldBllKMessage() {
	}

	public static synchronized CldBllKMessage getInstance() {
		if (instance == null) {
			instance = new CldBllKMessage();
		}
		return instance;
	}

	/** 消息的密钥, from the settings or the server (on a pool thread, retried until got). */
	public void initKey(final CldOlsBase.ICldOlsInitListener listener) {
		// A call made while a task is running returns at once, and its listener is never told.
		if (isRequestKey) {
			return;
		}
		isRequestKey = true;
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String key = CldSetting.getString("CldKMKey", "");
				// Back-off between failed requests: the sleeps run 5, 10, 15, 20, 25, 30, then
				// stay at 30 seconds. Offline passes sleep a fixed 3 s and do not advance this.
				int wait = 5;
				// A key already in the settings skips the loop and the network entirely.
				while (TextUtils.isEmpty(key)) {
					int sleep = 3;
					if (CldPhoneNet.isNetConnected()) {
						// The key request is signed with a fixed auth id picked by the test flag,
						// because keyCode does not exist yet.
						String authId = CldOlsEnv.getInstance().isTestVersion() ? "TEST_AUTH_ID_PLACEHOLDER"
								: "AUTH_ID_PLACEHOLDER";
						CldSapReturn request = new CldSapReturn();
						request.url = CldOlsNetUtils.getGetParms(pubMap(),
								CldDalKConfig.getNaviSvrMsg() + "kmessage_get_code.php", authId).url;
						CldKBaseParse.ProtKeyCode prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
								CldKBaseParse.ProtKeyCode.class, request);
						CldOlsErrManager.handleErr(request, null);
						// A key is accepted only when parsing gave an object, the error code is 0
						// and the code is non-empty. The raw code is persisted, so later starts
						// skip the request.
						if (prot != null && request.errCode == 0 && !TextUtils.isEmpty(prot.code)) {
							key = prot.code;
							CldSetting.put("CldKMKey", key);
							break;
						}
						sleep = wait;
						// Example: the first failure sleeps 5 and sets wait to 10; once wait
						// reaches 30 it stays there.
						wait = wait >= 30 ? 30 : wait + 5;
					}
					try {
						Thread.sleep(sleep * 1000L);
					} catch (InterruptedException e) {
						// An interrupt ends the loop even if key is still empty. keyCode is still
						// set from key, and the listener is then skipped.
						break;
					}
				}
				// Decoding happens once, after the loop, from the same raw key that was stored.
				// The flag is cleared before the listener runs, so the listener may start initKey
				// again.
				keyCode = CldPubFuction.decodeKey(key);
				isRequestKey = false;
				if (listener != null && !TextUtils.isEmpty(key)) {
					listener.onInitReslut();
				}
			}
		});
	}

	/** A system message from its json form, null when it does not read. */
	public CldSapKMParm.CldSysMessage convertMsg(String json) {
		// Empty input and any parse exception both give null, so callers check a single case.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, CldSapKMParm.CldSysMessage.class);
		} catch (Exception e) {
			CldLog.e("ols_msg", "bad message json");
			return null;
		}
	}

	/** The common fields: application, device and user. */
	public Map<String, Object> pubMap() {
		// A new map on each call, so a caller can add its own fields without affecting other
		// requests.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", 1);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("bussinessid", CldOlsEnv.getInstance().getBussinessid());
		map.put("duid", CldDalKAccount.getInstance().getDuid());
		map.put("kuid", CldDalKAccount.getInstance().getKuid());
		map.put("session", CldDalKAccount.getInstance().getSession());
		return map;
	}

	/** Blocking GET of a message api; the reply's json into cls. */
	public <T> T get(String api, Map<String, Object> map, Class<T> cls, CldSapReturn ret) {
		// Only the URL lives in request; the parse errors are written into the caller's ret.
		CldSapReturn request = new CldSapReturn();
		request.url = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrMsg() + api, keyCode).url;
		T prot = CldSapParser.parseJson(CldHttpClient.get(request.url), cls, ret);
		CldOlsErrManager.handleErr(request, ret);
		return prot;
	}

	/** A reply carrying a list of messages. */
	public static class ProtMessages extends CldKBaseParse.ProtBase {
		public int maxlength;
		public List<CldSapKMParm> data = new ArrayList<CldSapKMParm>();
	}

	/** A reply carrying a list of system messages. */
	public static class ProtSysMessages extends CldKBaseParse.ProtBase {
		public List<CldSapKMParm.CldSysMessage> data = new ArrayList<CldSapKMParm.CldSysMessage>();
	}
}
