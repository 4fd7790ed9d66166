/*
 * Loads, refreshes and queries the client configuration. At start, initDefConfig reads the cached
 * json as a map from config type to item json. It loads the domain item into CldDalKConfig, plus
 * the other items outside CC mode. updateCofig fetches the server configuration and the privacy
 * versions, hands them to CldDalKConfig and rewrites the cache from its json map. The getters read
 * whatever CldDalKConfig holds at that moment.
 */
package com.belbetra.ols.env.config;

import android.text.TextUtils;

import com.belbetra.gson.Gson;
import com.belbetra.gson.reflect.TypeToken;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.bean.CldBaseConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem;
import com.belbetra.ols.env.config.parse.ProtPrivacy;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client configuration: server domains, switches, rates and web links. It is fetched from the
 * config server, kept in the settings and read back at start.
 */
public class CldBllKConfig {
	private static final String TAG = "ols_config";
	/** 本地缓存的配置（json） */
	private static final String KEY_LOC_CONFIG = "ols_config_json";

	private static CldBllKConfig instance;

	private CldBllKConfig() {
	}

	public static synchronized CldBllKConfig getInstance() {
		if (instance == null) {
			instance = new CldBllKConfig();
		}
		return instance;
	}

	/**
	 * 初始化默认配置表: the configuration cached by the last update, over the defaults.
	 */
	public void initDefConfig() {
		// Nothing cached, as on a first start or after cleanLocConfig, leaves the defaults
		// untouched.
		String json = CldSetting.getString(KEY_LOC_CONFIG);
		if (TextUtils.isEmpty(json)) {
			return;
		}
		Map<String, String> map;
		try {
			// Keys are the config type numbers as strings. A parse failure leaves the defaults as
			// they were.
			map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (Exception e) {
			CldLog.e(TAG, "bad local config");
			return;
		}
		if (map == null) {
			return;
		}
		CldDalKConfig dal = CldDalKConfig.getInstance();
		// The cached items are merged into the json map first, so the map starts from them.
		dal.getJsonMap().putAll(map);
		// CC mode reads its domains from the merge item and loads nothing else.
		String domainKey = String.valueOf(CldOlsEnv.getInstance().isCCMode()
				? CldConfigVal.CONFIG_MERGE : CldConfigVal.CONFIG_DOMAIN);
		load(map.get(domainKey), dal.getDomainConfig());
		if (!CldOlsEnv.getInstance().isCCMode()) {
			load(map.get(String.valueOf(CldConfigVal.CONFIG_WEBURL)), dal.getWebUrlConfig());
			load(map.get(String.valueOf(CldConfigVal.CONFIG_THIRDOPEN)), dal.getThirdPartConfig());
			load(map.get(String.valueOf(CldConfigVal.CONFIG_UPPOS)), dal.getPosReportConfig());
			load(map.get(String.valueOf(CldConfigVal.CONFIG_KCLOUND)), dal.getKcCloundConfig());
			load(map.get(String.valueOf(CldConfigVal.CONFIG_BLUETOOTH)), dal.getBlueToothConfig());
			// The CM functions item wins; the HY one is used only when CM is absent or empty.
			String functions = map.get(String.valueOf(CldConfigVal.CONFIG_FUNCTIONS_CM));
			if (TextUtils.isEmpty(functions)) {
				functions = map.get(String.valueOf(CldConfigVal.CONFIG_FUNCTIONS_HY));
			}
			load(functions, dal.getFunctionsConfigLocation());
		}
	}

	/**
	 * Copies only version and configitem into the existing target object. Bad json, an item
	 * without configitem, or a null target changes nothing.
	 */
	private void load(String json, CldBaseConfig target) {
		if (TextUtils.isEmpty(json) || target == null) {
			return;
		}
		try {
			CldBaseConfig saved = new Gson().fromJson(json, CldBaseConfig.class);
			if (saved != null && saved.configitem != null) {
				target.version = saved.version;
				target.configitem = saved.configitem;
			}
		} catch (Exception e) {
			CldLog.e(TAG, "bad local config item");
		}
	}

	/** Forgets the cached configuration, e.g. after the application version changed. */
	public void cleanLocConfig() {
		// Clears the stored json and the in-memory map; configs already loaded stay until
		// replaced.
		CldSetting.remove(KEY_LOC_CONFIG);
		CldDalKConfig.getInstance().getJsonMap().clear();
	}

	/**
	 * Fetches the configuration and the privacy versions (blocking; run it off the main thread),
	 * keeps them and tells the listener.
	 */
	public void updateCofig(CldOlsEnv.ICldOlsBaseInitListener listener) {
		CldDalKConfig dal = CldDalKConfig.getInstance();
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("appid", CldOlsEnv.getInstance().getAppid());
		parm.put("apptype", CldOlsEnv.getInstance().getApptype());
		parm.put("bussinessid", CldOlsEnv.getInstance().getBussinessid());
		parm.put("cid", CldOlsEnv.getInstance().getCid());
		parm.put("prover", CldOlsEnv.getInstance().getProver());
		CldKReturn request = CldOlsNetUtils.getGetParms(parm,
				CldDalKConfig.getNaviSvrKConfig() + "ka/config/get_config.php", "");
		ProtGetConfig prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
				ProtGetConfig.class, request);
		CldLog.d(TAG, request.errCode + "_updateConfig");
		CldOlsErrManager.handleErr(request, null);
		// The cache is rewritten only after a successful fetch, so a failure keeps the last good
		// configuration for the next start.
		if (prot != null && request.errCode == 0) {
			dal.loadConfig(prot);
			CldSetting.put(KEY_LOC_CONFIG, CldSapParser.mapToJson(dal.getJsonMap()));
		}

		// The privacy request runs even when the config fetch failed, and the listener is told in
		// every case.
		CldKReturn privacyReq = dal.getPrivacy();
		ProtPrivacy privacy = CldSapParser.parseJson(CldHttpClient.get(privacyReq.url),
				ProtPrivacy.class, privacyReq);
		CldOlsErrManager.handleErr(privacyReq, null);
		if (privacy != null && privacyReq.errCode == 0) {
			dal.setProtPrivacy(privacy);
		}
		if (listener != null) {
			listener.onUpdateConfig();
		}
	}

	public String getSvrDomain(int type) {
		return CldDalKConfig.getInstance().getSvrDomain(type);
	}

	public int getSvrSwitch(int type) {
		return CldDalKConfig.getInstance().getSvrSwitch(type);
	}

	public int getSvrRate(int type) {
		return CldDalKConfig.getInstance().getSvrRate(type);
	}

	public String getWebUrl(int type) {
		return CldDalKConfig.getInstance().getWebUrl(type);
	}

	/** 蓝牙参数 of one terminal (os) type. */
	public List<CldBlueToothItem> getBlueToothConfigLst(int terminalType) {
		List<CldBlueToothItem> list = new ArrayList<CldBlueToothItem>();
		// With no bluetooth config the result is an empty list.
		if (CldDalKConfig.getInstance().getBlueToothConfig() == null) {
			return list;
		}
		for (CldBlueToothItem item : CldDalKConfig.getInstance().getBlueToothConfig().configitem.bluetooth) {
			// Null entries are skipped, and os must equal terminalType exactly.
			if (item != null && item.os == terminalType) {
				list.add(item);
			}
		}
		return list;
	}

	/** The function list: the server's if newer than the one kept locally. */
	public List<CldFunctionsItem> getFuncationsConfigLst() {
		CldDalKConfig dal = CldDalKConfig.getInstance();
		CldBaseConfig config = dal.getFunctionsConfigLocation();
		// The server list is used only when both exist and its version is strictly higher.
		// Example: local 3 and server 4 gives the server's; equal versions keep the local one.
		if (dal.getFunctionsConfig() != null && config != null
				&& dal.getFunctionsConfig().version > config.version) {
			config = dal.getFunctionsConfig();
		}
		// A new list on each call, so callers may change it without touching the stored config.
		List<CldFunctionsItem> list = new ArrayList<CldFunctionsItem>();
		if (config != null && config.configitem.functions != null) {
			list.addAll(config.configitem.functions);
		}
		return list;
	}

	public boolean isTermOfServiceNew() {
		return CldDalKConfig.getInstance().isTermOfServiceNew();
	}

	public boolean isPrivacypolicyNew() {
		return CldDalKConfig.getInstance().isPrivacypolicyNew();
	}

	public int getTermOfServiceVersion() {
		return CldDalKConfig.getInstance().getTermOfServiceVersion();
	}

	public int getPrivacypolicyVersion() {
		return CldDalKConfig.getInstance().getPrivacypolicyVersion();
	}
}
